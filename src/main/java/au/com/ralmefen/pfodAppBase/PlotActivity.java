/*
 * Shows a live plot of a device connection's incoming data. resumeIfReady lays out the PlotView,
 * restores the plot definition from the saved bundle, starts a PlotThread and registers a receiver
 * for new-plot-data broadcasts, while onPause stops the plot timer and unregisters that receiver.
 * New points reach the view through refreshPlot, which waits up to 50 ms for the connection's
 * stats lock and then hands the field's point map and per-chunk min/max tables to appendData.
 * appendData copies unseen points into pendingPoints, trims them to the point limit, adds them to
 * each series, merges per-chunk stats and sets the y and x ranges. The static busy flag lets
 * restoreState make a running appendData return early so the shared lock is released.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import app.broadcast.BroadcastRegistry;


import app.connection.MenuHost;
import app.connection.PfodAppUtils;
import app.connection.PlotActivityHolder;
import app.connection.PlotInfo;
import app.connection.PlotThread;

import app.connection2.DeviceConnection;
import app.connection2.FieldStats;
import app.connection2.TextParser;

import app.receiver.ActivityDataReceiver;

import chart.draw.NavigationRowItem;

import data.Range;

import plot.XYPlot;

import plotting.LimitedAxis;
import plotting.SeriesItem;

import series.Series;
import series.SeriesCollection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("Registered")
public class PlotActivity extends MenuHost {
    // min/max stats are kept per chunk of this many points
    private static final int chunkSize = 20;

    // guards registering and unregistering the data receiver
    public final Object lock2 = new Object();

    /**
     * Built in resumeIfReady with argument 2, and registered or unregistered only while holding
     * lock2.
     */
    public ActivityDataReceiver dataReceiver = null;
    /**
     * Checked under lock2 so that repeated resumes or pauses don't repeat the register or
     * unregister call.
     */
    public boolean receiverRegistered = false;

    /**
     * Looked up in resumeIfReady; while it is null, appendData copies and draws nothing.
     */
    public PlotView plotView = null;

    /**
     * restoreState sets this to the number of plot columns. refreshPlot reads points only when it
     * is above 0 and below the size of pendingItems.
     */
    public volatile int deviceIndex = 0; // 0 not used
    /**
     * Any of these three flags makes appendData return at once, before it copies any points.
     */
    public volatile boolean suppressUpdates = false;
    public volatile boolean optionsMenuOpen = false;
    public volatile boolean backPressed = false;

    /**
     * A handshake with restoreState, which sets it true before waiting for the stats lock and
     * clears it once the lock is held. appendData checks it between stages, and whichever side
     * sees it set clears it.
     */
    public static volatile boolean busy = false;

    /**
     * Copied from plotView.getMaxPoints() in restoreState; refreshPlot sizes its stats maps from
     * it.
     */
    public int maxPoints = 500;// reset from the plot view
    public volatile int nextIndex = 0; // next point index to copy into pendingPoints
    public LinkedHashMap<Integer, Number[]> pendingPoints = new LinkedHashMap<Integer, Number[]>(); // holds data for plotting and not displayed yet
    public int firstIndex = 0;   // pointer to first point in pendingPoints which is first to display/remove

    @Override
    public final synchronized boolean resumeIfReady() {
        // Returns false until the superclass is ready, and also when there is no connection, after
        // calling quit2. After that the order matters: the layout is set before plotView is looked
        // up, plotView exists before restoreState uses it, and dataReceiver is built before
        // registerReceiver registers it.
        boolean result = super.resumeIfReady();
        if (!result) {
            return false; // can't resume yet
        }
        final DeviceConnection ws = getConnectionState();
        if (ws == null) {
            quit2();
            return false;
        }
        backPressed = false;
        suppressUpdates = false;
        optionsMenuOpen = false;
        // Makes the next onPrepareOptionsMenu call not count as the menu being opened.
        firstMenuPrep = true;
        ws.startPlotting();
        setContentLayout(au.com.ralmefen.pfodAppDemo.R.layout.plot_layout, false);
        getCallbacks().add(new PlotActivityHolder(this));
        plotView = (PlotView) findViewById(au.com.ralmefen.pfodAppDemo.R.id.plot_view);
        LinearLayout layout = (LinearLayout) findViewById(au.com.ralmefen.pfodAppDemo.R.id.plot_layout);
        dataReceiver = new ActivityDataReceiver(2, this);
        // text.bundle is cast to a Bundle, and restoreState returns at once if it is empty.
        restoreState((Bundle) text.bundle, false, false);
        new PlotThread(this, ws, 1).start();
        registerReceiver();
        // The plot timer is turned on for the deviceIndex that restoreState has just set.
        ws.setPlotTimer(deviceIndex, true);
        return true;
    }

    /**
     * True after each resume, so the first onPrepareOptionsMenu call is not treated as the user
     * opening the menu.
     */
    public volatile boolean firstMenuPrep = true;

    @Override
    public final void onPause() {
        // The plot timer is stopped before the receiver is removed.
        final DeviceConnection ws = getConnectionState();
        if (ws != null) {
            ws.setPlotTimer(deviceIndex, false);
        }
        synchronized (lock2) {
            if (receiverRegistered) {
                // Any exception from unregistering is swallowed, and the flag is cleared either
                // way so that a later resume registers again.
                try {
                    BroadcastRegistry.getInstance(getApplication().getApplicationContext()).unregister(dataReceiver);
                } catch (Throwable t) {
                    // do nothing maybe already unregistered
                }
                receiverRegistered = false;
            }
        }
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // Set before the superclass handles back, so appendData stops updating while the activity
        // exits.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        // Lets appendData resume updating once the menu has closed.
        optionsMenuOpen = false;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The first call after a resume only clears firstMenuPrep. Later calls set
        // optionsMenuOpen, which pauses appendData until onOptionsMenuClosed.
        if (firstMenuPrep) {
            firstMenuPrep = false;
        } else {
            optionsMenuOpen = true;
        }
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The flags start cleared here, and resumeIfReady clears them again on every resume.
        deviceIndex = 0; // 0 not used
        backPressed = false;
        suppressUpdates = false;
        optionsMenuOpen = false;

    }

    /**
     * Unpacks the saved plot definition and timing values, passes them to plotView.setData, then
     * resets the point cursors under the connection's stats lock. An empty bundle returns before
     * anything changes. Otherwise menuLocked on the connection is cleared on every exit path,
     * including an exception from setData.
     */
    public final void restoreState(Bundle savedInstanceState, boolean newIntent, boolean settingChg) {
        if (savedInstanceState.size() == 0) return;
        final DeviceConnection ws = getConnectionState();
        if (ws == null) {
            // should not be possible
            quit2();
            return;
        }
        try {
            String[] rawDataPlotMax = savedInstanceState.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMax");
            String[] rawDataPlotMin = savedInstanceState.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMin");
            String[] rawDataPlotUnit = savedInstanceState.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotUnit");
            String[] rawDataPlotTitles = savedInstanceState.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotTitles");
            int[] rawDataPlotIndices = savedInstanceState.getIntArray("au.com.ralmefen.pfodAppBase.rawDataPlotIndices");
            int rawDataMaxDataPoints = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.rawDataMaxDataPoints");
            String[] rawDataPlotOptions = savedInstanceState.getStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotOptions");

            long deviceMSoffset = savedInstanceState.getLong("au.com.ralmefen.pfodAppBase.rawDataPlotDevicemSOffset");
            long deviceDateTimeMS = savedInstanceState.getLong("au.com.ralmefen.pfodAppBase.rawDataPlotDeviceDateTimemS");
            boolean haveMillis = savedInstanceState.getBoolean("au.com.ralmefen.pfodAppBase.rawDataPlotDeviceHavems", false);
            boolean haveDateTime = savedInstanceState.getBoolean("au.com.ralmefen.pfodAppBase.rawDataPlotDeviceHaveDateTime", false);

            long localTZoffsetMS = savedInstanceState.getLong("au.com.ralmefen.pfodAppBase.rawDataPlotLocalTZOffset");
            long nowUTCmS = savedInstanceState.getLong("au.com.ralmefen.pfodAppBase.rawDataPlotNowUTCmS");
            long connectTimeUTCmS = savedInstanceState.getLong("au.com.ralmefen.pfodAppBase.rawDataPlotUTCconnectmS");
            // The title is run through TextParser, and only its plain text is kept.
            String title = TextParser.parseText(savedInstanceState.getString("au.com.ralmefen.pfodAppBase.rawDataTitle")).getText().toString();

            // The extra time argument is the device date/time minus the connect time, so 5000 and
            // 2000 give 3000.
            plotView.setData(activeActivity,title,
                    rawDataPlotIndices, rawDataPlotTitles, rawDataPlotMax, rawDataPlotMin, rawDataPlotUnit, rawDataMaxDataPoints,
                    rawDataPlotOptions, nowUTCmS, connectTimeUTCmS, localTZoffsetMS,
                    deviceMSoffset, deviceDateTimeMS, deviceDateTimeMS - connectTimeUTCmS, haveMillis, haveDateTime);


            // maxPoints is read after setData, so it reflects the new plot definition.
            maxPoints = plotView.getMaxPoints();

            ReentrantLock statsLock = ws.deviceSettings.lock;  // must be same as in DeviceConnection
            // tell a running appendData to bail out so the lock is released quickly
            busy = true;
            // While this waits, an appendData running under the lock sees busy, clears it and
            // returns, so refreshPlot releases the lock. busy is cleared again here in case no
            // append was running.
            statsLock.lock();
            busy = false;
            try {
                // refreshPlot only appends when this is above 0 and below pendingItems.size().
                // Resetting nextIndex makes the next append copy again from the first available
                // point.
                deviceIndex = rawDataPlotIndices.length;
                nextIndex = 0;
            } finally {
                statsLock.unlock();
            }
        } finally {
            // Done in finally so the menu is unlocked even if reading or applying the saved values
            // throws.
            ws.menuLocked = false;
        }
    }

    @Override
    public final boolean handleIntent(Bundle savedInstanceState, boolean newIntent) {
        // Returns true only when there is no connection and quit2 has been called; false lets
        // processing continue.
        final DeviceConnection ws = getConnectionState();
        if (ws == null) {
            // should not be possible
            quit2();
            return true;
        }
        return false; // keep being processed
    }


    /**
     * Registers dataReceiver for the new-plot-data action only once per pause. dataReceiver must
     * already exist, as resumeIfReady ensures.
     */
    public final void registerReceiver() {

        synchronized (lock2) {
            if (!receiverRegistered) {
                BroadcastRegistry instance = BroadcastRegistry.getInstance(getApplication().getApplicationContext());
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("au.com.ralmefen.pfodAppBase.newPlotDataIntentFilter");
                instance.register(dataReceiver, intentFilter);
                receiverRegistered = true;
            }
        }
    }

    /**
     * Called by refreshPlot while it holds the connection's stats lock. nP is one past the highest
     * index to copy, startIndex the lowest, and maxPts the number of pending points to keep.
     * pointsLock guards plotPoints during the copy. The two stats maps hold per-chunk column
     * maxima and minima keyed by point index / 20. Returns without drawing when updates are
     * paused, busy is seen, the plot or its rows aren't ready, or the view blocks updates.
     */
    public final void appendData(int nP, final int startIndex, final int maxPts,
                            final Object pointsLock,
                            final HashMap<Integer, Number[]> plotPoints,
                            final HashMap<Integer, double[]> seriesMaxValues,
                            final HashMap<Integer, double[]> statsMinValues) {

        final DeviceConnection ws = getConnectionState();
        if (ws == null) {
            // should not be possible
            quit2();
            return;
        }

        // Skipping leaves nextIndex unchanged, so these points are copied on a later call.
        if (backPressed || suppressUpdates || optionsMenuOpen) return;
        // busy is tested between stages. When this call sees it, it clears it and returns so that
        // the caller can release the stats lock to restoreState.
        if (busy) {
            // bail now
            busy = false;
            return;
        }
        // pendingPoints is set to null after every drawn batch, so it is rebuilt here.
        if (pendingPoints == null) {
            pendingPoints = new LinkedHashMap<Integer, Number[]>();
        }

        // Copying never starts below startIndex; with nextIndex 0 and startIndex 120 it starts at
        // 120.
        if (nextIndex < startIndex) {
            nextIndex = startIndex;
        }
        if (busy) {
            // bail now
            busy = false;
            return;
        }

        // copy the new points up to nP into pendingPoints
        boolean more = false;
        // Copies indices nextIndex to nP - 1, storing null for any missing point. nextIndex then
        // moves to nP so the same points aren't copied twice.
        if (nP > nextIndex) {
            if (plotView != null) {
                // only copy data and then drop out
                    synchronized (pointsLock) { // only hold when copying pendingPoints
                        for (int i = nextIndex; i < nP; i++) {
                            Number[] pt = plotPoints.get(i);
                            pendingPoints.put(i, pt);
                        }
                    }
                    more = true;
                    nextIndex = nP;
                }
        }
        if (busy) {
            // bail now
            busy = false;
            return;
        }
        if ((plotView != null)  && more) {
            int np = pendingPoints.size();
            if (np > maxPts) {
                // drop the oldest pending points so at most maxPts are left
                if (np > maxPts) {
                    Iterator<Map.Entry<Integer, Number[]>> iter = pendingPoints.entrySet().iterator();
                    // With firstIndex 100, 620 pending points and maxPts 500, lastKey becomes 220,
                    // so keys 100 to 219 are removed in order.
                    int lastKey = firstIndex + pendingPoints.size();
                    lastKey = lastKey - maxPts;// lastKey is now first key to keep
                    while (iter.hasNext() && (firstIndex < lastKey)) {
                        Map.Entry<Integer, Number[]> entry = iter.next();
                        Integer key = entry.getKey();
                        // Only the entry equal to firstIndex is removed. A gap in the keys stops
                        // firstIndex advancing, and the loop then runs out of entries.
                        if (key == firstIndex) {
                            iter.remove();
                            firstIndex = firstIndex + 1;
                        }
                        if (busy) {
                            // bail now
                            busy = false;
                             np = pendingPoints.size();
                            return; // leave
                        }
                    }
                }
                // just in case firstIndex is messed up just cut pending points down to maxPts
                np = pendingPoints.size();
                // This removes by firstIndex whether or not that key exists, and keeps advancing
                // until no more than maxPts entries remain.
                while (np > maxPts) {
                    if (busy) {
                        // bail now
                        busy = false;
                        return; // leave
                    }
                    Number[] dels = pendingPoints.remove(firstIndex);// remove if present
                    firstIndex++;
                    np = pendingPoints.size();
                }
            }
            if (busy) {
                // bail now
                busy = false;
                return;
            }


            // Drawing only happens when new points were copied and the view is not blocking
            // updates.
            if (more && !plotView.getBlockUpdates()) {
                HashMap<Integer, Number[]> save = pendingPoints;
                int localFirstIndex = firstIndex;
                // Only the newest maxPts indices are drawn, so firstIndex 0, nP 700 and maxPts 500
                // draw from 200.
                if ((nP - localFirstIndex) > maxPts) {
                    localFirstIndex = nP - maxPts;
                }
                if (localFirstIndex < nP) {

                    XYPlot plot = plotView.plot;
                    if (plot == null) {
                        return;
                    }
                    List series = plot.subplots != null ? Collections.unmodifiableList(plot.subplots) :
                            Collections.EMPTY_LIST;

                    int seriesSize = series.size();
                    // Each subplot needs a row of column indices in rowPlotIndices. Until the
                    // counts match, nothing is drawn and the copied points stay pending.
                    if (seriesSize != plotView.rowPlotIndices.length) {
                        // no rows set up yet
                        return;
                    }

                    // A negative firstChunk means no chunk is kept yet, so it starts at the chunk
                    // of the first drawn point; index 200 gives 200 / 20 = 10.
                    if (plotView.firstChunk < 0) {
                        plotView.firstChunk = localFirstIndex / chunkSize;
                    }
                    // lastChunk is nP / 20 even when nP is an exact multiple, so it can name a
                    // chunk with no stats yet. Such chunks are skipped by the null checks.
                    plotView.lastChunk = nP/chunkSize;
                    // merge the chunk min/max stats since localFirstIndex
                    int startChunk = localFirstIndex/chunkSize;

                    boolean rowDefChanged = false;
                    // Chunk stats are merged into plotView's maps column by column, ignoring NaN,
                    // with seriesMap taking the maxima and labelMap the minima. A chunk seen for
                    // the first time stores the arrays taken from the given maps.
                    for (int ck = startChunk; ck <= plotView.lastChunk; ck++) {
                        double[] chunkMins = statsMinValues.get(ck);
                        double[] chunkMaxes = seriesMaxValues.get(ck);
                        if ((chunkMins == null) || (chunkMaxes == null)) {
                            continue;
                        }
                        double[] oldMaxes = (double[]) plotView.seriesMap.get(ck);
                        double[] oldMins = (double[]) plotView.labelMap.get(ck);
                        if ((oldMaxes != null) && (oldMins != null)) {
                            // A length change means the column count changed. Merging stops, and
                            // old chunks are not dropped this round.
                            if (chunkMins.length != oldMins.length) {
                                // row definition changed, keep the old chunks
                                rowDefChanged = true;
                                break;
                            }
                            for (int j = 0; j < chunkMins.length; j++) {
                                oldMaxes[j] = PfodAppUtils.maxIgnoreNaN(oldMaxes[j], chunkMaxes[j]);
                                oldMins[j] = PfodAppUtils.minIgnoreNaN(oldMins[j], chunkMins[j]);
                            }
                        } else {
                            oldMaxes = chunkMaxes;
                            oldMins = chunkMins;
                            plotView.seriesMap.put(ck, oldMaxes);
                            plotView.labelMap.put(ck, oldMins);
                        }
                    }
                    if (!rowDefChanged) {
                        // drop chunks outside size maxPoints
                        int firstRemoveChunk = (nP-plotView.maxPoints)/chunkSize;
                        for (int z = plotView.firstChunk; z < firstRemoveChunk; z++) {
                            plotView.seriesMap.remove(z);
                            plotView.labelMap.remove(z);
                        }
                        plotView.firstChunk = firstRemoveChunk;
                    }

                    int numColumns = 0;
                    // Each drawn point leaves the pending map and is added to every series of
                    // every subplot. y comes from that series' column in rowPlotIndices, and x
                    // from the selectedIndex column or, when selectedIndex is negative, the point
                    // index. Null x values and null or NaN y values are skipped.
                    for (int ix = localFirstIndex; ix < nP; ix++) {
                        Number[] pts = save.get(ix); // pts at index ix for each dataset
                        if (pts != null) {
                            int finalIx = ix;
                            // Returning here leaves the remaining points in pendingPoints and
                            // leaves firstIndex unchanged.
                            if (plotView.blockUpdates) {
                                return; //bail
                            }
                            save.remove(ix);
                            numColumns = pts.length;
                            for (int i = 0; i < series.size(); i++) {
                                SeriesCollection style = ((SeriesItem) series.get(i)).getDrawList(0);
                                int xColumn = plotView.selectedIndex;
                                int[] justColumns = plotView.rowPlotIndices[i];
                                List<Series> temp = Collections.unmodifiableList(style.seriesList);
                                for (int x = 0; x < temp.size(); x++) {
                                    // x value is the selected column, else the point index
                                    Number xPt;
                                    if (xColumn >= 0) {
                                        xPt = pts[xColumn];
                                    } else {
                                        xPt = finalIx;
                                    }
                                    if (xPt != null) {
                                        Number tPt = pts[justColumns[x]];
                                        if ((tPt != null) && (!(tPt instanceof Double) || (!((Double) tPt).isNaN()))) {
                                            NavigationRowItem point = new NavigationRowItem();
                                            point.x = xPt;
                                            point.y = tPt;
                                            if (finalIx == (nP - 1)) {
                                                // last point
                                                temp.get(x).add(point);
                                            } else {
                                                temp.get(x).add(point);
                                            }
                                        }
                                    }
                                }
                            }
                            // A touch blocks updates, so the next non-null point returns at the
                            // check above and scaling is skipped.
                            if (plotView.touching) {
                                plotView.blockUpdates = true;
                            }
                        }
                    }

                    // pendingPoints is recreated on the next call
                    pendingPoints = null;
                    // firstIndex moves to nP, and the next call allocates a new map for points
                    // from nextIndex on.
                    firstIndex = nP;// next index to display

                    if (plotView.blockUpdates) {
                        return;
                    }

                    double firstX;
                    double lastX;

                    int sIdx = plotView.selectedIndex;

                    // The per-column arrays are sized once from the last drawn row's column count
                    // and reset to NaN on each pass. columnMins then gathers the chunk maxima and
                    // columnMaxs the chunk minima, skipping the x column.
                    if (plotView.columnMins == null) {
                        plotView.columnMins = new double[numColumns];
                        plotView.columnMaxs = new double[numColumns];
                    }
                    for (int y = 0; y < numColumns; y++) {
                        plotView.columnMins[y] = Double.NaN;
                        plotView.columnMaxs[y] = Double.NaN;
                    }


                    for (int ck = plotView.firstChunk; ck <= plotView.lastChunk; ck++) {
                        double[] chunkMins = (double[]) plotView.labelMap.get(ck);
                        double[] chunkMaxes = (double[]) plotView.seriesMap.get(ck);
                        if ((chunkMins == null) || (chunkMaxes == null)) {
                            continue;
                        }
                        for (int x = 0; x < numColumns; x++) {
                            if (x == sIdx) {
                                // x axis column is scaled below
                                continue;
                            }
                            plotView.columnMins[x] = PfodAppUtils.maxIgnoreNaN(plotView.columnMins[x], chunkMaxes[x]);
                            plotView.columnMaxs[x] = PfodAppUtils.minIgnoreNaN(plotView.columnMaxs[x], chunkMins[x]);
                        }
                    }

                    // Each subplot's y range spans the defined max and min of its plotGroups
                    // columns together with the gathered chunk extremes, ignoring NaN. The range
                    // is clamped and applied only while scaling updates aren't blocked.
                    for (int i = 0; i < series.size(); i++) {

                        SeriesItem seri = (SeriesItem) series.get(i);

                        int[] justColumns = plotView.plotGroups[seri.index];
                        // y range of the series
                        double yMin = Double.NaN;
                        double yMax = Double.NaN;
                        for (int j = 0; j < justColumns.length; j++) {
                            int colIdx = justColumns[j];
                            PlotInfo plotInfo = (PlotInfo) plotView.plotData.get(colIdx);
                            int fIndex = plotInfo.index;
                            yMax = PfodAppUtils.maxIgnoreNaN(yMax, plotInfo.maxValue); // save ignoring nan
                            yMax = PfodAppUtils.maxIgnoreNaN(yMax, plotView.columnMins[fIndex]); // ignoring nan
                            yMin = PfodAppUtils.minIgnoreNaN(yMin, plotInfo.minValue); // save ignoring nan
                            yMin = PfodAppUtils.minIgnoreNaN(yMin, plotView.columnMaxs[fIndex]); // ignoring nan
                        }
                        Range yRange = new Range(yMin, yMax);
                        yRange = PlotView.clampRange(yRange);
                        if (!plotView.blockScalingUpdates) {
                            seri.getCallback(0).applyBounds(yRange, true, false);
                        }
                    }
                    // then set range for horizontal axis

                    if (plotView.selectedPlot >= 0) {
                        // A selected plot starts the x range from its defined max and min.
                        PlotInfo plotInfo = (PlotInfo) plotView.plotData.get(plotView.selectedPlot);
                        firstX = plotInfo.maxValue;
                        lastX = plotInfo.minValue;
                    } else {
                        firstX = Double.NaN;
                        lastX = Double.NaN;
                    }
                    if (plotView.selectedIndex < 0) {
                        // x is the point index, show the last maxPoints points
                        lastX = nP - plotView.maxPoints;
                        // With point indices as x, the range covers the last maxPoints indices, so
                        // nP 700 and maxPoints 500 give 200 to 700; it starts at 0 while fewer
                        // points exist.
                        lastX = (lastX < 0) ? 0 : lastX;
                        firstX = nP;
                    } else {
                        SeriesCollection drawList = ((SeriesItem) series.get(0)).getDrawList(0);

                        Series dataSet = drawList.getItem(0);
                        int rowN = dataSet.items.size();
                        // With a data column as x, its extremes come from the chunks after the one
                        // holding the first kept point, up to lastChunk, plus up to 20 points read
                        // from the first series, ignoring NaN. For nP 700 and maxPoints 500 this
                        // starts at 200 / 20 + 1 = 11.
                        int startCk = (nP - plotView.maxPoints); //now startIdx
                        startCk = ((startCk < 0) ? 0 : startCk) / chunkSize + 1;
                        for (int ck = startCk; ck <= (plotView.lastChunk - 1); ck++) {
                            double[] chunkMins = (double[]) plotView.labelMap.get(ck);
                            double[] chunkMaxes = (double[]) plotView.seriesMap.get(ck);
                            if ((chunkMins == null) || (chunkMaxes == null)) {
                                continue;
                            }
                            plotView.columnMins[sIdx] = PfodAppUtils.maxIgnoreNaN(plotView.columnMins[sIdx], chunkMaxes[sIdx]);
                            plotView.columnMaxs[sIdx] = PfodAppUtils.minIgnoreNaN(plotView.columnMaxs[sIdx], chunkMins[sIdx]);
                        }
                        // last chunk
                        double[] chunkMins = (double[]) plotView.labelMap.get(plotView.lastChunk);
                        double[] chunkMaxes = (double[]) plotView.seriesMap.get(plotView.lastChunk);
                        if ((chunkMins != null) && (chunkMaxes != null)) {
                            plotView.columnMins[sIdx] = PfodAppUtils.maxIgnoreNaN(plotView.columnMins[sIdx], chunkMaxes[sIdx]);
                            plotView.columnMaxs[sIdx] = PfodAppUtils.minIgnoreNaN(plotView.columnMaxs[sIdx], chunkMins[sIdx]);
                        }

                        firstX = PfodAppUtils.maxIgnoreNaN(firstX, plotView.columnMins[sIdx]); // including old points
                        lastX = PfodAppUtils.minIgnoreNaN(lastX, plotView.columnMaxs[sIdx]);// including old points
                        int yn = rowN;
                        yn = (yn < chunkSize) ? yn : chunkSize; // last chunkSize points
                        for (int indx = 0; indx < yn; indx++) {
                            NavigationRowItem p = dataSet.getPoint(indx);
                            double x = p.x.doubleValue();
                            firstX = PfodAppUtils.maxIgnoreNaN(firstX, x);
                            lastX = PfodAppUtils.minIgnoreNaN(lastX, x);
                        }
                    }

                    // Range takes the lower end first and the upper end second, as with the y
                    // range.
                    Range xRange = new Range(lastX, firstX);

                    xRange = PlotView.clampRange(xRange);
                    ((LimitedAxis) plotView.chartModel).onEvent(xRange);
                    // With scaling blocked, onEvent still receives the plain range, but the
                    // applied range ends at firstX plus the view's x offset and spans getXdelta
                    // below it.
                    if (plotView.blockScalingUpdates) {
                        // shift the range by the view's x offset
                        firstX = plotView.getXoffset() + firstX;
                        lastX = firstX - plotView.getXdelta();
                        xRange = new Range(lastX, firstX);
                        xRange = PlotView.clampRange(xRange);
                        ((LimitedAxis) plotView.chartModel).applyBounds(xRange, false, true);
                        return;
                    }
                    ((LimitedAxis) plotView.chartModel).applyBounds(xRange, false, true);
                }
            }
        }
    }

    /**
     * Waits at most 50 ms for the connection's stats lock and gives up on a timeout or an
     * interrupt, so a held lock skips this round rather than blocking. With the lock held it takes
     * the FieldStats at a.deviceIndex and passes appendData its point map, its lock, maxCount,
     * minCount, bucketSize and new maps filled from its max and min tables. The lock is released
     * in finally. Nothing is appended when deviceIndex is 0, is not below pendingItems' size, or
     * names a null entry.
     */
    public static void refreshPlot(PlotActivity a, final DeviceConnection ws) {
        ReentrantLock statsLock = ws.deviceSettings.lock;  // must be same as in DeviceConnection
        try {
            if (!statsLock.tryLock(50, TimeUnit.MILLISECONDS)) { // wait max of 0.05 sec for statsLock
                return;
            }
        } catch (InterruptedException e) {
            return;
        }

        try {
            int maxIdx = 0;
            HashMap<Integer, Number[]> plotPoints = null;
            int firstIdx = 0;
            int maxPts = 500;
            int nP = 0;

            Object lock2 = null;
            // The capacity is three times the chunk count of maxPoints, so 500 / 20 * 3 = 75.
            HashMap<Integer, double[]> statsMaxValues = new HashMap<Integer, double[]>(a.maxPoints / chunkSize * 3);
            HashMap<Integer, double[]> statsMinValues = new HashMap<Integer, double[]>(a.maxPoints / chunkSize * 3);
            if ((a.deviceIndex > 0) && (a.deviceIndex < ws.deviceSettings.pendingItems.size())) {
                // just add new points
                FieldStats fStats = (FieldStats) ws.deviceSettings.pendingItems.get(a.deviceIndex);
                if (fStats == null) {
                    // Returning here still unlocks the stats lock in the finally block.
                    return;
                }
                maxIdx = a.deviceIndex;

                plotPoints = fStats.sums;
                lock2 = fStats.lock;
                nP = fStats.maxCount;
                firstIdx = fStats.minCount;
                maxPts = fStats.bucketSize;

                statsMaxValues.putAll(fStats.maxValues);
                statsMinValues.putAll(fStats.minValues);
            }
            if (maxIdx > 0) {
                a.appendData(nP, firstIdx, maxPts, lock2, plotPoints, statsMaxValues, statsMinValues);
            }
        } finally {
            statsLock.unlock();
        }
    }
}
