/*
 * Holds one line of styled runs and measures it. The width is the sum of each run's measured text
 * width in the paint FontFactory builds for it. The height is the tallest run's bottom-to-top font
 * extent. runs must be set before measure or equals is called, as TextBlock.addLine does.
 */
package app.text;

import android.graphics.Paint;

import app.font.FontFactory;
import app.layout.Size2D;

import java.io.Serializable;
import java.util.ArrayList;

public final class TextLine implements Serializable {

    public ArrayList<TextRun> runs;

    public final Size2D measure() {
        double d = 0.0;
        double d2 = 0.0;
        for (TextRun textRun : runs) {
            Paint paint = FontFactory.createPaint(textRun.paint, textRun.font);
            double stringWidth = paint.measureText(textRun.text);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The int casts truncate toward zero, so bottom 5.7 and top -20.3 give 5 - (-20) = 25.
            double rh = Math.max(d2, (float) ((int) metrics.bottom - (int) metrics.top));
            d += stringWidth;
            d2 = rh;
        }
        return new Size2D(d, d2);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof TextLine) {
            TextLine textLine = (TextLine) obj;
            return this.runs.equals(textLine.runs);
        }
        return false;
    }
}
