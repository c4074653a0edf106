/*
 * Runs a deferred UI step in one of two kinds, fixed by the constructor used. The DeviceConnection
 * form only forwards its text, target string and flag to showStatusNow. The TouchDialogHandler
 * form looks for the image row in the current menu whose item name matches the text. It reloads
 * that row's image and posts refresh tasks to the main thread, unless the connection's current
 * command, or a command it already contains, matches the item.
 */
package app.connection2;

import android.os.Handler;
import android.os.Looper;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

import app.connection.ActivityView;
import app.connection.ListRefreshTask;
import app.connection.RefreshTask;
import app.menu.ControlItem;
import app.menu.ImageRow;
import app.menu.MenuRowBase;
import app.menu.TouchDialogHandler;

import java.util.ArrayList;
import java.util.List;

public final class DeferredTask implements Runnable {
    /**
     * Kind 0 comes from the DeviceConnection form and kind 1 from the TouchDialogHandler form; any
     * value other than 0 takes the menu path.
     */
    public final int kind;
    public final String text;
    public final Object source;
    public final Object target;
    public final boolean flag;

    public DeferredTask(final DeviceConnection source, String text, final String target, final boolean flag) {
        this.kind = 0;
        this.source = source;
        this.target = target;
        this.text = text;
        this.flag = flag;
    }

    public DeferredTask(final TouchDialogHandler source, ActivityView target, String text, final boolean flag) {
        this.kind = 1;
        this.source = source;
        this.target = target;
        this.text = text;
        this.flag = flag;
    }

    public final void run() {
        switch (kind) {
            case 0:
                ((DeviceConnection) source).showStatusNow(this.text, (String) target, flag);
                break;
            default:
                // Kind 1 requires the target to be a V2_NewMenuViewActivity, and a null text is
                // compared as an empty string.
                V2_NewMenuViewActivity activity = (V2_NewMenuViewActivity)(ActivityView) target;
                String text = this.text;
                if (text == null) {
                    text = "";
                }
                DeviceConnection connection = activity.getConnectionState();
                // Without a connection there is nothing to compare against, so the activity quits
                // instead.
                if (connection == null) {
                    activity.quit2();
                    return;
                }
                // Rows are scanned under DeviceConnection.stateLock, and menuLock is taken inside it.
                // Keep that order wherever both locks are held.
                synchronized (DeviceConnection.stateLock) {
                    if (activity.menuList == null) {
                        return;
                    }
                    // At most one matching row is handled, because once a row's name matches,
                    // every path below ends the loop by break or return.
                    for (Object entry : activity.menuList.rows) {
                        // Rows without an image are skipped. Every row past this check is cast
                        // to ImageRow.
                        if (!((MenuRowBase) entry).style.hasImage) {
                            continue;
                        }
                        ImageRow row = (ImageRow) entry;
                        final ControlItem item = activity.menuList.getRow(row.index);
                        if (!text.equals(item.getName())) {
                            continue;
                        }
                        // Items with minusFlag set are left alone.
                        if (item.minusFlag) {
                            break;
                        }
                        PfodCommand stateCommand = connection.getState();
                        // Nothing is reloaded when the connection's current command already
                        // matches this item's text or title.
                        if (text.equals(PfodCommand.parseCommandName(stateCommand.command))) {
                            break;
                        }
                        if (item.getTitle().equals(PfodCommand.parseCommandName(stateCommand.command))) {
                            break;
                        }
                        final String key = item.getTitle();
                        // Aliases come from the shared action cache keyed by title. A cached list
                        // gains the title if it lacks it, which changes the list held in the
                        // cache, while an uncached title gets an empty local list.
                        List<String> aliases = ConnectionData.actionCache.get(key);
                        if (aliases == null) {
                            aliases = new ArrayList<>(1);
                        } else if (!aliases.contains(key)) {
                            aliases.add(key);
                        }
                        for (String alias : aliases) {
                            if (alias.equals(PfodCommand.parseCommandName(stateCommand.command))) {
                                return;
                            }
                        }
                        // A command the connection already contains under the text, the title or
                        // any alias also stops the reload.
                        if (connection.containsCommand(text)) {
                            return;
                        }
                        if (connection.containsCommand(item.getTitle())) {
                            return;
                        }
                        for (String alias : aliases) {
                            if (connection.containsCommand(alias)) {
                                return;
                            }
                        }
                        // menuLock is taken only inside stateLock, matching the order noted above,
                        // and is released even if retrieveImage throws.
                        V2_NewMenuViewActivity.menuLock.lock();
                        boolean ok;
                        try {
                            ok = row.retrieveImage(false, true);
                        } finally {
                            V2_NewMenuViewActivity.menuLock.unlock();
                        }
                        // UI updates go to the main looper. A failed retrieval posts a row refresh
                        // with 0 plus a list refresh, and a successful one posts only a row
                        // refresh with 1.
                        if (!ok) {
                            new Handler(Looper.getMainLooper()).post(new RefreshTask(activity, row, 0));
                            new Handler(Looper.getMainLooper()).post(new ListRefreshTask(activity, 0));
                            return;
                        }
                        new Handler(Looper.getMainLooper()).post(new RefreshTask(activity, row, 1));
                        return;
                    }
                }
        }
    }
}
