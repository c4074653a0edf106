package au.com.ralmefen.pfodAppDemo;

import android.os.Bundle;

import app.connection.MainActivity;
import app.connection.ServiceConnectionHandler;

/**
 * The demo app's launcher: the main screen with its connection to the state service.
 */
public class pfodAppDemo extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any kind other than 0, 1 and 2 handles the service connection for the main screen.
        serviceConnection = new ServiceConnectionHandler(this, 3);
        defaultTitle = getString(R.string.app_name);
        super.onCreate(savedInstanceState);
    }
}
