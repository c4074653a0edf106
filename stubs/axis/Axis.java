// Stand-in for the chart library's axis base class (renamed axis.Axis): the axis label, its fonts
// and the plot that is told when the axis changes.
package axis;

import android.graphics.Color;
import android.graphics.Paint;

import app.shape.FontKey;
import plot.Plot;

public abstract class Axis implements ChartAxis {
    public String label;
    public FontKey labelFont = new FontKey(1, 12);
    public FontKey tickLabelFont = new FontKey(0, 10);
    /** Rotation of the axis label, in radians. */
    public double labelAngle = 0.0;
    public double tickMarkLength = 2.0;
    /** The plot that draws this axis; told of every change. */
    public Plot plot;

    protected Axis(String label) {
        this.label = label;
    }

    public void fireChanged() {
        Plot p = plot;
        if (p != null) {
            p.fireChanged();
        }
    }

    /** A text paint for a FontKey, whose style holds the text size. */
    public static Paint textPaint(FontKey font, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.typeface);
        paint.setTextSize(font.style);
        paint.setColor(color);
        return paint;
    }

    public static Paint textPaint(FontKey font) {
        return textPaint(font, Color.BLACK);
    }
}
