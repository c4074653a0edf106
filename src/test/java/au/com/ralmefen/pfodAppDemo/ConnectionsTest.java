/*
 * Drives the app under Robolectric through an AppDriver and checks the screen text, the toasts and
 * the rows that ConnectionsDb leaves in connectionsTable. The screen tests share a few helpers.
 * editScreen reaches the edit list through two menus, type and tap fill fields and press buttons,
 * and rows reads the table back through a fresh ConnectionsDb. The later tests call ConnectionsDb
 * directly through open and add. The static pfodAppStateService.restartMode is set by several
 * tests and read by every initDb. A test's result therefore depends on the mode in force when rows
 * or open runs, not only on the mode in force when the screen saved.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.connection.PfodAppUtils;
import app.connection2.ConnectionsDb;
import au.com.ralmefen.pfodAppBase.AboutViewActivity;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.ConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.DeviceListActivity;
import au.com.ralmefen.pfodAppBase.EditConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.NewBluetoothConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.NewWifiConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

/**
 * The connection list and the connection editor, then ConnectionsDb's rules. This build runs in
 * restart mode 2 (pfodDemo), where initDb restores the one internal connection at each opening of
 * the database; the tests that add, rename or delete rows switch to mode 1 (pfodApp) on the edit
 * screen, the mode in which the database keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /** The app's static flags outlive a test in this JVM; a new process has them clear. */
    static AppDriver editScreen() throws Exception {
        // The assertion at the end makes a failed navigation show up here rather than as a missing
        // view in the calling test.
        AppDriver app = AppDriver.launch();
        app.menu(R.id.connections_menu);
        app.menu(R.id.add_edit_connections_menu);
        assertTrue(app.shown() instanceof EditConnectionViewActivity);
        return app;
    }

    /**
     * The text is set with no settle after it, so it only takes effect when a later tap presses a
     * button that reads the field.
     */
    static void type(AppDriver app, int id, String text) {
        ((EditText) app.shown().findViewById(id)).setText(text);
    }

    private static String field(AppDriver app, int id) {
        // The cast to TextView also covers the EditText fields, since EditText is a TextView.
        return ((TextView) app.shown().findViewById(id)).getText().toString();
    }

    static void tap(AppDriver app, int id) throws Exception {
        // settle runs the activities and posted work that the click started, so the next
        // app.shown() sees the screen the click led to.
        app.shown().findViewById(id).performClick();
        app.settle();
    }

    /** "name/type/address/timeout" of each saved connection, in the list's order. */
    private static String rows() {
        // A separate ConnectionsDb on the application context runs initDb(false), so the result is
        // the table as initDb leaves it under the current restartMode. In mode 2 that is the
        // restored internal row, which several assertions rely on.
        ConnectionsDb db = new ConnectionsDb(RuntimeEnvironment.getApplication());
        db.initDb(false);
        StringBuilder text = new StringBuilder();
        // Rows come back in sortname order, which is the order the expected strings below are
        // written in.
        try (Cursor c = db.database.rawQuery(
                "SELECT connection, type, address, timeout FROM connectionsTable ORDER BY sortname", null)) {
            while (c.moveToNext()) {
                // Each row ends with ';', so an empty table gives "". The timeout is stored in
                // milliseconds: the editor's "15" appears here as 15000.
                text.append(c.getString(0)).append('/').append(c.getString(1)).append('/')
                        .append(c.getString(2)).append('/').append(c.getInt(3)).append(';');
            }
        } finally {
            // The finally block closes the database even when a read or an append throws.
            db.close();
        }
        return text.toString();
    }

    // ------------------------------------------------------------------------------ the jobs

    @Test
    public void connectionsButtonListsTheSavedConnectionsAndATapConnects() throws Exception {
        AppDriver app = AppDriver.launch();
        // The first entry of the driver's stack is the launched screen, and its Connections button
        // is clicked directly rather than through a menu.
        Activity main = app.stack.get(0).get();
        main.findViewById(R.id.ButtonConnections).performClick();
        app.settle();
        assertTrue(app.shown() instanceof ConnectionViewActivity);
        // Exactly one row is listed, the internal connection that mode 2 restores.
        assertEquals(1, ((ListView) app.shown().findViewById(R.id.listview)).getCount());
        assertTrue(app.screenText(), app.screenText().contains("Select a connection to connect to it\nSample Screens"));

        // Clicking the row connects, and the menu screen's text starting with the name and
        // "Connected" shows that the connection opened.
        app.click("Sample Screens");
        assertTrue(app.shown() instanceof V2_NewMenuViewActivity);
        assertTrue(app.screenText(), app.screenText().startsWith("Sample Screens\nConnected"));
    }

    @Test
    public void optionsEntryOpensTheListWhoseMenuOpensEditAboutAndQuit() throws Exception {
        AppDriver app = AppDriver.launch();
        app.menu(R.id.connections_menu);
        assertTrue(app.shown() instanceof ConnectionViewActivity);
        app.menu(R.id.about);
        assertTrue(app.shown() instanceof AboutViewActivity);
        // Going back returns to the list, so the next menu call acts on the list's own options
        // menu.
        app.shown().onBackPressed();
        app.settle();
        app.menu(R.id.add_edit_connections_menu);
        assertTrue(app.shown() instanceof EditConnectionViewActivity);
        assertTrue(app.screenText(), app.screenText().contains("Click a connection to edit it\nSample Screens"));
        app.menu(R.id.done_menu);
        assertTrue(app.shown() instanceof ConnectionViewActivity);
        app.menu(R.id.quit_menu);
        // Quit unwinds to a single activity that is already finishing.
        assertEquals(1, app.stack.size());
        assertTrue(app.shown().isFinishing());
    }

    @Test
    public void theDemoRefusesEveryNewConnectionWithItsMessage() throws Exception {
        // No mode is set here, so the demo's mode 2 refuses the adds.
        AppDriver app = editScreen();
        // the demo app's service runs no BLE helper and no SMS keep-alive: those buttons are gone
        assertEquals(View.GONE, app.shown().findViewById(R.id.ButtonBLEAdd).getVisibility());
        assertEquals(View.GONE, app.shown().findViewById(R.id.ButtonSMSAdd).getVisibility());
        for (int button : new int[]{R.id.ButtonBluetoothAdd, R.id.ButtonWifiAdd}) {
            // Clearing the toasts on each pass makes the latest toast this button's and not the
            // previous button's.
            ShadowToast.reset();
            tap(app, button);
            assertEquals("New connections cannot be added to pfodDemo", ShadowToast.getTextOfLatestToast());
            assertTrue(app.shown() instanceof EditConnectionViewActivity);
        }
        // After both refusals the table still holds only the internal row.
        assertEquals("Sample Screens/D/Sample Screens/15000;", rows());
    }

    @Test
    public void theEditorShowsTheRowChecksItsFieldsAndSaveUpdatesIt() throws Exception {
        AppDriver app = editScreen();
        // The mode changes after the edit screen is shown but before saving, so the save is kept
        // and rows() also reads the table in mode 1.
        pfodAppStateService.restartMode = 1;
        app.click("Sample Screens");
        assertTrue(app.shown() instanceof NewBluetoothConnectionViewActivity);
        assertEquals("Sample Screens", field(app, R.id.new_connection_name_text));
        assertEquals("Sample Screens", field(app, R.id.bluetooth_address));
        assertEquals("15", field(app, R.id.new_connection_timeout_text));

        type(app, R.id.new_connection_name_text, "Bench");
        type(app, R.id.new_connection_timeout_text, "2O");   // a letter O for a zero
        // A timeout that does not parse as a number is refused with a toast, and the editor stays
        // open.
        tap(app, R.id.ButtonSave);
        assertEquals("The timeout must be a whole number of seconds", ShadowToast.getTextOfLatestToast());
        assertTrue(app.shown() instanceof NewBluetoothConnectionViewActivity);

        type(app, R.id.new_connection_timeout_text, "20");
        // With "20" the save goes through. The row is stored with timeout 20 × 1000 = 20000 and
        // the edit list shows the new name.
        tap(app, R.id.ButtonSave);
        assertTrue(app.shown() instanceof EditConnectionViewActivity);
        assertTrue(app.screenText(), app.screenText().endsWith("Click a connection to edit it\nBench\n"));
        // the Bluetooth editor saves its connections as type B
        assertEquals("Bench/B/Sample Screens/20000;", rows());

        app.click("Bench");
        // Reopening the row shows the stored 20000 back as 20 seconds.
        assertEquals("20", field(app, R.id.new_connection_timeout_text));
    }

    @Test
    public void deleteRemovesTheRowAndItsMenusAndTheNextStartBringsSampleScreensBack() throws Exception {
        AppDriver app = editScreen();
        pfodAppStateService.restartMode = 1;
        // A menusTable row tied to the connection's id is added, so the delete can be seen
        // removing the connection's menus as well.
        ConnectionsDb db = app.service.connection.openDatabase();
        long id = db.getIdByAddress("Sample Screens");
        db.executeSql("INSERT INTO menusTable VALUES (?, 'A', '1', '{,Menu}')", new String[]{"" + id});
        db.close();

        app.click("Sample Screens");
        // The delete comes from the options menu of the row's editor and returns to the edit list.
        app.menu(R.id.delete_connection_menu);
        assertTrue(app.shown() instanceof EditConnectionViewActivity);
        // rows() runs in mode 1 here, which keeps the empty table as it is.
        assertEquals("", rows());
        assertTrue(app.screenText(), app.screenText().contains(
                app.shown().getString(R.string.click_to_add_connection)));
        db = app.service.connection.openDatabase();
        try (Cursor menus = db.database.rawQuery("SELECT * FROM menusTable", null)) {
            assertEquals(0, menus.getCount());
        } finally {
            db.close();
        }
        // The relaunch opens straight onto the menu screen. rows() then finding the internal row
        // again shows that the mode in force has gone back to one that restores it.
        AppDriver restarted = AppDriver.launch();
        assertTrue(restarted.shown() instanceof V2_NewMenuViewActivity);
        assertEquals("Sample Screens/D/Sample Screens/15000;", rows());
    }

    @Test
    public void inTheDemoAnEditKeepsTheInternalConnection() throws Exception {
        // The test stays in mode 2, so the save seems to succeed but the internal row is what the
        // list and the table show afterwards.
        AppDriver app = editScreen();
        app.click("Sample Screens");
        type(app, R.id.new_connection_name_text, "Bench");
        type(app, R.id.new_connection_timeout_text, "20");
        tap(app, R.id.ButtonSave);
        // Both the list and the table keep the original name, type D and 15000.
        assertTrue(app.screenText(), app.screenText().endsWith("Click a connection to edit it\nSample Screens\n"));
        assertEquals("Sample Screens/D/Sample Screens/15000;", rows());
    }

    @Test
    public void aLongPressAlsoOpensTheRowsEditor() throws Exception {
        AppDriver app = editScreen();
        ListView list = (ListView) app.shown().findViewById(R.id.listview);
        // The long-click listener is called directly with position 0 and id 0, as a long press on
        // the first row would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(app.shown() instanceof NewBluetoothConnectionViewActivity);
        assertEquals("Sample Screens", field(app, R.id.new_connection_name_text));
    }

    @Test
    public void deviceListShowsThePairedDevicesAndAPickIsSavedAsBluetooth() throws Exception {
        AppDriver app = editScreen();
        pfodAppStateService.restartMode = 1;
        // The shadowed adapter reports only this one bonded device, so the device list has exactly
        // one entry.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(device).setName("HC-05");
        Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        tap(app, R.id.ButtonBluetoothAdd);
        assertTrue(app.shown() instanceof DeviceListActivity);
        // Each device entry shows its name, then its address.
        assertEquals("HC-05\n00:11:22:33:44:55\n", app.screenText());
        app.click("HC-05");
        assertTrue(app.shown() instanceof NewBluetoothConnectionViewActivity);
        assertEquals("00:11:22:33:44:55", field(app, R.id.bluetooth_address));
        tap(app, R.id.ButtonSave);
        // The pick is saved with a 10000 timeout without the timeout field being edited. "HC-05"
        // sorts before the internal row.
        assertEquals("HC-05/B/00:11:22:33:44:55/10000;Sample Screens/D/Sample Screens/15000;", rows());
    }

    @Test
    public void theQrButtonOfANewConnectionScansItsPassword() throws Exception {
        AppDriver app = editScreen();
        pfodAppStateService.restartMode = 1;
        tap(app, R.id.ButtonWifiAdd);
        assertTrue(app.shown() instanceof NewWifiConnectionViewActivity);
        // The camera permission is granted so that the scan button starts CaptureActivity.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        scan(app, "0123456789abcdef");
        assertEquals("0123456789abcdef", field(app, R.id.new_password_text));
        // a code of blank lines holds no password: the field keeps its text
        scan(app, " \n ");
        assertEquals("Password not scanned.", ShadowToast.getTextOfLatestToast());
        assertEquals("0123456789abcdef", field(app, R.id.new_password_text));
    }

    private static void scan(AppDriver app, String text) throws Exception {
        tap(app, R.id.scan_button);
        assertTrue(app.shown() instanceof CaptureActivity);
        // The intent carries the zxing result extras, as a finished scan would return them.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        scan.putExtra("SCAN_RESULT", text);
        scan.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        scan.putExtra("SCAN_RESULT_BYTES", new byte[]{1});
        // The result is set before finish so it is delivered back to the Wi-Fi screen when settle
        // runs.
        app.shown().setResult(Activity.RESULT_OK, scan);
        app.shown().finish();
        app.settle();
        assertTrue(app.shown() instanceof NewWifiConnectionViewActivity);
    }

    // ------------------------------------------------------------------- ConnectionsDb's rules

    private static ConnectionsDb open(int restartMode) {
        // The mode is set before initDb because initDb reads it to decide whether to keep or
        // restore the rows.
        pfodAppStateService.restartMode = restartMode;
        ConnectionsDb db = new ConnectionsDb(RuntimeEnvironment.getApplication());
        db.initDb(false);
        return db;
    }

    private static void add(ConnectionsDb db, String name, String address, String type, int timeout) {
        // Only name, address, type and timeout vary between calls; every other argument is the
        // same fixed value.
        db.insertConnection(name, address, "", 0, "", type, timeout, "Y", "", false, true, "0", 0, false);
    }

    @Test
    public void initDbKeepsTheTableOnlyInPfodAppModeAndElseRestoresTheModesInternalConnection() {
        // In mode 1 both rows are kept, including a "Sample Screens" row of type W with 99000.
        ConnectionsDb db = open(1);
        add(db, "Pump", "00:11", "B", 10000);
        add(db, "Sample Screens", "Sample Screens", "W", 99000);
        db.close();
        assertEquals("Pump/B/00:11/10000;Sample Screens/W/Sample Screens/99000;", rows());

        // pfodDemo: more than one row wipes the table before the internal connection goes in
        pfodAppStateService.restartMode = 2;
        assertEquals("Sample Screens/D/Sample Screens/15000;", rows());
        // with one row, an edit of the internal connection is overwritten
        db = open(1);
        // The update finds the internal row by its address and changes its type to W and its
        // timeout to 99000, which the mode 2 read below undoes.
        db.updateConnection("Sample Screens", "Sample Screens", "", 0, "", "W", 99000, "", "",
                db.getIdByAddress("Sample Screens"), false, true, "0", 0, false);
        db.close();
        pfodAppStateService.restartMode = 2;
        assertEquals("Sample Screens/D/Sample Screens/15000;", rows());

        // pfodDesigner inserts its connection when missing and never overwrites it
        db = open(1);
        db.close();
        // Closing and then calling initDb(true) on the same object reopens an empty table. The
        // later assertions bear this out by listing only the rows added afterwards.
        db.initDb(true);
        add(db, "pfodDesigner", "pfodDesigner", "W", 99000);
        db.close();
        pfodAppStateService.restartMode = 3;
        // The single pfodDesigner row keeps its W and 99000.
        assertEquals("pfodDesigner/W/pfodDesigner/99000;", rows());
        // pfodDesignerV3 adds its own beside the one row; pfodGUIdesigner then finds two and wipes
        pfodAppStateService.restartMode = 4;
        assertEquals("pfodDesigner/W/pfodDesigner/99000;pfodDesignerV3/D/pfodDesignerV3/15000;", rows());
        pfodAppStateService.restartMode = 5;
        assertEquals("pfodGUIdesigner/D/pfodGUIdesigner/15000;", rows());
    }

    @Test
    public void typeLettersOtherThanWMSLDAreSavedAsBluetoothAndOnlySmsKeepsItsMenuConfirmation() {
        ConnectionsDb db = open(1);
        db.close();
        db.initDb(true);
        // Each row is added with confirmation "Y". The loop covers the five letters that are kept
        // and one, X, that is not.
        for (String type : new String[]{"W", "M", "S", "L", "D", "X"}) {
            add(db, "c" + type, "a" + type, type, 1000);
        }
        // The update passes type Q and a null where add passes "0", yet the row still reads back
        // as B with sequence 0.
        db.updateConnection("cM", "aM", "", 0, "", "Q", 1000, "Y", "", db.getIdByAddress("aM"),
                false, true, null, 0, false);
        StringBuilder saved = new StringBuilder();
        try (Cursor c = db.database.rawQuery(
                "SELECT connection, type, confirmmenuselection, sequencenum FROM connectionsTable ORDER BY _id", null)) {
            while (c.moveToNext()) {
                saved.append(c.getString(0)).append('=').append(c.getString(1)).append(c.getString(2))
                        .append(c.getString(3)).append(' ');
            }
        } finally {
            db.close();
        }
        // Each entry is name=type+confirmation+sequence. "cS=SY0" is type S, confirmation Y and
        // sequence 0. Every other row stores an empty confirmation, and M and X are saved as B.
        assertEquals("cW=W0 cM=B0 cS=SY0 cL=L0 cD=D0 cX=B0 ", saved.toString());
    }

    @Test
    public void lookupsByNameAndAddressTellThisConnectionFromTheOthers() {
        ConnectionsDb db = open(1);
        db.close();
        db.initDb(true);
        // Garage and Shed share addr1, so the lookups below have to tell rows with the same
        // address apart.
        add(db, "Garage", "addr1", "B", 1000);
        add(db, "Pump", "addr2", "B", 1000);
        add(db, "Shed", "addr1", "B", 1000);
        // getIdByAddress returns Garage's id, the first row with addr1.
        long garage = db.getIdByAddress("addr1");
        long pump = db.getConnectionIdByAddress("addr2");
        try {
            assertEquals("Garage", db.getConnectionName(garage));
            // A miss gives -1 for an id lookup, "" for a name lookup by address, and null for a
            // name lookup by id.
            assertEquals(-1, db.getIdByAddress("addr9"));
            assertEquals("", db.getConnectionNameByAddress("addr9"));
            assertNull(db.getConnectionName(999));
            Cursor missing = db.getConnectionById(999);   // the shared error cursor, not to be closed
            assertEquals("!Error Accessing Connections!", missing.getString(missing.getColumnIndex("connection")));

            // getOtherConnectionName returns a row with that address other than the given id. For
            // Pump, addr2 has no other row, so it returns null.
            assertEquals("Shed", db.getOtherConnectionName(garage, "addr1"));
            assertNull(db.getOtherConnectionName(pump, "addr2"));
            assertEquals("Pump", db.getOtherConnectionName(garage, "addr2"));
            // A row's own name does not count as used by another row. The name check is
            // case-sensitive: "pump" is not found.
            assertFalse(db.isNameUsedByOther(pump, "Pump"));
            assertTrue(db.isNameUsedByOther(garage, "Pump"));
            assertTrue(db.hasConnectionNamed("Pump"));
            assertFalse(db.hasConnectionNamed("pump"));
        } finally {
            db.close();
        }
    }

    @Test
    public void aHexPasswordOfMoreThan32DigitsSignsWithTheKeyOfItsFirst32() {
        // A 16-byte key is taken from 32 hex digits. Any further digits, an even or an odd number
        // of them, leave the key unchanged.
        byte[] key = PfodAppUtils.hexStringToKey16("00112233445566778899aabbccddeeff");
        assertArrayEquals(key, PfodAppUtils.hexStringToKey16("00112233445566778899aabbccddeeff01"));
        assertArrayEquals(key, PfodAppUtils.hexStringToKey16("00112233445566778899aabbccddeeff012"));
    }
}
