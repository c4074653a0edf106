/*
 * Background service that keeps the app's connection state across activities. It owns a
 * ConnectionData store, a stack of ActivityEntry items and the current DeviceConnection, and hands
 * itself to clients through the ServiceBinder returned from onBind. onCreate resets the store and
 * builds the activity list, so markClass and pushClass need onCreate to have run first.
 * recreateConnection rebuilds the connection, but only while no connection is being made or is
 * connected. Messages are shown as toasts posted to the main thread, and in sticky restart mode
 * onCreate first puts the service in the foreground.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.j_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.broadcast.BroadcastRegistry;

import app.connection.MainActivity;
import app.connection.PfodAppUtils;

import app.connection2.ActivityEntry;
import app.connection2.EntryList;
import app.connection2.GattManager;
import app.connection2.ConnectionData;
import app.connection2.ConnectionState;
import app.connection2.DeviceConnection;
import app.connection2.ToastTask;
import app.connection2.ServiceBinder;
import app.connection2.MessageListener;

import app.fragment.FragmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import navigation.NavigationRowType;

import style.RowStyle;

@SuppressLint("Registered")
public class pfodAppStateService extends Service implements MessageListener {
    /**
     * Static, so every instance shares it, and reset clears it.
     */
    public static volatile boolean running = false;
    /**
     * Static restart setting read by onCreate: only START_STICKY there posts the foreground
     * notification, and resetRestartMode puts it back to START_NOT_STICKY.
     */
    public static int restartMode = Service.START_NOT_STICKY;

    public Class targetClass;

    /**
     * Written under stateLock in onCreate; volatile so the cleared value is seen on other threads.
     */
    public volatile boolean pending = false;
    public final Object stateLock = new Object();

    public static final Object lock = new Object();

    public boolean keepAlive;
    public ConnectionState connectionState = ConnectionState.STATE_CONNECTION_NONE;
    public Application application;
    public final ConnectionData stateStore = new ConnectionData();

    /**
     * Clears the static running flag as well as the shared state store; synchronized on this
     * service, like onCreate, which calls it.
     */
    public final synchronized void reset() {
        running = false;
        stateStore.reset(this);
    }

    public boolean enabled = true;
    /**
     * Volatile, so the null set by recreateConnection and the new connection that replaces it are
     * seen on other threads; onDestroy closes its session only if it is non-null.
     */
    public volatile DeviceConnection connection;
    public GattManager helper;
    public EntryList activityState;
    public boolean active;
    public boolean useHelper = false;

    /**
     * Built with this service, and onBind returns this same instance to every client.
     */
    public final ServiceBinder binder = new ServiceBinder(this);

    public pfodAppStateService() {
        new ArrayList<>();
        targetClass = null;
        keepAlive = true;
    }

    @Override
    public final synchronized void onCreate() {
        super.onCreate();
        // The foreground notification is posted before reset and the rest of the setup, and only
        // in sticky mode.
        if (restartMode == Service.START_STICKY) {
            startForegroundNotification();
        }

        reset();
        // pending is written under stateLock, its own lock, even though this method already holds
        // the service monitor.
        synchronized (stateLock) {
            pending = false;
        }

        connectionState = ConnectionState.STATE_CONNECTION_NONE;
        application = getApplication();
        // A fresh activity list on each create; markClass and pushClass dereference it, so they
        // rely on this line having run.
        activityState = new EntryList();
        BroadcastRegistry.getInstance(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Always START_NOT_STICKY whatever restartMode holds, so this return value never asks the
        // system to recreate the service after it is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // pfodAppStateService methods

    @Override
    public final void onDestroy() {
        // at minimum cancel foreground
        stopForeground(true);
        // connection is null until createConnection has run, and it is set to null again when
        // recreateConnection starts a rebuild.
        if (connection != null) {
            connection.closeSession();
        }
        super.onDestroy();
    }

    @Override
    public final void showMessage(String message, int length) {
        // Posting to a Handler on the main looper lets callers on any thread show a toast, since a
        // toast needs a looper thread.
        new Handler(Looper.getMainLooper()).post(
                new ToastTask(this, message, stateStore, length)
        );
    }

    @Override
    public final File getFilesDir() {
        // Uses the application captured in onCreate, so calling this before onCreate would
        // dereference a null field.
        return application.getApplicationContext().getFilesDir();
    }

    public final synchronized ConnectionData getStateStore() {
        return stateStore;
    }

    /**
     * Marks an existing entry for cls as paused without reordering the stack; viewer activities
     * are ignored, and nothing happens when indexOf finds no match.
     */
    public final void markClass(Class<?> cls) {
        if (PfodAppUtils.isViewerActivity(cls)) {
            return;
        }
        ActivityEntry key = new ActivityEntry(cls);
        int ind = activityState.indexOf(key);
        if (ind >= 0) {
            ((ActivityEntry) activityState.get(ind)).paused = true;
        }

    }

    public final void pushClass(Class<?> cls) {
        if (PfodAppUtils.isViewerActivity(cls)) {
            return;
        }
        ActivityEntry key = new ActivityEntry(cls);
        while (activityState.remove(key)) ;
        activityState.push(key);
    }

    public final synchronized void recreateConnection() {
        // Leaves a connecting or connected session alone; in any other state the old reference is
        // dropped and a new one is built.
        if (connectionState != ConnectionState.STATE_SMS_CONNECTING
                && connectionState != ConnectionState.STATE_CONNECTING
                && connectionState != ConnectionState.STATE_CONNECTED
        ) {
            connection = null;
            int maxTries = 7;
            int tryCount = 0;
            boolean ok = false;
            // Up to seven attempts, and only OutOfMemoryError is caught; between attempts the code
            // asks for a garbage collection and sleeps 10 ms. If attempts one to six fail and the
            // seventh fails too, that seventh error is rethrown and connection stays null. Any
            // other exception propagates on the first attempt.
            while (ok == false && tryCount < maxTries) {
                tryCount++;
                try {
                    createConnection();
                    ok = true;
                } catch (OutOfMemoryError e) {
                    if (tryCount == maxTries) {
                        throw e;
                    } else {
                        // free memory and retry
                        System.gc();
                        try {
                            Thread.sleep(10);
                        } catch (Throwable th) {
                            // ok
                        }
                    }
                }
            }
        }
    }

    public final synchronized void createConnection() {
        // Passes the shared state store and this service, which implements MessageListener;
        // synchronized on the service like recreateConnection.
        connection = new DeviceConnection(getApplication(), getStateStore(), this);
    }

    /**
     * Turning the helper off only clears useHelper; an existing GattManager is kept and reused
     * when it is turned on again.
     */
    public final void setHelperEnabled(boolean enabled) {
        useHelper = enabled;
        if (enabled && helper == null) {
            helper = new GattManager(this);
        }
    }


    public final synchronized void resetRestartMode(MainActivity mainActivity) {
        // Only a non-null MainActivity switches the static mode back to non-sticky; a null
        // argument leaves it as it is.
        if (mainActivity != null) {
            restartMode = Service.START_NOT_STICKY;
        }
    }


    /**
     * Registers a notification channel, then puts the service in the foreground with an ongoing,
     * silent notification titled as running in background. Many builder values are copied from a
     * freshly made Notification and so carry its defaults.
     */
    public final void startForegroundNotification() {
        // do this to show a notification when running in background
        String NOTIFICATION_CHANNEL_ID = "au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService";
        String channelName = "pfodAppStateService";
        // IMPORTANCE_NONE keeps the channel from making sound or showing a heads-up; re-creating a
        // channel that already exists with this id does not change its importance.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        // build the notification the way NotificationCompat does
        List<Object> actions = new ArrayList<>();
        List<Object> persons = new ArrayList<>();
        List<Object> carActions = new ArrayList<>();
        Notification notification = new Notification();
        // The fields set here feed the Builder below; unset ones such as contentView, vibrate and
        // the LED values stay at their Notification defaults.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        List<String> people = new ArrayList<>();
        List peopleToAdd = people;

        // Sets the ongoing flag, which setOngoing reads back below as true.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher_pfodapp;
        new ArrayList<>();
        Bundle extras = new Bundle();
        // SDK level used for the branches below: before P, P and above, and Q and above.
        int ver = Build.VERSION.SDK_INT;
        Notification.Builder b = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        b.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle("pfodApp is running in background")
                .setContentText(null)
                .setContentInfo(null)
                .setContentIntent(null)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null)
                .setNumber(0)
                .setProgress(0, 0, false);
        // PRIORITY_HIGH only matters before notification channels; on channel-based versions the
        // channel's importance decides.
        b.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_HIGH);
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            FragmentUtils.throwClassCast(actionIterator.next());
            throw null;
        }
        b.setShowWhen(true);
        b.setLocalOnly(false)
                .setGroup(null)
                .setGroupSummary(false)
                .setSortKey(null);
        b.setCategory(Notification.CATEGORY_SERVICE)
                .setColor(Color.TRANSPARENT)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(null)
                .setSound(notification.sound, notification.audioAttributes);
        if (ver < Build.VERSION_CODES.P) {
            List<String> peopleList = new ArrayList<>(persons.size());
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                FragmentUtils.throwClassCast(personIterator.next());
                throw null;
            }
            peopleToAdd = j_2.K(peopleList, people);
        }
        if (peopleToAdd != null && !peopleToAdd.isEmpty()) {
            for (String person : (List<String>) peopleToAdd) {
                b.addPerson(person);
            }
        }
        Bundle carExtenderBundle;
        if (carActions.size() > 0) {
            carExtenderBundle = new Bundle();
            Bundle carExtrasClone = carExtenderBundle.getBundle("android.car.EXTENSIONS");
            if (carExtrasClone == null) {
                carExtrasClone = new Bundle();
            }
            Bundle carExtenders = new Bundle(carExtrasClone);
            Bundle getActionsBundle = new Bundle();
            if (carActions.size() > 0) {
                Integer.toString(0);
                FragmentUtils.throwClassCast(carActions.get(0));
                Object style = RowStyle.sharedObject;
                new Bundle();
                throw null;
            }
            carExtrasClone.putBundle("invisible_actions", getActionsBundle);
            carExtenders.putBundle("invisible_actions", getActionsBundle);
            carExtenderBundle.putBundle("android.car.EXTENSIONS", carExtrasClone);
            extras.putBundle("android.car.EXTENSIONS", carExtenders);
        } else {
            // With no car actions, setExtras below receives null.
            carExtenderBundle = null;
        }

        b.setExtras(carExtenderBundle).setRemoteInputHistory((CharSequence[]) null);
        b.setBadgeIconType(Notification.BADGE_ICON_NONE)
                .setSettingsText(null)
                .setShortcutId(null)
                .setTimeoutAfter(0L)
                .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // The tested string is a non-empty literal, so this block always runs and clears sound,
        // defaults, lights and vibration on the builder.
        if (!TextUtils.isEmpty("au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService")) {
            b.setSound(null)
                    .setDefaults(0)
                    .setLights(0, 0, 0)
                    .setVibrate(null);
        }

        if (ver >= Build.VERSION_CODES.P) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                FragmentUtils.throwClassCast(personIterator.next());
                throw null;
            }
        }

        // Applied only from API 29 (Q) on.
        if (ver >= Build.VERSION_CODES.Q) {
            NavigationRowType.applyApi29Flag(b, true);
            NavigationRowType.applyApi29Defaults(b);
        }

        notification = b.build();
        // startForeground needs a non-zero id; onDestroy removes this notification with
        // stopForeground(true).
        startForeground(2, notification);
    }



}
