package app.connection2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import app.connection.PfodAppUtils;
import app.drawing.PfodResponseHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The reading side of an SMS connection: the texts received from the device's number are decoded
 * with PfodAppUtils.decodeSmsMessage, and ConnectedThread reads them byte by byte. A packet is
 * taken when it carries the connection's sequence number and a response number not below the
 * last command's (or 0, for raw data); a repeated response number is dropped.
 */
public final class StringConnectionStream implements ConnectionStream {
    public final String address;
    public final PfodResponseHandler owner;
    public final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();
    /** The response numbers taken since the sequence last restarted. */
    public final HashSet<Integer> received = new HashSet<>();
    public volatile boolean closed = false;

    public final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (sms != null && PhoneNumberUtils.compare(address, sms.getOriginatingAddress())) {
                    receive(sms.getMessageBody());
                }
            }
        }
    };

    public StringConnectionStream(String address, PfodResponseHandler owner) {
        this.address = address;
        this.owner = owner;
        owner.context.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    /**
     * Takes the text of one SMS from the device.
     */
    public synchronized void receive(String text) {
        ResponseMessage message = new ResponseMessage();
        message.data = new byte[117];
        PfodAppUtils.decodeSmsMessage(owner.sequenceNumber, owner.responseCount, text, message);
        if (message.errMsg.length() > 0) {
            ConnectionData.logLine("SMS dropped: " + message.errMsg);
            return;
        }
        int length = message.getMsgLen();
        if (length == 0 || (message.msgNo != 0 && !received.add(message.msgNo))) {
            return;
        }
        for (int i = 0; i < length; i++) {
            bytes.add(message.data[i] & 0xFF);
        }
    }

    @Override
    public int read() throws IOException {
        while (!closed) {
            try {
                Integer b = bytes.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (b != null) {
                    return b;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        return -1;
    }

    /**
     * The sequence has restarted at b: response numbers start again.
     */
    @Override
    public synchronized void write(int b) {
        received.clear();
    }

    @Override
    public void close() {
        closed = true;
        try {
            owner.context.unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }
}
