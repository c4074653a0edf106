package app.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;

import app.activity.ResultHandler;

/**
 * Loads font resources.
 */
public final class FontResources {

    /**
     * Throws Resources.NotFoundException when id is no font.
     */
    public static Typeface getFont(Context context, int id) {
        return context.getResources().getFont(id);
    }

    /**
     * Returns the font, or null when it can't be loaded; the callback, if any, gets the font or
     * the failure. The resource is read into value.
     */
    public static Typeface loadFont(Context context, int id, TypedValue value, int style, ResultHandler callback,
                                    boolean fromLayout, boolean cachedOnly) {
        Resources resources = context.getResources();
        resources.getValue(id, value, true);
        Typeface typeface;
        try {
            typeface = resources.getFont(id);
            if (style != Typeface.NORMAL) {
                typeface = Typeface.create(typeface, style);
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.setIcon(-3);
            }
            return null;
        }
        if (callback != null) {
            callback.setTypeface(typeface);
        }
        return typeface;
    }
}
