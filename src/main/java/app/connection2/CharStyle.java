/*
 * A style span holding one style character and its strIdx; equals and hashCode look only at the
 * character, so two spans with the same style at different indexes compare equal.
 */
package app.connection2;

import app.fragment.FragmentUtils;

public final class CharStyle extends StyleSpan2 {
    public final char style;

    public CharStyle(char style, int strIdx) {
        super(strIdx);
        this.style = style;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CharStyle)) {
            return false;
        }
        CharStyle charStyle = (CharStyle) o;
        return charStyle.style == style;
    }

    @Override
    public int hashCode() {
        return style;
    }

    @Override
    public String toString() {
        return FragmentUtils.buildPair("Style:" + style, " strIdx:").append(strIdx).toString();
    }

}
