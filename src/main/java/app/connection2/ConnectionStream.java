package app.connection2;

import java.io.IOException;

/**
 * Connection-stream abstraction used by ConnectedThread.
 */
public interface ConnectionStream {
    /** Read next byte from the connection (blocking). Returns -1 if EOF. */
    int read() throws IOException;

    /** Write a byte to the connection. */
    void write(int b);

    /** Close any underlying resources. */
    void close() throws IOException;
}
