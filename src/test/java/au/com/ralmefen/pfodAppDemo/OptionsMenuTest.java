/*
 * Opens each options menu screen from the launched demo and checks what it shows or does: the
 * debug screen's traffic, deleting its log file and saving it through the create-document picker,
 * the about screen, quit, and connections. The error activity is built on its own from a Bundle.
 * Debug logging is a static flag on ConnectionData, so the method run after each test clears it
 * and closes the logger.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.connection2.ConnectionData;
import app.connection2.ConnectionState;
import au.com.ralmefen.pfodAppBase.AboutViewActivity;
import au.com.ralmefen.pfodAppBase.ConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.XSliderViewActivity;
import au.com.ralmefen.pfodAppBase.pfodAppErrorActivity;

/** The options menu screens of a connected screen (debug, about, quit, connections) and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    /** The app's static flags outlive a test in this JVM; a fresh start has them clear. */
    @After
    public void clearStaticState() {
        ConnectionData.debugEnabled = false;
        ConnectionData.closeLogger();
    }

    private static File debugFile() {
        // The save test below expects this same name as the picker's title.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Sample_Screens_debug.txt");
    }

    /** The create-document intent the screen asked for last, or null. */
    private static Intent picker(Activity activity) {
        // Each call drains every intent started so far, so a later call sees only intents started
        // after it.
        Intent found = null;
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CREATE_DOCUMENT.equals(next.getAction())) {
                found = next;
            }
        }
        return found;
    }

    @Test
    public void debugShowsTheTrafficAndDeleteRemovesTheLogFile() throws Exception {
        AppDriver app = AppDriver.launch();
        app.menu(R.id.debug_data);
        assertTrue(app.shown() instanceof DebugViewActivity);
        String text = ((TextView) app.shown().findViewById(R.id.debugdata_text)).getText().toString();
        assertTrue(text, text.contains("<<{.}"));                 // the command written
        assertTrue(text, text.contains("{,") && text.contains("Menus & Lists")); // the menu read

        File log = debugFile();
        // Writes a file first so Delete has something to remove.
        Files.write(log.toPath(), "old log".getBytes(StandardCharsets.UTF_8));
        app.click("Delete file");
        assertFalse(log.exists());
        assertTrue(app.shown() instanceof DebugViewActivity);
    }

    @Test
    public void debugSaveCopiesTheLogToThePickedFileOnlyWhenLoggingIsOn() throws Exception {
        AppDriver app = AppDriver.launch();
        // The demo row has debug logging off: Save says so and opens no picker.
        app.menu(R.id.debug_data);
        app.shown().findViewById(R.id.ButtonSaveFile).performClick();
        // Idling the looper lets the toast be shown before it is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.shown().getString(R.string.debug_not_logged), ShadowToast.getTextOfLatestToast());
        // Null means no create-document intent was started.
        assertEquals(null, picker(app.shown()));
        app.shown().onBackPressed();
        app.settle();

        // On, as MainActivity sets it from a row with debug logging: the traffic goes to the file.
        ConnectionData.debugEnabled = true;
        // The logger is opened after the flag is set, so the traffic that follows is written to
        // the file.
        app.service.connection.deviceSettings.openLogger();
        // Opening Menus & Lists makes traffic, holding {l} and its reply, for the saved copy to
        // contain.
        app.click("Menus & Lists");
        app.menu(R.id.debug_data);
        DebugViewActivity debug = (DebugViewActivity) app.shown();
        debug.findViewById(R.id.ButtonSaveFile).performClick();
        Intent picker = picker(debug);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("Sample_Screens_debug.txt", picker.getStringExtra(Intent.EXTRA_TITLE));

        File picked = File.createTempFile("picked", ".txt");
        // Hands the picker's result back as if a file had been chosen; the screen then writes the
        // log to that URI.
        Shadows.shadowOf(debug).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        String saved = new String(Files.readAllBytes(picked.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("{l}") && saved.contains("Examples of Menus"));
        assertEquals(debug.getString(R.string.debug_save_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionThePrivacyLinkAndTheStatusMessage() throws Exception {
        AppDriver app = AppDriver.launch();
        // The version is read from the launch screen to compare with the about screen's copy.
        String version = ((TextView) app.stack.get(0).get().findViewById(R.id.about_appVersionText)).getText().toString();
        app.menu(R.id.about);
        Activity about = app.shown();
        assertTrue(about instanceof AboutViewActivity);
        assertEquals(version, ((TextView) about.findViewById(R.id.about_appVersionText)).getText().toString());
        CharSequence privacy = ((TextView) about.findViewById(R.id.privacy)).getText();
        assertEquals(1, ((Spanned) privacy).getSpans(0, privacy.length(), URLSpan.class).length);
        String aboutText = ((TextView) about.findViewById(R.id.aboutTextView)).getText().toString();
        // The text starts with the status message and a blank line and has more after it.
        assertTrue(aboutText, aboutText.startsWith(app.service.connection.statusMessage + "\n\n")
                && aboutText.length() > app.service.connection.statusMessage.length() + 2);
    }

    @Test
    public void quitFromAnInnerScreenDisconnectsAndFinishesEveryScreen() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Number Input");
        // Every screen on the stack is kept before quitting so each can be checked after.
        java.util.List<Activity> screens = new java.util.ArrayList<>();
        for (int i = 0; i < app.stack.size(); i++) {
            screens.add(app.stack.get(i).get());
        }
        assertTrue(app.shown() instanceof XSliderViewActivity);
        app.menu(R.id.quit_menu);
        // Quit leaves the connection in the no-connection state.
        assertEquals(ConnectionState.STATE_CONNECTION_NONE, app.service.connection.deviceSettings.getConnectionState());
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void connectionsGoesBackToTheConnectionList() throws Exception {
        AppDriver app = AppDriver.launch();
        assertTrue(app.shown() instanceof V2_NewMenuViewActivity);
        app.menu(R.id.connections_menu);
        assertTrue(app.shown() instanceof ConnectionViewActivity);
        assertTrue(app.screenText(), app.screenText().contains("Sample Screens"));
    }

    @Test
    public void errorScreenShowsTheTextItIsGivenAsALongToast() throws Exception {
        Bundle saved = new Bundle();
        saved.putString("au.com.ralmefen.pfodAppBase.errorMsg", "Bad message");
        // The Bundle goes in as the saved instance state, which is where the activity reads
        // errorMsg.
        Robolectric.buildActivity(pfodAppErrorActivity.class).create(saved);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals("Bad message", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());

        // With no Bundle, the toast falls back to No Error Msg.
        Robolectric.buildActivity(pfodAppErrorActivity.class).create(null);
        assertEquals("No Error Msg.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
