package app.layout;

/**
 * The point of a text run that is placed at the drawing position.
 */
public enum Position {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    HALF_ASCENT_LEFT, HALF_ASCENT_CENTER, HALF_ASCENT_RIGHT,
    CENTER_LEFT, CENTER, CENTER_RIGHT,
    BASELINE_LEFT, BASELINE_CENTER, BASELINE_RIGHT,
    BOTTOM_CENTER, BOTTOM_RIGHT
}
