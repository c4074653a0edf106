/*
 * Font cache key built from a SansSerif typeface with the given style, plus a separate integer
 * style.
 */
package app.shape;

import android.graphics.Typeface;

public final class FontKey {
    public final Typeface typeface;
    public final int style;

    public FontKey(int type, int style) {
        this.typeface = Typeface.create("SansSerif", type);
        this.style = style;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof FontKey) {
            FontKey other = (FontKey) obj;
            // Keys are compared by the two style values only, never by typeface identity, so two
            // keys made from the same arguments are equal.
            if (this.style == other.style && this.typeface.getStyle() == other.typeface.getStyle()) {
                return true;
            }
            return false;
        }
        return false;
    }
}
