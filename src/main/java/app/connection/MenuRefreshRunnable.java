/*
 * Redraws a NewMenuViewActivity's menu from its current menuBundle. The call tells showMenu
 * whether the request was a refresh and whether it was a partial slider update. Both index
 * branches make the same call, so index does not change what happens.
 */
package app.connection;

import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;

import app.connection2.CommandSource;

public final class MenuRefreshRunnable implements Runnable {

    public final int index;
    public final NewMenuViewActivity activity;
    public final CommandSource refreshState;

    public MenuRefreshRunnable(NewMenuViewActivity activity, CommandSource refreshState, int index) {
        this.index = index;
        this.activity = activity;
        this.refreshState = refreshState;
    }

    @Override
    public void run() {
        switch (index) {
            case 0: {
                activity.showMenu(activity.menuModel.menuBundle, refreshState == CommandSource.REFRESH,
                        refreshState == CommandSource.PARTIAL_SLIDER);
                break;
            }
            default: {
                activity.showMenu(activity.menuModel.menuBundle, refreshState == CommandSource.REFRESH,
                        refreshState == CommandSource.PARTIAL_SLIDER);
            }
        }

    }
}
