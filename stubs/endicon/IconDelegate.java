package endicon;

import android.view.View;

/**
 * Stand-in for Material's end-icon delegate of a text field: shows or hides the end icon.
 */
public class IconDelegate {
    public final View icon;

    public IconDelegate(View icon) {
        this.icon = icon;
    }

    public void setIconVisible(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
