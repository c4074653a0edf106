/*
 * Collects debug text in a fixed 8196-byte buffer and writes it to a file in the given directory,
 * named from a sanitized label plus "_debug.txt". Appends run under one lock. Each time the buffer
 * fills, its bytes are copied and handed to a single-thread executor, so file writes happen in
 * order away from the caller's thread. close() flushes what remains once and posts a FlushTask
 * that shuts the executor down and reports whether it finished.
 */
package app.connection2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.connection.PfodAppUtils;
import app.handlers.PostedRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class DebugDataWriter {
    public int bufferPos;
    public final byte[] buffer;
    /**
     * Holds only the most recently submitted write; earlier ones stay queued on the executor.
     */
    public volatile FutureTask pendingWrite;
    public java.io.File debugFile;
    public String filePath;
    public String fileName;
    public ExecutorService writeExecutor;
    public final Object lock;
    /**
     * Read outside the lock by the append methods, so it is volatile; once true, appends do
     * nothing.
     */
    public volatile boolean closed;
    public String dirPath;
    /**
     * Result of the latest openFile call.
     */
    public volatile boolean enabled;
    public static final int MODE_NONE = 0;

    public DebugDataWriter(String str, java.io.File file) {
        this.dirPath = null;
        this.debugFile = null;
        this.filePath = null;
        this.fileName = null;
        this.enabled = false;
        this.buffer = new byte[8196];
        this.bufferPos = 0;
        this.lock = new Object();
        this.pendingWrite = null;
        this.writeExecutor = null;
        this.closed = false;
        this.dirPath = "" + file;
        this.debugFile = null;
        this.fileName = PfodAppUtils.sanitizeFileName(str) + "_debug.txt";
        synchronized (this.lock) {
            this.enabled = openFile();
        }
        this.writeExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The caller must hold lock, because this reads buffer and resets bufferPos. The first i bytes
     * are copied so the buffer can refill while the write runs. If the file can't be opened,
     * nothing is copied and bufferPos is left unchanged.
     */
    public final void flushBuffer(int i) {
        this.enabled = openFile();
        if (this.enabled) {
            byte[] bArr = new byte[i];
            System.arraycopy(this.buffer, 0, bArr, 0, i);
            this.bufferPos = 0;
            FileWriteTask fileWriteTask = new FileWriteTask(this, bArr, 0);
            this.pendingWrite = new FutureTask(fileWriteTask);
            try {
                // If execute throws, for example because the executor is already shut down, the
                // error is logged and the copied bytes are dropped.
                this.writeExecutor.execute(this.pendingWrite);
            } catch (Throwable th) {
                Log.e("DebugDataWriter", "Error trying to write debugdata ", th);
            }
        }
    }

    /**
     * Flushes as soon as the 8196th byte lands, so bufferPos stays between 0 and 8195 from one
     * call to the next.
     */
    public final void appendByte(byte b) {
        if (!this.closed) {
            synchronized (this.lock) {
                byte[] buff = this.buffer;
                int bufferIndex = this.bufferPos;
                this.bufferPos = bufferIndex + 1;
                buff[bufferIndex] = b;
                if (this.bufferPos >= this.buffer.length) {
                    try {
                        flushBuffer(this.bufferPos);
                    } finally {
                        // A file that can't be opened leaves the buffer full; it starts again.
                        if (this.bufferPos >= this.buffer.length) {
                            this.bufferPos = 0;
                        }
                    }
                }
            }
        }
    }

    public final void close() {
        // closed is set before taking the lock, so appends that check it afterwards stop, and a
        // second close does nothing.
        if (!this.closed) {
            this.closed = true;
            synchronized (this.lock) {
                this.enabled = openFile();
                if (this.enabled) {
                    // The remaining bytes, possibly zero of them, are queued ahead of the
                    // FlushTask's shutdown; shutdown still lets them finish.
                    flushBuffer(this.bufferPos);
                    FlushTask flushTask = new FlushTask(this);
                    Looper mainLooper = Looper.getMainLooper();
                    // The runnable is posted to the main thread's looper, not run here.
                    new Handler(mainLooper).post(new PostedRunnable(this, 7, flushTask));
                }
            }
        }
    }

    /**
     * Builds the path once from dirPath and fileName, then creates the directory and an empty file
     * when they are missing. Any failure, including an exception, shows an error toast and returns
     * false.
     */
    public final boolean openFile() {
        try {
            if (this.filePath == null || this.debugFile == null) {
                this.filePath = this.dirPath + "/" + this.fileName;
                this.debugFile = new java.io.File(this.filePath);
            }
            java.io.File file = new java.io.File(this.dirPath);
            if (file.exists() || file.mkdirs()) {
                if (this.debugFile.exists() || this.debugFile.createNewFile()) {
                    return true;
                }
                PfodAppUtils.showErrorToast("ERROR: Unable to create debug data file \n" + this.fileName);
                return false;
            }
            PfodAppUtils.showErrorToast("ERROR: Unable to create debug data directory " + file);
            return false;
        } catch (Throwable th) {
            PfodAppUtils.showErrorToast("ERROR opening debug data file \n" + this.fileName + "\n" + th.getMessage());
            return false;
        }
    }

    /**
     * Returns true if the directory exists or could be created; otherwise shows a toast and
     * returns false.
     */
    public static boolean ensureDirectory(java.io.File file) {
        try {
            java.io.File sdcard = new java.io.File("" + file);
            if (sdcard.exists() || sdcard.mkdirs()) {
                return true;
            }
            PfodAppUtils.showErrorToast("Unable to create debug data directory " + sdcard);
            return false;
        } catch (Throwable th) {
            PfodAppUtils.showErrorToast("Unable to create debug data directory - " + th.getMessage());
            return false;
        }
    }

    /**
     * Each char is cast to a byte, which keeps only its low 8 bits: 'A' (0x41) stays 0x41, but '€'
     * (U+20AC) becomes 0xAC. A null string appends nothing.
     */
    public final void appendString(String str) {
        if (!this.closed) {
            synchronized (this.lock) {
                if (str != null) {
                    for (int i = 0; i < str.length(); i++) {
                        appendByte((byte) str.charAt(i));
                    }
                }
            }
        }
    }
}
