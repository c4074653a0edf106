/*
 * Walks the licence dialogs on the main activity when the check is refused: a retry dialog shows,
 * Retry checks again and shows a new one, Close stops checking but leaves the app running, and a
 * NOT_LICENSED answer shows the licence-failed dialog, closes the device connection, and ends the
 * app on Close. nextDialog polls the main looper until a new dialog is showing, since the dialogs
 * do not appear at once.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import androidx.activity.i_2;
import app.connection.DialogClickListener;
import app.connection.MainActivity;
import licensing.LicenseCallback;

/** The licence check over the licensing stand-in, which refuses every check. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void refusedCheckShowsRetryWhichChecksAgainAndCloseOnLicenceFailedEndsTheApp() throws Exception {
        AppDriver app = AppDriver.launch();
        // The launch activity sits at the bottom of the driver's stack.
        MainActivity main = (MainActivity) app.stack.get(0).get();

        // the check as Retry starts it
        new i_2(20, new DialogClickListener(main, 0)).run();
        AlertDialog retry = nextDialog(null);
        assertEquals(main.getString(R.string.licence_retry_message), Shadows.shadowOf(retry).getTitle().toString());

        // Retry checks again after 3 s, and is refused again
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing the old dialog makes nextDialog wait for a new one with the same title.
        AlertDialog again = nextDialog(retry);
        assertNotSame(retry, again);
        assertEquals(main.getString(R.string.licence_retry_message), Shadows.shadowOf(again).getTitle().toString());

        // Close on the retry dialog stops checking
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper runs the Close handling before its effects are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A null checker shows that checking has stopped.
        assertNull(main.licenseChecker);
        assertFalse(again.isShowing());
        assertFalse(main.isFinishing());

        // the licence service says no: licence failed, and its Close ends the app
        main.licenseCallback.dontAllow(LicenseCallback.NOT_LICENSED);
        AlertDialog failed = nextDialog(again);
        assertEquals(main.getString(R.string.licence_failed_message), Shadows.shadowOf(failed).getTitle().toString());
        // Licence failed closes the device connection before its Close is pressed.
        assertTrue(app.service.connection.connectionClosed);
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertTrue(main.isFinishing());
    }

    /**
     * Tries up to 100 times, each time sleeping 20 ms of real time and advancing the main looper
     * 100 ms, for a showing dialog other than before. Gives up with an AssertionError after about
     * 2 s of real time and 10 s of looper time.
     */
    static AlertDialog nextDialog(AlertDialog before) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != before && latest.isShowing()) {
                return latest;
            }
        }
        throw new AssertionError("no dialog");
    }
}
