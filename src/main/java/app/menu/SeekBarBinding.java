/*
 * Binds one seek row's views to its listeners. A single ToggleClickListener is shared by the
 * label, both side texts, the row and the bar. Seek changes go to a DispatchSeekListener in mode
 * 0. ConsumeTouchListener2 returns locked from onTouch; when locked is true, the bar's own touch
 * handling, and so dragging, is skipped.
 */
package app.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.connection.StateCallbacks;

// Menu seek bar binding holder for seek row - contains handlers
public final class SeekBarBinding {
    public final SeekBar seekBar;
    public final int index;
    public final TextView label;
    public final MenuState owner;
    /**
     * The constructor does not set progress, so it starts at 0.
     */
    public int progress;

    public SeekBarBinding(SeekBar seekBar, int index, TextView label, TextView rightText, TextView leftText, TextView valueText, ViewGroup rowView, MenuState owner, StateCallbacks controller, boolean locked) {
        this.seekBar = seekBar;
        this.label = label;
        this.owner = owner;
        this.index = index;

        View.OnClickListener clickListener = new ToggleClickListener(this, locked, controller);
        label.setOnClickListener(clickListener);
        leftText.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        rowView.setOnClickListener(clickListener);
        seekBar.setOnClickListener(clickListener);

        seekBar.setOnSeekBarChangeListener(new DispatchSeekListener(this, controller, 0));
        seekBar.setOnTouchListener(new ConsumeTouchListener2(locked));
    }
}
