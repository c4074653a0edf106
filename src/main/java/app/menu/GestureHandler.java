/*
 * Turns long presses and single taps from a gesture detector into calls on the shared
 * TouchDialogHandler: in interactive mode they become touch codes 16 and 8 for the current touch
 * state, otherwise a tap asks the callbacks to acknowledge the row and then starts it.
 */
package app.menu;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.ui.TouchState;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final TouchDialogHandler holder;

    public GestureHandler(TouchDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        TouchDialogHandler holder = this.holder;
        if (holder.interactive) {
            TouchState touchState = holder.touchState;
            if (touchState != null) {
                TouchDialogHandler.markChanged(holder, TouchDialogHandler.handleTouch(holder, 16, touchState));
            }
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        TouchDialogHandler holder = this.holder;
        if (holder.interactive) {
            TouchState touchState = holder.touchState;
            if (touchState == null) {
                return false;
            }
            TouchDialogHandler.markChanged(holder, TouchDialogHandler.handleTouch(holder, 8, touchState));
            return false;
        }
        MarkupParser parser = holder.item;
        // onAck is called only when neither flag is set, and true is returned only once onStarted
        // has run.
        if (parser.bangFlag || parser.minusFlag || !holder.callbacks.onAck(holder.id)) {
            return false;
        }
        holder.callbacks.onStarted();
        return true;
    }
}
