package app.menu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for a row bound by {@link RowBinder}; events are consumed when the row is inactive.
 */
public final class RowTouchListener implements View.OnTouchListener {

    public final RowBinder holder;
    public final ControlItem item;

    public RowTouchListener(RowBinder holder, ControlItem item) {
        this.holder = holder;
        this.item = item;
    }

	@Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Consume events on inactive rows so they trigger nothing.
        if (item.minusFlag || item.bangFlag || item.subtype.hasLabel) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            item.getDefaultNumber();
            holder.getClass();
        }

        // False leaves the event unconsumed, so click and seek handling still see it.
        return false;
    }
	
}
