package app.shape.corner;

import java.util.ArrayList;
import java.util.List;

/** A shape described by its corner pieces, in the order they were set. */
public class ShapeModel {
  protected final List<Corner> corners = new ArrayList<>();

  public ShapeModel(Corner first) {
    corners.add(first);
  }

  public void setCorner(Corner corner) {
    corners.add(corner);
  }
}
