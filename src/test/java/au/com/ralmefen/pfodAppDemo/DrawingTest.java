/*
 * Opens the demo's 256 Colour Picker menu under Robolectric with native graphics, so the drawings
 * render to real bitmaps whose pixels can be read. The tests check cell colours, the touch the
 * demo device records in its settings, and the drawings saved through ConnectionData. Device
 * replies are injected by feeding a message byte by byte into a CommandParser whose AppHost is a
 * reflection proxy. Its listener is either the live network session or, in parse, a proxy that
 * captures the parsed ImageCommand, so parser tests need no screen. The helpers find the visible
 * V2_ImageView rows in view-tree order and place a cell's centre on the bitmap or on the screen.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.bluetooth.DeviceVersion;
import app.connection2.AppHost;
import app.connection2.CommandSource;
import app.connection2.ConnectionData;
import app.connection2.PfodCommand;
import app.drawing.CommandDwgItem;
import app.drawing.CommandParser;
import app.drawing.DwgField;
import app.drawing.LoadCommand;
import app.drawing.MenuListener;
import app.drawing.PlaceholderShape;
import app.drawing.RectDwgItem;
import app.drawing.TextItem;
import app.screen.ScreenBase;
import app.ui.CommandType;
import app.ui.DrawingSession;
import app.ui.ImageCommand;
import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ImageView;

/**
 * Drawings: the `{+` messages of the demo device, shown in the drawing rows of the 256 Colour
 * Picker menu (Menus & Lists, Menus with mixtures). Drawing A is 8x2 cells of colours 0 to 15,
 * drawing B 6x6 cells of colours 16 to 51; each has one touch zone "a".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    @Test
    public void colourPickerShowsItsDrawingsAndSavesThem() throws Exception {
        AppDriver app = colourPicker();
        // No "Empty image" text means both drawings in the menu loaded.
        assertFalse(app.screenText(), app.screenText().contains("Empty image"));
        // A: cell (1,0) is colour 1, cell (1,1) colour 9; B: cell (1,0) is colour 17
        assertEquals(0xff800000, cell(image(app, 0), 8, 2, 1, 0));
        assertEquals(0xffff0000, cell(image(app, 0), 8, 2, 1, 1));
        assertEquals(0xff00005f, cell(image(app, 1), 6, 6, 1, 0));
        // every drawing of the menu is read back from the connection's database
        for (char c = 'a'; c <= 'h'; c++) {
            // Drawings llca to llch are each read back; only a has 8 columns, and every other one
            // has 6.
            DrawingSession saved = ConnectionData.readImage("llc" + c);
            assertNotNull("llc" + c, saved);
            assertEquals(c == 'a' ? 8 : 6, saved.cols);
        }
    }

    @Test
    public void touchOnAColourSendsItsCellAndTheMenuShowsTheColour() throws Exception {
        AppDriver app = colourPicker();
        ScreenBase device = DeviceVersion.V3_DEMO.settings;
        // -1 marks "no touch received", so the assertions below show that the tap reached the
        // device.
        device.touchAction = -1;
        tap(app, 0, 8, 2, 1, 1);
        // the device got llcA~a`1`1`4: zone a, cell (1,1), action up
        assertEquals(1, device.touchX);
        assertEquals(1, device.touchY);
        assertEquals(4, device.touchAction);
        // The colour number is row × 8 + column, so cell (1,1) of the 8-column drawing is 1 × 8 +
        // 1 = 9.
        assertTrue(app.screenText(), app.screenText().contains("Colour No 9"));
        assertEquals(0xffff0000, cell(image(app, 0), 8, 2, 1, 1));
    }

    @Test
    public void touchOnAZoneWithATextActionAsksForTheTextAndSendsIt() throws Exception {
        AppDriver app = colourPicker();
        // The device's reply to an earlier touch replaces zone a with one that also has a text
        // action carrying a prompt.
        deviceSends(app, new PfodCommand("llcA~a`0`0`4", CommandSource.DWG_UP, false, "llca"),
                "{+|x~a~8~2`256|L~a~Your name}");
        app.settle();
        ScreenBase device = DeviceVersion.V3_DEMO.settings;
        device.touchAction = -1;
        tap(app, 0, 8, 2, 1, 1);
        assertEquals(-1, device.touchAction); // nothing sent yet
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog shows the prompt that the action carried.
        assertEquals("Your name", ((android.widget.TextView) dialog.findViewById(R.id.dwg_edit_prompt)).getText().toString());
        ((android.widget.EditText) dialog.findViewById(R.id.dwg_edit_text)).setText("Bob");
        View accept = dialog.findViewById(R.id.AcceptButton);
        // Accept builds the command, and the listener's dialog keeps it in commandLog for the
        // assertion below.
        accept.performClick();
        // a zone with a text action answers a plain touch (action 0); the text follows
        assertEquals("llcA~a`1`1`0~Bob",
                ((app.ui.DialogClickListener) Shadows.shadowOf(accept).getOnClickListener()).dialog.commandLog);
        // settle delivers the command, so the device then records action 0 and row 1.
        app.settle();
        assertEquals(0, device.touchAction);
        assertEquals(1, device.touchY);
        assertTrue(app.screenText(), app.screenText().contains("Colour No 9"));
    }

    @Test
    public void insertedDrawingShowsInsideTheOther() throws Exception {
        AppDriver app = colourPicker();
        // B's cell (2,0) colour serves as a marker that A's first cell must not contain before the
        // insert.
        int b2 = cell(image(app, 1), 6, 6, 2, 0);
        assertFalse(has(image(app, 0), 0, 0, 1, 1, b2));
        // the device answers a touch on A with drawing B inserted at a third of its size
        deviceSends(app, new PfodCommand("llcA~a`0`0`4", CommandSource.DWG_UP, false, "llca"),
                "{+|z~0~0~0.3|i~llcb|z}");
        app.settle();
        // The bitmap is fetched again because the reply redraws A.
        Bitmap a = image(app, 0);
        // B comes from the device thread, which a busy machine may delay
        for (int i = 0; i < 5 && !has(a, 0, 0, a.getWidth() / 8, a.getHeight() / 2, b2); i++) {
            app.settle();
            a = image(app, 0);
        }
        // B's colours show in A's first cell, and A's own cell (1,1) stays
        assertTrue(has(a, 0, 0, a.getWidth() / 8, a.getHeight() / 2, b2));
        // A's cell (1,1) still shows colour 9.
        assertEquals(0xffff0000, cell(a, 8, 2, 1, 1));
    }

    @Test
    public void partialLoadChangesOnlyTheDrawingItNames() throws Exception {
        AppDriver app = colourPicker();
        // B's cell colour is kept so the test can show that loading A leaves B untouched.
        int b1 = cell(image(app, 1), 6, 6, 1, 0);
        // the app asks for A again and the device sends its first part, more to come
        ConnectionData.needsMenuLoad("llca");
        // The reply is fed as the answer to the initial image load of llca, so it redraws drawing
        // A only.
        deviceSends(app, new PfodCommand("llca`0", CommandSource.LOAD_IMAGE_INITIAL, false),
                "{+bk`8`2~m~V362|R~9~~~0~0}");
        // Idling the main looper runs the redraw that the reply posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xffff0000, cell(image(app, 0), 8, 2, 0, 0));
        // Cell (1,1) held colour 9 before and now reads 0xff000000. A is redrawn from the partial
        // message rather than drawn over, while B keeps its earlier value.
        assertEquals(0xff000000, cell(image(app, 0), 8, 2, 1, 1));
        assertEquals(b1, cell(image(app, 1), 6, 6, 1, 0));
    }

    @Test
    public void itemsParseTheirFieldsAndDefaults() {
        ImageCommand ic = parse("{+bk`8`2~~V1|R~5~~~3~1|x~a~8~2`256|l`5~~2~3~4~5|z~1~2~0.5|z"
                + "|t~r~hello~2~3|X~a~l~~1~1~c~r|i~llcb|e`3|e~a}");
        assertEquals(8, (int) ic.cols);
        assertEquals("bk", ic.defaultColour);
        ArrayList<DwgField> items = new ArrayList<>();
        // Items form a linked list through next, in the order they appear in the message.
        for (DwgField f = ic.firstItem; f != null; f = f.next) {
            // Every item in this message parses with no error.
            assertNull(f.toString(), f.errorMsg);
            items.add(f);
        }
        DwgField rect = items.get(0);
        assertEquals(CommandType.FILLED_RECT, rect.getItemType());
        assertEquals(3f, rect.vCol, 0f);
        assertEquals(1f, rect.vRow, 0f);
        assertEquals(1f, rect.vWidth, 0f); // blank width and height are one cell
        assertEquals(1f, rect.vHeight, 0f);
        RectDwgItem zone = (RectDwgItem) items.get(1);
        assertEquals("a", zone.getCommand());
        assertEquals(8f, zone.vWidth, 0f);
        assertEquals(256, zone.touchFilter);
        DwgField line = items.get(2);
        assertEquals(CommandType.LINE, line.getItemType());
        assertEquals(5, line.getIdxValue());
        assertEquals(2f, line.vWidth, 0f);
        assertEquals(5f, line.vRow, 0f);
        PlaceholderShape place = (PlaceholderShape) items.get(3);
        assertTrue(place.baseSet);
        assertEquals(1.0, place.xBase, 0);
        assertEquals(2.0, place.yBase, 0);
        assertEquals(0.5f, place.scaling, 0f);
        assertFalse(items.get(4).baseSet); // a bare z ends the group
        TextItem text = (TextItem) items.get(5);
        assertEquals("hello", text.fieldName);
        assertEquals("C", text.alignment); // blank alignment centres
        CommandDwgItem action = (CommandDwgItem) items.get(6);
        assertEquals("a", action.getCommand());
        // The action's nested item is a line whose colour comes from the variable c.
        assertEquals(CommandType.LINE, action.action.getItemType());
        assertEquals("c", action.action.colVar);
        assertEquals("llcb", ((LoadCommand) items.get(7)).command);
        // "e`3" erases by index 3 and "e~a" erases by the name a.
        assertEquals(CommandType.ERASE, items.get(8).getItemType());
        assertEquals(3, items.get(8).getIdxValue());
        assertEquals("a", items.get(9).fieldName);
    }

    @Test
    public void badItemsCarryTheirError() {
        ImageCommand ic = parse("{+|zz~1|t~r~hi~2~3~Q|z~1|e|R~5`7`8}");
        String[] errors = {"'zz' is not a dwg type", "alignment not C L or R", "missing ~row",
                "`idx  or  ~cmd", "only `idx allowed"};
        int i = 0;
        // The loop counts the items, and the check after it shows there are exactly five, each
        // carrying its own error in order.
        for (DwgField f = ic.firstItem; f != null; f = f.next, i++) {
            assertNotNull(f.toString(), f.errorMsg);
            assertTrue(f.errorMsg, f.errorMsg.contains(errors[i]));
        }
        assertEquals(errors.length, i);
        // the list of valid types leaves out the internal ones
        assertTrue(ic.firstItem.errorMsg, ic.firstItem.errorMsg.contains(" z i c A a C r R "));
    }

    @Test
    public void touchReportsTheCellInsideThePlacedZoneOnTop() throws Exception {
        AppDriver app = colourPicker();
        // zone b, indexed so it is on top of zone a, placed at column 4 at half size: 4x1 cells
        deviceSends(app, new PfodCommand("llcA~a`0`0`4", CommandSource.DWG_UP, false, "llca"),
                "{+|z~4~0~0.5|x`1~b~8~2`256|z}");
        app.settle();
        ScreenBase device = DeviceVersion.V3_DEMO.settings;
        device.touchAction = -1;
        // Zone b starts at column 4 with cells half the size of A's. The centre of A's cell (6,0)
        // is at 6.5, which gives b column (6.5 − 4) / 0.5 = 5 and row 0.5 / 0.5 = 1.
        tap(app, 0, 8, 2, 6, 0);
        // A's cell (6,0) is b's cell (5,1); the device ignores zone b, so the drawing stays
        assertEquals(5, device.touchX);
        assertEquals(1, device.touchY);
        assertEquals(4, device.touchAction);
        assertEquals("b", device.touchKey);
        // outside b, zone a still answers
        tap(app, 0, 8, 2, 1, 1);
        assertEquals(1, device.touchX);
        assertTrue(app.screenText(), app.screenText().contains("Colour No 9"));
    }

    // ---------------------------------------------------------------- helpers

    static AppDriver colourPicker() throws Exception {
        // Three clicks walk the demo menus to the picker.
        AppDriver app = AppDriver.launch();
        app.click("Menus & Lists");
        app.click("Menus with mixtures");
        app.click("256 Colour Picker");
        return app;
    }

    /** The bitmap the n-th drawing row shows. */
    static Bitmap image(AppDriver app, int n) {
        // n indexes the visible image views in depth-first order of the view tree.
        ArrayList<V2_ImageView> found = new ArrayList<>();
        images(app.shown().getWindow().getDecorView(), found);
        return ((BitmapDrawable) found.get(n).getDrawable()).getBitmap();
    }

    static void images(View view, ArrayList<V2_ImageView> found) {
        // Visible image views are collected. A hidden one is neither collected nor searched.
        if (view instanceof V2_ImageView && view.getVisibility() == View.VISIBLE) {
            found.add((V2_ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static int cell(Bitmap bm, int cols, int rows, int col, int row) {
        // This reads the pixel at a cell's centre. For a bitmap 160 pixels wide with 8 columns,
        // column 1 gives x = 1.5 × 160 / 8 = 30.
        return bm.getPixel((int) ((col + 0.5f) * bm.getWidth() / cols), (int) ((row + 0.5f) * bm.getHeight() / rows));
    }

    static boolean has(Bitmap bm, int left, int top, int right, int bottom, int colour) {
        // The scan covers x from left to right − 1 and y from top to bottom − 1, and returns on
        // the first exact ARGB match.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bm.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger down and up in the middle of a cell of the n-th drawing. */
    static void tap(AppDriver app, int n, int cols, int rows, int col, int row) throws Exception {
        ArrayList<V2_ImageView> found = new ArrayList<>();
        images(app.shown().getWindow().getDecorView(), found);
        V2_ImageView view = found.get(n);
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap is centred in the view, so half the spare width is added first. A view 200
        // wide with a 160-wide bitmap and 8 columns puts column 1 at 20 + 1.5 × 20 = 50.
        float x = (view.getWidth() - bm.getWidth()) / 2f + (col + 0.5f) * bm.getWidth() / cols;
        float y = (view.getHeight() - bm.getHeight()) / 2f + (row + 0.5f) * bm.getHeight() / rows;
        // Down and then up are sent at the same point, each as a fresh event that is recycled
        // after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        app.settle();
    }

    /** The device's answer to sent, through a parser of the app into the app's response handler. */
    static void deviceSends(AppDriver app, PfodCommand sent, String msg) {
        // The network session is the listener here, so the reply reaches the app the way a real
        // device answer does.
        feed(msg, sent, app.service.connection.networkSession);
    }

    static ImageCommand parse(String msg) {
        // The one-element array lets the lambda hand back the captured command.
        ImageCommand[] got = new ImageCommand[1];
        feed(msg, new PfodCommand("llca`0", CommandSource.LOAD_IMAGE_INITIAL, false),
                (MenuListener) Proxy.newProxyInstance(MenuListener.class.getClassLoader(), new Class<?>[]{MenuListener.class},
                        (p, m, a) -> {
                            // Only onEvent is captured; every other listener call returns a
                            // default from none.
                            if (m.getName().equals("onEvent")) {
                                got[0] = (ImageCommand) a[0];
                            }
                            return none(m.getReturnType());
                        }));
        return got[0];
    }

    static void feed(String msg, PfodCommand sent, MenuListener listener) {
        // getState returns the sent command, so the parser treats the message as the answer to it.
        // getApplication supplies the Robolectric application, and every other method returns a
        // default.
        AppHost host = (AppHost) Proxy.newProxyInstance(AppHost.class.getClassLoader(), new Class<?>[]{AppHost.class},
                (p, m, a) -> m.getName().equals("getState") ? sent
                        : m.getName().equals("getApplication") ? RuntimeEnvironment.getApplication()
                        : none(m.getReturnType()));
        CommandParser parser = new CommandParser(host);
        parser.listener = listener;
        parser.resetState();
        parser.flagI0 = true;
        // The message is fed as UTF-8 bytes one at a time, as they would arrive from a stream.
        for (byte b : msg.getBytes(StandardCharsets.UTF_8)) {
            parser.processByte(b);
        }
    }

    static Object none(Class<?> type) {
        // A proxy must not return null for a primitive return type, so boolean, int and long get
        // zero values. Every other type gets null.
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        return type == long.class ? (Object) 0L : null;
    }
}
