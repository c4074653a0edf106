/*
 * Marks a relative font-size step as a character style, with a mutable cumulative total and the
 * inherited string index.
 */
package app.connection2;

import app.fragment.FragmentUtils;

public final class FontSizeSpan extends IndexedCharacterStyle {
    public int cumulative = 0;
    public final int size;

    public FontSizeSpan(int size, int start, int end, int strIdx) {
        super(strIdx);
        this.size = size;
    }

    /**
     * Spans with the same size step are equal regardless of position or cumulative value, and the
     * hash is the size itself.
     */
    public final boolean equals(Object object) {
        return object instanceof FontSizeSpan && ((FontSizeSpan)object).size == this.size;
    }

    public final int hashCode() {
        return this.size;
    }

    public final String toString() {
        int size = this.size;
        // A positive size is printed with an explicit plus sign.
        String sizeText = size == 0 ? "FontSize:0" : (size > 0 ? FragmentUtils.concatInt("FontSize:+", size) : FragmentUtils.concatInt("FontSize:", size));
        return FragmentUtils.buildPair(FragmentUtils.buildPair(sizeText, " cum:").append(this.cumulative).toString(), " strIdx:").append(this.strIdx).toString();
    }
}
