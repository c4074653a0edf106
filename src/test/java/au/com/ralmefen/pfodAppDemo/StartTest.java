/*
 * Launches the app and checks the first activity on AppDriver's stack: its Connections button and
 * version text, a connections database holding exactly one row (Sample Screens, type D), and that
 * Quit finishes the activity.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection2.ConnectionsDb;

/** The app's start, through the launcher activity that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMainScreenWithTheDemoConnectionAndQuitCloses() throws Exception {
        AppDriver app = AppDriver.launch();
        // The stack holds references to the started activities; the first is the launcher's.
        Activity main = app.stack.get(0).get();
        assertTrue(main instanceof pfodAppDemo);
        assertEquals("Connections", ((TextView) main.findViewById(R.id.ButtonConnections)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.about_appVersionText)).getText().toString().startsWith("Version"));

        // The database is closed in finally, after try-with-resources has closed both cursors.
        ConnectionsDb db = app.service.connection.openDatabase();
        try (Cursor rows = db.getConnectionNames()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Sample Screens", rows.getString(rows.getColumnIndexOrThrow("connection")));
            // The row's _id from the name list is used to fetch the full row and read its type.
            try (Cursor row = db.getConnectionById(rows.getLong(rows.getColumnIndexOrThrow("_id")))) {
                assertEquals("D", row.getString(row.getColumnIndexOrThrow("type")));
            }
        } finally {
            db.close();
        }

        main.findViewById(R.id.ButtonQuit).performClick();
        // The settle lets the click's work run before isFinishing is checked.
        app.settle();
        assertTrue(main.isFinishing());
    }
}
