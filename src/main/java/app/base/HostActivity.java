package app.base;

import androidx.appcompat.widget.Toolbar;

/**
 * The action-bar activity base of the app's screens.
 */
public abstract class HostActivity extends d.l_2 {

    public void setSupportActionBar(Toolbar toolbar) {
        E(toolbar);
    }

    public void setSupportToolbar(Toolbar toolbar) {
        E(toolbar);
    }

    public void setActionBarToolbar(Toolbar toolbar) {
        E(toolbar);
    }
}
