/*
 * Lists the row subtypes with their marker strings and flags that say whether a row carries a
 * label or an image.
 */
package app.menu;

public enum RowSubtype {
    SUBTYPE_LABEL("!", "", true, false),
    SUBTYPE_LABEL_TEXT("!", null, true, false),
    SUBTYPE_LABEL_NUMERIC("!", null, true, false),
    SUBTYPE_IMAGE_ROW("+", "", false, true),
    SUBTYPE_IMAGE_LABEL("+", "!", true, true),
    SUBTYPE_IMAGE_LABEL_ALT("!", "+", true, true),
    SUBTYPE_BUTTON("", ""),
    SUBTYPE_BUTTON_TEXT("", null),
    SUBTYPE_BUTTON_NUMERIC("", null),
    SUBTYPE_NAVIGATION_ROW("^", ""),
    SUBTYPE_NOT_SET(null, null);

    /**
     * Cached copy of values(), so lookups by ordinal do not allocate a new array on each call.
     */
    public static final RowSubtype[] VALUES = values();

    public final String marker;
    public final String altMarker;
    public final boolean hasLabel;
    public final boolean hasImage;

    /**
     * The two-argument form sets hasLabel and hasImage to false.
     */
    RowSubtype(String marker, String altMarker) {
        this(marker, altMarker, false, false);
    }

    RowSubtype(String marker, String altMarker, boolean hasLabel, boolean hasImage) {
        this.hasLabel = hasLabel;
        this.hasImage = hasImage;
        // Markers are trimmed; null stays null, as for SUBTYPE_NOT_SET.
        this.marker = marker != null ? marker.trim() : marker;
        this.altMarker = altMarker != null ? altMarker.trim() : altMarker;
    }
}
