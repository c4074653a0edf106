/*
 * Shows the connection's raw data stream as scrolling text under a title sent by the device, and
 * lets the user save that data to a chosen document. On resume it checks for a connection, builds
 * the streaming_raw_data layout, and wires the delete and save buttons. It then colours and sets
 * the title from text.bundle, fills the text from the connection's raw character buffer, registers
 * a receiver for the append-raw-data broadcast, and starts the poll timer. onPause stops the timer
 * and unregisters the receiver, with lock4 guarding the registration flag. A result with request
 * code 23 copies the stored raw data file to the returned Uri.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.i_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.base.ActivityClickListener;
import app.receiver.ActivityDataReceiver;

import app.connection.MenuHost;
import app.connection.PfodAppUtils;

import app.handlers.ClickDispatcher;

import app.connection2.RawDataWriter;
import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;
import app.connection2.ColorDefaults;
import app.connection2.TextParser;
import app.connection2.TextStyleState;
import app.connection2.ArrowState;

import app.ui.ImageUtils;

import app.broadcast.BroadcastRegistry;

import java.io.File;

@SuppressLint("Registered")
public class StreamingRawDataViewActivity extends MenuHost {
    public static final int REQUEST_NONE = 0;
    /**
     * Guards receiverRegistered so that register and unregister never interleave, and the receiver
     * is never registered twice.
     */
    public final Object lock4 = new Object();
    public ScrollView scrollView;
    public TextView textView;
    public DeviceConnection session;
    public ActivityDataReceiver receiver = null;
    /**
     * True only between a registration and the matching unregister in onPause.
     */
    public boolean receiverRegistered = false;
    public TextView promptView;

    @Override
    public final synchronized boolean resumeIfReady() {
        // Returns false without building the screen when the base class is not ready or there is
        // no connection.
        if (!super.resumeIfReady()) return false;

        DeviceConnection session = getConnectionState();
        if (session == null) {
            quit2();
            return false;
        }

        setContentLayout(R.layout.streaming_raw_data, false);
        scrollView = findViewById(R.id.rawdata_scrollview);
        session.syncSettings();
        Button button = findViewById(R.id.ButtonDeleteFile);
        button.setTextColor(Color.BLACK);
        button.setBackgroundDrawable(ImageUtils.defaultBorder);
        // The numeric codes select which action each button listener runs; both buttons here use
        // code 7.
        button.setOnClickListener(new ActivityClickListener(7, this));
        button = findViewById(R.id.ButtonSaveFile);
        button.setTextColor(Color.BLACK);
        button.setBackgroundDrawable(ImageUtils.defaultBorder);
        button.setOnClickListener(new ClickDispatcher(this, 7, session));
        textView = findViewById(R.id.rawdata_text);
        promptView = findViewById(R.id.rawdata_prompt);
        textView.setMovementMethod(new ScrollingMovementMethod());
        receiver = new ActivityDataReceiver(4, this);
        Bundle bundle = (Bundle) text.bundle;
        // applyTitle needs promptView and textView, so it must run after the findViewById calls
        // above.
        applyTitle(bundle, true, true);
        updateText();
        // Posting to the scroll view queues the task until after layout, rather than running it
        // immediately.
        scrollView.post(new i_2(17, this));
        registerRawDataReceiver();
        // The poll timer starts after the receiver is registered, and onPause reverses the two in
        // the opposite order.
        session.setPollTimer(true);
        return true;
    }

    @Override
    public final boolean handleIntent(Bundle bundle, boolean replay) {
        if (getConnectionState() == null) {
            quit2();
            return true;
        }
        return false;
    }

    /**
     * Returns early on an empty bundle, which leaves menuLocked untouched. Otherwise the title
     * text sets the prompt colours and text, the raw text is refreshed, and menuLocked is cleared
     * in a finally block.
     */
    public final void applyTitle(Bundle bundle, boolean rememberAsOldFrame, boolean reloadingFromBundle) {
        if (bundle.size() == 0) return;
        DeviceConnection session = getConnectionState();
        if (session == null) {
            quit2();
            return;
        }
        try {
            String title = bundle.getString("au.com.ralmefen.pfodAppBase.rawDataTitle");
            ArrowState titleState = TextParser.parseText(title);
            int color = titleState.getColor();
            // A title with no colour of its own falls back to the highlight colour. Either way,
            // OR-ing in 0xff000000 makes the background opaque.
            if (!titleState.hasColor) color = ColorDefaults.highlightColor.rgb;
            promptView.setBackgroundColor(0xff000000 | color);
            promptView.setTextColor(0xff000000 | ColorDefaults.accentColor.rgb.intValue());
            promptView.setText(TextStyleState.applyColorToSpans(titleState.getText(), color));
            updateText();
        } finally {
            session.menuLocked = false;
        }
    }

    /**
     * Registers only when not already registered, so calling this on every resume adds at most one
     * registration.
     */
    public final void registerRawDataReceiver() {
        synchronized (lock4) {
            if (!receiverRegistered) {
                BroadcastRegistry registry = BroadcastRegistry.getInstance(getApplication().getApplicationContext());
                IntentFilter filter = new IntentFilter();
                filter.addAction("au.com.ralmefen.pfodAppBase.appendRawDataIntentFilter");
                registry.register(receiver, filter);
                receiverRegistered = true;
            }
        }
    }

    /**
     * Rebuilds the text from the first rawDataReadIndex characters of the buffer. Reading under
     * rawDataLock keeps the buffer and its index consistent during the copy.
     */
    public final void updateText() {
        DeviceConnection session = getConnectionState();
        if (session == null) {
            quit2();
            return;
        }
        TextView view = textView;
        synchronized (session.rawDataLock) {
            view.setText(new String(session.rawDataChars, 0, session.rawDataReadIndex));
        }
        textView.invalidate();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only an OK result with data and request code 23 saves. The source file is the
            // sanitized connection name plus ".txt" in the app's files directory.
            if (requestCode == 23) {
                Uri uri = data.getData();
                DeviceConnection conn = session;
                if (conn == null) return;
                
                String name = PfodAppUtils.sanitizeFileName(conn.deviceSettings.getConnectionName());
                String srcName = name + ".txt";
                File src = new File(getApplicationContext().getFilesDir(), srcName);
                
                boolean saved = saveRawDataToUri(uri, src);
                
                int msgId = saved ? R.string.rawdata_save_ok : R.string.rawdata_save_error;
                session.showMessage(getApplication().getString(msgId), 3);
            }
        }
    }
    
    /**
     * Holds loggerLock throughout. Pending data is flushed and the writer is finished and detached
     * under writeLock before the copy. Afterwards a new writer is started whatever the copy's
     * result, and that result is returned.
     */
    private boolean saveRawDataToUri(Uri uri, File src) {
        synchronized (ConnectionData.loggerLock) {
            session.flushRawData();
            DeviceConnection conn = session;
            synchronized (RawDataWriter.writeLock) {
                RawDataWriter writer = conn.rawDataWriter;
                if (writer != null) {
                    writer.finish();
                    conn.rawDataWriter = null;
                }
            }
            boolean result = PfodAppUtils.saveFileToUri(uri, src, this);
            session.initRawDataWriter();
            return result;
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.raw_data) {
                item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        DeviceConnection session = getConnectionState();
        if (session != null) session.setPollTimer(false);
        synchronized (lock4) {
            if (receiverRegistered) {
                try {
                    BroadcastRegistry.getInstance(getApplication().getApplicationContext())
                            .unregister(receiver);
                } catch (Throwable ignored) {
                }
                receiverRegistered = false;
            }
        }
        super.onPause();
    }

}
