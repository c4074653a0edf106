/*
 * Turns seek bar drags on menu rows into values kept in a shared MenuState and reports them to a
 * StateCallbacks controller. Each callback switches on kind: 0 casts target to SeekBarBinding, any
 * other kind to SeekBarHolder, and kinds other than 0 and 1 repeat the kind 1 steps. While
 * dragging, the value is written to MenuState.current and the label is redrawn from
 * MenuItem2.buildItemCopy; holder kinds also report changes through onRetry. When tracking stops,
 * the value goes to onTimeout, and a true result triggers onStarted.
 */
package app.menu;

import android.widget.SeekBar;
import android.widget.TextView;

import app.connection.StateCallbacks;
import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.TextStyleState;

/**
 * Seek bar listener shared by menu rows; {@code kind} 0 targets a {@link SeekBarBinding},
 * any other kind a {@link SeekBarHolder}.
 */
public final class DispatchSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Picks the branch every callback takes and how target is cast; it must match target's class
     * or the casts throw ClassCastException.
     */
    public final int kind;
    /**
     * Either a SeekBarBinding for kind 0 or a SeekBarHolder; it carries the MenuState, row index
     * and label that the callbacks update.
     */
    public final Object target;
    public final StateCallbacks controller;

    public DispatchSeekListener(Object target, StateCallbacks controller, int kind) {
        this.kind = kind;
        this.target = target;
        this.controller = controller;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean userDriven) {
        // Programmatic changes, including the setProgress calls made below, arrive with userDriven
        // false and are ignored, so snapping does not re-enter this path.
        switch (kind) {
            case 0:
                if (userDriven) {
                    controller.onStopped();
                    // For kind 0 the binding's progress field is the row index into the MenuState
                    // arrays, and its index field is the span colour.
                    SeekBarBinding h = (SeekBarBinding) target;
                    MenuState owner = h.owner;
                    int idx = h.progress;

                    // On SLIDER_TEXT_ROW rows each value step spans two bar positions: progress 5
                    // gives half 3, the bar moves to 6 and 3 is added to the minimum; progress 4
                    // gives 2 and the bar stays at 4.
                    if (owner.types[idx] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                        int half = (progress + 1) / 2;
                        progress = half;
                        seekBar.setProgress(half * 2);
                    }

                    // The stored value is an offset from the row's minimum, e.g. minimum 10 with
                    // progress 3 stores 13.
                    int value = owner.minValues[idx] + progress;
                    owner.current[idx] = value;

                    MenuState st = owner;
                    ArrowState state = MenuItem2.buildItemCopy(st, idx, value);

                    // OR-ing 0xff000000 makes the colour fully opaque whatever alpha the stored
                    // value has.
                    int color = ColorDefaults.primaryColor.rgb.intValue() | 0xff000000;
                    TextView label = h.label;
                    label.setTextColor(color);
                    int colour = h.index;
                    label.setText(TextStyleState.applyColorToSpans(state.getText(), colour));
                }
                break;

            case 1:
                if (userDriven) {
                    SeekBarHolder h = (SeekBarHolder) target;
                    // The bar background switches to tint on each user move and goes back to
                    // colour in onStopTrackingTouch.
                    h.seekBar.setBackgroundColor(h.tint | 0xff000000);
                    controller.onStopped();
                    MenuState owner = h.owner;
                    int idx = h.index;

                    if (owner.types[idx] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                        int half = (progress + 1) / 2;
                        progress = half;
                        seekBar.setProgress(half * 2);
                    }

                    int value = owner.minValues[idx] + progress;
                    owner.current[idx] = value;

                    MenuState st = owner;
                    ArrowState state = MenuItem2.buildItemCopy(st, idx, value);

                    int color = ColorDefaults.primaryColor.rgb.intValue() | 0xff000000;
                    TextView label = h.label;
                    label.setTextColor(color);
                    int colour = h.colour;
                    label.setText(TextStyleState.applyColorToSpans(state.getText(), colour));

                    // Here minimum holds the last value sent through onRetry, so repeated events
                    // on the same value report once; onStopTrackingTouch resets it to
                    // Integer.MAX_VALUE so the first move of the next drag always reports.
                    if (value != h.minimum) {
                        int next = h.index;
                        controller.onRetry(value, next);
                        h.minimum = value;
                    }
                }
                break;

            // Same steps as case 1.
            default:
                if (userDriven) {
                    SeekBarHolder h2 = (SeekBarHolder) target;
                    h2.seekBar.setBackgroundColor(h2.tint | 0xff000000);
                    controller.onStopped();
                    MenuState owner = h2.owner;
                    int idx = h2.index;

                    if (owner.types[idx] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                        int half = (progress + 1) / 2;
                        progress = half;
                        seekBar.setProgress(half * 2);
                    }

                    int value = owner.minValues[idx] + progress;
                    owner.current[idx] = value;

                    MenuState st = owner;
                    ArrowState state = MenuItem2.buildItemCopy(st, idx, value);

                    int color = ColorDefaults.primaryColor.rgb.intValue() | 0xff000000;
                    TextView label = h2.label;
                    label.setTextColor(color);
                    int colour = h2.colour;
                    label.setText(TextStyleState.applyColorToSpans(state.getText(), colour));

                    if (value != h2.minimum) {
                        int next = h2.index;
                        controller.onRetry(value, next);
                        h2.minimum = value;
                    }
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                SeekBarBinding h = (SeekBarBinding) target;
                int current = h.owner.current[h.progress];
                break;

            case 1:
                SeekBarHolder h2 = (SeekBarHolder) target;
                h2.seekBar.setBackgroundColor(0xff000000 | h2.tint);
                break;

            default:
                SeekBarHolder h3 = (SeekBarHolder) target;
                h3.seekBar.setBackgroundColor(0xff000000 | h3.tint);
                break;
        }
    }

    /**
     * Commits the final value through onTimeout and, for holder kinds, restores the background
     * colour.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                SeekBarBinding h = (SeekBarBinding) target;
                h.getClass();
                int value = h.owner.current[h.progress];
                int progress = h.progress;
                // Kind 0 commits the value already stored while dragging, passes the row index as
                // the position and ignores the result.
                controller.onTimeout(value, (long) progress);
                break;

            case 1:
                SeekBarHolder h2 = (SeekBarHolder) target;
                h2.active = true;

                // The value is recomputed from the bar's final position with the same snapping and
                // minimum offset used while dragging, so the committed value matches the bar even
                // when no progress event came before the release.
                int progress2 = seekBar.getProgress();
                if (h2.owner.types[h2.index] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                    int adjusted = (progress2 + 1) / 2;
                    progress2 = adjusted;
                    seekBar.setProgress(adjusted * 2);
                }

                int value2 = h2.owner.minValues[h2.index] + progress2;
                h2.owner.current[h2.index] = value2;

                int idx = h2.index;
                // onStarted follows only when onTimeout returns true.
                boolean replaced = controller.onTimeout(value2, (long) idx);
                if (replaced) {
                    controller.onStarted();
                }

                // Integer.MAX_VALUE matches no int value in practice, so the next drag's first
                // change always calls onRetry.
                h2.minimum = Integer.MAX_VALUE;
                int color = h2.colour | 0xff000000;
                h2.seekBar.setBackgroundColor(color);
                break;

            // Same steps as case 1; the stored value is read back before the onTimeout call.
            default:
                SeekBarHolder h3 = (SeekBarHolder) target;
                h3.active = true;

                int progress3 = seekBar.getProgress();

                if (h3.owner.types[h3.index] == RowType.SLIDER_TEXT_ROW.ordinal()) {
                    progress3 = (progress3 + 1) / 2;
                    seekBar.setProgress(progress3 * 2);
                }

                int minimum = h3.owner.minValues[h3.index];
                h3.owner.current[h3.index] = minimum + progress3;

                int next = h3.index;
                int value3 = h3.owner.current[next];
                boolean applied = controller.onTimeout(value3, (long) next);
                if (applied) {
                    controller.onStarted();
                }

                h3.minimum = Integer.MAX_VALUE;
                int colour = h3.colour;
                h3.seekBar.setBackgroundColor(0xff000000 | colour);
                break;
        }
    }
}
