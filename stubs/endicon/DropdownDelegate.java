package endicon;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Stand-in for Material's dropdown end-icon delegate: the end icon shows as checked while the
 * dropdown of autoComplete is open.
 */
public class DropdownDelegate {
    public final AutoCompleteTextView autoComplete;
    public final View icon;
    public boolean popupShowing;

    public DropdownDelegate(AutoCompleteTextView autoComplete, View icon) {
        this.autoComplete = autoComplete;
        this.icon = icon;
    }

    public void setEndIconChecked(boolean checked) {
        icon.setActivated(checked);
    }
}
