// Stand-in for the chart library's chart rendering info (renamed chart.ChartRenderingInfo): where
// the last draw put the chart, its plot and the touchable entities.
package chart;

import app.shape.RectShape2;
import chart.entity.EntityCollection;
import plot.PlotRenderInfo;

public final class ChartRenderingInfo {
    public RectShape2 chartArea;
    public PlotRenderInfo plotInfo;
    public EntityCollection entities;
}
