package app.shape.corner;

/** A piece of a shape's outline at a corner or along an edge. */
public class Corner {
}
