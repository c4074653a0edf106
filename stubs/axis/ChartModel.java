// Stand-in for the chart library's value axis (renamed axis.ChartModel): the shown range, auto
// range, zoom and pan, the mapping between values and pixels, and the drawing of ticks, tick
// labels, grid lines and the axis label.
package axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.shape.RectShape2;
import data.Range;
import plotting.LimitedAxis;
import ui.Alignment;

import java.util.ArrayList;

public abstract class ChartModel extends Axis implements LimitedAxis {
    /** The range shown. */
    public Range range = new Range(0.0, 1.0);
    /** The range of the data, as last reported through onEvent. */
    public Range defaultRange;
    public boolean autoRange = true;
    public boolean includeZero = false;
    /** The smallest span that auto range gives. */
    public double minRange = 1.0E-8;
    public TickUnitCollection tickUnits;

    protected ChartModel(String label, TickUnitCollection tickUnits) {
        super(label);
        this.tickUnits = tickUnits;
    }

    public void setAutoRange(boolean auto) {
        autoRange = auto;
        if (auto) {
            computeBounds();
        }
    }

    /** Works out the range from the data when auto range is on; this base has no data of its own. */
    public void computeBounds() {
    }

    public void setBounds(Range bounds) {
        applyBounds(bounds, true, true);
    }

    @Override
    public void applyBounds(Range bounds, boolean turnOffAutoRange, boolean notify) {
        if (bounds == null) {
            throw new IllegalArgumentException("Null 'range' argument.");
        }
        if (turnOffAutoRange) {
            autoRange = false;
        }
        range = bounds;
        if (notify) {
            fireChanged();
        }
    }

    @Override
    public void onEvent(Range dataRange) {
        defaultRange = dataRange;
    }

    /** This axis keeps no limits: the caller folds them into the range it sets. */
    @Override
    public void onLocation(double upper, double lower) {
    }

    /** Moves the range by percent of its length. */
    public void pan(double percent) {
        double shift = range.length() * percent;
        applyBounds(new Range(range.lower + shift, range.upper + shift), false, true);
    }

    /**
     * Scales the range about anchorValue; a factor of 0 or less turns auto range back on, as a reset.
     */
    public void zoom(double factor, double anchorValue) {
        if (factor <= 0.0) {
            setAutoRange(true);
            return;
        }
        double lower = anchorValue - (anchorValue - range.lower) * factor;
        double upper = anchorValue + (range.upper - anchorValue) * factor;
        if (upper > lower) {
            applyBounds(new Range(lower, upper), false, true);
        }
    }

    public final double translate(double value, RectShape2 area, Alignment edge) {
        RectF r = area.bounds;
        double len = range.length();
        double fraction = len > 0 ? (value - range.lower) / len : 0.5;
        if (edge.isHorizontal()) {
            return r.left + fraction * r.width();
        }
        return r.bottom - fraction * r.height();
    }

    public final double toValue(double pixel, RectShape2 area, Alignment edge) {
        RectF r = area.bounds;
        double fraction;
        if (edge.isHorizontal()) {
            fraction = r.width() > 0 ? (pixel - r.left) / r.width() : 0.5;
        } else {
            fraction = r.height() > 0 ? (r.bottom - pixel) / r.height() : 0.5;
        }
        return range.lower + fraction * range.length();
    }

    public String tickLabel(TickUnit unit, double value) {
        return unit.label(value);
    }

    /**
     * The smallest tick unit whose labels fit: across an axis at the bottom they must not overlap,
     * up an axis at the side they are at least two and a half lines apart.
     */
    public final TickUnit selectTickUnit(double pixels, Alignment edge) {
        ArrayList<TickUnit> units = tickUnits.units;
        if (units.isEmpty()) {
            return null;
        }
        Paint paint = textPaint(tickLabelFont);
        double len = range.length() > 0 ? range.length() : 1.0;
        for (TickUnit unit : units) {
            double spacing = pixels * unit.size / len;
            double needed = edge.isHorizontal()
                    ? 1.5 * Math.max(paint.measureText(tickLabel(unit, range.lower)), paint.measureText(tickLabel(unit, range.upper)))
                    : 2.5 * paint.getTextSize();
            if (spacing >= needed) {
                return unit;
            }
        }
        return units.get(units.size() - 1);
    }

