/*
 * Marks a colored range of the markup text as a character style that carries its color, its start
 * and end indexes and a string index.
 */
package app.connection2;

import app.fragment.FragmentUtils;

public final class FontColorSpan extends IndexedCharacterStyle {
    public final Integer colorValue;
    public final int end;
    public final int start;

    public FontColorSpan(Integer colorValue, int start, int end, int strIdx) {
        super(strIdx);
        this.colorValue = colorValue;
        this.start = start;
        this.end = end;
    }

    /**
     * Equality and the hash depend only on the color, not on the range or strIdx; two spans with a
     * null color are equal and both hash to 0.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof FontColorSpan)) {
            return false;
        }
        FontColorSpan fontColorSpan = (FontColorSpan) obj;
        Integer otherColor = fontColorSpan.colorValue;
        Integer thisColor = this.colorValue;
        if (otherColor == null || thisColor == null) {
            return otherColor == null && thisColor == null;
        }
        return otherColor.intValue() == thisColor.intValue();
    }

    public final int hashCode() {
        Integer color = this.colorValue;
        return color == null ? 0 : color.intValue();
    }

    public final String toString() {
        // The range is inclusive and read from the shared MarkupSpanBuilder input, so start 2 and
        // end 4 show three characters, and an end below start shows none.
        return FragmentUtils.buildPair("FontColor:" + new String(MarkupSpanBuilder.input.chars, this.start, Math.max(0, (this.end - this.start) + 1)), " strIdx:").append(this.strIdx).toString();
    }
}
