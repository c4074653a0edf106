package app.widget;

import android.graphics.Typeface;

/**
 * Something that shows text in a typeface loaded later: applyTypeface sets it and tells whether
 * it changed, refresh redraws.
 */
public interface TypefaceTarget {
    boolean applyTypeface(Typeface typeface);

    void refresh(boolean relayout);
}
