/*
 * Shows the connection's captured raw data as scrolling text and lets the user copy it to a
 * document they choose. Each resume checks for a live connection, builds the streaming_raw_data
 * layout, wires the delete and save buttons, and fills the text from the connection's raw
 * character buffer. It then registers a receiver for the append-raw-data broadcast and starts the
 * connection's poll timer; onPause stops the timer and unregisters the receiver. A result with
 * request code 23 copies the app's stored raw data file to the returned Uri.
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
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.i_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.base.ActivityClickListener;
import app.receiver.ActivityDataReceiver;

import app.connection.ConnectionActivity;
import app.connection.PfodAppUtils;

import app.handlers.ClickDispatcher;

import app.connection2.RawDataWriter;
import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;

import app.ui.ImageUtils;

import app.broadcast.BroadcastRegistry;

import java.io.File;

@SuppressLint("Registered")
public class RawDataViewActivity extends ConnectionActivity {
    public static final int REQUEST_NONE = 0;
    /**
     * Guards receiverRegistered so that registering and unregistering the receiver never
     * interleave, and the receiver is never registered twice.
     */
    public final Object lock3 = new Object();
    public ScrollView scrollView;
    public TextView textView;
    public DeviceConnection session;
    public TextView promptView;
    public ActivityDataReceiver receiver = null;
    /**
     * True only between a registration in registerRawDataReceiver and the matching unregister in
     * onPause.
     */
    public boolean receiverRegistered = false;

    @Override
    public final synchronized boolean resumeIfReady() {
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
        // The numeric codes passed to the delete and save listeners select which action each
        // listener runs for this activity.
        button.setOnClickListener(new ActivityClickListener(5, this));
        button = findViewById(R.id.ButtonSaveFile);
        button.setTextColor(Color.BLACK);
        button.setBackgroundDrawable(ImageUtils.defaultBorder);
        button.setOnClickListener(new ClickDispatcher(this, 6, session));
        textView = findViewById(R.id.rawdata_text);
        promptView = findViewById(R.id.rawdata_prompt);
        textView.setMovementMethod(new ScrollingMovementMethod());
        receiver = new ActivityDataReceiver(3, this);
        Object bundle = text.bundle;
        DeviceConnection deviceConnection = getConnectionState();
        if (deviceConnection == null) {
            quit2();
        } else {
            try {
                promptView.setText("Raw Data View");
                updateText();
            } finally {
                // The session's menuLocked flag is reset in a finally block, so it is cleared even
                // if setting the prompt or text throws.
                deviceConnection.menuLocked = false;
            }
        }

        updateText();
        // Posting to the scroll view queues the task until after the view has been laid out,
        // rather than running it now.
        scrollView.post(new i_2(16, this));
        // The poll timer starts only after the receiver is registered, and onPause stops the timer
        // before unregistering.
        registerRawDataReceiver();
        session.setPollTimer(true);
        return true;
    }

    @Override
    public final void onPause() {
        DeviceConnection session = getConnectionState();
        if (session != null) session.setPollTimer(false);
        synchronized (lock3) {
            if (receiverRegistered) {
                try {
                    BroadcastRegistry.getInstance(getApplication().getApplicationContext())
                            .unregister(receiver);
                } catch (Throwable ignored) {}
                receiverRegistered = false;
            }
        }
        super.onPause();
    }
    @Override
    public final boolean handleIntent(Bundle bundle, boolean replay) {
        if (getConnectionState() == null) {
            quit2();
            return true;
        }
        return false;
    }
    public final void registerRawDataReceiver() {
        synchronized (lock3) {
            if (!receiverRegistered) {
                BroadcastRegistry registry = BroadcastRegistry.getInstance(getApplication().getApplicationContext());
                IntentFilter filter = new IntentFilter();
                filter.addAction("au.com.ralmefen.pfodAppBase.appendRawDataIntentFilter");
                registry.register(receiver, filter);
                receiverRegistered = true;
            }
        }
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Rebuilds the whole text from the first rawDataReadIndex characters of the buffer. For
     * example, an index of 0 gives empty text, and an index of 12 shows the first 12 characters.
     */
    public final void updateText() {
        DeviceConnection session = getConnectionState();
        if (session == null) {
            quit2();
            return;
        }
        TextView view = textView;
        // The copy is made under rawDataLock so the buffer and its index are read as one
        // consistent pair.
        synchronized (session.rawDataLock) {
            view.setText(new String(session.rawDataChars, 0, session.rawDataReadIndex));
        }
        textView.invalidate();
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only an OK result that carries data and has request code 23 triggers a save.
            if (requestCode == 23) {
                Uri uri = data.getData();
                DeviceConnection conn = session;
                if (conn == null) return;
                
                String name = PfodAppUtils.sanitizeFileName(conn.deviceSettings.getConnectionName());
                String srcName = name + ".txt";
                // The source is the connection name passed through sanitizeFileName plus ".txt",
                // inside the app's private files directory.
                File src = new File(getApplicationContext().getFilesDir(), srcName);
                
                boolean saved = saveRawDataToUri(uri, src);
                
                int msgId = saved ? R.string.rawdata_save_ok : R.string.rawdata_save_error;
                session.showMessage(getApplication().getString(msgId), 3);
            }
        }
    }
    
    /**
     * Holds loggerLock for the whole save. Pending raw data is flushed, then the writer is
     * finished and detached under writeLock, so no writer is attached while the file is copied. A
     * new writer is started afterwards whether or not the copy succeeded.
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
}
