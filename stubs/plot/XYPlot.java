// Stand-in for the chart library's combined-domain XY plot (renamed plot.XYPlot): subplots stacked
// top to bottom, each with its own range (y) axis, sharing one domain (x) axis drawn at the
// bottom; zoom, pan and reset work on these axes.
package plot;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.chart.LinePlot;
import app.legend.LegendItemList;
import app.shape.RectShape2;
import axis.ChartModel;
import axis.TickUnit;
import plotting.SeriesItem;
import series.SeriesCollection;
import ui.Alignment;
import ui.RectangleInsets;

import java.util.ArrayList;

public final class XYPlot extends ScalablePlot implements ZoomablePlot, PannablePlot {
    public final ChartModel domainAxis;
    /** Vertical space between subplots. */
    public double gap;
    public ArrayList subplots = new ArrayList();
    public PlotOrientation orientation = PlotOrientation.DEFAULT;

    /** Only the domain axis is used: the data, range axes and renderers belong to the subplots. */
    public XYPlot(SeriesCollection dataset, ChartModel domainAxis, ChartModel rangeAxis, LinePlot renderer) {
        this.domainAxis = domainAxis;
        domainAxis.plot = this;
    }

    /** Applies the domain axis' auto range, if on. */
    public void refresh() {
        if (domainAxis.autoRange) {
            domainAxis.computeBounds();
        }
    }

    /** Applies each range axis' auto range, if on. */
    public void updateAxes() {
        for (int i = 0; i < rangeAxes.size; i++) {
            ChartModel axis = (ChartModel) rangeAxes.get(i);
            if (axis != null && axis.autoRange) {
                axis.computeBounds();
            }
        }
    }

    /** insets gives space above the subplot's band; null for none. */
    public void addSubplot(SeriesItem subplot, RectangleInsets insets) {
        subplot.insets = insets;
        subplot.domainAxis = domainAxis;
        subplot.edge = orientation;
        subplot.changeListeners.add(this);
        subplots.add(subplot);
        rangeAxes.put(rangeAxes.size, subplot.rangeAxis);
        fireChanged();
    }

    public SeriesItem getSubplot(int index) {
        return index >= 0 && index < subplots.size() ? (SeriesItem) subplots.get(index) : null;
    }

    @Override
    public LegendItemList getLegendItems() {
        LegendItemList result = new LegendItemList();
        for (Object subplot : subplots) {
            result.items.addAll(((SeriesItem) subplot).getLegendItems().items);
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas, RectShape2 area, PointF anchor, Object parentState, PlotRenderInfo info) {
        RectF a = area.bounds;
        float pad = domainAxis.tickLabelFont.style;
        int n = subplots.size();
        TickUnit xUnit = domainAxis.selectTickUnit(a.width(), Alignment.BOTTOM);
        float bottomSpace = domainAxis.space(Alignment.BOTTOM, xUnit);
        double insetTotal = 0;
        for (Object o : subplots) {
            RectangleInsets insets = ((SeriesItem) o).insets;
            insetTotal += insets != null ? insets.top : 0;
        }
        float top = a.top + pad / 2;
        double bandHeight = n == 0 ? 0 : (a.bottom - bottomSpace - top - gap * (n - 1) - insetTotal) / n;
        float leftSpace = 0;
        for (Object o : subplots) {
            ChartModel axis = ((SeriesItem) o).rangeAxis;
            leftSpace = Math.max(leftSpace, axis.space(Alignment.LEFT, axis.selectTickUnit(bandHeight, Alignment.LEFT)));
        }
        float dataLeft = a.left + leftSpace + 2;
        float dataWidth = Math.max(1, a.right - pad - dataLeft);
        xUnit = domainAxis.selectTickUnit(dataWidth, Alignment.BOTTOM);

        double y = top;
        for (Object o : subplots) {
            SeriesItem subplot = (SeriesItem) o;
            if (subplot.insets != null) {
                y += subplot.insets.top;
            }
            subplot.draw(canvas, new RectShape2(dataLeft, y, dataWidth, Math.max(1, bandHeight)), anchor, xUnit, info);
            y += bandHeight + gap;
        }
        double bottom = n == 0 ? a.bottom - bottomSpace : y - gap;
        RectShape2 dataArea = new RectShape2(dataLeft, top, dataWidth, Math.max(1, bottom - top));
        if (info != null) {
            info.dataArea.setFrom(dataArea);
        }
        domainAxis.draw(canvas, dataArea, Alignment.BOTTOM, xUnit);
    }

    @Override
    public void zoomDomainAxes(double factor, PlotRenderInfo info, PointF source) {
        domainAxis.zoom(factor, domainAxis.toValue(source.x, info.dataArea, Alignment.BOTTOM));
    }

    /** Scales the range axis of the subplot under source about source's y. */
    @Override
    public void zoomRangeAxes(double factor, PlotRenderInfo info, PointF source) {
        for (Object o : subplots) {
            SeriesItem subplot = (SeriesItem) o;
            if (subplot.dataArea.bounds.contains(source.x, source.y)) {
                ChartModel axis = subplot.rangeAxis;
                axis.zoom(factor, axis.toValue(source.y, subplot.dataArea, Alignment.LEFT));
            }
        }
    }

    /** Back to the data's x range and to auto range on every y axis. */
    @Override
    public void resetZoom(PlotRenderInfo info, PointF source) {
        if (domainAxis.defaultRange != null) {
            domainAxis.applyBounds(domainAxis.defaultRange, false, false);
        }
        for (int i = 0; i < rangeAxes.size; i++) {
            ChartModel axis = (ChartModel) rangeAxes.get(i);
            if (axis != null) {
                axis.setAutoRange(true);
            }
        }
        fireChanged();
    }

    @Override
    public void panDomain(double percent, PlotRenderInfo info, PointF source) {
        domainAxis.pan(percent);
    }
}
