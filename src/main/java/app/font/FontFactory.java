package app.font;

import android.graphics.Paint;
import android.graphics.PathEffect;

import app.shape.FontKey;
import app.wrap.IntWrapper;
import app.wrap.PaintSpec;

/**
 * Makes the Paints that charts and text blocks draw with from their colour, font, width and dash,
 * and holds the null-safe equality and not-null checks their classes use.
 */
public final class FontFactory {

    /**
     * A paint for text in the colour and font given: the font's typeface at its size.
     */
    public static Paint createPaint(PaintSpec paintSpec, FontKey font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(((IntWrapper) paintSpec).value);
        paint.setTypeface(font.typeface);
        paint.setTextSize(font.style);
        return paint;
    }

    /**
     * A paint for a line of the given width and dash (null for solid).
     */
    public static Paint createPaint(int flags, PaintSpec paintSpec, float width, PathEffect effect) {
        return createStroke(flags, paintSpec, width, effect);
    }

    /**
     * A paint that fills in the colour given. flags are Paint flags, 1 for anti-aliasing.
     */
    public static Paint createFill(int flags, PaintSpec paintSpec) {
        Paint paint = new Paint(flags);
        paint.setColor(((IntWrapper) paintSpec).value);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * A paint that strokes in the colour, width and dash (null for solid) given. flags are Paint
     * flags, 1 for anti-aliasing.
     */
    public static Paint createStroke(int flags, PaintSpec paintSpec, float width, PathEffect effect) {
        Paint paint = new Paint(flags);
        paint.setColor(((IntWrapper) paintSpec).value);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setPathEffect(effect);
        return paint;
    }

    /**
     * True when both are null or a equals b.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalValue(Object a, Object b) {
        return objectsEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return objectsEqual(a, b);
    }

    /**
     * Throws NullPointerException naming the argument when it is null.
     */
    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
