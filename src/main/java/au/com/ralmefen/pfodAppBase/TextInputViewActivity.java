/*
 * Asks the user for a line of text and sends it back to the device together with a command. The
 * command, starting text, prompt and maximum length come from the bundle stored in text.bundle,
 * and handleIntent replaces that bundle with each new message. The prompt's parsed colour, or the
 * highlight colour, fills the prompt and layout backgrounds. The allowed length is capped so that
 * the command plus the text fits 251 UTF-8 bytes. When even the command alone leaves no room, the
 * Accept button is hidden and the prompt explains why.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.i_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.base.ActivityClickListener;

import app.connection.MenuHost;
import app.connection.PfodAppUtils;

import app.handlers.TextWatcherListener;

import app.connection2.CommandSource;
import app.connection2.Colour;
import app.connection2.ColorDefaults;
import app.connection2.DeviceConnection;
import app.connection2.TextParser;
import app.connection2.TextStyleState;
import app.connection2.ArrowState;

import app.drawing.MessageType;

@SuppressLint("Registered")
public class TextInputViewActivity extends MenuHost {

    /**
     * Upper bound on input length. It is replaced from the bundle and then capped by the room left
     * after the command.
     */
    public int maxLength = 250;
    public final String reservedChars = "{}`|~";
    public RelativeLayout contentLayout;
    public EditText inputField;
    public String command;
    public String initialText;
    public TextView promptView;
    public String promptText;
    public boolean inputLocked = false;
    public boolean initialized = false;  

    @Override
    public final synchronized boolean resumeIfReady() {
        if (!super.resumeIfReady()) return false;
        // resumeIfReady colours the prompt from promptText before loadInput reads a new promptText
        // from the bundle.
        setContentLayout(R.layout.text_input, true);
        promptView = (TextView) findViewById(R.id.textinput_prompt);
        contentLayout = (RelativeLayout) findViewById(R.id.relative);

        ArrowState vbs = TextParser.parseText(promptText);
        int color = vbs.getColor();
        if (!vbs.hasColor) {
            color = ColorDefaults.highlightColor.rgb;
        }
        int opaqueColor = 0xff000000 | color; // ensure opaque

        promptView.setBackgroundColor(opaqueColor);
        contentLayout.setBackgroundColor(opaqueColor);  // should match promptView 
        promptView.setTextColor(0xff000000 | ColorDefaults.accentColor.rgb.intValue());
        promptView.setText(TextStyleState.applyColorToSpans(vbs.getText(), color));
        inputField = findViewById(R.id.textinput_text);
        // The code 3 tells the text watcher which handling to apply to this activity's input
        // changes.
        inputField.addTextChangedListener(new app.handlers.TextWatcherListener(3, this));
        Bundle bundle = (Bundle) text.bundle;
        loadInput(bundle, false, false);
        findViewById(R.id.AcceptButton).setOnClickListener(new ActivityClickListener(8, this));
        return true;
    }

    @Override
    public final boolean handleIntent(Bundle bundle, boolean b) {
        MessageType messageType = MessageType.fromBundle(bundle);
        DeviceConnection deviceSession = getConnectionState();
        if (deviceSession == null) {
            quit2();
            return true;
        }

        text.bundle = bundle;
        if (messageType == MessageType.MESSAGE_EMPTY_COMMAND) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean sendCommand(String cmd, app.connection2.CommandSource source) {
        // After a successful send while the input is enabled, an i_2 task with code 18 is queued
        // on the main thread, so it runs after the current call returns.
        boolean sent = super.sendCommand(cmd, source);
        if (sent && inputField.isEnabled()) {
            new Handler(Looper.getMainLooper()).post(new i_2(18, this));
        }
        return sent;
    }
    
    /**
     * Does nothing for an empty bundle, and quits when there is no connection. menuLocked is reset
     * in a finally block even if loading throws.
     */
    public final void loadInput(Bundle bundle, boolean rememberAsOldFrame, boolean reloadingFrame) {
        int size = bundle.size();
        if (size == 0) return;

        DeviceConnection deviceSession = getConnectionState();

        if (deviceSession == null) {
            quit2();
            return;
        }

        try {
            command = bundle.getString("au.com.ralmefen.pfodAppBase.textInputCmd");
            initialText = bundle.getString("au.com.ralmefen.pfodAppBase.textInputText");
            promptText = bundle.getString("au.com.ralmefen.pfodAppBase.textInputPrompt");
            // A missing or non-positive maximum becomes 1024 before the command-length cap is
            // applied.
            maxLength = bundle.getInt("au.com.ralmefen.pfodAppBase.numericInputMax", 1024);
            if (maxLength <= 0) {
                maxLength = 1024;
            }
            inputField.setEnabled(true);
            int color;
            ArrowState vbs = TextParser.parseText(promptText);
            color = vbs.getColor();
            if (!vbs.hasColor) {
                color = ColorDefaults.highlightColor.rgb;
            }
            int opaqueColor = 0xff000000 | color; // ensure opaque

            promptView.setBackgroundColor(opaqueColor);
            contentLayout.setBackgroundColor(opaqueColor);  // should match promptView
            Colour accent = ColorDefaults.accentColor;
            promptView.setTextColor(0xff000000 | accent.rgb.intValue());
            promptView.setText(TextStyleState.applyColorToSpans(vbs.getText(), color));
            // check max length okay for cmd
            int maxAvail = (251 - PfodAppUtils.getUtf8Bytes(command).length);
            if (maxAvail < 1) {
                maxAvail = 0;
            }
            maxLength = Math.min(maxLength, maxAvail);
            // With no room left, the prompt is rebuilt with the warning in front and recoloured,
            // and the Accept button is hidden. maxLength is then reset to 1024, so typing in the
            // field is still allowed.
            if (maxLength <= 0) {
                maxLength = 0; // don't allow accept button
                String msg = "Command is too long to send back to pfodDevice.\nSo Accept button is disabled\n\n";
                promptText = msg + promptText;
                vbs = TextParser.parseText(promptText);
                color = vbs.getColor();
                if (!vbs.hasColor) {
                    color = ColorDefaults.highlightColor.rgb;
                }
                opaqueColor = 0xff000000 | color; // ensure opaque
                promptView.setBackgroundColor(opaqueColor);
                contentLayout.setBackgroundColor(opaqueColor);  // should match promptView 
                promptView.setTextColor(0xff000000 | accent.rgb.intValue());
                promptView.setText(TextStyleState.applyColorToSpans(vbs.getText(), color));
                findViewById(R.id.AcceptButton).setVisibility(View.GONE); // can't let them use the Accept button since command is too long
                maxLength = 1024;
                PfodAppUtils.showErrorToast("Accept Button disabled\nbecause the command is too long");
            } else {
                // When there is room, the cap is shown as a status message, for example "Length of
                // text limited to 248".
                deviceSession.postStatusMessage("Length of text limited to " + maxLength);
            }
            // The starting text is set only after the length checks and the prompt update.
            inputField.setText(initialText);
        } finally {
            deviceSession.menuLocked = false;
        }
    }

}
