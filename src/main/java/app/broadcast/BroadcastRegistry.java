/*
 * Delivers intents to receivers inside the app. register stores a receiver beside its filter.
 * sendBroadcast matches the intent against each filter under the instance lock, then posts one
 * runnable to the main looper that calls onReceive on every match. Matching happens at once but
 * delivery happens later, so a true result means only that a receiver matched, not that it has
 * run.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Broadcasts inside the app: receivers registered with a filter get the intents sent to the
 * registry, on the main thread.
 */
public final class BroadcastRegistry {

    private static BroadcastRegistry instance;

    public final Context context;
    /**
     * Kept in step with filters: entry i of each list belongs together, so entries are added and
     * removed only in pairs.
     */
    public final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    public final ArrayList<IntentFilter> filters = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    private BroadcastRegistry(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastRegistry getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context when there is one, so the single instance does not
            // hold on to the first caller's activity.
            instance = new BroadcastRegistry(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        int idx;
        // Repeats until indexOf finds no more, so a receiver registered several times loses every
        // registration.
        while ((idx = receivers.indexOf(receiver)) >= 0) {
            receivers.remove(idx);
            filters.remove(idx);
        }
    }

    /**
     * Returns whether any receiver matched.
     */
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<BroadcastReceiver> matched = new ArrayList<>();
        // Matches are copied under the lock and delivered after it is released, so onReceive may
        // register or unregister; a receiver unregistered after matching still gets this intent.
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                        intent.getCategories(), "BroadcastRegistry") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver r : matched) {
                    r.onReceive(context, intent);
                }
            }
        });
        return true;
    }
}
