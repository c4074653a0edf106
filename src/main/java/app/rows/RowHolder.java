package app.rows;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.StateCallbacks;
import app.menu.ConsumeTouchListener;
import app.menu.ControlItem;
import app.menu.RowClickHandler;

/**
 * The views of one text or label row and its item; a click on the row goes to the controller
 * under the row's id, except on inactive rows, which swallow touches.
 */
public final class RowHolder {
    public final long id;
    public final TextView textView;
    public final ViewGroup rowView;
    public final ControlItem item;
    public final LinearLayout layout;

    public RowHolder(int id, TextView textView, ViewGroup rowView, ControlItem item, LinearLayout layout, StateCallbacks controller) {
        this.id = id;
        this.textView = textView;
        this.rowView = rowView;
        this.item = item;
        this.layout = layout;
        if (item.bangFlag || item.minusFlag || item.subtype.hasLabel) {
            rowView.setOnTouchListener(new ConsumeTouchListener());
        } else {
            RowClickHandler clicker = new RowClickHandler(this, item, controller);
            rowView.setOnClickListener(clicker);
            if (layout != null) layout.setOnClickListener(clicker);
            if (textView != null) textView.setOnClickListener(clicker);
        }
    }
}
