package app.wrap;

/**
 * A colour a chart part is drawn with; IntWrapper holds it as an ARGB int.
 */
public interface PaintSpec {
}
