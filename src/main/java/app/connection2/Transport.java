package app.connection2;

/**
 * The writing side of a connection: a thread that sends commands to the device.
 */
public interface Transport {
    void start();

    void write(byte[] data);

    /**
     * Bytes sent outside a command, as written raw.
     */
    void onReceive(byte[] data);

    void resetSequence();

    void close();
}
