package app.shape.corner;

/** The size of a corner. */
public interface CornerSize {
  float getSize();
}
