package adapters;

import android.view.View;

/**
 * Stand-in for the androidx ViewCompat check used by the side sheet: the framework view answers.
 */
public final class BaseGridAdapter {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
