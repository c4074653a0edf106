/*
 * Slider screen for entering a number. handleIntent stores the incoming bundle in text.bundle, and
 * resumeIfReady builds the layout, colours the prompt and wires the listeners. restoreFromBundle
 * then reads the command, integer range, scale, offset and unit from that bundle and fills the
 * text field and seek bar. checkInput parses typed text as a scaled value, checks it against
 * minValue and maxValue, converts it back to an integer position and writes that into the bundle.
 * sendProgress sends the command with a position only while valueChanged is set, and ordinary
 * sendCommand calls are always tagged as a back press.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.MenuHost;
import app.connection.ImeBackListener;
import app.connection.SliderSeekListener;

import app.handlers.EditorActionHandler;
import app.handlers.FocusHandler;
import app.handlers.TextWatcherListener;
import app.handlers.TouchHandler;

import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.CommandSource;
import app.connection2.DeviceConnection;
import app.connection2.TextStyleState;
import app.connection2.TextParser;

import app.menu.MenuItem2;

import app.drawing.MessageType;

import app.base.ActivityClickListener;

@SuppressLint("Registered")
public class XSliderViewActivity extends MenuHost implements ImeBackListener {

    public EditTextBack editText;
    public TextView promptView;
    public LinearLayout inputLayout;
    public String prompt;
    public String command;
    public int current; // value in units of scale as integer
    /**
     * Integer range read from the bundle; restoreFromBundle swaps min and max if they arrive
     * reversed.
     */
    public int min;
    public int max;
    public String unit = "";
    /**
     * The displayed value is (position + offset) * scale; position 25 with offset 0 and scale 0.1
     * shows 2.5.
     */
    public double scale = 1.0;
    public boolean addPlusSign = false;
    public double offset = 0.0;
    /**
     * Scaled bounds in display units, kept so that minValue <= maxValue even when scale is
     * negative.
     */
    public double minValue = 0.0;
    public double maxValue = 1.0;
    /**
     * Formatted bound strings used in the range hint and the error texts.
     */
    public String minText = "0";
    public String maxText = "1";
    /**
     * While true, checkInput returns without doing anything.
     */
    public boolean busy = false;
    public SeekBar seekBar;
    /**
     * checkInput clears this before it validates and sets it again only for accepted input;
     * sendProgress sends nothing while it is false.
     */
    public boolean valueChanged = false;

    @Override
    public final synchronized boolean resumeIfReady() {
        // Returns false, with no layout change, until the base class reports ready.
        if (super.resumeIfReady() == false) {
            //not ready yet
            return false;
        }
        setContentLayout(R.layout.x_slider_input, true);

        promptView = findViewById(R.id.numericinput_prompt);
        inputLayout = findViewById(R.id.linearLayout);
        // parse prompt for bgColor
        ArrowState styledText;
        styledText = TextParser.parseText(prompt);
        int bgColor = styledText.getColor();
        if (styledText.hasColor == false) {
            bgColor = ColorDefaults.highlightColor.rgb;
        }
        // ORing in 0xFF000000 sets the alpha byte to 255 and keeps the RGB, so 0x00336699 becomes
        // 0xFF336699.
        int fullOpaque = 0xFF000000;
        bgColor = bgColor | fullOpaque; // force fully opaque
        promptView.setBackgroundColor(bgColor);
        inputLayout.setBackgroundColor(bgColor);
        promptView.setTextColor(ColorDefaults.accentColor.rgb.intValue() | fullOpaque);
        CharSequence str = TextStyleState.applyColorToSpans(styledText.getText(), bgColor);
        promptView.setText(str);

        editText = (EditTextBack) findViewById(R.id.numericinput_text);
        editText.setOnEditTextImeBackListener(this);
        editText.setOnEditorActionListener(new EditorActionHandler(this, 1));
        editText.setOnTouchListener(new TouchHandler(1, this));
        editText.setOnFocusChangeListener(new FocusHandler(this, 1));
        editText.addTextChangedListener(new TextWatcherListener(4, this));

        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(new SliderSeekListener(this));

        // This is the bundle stored by handleIntent; the restore fills the views just looked up,
        // so it must come after the findViewById calls.
        Bundle savedInstanceState = (Bundle) text.bundle;
        restoreFromBundle(savedInstanceState, false, false);

        ImageButton but = findViewById(R.id.AcceptButton);
        but.setOnClickListener(new ActivityClickListener(9, this));
        return true;
    }

    @Override
    public final boolean handleIntent(Bundle savedInstanceState, boolean recoverable) {
        MessageType messageType = MessageType.fromBundle(savedInstanceState);
        DeviceConnection connection = getConnectionState();
        // With no connection the screen quits and reports the intent as handled.
        if (connection == null) {
            quit2();
            return true;
        }
        // The bundle is saved before the empty-command check, so resumeIfReady can read it later;
        // an empty command backs out instead, and false is returned only for an ordinary bundle.
        text.bundle = savedInstanceState;
        if (messageType == MessageType.MESSAGE_EMPTY_COMMAND) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final boolean sendCommand(String cmdStr, CommandSource webRefreshOnFinish) {
        // always sent as BACK_PRESSED
        return super.sendCommand(cmdStr, CommandSource.BACK_PRESSED);
    }

    public final void restoreFromBundle(Bundle savedInstanceState, boolean isUpdate, boolean recycle) {
        // An empty bundle or a missing connection returns before the try, so the finally does not
        // run and menuLocked keeps its value.
        if (savedInstanceState.size() == 0) {
            return;
        }
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return;
        }
        try {
            command = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.numericInputCmd");
            max = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.numericInputMax");
            current = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.numericInputCurrent");
            min = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.numericInputMin");
            prompt = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.numericInputPrompt");
            scale = savedInstanceState.getDouble("au.com.ralmefen.pfodAppBase.numericInputScale");
            addPlusSign = savedInstanceState.getBoolean("au.com.ralmefen.pfodAppBase.numericAddPlusSign");
            offset = savedInstanceState.getDouble("au.com.ralmefen.pfodAppBase.numericInputOffset");
            unit = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.numericInputUnit");

            // parse prompt for bgColor
            ArrowState styledText;
            styledText = TextParser.parseText(prompt);
            int bgColor = styledText.getColor();
            if (styledText.hasColor == false) {
                bgColor = ColorDefaults.highlightColor.rgb;
            }
            int fullOpaque = 0xFF000000;
            bgColor = bgColor | fullOpaque; // force fully opaque
            promptView.setBackgroundColor(bgColor);
            inputLayout.setBackgroundColor(bgColor);
            promptView.setTextColor(ColorDefaults.accentColor.rgb.intValue() | fullOpaque);
            CharSequence str = TextStyleState.applyColorToSpans(styledText.getText(), bgColor);
            promptView.setText(str);

            editText.setEnabled(true);

            // Example: min 10, max 0 and current 20 become min 0 and max 10, and current is
            // clamped to 10.
            if (min > max) {
                int t = min;
                min = max;
                max = t;
            }
            if (current > max) {
                current = max;
            }
            if (current < min) {
                current = min;
            }

            // Only an infinite scale is replaced here; the message goes out through the
            // connection.
            if (Double.isInfinite(scale)) {
                // default to a factor of 1 if scale is not a number
                connection.showMessage("Scale invalid number, replaced with 1.0" , 3);
                scale = 1.0;
            }
            if (Double.isInfinite(offset)) {
                // default to an offset of 0 if offset is not a number
                connection.showMessage("Offset invalid number, replaced with 0.0" , 3);
                offset = 0.0;
            }    // scale and offset applied to min and max after scale and offset figured out
            // Example: min 0, max 100, offset 0 and scale 0.1 give minValue 0.0 and maxValue 10.0.
            minValue = (min + offset)*scale;
            maxValue = (max + offset)*scale;
            // check for 0
            if (min == -offset) {
                minText = "0.0";
                minValue = 0;
            }
            if (max == -offset) {
                maxText = "0.0";
                maxValue = 0;
            }
            // A negative scale reverses the bounds: min 0, max 10 and scale -1 give 0 and -10,
            // which are swapped here to -10 and 0.
            if (maxValue < minValue) {
                double t = minValue;
                minValue = maxValue;
                maxValue = t;
            }

            // do scale and mapping for current here

            minText = MenuItem2.createItem("","",(scale < 0) ? max : min, scale, "", addPlusSign, offset).toString();
            maxText = MenuItem2.createItem("","",(scale < 0) ? min : max, scale, "", addPlusSign, offset).toString();
            ArrowState b = MenuItem2.createItem("", unit, current, scale, "", addPlusSign, offset);
            // busy while the field is written (here and by setInputType below), so the text
            // watcher does not check the formatted value (with its units) as typed input.
            busy = true;
            editText.setText(b.getText().toString());
            connection.showMessage("Number between " + minText + " and " + maxText, 3);
            valueChanged = true;
            // The seek bar starts at 0, so positions are shifted by min: min -5, max 5 and current
            // 0 give max 10 and progress 5.
            seekBar.setMax(max-min);
            seekBar.setProgress(current-min);

            // set numeric keyboard flag
            if ((Math.abs(maxValue) >= 100000.0) || (Math.abs(minValue) > 0.0 && Math.abs(minValue) < 0.001)) {
                // use regular keyboard
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            busy = false;
        } finally {
            // Runs on normal exit and on exceptions inside the try, so menuLocked is cleared once
            // a connection has been found.
            connection.menuLocked = false;
        }
    }

    // validates the typed value and maps it to the slider position
    public static void checkInput(XSliderViewActivity activity, String valStr) {
        if (activity.getConnectionState() == null) {
            activity.quit2();
        } else if (!activity.busy) {
            // Cleared first, so a rejected value leaves nothing for sendProgress to send.
            activity.valueChanged = false;
            double scaledValue = (activity.current + activity.offset) * activity.scale;
            // An empty field keeps the scaled value of the current position.
            if (valStr.length() > 0) {
                try {
                    scaledValue = Double.parseDouble(valStr);
                } catch (Throwable e) {
                    activity.editText.setError("Number must between " +
                            activity.minText +
                            " and " +
                            activity.maxText + " (inclusive)");
                    return;
                }
            }
            if (scaledValue < activity.minValue) {
                activity.editText.setError("Number can not be less than " +
                        activity.minText);
            } else if (scaledValue > activity.maxValue) {
                activity.editText.setError("Number can not be greater than " +
                        activity.maxText);
            } else {
                // round to the nearest slider position
                activity.current = (int) Math.floor(scaledValue / activity.scale - activity.offset + .5); //Java round does floor(x+0.5)
                // Clamps keep the rounded position inside min..max.
                if (activity.current < activity.min) {
                    activity.current = activity.min;
                }
                if (activity.current > activity.max) {
                    activity.current = activity.max;
                }
                activity.valueChanged = true;
                ((Bundle) activity.text.bundle).putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", activity.current);
            }
        }
    }

    /**
     * Sends command + "`" + progress. progress is the integer value (min..max) that the slider holds.
     */
    public static void sendProgress(XSliderViewActivity xSliderViewActivity, int progress) {
        // Example: command "A" and progress 7 send "A`7"; nothing is sent unless the last input
        // was accepted or restoreFromBundle set the flag.
        if (xSliderViewActivity.valueChanged) {
            String tmp = xSliderViewActivity.command + "`" + progress;
            // Goes through sendCommandDirect so the NORMAL source is kept instead of being
            // replaced by BACK_PRESSED.
            xSliderViewActivity.sendCommandDirect(tmp, CommandSource.NORMAL);
        }
        return;
    }

    // bypasses the BACK_PRESSED override of sendCommand
    private boolean sendCommandDirect(String cmdStr, CommandSource source) {
        return super.sendCommand(cmdStr, source);
    }

}
