package buffer.table;

import java.nio.ByteBuffer;

import pool.BufferPool;

/**
 * Reads a table whose first int is a signed distance back to its vtable; vtable entries are 16-bit
 * offsets relative to tableStart.
 */
public abstract class BufferTable {

    public Object buffer;
    public int tableStart;
    public int vtableStart;             // Start of the vtable in the byte buffer.
    public int vtableLength;            // Length of the vtable.

    public BufferTable() {
        if(BufferPool.instance == null) {
            BufferPool.instance = new BufferPool(12);
        }
    }

    /**
     * Look up a field in the vtable.
     * @param vtableOffset An offset into the vtable within the buffer.
     * @return Byte offset of the data, relative to tableStart.
     */
    public final int getFieldOffset(int vtableOffset) {
        // Offsets at or past vtableLength mean the field is absent and yield 0: with vtableLength
        // 8, offset 10 returns 0.
        return vtableOffset < vtableLength ? ((ByteBuffer)buffer).getShort(this.vtableStart + vtableOffset) : 0;
    }

    public final void init(int tableStart, ByteBuffer buffer) {
        this.buffer = buffer;
        // A null buffer zeroes every offset, so getFieldOffset returns 0 for any non-negative
        // offset without touching the buffer.
        if(buffer != null) {
            this.tableStart = tableStart;
            // The stored int is subtracted: tableStart 100 with a stored 12 puts the vtable at 88.
            this.vtableStart = tableStart - ((ByteBuffer)this.buffer).getInt(tableStart);
            // The vtable's first short holds its own length, which bounds getFieldOffset.
            this.vtableLength = ((ByteBuffer)this.buffer).getShort(vtableStart);
        } else {
            this.tableStart = 0;
            this.vtableStart = 0;
            this.vtableLength = 0;
        }
    }
}
