package app.menu;

/**
 * Listeners compare MenuState.types entries with ordinal(), so reordering constants changes row
 * behaviour.
 */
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

    RowType(String marker) {this.marker = marker != null ? marker.trim() : marker;}

    public static RowType fromIndex(int index) {
        // Negative or too-large indexes give NOT_SET instead of throwing.
        return index < 0 | index >= VALUES.length ? NOT_SET : VALUES[index];
    }
}
