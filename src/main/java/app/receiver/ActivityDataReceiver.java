package app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.i_2;

import app.connection2.DeviceConnection;
import au.com.ralmefen.pfodAppBase.PlotActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;

import app.connection.PlotThread;

/**
 * kind picks the owner's type: 1 SmsWriteThread (an SMS was sent), 2 PlotActivity, 3
 * RawDataViewActivity, any other StreamingRawDataViewActivity (new raw data arrived).
 */
public final class ActivityDataReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public ActivityDataReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                // An SMS that could not be sent closes the connection.
                if (getResultCode() != Activity.RESULT_OK) {
                    new Handler(Looper.getMainLooper()).post(new i_2(8, this));
                }
                break;
            case 2: {
                // The plot is refreshed off the UI thread, while the connection lasts.
                DeviceConnection connection = ((PlotActivity) owner).getConnectionState();
                if (connection == null) {
                    ((PlotActivity) owner).quit2();
                    break;
                }
                new PlotThread(this, connection, 0).start();
                break;
            }
            case 3: {
                RawDataViewActivity activity = (RawDataViewActivity) owner;
                activity.updateText();
                activity.scrollView.post(new i_2(16, activity));
                break;
            }
            default: {
                StreamingRawDataViewActivity activity = (StreamingRawDataViewActivity) owner;
                activity.updateText();
                activity.scrollView.post(new i_2(17, activity));
                break;
            }
        }
    }
}
