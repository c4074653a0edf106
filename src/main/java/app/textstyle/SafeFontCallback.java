/*
 * Delivers a font-load result to the TypefaceTarget held in holder.a and refreshes the target when
 * applyTypeface returns true. A loaded typeface is applied as it is, and an icon result applies
 * the fallback typeface instead. Setting cancelled to true stops any further results from touching
 * the target.
 */
package app.textstyle;

import android.graphics.Typeface;

import com.google.android.material.datepicker.j_2;

import app.activity.ResultHandler;
import app.widget.TypefaceTarget;

/**
 * Applies a typeface to the holder's target and refreshes it, unless cancelled.
 */
public final class SafeFontCallback extends ResultHandler {

    public final Typeface fallbackTypeface;
    public final j_2 holder;  // object that holds the target
    /**
     * The flag is checked on each callback, so setting it true only blocks results that arrive
     * later.
     */
    public boolean cancelled = false;

    public SafeFontCallback(j_2 mHolder,
                     Typeface mFallbackTypeface) {
        super(10);
        fallbackTypeface = mFallbackTypeface;
        holder = mHolder;
    }

    @Override
    public void setTypefaceStyle( Typeface fnt, boolean approximate) {
        if (!cancelled) {
            // holder.a is cast on every call, so it must hold a TypefaceTarget by the time a
            // result arrives.
            TypefaceTarget textItem = (TypefaceTarget)holder.a;
            // The approximate flag is not used; the refresh happens only when the target reports
            // that the typeface was applied.
            if (textItem.applyTypeface(fnt)) {
                textItem.refresh(false);
            }
        }
    }

    @Override
    public void setIcon(int iconId) {
        if (!cancelled) {
            TypefaceTarget textItem = (TypefaceTarget)holder.a;
            // A non-typeface result swaps in the fallback typeface chosen at construction.
            if (textItem.applyTypeface(fallbackTypeface)) {
                textItem.refresh(false);
            }
        }
    }
}
