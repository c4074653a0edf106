// Stand-in for the chart library's rectangle insets (renamed package ui): space kept free on each
// side of an area.
package ui;

public final class RectangleInsets {
    public final double top;
    public final double left;
    public final double bottom;
    public final double right;

    public RectangleInsets(double top, double left, double bottom, double right) {
        this(top, left, bottom, right, 0);
    }

    /** The last argument is the unit type of the library; only absolute pixels are used here. */
    public RectangleInsets(double top, double left, double bottom, double right, int unitType) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
