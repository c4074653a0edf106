/*
 * Queues each write as a background task on a single executor instead of writing straight to the
 * wrapped stream, and watches outgoing messages so that an empty pfod message can start the
 * connection's auto-close countdown. The executor and timer are injected by the caller and must be
 * set before use, and close() releases both.
 */
package app.bluetooth;

import app.connection.PfodAppUtils;

import app.connection2.DeviceConnection;
import app.connection2.LineEndingOutputStream;

import handlers.WriteTask;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

public final class BluetoothOutputStream extends LineEndingOutputStream {

    public static final DeviceVersion defaultVersion = DeviceVersion.V3_DEMO;

    public BluetoothService owner;
    public ExecutorService executor;
    public Timer timer;

    public BluetoothOutputStream(OutputStream os) {
        super(os);
    }

    @Override
    public void close() throws IOException {
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if(this.executor != null) {
            // shutdownNow stops the task in progress and drops queued ones, and the executor is
            // not nulled, so any later write() is refused by it.
            this.executor.shutdownNow();
        }
        super.close();
    }

    @Override
    public synchronized void write(byte[] buffer) {
        // Works on a private copy, so the queued task is unaffected if the caller reuses or
        // changes its array after write returns.
        byte[] msg = new byte[buffer.length];
        System.arraycopy(buffer, 0, msg, 0, buffer.length);
        if (PfodAppUtils.isEmptyPfodMsg(msg)) {
            DeviceConnection appState;
            if (this.owner == null) {
                appState = null;
            } else {
                appState = this.owner.appState;
            }
            if(appState != null) {
                appState.scheduleAutoClose();
            }
        }
        // The executor must have been assigned before the first write; the copy is handed over,
        // not the caller's array.
        this.executor.execute(new WriteTask(this, 12, msg));
    }

}
