package app.connection2;

import android.app.Application;
import android.util.Log;

import app.drawing.PfodResponseHandler;
import app.drawing.ResultHandler;

import java.net.Socket;

/**
 * TCP connection service. Each connect starts a ConnectThread2 with the configured delay.
 */
public final class SocketConnectionService extends PfodResponseHandler {

    public final long delayMs;
    public Socket socket;
    public ConnectThread2 connectThread; // thread to connect to the selected device


    public SocketConnectionService(final Application application,
                                   final ServiceMessageHandler serviceMessageHandler,
                                   final ResultHandler resultHandler,
                                   final DeviceConnection deviceConnection,
                                   final long delayMillis) {

        super(application, serviceMessageHandler, resultHandler, deviceConnection);
        this.delayMs = delayMillis;

    }

    @Override
    public final synchronized void disconnect() {
        super.disconnect();
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

    }

    @Override
    public final void closeSocket() {

        // socket is cleared even if close throws, so a repeated call does nothing.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable e) {
            Log.e(getSimpleClassName(), "close() of connect socket failed " + e.getMessage());
        } finally {
            socket = null;
        }

    }

    // Start the ConnectThread2 to initiate a connection to a remote device.
    @Override
    public final synchronized void connect(String host) {

        // Cancel any thread attempting to make a connection
        if (appState.deviceSettings.getConnectionState() == ConnectionState.STATE_CONNECTING) {
            // A pending attempt is cancelled only while the state is CONNECTING.
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }
        // Cancel any thread currently running a connection
        if (connectionThread != null) {
            connectionThread.shutdown();
            connectionThread = null;
        }
        setConnectionState(ConnectionState.STATE_CONNECTING);
        appState.deviceSettings.getPort();

        // Start the thread to connect with the given device.
        // After success it will start connectionThread
        connectThread = new ConnectThread2(this, host, delayMs);
        // Every call starts a fresh thread, and the delay applies to each attempt.
        connectThread.start();
    }


}
