// Stand-in for the chart library's zoomable plot interface (renamed plot.ZoomablePlot).
package plot;

import android.graphics.PointF;

public interface ZoomablePlot {
    void zoomRangeAxes(double factor, PlotRenderInfo info, PointF source);

    void resetZoom(PlotRenderInfo info, PointF source);
}
