package menus;

import android.view.Menu;

/**
 * Stand-in for appcompat's menu builder: a menu whose change reports can be held back while it is
 * cleared and rebuilt, and are made once when it is resumed.
 */
public abstract class MenuImpl implements Menu {
    public boolean suspended;
    public boolean changedWhileSuspended;

    public void suspendChanges() {
        if (!suspended) {
            suspended = true;
            changedWhileSuspended = false;
        }
    }

    public void resumeChanges() {
        suspended = false;
        if (changedWhileSuspended) {
            changedWhileSuspended = false;
            onItemsChanged();
        }
    }

    /**
     * Reports a change now, or keeps it for resumeChanges while suspended.
     */
    public void onItemsChanged() {
        if (suspended) {
            changedWhileSuspended = true;
        }
    }
}
