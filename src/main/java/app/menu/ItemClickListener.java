/*
 * Click handler that reports a row position to a StateCallbacks handler and, when the handler
 * acknowledges it, starts that handler.
 */
package app.menu;

import android.view.View;

import app.connection.StateCallbacks;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int position;
    public final StateCallbacks handler;

    public ItemClickListener(Object target, StateCallbacks handler, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        // Each mode value, including unknown ones, takes the same path; target is stored but not
        // read here.
        switch (mode) {
            case 0:
                if (handler.onAck(position))
                    handler.onStarted();
                break;
            case 1:
                if (handler.onAck(position))
                    handler.onStarted();
                break;
            default:
                if (handler.onAck(position))
                    handler.onStarted();
                break;
        }
    }
}
