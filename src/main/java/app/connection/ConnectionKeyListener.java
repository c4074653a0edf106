/*
 * Moves keyboard focus from the password field to the timeout field when Enter is pressed in one
 * of four connection editors. The action number picks the concrete activity that the shared
 * NewConnectionActivity reference is cast to: 0 is BLE, 1 is Bluetooth, 2 is SMS and any other
 * value is Wifi. Only the key-down of Enter is consumed. Its key-up and all other keys return
 * false, so the view handles them normally.
 */
package app.connection;

import android.view.KeyEvent;
import android.view.View;

import au.com.ralmefen.pfodAppBase.NewBLEconnectionViewActivity;
import au.com.ralmefen.pfodAppBase.NewBluetoothConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.NewSMSConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.NewWifiConnectionViewActivity;

public final class ConnectionKeyListener implements View.OnKeyListener {

    /**
     * Must match the activity's concrete class. Each branch casts without a check, so a mismatch
     * throws ClassCastException on the first Enter press.
     */
    public final int action;
    public final NewConnectionActivity activity;

    public ConnectionKeyListener(NewConnectionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (action) {
            case 0: {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    NewBLEconnectionViewActivity activity1 = (NewBLEconnectionViewActivity) activity;
                    // clear focus
                    activity1.passwordEdit.clearFocus();
                    activity1.timeoutEdit.requestFocus();
                    // Returning true marks the key-down as consumed, so the view's own handling of
                    // that event is skipped.
                    return true;
                }
                return false;
            }
            case 1: {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    NewBluetoothConnectionViewActivity activity1 = (NewBluetoothConnectionViewActivity) activity;
                    // clear focus
                    activity1.passwordText.clearFocus();
                    activity1.timeoutText.requestFocus();
                    return true;
                }
                return false;
            }
            case 2: {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    NewSMSConnectionViewActivity activity1 = (NewSMSConnectionViewActivity) activity;
                    // clear focus
                    activity1.passwordText.clearFocus();
                    activity1.timeoutText.requestFocus();
                    return true;
                }
                return false;
            }
            // Every action other than 0, 1 and 2 falls through to here and assumes a Wifi editor.
            default: {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    NewWifiConnectionViewActivity activity1 = (NewWifiConnectionViewActivity) activity;
                    // clear focus
                    activity1.passwordEdit.clearFocus();
                    activity1.timeoutEdit.requestFocus();
                    return true;
                }
                return false;
            }
        }

    }
}
