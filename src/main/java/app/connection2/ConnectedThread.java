package app.connection2;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.drawing.PfodResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

/**
 * Worker thread for one connection to a pfodDevice.
 * <p>
 * Reads incoming bytes into the service's input buffer and passes them to the display state,
 * and writes outgoing commands through the connection's Transport.
 */
public class ConnectedThread extends Thread {

    public ConnectionStream stream;
    public final String threadName;
    public final PfodResponseHandler service;
    public Transport writer;  // may be null
    /**
     * Volatile so that a shutdown from another thread ends the read loop and makes the send
     * methods return.
     */
    public volatile boolean stopped;

    public ConnectedThread(PfodResponseHandler svc) {
        threadName = "pfodAppServiceConnectedThread";
        stopped = false;
        service = svc;
    }

    /**
     * Stream and writer both wrap the same string.
     */
    public ConnectedThread(String connectionStr, PfodResponseHandler svc) {
        this(svc);
        stream = new StringConnectionStream(connectionStr, svc);
        writer = new SmsWriteThread(connectionStr, svc, this);
    }

    public ConnectedThread(GattService svc) {
        this((PfodResponseHandler) svc);
        writer = svc.connectionHelper;
        stream = svc.gattCallback;
        if (writer instanceof GattWriteThread) {
            // a lost link ends this thread
            ((GattWriteThread) writer).callback = this;
        }
    }

    /**
     * Constructor for classic Bluetooth.
     * created with the connected device socket from ClassicBluetoothService
     */
    public ConnectedThread(BluetoothSocket socket, ClassicBluetoothService svc) {
        this((PfodResponseHandler) svc);
        // Both streams stay null if the socket is null or refuses them, and the wrappers below
        // receive that null.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(threadName, "temp sockets not created " + e.getMessage());
        }
        catch (java.lang.NullPointerException e) {
            // socket not available
        }
        stream = new WrappedInputStream(tmpIn);  // ok tmpIn could be null

