/*
 * A style span holding a font size; equals and hashCode use only the size. toString prints the
 * size with its sign, together with cum and strIdx. Nothing in this class changes cum after it
 * starts at 0.
 */
package app.connection2;

import app.fragment.FragmentUtils;

public final class FontSizeStyle extends StyleSpan2 {

    public final int size;

    public int cum = 0;

    public FontSizeStyle(int size, int start, int end, int strIdx) {
        super(strIdx);
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontSizeStyle)) {
            return false;
        }
        FontSizeStyle fontSizeStyle = (FontSizeStyle) o;
        return fontSizeStyle.size == size;
    }

    @Override
    public int hashCode() {
        return size;
    }

    @Override
    public String toString() {
        String sizeString = null;

        // Zero is printed as a literal. Positive sizes get an explicit sign.
        if (size == 0) {
            sizeString = "FontSize:0";
        } else if (size > 0) {
            sizeString = FragmentUtils.concatInt("FontSize:+", size);
        }
        // Only negative sizes reach this point, and the sign comes from the int itself, so -2
        // prints as FontSize:-2 and +2 as FontSize:+2.
        if (sizeString == null) {
            sizeString = FragmentUtils.concatInt("FontSize:", size);
        }
        return FragmentUtils.buildPair(FragmentUtils.buildPair(sizeString, " cum:").append(cum).toString(), " strIdx:")
                .append(strIdx).toString();

    }
}
