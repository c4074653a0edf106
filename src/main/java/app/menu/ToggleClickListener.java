/*
 * Flips a menu row's stored value in MenuState between 0 and 1 on click, moves the bar on
 * SLIDER_TEXT_ROW rows and redraws the label from MenuItem2.buildItemCopy. It then commits the new
 * value through onTimeout and calls onStarted when that returns true.
 */
package app.menu;

import android.view.View;
import android.widget.TextView;

import app.connection.StateCallbacks;
import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.TextStyleState;

/**
 * Toggles the bound menu value between 0 and 1 on click and reports the change.
 */
public final class ToggleClickListener implements View.OnClickListener {

    public final SeekBarBinding binding;
    public final boolean disabled;
    public final StateCallbacks controller;

    public ToggleClickListener(SeekBarBinding binding, boolean disabled, StateCallbacks controller) {
        this.binding = binding;
        this.disabled = disabled;
        this.controller = controller;
    }

	@Override
    public final void onClick(View v) {
        // Disabled rows ignore clicks entirely, with no state change or callback.
        if (disabled) {
            return;
        }

        SeekBarBinding b = binding;
        MenuState owner = b.owner;
        // The binding's progress field is the row index here and also the position passed to
        // onTimeout.
        int idx = b.progress;
        int current = owner.current[idx];
        // Any positive value becomes 0; zero or negative becomes 1.
        int next = current > 0 ? 0 : 1;
        owner.current[idx] = next;

        int[] types = owner.types;
        // The bar position is twice the rounded-up half of the value: 1 gives position 2, 0 gives
        // 0.
        if (types[idx] == RowType.SLIDER_TEXT_ROW.ordinal()) {
            int adjusted = (owner.current[idx] + 1) / 2;
            b.seekBar.setProgress(adjusted * 2);
        }

        ArrowState built = MenuItem2.buildItemCopy(owner, idx, next);

        int color = ColorDefaults.primaryColor.rgb.intValue() | 0xff000000;
        TextView label = b.label;
        label.setTextColor(color);

        // The binding's index field supplies the span colour.
        int colour = b.index;
        label.setText(TextStyleState.applyColorToSpans(built.getText(), colour));

        int value = b.progress;
        boolean accepted = controller.onTimeout(next, (long) value);
        if (accepted) {
            controller.onStarted();
        }
    }
}
