package app.shape.corner;

/** How an edge of the shape is drawn. */
public class EdgeTreatment extends Corner {
}
