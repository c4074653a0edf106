/*
 * Runnable that redraws the menu activity's current message from the connection's state. Both mode
 * branches are the same. They pass currentMsg to showMenu with the connection's paused flag,
 * whether the command source is REFRESH, and whether a partial slider is active, and the last
 * argument is always false.
 */
package app.connection;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

import app.connection2.CommandSource;
import app.connection2.DeviceConnection;
import app.menu.PfodMessage;

public final class MenuRefreshTask implements Runnable {
    public final CommandSource refreshType;
    public final DeviceConnection state;
    public final int mode;
    public final V2_NewMenuViewActivity activity;

    public MenuRefreshTask(V2_NewMenuViewActivity activity, DeviceConnection state, CommandSource refreshType, int mode) {
        super();
        this.mode = mode;
        this.state = state;
        this.refreshType = refreshType;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
        V2_NewMenuViewActivity menuActivity = this.activity;
        PfodMessage message = menuActivity.currentMsg;
        boolean paused = this.state.paused;
        boolean refresh = this.refreshType == CommandSource.REFRESH;
        // Partial slider is true if the source is PARTIAL_SLIDER or the connection reports one;
        // for example, a REFRESH source with isPartialSlider() true still passes true.
        boolean partialSlider = this.refreshType == CommandSource.PARTIAL_SLIDER || this.state.isPartialSlider();
        menuActivity.showMenu(message, paused, refresh, partialSlider, false);
                break;

            default:
                menuActivity = this.activity;
                message = menuActivity.currentMsg;
                paused = this.state.paused;
                refresh = this.refreshType == CommandSource.REFRESH;
                partialSlider = this.refreshType == CommandSource.PARTIAL_SLIDER || this.state.isPartialSlider();
                menuActivity.showMenu(message, paused, refresh, partialSlider, false);
        }

    }
}
