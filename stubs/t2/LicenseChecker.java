// Stand-in for the licensing library's checker, which binds the store's licence service and asks
// it whether this app is licensed. No licence service can be had here, so every check is refused
// as one whose service could not be asked: the callback's dontAllow(RETRY) runs on the checker's
// own thread.
package t2;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import licensing.LicenseCallback;
import licensing.StoredPolicy;

public class LicenseChecker implements ServiceConnection {
    /** The bound licence service; never bound here. */
    public Object a;
    public final Context c;
    public final StoredPolicy policy;
    public final String publicKey;
    public final Handler e;

    public LicenseChecker(Context context, StoredPolicy policy, String publicKey) {
        this.c = context;
        this.policy = policy;
        this.publicKey = publicKey;
        HandlerThread thread = new HandlerThread("LicenseChecker");
        thread.start();
        this.e = new Handler(thread.getLooper());
    }

    public synchronized void check(final LicenseCallback callback) {
        e.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(LicenseCallback.RETRY);
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        a = null;
    }
}
