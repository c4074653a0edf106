package app.connection2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * One connect attempt: optional delay, host lookup, then TCP connect. On success the socket passes
 * to a new ConnectedThread through the owner.
 */
public final class ConnectThread2 extends Thread {

    public final SocketConnectionService owner;
    public final String host;
    public Socket socket;

    public InetSocketAddress address;

    /**
     * Both fields are volatile because cancel runs on another thread.
     */
    public volatile long delayMs;
    public volatile boolean cancelled = false;

    public ConnectThread2(SocketConnectionService svc, String host, long delayMs) {
        this.owner = svc;
        this.host = host;
        this.delayMs = delayMs;
        // temp socket
        socket = new Socket();
    }

    /* call cancel on this thread to abort the connect attempt */
    public void cancel() {
        cancelled = true;
        interrupt();

        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            Log.e(owner.getSimpleClassName(), "close() of connect socket failed " + e.getMessage());
        }

    }

    @Override
    public void run() {
        setName("ConnectThread");
        try {

            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            // A cancel during the sleep interrupts it. That lands in the catch, where the flag
            // suppresses the failure state.
            if (cancelled) {
                return;
            }

            ConnectionData.logLine("Start WiFi/MobileData connection ..");
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses == null || addresses.length == 0) {
                throw new UnknownHostException("Bad host: " + host);
            }
            ConnectionData.logLine("getAllByName(" + host + ") returned :-");
            for (InetAddress ia : addresses) {
                ConnectionData.logLine("" + ia);
            }
            // IPv4 addresses go first, then the rest, each group in resolver order. Only the first
            // entry is tried.
            ArrayList<InetAddress> addressList = new ArrayList<>();
            // list of IPv4 address is put before the IPv6 one
            for (InetAddress ia : addresses) {
                if (ia instanceof Inet4Address) {
                    addressList.add(ia);
                }
            }
            for (InetAddress ia : addresses) {
                if (!(ia instanceof Inet4Address)) {
                    addressList.add(ia);
                }
            }
            address = new InetSocketAddress(addressList.get(0), owner.appState.deviceSettings.getPort());
            ConnectionData.logLine("InetSocketAddress:" + address
                    + (address.isUnresolved() ? " - Unresolved." : " - Resolved."));
            // The connect timeout is 22000 ms. A timeout lands in the catch as a failure.
            socket.setTcpNoDelay(true);
            // start TCP socket connect
            socket.connect(address, 22000);

        } catch (Throwable th) {
            // Failure state is reported only when not cancelled. The socket is closed either way.
            if (!cancelled) {
                ConnectionData.logLine(" Connect failed with " + th.getClass().getName() + " " + th.getMessage());
                owner.setConnectionState(ConnectionState.STATE_CONNECTION_FAILED);
            }
            try {
                if (socket != null) {
                    socket.close();
                }
                socket = null;
            } catch (Throwable th2) {
                Log.e(owner.getSimpleClassName(), "unable to close() socket during connection failure " + th2.getMessage());
            }
            return;

        }

        // Reset the ConnectThread because we're done with connect
        synchronized (owner) {
            // Cleared under the owner lock so manageConnection won't cancel this thread, which
            // would close the socket just connected.
            owner.connectThread = null;
        }
        // start the connection thread to manage connection and do the I/O
        manageConnection(socket);

    }

    /**
     * Holds the owner lock so connect and disconnect can't interleave. Any running ConnectedThread
     * is shut down, and the new one started, before the state becomes CONNECTED.
     */
    private void manageConnection(Socket socket) {
        synchronized (owner) {
            owner.socket = socket;
            // no longer need the ConnectThread
            if (owner.connectThread != null) {
                owner.connectThread.cancel();
                owner.connectThread = null;
            }

            // Cancel any thread currently running a connection
            if (owner.connectionThread != null) {
                owner.connectionThread.shutdown();
                owner.connectionThread = null;
            }

            // Start the thread to manage the connection and perform transmissions
            owner.connectionThread = new ConnectedThread(socket, owner);
            owner.connectionThread.start();

            owner.setConnectionState(ConnectionState.STATE_CONNECTED);

            // Notify the UI with an empty command message (what = 3)
            Message msg = owner.mainHandler.obtainMessage(3);
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            owner.mainHandler.sendMessage(msg);
        }
    }


}
