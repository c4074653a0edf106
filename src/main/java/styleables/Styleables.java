/*
 * Holds int arrays of attribute ids, given either as named android.R.attr and app R.attr entries
 * or as literal ids. Each array's order fixes the index at which its values are read back. The
 * arrays are mutable despite final, and textViewAttrs is the same array object as TEXT_APPEARANCE,
 * so a change made through either shows in both.
 */
package styleables;

import au.com.ralmefen.pfodAppDemo.R;

/**
 * Styleable attribute id arrays.
 */
public abstract class Styleables {

    /**
     * Ids ascend; the first one also opens styleAttrs.
     */
    @SuppressWarnings("unused")
    public static final int[] spacingAttrs = {
            16843173,
            16843551,
            16844359,
            2130968621,
            2130969157
    };

    /**
     * Seven consecutive ids, each one above the last.
     */
    @SuppressWarnings("unused")
    public static final int[] paddingAttrs = {
            2130969062,
            2130969063,
            2130969064,
            2130969065,
            2130969066,
            2130969067,
            2130969068
    };

    /**
     * Five smaller ids followed by five larger ones, all ascending; each entry's index depends on
     * every entry before it.
     */
    @SuppressWarnings("unused")
    public static final int[] colorAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969060,
            2130969069,
            2130969070,
            2130969071,
            2130969714
    };

    /**
     * Twelve ascending ids; inserting one shifts the index of every later entry.
     */
    @SuppressWarnings("unused")
    public static final int[] sizeAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * Shares its first id with spacingAttrs.
     */
    public static final int[] styleAttrs = {
            16843173,
            16844052
    };

    /**
     * A text appearance: 0 textSize, 1 typeface, 2 textStyle, 3 textColor, 4 textColorHint,
     * 5 textColorLink, 6 shadowColor, 7 shadowDx, 8 shadowDy, 9 shadowRadius, 10 fontFamily,
     * 11 textFontWeight, 12 the app's fontFamily, 13 fontVariationSettings, 14 textAllCaps,
     * 15 textLocale.
     */
    public static final int[] TEXT_APPEARANCE = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.textColorHint,
            android.R.attr.textColorLink,
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.shadowRadius,
            android.R.attr.fontFamily,
            android.R.attr.textFontWeight,
            R.attr.fontFamily,
            R.attr.fontVariationSettings,
            R.attr.textAllCaps,
            R.attr.textLocale
    };

    /**
     * A text view's attributes are read by the text appearance's indices (14 is textAllCaps).
     */
    public static final int[] textViewAttrs = TEXT_APPEARANCE;

    /**
     * 0 letterSpacing, 1 lineHeight, 2 the app's lineHeight.
     */
    public static final int[] LETTER_SPACING = {
            android.R.attr.letterSpacing,
            android.R.attr.lineHeight,
            R.attr.lineHeight
    };

    /**
     * 0 src, 1 srcCompat, 2 tint, 3 tintMode.
     */
    public static final int[] imageViewAttrs = {
            android.R.attr.src,
            R.attr.srcCompat,
            R.attr.tint,
            R.attr.tintMode
    };
}
