package app.handlers;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import viewsupport.AnimationListener;

/**
 * Animation callbacks for an ActionBarContextView; savedVisibility is applied only at hide end.
 */
public final class ContextModeCallback implements AnimationListener {
    public final ActionBarContextView view;
    public int savedVisibility;
    public boolean hideSuppressed = false;

    public ContextModeCallback(ActionBarContextView view) {
        this.view = view;
    }

    /// Sets the flag that makes onHideEnd return early
    @Override
    public final void onShowStart(View v) {
        hideSuppressed = true;
    }

    /// Lets ActionBarContextView reset the view and clears the flag
    @Override
    public final void onHideStart() {
        ActionBarContextView.a(view);
        hideSuppressed = false;
    }

    /// Clears the view's field f and applies the saved visibility unless the flag is set
    @Override
    public final void onHideEnd() {
        // onShowStart sets this, so a show that starts between onHideStart and onHideEnd skips the
        // reset below.
        if (hideSuppressed) return;

        view .f = null;
        ActionBarContextView.b(view, savedVisibility);
    }
}
