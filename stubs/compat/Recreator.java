package compat;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for androidx's ActivityRecreator: the platform pieces it reaches by reflection to
 * relaunch an activity before API 28. Only the ActivityThread class is looked up here; the other
 * pieces stay null, so callers fall back to Activity.recreate().
 */
public final class Recreator {
    public static final Class activityThreadClass = findActivityThread();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Field mainThreadField = null;
    public static final Field tokenField = null;
    public static final Method stopMethod = null;
    public static final Method legacyStopMethod = null;
    public static final Method relaunchMethod = null;

    private static Class findActivityThread() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }
}
