// Stand-in for the chart library's pannable plot interface (renamed plot.PannablePlot).
package plot;

import android.graphics.PointF;

public interface PannablePlot {
    void panDomain(double percent, PlotRenderInfo info, PointF source);
}
