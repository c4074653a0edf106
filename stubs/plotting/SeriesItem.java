// Stand-in for the chart library's XY subplot (renamed plotting.SeriesItem): one series collection
// with its own range (y) axis and renderer, drawn in a band of the combined plot.XYPlot and sharing
// its domain (x) axis.
package plotting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.chart.LinePlot;
import app.chart.PlainChart;
import app.layer.LayerType;
import app.legend.LegendItemList;
import app.plot.HitTest;
import app.plot.SeriesStyleSet;
import app.shape.LineShape;
import app.shape.RectShape2;
import axis.ChartModel;
import axis.TickUnit;
import data.Range;
import plot.Plot;
import plot.PlotOrientation;
import plot.PlotRenderInfo;
import series.Series;
import series.SeriesCollection;
import ui.Alignment;
import ui.RectangleInsets;

import java.util.ArrayList;

public final class SeriesItem extends Plot {
    public final SeriesStyleSet styles;
    public final SeriesCollection dataset;
    public final ChartModel rangeAxis;
    public final LinePlot renderer;
    /** This subplot's position among the subplots, which picks its row of plotted columns. */
    public final int index;
    public final ArrayList renderers = new ArrayList();
    /** The shared domain axis, set when the subplot is added to its plot. */
    public ChartModel domainAxis;
    public PlotOrientation edge = PlotOrientation.DEFAULT;
    /** Space above this subplot's band; null for none. */
    public RectangleInsets insets;
    /** Whether the nearest-point search of the renderer uses the x and the y distance. */
    public boolean lineEnabled = true;
    public boolean pointEnabled = true;
    /** The data area of the last draw. */
    public final RectShape2 dataArea = new RectShape2();

    public SeriesItem(SeriesStyleSet styles, SeriesCollection dataset, ChartModel rangeAxis, LinePlot renderer, int index) {
        this.styles = styles;
        this.dataset = dataset;
        this.rangeAxis = rangeAxis;
        this.renderer = renderer;
        this.index = index;
        renderers.add(renderer);
        rangeAxis.plot = this;
        dataset.plot = this;
        renderer.plot = this;
        renderer.styleSource = styles;
    }

    public SeriesCollection getDrawList(int datasetIndex) {
        return dataOf(datasetIndex);
    }

    public SeriesCollection dataOf(int datasetIndex) {
        return datasetIndex == 0 ? dataset : null;
    }

    public ChartModel getCallback(int axisIndex) {
        return axisIndex == 0 ? rangeAxis : null;
    }

    public SeriesStyleSet styles() {
        return styles;
    }

    public Alignment domainRange() {
        return edge == PlotOrientation.VERTICAL ? Alignment.BOTTOM : Alignment.LEFT;
    }

    public Alignment rangeRange() {
        return edge == PlotOrientation.VERTICAL ? Alignment.LEFT : Alignment.BOTTOM;
    }

    public int domainIndex(ChartModel axis) {
        return axis == domainAxis ? 0 : -1;
    }

    public int rangeIndex(ChartModel axis) {
        return axis == rangeAxis ? 0 : -1;
    }

    /** The span of the data along the given axis, or null when there is none. */
    public Range getDataBounds(ChartModel axis) {
        boolean alongY = axis == rangeAxis;
        Range bounds = null;
        for (Object o : dataset.seriesList) {
            Series s = (Series) o;
            double lo = alongY ? s.minY : s.minX;
            double hi = alongY ? s.maxY : s.maxX;
            if (!Double.isNaN(lo) && !Double.isNaN(hi)) {
                bounds = Range.combine(bounds, new Range(lo, hi));
            }
        }
        return bounds;
    }

    @Override
    public LegendItemList getLegendItems() {
        return renderer.getLegendItems();
    }

    /**
     * Draws into the data area given: background, grid lines, the range axis to its left and every
     * item of every series. parentState is the domain axis' tick unit.
     */
    @Override
    public void draw(Canvas canvas, RectShape2 area, PointF anchor, Object parentState, PlotRenderInfo info) {
        dataArea.setFrom(area);
        RectF r = area.bounds;
        Paint background = new Paint();
        background.setColor(Color.WHITE);
        area.fillRect(canvas, background);
        TickUnit yUnit = rangeAxis.selectTickUnit(r.height(), Alignment.LEFT);
        if (parentState instanceof TickUnit) {
            domainAxis.drawGrid(canvas, area, Alignment.BOTTOM, (TickUnit) parentState);
        }
        rangeAxis.drawGrid(canvas, area, Alignment.LEFT, yUnit);
        rangeAxis.draw(canvas, area, Alignment.LEFT, yUnit);

        canvas.save();
        canvas.clipRect(r);
        renderer.drawLayer(LayerType.BACKGROUND);
        HitTest hitTest = new HitTest();
        hitTest.point = anchor;
        PlainChart state = new PlainChart();
        state.renderer = new LineShape();
        int seriesCount = dataset.seriesList.size();
        for (int s = 0; s < seriesCount; s++) {
            int itemCount = dataset.getItem(s).size();
            for (int i = 0; i < itemCount; i++) {
                renderer.drawItem(canvas, state, area, info, this, domainAxis, rangeAxis, dataset, s, i, hitTest);
            }
        }
        renderer.drawLayer(LayerType.FOREGROUND);
        canvas.restore();

        Paint outline = new Paint();
        outline.setColor(Color.GRAY);
        area.strokeRect(canvas, outline);
    }
}
