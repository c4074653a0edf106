/*
 * Holds a seek row's views, colours and touch state and attaches its seek and touch listeners. The
 * overloads all end in the int constructor: the first passes variant 0, and the one taking an
 * Object ignores it and passes variant 1. Variant 1 wires DispatchSeekListener mode 2 and
 * RowTouchHandler mode 1; any other variant wires modes 1 and 0. RowTouchHandler later clears
 * active and repaints the bar with tint.
 */
package app.menu;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.j_2;

import app.connection.StateCallbacks;

// Menu seek bar holder for seek row - contains handlers
public final class SeekBarHolder {

    public final SeekBar seekBar;
    public final ViewGroup rowView;
    public final TextView label;
    public final TextView valueText;
    public final TextView detailText;
    public final TextView rightText;
    public final MenuState owner;
    /**
     * The raw row colour as passed in; tint is derived from it once in the constructor.
     */
    public final int colour;
    public final int tint;
    public int index;
    /**
     * Starts true; RowTouchHandler sets it false after a touch longer than 100 ms while disabled.
     */
    public boolean active;
    public int type;
    /**
     * Starts at Integer.MAX_VALUE in every variant.
     */
    public int minimum;

    public SeekBarHolder(SeekBar seekBar, int colour, TextView label, TextView detailText, TextView rightText, TextView valueText, ViewGroup rowView, MenuState owner, StateCallbacks controller, boolean enabled) {
        this(seekBar, colour, label, detailText, rightText, valueText, rowView, owner, controller, enabled, 0);
    }

    /**
     * The marker argument is never read; it only selects this overload, which fixes the variant to
     * 1.
     */
    public SeekBarHolder(SeekBar seekBar, int colour, TextView label, TextView detailText, TextView rightText, TextView valueText, ViewGroup rowView, MenuState owner, StateCallbacks controller, boolean enabled, Object marker) {
        this(seekBar, colour, label, detailText, rightText, valueText, rowView, owner, controller, enabled, 1);
    }

    public SeekBarHolder(SeekBar seekBar, int colour, TextView label, TextView detailText, TextView rightText, TextView valueText, ViewGroup rowView, MenuState owner, StateCallbacks controller, boolean enabled, int variant) {
        this.type = variant;
        // Both branches set the same fields; they differ only in the listener modes, so type
        // records which wiring was used.
        if (variant != 1) {
            this.active = true;
            this.minimum = Integer.MAX_VALUE;
            this.seekBar = seekBar;
            this.rowView = rowView;
            this.label = label;
            this.valueText = valueText;
            this.detailText = detailText;
            this.rightText = rightText;
            this.owner = owner;
            this.colour = colour;
            this.tint = j_2.j0(colour);
            seekBar.setOnSeekBarChangeListener(new DispatchSeekListener(this, controller, 1));
            seekBar.setOnTouchListener(new RowTouchHandler(this, enabled, controller, 0));
            return;
        }
        this.active = true;
        this.minimum = Integer.MAX_VALUE;
        this.seekBar = seekBar;
        this.rowView = rowView;
        this.label = label;
        this.valueText = valueText;
        this.detailText = detailText;
        this.rightText = rightText;
        this.owner = owner;
        this.colour = colour;
        this.tint = j_2.j0(colour);
        seekBar.setOnSeekBarChangeListener(new DispatchSeekListener(this, controller, 2));
        seekBar.setOnTouchListener(new RowTouchHandler(this, enabled, controller, 1));
    }
}
