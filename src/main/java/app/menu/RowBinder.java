/*
 * Binds one menu row to its ControlItem. Rows that are not decoration get a shared
 * RowClickListener and RowTouchListener on every present view, plus a RowSeekListener; decoration
 * rows only swallow touches. progressToValue is the shared conversion the listeners call to snap
 * the bar and turn its position into a clamped item value.
 */
package app.menu;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;

import app.connection.StateCallbacks;

/**
 * Wires click, touch and seek listeners for one menu row and maps seek bar progress to item values.
 */
public final class RowBinder {
	
    public final ControlItem item;
    public final SeekBar seekBar;
    public final ViewGroup container;
    public final TextView label;
    public final int color;
    public final int position;
    /**
     * Last value reported through onRetry by RowSeekListener; Integer.MAX_VALUE means none yet, so
     * the first change always reports.
     */
    public int lastProgress = Integer.MAX_VALUE;

    public RowBinder(
            int position,
            SeekBar seekBar,
            int color,
            TextView label,
            TextView value,
            TextView detail,
            ViewGroup container,
            ControlItem item,
            LinearLayout targetView,
            StateCallbacks controller
    ) {
        this.position = position;
        this.item = item;
        this.seekBar = seekBar;
        this.container = container;
        this.label = label;
        this.color = color;

        // A row is decoration when either flag is set or its subtype has a label; such rows get no
        // click or seek handling.
        boolean decoration = item.minusFlag || item.bangFlag || item.subtype.hasLabel;

        // Views that are null are skipped, but container is required and is used without a check.
        if (!decoration) {
            RowClickListener clicker = new RowClickListener(this, item, controller, position);
            if (label != null) label.setOnClickListener(clicker);
            if (detail != null) detail.setOnClickListener(clicker);
            if (value != null) value.setOnClickListener(clicker);
            container.setOnClickListener(clicker);
            if (seekBar != null) seekBar.setOnClickListener(clicker);

            RowTouchListener touch = new RowTouchListener(this, item);
            if (label != null) label.setOnTouchListener(touch);
            if (detail != null) detail.setOnTouchListener(touch);
            if (value != null) value.setOnTouchListener(touch);
            container.setOnTouchListener(touch);
            if (seekBar != null) seekBar.setOnTouchListener(touch);

            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(new RowSeekListener(this, item, controller, position));
            }
        } else {
            container.setOnTouchListener(new ConsumeTouchListener());
        }
    }

    /**
     * Also moves the bar to the snapped position as a side effect; with no seek bar the progress
     * comes back unchanged, without offset or clamping.
     */
    public final int progressToValue(int progress) {
        ProgressBar seekBar = this.seekBar;
        if (seekBar == null) {
            return progress;
        }

        ControlItem item = this.item;
        int steps = item.stepCount;
        // Step counts of 0, 1 or above 1000 are treated as continuous, and the bar is set to the
        // progress as given.
        if (steps > 1 && steps <= 1000) {
            // stepped sliders snap to even progress positions
            int adjusted = (progress + 1) / 2;
            progress = adjusted;
            seekBar.setProgress(adjusted * 2);
        } else {
            seekBar.setProgress(progress);
        }

        // Reversed items count down from the low value: low 10 with progress 3 gives 7 reversed
        // and 13 otherwise; clamp then bounds the result.
        int coerced = !item.reversed
                ? item.getLowValue() + progress
                : item.getLowValue() - progress;
        return item.clamp(coerced);
    }
}
