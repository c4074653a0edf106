/*
 * Runnable that updates one screen's menu or toolbar with the enabled and waiting flags it was
 * built with; mode picks the screen type. Mode 0 redraws a navigation menu from its stored bundle.
 * Mode 1 and the default set the progress indicator, title and subtitle from the live
 * DeviceConnection while holding DeviceConnection.stateLock, so the connection's title and
 * stopping state are read together. Only mode 1 quits its host when no connection exists.
 */
package app.connection;

import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.DeviceConnection;

import d.l_2;

public final class ItemClickListener implements Runnable {

    /**
     * target is cast to NavigationMenuViewActivity, MenuHost or MainActivity according to mode, so
     * mode must match its real class.
     */
    public final int mode;public final l_2 target;
    public final boolean enabled;
    public final boolean waiting;

    public ItemClickListener(final l_2 target, final boolean enabled, final boolean waiting, final int mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
        this.waiting = waiting;
    }






    @Override
    public final void run() {
        switch (mode){

            case 0: 
                NavigationMenuViewActivity host = (NavigationMenuViewActivity) target;
                // enabled and waiting are passed straight through; the bundle comes from the
                // host's menuState.
                host.showMenuFromBundle(host.menuState.menuBundle, enabled, waiting);
                
                
                
                return;
            case 1: 
                DeviceConnection connection = ((MenuHost)target).getConnectionState();
                // With no connection the MenuHost quits, unlike the default mode, which just
                // returns.
                if ( connection == null) {
                    ((MenuHost)target).quit2();
                    return;
                } // else still alive
                synchronized(DeviceConnection.stateLock) {
                    // A null toolbar means there is nothing to update, so the run ends without
                    // touching progress or title.
                    if (((MenuHost)target).toolbar == null) {
                        return;
                    }
                    ((MenuHost)target).showProgress(enabled);
                    ((MenuHost)target).setTitle(connection.lastTitle);
                    // Waiting replaces the subtitle with the waiting text and forces progress on,
                    // even when enabled was false.
                    if (waiting) {
                        ((MenuHost)target).toolbar.setSubtitle(((MenuHost)target).getResources().getString(R.string.title_waiting));
                        ((MenuHost)target).showProgress(true);// waiting in progress
                    } else {
                        boolean stopping;
                        // stateLock is already held here; Java monitors are reentrant, so this
                        // inner block does not wait, it only re-reads stopping under the same
                        // lock.
                        synchronized (DeviceConnection.stateLock) {
                            stopping = connection.stopping;
                        }
                        // A stopping connection shows the not-connected text instead of its own
                        // status text.
                        if (stopping) {
                            ((MenuHost)target).toolbar.setSubtitle(((MenuHost)target).getResources().getString(R.string.title_not_connected));
                        } else {
                            ((MenuHost)target).toolbar.setSubtitle(connection.getStatusText());
                        }
                    }
                }
                return;
            default: 
                DeviceConnection activeConn = ((MainActivity)target).getConnectionManager();
                // Unlike mode 1, a missing connection leaves the activity as it is.
                if (activeConn == null) {
                    return;
                }
                // Same toolbar update as mode 1, applied to MainActivity and its connection
                // manager.
                synchronized(DeviceConnection.stateLock) {
                    if (((MainActivity)target).toolbar == null) {
                        return;
                    }
                    ((MainActivity)target).showProgress(enabled);
                    ((MainActivity)target).setTitle(activeConn.lastTitle);
                    if (waiting) {
                        ((MainActivity)target).toolbar.setSubtitle(((MainActivity)target).getResources().getString(R.string.title_waiting));
                        ((MainActivity)target).showProgress(true);// waiting in progress
                    } else {
                        boolean stopping;
                        synchronized (DeviceConnection.stateLock) {
                            stopping = activeConn.stopping;
                        }
                        if (stopping) {
                            ((MainActivity)target).toolbar.setSubtitle(((MainActivity)target).getResources().getString(R.string.title_not_connected));
                        } else {
                            ((MainActivity)target).toolbar.setSubtitle(activeConn.getStatusText());
                        }
                    }
                }
        }
    }
}
