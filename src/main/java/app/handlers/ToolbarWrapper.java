package app.handlers;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar used as an activity's action bar: its title, and the window callback that gets the
 * navigation item once the menu has been prepared.
 */
public final class ToolbarWrapper {
    public final Toolbar toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;

    public ToolbarWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.title = toolbar.getTitle();
    }
}
