// Stand-in for the chart library's plot with scalable axes (renamed plot.ScalablePlot): its range
// axes, its pan mode and zooming of the domain axes.
package plot;

import android.graphics.PointF;

import util.ObjectList;

public abstract class ScalablePlot extends Plot {
    public PanMode panMode = PanMode.HORIZONTAL;
    /** The range (y) axes, as axis.ChartModel. */
    public ObjectList rangeAxes = new ObjectList();

    /** Scales the domain about source's x; a factor of 0 or less turns auto range back on. */
    public abstract void zoomDomainAxes(double factor, PlotRenderInfo info, PointF source);
}
