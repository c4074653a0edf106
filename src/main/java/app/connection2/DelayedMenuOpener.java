/*
 * A Runnable that, when run, posts a MenuOpenTask for the stored activity, URL and title to the
 * main looper, so the menu opens on the UI thread whichever thread calls run.
 */
package app.connection2;

import android.os.Handler;
import android.os.Looper;

import app.menu.ApiVersion;
import app.tasks.MenuOpenTask;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

import java.util.concurrent.ScheduledFuture;

public final class DelayedMenuOpener implements Runnable {
    public final String menuTitle;
    public final V2_NewMenuViewActivity menuActivity;
    public final String menuUrl;
    public final long delayMillis;
    public ScheduledFuture scheduledTask = null;

    public DelayedMenuOpener(String menuTitle, V2_NewMenuViewActivity menuActivity, String menuUrl, long delayMillis) {
        this.menuTitle = menuTitle;
        this.menuActivity = menuActivity;
        this.menuUrl = menuUrl;
        // Negative delays are clamped to 0, so delayMillis is never below zero.
        this.delayMillis = delayMillis < 0 ? 0 : delayMillis;
    }

    @Override
    public final void run() {
        final V2_NewMenuViewActivity mNewMenuViewActivity = this.menuActivity;
        if(mNewMenuViewActivity != null) {
            String localUri = this.menuUrl;
            String title = this.menuTitle;
            // Posting, rather than running the task here, moves it onto the main thread; every
            // task gets ApiVersion.V2 and 2.
            new Handler(Looper.getMainLooper()).post(new MenuOpenTask(mNewMenuViewActivity, localUri, title, ApiVersion.V2, 2));
        }
    }
}
