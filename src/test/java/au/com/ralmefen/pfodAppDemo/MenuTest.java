/*
 * Checks the demo's menus end to end and the menu parser on its own. The first tests launch the
 * app through AppDriver, click rows by the start of their text and wait until the device's reply
 * shows a named row. The rule tests feed command strings byte by byte into a CommandParser whose
 * host and listener are dynamic proxies, and read the parsed PfodMessage from a static slot. Rows
 * are found by building each adapter view afresh, so rows scrolled out of view count. The waits
 * are bounded, so a reply that never comes makes the following assertion fail rather than hang the
 * test.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import app.connection2.AppHost;
import app.connection2.CommandSource;
import app.connection2.PfodCommand;
import app.drawing.CommandParser;
import app.drawing.MenuListener;
import app.menu.ControlItem;
import app.menu.PfodMessage;
import app.menu.RowSubtype;
import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;
import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.SingleListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

/** The demo's menus: the first menu, the rows of each kind, buttons, sliders, updates and back. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void firstMenuShowsFromTheStartWithItsRowsAndNoFormatError() throws Exception {
        AppDriver app = launch();
        V2_NewMenuViewActivity menu = (V2_NewMenuViewActivity) app.shown();
        String text = app.screenText();
        assertTrue(text, text.contains("pfodApp Demo") && text.contains("Menus & Lists")
                && text.contains("Number Input") && text.contains("Text Input"));
        // No Error text means the menu's format parsed without a format error line.
        assertFalse(text, text.contains("Error"));
        // <bg 000040> is the menu's own colour
        assertEquals(0xFF000040, ((ColorDrawable) menu.promptView.getBackground()).getColor());

        // Opening Menus & Lists waits until its Single Selection Example row shows.
        click(app, "Menus & Lists", "Single Selection Example");
        assertTrue(app.screenText().contains("Examples of Menus, Single and Multi-selection"));
    }

    @Test
    public void powerSupplyMenuShowsTextSliderScaledSliderAndDisabledLabelRows() throws Exception {
        AppDriver app = openPowerSupply();
        // rowText joins the row's lines with '|', so each row compares as one string.
        assertEquals("Supply Off |Off |On |", rowText(row(app, "Supply")));
        assertEquals("Supply Setpoint 0.0 Volts |0 |11.0 |", rowText(row(app, "Supply Setpoint")));
        View measured = row(app, "Measured Output");
        assertFalse(measured.isEnabled());
        // The measured value may read a few thousandths either side of zero, so it is matched with
        // a pattern.
        assertTrue(rowText(measured), rowText(measured).matches("Measured Output\\| -?0\\.0\\d\\d Volts \\|-0\\.05 \\|11\\.0 \\|"));
        assertNotNull(row(app, "Supply Setpoint").findViewById(R.id.seekBar));
    }

    @Test
    public void buttonSendsItsCommandAndTheReplyDisablesAndHidesRows() throws Exception {
        AppDriver app = launch();
        click(app, "Menus & Lists", "Enable, Disable");
        // The Enable, Disable row sits below the visible rows, so it is selected before the click
        // that opens it.
        scrollClick(app, "Enable, Disable", "Button to be hidden");
        assertFalse(row(app, "Enable").isEnabled());
        assertTrue(row(app, "Slider 50%").isEnabled());

        app.click("Disable");
        // Waits until the reply has enabled the Enable row before checking the other states.
        waitFor(app, () -> row(app, "Enable").isEnabled());
        assertTrue(row(app, "Enable").isEnabled());
        assertFalse(row(app, "Disable").isEnabled());
        assertFalse(row(app, "Slider 50%").isEnabled());

        // The reply to Hide removes the button's row, so row finds nothing.
        scrollClick(app, "Hide", "Unhide");
        assertNull(row(app, "Button to be hidden"));
        assertNotNull(row(app, "Unhide"));
    }

    @Test
    public void sliderSendsItsValueWhenReleased() throws Exception {
        AppDriver app = openPowerSupply();
        SeekBar bar = (SeekBar) row(app, "Supply Setpoint").findViewById(R.id.seekBar);
        // The row slider's listener is read from the SeekBar's own field so the drag can be framed
        // by start and stop touch calls.
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        listener.onStopTrackingTouch(bar);
        // Waits until the reply has redrawn the row with the new value.
        waitFor(app, () -> row(app, "Supply Setpoint 11.0") != null);
        // the device's reply carries the value it was sent: 22 of 22 is 11 volts
        assertEquals("Supply Setpoint 11.0 Volts |0 |11.0 |", rowText(row(app, "Supply Setpoint")));
    }

    @Test
    public void refreshUpdateChangesTheRowsItNamesAndStartsTheAlarmFlashing() throws Exception {
        AppDriver app = launch();
        click(app, "Menus & Lists", "Oxygen");
        scrollClick(app, "Oxygen", "O²");
        assertEquals("O² |20.70% |15 |27 |", rowText(row(app, "O²")));
        // the valve is off: each refresh drains the oxygen until it is LOW
        waitFor(app, () -> row(app, "O² LOW") != null);
        View alarm = row(app, "O² LOW");
        assertNotNull(alarm);
        // the update sent only the value, the text and the flags: range and units stay
        assertTrue(rowText(alarm), rowText(alarm).matches("O² LOW\\|19\\.\\d0% \\|15 \\|27 \\|"));
        // An animation on the text view is the alarm flashing.
        assertNotNull(alarm.findViewById(R.id.text).getAnimation());
        // The valve stays off, which is why the oxygen keeps falling.
        assertEquals("Oxygen Valve|Off |Off |On |", rowText(row(app, "Oxygen Valve")));
    }

    @Test
    public void backAndListSelectionReturnToTheMenuThatOpenedTheScreen() throws Exception {
        AppDriver app = openPowerSupply();
        // Each back returns one level, to the menu that opened the one shown.
        back(app, "Power Supply Example");
        assertNotNull(row(app, "Power Supply Example"));
        back(app, "Single Selection Example");
        assertNotNull(row(app, "Single Selection Example"));

        app.click("Single Selection Example");
        waitFor(app, () -> app.shown() instanceof SingleListSelectionViewActivity);
        back(app, "Single Selection Example");
        assertNotNull(row(app, "Single Selection Example"));

        app.click("Single Selection Example");
        waitFor(app, () -> app.shown() instanceof SingleListSelectionViewActivity);
        // Choosing a row returns to the opening menu, as back does.
        app.click("Level 2");
        waitFor(app, () -> row(app, "Single Selection Example") != null);
        assertNotNull(row(app, "Single Selection Example"));
    }

    @Test
    public void aMenuTheAppHoldsIsAskedForWithItsVersionAndBuiltWithTheChangesUntilTheCacheIsCleared() throws Exception {
        AppDriver app = launch();
        click(app, "Menus & Lists", "Menus with mixtures");
        click(app, "Menus with mixtures", "Power Supply Example");
        // Marks where the debug log ends, so only the traffic after it is checked.
        int asked = log(app).length();
        back(app, "Single Selection Example");
        // the device answers the held version with only its changed row; the menu shows in full
        assertTrue(log(app).substring(asked), log(app).substring(asked).trim().startsWith("<<{V361:l}\n\n>{;|lf+}"));
        assertNotNull(row(app, "Multi-selection Example"));
        assertNotNull(row(app, "Formatting Examples"));

        // the editor's Clear menu cache: the next request goes out bare
        app.menu(R.id.connections_menu);
        app.menu(R.id.add_edit_connections_menu);
        app.click("Sample Screens");
        app.menu(R.id.clear_menu_cache);
        app.shown().onBackPressed();
        app.settle();
        app.menu(R.id.done_menu);
        app.click("Sample Screens");
        waitFor(app, () -> row(app, "Menus & Lists") != null);
        // Marks the log again before the first request after clearing.
        asked = log(app).length();
        click(app, "Menus & Lists", "Single Selection Example");
        assertTrue(log(app).substring(asked), log(app).substring(asked).trim().startsWith("<<{l}"));
    }

    @Test
    public void oldAndNavigationMenusStartTheirScreens() throws Exception {
        AppDriver app = launch();
        // A {. message brings up the old style menu screen.
        device(app, "{.Old menu|a~Row A|b~Row B}");
        assertTrue(app.shown() instanceof NewMenuViewActivity);
        // The {: update names only row a, so only Row A's text changes and Row B keeps its own.
        device(app, "{:|a~Row A2}");
        String text = app.screenText();
        assertTrue(text, text.contains("Old menu\nRow A2\nRow B"));

        // A {^ message brings up the navigation menu screen.
        device(app, "{^Navigation|a~Up|b~Down}");
        assertTrue(app.shown() instanceof NavigationMenuViewActivity);
        assertTrue(app.screenText().contains("Up\nDown"));
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void rowsParseIntoTheirKindsRangesAndDisplayScaling() {
        CommandParser parser = parser();
        PfodMessage msg = parse(parser, "{,<bg 404040>~Prompt~V1`1000"
                + "|o<bg 404040><w>`1~Supply ~~Off\\On"
                + "|s`4~Setpoint `22~ Volts~11.0"
                + "|!v`497~Measured `994~ Volts~11.0~-0.05"
                + "|b-~Hidden button"
                + "|e<bg zz>~Bad colour}");
        // The menu's <bg 404040> gives rgb 0x404040, and its `1000 gives index 1000.
        assertEquals(0x404040, msg.currentTag.rgb.intValue());
        assertEquals(1000, msg.index.intValue());

        ControlItem supply = ControlItem.findByName(msg.parent, "o");
        assertEquals(RowSubtype.SUBTYPE_BUTTON_TEXT, supply.subtype);
        // Off\On gives two options, so one step; the default 1 picks On.
        assertEquals(1, supply.stepCount);
        assertEquals("On", supply.getOption(supply.getDefaultNumber()));
        assertEquals(0x404040, supply.currentTag.rgb.intValue());

        ControlItem setpoint = ControlItem.findByName(msg.parent, "s");
        assertEquals(RowSubtype.SUBTYPE_BUTTON_NUMERIC, setpoint.subtype);
        // `22 gives 22 steps over 0 to 11.0, so value 4 renders 4 × 11.0 / 22 = 2.0.
        assertEquals(22, setpoint.stepCount);
        assertEquals("Setpoint 2.0 Volts", setpoint.createRendered(4).getText().toString().trim());

        ControlItem measured = ControlItem.findByName(msg.parent, "v");
        assertEquals(RowSubtype.SUBTYPE_LABEL_NUMERIC, measured.subtype);
        assertTrue(measured.bangFlag);
        // 994 steps over -0.05 to 11.0: 497 renders -0.05 + 497 × 11.05 / 994 = 5.475, and 0
        // renders the bottom, -0.050.
        assertEquals("Measured 5.475 Volts", measured.createRendered(497).getText().toString().trim());
        assertEquals("Measured -0.050 Volts", measured.createRendered(0).getText().toString().trim());

        assertTrue(ControlItem.findByName(msg.parent, "b").minusFlag);
        // A bad row colour leaves currentTag null and does not stop the parse.
        assertNull(ControlItem.findByName(msg.parent, "e").currentTag);
        // a menu colour that is neither a name nor 6 hex digits is kept for the format error line
        assertEquals("<bg zz>", parse(parser, "{,<bg zz>~Prompt}").output.toString());
    }

    @Test
    public void updateChangesOnlyTheFieldsAndRowsItNames() {
        CommandParser parser = parser();
        parse(parser, "{,~Prompt|A`0~Valve ~~Off\\On|!C<bg g>`209~O² `270`150~%~27~15|B~Button}");
        // The update names rows C and B only: C gets a new value, text, colour and flags, B gets
        // the minus flag.
        PfodMessage msg = parse(parser, "{;|!C<bg r>@+`193~O² LOW|B-}");

        ControlItem alarm = ControlItem.findByName(msg.parent, "C");
        assertEquals(193, alarm.getDefaultNumber());
        assertEquals("O² LOW", alarm.getString(0));
        assertTrue(alarm.plusFlag && alarm.atFlag);
        assertEquals(Integer.valueOf(0xFF0000), alarm.currentTag.rgb);
        // 193 is 43 steps above 150 in 150..270, mapped to 15..27: 15 + 43 × 12 / 120 = 19.30.
        assertEquals("O² LOW19.30%", alarm.createRendered(193).getText().toString().trim());

        ControlItem valve = ControlItem.findByName(msg.parent, "A");
        // Row A keeps its text, value and flags, as the update did not name it.
        assertEquals("Valve ", valve.getString(0));
        assertEquals(0, valve.getDefaultNumber());
        assertFalse(valve.plusFlag);
        assertTrue(ControlItem.findByName(msg.parent, "B").minusFlag);
        // The menu's prompt stays as parsed first.
        assertEquals("Prompt", msg.label);
    }

    // ---------------------------------------------------------------- helpers

    static AppDriver openPowerSupply() throws Exception {
        // Each click waits for the next menu's row, so the chain ends with the Power Supply menu
        // loaded.
        AppDriver app = launch();
        click(app, "Menus & Lists", "Menus with mixtures");
        click(app, "Menus with mixtures", "Power Supply Example");
        click(app, "Power Supply Example", "Supply Setpoint");
        return app;
    }

    /** The app from its start, once the demo's first menu shows (slow machines take longer). */
    static AppDriver launch() throws Exception {
        AppDriver app = AppDriver.launch();
        waitFor(app, () -> app.shown() instanceof V2_NewMenuViewActivity && row(app, "Menus & Lists") != null);
        return app;
    }

    /**
     * Settles at most 20 times and returns without failing if the condition never holds; the
     * caller's assertion reports it.
     */
    static void waitFor(AppDriver app, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            app.settle();
        }
    }

    /** Clicks the row, then waits for the reply's row. */
    static void click(AppDriver app, String prefix, String replyRow) throws Exception {
        app.click(prefix);
        waitFor(app, () -> app.shown() instanceof V2_NewMenuViewActivity && row(app, replyRow) != null);
    }

    static void back(AppDriver app, String replyRow) throws Exception {
        app.shown().onBackPressed();
        app.settle();
        waitFor(app, () -> app.shown() instanceof V2_NewMenuViewActivity && row(app, replyRow) != null);
    }

    /** What the debug screen shows: the commands sent and the device's answers. */
    static String log(AppDriver app) {
        // Only the first debugLength chars of the buffer hold logged text.
        app.connection2.ConnectionData log = app.service.connection.deviceSettings;
        return new String(log.debugChars, 0, log.debugLength);
    }

    /** The row of the menu list whose visible text starts with the prefix, laid out or not. */
    static View row(AppDriver app, String prefix) {
        // Returns null while another screen is shown, so waitFor keeps settling.
        if (!(app.shown() instanceof V2_NewMenuViewActivity)) {
            return null;
        }
        ListView list = ((V2_NewMenuViewActivity) app.shown()).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no view to reuse builds the row afresh, so rows outside the visible part are
            // found too.
            View view = list.getAdapter().getView(i, null, list);
            if (AppDriver.find(view, prefix) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The row's text comes from AppDriver.collect, with each line break turned into '|'.
     */
    static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        AppDriver.collect(row, text);
        return text.toString().replace('\n', '|');
    }

    /** Scrolls the row into the list's view, then clicks it. */
    static void scrollClick(AppDriver app, String prefix, String replyRow) throws Exception {
        // Selects the last matching row so it is laid out before it is clicked.
        ListView list = ((V2_NewMenuViewActivity) app.shown()).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.find(list.getAdapter().getView(i, null, list), prefix) != null) {
                list.setSelection(i);
            }
        }
        app.settle();
        click(app, prefix, replyRow);
    }

    /** A message from the device that no command asked for, read by the connection's parser. */
    static void device(AppDriver app, String msg) throws Exception {
        // The bytes go straight to the live connection's parser, as if the device had sent them.
        CommandParser parser = app.service.connection.networkSession.displayState;
        parser.flagI0 = true;
        for (byte b : msg.getBytes(StandardCharsets.UTF_8)) {
            parser.processByte(b);
        }
        app.settle();
    }

    /**
     * A one-element holder, since the proxy's lambda cannot assign a local; being static, it is
     * shared by every parser built here.
     */
    static PfodMessage[] got = new PfodMessage[1];

    static CommandParser parser() {
        // getState reports a normal command x and getApplication the test application; any other
        // method returns false, 0 or null by its return type.
        AppHost host = (AppHost) Proxy.newProxyInstance(AppHost.class.getClassLoader(), new Class<?>[]{AppHost.class}, (p, m, a) -> {
            if (m.getName().equals("getState")) return new PfodCommand("x", CommandSource.NORMAL, false);
            if (m.getName().equals("getApplication")) return RuntimeEnvironment.getApplication();
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : null;
        });
        CommandParser parser = new CommandParser(host);
        parser.listener = (MenuListener) Proxy.newProxyInstance(MenuListener.class.getClassLoader(), new Class<?>[]{MenuListener.class}, (p, m, a) -> {
            // Either callback stores the message, so got[0] holds the last message the parser
            // finished.
            if (m.getName().equals("onItemEdit") || m.getName().equals("onItemSelected")) got[0] = (PfodMessage) a[0];
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : null;
        });
        return parser;
    }

    /**
     * got[0] is cleared first, so a null return means the listener was not called for this
     * message.
     */
    static PfodMessage parse(CommandParser parser, String msg) {
        got[0] = null;
        parser.resetState();
        parser.flagI0 = true;
        for (byte b : msg.getBytes(StandardCharsets.UTF_8)) {
            parser.processByte(b);
        }
        return got[0];
    }
}
