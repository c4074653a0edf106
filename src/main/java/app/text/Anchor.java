package app.text;

/**
 * The point of a TextBlock that is placed at the drawing position.
 */
public enum Anchor {
    TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
