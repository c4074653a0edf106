package app.connection2;

import app.connection.PfodAppUtils;

/**
 * Buffer for a line or stream of bytes
 */
public final class LineBuffer {
    public final byte[] buffer;
    public int length = 0; // number of bytes in the buffer
    public byte lastByte = 0; // need to keep track of the last byte
    public final int mode; // 0 when built from a byte array, 1 when filled by writeByte

    /**
     * Converts inBuffer to a byte buffer with lone \r or \n line endings
     * expanded to \r\n
     */
    public LineBuffer(byte[] inBuffer) {
        mode = 0;
        // Each \r becomes \r\n and each lone \n becomes \r\n, so the output is at most twice the
        // input. For example, "a\nb" gives the 4 bytes a, \r, \n, b.
        buffer = new byte[inBuffer.length * 2]; // get a buffer with space for worst case
        // length is 0
        for (int i = 0; i < inBuffer.length; i++) {
            byte c = inBuffer[i];
            if (c == '\r') {
                buffer[length++] = c;
                buffer[length++] = '\n';
            } else if (c == '\n') {
                // only add if not preceeded by \r
                if (lastByte != '\r') {
                    buffer[length++] = '\r';
                    buffer[length++] = c;
                }
            } else {
                buffer[length++] = c;
            }
            lastByte = c;
        }
    }

    /**
     * Empty buffer of the given size, filled by writeByte
     */
    public LineBuffer(int bufferSize) {
        mode = 1;
        buffer = new byte[bufferSize];
    }

    /**
     * Bytes past capacity are dropped without notice. CR is stored as LF, and an LF right after a
     * CR is skipped, so "\r\n" stores a single '\n'.
     */
    public synchronized void writeByte(byte c) {
        if (!((c == 0x0A) && (lastByte == 0x0D))) {// won't add LF if it follows CR
            if (length < buffer.length) {
                if (c == '\r') { // \r is stored as \n
                    buffer[length++] = (byte) '\n';
                } else {
                    buffer[length++] = c;
                }
            }
        }
        // lastByte follows the raw input, including bytes that were skipped or dropped.
        lastByte = c;
    }

    public void reset() {
        length = 0;
        lastByte = 0;
    }

    public int takeInt() {
        // Integer.MAX_VALUE stands for empty or unparsable text. The buffer is reset in every
        // case.
        int result = Integer.MAX_VALUE;
        if (length != 0) {
            try {
                // Decodes with the platform default charset, unlike getText.
                String tmp = new String(buffer, 0, length);
                tmp = PfodAppUtils.stripPlusPrefix(tmp);
                result = Integer.parseInt(tmp);
            } catch (NumberFormatException nfe) {
                // result is Integer.MAX_VALUE;
            }
        }
        reset();
        return result;
    }

    public Integer takeInteger() {
        // Same as takeInt, but null is returned instead of Integer.MAX_VALUE.
        Integer result = null;
        if (length != 0) {
            try {
                String tmp = new String(buffer, 0, length);
                tmp = PfodAppUtils.stripPlusPrefix(tmp);
                result = Integer.parseInt(tmp);
            } catch (NumberFormatException nfe) {
                // result is null
            }
        } // else result is null if no data to convert
        reset();
        return result;
    }


    public synchronized String takeString() {
        String result = getText(); // will return "" if length==0
        reset();
        return result;
    }

    /*
     * return null if no text
     */
    public synchronized String takeStringOrNull() {
         String result = null;
        if (length != 0) {
            result = getText();
        }
        reset();
        return result;
    }


    /**
     * convert buffer to UTF8 string
     */
    public synchronized String getText() {
        String result = "";
        if (length != 0) {
            result = PfodAppUtils.bytesToUtf8String(0, length, buffer);
        }
        return result;
    }

    @Override
    public String toString() {
        synchronized (this) {
            switch (mode) {
                case 1:
                    // Only buffers filled by writeByte print their text. Array-built ones use
                    // Object.toString.
                    return getText(); // synchronized inside
                default:
                    return super.toString();
            }
        }
    }


}
