/*
 * Timer task that publishes plot progress. It reads one pending item's maxCount under the device
 * settings lock, and if that count exceeds the connection's plotTick, it raises plotTick and
 * broadcasts the plot-data intent.
 */
package app.connection2;

import android.content.Intent;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class ProgressPollTask extends TimerTask {
    public final DeviceConnection owner;
    public final int index;

    public ProgressPollTask(DeviceConnection deviceConnection, int i) {
        this.owner = deviceConnection;
        this.index = i;
    }

    @Override
    public final void run() {
        DeviceConnection deviceConnection = this.owner;
        ConnectionData deviceSettings = deviceConnection.deviceSettings;
        ReentrantLock reentrantLock = deviceSettings.lock;
        int i = 0;
        try {
            // Waits at most 50 ms for the lock. If the lock isn't obtained or the wait is
            // interrupted, the count stays 0, so nothing is sent unless plotTick is negative.
            if (reentrantLock.tryLock(50, TimeUnit.MILLISECONDS)) {
                int index = this.index;
                boolean found = false;
                try {
                    // Index 0 and any index past the end of the list count as no entry.
                    if (index > 0) {
                        ArrayList pendingItems = deviceSettings.pendingItems;
                        if (index < pendingItems.size()) {
                            FieldStats fieldStats = (FieldStats) pendingItems.get(index);
                            if (fieldStats != null) {
                                i = fieldStats.maxCount;
                                found = true;
                            }
                        }
                    }
                } finally {
                    reentrantLock.unlock();
                }
                // with the lock held but no matching entry, nothing is published
                if (!found) {
                    return;
                }
            }
        } catch (InterruptedException e) {
        }
        // Only an increase sends a broadcast, so repeated polls with the same count send nothing.
        if (deviceConnection.plotTick < i) {
            deviceConnection.plotTick = i;
            Intent intent = DeviceConnection.newPlotDataIntent;
            deviceConnection.hashProvider.sendBroadcast(intent);
        }
    }
}
