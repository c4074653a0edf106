package app.handlers;

import android.view.MotionEvent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

/**
 * Kind 1: touching the slider screen's number field clears its error, so a new value can be typed;
 * the touch still goes to the field.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final XSliderViewActivity activity;

    public TouchHandler(int kind, XSliderViewActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.editText.setError(null);
        }
        return false;
    }
}