        LineEndingOutputStream stopableWriteStream = new LineEndingOutputStream(tmpOut);
        writer =new GattWriteThread(stopableWriteStream, svc, this); // GattWriteThread is a Transport
    }

    /**
     * created from socket SocketConnectionService
     */
    public ConnectedThread(Socket socket, SocketConnectionService svc) {
        this((PfodResponseHandler) svc);
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // Get the socket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(threadName, "temp sockets not created " + e.getMessage());
        } catch (java.lang.NullPointerException e) {
            // socket not available
        }
        stream = new WrappedInputStream(tmpIn);  // ok tmpIn could be null

        LineEndingOutputStream stopableWriteStream = new LineEndingOutputStream(tmpOut);
        writer = new GattWriteThread(stopableWriteStream, svc, this); // GattWriteThread is a Transport


    }

    /**
     * Once stopped is set, later calls return at once. The writer field is cleared so sendBytes
     * and sendCommand return early, and errors from closing the stream are ignored.
     */
    public void shutdown() {

        if (stopped) return;
        stopped = true;
        // close streams
        Transport writer = this.writer;
        if (null != writer) {
            writer.close();
            this.writer = null;
        }
        ConnectionStream stream = this.stream;
        if (null != stream) {
            try {
                stream.close();
            } catch (Throwable tr) {
            }
        }
        if(null != service) {
            service.onConnected();
        }
    }

    /**
     * The writer lost the link: the thread ends.
     */
    public void onConnectionLost() {
        shutdown();
    }

    /**
     * Reads a single byte from the connection stream.
     *
     * @return the byte read, sign extended
     * @throws IOException if the thread is stopped or the connection is closed
     */
    public int readByte() throws IOException {
        int byteRead;
        // After shutdown every read fails, which ends the run loop.
        if (stopped) {
            // ConnectedThread was shutdown
            throw new IOException("Closing Application.");
        }
        // The byte cast sign-extends, so a value of 0xC8 comes back as -56.
        byteRead = stream.read(); // read 1 byte, -1 on end of stream
        if ((-1) == byteRead) {
            throw new IOException("Connection Closed by pfodDevice.");
        }
        return (byte) byteRead;
    }

    /**
     * Logs the outgoing bytes after the send prefix and a timestamp, then passes them to the writer.
     */
    public final void sendBytes(byte[] data) {
        // Data is dropped silently once stopped or when there is no writer.
        Transport writer = this.writer;
        if (stopped || writer == null)
            return;
        ConnectionData appSettings = service.appState.deviceSettings;
        int length = data.length;
        // Prefix, timestamp and data are logged under one lock so entries from other threads
        // cannot interleave with them.
        synchronized (ConnectionData.loggerLock) {
            for (int i = 0; i < appSettings.eolSeq.length; i++) {
                ConnectionData.logByte((byte) appSettings.eolSeq[i]);
            }
            appSettings.logTiming(0L, true);
            for (int i = 0; i < length; i++) {
                ConnectionData.logByte(data[i]);
            }
        }
        writer.onReceive(data);
    }

    /**
     * Records the command in the framed log, passes it to the handler and writes it out.
     *
     * @param menuCmd
     */
    public void sendCommand(byte[] menuCmd) {
        // Local copy, so a shutdown that clears the field between the check and the write cannot
        // cause a null dereference.
        Transport writer = this.writer;
        if (stopped || writer == null)
            return;
            long lastActivity = service.appState.activeSession.timeCountL0;
            ConnectionData appSettings = service.appState.deviceSettings;
            appSettings.writeFramedPacket(menuCmd, menuCmd.length, lastActivity);
            // Hands the command to the main thread as message 2 before it is written out.
            service.mainHandler.obtainMessage(2, -1, -1, menuCmd).sendToTarget();
            writer.write(menuCmd);
    }

    @Override
    public final void start() {
        // The writer is started after this thread, and only when one is present.
        super.start();
        Transport writer = this.writer;
        if (writer != null) {
            writer.start();
        }
    }

    @Override
    public void run() {
        int ch;
        boolean lastCh = false;
        boolean flushResp = false;

        // Start with an empty input buffer and drop input until the display state is active.
        synchronized (service.inputBuffer) {
            service.bufferLength = 0;
            flushResp = true;
        }

        // Keep listening to the InputStream while connected
        while (!stopped) {
            try {
                // Read from the InputStream
                ch = readByte();  // throws IOException if connection lost
                if (!service.displayState.flagI0) {
                    // Input is dropped only before the first active byte. Once flushResp is
                    // cleared it never turns back on, so bytes are kept even if the display later
                    // goes inactive.
                    if (flushResp) {
                        // not yet active, drop the input
                        continue;
                    }
                } else if (flushResp) {
                    // first byte since becoming active, stop dropping input
                    flushResp = false;
                }
                byte byteCh = (byte) ch;
                synchronized (service.inputBuffer) {
                    int len = service.bufferLength;
                    // Bytes beyond the buffer capacity are not stored, but they still go to
                    // processByte.
                    if (len < service.inputBuffer.length) {
                        // if buffer is full just drop data
                        service.inputBuffer[len] = byteCh;
                        service.bufferLength = len + 1;
                    }
                }
                lastCh = service.displayState.processByte(byteCh);
                synchronized (service.inputBuffer) {
                    // Flush once more than 1024 bytes are held and processByte returns true, for
                    // example at byte 1025.
                    if (service.bufferLength > 1024 && lastCh) {
                        service.flushBuffer(0);
                    }
                }
            } catch (Throwable e1) {        // includes IOException
                // Any Throwable, not just IOException, ends the loop.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e1.printStackTrace(pw);
                // A read that fails after shutdown is expected, so only an unrequested failure is
                // logged and reported as a lost connection.
                if (!stopped) {
                    ConnectionData.logWithNewline("ERROR : Message Parser stopped - Last cmd --  "
                                    + service.appState.getState().command + "  "
                                    + "\nStackTrace: "
                                    + sw.toString());
                }
                service.flushBuffer(0);
                if (!stopped) {
                    // not stopped by the app, so the connection was lost
                    service.flushBuffer(0);
                    service.setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
                }
                shutdown();
                break;
            }
        }
    }

} // end class ConnectedThread
