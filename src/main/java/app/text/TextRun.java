/*
 * Holds one piece of text with its font and paint, the unit that TextLine measures and TextBlock
 * draws.
 */
package app.text;

import android.graphics.Color;
import android.graphics.Typeface;

import app.shape.FontKey;
import app.wrap.PaintSpec;

import java.io.Serializable;

public final class TextRun
        implements Serializable {
    public String text;
    public FontKey font;
    public PaintSpec paint;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // All three fields must be non-null, as TextBlock.addLine ensures, or the equals calls
        // throw. Runs are equal only when text, font and paint are all equal.
        if (obj instanceof TextRun) {
            TextRun run = (TextRun) obj;
            if (!this.text.equals(run.text)) {
                return false;
            }
            if (!this.font.equals(run.font)) {
                return false;
            }
            if (!this.paint.equals(run.paint)) {
                return false;
            }
            return true;
        }
        return false;
    }

    static {
        Typeface.create("Serif", 1);
        Color.argb(0, 0, 0, 0);
    }
}
