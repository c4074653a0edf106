/*
 * Marker span for one style letter, opened at offset strIdx. Equality and hash use only the
 * letter, so a stack search finds any open marker with that letter whatever its offset.
 */
package app.connection2;

import app.fragment.FragmentUtils;

public final class StyleMarkerSpan extends IndexedCharacterStyle {
    public final char styleChar;

    public StyleMarkerSpan(char c, int i) {
        super(i);
        this.styleChar = c;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof StyleMarkerSpan)) {
            return false;
        }
        return ((StyleMarkerSpan) obj).styleChar == this.styleChar;
    }

    @Override
    public final int hashCode() {
        return this.styleChar;
    }

    @Override
    public final String toString() {
        return FragmentUtils.buildPair("Style:" + this.styleChar, " strIdx:").append(this.strIdx).toString();
    }
}
