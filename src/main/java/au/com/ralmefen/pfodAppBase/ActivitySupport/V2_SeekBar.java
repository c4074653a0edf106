/*
 * A SeekBar that swallows touch input while the public enabled field is false or locked is true.
 * In that state both touch handlers return true, which marks the event consumed, so the thumb does
 * not move and no parent handles it.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class V2_SeekBar extends SeekBar {

    public boolean locked = false;
    public boolean enabled = true;

    public V2_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        if (!enabled || locked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!enabled || locked) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // While locked, setEnabled only records the wanted state and leaves the framework enabled
        // state unchanged.
        if (!locked) {
            super.setEnabled(true); // the view stays enabled; touches are blocked in the touch handlers
        }
    }
}
