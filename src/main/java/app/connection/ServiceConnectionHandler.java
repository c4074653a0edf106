/*
 * Shared ServiceConnection used by several activities to bind pfodAppStateService. On connect it
 * stores the service where the target expects it and decides whether the target stays or quits. On
 * disconnect it clears that reference and closes the target. The service instance is read from the
 * binder's service field, so the IBinder must be a ServiceBinder. Follow-up work that stays on the
 * main thread is posted to the main looper as androidx.activity.i_2 runnables built from a code
 * and this handler.
 */
package app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;
import app.connection2.ServiceBinder;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.pfodAppDemo;

/**
 * kind picks the target's type: 0 ConnectionBaseActivity, 1 NewConnectionActivity, 2
 * MenuHost, any other MainActivity. The target passed in must match, or every callback
 * throws ClassCastException.
 */
public final class ServiceConnectionHandler implements ServiceConnection {

    public final int kind;
    /**
     * The activity that receives the service; each callback casts it to the class chosen by kind.
     */
    public final d.l_2 target;

    public ServiceConnectionHandler(d.l_2 target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        switch (kind) {
            case 0:
                ((ConnectionBaseActivity) target).serviceBound = true;
                // Casting the IBinder to ServiceBinder to reach the service object only works for
                // a binder returned within the same process.
                pfodAppStateService _service = ((ServiceBinder) service).service;
                ConnectionBaseActivity aTarget = (ConnectionBaseActivity) target;
                aTarget.service = _service;

                // An enabled service makes this activity quit at once; otherwise the follow-up is
                // posted to the main looper.
                if (((ConnectionBaseActivity) target).service.enabled) {
                    ((ConnectionBaseActivity) target).quit2();
                } else {
                    (new Handler(Looper.getMainLooper())).post(new androidx.activity.i_2(12, this));
                }
                break;


            case 1:
                ((NewConnectionActivity) target).bound = true;
                _service = ((ServiceBinder) service).service;

                NewConnectionActivity connectionActivity = (NewConnectionActivity) target;
                // The static stateService is written and then read back under the activity's
                // monitor. A null service finishes the activity with result 0.
                synchronized (connectionActivity) {
                    NewConnectionActivity.stateService = _service;
                }

                pfodAppStateService stateService;
                synchronized ((NewConnectionActivity) target) {
                    stateService = NewConnectionActivity.stateService;
                }

                if (stateService == null) {
                    ((NewConnectionActivity) target).setResult(0);
                    ((NewConnectionActivity) target).finish();
                } else {
                    (new Handler(Looper.getMainLooper())).post(new androidx.activity.i_2(14, this));
                }

                break;

            case 2:
                ((MenuHost) target).bound = true;
                _service = ((ServiceBinder) service).service;

                MenuHost baseActivity = (MenuHost) target;
                synchronized (baseActivity) {
                    MenuHost.stateService = _service;
                }

                pfodAppStateService appService = ((MenuHost) target).getAppService();
                // The menu host stays only when the service exists, is not enabled and a
                // connection state is present; any other case quits.
                if (appService != null && !appService.enabled && ((MenuHost) target).getConnectionState() != null) {
                    (new Handler(Looper.getMainLooper())).post(new androidx.activity.i_2(19, this));
                } else {
                    ((MenuHost) target).quit2();
                }
                break;

            default:
                ((MainActivity) target).serviceBound = true;

                ((MainActivity) target).base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
                _service = ((ServiceBinder) service).service;
                ((MainActivity) target).service = _service;


                pfodAppStateService mainService = ((MainActivity) target).service;
                // A null service or a missing device config finishes the activity before anything
                // else is set.
                if (mainService == null) {
                    ((MainActivity) target).finishActivity();
                } else {
                    // Records the target's runtime class on the service and clears keepAlive
                    // before any connection is built.
                    mainService.targetClass = ((pfodAppDemo) target).getClass();
                    mainService.keepAlive = false;
                    if (((MainActivity) target).getDeviceConfig() == null) {
                        ((MainActivity) target).finishActivity();
                    } else {
                        // Stores the application context in a static field of ConnectionData
                        // before the DeviceConnection is constructed.
                        ConnectionData.appContext = ((MainActivity) target).getApplicationContext();

                        DeviceConnection connection;
                        // Only an enabled service gets a new DeviceConnection. It is stored, and
                        // enabled is cleared, under the service's monitor, the same lock
                        // getSession uses. The post below runs whether or not a connection was
                        // made.
                        if (mainService.enabled) {
                            connection = new DeviceConnection(((MainActivity) target).getApplication(), ((MainActivity) target).getDeviceConfig(), mainService);
                            MainActivity mainActivity = (MainActivity) target;

                            synchronized (mainService) {
                                if (mainActivity instanceof MainActivity) {
                                    mainService.connection = connection;
                                    mainService.enabled = false;
                                }
                            }
                        }

                       (new Handler(Looper.getMainLooper())).post(new androidx.activity.i_2(22, this));
                    }
                }

        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (kind) {
            case 0:
                // The order is: clear the service, mark finishRequested, finish, then unbind, with
                // any error from unbindService ignored.
                Log.e("ConnectionViewBase", "Service stopped.");
                ((ConnectionBaseActivity) target).service = null;
                ((ConnectionBaseActivity) target).finishRequested = true;
                ((ConnectionBaseActivity) target).finish();
                ((ConnectionBaseActivity) target).serviceBound = true;
                if (((ConnectionBaseActivity) target).serviceBound) {
                    try {
                        ((ConnectionBaseActivity) target).unbindService(((ConnectionBaseActivity) target).serviceConnection);
                    } catch (Throwable e) {
                        ;
                    }

                    ((ConnectionBaseActivity) target).serviceBound = false;
                }

                break;

            case 1:
                Log.e("NewConnectionBaseAct", "Service stopped.");

                NewConnectionActivity connectionActivity = (NewConnectionActivity) target;
                synchronized (connectionActivity) {
                    // The shared static reference is cleared under the activity's monitor before
                    // the activity finishes.
                    NewConnectionActivity.stateService = null;
                }

                ((NewConnectionActivity) target).finish();
                break;

            case 2:
                // Logs under the host's own class name, then clears the static service and quits.
                Log.e(((MenuHost) target).getClassName(), "Service stopped.");

                MenuHost baseActivity = (MenuHost) target;
                synchronized (baseActivity) {
                    MenuHost.stateService = null;
                }

                ((MenuHost) target).quit2();
                break;

            default:
                // Any other kind clears the main activity's service field and closes through
                // finishActivity.
                Log.e("pfodAppBase", "Service stopped.");
                ((MainActivity) target).service = null;
                ((MainActivity) target).finishActivity();
        }

    }

}
