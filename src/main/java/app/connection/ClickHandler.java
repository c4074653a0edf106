/*
 * Click listener whose action code, fixed at construction, decides what a tap does. Action 0
 * closes the connection view activity through quit2. Any other value asks for the phone-state,
 * send-SMS and receive-SMS permissions, with request code 1.
 */
package app.connection;

import android.view.View;

import app.permission.PermissionHelper;

import au.com.ralmefen.pfodAppBase.ConnectionViewActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final ConnectionViewActivity activity;

    public ClickHandler(ConnectionViewActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.quit2();
                break;

            default:
                PermissionHelper.requestPermissions(this.activity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"}, 1);
                break;
        }
    }
}
