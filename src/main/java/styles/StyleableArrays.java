package styles;

import au.com.ralmefen.pfodAppDemo.R;

/**
 * Attribute arrays read from a text appearance for its line height: 0 letterSpacing,
 * 1 android:lineHeight, 2 the app's lineHeight.
 */
public final class StyleableArrays {
    public static final int[] TEXT_APPEARANCE = {
            android.R.attr.letterSpacing,
            android.R.attr.lineHeight,
            R.attr.lineHeight
    };
}
