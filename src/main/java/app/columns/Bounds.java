package app.columns;

import app.connection.Point2;

/**
 * The rows a table's left and right columns span, each from its start to its end point.
 */
public final class Bounds {
    public final Point2 leftStart;
    public final Point2 leftEnd;
    public final Point2 rightStart;
    public final Point2 rightEnd;

    public Bounds(Point2 leftStart, Point2 leftEnd, Point2 rightStart, Point2 rightEnd) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }
}
