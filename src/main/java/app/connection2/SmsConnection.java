package app.connection2;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;

import app.drawing.PfodResponseHandler;
import app.drawing.ResultHandler;

/**
 * Handles a connection over SMS.
 */
public final class SmsConnection  extends PfodResponseHandler {

    public SmsConnection(ContextWrapper context, ServiceMessageHandler mainHandler, ResultHandler resultListener, DeviceConnection mSmsConnection) {
        super(context, mainHandler, resultListener, mSmsConnection);
    }

    @Override
    public final synchronized  void disconnect() {
        super.disconnect();
    }

    /**
     * An SMS connection has no socket.
     */
    @Override
    public final void closeSocket() {
    }

    @Override
    public final void onConnected() {
        // nothing to do until send com
    }

    /**
     * Starts the SMS connection thread for the given address
     * and sets the connection state to STATE_SMS_CONNECTING
     *
     * @param address the address to connect to
     */
    @Override
    public final synchronized void connect(String address) {
        SmsManager smsManager = SmsManager.getDefault();
        // Without a default SmsManager the method returns before changing the state or thread.
        if (smsManager == null) {
            return;
        }
        appState.enableCallbacks();// always do callbacks if connect() is called
        // Cancel any thread attempting to make a connection
        if (connectionThread != null) {
            connectionThread.shutdown();
            connectionThread = null;
        }

        setConnectionState(ConnectionState.STATE_SMS_CONNECTING);

        connectionThread = new ConnectedThread(address, this);
        connectionThread.start();

        // notify the main handler with an empty message
        Message msg = mainHandler.obtainMessage(3);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        mainHandler.sendMessage(msg);
    }

}
