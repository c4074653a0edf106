package app.connection2;

import app.connection.PfodAppUtils;

/**
 * Wrapper for the messages sent from the device.
 *
 */
public final class ResponseMessage {
    public int length; // is length of the message in buffer, which may be less than buffer.length
    public byte[] data; // data.length >= length
    public int msgNo;
    public String errMsg;
    public boolean rawFlag;

    // trims trailing zero bytes from length and returns it
    public int getMsgLen() {
        // This changes length itself, not just the result. For example, "ok\0\0" with length 4
        // leaves length 2.
        while ((length > 0) && (data[length - 1] == 0)) {
            length = length - 1; // zero byte serves as end of line delimiter
        }
        return length;
    }

    @Override
    public String toString() {
        // errMsg must be non-null here.
        String helperMsg = " hasError:" + (errMsg.length() > 0);
        helperMsg = helperMsg + " errMsg:" + errMsg;
        helperMsg = helperMsg + " getMsgLen:" + getMsgLen();
        helperMsg = helperMsg + " msgNo:" + msgNo;
        // A msgNo of 0 is reported as raw data.
        helperMsg = helperMsg + " isRawData:" + (msgNo == 0);
        String dataStr = PfodAppUtils.bytesToUtf8String(0, getMsgLen(), data);
        helperMsg = helperMsg + " '" + dataStr + "'";
        return helperMsg;
    }

}
