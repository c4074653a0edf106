/*
 * Each write(byte[]) converts its input through LineBuffer, writes the result and flushes at once.
 * write(int) always throws, so only whole arrays pass through.
 */
package app.connection2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Expands lone \r or \n line endings to \r\n before writing to the wrapped stream.
 */
public class LineEndingOutputStream extends OutputStream {

    public OutputStream out; // output stream wrapped
    public volatile boolean closed = false;

    public LineEndingOutputStream(OutputStream out) {
        this.out = out;
    }


    public synchronized void write(byte[] buffer) throws IOException {
        LineBuffer lineBuffer = new LineBuffer(buffer);
        out.write(lineBuffer.buffer, 0, lineBuffer.length);
        flush();
    }

    public final synchronized void write(int b) throws IOException {
        throw new IOException("write(int) called. Use write(byte[]) instead");
    }

    /**
     * closed is set first so that flush becomes a no-op, then the wrapped stream is closed and
     * released.
     */
    public void close() throws IOException {
        closed = true;
        if (out != null) {
            out.close();
        }
        out = null;
    }

    public final void flush() throws IOException {
        if (closed) return;
        out.flush();
    }
}
