package au.com.ralmefen.pfodAppDemo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import app.broadcast.BroadcastRegistry;
import app.connection.MenuHost;
import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

/**
 * Plays the Android system for the tests: starts the app's service and binds it, launches the
 * manifest's launcher activity, starts the screens that a screen starts, hands a finished
 * screen's result back to the screen that started it, and lets the app's threads run.
 */
public final class AppDriver {

    public final pfodAppStateService service;
    /** the screens from the launcher to the one on top */
    public final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ArrayList<Intent> starts = new ArrayList<>();
    /** The app of the test before: its threads outlive the test in this JVM. */
    private static AppDriver last;

    private AppDriver() {
        Context app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(pfodAppStateService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, pfodAppStateService.class), service.onBind(new Intent()));
        // unbinding doesn't stop a service that was started, so it reports no disconnect
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Launches the manifest's launcher activity and lets the app settle. */
    public static AppDriver launch() throws Exception {
        // the process of the app before ends: its connection stops before the new one starts, as
        // the simulated device is one for the whole JVM
        if (last != null && last.service.connection != null) {
            last.service.connection.closeSession();
            for (int i = 0; i < 20; i++) {
                try {
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    break;
                } catch (RuntimeException e) {
                    // a screen of the process before
                }
            }
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        // a new process: the app's static state as the classes start it
        pfodAppStateService.running = false;
        pfodAppStateService.restartMode = 2;
        DeviceConnection.sessionClosing = false;
        MenuHost.stateService = null;
        // the database of the test before, with its saved menus, is gone with that test
        ConnectionData.database = null;
        ReflectionHelpers.setStaticField(BroadcastRegistry.class, "instance", null);
        AppDriver driver = new AppDriver();
        last = driver;
        Context app = RuntimeEnvironment.getApplication();
        driver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        driver.settle();
        return driver;
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        starts.add(intent);
    }

    public Activity shown() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for about two seconds of app time, following screen changes. */
    public void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Activity top = shown();
            ShadowActivity shadow = Shadows.shadowOf(top);
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top.getPackageName())) {
                start(next);
            } else if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent startIntent = starts.remove(starts.size() - 1);
                // the result stands as it was at finish(), as on Android
                int resultCode = shadow.getResultCode();
                Intent resultData = shadow.getResultIntent();
                done.pause().stop().destroy();
                Shadows.shadowOf(shown()).receiveResult(startIntent, resultCode, resultData);
                stack.get(stack.size() - 1).resume();
            }
        }
    }

    public String screenText() {
        StringBuilder text = new StringBuilder();
        collect(shown().getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Clicks the visible view whose text starts with the prefix, as a finger would. */
    public void click(String prefix) throws Exception {
        View view = find(shown().getWindow().getDecorView(), prefix);
        if (view == null) {
            throw new AssertionError("no \"" + prefix + "\" on " + shown().getClass().getSimpleName()
                    + ":\n" + screenText());
        }
        while (view != null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.hasOnClickListeners() && view.performClick()) {
                break;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        settle();
    }

    /** Picks an options menu entry of the screen on top. */
    public void menu(int id) throws Exception {
        Shadows.shadowOf(shown()).clickMenuItem(id);
        settle();
    }

    static View find(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
