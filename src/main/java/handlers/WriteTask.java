package handlers;

import app.bluetooth.BluetoothOutputStream;
import app.bluetooth.ViewStateAdapter;

import java.nio.charset.StandardCharsets;

/**
 * Runs on the demo output stream's executor: hands a command written to the stream to the
 * simulated device's screen and writes the screen's reply back into the demo service's buffer,
 * where the reader thread picks it up as the device's answer.
 */
public final class WriteTask implements Runnable {

    public final BluetoothOutputStream stream;
    public final int kind;
    public final byte[] data;

    public WriteTask(BluetoothOutputStream stream, int kind, byte[] data) {
        this.stream = stream;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void run() {
        ViewStateAdapter reply = BluetoothOutputStream.defaultVersion.settings.processMessage(data);
        stream.owner.writeBuffer(((String) reply.text).getBytes(StandardCharsets.UTF_8));
    }
}
