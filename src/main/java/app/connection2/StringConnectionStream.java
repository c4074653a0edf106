package app.connection2;

import app.drawing.PfodResponseHandler;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The reading side of an SMS connection: the texts received from the device's number are offered
 * here, already decoded, and ConnectedThread reads them byte by byte.
 */
public final class StringConnectionStream implements ConnectionStream {
    public final String address;
    public final PfodResponseHandler owner;
    public final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
    public volatile boolean closed = false;
    /**
     * The response sequence number the next text must carry.
     */
    public volatile int sequence = 0;

    public StringConnectionStream(String address, PfodResponseHandler owner) {
        this.address = address;
        this.owner = owner;
    }

    /**
     * Hands over the decoded text of one received SMS.
     */
    public void offer(byte[] data) {
        for (byte b : data) {
            bytes.add(b & 0xFF);
        }
    }

    @Override
    public int read() throws IOException {
        while (!closed) {
            try {
                Integer b = bytes.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (b != null) {
                    return b;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        return -1;
    }

    @Override
    public void write(int b) {
        sequence = b;
    }

    @Override
    public void close() {
        closed = true;
    }
}
