/*
 * Static wrappers that pass an ImageView's image tint list and tint mode straight to the
 * ImageView's own setters and getters, so callers set and read the tint in one place.
 */
package imagesupport;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * The image tint of an ImageView.
 */
public final class ImageTint {

    /**
     * Only static helpers, so no instances are made.
     */
    private ImageTint() {
    }

    public static void setTintList(ImageView view, ColorStateList tint) {
        view.setImageTintList(tint);
    }

    public static ColorStateList getTintList(ImageView view) {
        return view.getImageTintList();
    }

    public static void setTintMode(ImageView view, PorterDuff.Mode mode) {
        view.setImageTintMode(mode);
    }

    public static PorterDuff.Mode getTintMode(ImageView view) {
        return view.getImageTintMode();
    }
}
