package view;

import android.view.View;

/**
 * Tells whether a view is the one a caller looks for.
 */
public interface ViewMatcher {

    boolean matches(View view);
}
