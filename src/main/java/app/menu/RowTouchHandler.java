/*
 * Touch listener for seek bars that expects target to be a SeekBarHolder; any other type fails on
 * the cast. When enabled is true, it returns true and does nothing else. When enabled is false,
 * long touches clear the holder's active flag.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import app.connection.StateCallbacks;

// Seek bar touch listener: a touch lasting more than 100 ms ends the holder's active state
// and restores the bar's background; returns whether the touch is consumed
public final class RowTouchHandler implements View.OnTouchListener {

    public final int mode;
    public final Object target;
    public final boolean enabled;
    public final StateCallbacks controller;

    public RowTouchHandler(Object target, boolean enabled, StateCallbacks controller, int mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {
        boolean consumed = true;
        switch (mode) {
            case 0: {
                if (!this.enabled) {
                    ev.getAction();
                    // The elapsed time is measured from the gesture's ACTION_DOWN; a down at 1000
                    // ms and an event at 1150 ms give 150 > 100, so it stops, while exactly 100 ms
                    // does not.
                    if ((ev.getEventTime() - ev.getDownTime()) > 100L) {
                        controller.onStopped();
                        SeekBarHolder holder = (SeekBarHolder) target;
                        holder.active = false;
                        holder.seekBar.setBackgroundColor(holder.tint | 0XFF000000);
                    }
                    // Once a long touch has cleared active, this and every later touch return
                    // false, so the seek bar handles them itself.
                    consumed = ((SeekBarHolder) this.target).active;
                }
                return consumed;
            }
            default: {
                if (!this.enabled) {
                    ev.getAction();
                    if ((ev.getEventTime() - ev.getDownTime()) > 100L) {
                        controller.onStopped();
                        SeekBarHolder holder2 = (SeekBarHolder) this.target;
                        holder2.active = false;
                        holder2.seekBar.setBackgroundColor(holder2.tint | 0XFF000000);
                    }
                    consumed = ((SeekBarHolder) this.target).active;
                }
                return consumed;
            }
        }
    }
}
