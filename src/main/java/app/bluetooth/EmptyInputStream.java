/*
 * Input stream whose read always returns 0, so it never reports end of stream.
 */
package app.bluetooth;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {
    @Override
    public int read() {
        return 0;
    }
}
