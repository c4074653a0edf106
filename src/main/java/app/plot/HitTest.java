package app.plot;

import android.graphics.PointF;

/**
 * The data point nearest to a touch, as LinePlot.drawItem finds it while drawing.
 */
public final class HitTest {
    /** The touch point in pixels, or null. */
    public PointF point;
    /** When true the distance is measured in data units from (x, y) instead of pixels. */
    public boolean exact;
    public double x;
    public double y;
    public double hitX = Double.NaN;
    public double hitY = Double.NaN;
    public int hitIndex;
    public int hitIndexY;
    public double distance = Double.POSITIVE_INFINITY;
}
