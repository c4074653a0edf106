/*
 * Consumer side of the demo link. run() waits for BluetoothService to fill its shared buffer,
 * takes the write permit, and copies each byte into the response handler's input buffer and
 * display parser, then hands the permit back. Outgoing commands go through sendCommand, which logs
 * them, posts them to the UI handler and queues them on a BluetoothOutputStream. No real socket
 * I/O happens: the streams are an empty input and a discarding output. shutdown() stops the loop
 * and releases the socket and streams.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import app.connection2.ConnectedThread;
import app.connection2.ConnectionData;
import app.connection2.ConnectionState;
import app.connection2.DelayedAction;
import app.connection2.DeviceConnection;
import app.connection2.WrappedInputStream;

import app.drawing.MessageType;
import app.drawing.PfodResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.concurrent.Executors;

public final class DemoConnectedThread extends ConnectedThread {

    /**
     * Static, so the session last seen by any instance's run loop is visible to all.
     */
    public static DeviceConnection activeSession;

    public final WrappedInputStream inputReader;
    public final BluetoothService service2;
    public final BluetoothOutputStream outputStream;
    public BluetoothSocket socket;
    public final String threadName2;
    public volatile boolean running;

    public DemoConnectedThread(BluetoothSocket socket, BluetoothService receiver) {
        super(receiver);
        this.threadName2 = "pfodAppDemoServiceConnectedThread";
        this.running = true;
        this.setName("pfodAppDemoServiceConnectedThread");
        this.service2 = receiver;
        this.socket = socket;
        // The socket is only kept for closing; reads and writes go to these placeholder streams.
        InputStream inputStream = new EmptyInputStream();
        OutputStream outStream = new NullOutputStream();
        this.inputReader = new WrappedInputStream(inputStream);
        BluetoothOutputStream bluetoothOutputStream = new BluetoothOutputStream(outStream);
        bluetoothOutputStream.timer = null;
        bluetoothOutputStream.executor = null;
        bluetoothOutputStream.owner = receiver;
        // A single-thread executor runs the queued WriteTasks one at a time, in the order they
        // were submitted.
        bluetoothOutputStream.executor = Executors.newSingleThreadExecutor();
        // Always true here because timer was just cleared. Settings are loaded before the periodic
        // task first runs, 1000 ms after creation and then every 200 ms.
        if (bluetoothOutputStream.timer == null) {
            bluetoothOutputStream.timer = new Timer();
            BluetoothOutputStream.defaultVersion.settings.load();
            DelayedAction updateTask = new DelayedAction(bluetoothOutputStream, 3);
            bluetoothOutputStream.timer.schedule(updateTask, 1000, 200);
        }
        this.outputStream = bluetoothOutputStream;
    }

    @Override
    public void shutdown() {
        // The flag is cleared before the interrupt, so a wait woken by the interrupt sees running
        // false and leaves the loop.
        this.running = false;
        this.interrupt();
        try {
            if (this.socket != null) this.socket.close();
        } catch (IOException e) {
            Log.e(this.threadName2, "close() of connect socket failed " + e.getMessage());
        } finally {
            // Cleared even when close fails, so a repeated shutdown does not close the socket
            // again.
            this.socket = null;
        }
        if (this.inputReader != null) {
            try {
                this.inputReader.close();
            } catch (Throwable ignored) {
            }
        }
        if (this.outputStream != null) {
            try {
                // Closing the output stream also cancels its timer and stops its executor.
                this.outputStream.close();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public int readByte() throws IOException {
        // The cast narrows the result to a signed byte, so 200 comes back as -56.
        return (byte) this.inputReader.read();
    }

    @Override
    public void sendCommand(byte[] cmd) {
        PfodResponseHandler appService = this.service;
        try {
            DeviceConnection appState = appService.appState;
            // The command is recorded with the active session's time count before it is posted and
            // sent.
            long timeMs = appState.activeSession.timeCountL0;
            appState.deviceSettings.writeFramedPacket(cmd, cmd.length, timeMs);
            Handler handler = appService.mainHandler;
            MessageType messageType = MessageType.MESSAGE_EMPTY_COMMAND;
            // The command array itself travels as the message object to the UI handler.
            handler.obtainMessage(2, -1, -1, cmd).sendToTarget();
            this.outputStream.write(cmd);
        } catch (RuntimeException e) {
            // a write after close is refused by the stream's executor
            String error = "Exception during write " + e.getMessage();
            Log.e(this.threadName2, error);
        }
    }

    @Override
    public void run() {
        // One pass of this loop handles one batch written by BluetoothService.writeBuffer.
        while (this.running) {
            // wait until the service has put data into its buffer
            while (this.running && !this.service2.signalled) {
                synchronized (BluetoothService.LOCK) {
                    try {
                        BluetoothService.LOCK.wait(50);
                    } catch (Throwable ignored) {
                    }
                }
            }
            try {
                // Blocks while the writer is copying. If the wait is interrupted, the loop starts
                // over and rechecks running.
                this.service2.writeSemaphore.acquire();
            } catch (Throwable t) {
                continue;
            }
            // The permit is handed back before exiting so a writer blocked in writeBuffer is not
            // left waiting forever.
            if (!this.running) {
                this.service2.writeSemaphore.release();
                break;
            }
            PfodResponseHandler appService = this.service;
            activeSession = appService.appState;
            // Each batch starts with an empty input buffer.
            appService.bufferLength = 0;
            readLoop:
            while (this.service2.readPos < this.service2.available) {
                try {
                    while (true) {
                        PfodResponseHandler current = this.service;
                        // This exit goes back to the outer condition, which ends the batch once
                        // readPos reaches available.
                        if (current.bufferLength >= current.inputBuffer.length
                                || this.service2.readPos >= this.service2.available) {
                            continue readLoop;
                        }
                        byte byteValue = this.service2.buffer[(this.service2.readPos++)];
                        byte b = byteValue;
                        PfodResponseHandler appService2 = this.service;
                        int n2 = appService2.bufferLength;
                        if (n2 < appService2.inputBuffer.length) {
                            int count = appService2.bufferLength = n2 + 1;
                            appService2.inputBuffer[n2] = b;
                            // Once more than 1034 bytes (1024 + 10) are held, the buffer is
                            // flushed.
                            if (count > 1024 + 10) {
                                appService2.flushBuffer(0);
                            }
                        }
                        try {
                            this.service.displayState.processByte(b);
                            // Bytes other than 13 keep the inner loop going. A carriage return or
                            // a parser error sends control to the outer condition instead, and
                            // reading still continues while bytes remain.
                            if (byteValue != 13) {
                                continue;
                            }
                        } catch (Throwable t2) {
                            StringWriter sw = new StringWriter();
                            t2.printStackTrace(new PrintWriter(sw));
                            // Parser failures are logged with the last command unless the thread
                            // is already stopped, and they do not end the batch.
                            if (!this.stopped) {
                                ConnectionData.logWithNewline("ERROR : Message Parser stopped - Last cmd --  " + this.service.appState.getState().command + "  \nStackTrace: " + sw.toString());
                            }
                        }
                        continue readLoop;
                    }
                } catch (Throwable e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    Log.e(this.threadName2, "disconnected " + writer);
                    this.service.flushBuffer(0);
                    PfodResponseHandler appService3 = this.service;
                    appService3.flushBuffer(0);
                    // Any other failure marks the connection as lost and shuts the thread down.
                    // The break that follows runs only after this handler, because the inner loop
                    // leaves otherwise only through continue readLoop.
                    appService3.setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
                    this.shutdown();
                }
                break;
            }
            BluetoothService bluetoothService = this.service2;
            // Clearing the flag under LOCK and returning the permit let writeBuffer's polling loop
            // proceed with the next batch.
            synchronized (BluetoothService.LOCK) {
                bluetoothService.signalled = false;
                BluetoothService.LOCK.notify();
            }
            this.service2.writeSemaphore.release();
        }
    }

}
