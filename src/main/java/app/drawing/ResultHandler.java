/*
 * An Android Handler that processes result messages for a DeviceConnection while holding
 * DeviceConnection.stateLock. A result that arrives while the owner is waiting for the network is
 * ignored. Otherwise the handler looks at the first queued command without removing it. If auto
 * refresh is on and a command is queued or the owner is paused, it resets the connection and drops
 * the result. Otherwise it resets and passes msg.obj, as a Bundle, to owner.handleMessage.
 */
package app.drawing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.connection2.CommandQueue;
import app.connection2.DeviceConnection;
import app.connection2.PfodCommand;

public final class ResultHandler extends Handler {

    public final DeviceConnection owner;

    public ResultHandler(DeviceConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Object lock = DeviceConnection.stateLock;
        // The whole check-and-reset sequence runs under the shared state lock, so the state it
        // reads cannot change part way through.
        synchronized (lock) {
            if (!owner.waitingForNetwork) {
                owner.hasCurrentRequest();
                CommandQueue messageQueue = owner.messageQueue;
                PfodCommand pfodCommand;
                // The queue is locked only to look at its head; get(0) leaves the command queued.
                // EMPTY stands in for an empty queue, so the isEmpty check below never sees null.
                synchronized (messageQueue) {
                    if (messageQueue.isEmpty()) {
                        pfodCommand = PfodCommand.EMPTY;
                    } else {
                        pfodCommand = (PfodCommand) messageQueue.get(0);
                    }
                }
                // A result that answers a refresh is discarded after the reset when a command is
                // queued or the connection is paused.
                if (owner.isAutoRefresh() && (!pfodCommand.isEmpty() || owner.paused)) {
                    owner.resetIfConnected();
                    return;
                }
                synchronized (lock) {
                }
                owner.resetIfConnected();

                // msg.obj must be a Bundle; any other type makes this cast throw
                // ClassCastException.
                Bundle result = (Bundle) msg.obj;
                owner.handleMessage(result);
            }
        }
    }
}
