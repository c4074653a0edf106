// Stand-in for the chart library's chart (renamed chart.Chart): a plot with a title and subtitle
// blocks, its background and border, and the listeners told to redraw when any part changes.
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import app.shape.RectShape2;
import app.wrap.IntWrapper;
import blocks.AbstractBlock;
import chart.entity.AxisPlotTitleEntity;
import chart.entity.EntityCollection;
import details.EntityDetails;
import event.ChartChangeListener;
import events.ListenerRef;
import listeners.ChangeListener;
import plot.Plot;
import title.TitleBlock;
import ui.Alignment;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Chart implements EntityDetails, ListenerRef, ChangeListener {
    public static final IntWrapper defaultBackgroundPaint = new IntWrapper(Color.WHITE);

    /** Views told of drawing progress (event.ChangeListener). */
    public CopyOnWriteArrayList progressListeners;
    /** Views told to redraw on a change (event.ChartChangeListener). */
    public CopyOnWriteArrayList changeListeners;
    public boolean notify;
    public boolean borderVisible;
    public float borderWidth;
    public IntWrapper borderPaint;
    public IntWrapper backgroundPaint;
    public Plot plot;
    public TitleBlock title;
    public ArrayList subtitles;

    /** Drawing progress has no listener that acts on it here. */
    public void fireDrawProgress() {
    }

    public void fireChartChanged() {
        if (!notify || changeListeners == null) {
            return;
        }
        for (Object listener : changeListeners) {
            ((ChartChangeListener) listener).postInvalidate();
        }
    }

    /** A title or subtitle changed. */
    @Override
    public void onChange() {
        fireChartChanged();
    }

    /**
     * Lays the block out across area at its edge (BOTTOM, else TOP), draws it there and takes its
     * height off area. With entities true, returns an entity for the block.
     */
    public static EntityCollection drawTitle(AbstractBlock block, Canvas canvas, RectShape2 area, boolean entities) {
        RectF r = area.bounds;
        float height = Math.min(r.height(), block.arrange(canvas, r.width()));
        RectShape2 blockArea;
        if (block.position == Alignment.BOTTOM) {
            blockArea = new RectShape2(r.left, r.bottom - height, r.width(), height);
            r.bottom -= height;
        } else {
            blockArea = new RectShape2(r.left, r.top, r.width(), height);
            r.top += height;
        }
        block.draw(canvas, blockArea);
        if (!entities) {
            return null;
        }
        EntityCollection result = new EntityCollection();
        result.addEntity(new AxisPlotTitleEntity(blockArea, block));
        return result;
    }
}
