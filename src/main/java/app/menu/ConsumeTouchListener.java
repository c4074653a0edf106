package app.menu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch event, used for rows that must not react to input.
 */
public final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
    public final boolean onTouch(View v, MotionEvent event) {
        // True marks every event handled, so nothing reaches later handling.
        return true;
    }
	
}
