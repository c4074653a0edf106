/*
 * Drives the demo app through its Data Logging menu with AppDriver and checks the raw-data screen,
 * its log file and the plot screens built on PlotView and XYPlot. The helpers pick menu rows, open
 * the two plot screens, count plotted points across every subplot and build multi-pointer
 * MotionEvents. Most tests compare state before and after app.settle(), which lets more simulated
 * device lines arrive. The Temp/RH tests also push bytes straight into the connection's network
 * session while holding rawDataLock, then read the raw character buffer and the FieldStats those
 * bytes update.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import app.connection2.DeviceConnection;
import app.connection2.FieldStats;
import app.legend.LegendItem;
import au.com.ralmefen.pfodAppBase.PlotActivity;
import au.com.ralmefen.pfodAppBase.PlotView;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import axis.ChartModel;
import plot.XYPlot;
import plotting.SeriesItem;
import series.Series;

/** The demo's Data Logging screens: raw data, its log file, and the plot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RawDataPlotTest {

    /** Clicks a Data Logging row, scrolling the menu list to it first. */
    static void pick(AppDriver app, String prefix) throws Exception {
        // ListView builds views only for rows it shows, so each adapter row is built off-screen
        // and searched for the prefix. setSelection scrolls the first match into view, and settle
        // lets the list lay it out before it is clicked by its text. If no row matches, nothing
        // scrolls and the click still runs.
        ListView list = ((V2_NewMenuViewActivity) app.shown()).listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.find(list.getAdapter().getView(i, null, list), prefix) != null) {
                list.setSelection(i);
                break;
            }
        }
        app.settle();
        app.click(prefix);
    }

    /**
     * Fails at once if the row did not open a PlotActivity, so callers that cast shown() get a
     * clear assertion instead of a ClassCastException.
     */
    static AppDriver motorPlot() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Data Logging");
        pick(app, "Plot Motor");
        assertTrue(app.shown() instanceof PlotActivity);
        return app;
    }

    /**
     * This row is clicked without scrolling and the opened screen isn't checked; the label holds a
     * newline because the row text spans two lines.
     */
    static AppDriver ymdPlot() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Data Logging");
        app.click("Plot Temp/RH v date/time\nusing YMD");
        return app;
    }

    /**
     * Sums the sizes of all series in all subplots, so a count that rises after a settle means
     * some series gained points; with no subplots it is 0.
     */
    static int points(XYPlot plot) {
        int n = 0;
        for (Object subplot : plot.subplots) {
            for (Object s : ((SeriesItem) subplot).dataset.seriesList) {
                n += ((Series) s).size();
            }
        }
        return n;
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, so n is half its length and an odd trailing value is
        // ignored; pointer ids run 0..n-1 in order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x and y precision are 1, and meta, button,
        // device, edge, source and flags are 0.
        return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void rawDataScreenShowsLinesAsTheyArriveAndDeleteAndSaveWorkOnTheLogFile() throws Exception {
        AppDriver app = AppDriver.launch();
        app.click("Data Logging");
        pick(app, "Show Raw Data");
        Activity raw = app.shown();
        assertTrue(raw instanceof StreamingRawDataViewActivity);
        assertTrue(app.screenText().contains("Raw Data Readings"));
        TextView text = raw.findViewById(R.id.rawdata_text);
        String shown = text.getText().toString();
        // the demo's motor run, as CSV lines
        assertTrue(shown, shown.contains(",3300.0,") && shown.endsWith(",,\n"));
        // The settle lets the timed Temp/RH readings come in after the motor lines already shown.
        app.settle();
        // and its Temp/RH readings, dated and in device milliseconds
        String later = text.getText().toString();
        // (?s) lets .* span lines; a whole line must hold a 2014/06/06 date with 00 seconds,
        // followed by two values shaped dd.d.
        assertTrue(later, later.matches("(?s).*\n2014/06/06 \\d\\d:\\d\\d:00,\\d\\d\\.\\d,\\d\\d\\.\\d\n.*"));
        assertTrue(later, later.contains("\n2400000,"));
        // The first 20 characters are unchanged and the text is longer, so new lines were appended
        // and the earlier text was kept.
        assertTrue(text.getText().toString().startsWith(shown.substring(0, 20)));
        assertTrue(text.getText().length() > shown.length());

        // Save asks the create-document picker for a place and copies the log file there
        raw.findViewById(R.id.ButtonSaveFile).performClick();
        // Robolectric records the started intent instead of showing a picker; answering it with
        // RESULT_OK and a file Uri in the cache dir runs the screen's result handling, which
        // writes the copy.
        Intent picker = Shadows.shadowOf(raw).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("Sample_Screens.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        File saved = new File(raw.getCacheDir(), "saved.txt");
        Shadows.shadowOf(raw).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        // the file holds what arrived since the screen opened it
        String copy = read(saved);
        assertTrue(copy, copy.contains(",3300.0,") && copy.endsWith(",,\n"));
        // The copy is one contiguous run of the connection's raw character buffer, and the log on
        // disk begins with it, so the save took the log as it stood and the log may have grown
        // since.
        assertTrue(String.valueOf(app.service.connection.rawDataChars).contains(copy));
        File log = new File(raw.getFilesDir(), "Sample_Screens.txt");
        assertTrue(read(log).startsWith(copy));

        // Delete removes the same file in getFilesDir whose start was compared above.
        raw.findViewById(R.id.ButtonDeleteFile).performClick();
        assertFalse(log.exists());
    }

    @Test
    public void plotScreenDrawsTheMessagesSeriesWithAxesAndTitlesAndGrowsAsLinesArrive() throws Exception {
        AppDriver app = motorPlot();
        // The chart title and axis labels come from the plot message that the Plot Motor row
        // requested.
        PlotView view = ((PlotActivity) app.shown()).plotView;
        XYPlot plot = view.plot;
        assertEquals("Motor Parameters", view.chart.title.text);
        assertEquals("Time(mm:ss)", plot.domainAxis.label);
        // the device's clock came in answer to {@}: x labels are times in the message's mm:ss
        String label = view.chartModel.tickLabel(null, plot.domainAxis.range.upper);
        assertTrue(label, label.matches("\\d\\d:\\d\\d"));
        ArrayList<String> series = new ArrayList<>();
        // Legend labels in legend order, one per series, across both subplots.
        for (Object item : plot.getLegendItems().items) {
            series.add(((LegendItem) item).label);
        }
        assertEquals("[Drive PWM, RPM Setpoint, Drive RPM]", series.toString());
        // plot groups 1 and 2; group 2 is labelled by its units
        assertEquals(2, plot.subplots.size());
        assertEquals("Drive PWM", ((SeriesItem) plot.subplots.get(0)).rangeAxis.label);
        assertEquals("rpm", ((SeriesItem) plot.subplots.get(1)).rangeAxis.label);

        // The point count and the right end of x are taken before a settle; afterwards, more
        // points and a larger upper end show that arrivals are appended and x widens to include
        // them.
        int before = points(plot);
        assertTrue(before > 0);
        double right = plot.domainAxis.range.upper;
        app.settle();
        assertTrue(points(plot) > before);
        assertTrue(plot.domainAxis.range.upper > right);
    }

    @Test
    public void pinchZoomsPanMovesAndDoubleTapResetsThePlot() throws Exception {
        AppDriver app = motorPlot();
        PlotView view = ((PlotActivity) app.shown()).plotView;
        // Draws once onto an offscreen bitmap of the view's size before any touch, so the gestures
        // act on a plot that has been rendered.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        ChartModel x = view.plot.domainAxis;
        ChartModel rpm = ((SeriesItem) view.plot.subplots.get(1)).rangeAxis;
        double width = x.range.length();
        double rpmHeight = rpm.range.length();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() * 0.7f;

        // two fingers spread apart in x and y zoom both axes in
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 20, cy - 20));
        // ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits reports the second
        // finger going down; the event carries both pointers.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy - 20, cx + 20, cy + 20));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 80, cy - 80, cx + 80, cy + 80));
        // The second finger lifts first, then the first with ACTION_UP, ending the pinch.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 80, cy - 80, cx + 80, cy + 80));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, cx - 80, cy - 80));
        assertEquals(width / 4, x.range.length(), width / 100);
        assertEquals(rpmHeight / 4, rpm.range.length(), rpmHeight / 100);

        // one finger dragged left moves the x axis right
        double left = x.range.lower;
        // A 50 px drag to the left raises the lower end of x while the zoomed width stays a
        // quarter, so it pans rather than zooms.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 50, cy));
        assertTrue(x.range.lower > left);
        assertEquals(width / 4, x.range.length(), width / 100);
        // Each 450 ms sleep is longer than the 400 ms double-tap window, so the end of the drag
        // and the following tap are not taken as a double tap.
        Thread.sleep(450);
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, cx - 50, cy));
        Thread.sleep(450);

        // a tap keeps the zoom; a second one within 400 ms restores the whole plot
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy));
        assertEquals(width / 4, x.range.length(), width / 100);
        // This tap comes straight after the previous one, inside the window, so x returns to its
        // default length.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy));
        assertEquals(x.defaultRange.length(), x.range.length(), 1e-9);
        // The rpm range is checked after a settle, so the reset must hold while new data arrives,
        // leaving 0 to 5000.
        app.settle();
        assertEquals(5000.0, rpm.range.upper, 1e-9);
        assertEquals(0.0, rpm.range.lower, 1e-9);
    }

    @Test
    public void theDevicesTempRhRowsAndCsvLinesFeedTheStatsOfTheirFieldCountAndTheYAxesSpanTheLimitsAndTheData() throws Exception {
        AppDriver app = ymdPlot();
        PlotView view = ((PlotActivity) app.shown()).plotView;
        // The settle lets the device's stored day of rows arrive before the points are counted.
        app.settle();
        // the device's recorded day: dated rows, inside Temp ℃~32~17 and RH%~82~40
        int shown = points(view.plot);
        assertTrue(shown > 0);
        // a streamed row's point is labelled with the row's minute, the device clock known at connecting
        double x = ((Series) ((SeriesItem) view.plot.subplots.get(0)).dataset.seriesList.get(0)).xValue(0);
        SimpleDateFormat row = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        SimpleDateFormat label = new SimpleDateFormat("E MMM/dd HH:mm", Locale.US);
        row.setTimeZone(TimeZone.getTimeZone("UTC"));
        label.setTimeZone(TimeZone.getTimeZone("UTC"));
        DeviceConnection connection = app.service.connection;
        // The buffer and its read index are read under rawDataLock, the lock the byte feed below
        // also holds.
        synchronized (connection.rawDataLock) {
            assertTrue(new String(connection.rawDataChars, 0, connection.rawDataReadIndex).contains("\n" + row.format(x) + ","));
        }
        // The same x must format as the axis tick label, both in UTC with the E MMM/dd HH:mm
        // pattern.
        assertEquals(label.format(x), view.chartModel.tickLabel(null, x));
        ChartModel temp = ((SeriesItem) view.plot.subplots.get(0)).rangeAxis;
        ChartModel rh = ((SeriesItem) view.plot.subplots.get(1)).rangeAxis;
        assertEquals("Temp ℃", temp.label);
        // All stored rows lie inside 17..32, so the temperature range is exactly the message's
        // limits.
        assertEquals(17.0, temp.range.lower, 1e-9);
        assertEquals(32.0, temp.range.upper, 1e-9);
        // x runs over the rows' dates, from 2014/06/06 00:00 UTC on
        assertTrue(view.plot.domainAxis.range.lower >= 1402012800000.0);

        // There are four lines: two ending in CR LF, one with a text field and an empty field, and
        // one whose two fields are 7 and 1.2.3.
        byte[] lines = ("2014/06/06 10:00,20.5,60\r\n2014/06/06 10:40,35,75\r\n"
                + "2014/06/06 11:00,x,\r\n7,1.2.3\n").getBytes(StandardCharsets.US_ASCII);
        synchronized (connection.rawDataLock) {
            // three plots in the message: the three-field lines fill slot 3
            FieldStats stats = (FieldStats) connection.deviceSettings.pendingItems.get(3);
            // maxCount is taken before the feed; only three of the four lines have three fields,
            // so it should grow by 3.
            int rows = stats.maxCount;
            for (byte b : lines) {
                // Each byte goes through the session's onByte one at a time, as if read from the
                // device.
                connection.networkSession.onByte(b);
            }
            // CR LF is kept as one LF
            String kept = new String(connection.rawDataChars, 0, connection.rawDataReadIndex);
            assertTrue(kept.endsWith("60\n2014/06/06 10:40,35,75\n2014/06/06 11:00,x,\n7,1.2.3\n"));
            assertEquals(rows + 3, stats.maxCount);
            // text and empty fields are no value
            assertEquals("[1402052400000, null, null]", java.util.Arrays.toString((Number[]) stats.sums.get(rows + 2)));
        }
        app.settle();
        assertTrue(points(view.plot) > shown);
        // 17 below the data stays the floor, 35 above 32 becomes the ceiling
        assertEquals(17.0, temp.range.lower, 1e-9);
        assertEquals(35.0, temp.range.upper, 1e-9);
        // The RH values 60 and 75 lie inside 40..82, so that axis keeps the message's limits.
        assertEquals(40.0, rh.range.lower, 1e-9);
        assertEquals(82.0, rh.range.upper, 1e-9);
    }

    @Test
    public void rowsThatArriveWhileThePlotIsTouchedAreDrawnOnceTheTouchEnds() throws Exception {
        AppDriver app = ymdPlot();
        PlotView view = ((PlotActivity) app.shown()).plotView;
        app.settle();
        DeviceConnection connection = app.service.connection;
        // Setting touching directly takes the place of a real gesture; rows that arrive meanwhile
        // are held back from the plot.
        view.touching = true;
        // Two batches, three rows and then one, each a distinct second after noon, each fed and
        // then settled.
        for (String rows : new String[]{"2014/06/06 12:00:01,20,60\n2014/06/06 12:00:02,21,61\n2014/06/06 12:00:03,22,62\n",
                "2014/06/06 12:00:04,23,63\n"}) {
            synchronized (connection.rawDataLock) {
                for (byte b : rows.getBytes(StandardCharsets.US_ASCII)) {
                    connection.networkSession.onByte(b);
                }
            }
            app.settle();
            // the finger lifts
            view.touching = false;
            // From the second batch on, the settle runs untouched, and it must draw the rows held
            // back during the first batch along with the new one.
            view.blockUpdates = false;
        }
        Series temp = (Series) ((SeriesItem) view.plot.subplots.get(0)).dataset.seriesList.get(0);
        HashSet<Double> xs = new HashSet<>();
        for (int i = 0; i < temp.size(); i++) {
            xs.add(temp.xValue(i));
        }
        long noon = 1402056000000L; // 2014/06/06 12:00 UTC
        // Each row must appear as an x of noon plus s seconds; for example, 12:00:03 is
        // 1402056000000 + 3000.
        for (int s = 1; s <= 4; s++) {
            assertTrue("12:00:0" + s, xs.contains(noon + s * 1000.0));
        }
    }

    @Test
    public void dateAndTimeValuesOnTheXAxisShowInTheMessagesFormatOnceTheDeviceClockIsKnown() throws Exception {
        AppDriver app = motorPlot();
        PlotActivity activity = (PlotActivity) app.shown();
        PlotView view = activity.plotView;
        long t0 = 1402048800000L; // 2014/06/06 10:00 UTC
        int none = Integer.MAX_VALUE;
        String[] rows = {"Date", "Temp", "RH"};
        String[] blank = {"", "", ""};
        String[] utcFormat = {"E MMM/dd HH:mm UTC"};
        // device date-times (from 2^38 ms on) shown as they are when the device clock matches
        view.setData(activity, "T", new int[]{none, none, none}, rows, blank, blank, blank, 150, utcFormat,
                t0, t0, 0, 5000, t0, 0, true, true);
        assertEquals("Fri Jun/06 10:00", view.chartModel.tickLabel(null, t0));
        // device milliseconds counted from the device's value at connection
        assertEquals("Fri Jun/06 10:01", view.chartModel.tickLabel(null, 65000));
        // the device clock's offset from the phone's at connection shifts the labels
        view.setData(activity, "T", new int[]{none, none, none}, rows, blank, blank, blank, 150, utcFormat,
                t0, t0, 0, 5000, t0 - 3600000, -3600000, true, true);
        // An offset of -3600000 ms is one hour, so t0 is labelled 09:00 instead of 10:00.
        assertEquals("Fri Jun/06 09:00", view.chartModel.tickLabel(null, t0));
        // with no device clock known the values show as numbers
        view.setData(activity, "T", new int[]{none, none, none}, rows, blank, blank, blank, 150, utcFormat,
                0, 0, 0, 0, 0, 0, false, false);
        // The same t0 is then formatted as a grouped plain number.
        assertEquals("1,402,048,800,000", view.chartModel.tickLabel(null, t0));
    }
}
