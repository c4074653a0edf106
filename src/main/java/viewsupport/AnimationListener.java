package viewsupport;

import android.view.View;

/**
 * Hears a view's show and hide animations.
 */
public interface AnimationListener {

    void onShowStart(View view);

    void onHideStart();

    void onHideEnd();
}
