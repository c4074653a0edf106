package app.base;

import android.app.Activity;
import android.widget.TextView;

import allcaps.AllCapsSupport;

/**
 * Holds what its users hand on: the activity whose dialogs post TaskRunnable steps (read as
 * target.activity), or, for a text view, the delegate that applies its all-caps setting.
 */
public final class AppDialogs {

    public final Activity activity;
    public final Object delegate;

    public AppDialogs(Activity activity) {
        this.activity = activity;
        this.delegate = null;
    }

    public AppDialogs(TextView textView) {
        this.activity = null;
        this.delegate = new AllCapsSupport(textView);
    }
}