    public final ArrayList<Double> ticks(TickUnit unit) {
        ArrayList<Double> ticks = new ArrayList<Double>();
        // no ticks on a range without a finite, positive span, such as one with no data yet (NaN)
        if (unit == null || !(range.length() > 0) || Double.isInfinite(range.length())) {
            return ticks;
        }
        double first = Math.ceil(range.lower / unit.size);
        for (int i = 0; i < 1000; i++) {
            double v = (first + i) * unit.size;
            if (v > range.upper) {
                break;
            }
            // a tick at zero shows as 0, not as a rounding error such as -0.0
            ticks.add(Math.abs(v) < unit.size * 1.0E-9 ? 0.0 : v);
        }
        return ticks;
    }

    private float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** The height of the axis label across the axis once turned by labelAngle. */
    private float labelExtent(Paint labelPaint, boolean horizontal) {
        double angle = horizontal ? labelAngle : labelAngle - Math.PI / 2;
        return (float) (Math.abs(labelPaint.measureText(label) * Math.sin(angle))
                + Math.abs(lineHeight(labelPaint) * Math.cos(angle)));
    }

    /** The room, in pixels, this axis needs beside the data area along the given edge. */
    public final float space(Alignment edge, TickUnit unit) {
        Paint tickPaint = textPaint(tickLabelFont);
        boolean hasLabel = label != null && label.length() > 0;
        float labelRoom = hasLabel ? labelExtent(textPaint(labelFont), edge.isHorizontal()) + 4 : 0;
        if (edge.isHorizontal()) {
            return (float) tickMarkLength + lineHeight(tickPaint) + 4 + labelRoom;
        }
        float widest = 0;
        for (Double v : ticks(unit)) {
            widest = Math.max(widest, tickPaint.measureText(tickLabel(unit, v)));
        }
        return (float) tickMarkLength + widest + 4 + labelRoom;
    }

    /** Grid lines across the data area at each tick. */
    public final void drawGrid(Canvas canvas, RectShape2 dataArea, Alignment edge, TickUnit unit) {
        Paint grid = new Paint();
        grid.setColor(Color.LTGRAY);
        grid.setStrokeWidth(1);
        RectF r = dataArea.bounds;
        for (Double v : ticks(unit)) {
            float p = (float) translate(v, dataArea, edge);
            if (edge.isHorizontal()) {
                canvas.drawLine(p, r.top, p, r.bottom, grid);
            } else {
                canvas.drawLine(r.left, p, r.right, p, grid);
            }
        }
    }

    /** The axis line, tick marks, tick labels and axis label outside the data area's edge. */
    public final void draw(Canvas canvas, RectShape2 dataArea, Alignment edge, TickUnit unit) {
        RectF r = dataArea.bounds;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.GRAY);
        line.setStrokeWidth(1);
        Paint tickPaint = textPaint(tickLabelFont);
        float tickHeight = lineHeight(tickPaint);
        float mark = (float) tickMarkLength;
        Paint labelPaint = textPaint(labelFont);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        if (edge.isHorizontal()) {
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, line);
            tickPaint.setTextAlign(Paint.Align.CENTER);
            for (Double v : ticks(unit)) {
                float x = (float) translate(v, dataArea, edge);
                canvas.drawLine(x, r.bottom, x, r.bottom + mark, line);
                canvas.drawText(tickLabel(unit, v), x, r.bottom + mark + 2 - tickPaint.ascent(), tickPaint);
            }
            if (label != null && label.length() > 0) {
                float cx = r.centerX();
                float cy = r.bottom + mark + tickHeight + 4 + labelExtent(labelPaint, true) / 2;
                canvas.save();
                canvas.rotate((float) Math.toDegrees(labelAngle), cx, cy);
                canvas.drawText(label, cx, cy - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
                canvas.restore();
            }
        } else {
            canvas.drawLine(r.left, r.top, r.left, r.bottom, line);
            tickPaint.setTextAlign(Paint.Align.RIGHT);
            float widest = 0;
            for (Double v : ticks(unit)) {
                float y = (float) translate(v, dataArea, edge);
                String text = tickLabel(unit, v);
                widest = Math.max(widest, tickPaint.measureText(text));
                canvas.drawLine(r.left - mark, y, r.left, y, line);
                canvas.drawText(text, r.left - mark - 2, y - (tickPaint.ascent() + tickPaint.descent()) / 2, tickPaint);
            }
            if (label != null && label.length() > 0) {
                float cx = r.left - mark - widest - 4 - labelExtent(labelPaint, false) / 2;
                float cy = r.centerY();
                canvas.save();
                canvas.rotate((float) Math.toDegrees(labelAngle) - 90, cx, cy);
                canvas.drawText(label, cx, cy - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
                canvas.restore();
            }
        }
    }
}
