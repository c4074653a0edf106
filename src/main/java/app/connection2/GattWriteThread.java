/*
 * Sends outgoing data from its own thread, one buffer at a time. write waits for the single send
 * permit, stores the buffer in pending and signals dataReady; run writes it to the
 * LineEndingOutputStream and returns the permit, so a caller blocks until the previous buffer is
 * out. A write failure marks the connection lost and notifies the callback, and close wakes both
 * sides so the loop ends and the stream is flushed and closed.
 */
package app.connection2;

import android.os.Handler;
import android.os.Looper;
import androidx.activity.i_2;
import app.connection.PfodAppUtils;
import app.drawing.PfodResponseHandler;

import java.util.concurrent.Semaphore;

public final class GattWriteThread extends Thread implements Transport {
    @Override
    public final void onReceive(byte[] data) {}

    @Override
    public final void resetSequence() {}

    public volatile LineEndingOutputStream output;
    public volatile PfodResponseHandler connection;
    public volatile ConnectedThread callback;

    public volatile boolean closed = false;
    /**
     * The constructor grants sendPermit its only permit, so at most one buffer is pending.
     */
    public final Semaphore dataReady = new Semaphore(0);
    public final Semaphore sendPermit = new Semaphore(0);

    public volatile byte[] pending = null;
    public final Object pendingLock = new Object();

    public GattWriteThread(LineEndingOutputStream out, PfodResponseHandler connection, ConnectedThread callback) {
        output = out;
        this.connection = connection;
        this.callback = callback;
        sendPermit.release();
    }

    @Override
    public final void write(byte[] data) {
        if (closed) {
            return;
        }

        // Polls the permit in 50 ms steps; any exception while waiting is swallowed and the poll
        // repeats.
        while (!sendPermit.tryAcquire()) {
            try {
                sendPermit.wait(50);
            } catch (Throwable ignore) {
            }
        }

        if (closed) {
            sendPermit.release();
            return;
        }
        synchronized (pendingLock) {
            pending = data;

            // An empty pfod message asks the DeviceConnection to schedule its auto close, if both
            // links exist.
            if (PfodAppUtils.isEmptyPfodMsg(data)) {

                if (connection != null) {
                    DeviceConnection con = connection.appState;
                    if (con != null) {
                        con.scheduleAutoClose();
                    }
                }
            }
        }
        dataReady.release();
    }

    @Override
    public final void close() {
        closed = true;
        dataReady.release();
        sendPermit.release();
        // Releasing both semaphores wakes a writer polling for the permit and the run loop blocked
        // on dataReady.
        interrupt();
    }

    @Override
    public final void run() {
        while (!closed || pending != null) {
            try {
                dataReady.acquire();
            } catch (Throwable ignore) {
                continue;
            }
            // A close seen after waking re-releases the permit and leaves the loop, even if
            // pending is still set.
            if (closed) {
                dataReady.release();
                break;
            }

            try {
                byte[] data = pending;
                if (data != null) {
                    try {
                        output.write(data);
                    } catch (Throwable ignore) {
                        PfodResponseHandler connection = this.connection;
                        connection.flushBuffer(0);
                        connection.setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
                        closed = true;
                        callback.onConnectionLost();
                    } finally {
                        // After an empty message the thread pauses 100 ms before posting to the
                        // main looper, and pending is cleared whether the write succeeded or not.
                        if (PfodAppUtils.isEmptyPfodMsg(data)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignore) {
                            }
                            new Handler(Looper.getMainLooper()).post(new i_2(9, this));
                        }
                        synchronized (pendingLock) {
                            pending = null;
                        }
                    }
                }
            } finally {
                sendPermit.release();
            }
        }

        if (output != null) {
            try {
                output.flush();
            } catch (Throwable ignore) {
            }
            try {
                output.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
