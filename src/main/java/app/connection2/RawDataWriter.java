package app.connection2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.connection.PfodAppUtils;
import app.handlers.PostedRunnable;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Logs the raw data (bytes outside {} messages) of a connection to a file, as DebugDataWriter does
 * for debug data: a full buffer is copied and written on a single-thread executor.
 */
public final class RawDataWriter {
    public static final Object TAG = "RawDataWriter";
    /**
     * Held while the raw data file is copied or saved elsewhere.
     */
    public static final Object writeLock = new Object();

    public final byte[] buffer = new byte[8196];
    public int bufferPos = 0;
    public final String dirPath;
    public final String fileName;
    public File file;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Object lock = new Object();
    public volatile boolean closed = false;

    public RawDataWriter(File dir, String connectionName) {
        this.dirPath = "" + dir;
        this.fileName = PfodAppUtils.sanitizeFileName(connectionName) + ".txt";
    }

    public final boolean openFile() {
        try {
            if (file == null) {
                file = new File(dirPath + "/" + fileName);
            }
            File dir = new File(dirPath);
            if ((dir.exists() || dir.mkdirs()) && (file.exists() || file.createNewFile())) {
                return true;
            }
            PfodAppUtils.showErrorToast("ERROR: Unable to create raw data file \n" + fileName);
            return false;
        } catch (Throwable th) {
            PfodAppUtils.showErrorToast("ERROR opening raw data file \n" + fileName + "\n" + th.getMessage());
            return false;
        }
    }

    public final void writeByte(byte b) {
        if (closed) {
            return;
        }
        synchronized (lock) {
            buffer[bufferPos++] = b;
            if (bufferPos >= buffer.length) {
                flush();
            }
        }
    }

    /**
     * Queues what the buffer holds for writing.
     */
    public final void flush() {
        synchronized (lock) {
            int size = bufferPos;
            // Emptied first, so a file that can't be opened doesn't leave the buffer full.
            bufferPos = 0;
            if (size == 0 || !openFile()) {
                return;
            }
            byte[] data = new byte[size];
            System.arraycopy(buffer, 0, data, 0, size);
            try {
                executor.execute(new java.util.concurrent.FutureTask<>(new FileWriteTask(this, data, 1)));
            } catch (Throwable th) {
                Log.e("RawDataWriter", "Error trying to write rawdata ", th);
            }
        }
    }

    /**
     * Writes the rest and waits up to a second for the writes to end; the main thread then reports
     * how they ended.
     */
    public final void finish() {
        if (closed) {
            return;
        }
        flush();
        closed = true;
        // the raw data screens delete or copy the file as soon as this returns
        executor.shutdown();
        try {
            executor.awaitTermination(1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e("RawDataWriter", "Interrupted finishing rawdata ", e);
        }
        new Handler(Looper.getMainLooper()).post(new PostedRunnable(this, 7, new FlushTask(this)));
    }

    public static boolean ensureDirectory(File dir) {
        try {
            if (dir.exists() || dir.mkdirs()) {
                return true;
            }
            PfodAppUtils.showErrorToast("Unable to create raw data directory " + dir);
            return false;
        } catch (Throwable th) {
            PfodAppUtils.showErrorToast("Unable to create raw data directory - " + th.getMessage());
            return false;
        }
    }
}
