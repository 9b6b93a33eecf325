/*
 * Builds a ShapeModel from three float sizes, each wrapped in a Distance, handing the first to the
 * superclass constructor and the rest to setCorner in order.
 */
package app.shape.corner;

public class CornerShape extends ShapeModel {
  public CornerShape(float topLeftCornerSize,
                     float topRightCornerSize,
                     float bottomRightCornerSize) {
    // Passing null here means the edge-treatment step below is skipped.
    this(topLeftCornerSize, topRightCornerSize, bottomRightCornerSize, null);
  }

  public CornerShape(float topLeftCornerSize,
                     float topRightCornerSize,
                     float bottomRightCornerSize,
                     EdgeTreatment edgeTreatment) {
    super(new Distance(topLeftCornerSize));
    setCorner(new Distance(topRightCornerSize));
    setCorner(new Distance(bottomRightCornerSize));
    if (edgeTreatment != null) {
      setCorner(edgeTreatment);
    }
  }
}
