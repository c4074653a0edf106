/*
 * Drives the demo app from its start through the number slider, the text input and the single and
 * multi list screens, checking that what a screen sends reaches the device and comes back when the
 * same screen is opened again, and that back sends nothing. Each test launches a fresh AppDriver,
 * clicks rows by their text, acts on the shown activity and calls settle after each step, so
 * replies and screen changes land before the next assertion. Two tests call the screens' load
 * methods with a copy of the message Bundle, to check byte limits and slider scaling without the
 * device.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.connection.MenuHost;
import au.com.ralmefen.pfodAppBase.MultiListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.SingleListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.TextInputViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

/**
 * The demo's number, text and list screens, from the app's start: each sends what the screen
 * builds, the demo device keeps it and shows it again when the screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {

    /**
     * Settles after the click so the send and any change of screen are done before the caller
     * looks at app.shown().
     */
    private static void accept(AppDriver app) throws Exception {
        app.shown().findViewById(R.id.AcceptButton).performClick();
        app.settle();
    }

    /**
     * The id must name an EditText on the shown screen, or the cast throws.
     */
    private static String field(AppDriver app, int id) {
        return ((EditText) app.shown().findViewById(id)).getText().toString();
    }

    @Test
    public void numberInputSendsTheSliderValueAtItsTop() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Number Input");
        assertTrue(app.shown() instanceof XSliderViewActivity);
        assertTrue(app.screenText().contains("Example Number input screen."));
        // the device's 140 of 0..254, scaled by 0.3937 with units %
        assertEquals("55.12%", field(app, R.id.numericinput_text));

        // At the top of the bar, 254 × 0.3937 = 99.9998, which the field shows as 100.0%.
        SeekBar bar = app.shown().findViewById(R.id.seekBar1);
        assertEquals(254, bar.getMax());
        // The listener is taken from the shadow so setProgress can be framed by start and stop
        // touch calls, as a finger drag would be, rather than being a bare change of progress.
        SeekBar.OnSeekBarChangeListener finger = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(254);
        finger.onStopTrackingTouch(bar);
        assertEquals("100.0%", field(app, R.id.numericinput_text));
        // Accept sends the value and the menu comes back.
        accept(app);
        assertTrue(app.shown() instanceof V2_NewMenuViewActivity);

        // Reopening shows 100.0% rather than the starting 140 steps, so the device kept the value
        // it was sent.
        app.click("Number Input");
        assertEquals("100.0%", field(app, R.id.numericinput_text));
    }

    @Test
    public void numberInputKeepsItsDecimalPointOnAPhoneSetToACommaLocale() throws Exception {
        // The default locale is shared by the whole JVM, so it is saved here and put back in
        // finally for the tests that follow.
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma; the field must still read 55.12 with a point, and
        // Accept must still go through.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppDriver app = AppDriver.launch();
            app.click("Number Input");
            assertEquals("55.12%", field(app, R.id.numericinput_text));
            accept(app);
            assertTrue(app.shown() instanceof V2_NewMenuViewActivity);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void textInputSendsTextOfTheWholeLimit() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Text Input");
        assertTrue(app.shown() instanceof TextInputViewActivity);
        TextView prompt = app.shown().findViewById(R.id.textinput_prompt);
        assertTrue(prompt.getText().toString().startsWith("Example Text Input screen.\n"));
        // <bg 000040> colours the prompt; <b> makes a bold span
        assertEquals(0xff000040, ((ColorDrawable) prompt.getBackground()).getColor());
        // getSpans over characters 0 to 5 finds a span only if one covers the start of the prompt.
        assertTrue(((Spanned) prompt.getText()).getSpans(0, 5, StyleSpan.class).length > 0);
        assertEquals("Hello World\n你好 世界", field(app, R.id.textinput_text));
        assertEquals("Length of text limited to 25", ((MenuHost) app.shown()).toolbar.getSubtitle());

        EditText input = app.shown().findViewById(R.id.textinput_text);
        // This text is 25 ASCII characters, so it fills the 25-byte limit exactly without being
        // cut.
        input.setText("twenty-five bytes of text");
        accept(app);
        assertTrue(app.shown() instanceof V2_NewMenuViewActivity);
        // the text screen's status passed with it
        assertEquals("Connected", ((MenuHost) app.shown()).toolbar.getSubtitle());

        // The field comes back with the sent text, not the starting greeting.
        app.click("Text Input");
        assertEquals("twenty-five bytes of text", field(app, R.id.textinput_text));
    }

    @Test
    public void singleSelectionTapSendsTheLastIndex() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Menus & Lists");
        app.click("Single Selection");
        assertTrue(app.shown() instanceof SingleListSelectionViewActivity);
        // With Accept hidden, a single selection is sent by tapping its row.
        assertEquals(View.GONE, app.shown().findViewById(R.id.AcceptButton).getVisibility());

        // the rows in the prompt's colour on the screen's navy
        ListView rows = app.shown().findViewById(R.id.listview);
        assertEquals(0xffc0c0c0, ((TextView) rows.getChildAt(0)).getCurrentTextColor());
        // Tapping Level 3 sends it and returns to the menu at once.
        app.click("Level 3");
        assertTrue(app.screenText().contains("Single Selection Example"));

        app.click("Single Selection");
        // Level 3 comes back checked at position 2.
        assertEquals(2, ((ListView) app.shown().findViewById(R.id.listview)).getCheckedItemPosition());
    }

    @Test
    public void multiSelectionTapsToggleAndAcceptSendsTheChosen() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Menus & Lists");
        app.click("Multi-selection");
        assertTrue(app.shown() instanceof MultiListSelectionViewActivity);
        ListView rows = app.shown().findViewById(R.id.listview);
        assertEquals(0xffc0c0c0, ((TextView) rows.getChildAt(0)).getCurrentTextColor());
        // Flash is tapped twice, so it toggles back off; Fade on/off and SOS stay chosen until
        // Accept sends them.
        app.click("Fade on/off");
        app.click("Flash");
        app.click("SOS");
        app.click("Flash");
        accept(app);
        assertTrue(app.screenText().contains("Multi-selection Example"));

        app.click("Multi-selection");
        ListView list = app.shown().findViewById(R.id.listview);
        // The kept choices come back checked at positions 0 and 3; the rows between are unchecked,
        // including the twice-tapped one.
        assertTrue(list.isItemChecked(0));
        assertTrue(!list.isItemChecked(1) && !list.isItemChecked(2));
        assertTrue(list.isItemChecked(3));
    }

    @Test
    public void backReturnsToTheMenuAndSendsNothing() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Menus & Lists");
        app.click("Single Selection");
        // Back leaves the screen without sending, so the device has no choice to show when the
        // screen opens again.
        app.shown().onBackPressed();
        app.settle();
        assertTrue(app.shown() instanceof V2_NewMenuViewActivity);
        assertTrue(app.screenText().contains("Single Selection Example"));

        app.click("Single Selection");
        // INVALID_POSITION means no row is checked.
        assertEquals(ListView.INVALID_POSITION,
                ((ListView) app.shown().findViewById(R.id.listview)).getCheckedItemPosition());
    }

    @Test
    public void textInputRefusesReservedCharactersAndCutsToTheByteLimit() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Text Input");
        TextInputViewActivity screen = (TextInputViewActivity) app.shown();
        // The field and limit are read straight from the screen so its input filter can be tried
        // without Accept.
        EditText input = screen.inputField;
        assertEquals(25, screen.maxLength);

        // The filter drops the reserved { } ` | ~ characters and keeps the rest in order.
        input.setText("a{b}c`d|e~f");
        assertEquals("abcdef", input.getText().toString());
        // 28 digits are cut to the first 25.
        input.setText("0123456789012345678901234567");
        assertEquals("0123456789012345678901234", input.getText().toString());
        // three UTF-8 bytes a character: eight fit in 25 bytes
        input.setText("你好你好你好你好你好");
        // Eight characters use 24 bytes; a ninth would need bytes 25 to 27, so it is dropped.
        assertEquals("你好你好你好你好", input.getText().toString());

        // the command's own bytes come off the 251 a reply may hold
        Bundle message = new Bundle((Bundle) screen.text.bundle);
        message.putInt("au.com.ralmefen.pfodAppBase.numericInputMax", 250);
        message.putString("au.com.ralmefen.pfodAppBase.textInputCmd", "0123456789");
        // loadInput rereads the limit and command from the changed message, as it would for a
        // fresh message from the device.
        screen.loadInput(message, false, false);
        // 251 - 10 = 241 bytes are left for the text.
        assertEquals(241, screen.maxLength);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.AcceptButton).getVisibility());

        // a command that leaves no room hides Accept
        message.putString("au.com.ralmefen.pfodAppBase.textInputCmd", new String(new char[251]).replace('\0', 'c'));
        // A 251-byte command leaves 251 - 251 = 0 bytes.
        screen.loadInput(message, false, false);
        assertEquals(View.GONE, screen.findViewById(R.id.AcceptButton).getVisibility());
        // The prompt is replaced by the warning.
        assertTrue(screen.promptView.getText().toString().startsWith("Command is too long"));
    }

    @Test
    public void sliderScalesValuesAndRefusesTypedNumbersOutOfRange() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Number Input");
        XSliderViewActivity screen = (XSliderViewActivity) app.shown();
        EditText number = screen.editText;

        // Text out of range, or not a number, sets an error on the field and leaves current at
        // 140.
        number.setText("100.5");
        assertEquals("Number can not be greater than 100.0", number.getError().toString());
        number.setText("-1");
        assertEquals("Number can not be less than 0.0", number.getError().toString());
        number.setText("many");
        assertNotNull(number.getError());
        assertEquals(140, screen.current);
        // Clears the error so it does not carry over to the typed value below.
        number.setError(null);

        // a typed value goes to the nearest step: 20 / 0.3937 = 50.8, so 51, shown as 20.08%
        number.setText("20");
        // Action 6 is EditorInfo.IME_ACTION_DONE; it commits the typed value to the slider.
        number.onEditorAction(6);
        assertEquals(51, screen.current);
        assertEquals(51, screen.seekBar.getProgress());
        // 51 × 0.3937 = 20.0787, which shows as 20.08%.
        assertEquals("20.08%", number.getText().toString());

        // shown as (current + offset) * scale; the slider runs from min
        Bundle message = new Bundle((Bundle) screen.text.bundle);
        message.putInt("au.com.ralmefen.pfodAppBase.numericInputMin", -10);
        message.putInt("au.com.ralmefen.pfodAppBase.numericInputMax", 10);
        message.putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", 3);
        message.putDouble("au.com.ralmefen.pfodAppBase.numericInputOffset", 5);
        message.putDouble("au.com.ralmefen.pfodAppBase.numericInputScale", 0.5);
        message.putString("au.com.ralmefen.pfodAppBase.numericInputUnit", "V");
        // Worked through: max 10 - (-10) = 20 steps, progress 3 - (-10) = 13, text (3 + 5) × 0.5 =
        // 4.0V, range (-10 + 5) × 0.5 = -2.5 to (10 + 5) × 0.5 = 7.5.
        screen.restoreFromBundle(message, false, false);
        assertEquals("4.0V", number.getText().toString());
        assertEquals(20, screen.seekBar.getMax());
        assertEquals(13, screen.seekBar.getProgress());
        assertEquals(-2.5, screen.minValue, 1e-9);
        assertEquals(7.5, screen.maxValue, 1e-9);
        // -3 is below -2.5, so current keeps 3.
        number.setText("-3");
        assertEquals("Number can not be less than -2.5", number.getError().toString());
        assertEquals(3, screen.current);
        // 1.2 / 0.5 - 5 = -2.6, so step -3
        number.setText("1.2");
        assertEquals(-3, screen.current);
    }
}
