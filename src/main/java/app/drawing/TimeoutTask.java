/*
 * A TimerTask that counts its runs only while fired or pending is set. On every tenth counted run
 * it zeroes the count and calls the listener's onRetry with pending. reset zeroes the count under
 * the same lock.
 */
package app.drawing;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    public final TimeoutListener callback;
    public volatile boolean fired = false;
    public volatile boolean pending = false;
    public final Object lock = new Object();
    public int ticks = 0;



    public TimeoutTask(TimeoutListener callback) {
        this.callback = callback;
    }


    public final synchronized void reset() {
        synchronized (lock) {
            ticks = 0;
        }
    }


    @Override
    public void run() {
        // Runs with neither flag set leave ticks unchanged, so the count resumes where it stopped.
        if (fired || pending) {
            boolean ticksExpired;
            synchronized (lock) {
                ticks++;
                if (ticks >= 10) {
                    ticksExpired = true;
                } else {
                    ticksExpired = false;
                }
            }
            if (ticksExpired) {
                // The count is zeroed first, so the next expiry needs ten more counted runs. The
                // callback runs outside the lock.
                reset();
                callback.onRetry(pending);
            }
        }
    }

}
