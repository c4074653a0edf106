/*
 * Lists row kinds and derives from each marker whether the row loads an image or may show a scaled
 * value.
 */
package app.menu;

public enum RowType {

    DISABLED_ROW((String)null),
    TEXT_ROW((String)null),
    NUMERIC_ROW((String)null),
    SLIDER_ROW((String)null),
    SLIDER_TEXT_ROW((String)null),
    NAVIAGATION_ROW((String)null),
    V2_BUTTON(""),
    V2_LABEL("!"),
    V2_NAVIGATION_ROW("^"),
    V2_IMAGE_ROW("+"),
    NOT_SET((String)null);


    public static final RowType[] VALUES = values();
    public final String marker;
    /**
     * Drawing rows ("+") load an image; button and label rows ("" and "!") may show a scaled
     * value.
     */
    public final boolean isDwg;
    public final boolean isScaled;

    RowType(String marker) {
        this.marker = marker != null ? marker.trim() : marker;
        this.isDwg = "+".equals(this.marker);
        // Null markers leave both flags false.
        this.isScaled = "".equals(this.marker) || "!".equals(this.marker);
    }

    /**
     * Indices outside 0 to 10 map to NOT_SET, e.g. -1 or 11.
     */
    public static RowType fromIndex(int index) {
        return index < 0 | index >= VALUES.length ? NOT_SET : VALUES[index];
    }
}
