package app.shape.corner;

/** A corner rounded by a fixed distance. */
public class Distance extends Corner implements CornerSize {
  private final float size;

  public Distance(float size) {
    this.size = size;
  }

  @Override
  public float getSize() {
    return size;
  }
}
