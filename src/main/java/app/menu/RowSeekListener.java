/*
 * Turns drags on a RowBinder's seek bar into ControlItem values. Progress changes redraw the label
 * and report new values through onRetry, tracking start seeds the last reported value, and
 * tracking stop commits the value through onTimeout. Decoration rows are ignored in the change and
 * stop callbacks.
 */
package app.menu;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.j_2;
import app.connection.StateCallbacks;
import app.connection2.MarkupSpanBuilder;
import app.connection2.SpannedText;

/**
 * Seek bar handling for a row bound by {@link RowBinder}: refreshes the label while dragging
 * and commits the value when tracking stops.
 */
public final class RowSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final RowBinder holder;
    public final ControlItem item;
    public final StateCallbacks controller;
    public final int position;

    public RowSeekListener(RowBinder holder, ControlItem item, StateCallbacks controller, int position) {
        this.holder = holder;
        this.item = item;
        this.controller = controller;
        this.position = position;
    }

	@Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean userDriven) {
        // progressToValue calls setProgress, which fires this callback again with userDriven
        // false; returning here stops that loop.
        if (!userDriven) {
            return;
        }

        ControlItem item = this.item;
        if (item.bangFlag || item.minusFlag || item.subtype.hasLabel) {
            return;
        }

        RowBinder h = holder;
        int coerced = h.progressToValue(progress);
        StateCallbacks controller = this.controller;
        controller.onStopped();

        RowSubtype subtype = h.item.subtype;
        // Numeric label and button subtypes use createRendered; every other subtype uses
        // createPlain.
        SpannedText rendered = (subtype != RowSubtype.SUBTYPE_LABEL_NUMERIC
                && subtype != RowSubtype.SUBTYPE_BUTTON_NUMERIC)
                ? h.item.createPlain(coerced)
                : h.item.createRendered(coerced);

        TextView label = h.label;
        if (label != null) {
            int color = h.color;
            label.setTextColor(j_2.j0(color) | 0xff000000);
            label.setText(MarkupSpanBuilder.tintSpans(rendered.getText(), color));
        }

        // onRetry fires only when the value differs from the last one reported, so dragging within
        // a single step sends it once.
        if (coerced != h.lastProgress) {
            controller.onRetry(coerced, (long) position);
            h.lastProgress = coerced;
        }

        h.container.invalidate();
    }

	@Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Seeding lastProgress with the current value means a drag that never leaves that value
        // sends no onRetry.
        int current = item.getDefaultNumber();
        holder.lastProgress = current;
        controller.onStopped();
    }

	@Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ControlItem item = this.item;
        if (item.bangFlag || item.minusFlag || item.subtype.hasLabel) {
            return;
        }

        RowBinder h = holder;
        h.getClass();
        int progress = h.seekBar.getProgress();
        int coerced = h.progressToValue(progress);
        h.lastProgress = coerced;
        StateCallbacks controller = this.controller;
        controller.onStopped();
        // The commit always goes to onTimeout with this row's position; the result is not checked
        // here.
        controller.onTimeout(coerced, (long) position);
        h.container.invalidate();
    }
}
