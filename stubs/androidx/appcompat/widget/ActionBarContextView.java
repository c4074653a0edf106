package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for appcompat's ActionBarContextView, the bar shown during an action mode: f is its
 * running show or hide animation, a shows the bar when a hide starts, b gives it the visibility a
 * hide ends with.
 */
public class ActionBarContextView extends LinearLayout {
    public Object f;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public static void a(ActionBarContextView view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void b(ActionBarContextView view, int visibility) {
        view.setVisibility(visibility);
    }
}
