/*
 * Output stream that discards every byte written to it.
 */
package app.bluetooth;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    @Override
    public void write(int value) {

    }
}
