// Stand-in for the chart library's plot base class (renamed plot.Plot): draws into an area and
// passes its changes on to its listeners (the chart, or the plot it is part of).
package plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import app.shape.RectShape2;
import app.wrap.IntWrapper;
import app.wrap.PaintSpec;
import chart.Chart;
import chart.ChartRenderable;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Plot implements ChartPlot, ChartRenderable {
    public CopyOnWriteArrayList changeListeners = new CopyOnWriteArrayList();

    /**
     * Draws the plot into area. anchor is the last touch point or null; parentState is what an
     * enclosing plot hands down; info records the data area.
     */
    public abstract void draw(Canvas canvas, RectShape2 area, PointF anchor, Object parentState, PlotRenderInfo info);

    /** A tap at x, y; does nothing unless the plot keeps something for it. */
    public void handleClick(int x, int y, PlotRenderInfo info) {
    }

    public void fireChanged() {
        for (Object listener : changeListeners) {
            if (listener instanceof Chart) {
                ((Chart) listener).fireChartChanged();
            } else if (listener instanceof Plot) {
                ((Plot) listener).fireChanged();
            }
        }
    }

    /** The ARGB colour of a paint; black for anything but an IntWrapper. */
    public static int colorOf(PaintSpec paint) {
        return paint instanceof IntWrapper ? ((IntWrapper) paint).value : Color.BLACK;
    }

    public static Paint paintOf(PaintSpec paint, Paint.Style style, float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(colorOf(paint));
        p.setStyle(style);
        p.setStrokeWidth(width);
        return p;
    }
}
