/*
 * Wraps a ListView as the content of a PopupWindow sized to wrap that content; dismiss closes the
 * window.
 */
package app.handlers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list shown in a popup window below a text field.
 */
public final class ListPopup {
    public final PopupWindow popupWindow;
    public final ListView listView;

    public ListPopup(Context context) {
        listView = new ListView(context);
        // The final true makes the window focusable, so it takes key input while it is shown.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public final void dismiss() {
        popupWindow.dismiss();
    }
}
