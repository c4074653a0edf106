/*
 * Shows an error message as a long toast, centred vertically and built from an inflated layout.
 * The text comes from the bundle passed to onCreate under an errorMsg key, with a default used
 * otherwise.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ralmefen.pfodAppDemo.R;

import app.base.HostActivity;

public class pfodAppErrorActivity extends HostActivity {

    public String errorMsg = "No Error Msg.";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorMsg = "No Error Msg.";

        Bundle savedState = null;

        // A null or empty bundle, or one without the key, leaves the default message.
        if (savedInstanceState != null && savedInstanceState.size() != 0) {
            savedState = savedInstanceState;
        }

        if (savedState != null) {
            String tmp = savedState.getString("au.com.ralmefen.pfodAppBase.errorMsg");
            if (tmp != null) {
                errorMsg = tmp;
            }
        }

        // Get the Layout Inflater
        String message = errorMsg;
        Context context = this.getApplication();
        LayoutInflater inflater = getLayoutInflater();
        // Inflate the Layout
        View layout = inflater.inflate(R.layout.error_toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        // The TextView is looked up in the inflated toast layout, not in an activity content view.
        TextView text = (TextView) layout.findViewById(R.id.text);
        // Set the Text to show in TextView
        text.setText(message);

        // The toast uses the application context, with the inflated view as its content.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


}
