/*
 * Defines how a Corner is produced from a given CornerSize.
 */
package app.shape.corner;

public interface CornerFactory {
  Corner create(CornerSize distance);
}
