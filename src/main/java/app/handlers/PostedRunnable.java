package app.handlers;

import android.os.AsyncTask;

/**
 * Posted to the main looper by DebugDataWriter and RawDataWriter when they close (kind 7): starts
 * their FlushTask there, since an AsyncTask is started from the main thread.
 */
public final class PostedRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final AsyncTask task;

    public PostedRunnable(Object owner, int kind, AsyncTask task) {
        this.owner = owner;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        task.execute();
    }
}
