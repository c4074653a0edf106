// Stand-in for the chart library's plot rendering info (renamed plot.PlotRenderInfo): the data
// area of the last draw, which touch handling maps fingers into.
package plot;

import app.shape.RectShape2;
import chart.ChartRenderingInfo;

public final class PlotRenderInfo {
    /** The chart rendering info this belongs to; its entities collect the drawn points. */
    public final ChartRenderingInfo data;
    public final RectShape2 dataArea = new RectShape2();

    public PlotRenderInfo(ChartRenderingInfo owner) {
        this.data = owner;
    }
}
