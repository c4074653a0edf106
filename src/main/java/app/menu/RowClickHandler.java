package app.menu;

import android.view.View;

import app.connection.StateCallbacks;
import app.rows.RowHolder;

// Row click listener; passes the click on to the controller unless the item is disabled, hidden or a label
public final class RowClickHandler implements View.OnClickListener {
    public final RowHolder holder;
    public final ControlItem state;
    public final StateCallbacks controller;

    public RowClickHandler(RowHolder holder, ControlItem state, StateCallbacks controller) {
        this.holder = holder;
        this.state = state;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // Clicks on disabled, hidden and label items are ignored.
        if (state.bangFlag) return;
        if (state.minusFlag) return;
        if (state.subtype.hasLabel) return;

        long ackVar = holder.id;
        // onStarted runs only when onAck accepts the row's id.
        if (controller.onAck(ackVar)) {
            controller.onStarted();
        }
    }
}
