/*
 * Presents byte arrays queued on the owner's pendingWrites list as a byte-by-byte input stream.
 * read serves the current buffer, then waits on the list until a buffer arrives or close is
 * called, returning -1 once closed with nothing queued.
 */
package app.connection2;

public final class QueueInputStream implements ConnectionStream {

    public QueueInputStream(GattService service) {
        owner = service;
        closed = false;
        buffer = new byte[0];
        position = 0;
    }

    public final GattService owner;
    @Override
    public final void write(int b) {}

    @Override
    public final void close() {
        closed = true;

        // notifyAll on the list wakes a reader blocked in read so it can see closed.
        synchronized (owner.pendingWrites) {
            owner.pendingWrites.notifyAll();
        }
    }

    public volatile byte[] buffer;
    public volatile int position;
    public volatile boolean closed;

    @Override
    public final int read() {
        if (position < buffer.length) {
            // Masking gives 0 to 255, so a byte of -1 returns 255 rather than end of stream.
            return buffer[position++] & 0xFF;
        }
        buffer = new byte[0];
        position = 0;
        while (buffer.length == 0) {
            synchronized (owner.pendingWrites) {
                while (owner.pendingWrites.isEmpty() && !closed) {
                    try {
                        owner.pendingWrites.wait();
                    } catch (Throwable ignore) {
                    }
                }
                if (owner.pendingWrites.isEmpty()) {
                    return -1;
                }
                buffer = owner.pendingWrites.remove(0);
                // Null or empty buffers are skipped and the wait repeats.
                if (buffer == null) {
                    buffer = new byte[0];
                }
                if (buffer.length == 0) {
                    continue;
                }
                position = 0;
                return buffer[position++] & 0xFF;
            }
        }
        return -1;
    }
}
