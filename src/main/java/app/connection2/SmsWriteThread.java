/*
 * Sends pfod responses as SMS text messages from its own thread. write and onReceive copy the data
 * into payload through publish and signal dataReady; run cuts the payload into base64 chunks, each
 * tagged with channel and the next sequence number, and sends each to address with sentIntent.
 * sequence is shared under counterLock, and a single send permit keeps one payload in flight. Any
 * exception or error in the send loop closes the thread and reports the connection lost.
 */
package app.connection2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import app.sms.Base64Chunk;
import app.connection.PfodAppUtils;
import app.drawing.PfodResponseHandler;
import app.receiver.ActivityDataReceiver;
import java.util.concurrent.Semaphore;

public final class SmsWriteThread extends Thread implements Transport {
    public static final int ZERO_VALUE = 0;

    public final String address;
    public final PfodResponseHandler connection;
    public volatile ConnectedThread callback;
    public final PendingIntent sentIntent;
    /**
     * Catches up with sentCount, which counts every chunk sent, whenever an empty pfod message
     * goes out.
     */
    public volatile long confirmedCount = 0;
    public volatile ActivityDataReceiver receiver = null;
    public final Object counterLock = new Object();

    public volatile long sentCount = 0;
    public volatile long pendingCount = 0;

    /**
     * blockSize holds the first sequence number of the current message, and channel the
     * connection's sequence number stamped on every chunk.
     */
    public volatile int blockSize = 0;
    public volatile int channel = 0;
    public volatile byte[] payload = null;
    public final Object payloadLock = new Object();
    public volatile Base64Chunk message;

    public volatile boolean closed = false;
    public final Semaphore dataReady = new Semaphore(0);
    public final Semaphore sendPermit = new Semaphore(0);

    public final SmsManager smsManager = SmsManager.getDefault();

    public volatile int sequence = ZERO_VALUE; // the pfod response sequence number to use

    /**
     * Flushes and marks the connection lost before closing, then tells the callback.
     */
    public final void fail() {
        PfodResponseHandler connection = this.connection;
        connection.flushBuffer(0);
        connection.setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
        close();
        callback.onConnectionLost();
    }

    /**
     * write and onReceive are synchronized on this and poll the permit in 50 ms steps; a close
     * seen after waiting returns the permit.
     */
    @Override
    public final synchronized void write(byte[] data) {
        if (closed) {
            return;
        }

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
        int toConfirm;
        synchronized (counterLock) {
            // each new message starts on a multiple of 3
            int offset = sequence % 3;
            if (offset != 0) {
                // Rounds up to the next multiple of 3: sequence 7 gives (7/3+1)*3 = 9, while 9
                // stays 9.
                sequence = (sequence / 3 + 1) * 3;
            }
            toConfirm = sequence;
        }
        blockSize = toConfirm;
        connection.responseCount = blockSize;
        channel = connection.sequenceNumber;
        publish(data);
    }

    /**
     * Rewinds sequence to blockSize before publishing, so these chunks reuse the numbers of the
     * message begun by the last write.
     */
    @Override
    public final synchronized void onReceive(byte[] data) {
        if (closed) {
            return;
        }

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
        int b = blockSize;
        synchronized (counterLock) {
            sequence = b;
        }
        publish(data);
    }

    @Override
    public final void resetSequence() {
        synchronized (counterLock) {
            sequence = ZERO_VALUE;
        }
    }

    public final synchronized void publish(byte[] data) {
        synchronized (payloadLock) {
            // The copy is one byte longer with a trailing 0, so even an empty array yields a
            // one-byte payload and at least one SMS.
            payload = new byte[data.length + 1];
            System.arraycopy(data, 0, payload, 0, data.length);
            payload[payload.length - 1] = 0;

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
        if (receiver != null) {
            connection.context.unregisterReceiver(receiver);
            receiver = null;
        }
        dataReady.release();
        sendPermit.release();
        interrupt();
    }

    @Override
    public final void run() {
        while (!closed || payload != null) {
            try {
                dataReady.acquire();
            } catch (Throwable ignore) {
                continue;
            }
            if (closed) {
                dataReady.release();
                break;
            }

            try {
                byte[] data = payload;
                if (data != null) {
                    // Resets the reused Base64Chunk to the start of the new payload.
                    Base64Chunk msg = message;
                    msg.data = data;
                    msg.offset = 0;
                    msg.text = "";
                    try {
                        synchronized (counterLock) {
                            // The loop ends only when base64EncodeChunk has moved message.offset
                            // to the payload length; each pass takes the next sequence number,
                            // e.g. a payload needing three chunks starting at 9 uses 9, 10 and 11.
                            while (true) {
                                Base64Chunk chunk = message;
                                boolean done;
                                synchronized (chunk) {
                                    done = chunk.offset >= ((byte[]) chunk.data).length;
                                }
                                if (done) {
                                    break;
                                }
                                PfodAppUtils.base64EncodeChunk(channel, sequence++, message);
                                sentCount++;

                                if (PfodAppUtils.isEmptyPfodMsg(data)) {
                                    confirmedCount = sentCount;
                                }

                                // No delivery intent is passed; only sentIntent reports back, to
                                // the receiver registered in the constructor.
                                smsManager.sendTextMessage(address, null, (String) message.text, sentIntent, null);
                            }
                        }
                    } finally {
                        synchronized (payloadLock) {
                            payload = null;
                        }
                    }
                }
            } catch (Throwable ignore) {
                // A failure returns the permit first, so a writer polling for it is not left
                // waiting, then closes and ends the thread.
                sendPermit.release();
                fail();
                return;
            }
            sendPermit.release();
        }
    }

    public SmsWriteThread(String deviceAddress, PfodResponseHandler myConnection, ConnectedThread myCallback) {
        String SENT = "sent";

        address = deviceAddress;
        connection = myConnection;
        callback = myCallback;
        Base64Chunk chunk = new Base64Chunk();
        chunk.offset = 0;
        chunk.text = "";
        chunk.data = new byte[0];
        message = chunk;
        sendPermit.release();

        // sequence starts from the connection's responseCount, the value write stores there.
        int responseCount = connection.responseCount;
        synchronized (counterLock) {
            sequence = responseCount;
        }

        // FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT; the broadcast for the "sent" action reaches the
        // receiver registered below.
        sentIntent = PendingIntent.getBroadcast(connection.context, 0, new Intent(SENT), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        receiver = new ActivityDataReceiver(1, this);
        // From Android 13 (TIRAMISU) the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            connection.context.registerReceiver(receiver, new IntentFilter(SENT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            connection.context.registerReceiver(receiver, new IntentFilter(SENT));
        }
    }
}
