/*
 * Holds an immutable width and height, both as doubles.
 */
package app.layout;

public final class Size2D {
    public final double width;
    public final double height;

    public Size2D(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
