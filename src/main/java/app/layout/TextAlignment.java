package app.layout;

/**
 * How the lines of a TextBlock line up with each other.
 */
public enum TextAlignment {
    CENTER, RIGHT
}
