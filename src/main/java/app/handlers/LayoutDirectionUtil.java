/*
 * Reports whether a view is laid out right to left, by its resolved layout direction.
 */
package app.handlers;

import android.view.View;

/**
 * Layout direction of a view.
 */
public final class LayoutDirectionUtil {

    private LayoutDirectionUtil() {
    }

    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
