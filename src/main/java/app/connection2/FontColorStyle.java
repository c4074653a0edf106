/*
 * A style span holding a nullable colour and an inclusive start..end range of characters. equals
 * and hashCode use only the colour, and a null colour equals only another null colour. toString
 * reads its characters from the static TextStyleState.input, so it shows the right text only while
 * that input still holds the string the span came from.
 */
package app.connection2;

import app.fragment.FragmentUtils;

public final class FontColorStyle extends StyleSpan2 {

    public final int start;
    public final int end;
    public final Integer color;


    public FontColorStyle(Integer color, int start, int end, int strIdx) {
        super(strIdx);
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontColorStyle)) {
            return false;
        }
        FontColorStyle fontColorStyle = (FontColorStyle) o;
        Integer argbColor = fontColorStyle.color;
        return argbColor != null && color != null ?
                argbColor.intValue() == color.intValue() : argbColor == null && color == null;
    }

    @Override
    public int hashCode() {
        return color == null ? 0 : color;
    }

    @Override
    public String toString() {
        // The range is inclusive, so start 3 and end 5 give 3 characters; when end is more than
        // one below start, the clamp to 0 prints an empty slice instead of failing.
        int len = end - start + 1;
        if (len < 0) {
            len = 0;
        }
        return FragmentUtils.buildPair("FontColor:" + 
                        new String(TextStyleState.input.chars, start, len), " strIdx:").append(strIdx)
                .toString();
    }

}
