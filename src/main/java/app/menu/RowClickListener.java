package app.menu;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.j_2;
import app.connection.StateCallbacks;
import app.connection2.MarkupSpanBuilder;
import app.connection2.SpannedText;

/**
 * Click handling for a row bound by {@link RowBinder}: two-state rows toggle between
 * their low and high value, other rows commit their current value.
 */
public final class RowClickListener implements View.OnClickListener {

    public final RowBinder holder;
    public final ControlItem item;
    public final StateCallbacks controller;
    public final int position;

    public RowClickListener(RowBinder holder, ControlItem item, StateCallbacks controller, int position) {
        this.holder = holder;
        this.item = item;
        this.controller = controller;
        this.position = position;
    }

	@Override
    public final void onClick(View v) {
        ControlItem item = this.item;

        // Hidden, locked and labelled rows ignore clicks, matching the test in RowBinder and
        // RowTouchListener.
        if (isDecorationRow(item)) {
            return;
        }

        StateCallbacks controller = this.controller;
        controller.onStopped();

        int steps = item.stepCount;

        // A step count of 1 marks a two-state row, which toggles instead of committing its current
        // value.
        if (steps == 1) {
            handleBinaryToggle(v);
        } else if (!item.flagB) {
            int current = item.getDefaultNumber();
            long pos = (long) position;
            controller.onTimeout(current, pos);
        }

        holder.container.invalidate();
    }

    private boolean isDecorationRow(ControlItem item) {
        return item.minusFlag || item.bangFlag || item.subtype.hasLabel;
    }

    private void handleBinaryToggle(View v) {
        RowBinder h = holder;
        ControlItem item = h.item;
        if (item.minusFlag || item.bangFlag) {
            return;
        }

        SeekBar seekBar = h.seekBar;
        int progress = seekBar.getProgress();
        int current = h.progressToValue(progress);

        int high = item.getHighValue();
        // Only an exact high value flips to low; any other value, including out-of-range ones,
        // goes to high.
        int next = current == high ? item.getLowValue() : high;

        // The return value is dropped; the call moves the seek bar to next's offset from the low
        // value, which counts down when the range is reversed.
        h.progressToValue(item.reversed ? item.getLowValue() - next : next - item.getLowValue());
        SpannedText rendered = item.createPlain(next);

        TextView label = h.label;
        if (label != null) {
            int color = h.color;
            label.setTextColor(j_2.j0(color) | 0xff000000);
            label.setText(MarkupSpanBuilder.tintSpans(rendered.getText(), color));
        }

        // onStarted runs only when the controller accepts the value.
        boolean accepted = controller.onTimeout(next, h.position);
        if (accepted) {
            controller.onStarted();
        }
    }
}
