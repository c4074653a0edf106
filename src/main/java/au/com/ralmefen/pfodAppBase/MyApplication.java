package au.com.ralmefen.pfodAppBase;

import android.app.Application;

/**
 * Loads AsyncTask in the application's onCreate, before super.onCreate. Any failure is ignored so
 * startup continues.
 */
public class MyApplication extends Application {
    @Override
    public final void onCreate() {
        try {
            // load the AsyncTask class from this thread
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        super.onCreate();
    }
}
