package app.menu;

import android.view.MotionEvent;
import android.view.View;

/**
 * An OnTouchListener that consumes every touch when consumeTouch is true.
 */
public final class ConsumeTouchListener2 implements View.OnTouchListener {
    public final boolean consumeTouch;

    public ConsumeTouchListener2(boolean consumeTouch) {
        this.consumeTouch = consumeTouch;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true keeps the touch from reaching the view's own handling, so a true flag
        // stops the bar from being dragged.
        return consumeTouch;
    }
}
