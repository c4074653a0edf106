// Stand-in for a pfodDevice on WiFi, which this machine lacks: a TCP server on this machine's
// loopback address. Each command it receives, from '{' to '}', goes to one of the app's own
// simulated device screens (app.screen.ScreenBase, e.g. app.bluetooth.PfodDemoScreens), and the
// screen's reply is sent back. serve runs the same exchange over any pair of streams, such as a
// Bluetooth socket's.
package device;

import app.screen.ScreenBase;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoopbackDevice implements Runnable, Closeable {
    public final ScreenBase screen;
    public final ServerSocket server;
    /** The commands received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    /** Listens on a free port of the loopback address; port() tells which. */
    public LoopbackDevice(ScreenBase screen) throws IOException {
        this.screen = screen;
        this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "LoopbackDevice");
        thread.setDaemon(true);
        thread.start();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                serve(client.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                // closed, or the app hung up
            }
        }
    }

    /** Answers each command read from in on out, until in ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '{') {
                command.reset();
            }
            command.write(b);
            if (b == '}') {
                byte[] bytes = command.toByteArray();
                commands.add(new String(bytes, StandardCharsets.UTF_8));
                String reply = (String) screen.processMessage(bytes).text;
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
                command.reset();
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
