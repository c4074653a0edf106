package e0;

import android.view.View;

/**
 * Stand-in for androidx core's ViewCompat: the framework view does the work.
 */
public final class d0_2 {
    public static void m(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
