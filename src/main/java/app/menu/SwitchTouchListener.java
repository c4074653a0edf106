/*
 * Returning true from onTouch means the view's own onTouchEvent never runs, so in mode 0 the view
 * neither drags nor receives taps.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

// Mode 0 consumes every touch; any other mode lets touches through
public final class SwitchTouchListener implements View.OnTouchListener {

    public final int mode;

    public SwitchTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                return true;

            default:
                event.getAction();
                return false;
        }
    }
}
