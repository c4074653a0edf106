/*
 * Runs on a timer and, on every twentieth run, sends a one-space keep-alive command when the
 * connection is connected and idle. The run count is guarded by its own lock, while the connection
 * checks and the send happen under DeviceConnection.stateLock.
 */
package app.connection2;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.util.TimerTask;

public final class KeepAliveTask extends TimerTask {
    public final Object lock = new Object();
    public int counter = 0;
    public final ConnectionListener owner;

    public KeepAliveTask(final DeviceConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (lock) {
            counter++;
            // Only every twentieth tick goes on, so with a one-second period the checks run every
            // 20 seconds.
            if (counter < 20) {
                return;
            }
        }
        synchronized (this) {
            synchronized (lock) {
                counter = 0;
            }
        }
        DeviceConnection c = (DeviceConnection)owner;
        synchronized (DeviceConnection.stateLock) {
            if (c.deviceSettings.getConnectionState() != ConnectionState.STATE_CONNECTED) {
                // When the connection is not connected, the poll task is cancelled and cleared,
                // and nothing is sent.
                if (c.pollTask != null) {
                    c.pollTask.cancel();
                    c.pollTask = null;
                }
                return;
            }
            if (c.hasCurrentRequest()) {
                return;
            }
            if (DeviceConnection.sessionClosing) {
                return;
            }
            if (c.waitingForNetwork) {
                return;
            }
            if (c.isServiceBusy()) {
                return;
            }
            if (!c.initialized) {
                return;
            }
            if (pfodAppStateService.running) {
                return;
            }
            ConnectionData settings = c.deviceSettings;
            int countLast;
            synchronized (settings) {
                countLast = settings.keepAliveInterval;
            }
            // A keep-alive interval of 0 turns sending off; any other value only enables it here.
            if (countLast == 0) {
                return;
            }
            c.sendMessage(new PfodCommand(" ", CommandSource.KEEPALIVE, false));
        }
    }
}
