/*
 * Appends a byte array to a file as a Callable, so the write can run on an executor. Kind 0 writes
 * to a DebugDataWriter's debugFile and any other kind to a RawDataWriter's file. Both paths do the
 * same work and return TRUE.
 */
package app.connection2;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public final class FileWriteTask implements Callable {
    public final int kind;
    public final Object target;
    public final byte[] data;

    public FileWriteTask(final Object target, final byte[] data, final int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    /**
     * The file is opened in append mode, so each task adds its bytes after earlier ones. The bytes
     * go through an 8196-byte buffer that is flushed and closed before the raw stream.
     */
    public final Boolean writeData() {
        switch (this.kind) {
            case 0:
                try {
                    final File file2 = ((DebugDataWriter)this.target).debugFile;
                    final FileOutputStream fOstream = new FileOutputStream(file2, true);
                    try {
                        final BufferedOutputStream bufferedOutputStream2 = new BufferedOutputStream(fOstream, 8196);
                        bufferedOutputStream2.write(this.data);
                        bufferedOutputStream2.flush();
                        bufferedOutputStream2.close();
                    } finally {
                        fOstream.close();
                    }
                } catch (final Throwable t2) {
                    Log.e("DebugDataWriter", "Error writing debugdata", t2);
                }
                return Boolean.TRUE;
            default:
                try {
                    final File file = ((RawDataWriter)this.target).file;
                    final FileOutputStream fOupputStream = new FileOutputStream(file, true);
                    try {
                        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fOupputStream, 8196);
                        bufferedOutputStream.write(this.data);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    } finally {
                        fOupputStream.close();
                    }
                } catch (final Throwable t) {
                    Log.e("RawDataWriter", "Error writing rawdata", t);
                }
                return Boolean.TRUE;
        }
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return writeData();
            default:
                return this.writeData();
        }
    }
}
