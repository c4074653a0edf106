package pool;

/**
 * The shared pool of table buffers, made once with its capacity.
 */
public final class BufferPool {
    public static BufferPool instance;

    public final int capacity;

    public BufferPool(int capacity) {
        this.capacity = capacity;
    }
}
