package app.connection2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream as a ConnectionStream.
 */
public final class WrappedInputStream extends InputStream implements ConnectionStream {
    public final InputStream source;

    /**
     * Reads come from source. Writes go nowhere.
     */
    public WrappedInputStream(InputStream source) {
        this.source = source;
    }

    public synchronized int read() throws IOException {
        return source.read();
    }

    /**
     * Written bytes are discarded.
     */
    public void write(int i) {
        // No op on this stream for writing
    }

    public void close() throws IOException {
        // A null source makes close do nothing.
        if (source != null) {
            source.close();
        }
    }
}
