package app.handlers;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Helpers for the drawables of tinted views.
 */
public final class DrawableFixes {

    private DrawableFixes() {
    }

    /**
     * The platform's drawables need no repair on the Android versions this app runs on.
     */
    public static void fixDrawable(Drawable drawable) {
    }

    /**
     * The blending mode for a tintMode attribute value, or defaultMode for an unknown value.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    /**
     * Tints the drawable with what the spec sets; the colour is the one for the view's state.
     */
    public static void applyTint(Drawable drawable, TintSpec spec, int[] state) {
        Drawable d = drawable.mutate();
        if (spec.hasTintList && spec.tintList != null) {
            d.setTint(spec.tintList.getColorForState(state, spec.tintList.getDefaultColor()));
        }
        if (spec.hasTintMode && spec.tintMode != null) {
            d.setTintMode(spec.tintMode);
        }
    }
}
