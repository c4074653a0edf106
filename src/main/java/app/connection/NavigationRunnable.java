/*
 * Shows a navigation menu screen again from its saved menu bundle when run, with or without
 * animation; the last argument passed is always false.
 */
package app.connection;

import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;

public final class NavigationRunnable implements Runnable {
    public final NavigationMenuViewActivity activity;
    public final boolean animate;

    public NavigationRunnable(NavigationMenuViewActivity activity, boolean animate) {
        this.activity = activity;
        this.animate = animate;
    }

    @Override
    public final void run() {
        activity.showMenuFromBundle(activity.menuState.menuBundle, animate, false);
    }
}
