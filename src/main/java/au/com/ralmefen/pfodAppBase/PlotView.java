/*
 * Builds, draws and drives by touch a multi-series line chart held in an Android view. setData
 * turns per-column settings (plot number, name, units, min, max) and time-stamp formats into a
 * sorted PlotInfo list and groups of plots that share a y axis. It then calls createChart, which
 * makes the x axis, one y scale, data set and renderer per group, and the chart with its legend
 * and title blocks; setChart registers this view as a listener on that chart. onSizeChanged must
 * run before onDraw, because onDraw reads the size and insets it stores. onTouchEvent turns
 * single-finger drags into pans and two-finger pinches into zooms, clears its start points on
 * lift, and resets the zoom on a quick second tap.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import axis.Axis;
import axis.AxisDefaults;
import axis.ChartModel;
import axis.DateTickUnit;
import axis.DateUnit;
import axis.TickMarkPosition;
import axis.TickUnitCollection;

import block.BlockArrangement;
import block.BlockArrangementWrapper;
import block.BlockBorder;
import block.BlockLayout;

import chart.Chart;
import chart.ChartColors;
import chart.ChartListener;
import chart.ChartRenderable;
import chart.ChartRenderingInfo;
import chart.ChartTouchEvent;

import common.Utils;

import app.connection.MenuHost;
import app.connection.PfodAppUtils;
import connection.PinchStart;
import app.connection.PlotInfo;
import app.connection.Point2;

import data.Range;

import chart.entity.ChartEntity;
import chart.entity.EntityCollection;
import chart.entity.FreeChartEntity;

import event.ChangeEvent;
import event.ChangeListener;
import event.ChartChangeEvent;
import event.ChartChangeListener;

import labels.LabelAnchor;
import labels.LabelGenerator;
import labels.LabelPosition;

import app.wrap.IntWrapper;
import app.wrap.PaintSpec;

import app.font.FontFactory;

import plot.DefaultPlotSettings;
import plot.PanMode;
import plot.PannablePlot;
import plot.Plot;
import plot.PlotOrientation;
import plot.PlotRenderInfo;
import plot.ScalablePlot;
import plot.XYPlot;
import plot.ZoomablePlot;

import app.connection2.AxisScale;
import app.connection2.CsvNumericUtils;
import plotting.DataSeries;
import plotting.DateAxis;
import app.connection2.LayoutTextBox;
import plotting.LimitedAxis;
import plotting.SeriesItem;
import app.connection2.StaticAxisGraph;
import app.connection2.StrokeStyleCycler;
import app.connection2.TimeOffsetDateFormat;

import render.RendererDefaults;

import app.chart.LinePlot;

import series.Series;
import series.SeriesCollection;
import series.SeriesNode;

import app.shape.FloatPoint;
import app.shape.FontKey;
import app.shape.LineShape;
import app.shape.OvalShape;
import app.shape.PolylineShape;
import app.shape.RectShape2;
import app.shape.Shape2;

import blocks.AbstractBlock;
import title.PlotBlock;
import title.TitleBlock;

import ui.Alignment;
import ui.HorizontalAlignment;
import ui.RectangleAnchor;
import ui.RectangleInsets;
import ui.TextAnchor;
import ui.VerticalAlignment;

import util.BooleanList;
import util.EffectList;
import util.GradientTransformer;
import util.ObjectList;
import util.ShapeList;
import util.StrokeList;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlotView extends View implements ChangeListener, ChartChangeListener {

    /**
     * A pinch whose finger spread along one screen axis is below this fraction of the screen size
     * zooms only the other axis. For example, on a 1080-wide screen any horizontal spread under
     * 162 px counts as a vertical pinch.
     */
    public final double scaleThreshold = 0.15; // fraction of view to drag for x- or y- only zoom
    /**
     * Set true on down and move events and false on up events.
     */
    public boolean touching = false;
    /**
     * Created in setData, so it is null until setData has run; onTouchEvent reads its size on
     * every down event.
     */
    public transient CopyOnWriteArrayList listeners;

    public String className = "PlotView";
    /**
     * Holds the one hint toast on screen; createChart cancels any earlier one before showing a new
     * one, and a double tap cancels it.
     */
    public Toast toast = null;

    public PlotView(Context context, AttributeSet set) {
        super(context, set);
        // className already holds "PlotView" from its initializer, so this call returns it
        // unchanged.
        getClassName();
    }

    /**
     * Widens an empty or inverted range by 0.5 on each side.
     */
    public static Range clampRange(Range range) {
        double lower = range.lower;
        double upper = range.upper;
        // For example [3, 3] is handed to Range.combine together with [2.5, 3.5], while a valid
        // range such as [0, 10] is returned as it is.
        return lower >= upper ? Range.combine(range, new Range(lower - 0.5, upper + 0.5)) : range;
    }

    /**
     * Swaps in a new chart and keeps the listener links and the pan and scale flags in step with
     * it; a null chart turns scaling off. Removing this view from the old chart first means
     * repeated setData calls do not leave it subscribed to charts it no longer shows.
     */
    public void setChart(Chart chart) {
        // unregister change listener
        if (this.chart != null) {
            this.chart.changeListeners.remove(this);
            this.chart.progressListeners.remove(this);
        }

        this.chart = chart;
        if (chart != null) {
            chart.changeListeners.add(this);
            this.chart.progressListeners.add(this);
            Plot plot = chart.plot;
            if (plot instanceof ZoomablePlot) {
                // The pan mode is copied from the plot so that onTouchEvent and pan agree on which
                // axis a drag moves.
                mode = ((ScalablePlot) plot).panMode;
            }
            // Both flags are cleared first, so a plot that is not a PannablePlot leaves dragging
            // turned off.
            allowXScale = false;
            allowYScale = false;
            if (plot instanceof PannablePlot) {
                allowXScale = true;
                allowYScale = true;
                mode = ((ScalablePlot) plot).panMode;
            }
        } else {
            allowXScale = false;
            allowYScale = false;
        }
        // postInvalidate only schedules the redraw, so this setter can also be called off the UI
        // thread.
        postInvalidate();
    }

    //getter and setters

    public ChartRenderingInfo getInfo() {
        // getInfo and getChartRenderingInfo return the same chartInfo object, which onDraw refills
        // on each frame.
        return this.chartInfo;
    }

    public ChartRenderingInfo getChartRenderingInfo() {
        return this.chartInfo;
    }

    public EventListener[] getListeners() {
        // Every entry must be a ChartListener, or the toArray call throws ArrayStoreException.
        return (EventListener[]) this.listeners.toArray(new ChartListener[0]);
    }

    public Chart getChart() {
        return this.chart;
    }

    public String getClassName() {
        if (className == null) {
            className = getClass().getSimpleName();
        }
        return className;
    }

    public boolean getBlockUpdates() {
        return blockUpdates;
    }

    public double getDemoScaleX() {
        return demoScaleX;
    }

    public double getDemoScaleY() {
        return demoScaleY;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getMaximumDrawHeight() {
        return maximumDrawHeight;
    }

    public int getMaximumDrawWidth() {
        return maximumDrawWidth;
    }

    public int getMinimumDrawHeight() {
        return minimumDrawHeight;
    }

    public int getMinimumDrawWidth() {
        return minimumDrawWidth;
    }

    public double getXdelta() {
        return xDeltaValue;
    }

    public double getXoffset() {
        return xOffsetValue;
    }

    /**
     * The chart title text; setData replaces it with "No Plots Specified." when no column has any
     * settings.
     */
    public String message = "";
    /**
     * Upper limit on the items each series may hold; it is copied into maximumItemCount of each
     * series.
     */
    public int maxPoints = 500;
    /**
     * Initial capacity is maxPoints / 20 * 3 in integer arithmetic, so 500 gives 75; setData
     * rebuilds both maps with its own maxPoints.
     */
    public HashMap seriesMap = new HashMap(maxPoints / 20 * 3);
    public HashMap labelMap = new HashMap(maxPoints / 20 * 3);
    public int firstChunk = -1;
    public int lastChunk = -1;

    /**
     * The original column index of the selected plot, or -1 when there is none.
     */
    public int selectedIndex = -1;
    /**
     * Position in the sorted plotData of the plot that sets the x-axis label and limits; it is 0
     * when such a plot exists and -1 otherwise.
     */
    public int selectedPlot = -1;
    public double[] columnMins = null;
    public double[] columnMaxs = null;
    /**
     * One PlotInfo for each column that has any setting, sorted by plot number once setData has
     * grouped it.
     */
    public ArrayList plotData = new ArrayList();
    /**
     * Screen size in pixels read through Display.getSize; both stay 0 if that call is missing or
     * fails.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int[] plotIndices;
    public String[] names;
    public String[] altNames;
    public String[] maxValues;
    public String[] minValues;
    public int[][] rowPlotIndices; // one int[] array for each plotGroup of original plotIndices values above
    /**
     * Each inner array lists plotData positions that share one y axis, in sorted order, with the
     * selected plot left out.
     */
    public int[][] plotGroups;
    public int groupCount;

    /**
     * Parses the column settings and time-stamp formats, groups the plots, resets the rendering
     * info and touch limits, reads the screen size and then builds and installs a new chart. Each
     * of names, altNames, minValues and maxValues is read at every index of plotIndicesIn, so each
     * must be at least that long with non-null entries. Negative entries in plotIndicesIn are made
     * positive in place, in the caller's array.
     */
    public final void setData(MenuHost baseActivity2, String messageIn, int[] plotIndicesIn, String[] namesIn,
                 String[] maxValuesIn, String[] minValuesIn, String[] altNamesIn,
                 int maxPointsIn, String[] timeStampFmts, long startSecs, long offsetSecs, long timeStampIncr, long lastUtcValue, long lastDateValue, long utcIncrAdj, boolean isTimeStamp, boolean isTimeIncr) {
        Method getSize = null;
        dateFormat = null;
        frozen = false;
        this.plotIndices = plotIndicesIn;
        this.names = namesIn;
        this.maxValues = maxValuesIn;
        this.minValues = minValuesIn;
        this.altNames = altNamesIn;
        this.message = messageIn;
        this.maxPoints = maxPointsIn;
        // Same sizing rule as the field initializers: 500 points gives 500 / 20 * 3 = 75, and
        // fewer than 20 points gives 0.
        int populationSize = maxPointsIn / 20 * 3;
        seriesMap = new HashMap(populationSize);
        labelMap = new HashMap(populationSize);
        ArrayList timeFmts = new ArrayList();
        // A token of exactly "S" sets frozen, any other one-character token is dropped, and longer
        // tokens are kept untrimmed for the parsing below.
        for (int i = 0; i < timeStampFmts.length; i++) {
            String f = timeStampFmts[i].trim();
            if ("S".equals(f)) {
                frozen = true;
            } else {
                if (f.length() == 1) {
                    // skip
                } else {
                    timeFmts.add(timeStampFmts[i]);
                }
            }
        }
        timeStampFmts = (String[]) timeFmts.toArray(new String[timeFmts.size()]);
        // Only the first remaining format is used; with none left dateFormat stays null and the x
        // axis will be numeric.
        if (timeStampFmts.length > 0) {
            String timeStampFmt = timeStampFmts[0];
            String tsFmt = timeStampFmt.trim();
            String lowerCase = tsFmt.toLowerCase(Locale.US); // handle various cases of UTC Date  or UTC date, etc
            // Formats containing '/' skip the suffix parsing and go straight to the fallback
            // below.
            int slashCount = 0;
            for (int i = 0; i < lowerCase.length(); i++) {
                if (lowerCase.charAt(i) == '/') {
                    slashCount++;
                }
            }
            boolean dateFmt = false;
            boolean utcFmt = false; // default is Local time
            if (slashCount == 0) {
                // Suffixes are checked on the lower-cased copy so any letter case matches. "date"
                // is stripped before "utc", so "HH:mm:ss UTC Date" becomes "HH:mm:ss" with both
                // dateFmt and utcFmt set, while plain "HH:mm:ss" keeps both flags false and goes
                // to DateAxis.
                if (lowerCase.endsWith("date")) {
                    tsFmt = tsFmt.substring(0, lowerCase.length() - 4).trim();
                    lowerCase = tsFmt.toLowerCase(Locale.US);
                    dateFmt = true;
                }
                if (lowerCase.endsWith("utc")) {
                    tsFmt = tsFmt.substring(0, lowerCase.length() - 3).trim();
                    lowerCase = tsFmt.toLowerCase(Locale.US);
                    dateFmt = true;
                    utcFmt = true;
                }
                // Both format classes are built with the same last values and increments; only the
                // suffix decides which class gets them.
                try {
                    if (dateFmt) {
                        dateFormat = new TimeOffsetDateFormat(tsFmt, utcFmt, lastUtcValue, utcIncrAdj, offsetSecs, timeStampIncr, isTimeStamp, isTimeIncr);
                    } else {
                        // local time
                        dateFormat = new DateAxis(timeStampFmt, tsFmt, lastUtcValue, lastDateValue, isTimeStamp, isTimeIncr);
                    }
                    // Formatting is done in the shared CsvNumericUtils.gmtZone, and createChart
                    // also displays in GMT, so the two do not shift times against each other.
                    dateFormat.setTimeZone(CsvNumericUtils.gmtZone);
                } catch (Throwable t) {
                    // illegal pattern, fall through to below
                }
            }

            // Fallback when no format was built above, either because of '/' or because
            // construction threw. Here only an upper-case "UTC" suffix is stripped. If this also
            // throws, dateFormat stays null.
            if (dateFormat == null) {
                tsFmt = tsFmt.trim();
                if (tsFmt.endsWith("UTC")) {
                    tsFmt = tsFmt.substring(0, tsFmt.length() - 3).trim();
                    utcFmt = true;
                }
                try {
                    dateFormat = new TimeOffsetDateFormat(tsFmt, utcFmt, lastUtcValue, utcIncrAdj, offsetSecs, timeStampIncr, isTimeStamp, isTimeIncr);
                    dateFormat.setTimeZone(CsvNumericUtils.gmtZone);
                } catch (Throwable t) {
                    // illegal pattern, no time format
                }
            }
        }

        // Capacity is the full column count; only columns with some setting are actually added.
        plotData = new ArrayList(plotIndices.length); // always have a non-null plotData.
        int nameCount = 0;
        for (int i = 0; i < plotIndices.length; i++) {
            // A column is kept when its plot number is not Integer.MAX_VALUE or any of its four
            // text settings is non-blank; blank columns with MAX_VALUE are skipped and do not
            // advance nameCount.
            if (plotIndices[i] != Integer.MAX_VALUE || names[i].trim().length() != 0 ||
                    altNames[i].trim().length() != 0 || minValues[i].trim().length() != 0 ||
                    maxValues[i].trim().length() != 0) {
                // The defaults are set before the add, and the fields are then filled from the
                // column; NaN limits later mean no limit for that side.
                PlotInfo pd = new PlotInfo();
                pd.label = "";
                pd.units = "";
                pd.maxValue = Double.NaN;
                pd.minValue = Double.NaN;
                pd.plotNo = 0;
                pd.index = 0;
                plotData.add(pd);
                if (plotIndices[i] < 0) {
                    // For example -2 becomes 2, so sign in the input has no effect on grouping.
                    plotIndices[i] = -plotIndices[i];
                }
                pd.index = i;
                pd.plotNo = plotIndices[i];
                pd.maxValue = CsvNumericUtils.parseDoubleOrNaN(maxValues[i]);
                pd.minValue = CsvNumericUtils.parseDoubleOrNaN(minValues[i]);
                if (names[i].trim().length() != 0) {
                    pd.label = names[i];
                } else {
                    // Unnamed plots get a label made by Utils.concat from "Plot_" and nameCount,
                    // the number of columns kept before this one, not the column index.
                    pd.label = Utils.concat("Plot_", nameCount);
                }
                if (altNames[i].trim().length() != 0) {
                    pd.units = altNames[i];
                }
                // Counts kept columns, named or not, so default labels follow their order among
                // kept columns.
                nameCount++;
            }
        }
        // With no plots there are no groups and no selected plot, and createChart builds an empty
        // plot under the message title.
        if (plotData.size() == 0) {
            message = "No Plots Specified.";
            selectedPlot = -1;
            groupCount = 0;
            plotGroups = new int[0][];
        } else {
            // plotData has the plots sorted by their group
            //  plots with group = Max int are always plotted last
            // if first plot group is 0 then first plot is the selected plot.
            int length = plotData.size();
            ArrayList plotGroupNos = new ArrayList(length); // get unique group numbers.
            Collections.sort(plotData); // sort on plotNo
            int plotNo = ((PlotInfo) plotData.get(0)).plotNo;
            int startOfRealGroups;

            // drop selectedPlot from groups.
            if ((plotNo != 0 && plotNo != Integer.MAX_VALUE) || plotData.size() <= 1) {
                selectedPlot = -1;
                startOfRealGroups = 0;
            } else {
                selectedPlot = 0; // drop index from main groups
                startOfRealGroups = 1;
            }

            // Collects the distinct plot numbers, except that each Integer.MAX_VALUE plot adds its
            // own entry, so every such plot gets a separate group. Numbers [0, 1, 1, MAX, MAX]
            // with position 0 selected give [1, MAX, MAX] and groupCount 3.
            for (int i = startOfRealGroups; i < plotData.size(); i++) {
                PlotInfo pd = (PlotInfo) plotData.get(i);
                plotNo = pd.plotNo;
                if (plotNo == Integer.MAX_VALUE) { // Max plotGroupNos last
                    plotGroupNos.add(Integer.valueOf(plotNo));
                } else {
                    if (!plotGroupNos.contains(plotNo)) {
                        plotGroupNos.add(Integer.valueOf(pd.plotNo));
                    }
                }
            }

            // groupCount is assigned inside the array size, so it always equals plotGroups.length.
            plotGroups = new int[groupCount = plotGroupNos.size()][];
            int fill = selectedPlot < 0 ? 0 : 1;
            ArrayList groupIndexList = new ArrayList(plotData.size());
            // fillGroup moves up by one each time a group is flushed, so it never passes
            // groupCount - 1.
            int fillGroup; // always increase each time
            // The guard covers the case where a selected plot is the only entry, leaving nothing
            // to group.
            if (fill < plotData.size()) {
                plotNo = ((PlotInfo) (plotData.get(fill))).plotNo;
                fillGroup = 0;
            } else {
                plotNo = 0;
                fillGroup = 0;
            }

            // skip selectedPlot
            for (; fill < plotData.size(); fill++) {
                PlotInfo pd = (PlotInfo) plotData.get(fill);

                // Consecutive equal plot numbers join the current group, which relies on the sort
                // having made them adjacent; an Integer.MAX_VALUE plot always starts a new group.
                // With positions 1 to 4 holding 1, 1, MAX, MAX, the loop flushes [1, 2] and [3],
                // and the code after the loop flushes [4].
                if ((pd.plotNo == plotNo) && (pd.plotNo != Integer.MAX_VALUE)) {
                    // still same plotNo, include it
                    groupIndexList.add(Integer.valueOf(fill));
                } else {
                    // for new plotNo
                    if (groupIndexList.size() > 0) {
                        int[] gIdx = new int[groupIndexList.size()];
                        for (int idx = 0; idx < groupIndexList.size(); idx++) {
                            gIdx[idx] = ((Integer) groupIndexList.get(idx)).intValue();
                        }
                        plotGroups[fillGroup] = gIdx;
                        groupIndexList.clear();
                        fillGroup++;
                    }
                    plotNo = pd.plotNo; // save new plotNo
                    groupIndexList.add(Integer.valueOf(fill));
                }
            }
            // Flushes the last open group, which the loop only ever starts and never closes.
            if (groupIndexList.size() > 0) {
                int[] gIdx = new int[groupIndexList.size()];
                for (int idx = 0; idx < groupIndexList.size(); idx++) {
                    gIdx[idx] = ((Integer) groupIndexList.get(idx)).intValue();
                }
                plotGroups[fillGroup] = gIdx;
                groupIndexList.clear();
            }
        }
        // A fresh listener list and an empty rendering info with new entity and plot-info objects;
        // onDraw refills these on each frame and the touch code reads chartInfo.plotInfo.
        this.listeners = new CopyOnWriteArrayList();
        EntityCollection entities = new EntityCollection();
        ChartRenderingInfo info = new ChartRenderingInfo();
        info.chartArea = new RectShape2();
        info.plotInfo = new PlotRenderInfo(info);
        info.entities = entities;
        this.chartInfo = info;

        // Moves shorter than touchSlop pixels from the drag start are not treated as drags; the
        // minimum draw size is 10 by 10.
        touchSlop = 10;
        minimumDrawWidth = 10;
        minimumDrawHeight = 10;

        Display display = baseActivity2.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = PfodAppUtils.displayMetrics;
        Point screenSize = new Point();
        // get the width and height, calling Display.getSize by reflection
        Class[] paramTypes = {Point.class};
        // getSize is looked up and called by reflection; if either step fails, screenSize stays at
        // 0, 0. The pinch code then skips its one-axis check and always zooms both axes.
        try {
            getSize = display.getClass().getMethod("getSize", paramTypes);
        } catch (Throwable t) {
            // method not available
        }
        if (getSize != null) {
            Object[] args = {screenSize};
            try {
                getSize.invoke(display, args);
            } catch (Throwable t) {
                // leave size at 0,0
            }
        }

        viewWidth = screenSize.x;
        viewHeight = screenSize.y;
        // The full screen size becomes the largest area onDraw will lay the chart out in.
        maximumDrawWidth = viewWidth;
        maximumDrawHeight = viewHeight;

        // tickCount grows with screen height, for example 1920 gives 1920 * 10 / 400 = 48; heights
        // of 400 or less keep 10. createChart uses it as the font height.
        if (viewHeight > 400) {
            tickCount = (int) (viewHeight * 1.0 * 10.0 / 400.0); // scale tick count so that 10 ticks at 400 height
        }

        // createChart reads plotData, plotGroups, groupCount and selectedPlot, so it has to come
        // after the grouping above.
        this.setChart(createChart(message, maxPoints, this.dateFormat, frozen));
    }

    public Chart chart;
    /**
     * Both are kept current by updateRange after each pan or pinch; xDeltaValue is the width of
     * the visible x range.
     */
    public double xOffsetValue = 0.0;
    public double xDeltaValue = 1.0;
    /**
     * Doubles as the font height for axis labels, legend and title in createChart.
     */
    public int tickCount = 10;

    /**
     * Builds the whole chart from the state setData has prepared. It makes the x axis, a
     * StaticAxisGraph without a date format or a LayoutTextBox with date tick units with one. It
     * then creates one y scale, series collection and LinePlot subplot per plot group. Finally it
     * derives selectedIndex and rowPlotIndices, assembles the Chart with a bottom legend block and
     * a title, and shows the hint toast.
     */
    public final Chart createChart(String message, int maxPoints, DateFormat dateFormatIn, boolean frozen) {
        int fontHeight = this.tickCount;
        FontKey fontKey = new FontKey(1, fontHeight);
        String yUnits = "Count";
        // The x-axis label comes from the selected plot, preferring its units over its label, and
        // is "Count" when no plot is selected.
        if (this.selectedPlot >= 0) {
            PlotInfo pd = (PlotInfo) plotData.get(selectedPlot);
            yUnits = pd.label;
            if (pd.units.length() > 0) {
                yUnits = pd.units; // grab any units
            }
        }

        if (dateFormatIn == null) {
            this.chartModel = new StaticAxisGraph(yUnits);
        } else {
            TimeZone displayZone = TimeZone.getTimeZone("GMT");
            Locale displayLocale = Locale.getDefault();
            if (displayZone == null) {
                throw new IllegalArgumentException("Null 'zone' argument.");
            }
            if (displayLocale == null) {
                throw new IllegalArgumentException("Null 'locale' argument.");
            }
            // The tick units run from finest to coarsest step. Labels show milliseconds up to 500
            // ms steps, HH:mm:ss for second steps, HH:mm for minute steps and hour steps up to 6
            // h, day and time for 12 h, day-month for day steps, month-year for month steps and
            // the year alone for year steps.
            TickUnitCollection tickUnits = new TickUnitCollection();
            DateFormat hh_mm_ss_ms = new SimpleDateFormat("HH:mm:ss.SSS", displayLocale);
            DateFormat hh_mm_ss = new SimpleDateFormat("HH:mm:ss", displayLocale);
            DateFormat hh_mm = new SimpleDateFormat("HH:mm", displayLocale);
            DateFormat d_hh_mm = new SimpleDateFormat("d-MMM, HH:mm", displayLocale);
            DateFormat d = new SimpleDateFormat("d-MMM", displayLocale); // day of month
            DateFormat MMM_yyyy = new SimpleDateFormat("MMM-yyyy", displayLocale);
            DateFormat yyyy = new SimpleDateFormat("yyyy", displayLocale);
            hh_mm_ss_ms.setTimeZone(displayZone);
            hh_mm_ss.setTimeZone(displayZone);
            hh_mm.setTimeZone(displayZone);
            d_hh_mm.setTimeZone(displayZone);
            d.setTimeZone(displayZone);
            MMM_yyyy.setTimeZone(displayZone);
            yyyy.setTimeZone(displayZone);
            // tick units for ms, seconds, min, hour, days, month, year
            DateUnit millis = DateUnit.MILLISECOND;
            tickUnits.add(new DateTickUnit(millis, 1, millis, 1, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 5, millis, 1, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 10, millis, 1, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 25, millis, 5, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 50, millis, 10, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 100, millis, 10, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 250, millis, 10, hh_mm_ss_ms));
            tickUnits.add(new DateTickUnit(millis, 500, millis, 50, hh_mm_ss_ms));
            DateUnit seconds = DateUnit.SECOND;
            tickUnits.add(new DateTickUnit(seconds, 1, millis, 50, hh_mm_ss));
            tickUnits.add(new DateTickUnit(seconds, 5, seconds, 1, hh_mm_ss));
            tickUnits.add(new DateTickUnit(seconds, 10, seconds, 1, hh_mm_ss));
            tickUnits.add(new DateTickUnit(seconds, 30, seconds, 5, hh_mm_ss));
            DateUnit minutes = DateUnit.MINUTE;
            tickUnits.add(new DateTickUnit(minutes, 1, seconds, 5, hh_mm));
            tickUnits.add(new DateTickUnit(minutes, 2, seconds, 10, hh_mm));
            tickUnits.add(new DateTickUnit(minutes, 5, minutes, 1, hh_mm));
            tickUnits.add(new DateTickUnit(minutes, 10, minutes, 1, hh_mm));
            tickUnits.add(new DateTickUnit(minutes, 15, minutes, 5, hh_mm));
            tickUnits.add(new DateTickUnit(minutes, 20, minutes, 5, hh_mm));
            tickUnits.add(new DateTickUnit(minutes, 30, minutes, 5, hh_mm));
            DateUnit hours = DateUnit.HOUR;
            tickUnits.add(new DateTickUnit(hours, 1, minutes, 5, hh_mm));
            tickUnits.add(new DateTickUnit(hours, 2, minutes, 10, hh_mm));
            tickUnits.add(new DateTickUnit(hours, 4, minutes, 30, hh_mm));
            tickUnits.add(new DateTickUnit(hours, 6, hours, 1, hh_mm));
            tickUnits.add(new DateTickUnit(hours, 12, hours, 1, d_hh_mm));
            DateUnit days = DateUnit.DAY;
            tickUnits.add(new DateTickUnit(days, 1, hours, 1, d));
            tickUnits.add(new DateTickUnit(days, 2, hours, 1, d));
            tickUnits.add(new DateTickUnit(days, 7, days, 1, d));
            tickUnits.add(new DateTickUnit(days, 15, days, 1, d));
            DateUnit months = DateUnit.MONTH;
            tickUnits.add(new DateTickUnit(months, 1, days, 1, MMM_yyyy));
            tickUnits.add(new DateTickUnit(months, 2, days, 1, MMM_yyyy));
            tickUnits.add(new DateTickUnit(months, 3, months, 1, MMM_yyyy));
            tickUnits.add(new DateTickUnit(months, 4, months, 1, MMM_yyyy));
            tickUnits.add(new DateTickUnit(months, 6, months, 1, MMM_yyyy));
            DateUnit years = DateUnit.YEAR;
            tickUnits.add(new DateTickUnit(years, 1, months, 1, yyyy));
            tickUnits.add(new DateTickUnit(years, 2, months, 3, yyyy));
            tickUnits.add(new DateTickUnit(years, 5, years, 1, yyyy));
            tickUnits.add(new DateTickUnit(years, 10, years, 1, yyyy));
            tickUnits.add(new DateTickUnit(years, 25, years, 5, yyyy));
            tickUnits.add(new DateTickUnit(years, 50, years, 10, yyyy));
            tickUnits.add(new DateTickUnit(years, 100, years, 20, yyyy));
            LayoutTextBox dateAxis = new LayoutTextBox(yUnits, tickUnits);
            dateAxis.tickMarkPosition = TickMarkPosition.START;
            dateAxis.minRange = AxisDefaults.defaultMinimumRangeSize;
            // The change event is fired only when the tick length really changes; the same guard
            // is used for the fonts below.
            if (dateAxis.tickMarkLength != 2.0) {
                dateAxis.tickMarkLength = 2.0;
                new ChangeEvent(dateAxis);
                dateAxis.fireChanged();
            }
            dateAxis.applyBounds(AxisDefaults.defaultRange, false, false);
            // The override is cleared while the defaults are set and then replaced by dateFormatIn
            // at the end, so the final override is the format parsed in setData.
            dateAxis.dateFormatOverride = null;
            dateAxis.timeZone = displayZone;
            dateAxis.locale = displayLocale;
            dateAxis.timeline = AxisDefaults.defaultTimeline;
            this.chartModel = dateAxis;
            dateAxis.dateFormatOverride = dateFormatIn;
            new ChangeEvent(dateAxis);
            dateAxis.fireChanged();
        }

        // set up common axis props below
        this.chartModel.setAutoRange(false);

        ChartModel model = this.chartModel;
        if (!model.includeZero) {
            model.includeZero = true;
            new ChangeEvent(model);
            model.fireChanged();
        }

        Axis xAxis = this.chartModel;
        xAxis.labelAngle = 0.7854;
        new ChangeEvent(xAxis);
        xAxis.fireChanged();

        // The selected plot's max and min become the x-axis limits, passed in that order, as for
        // the y scales below.
        if (selectedPlot >= 0) {
            PlotInfo pd = (PlotInfo) plotData.get(selectedPlot);
            ((LimitedAxis) chartModel).onLocation(pd.maxValue, pd.minValue);
        }

        Axis labelAxis = this.chartModel;
        if (!labelAxis.labelFont.equals(fontKey)) {
            labelAxis.labelFont = fontKey;
            new ChangeEvent(labelAxis);
            labelAxis.fireChanged();
        }
        Axis tickAxis = this.chartModel;
        if (!tickAxis.tickLabelFont.equals(fontKey)) {
            tickAxis.tickLabelFont = fontKey;
            new ChangeEvent(tickAxis);
            tickAxis.fireChanged();
        }

        // The XYPlot starts with only the x axis; each plot group is added below as its own
        // subplot with its own y scale and renderer.
        XYPlot newPlot = new XYPlot(null, chartModel, null, null); // renderer is per Series.
        newPlot.gap = 5.0;
        newPlot.subplots = new ArrayList();
        this.plot = newPlot;
        newPlot.orientation = PlotOrientation.DEFAULT;
        newPlot.refresh();
        this.plot.updateAxes();

        {
            // Ten marker outlines centred on the origin, each within an 18 by 18 box: full-size
            // rectangle, oval, triangles and a diamond, plus rectangles and ovals halved in one
            // direction.
            Shape2[] pisarray;
            pisarray = new Shape2[10];
            pisarray[0] = new RectShape2(0 - 9.0, 0 - 9.0, 18, 18);
            pisarray[1] = new OvalShape(0 - 9.0, 0 - 9.0, 18, 18);
            pisarray[2] = new PolylineShape(3, StrokeStyleCycler.toIntArray(0, 9, -9), StrokeStyleCycler.toIntArray(-9, 9, 9));
            pisarray[3] = new PolylineShape(4, new int[]{0, 9, 0, -9}, new int[]{-9, 0, 9, 0});

            pisarray[4] = new RectShape2(-9.0, -9.0 / 2, 18, 9);
            pisarray[5] = new PolylineShape(3, StrokeStyleCycler.toIntArray(-9, 9, 0), StrokeStyleCycler.toIntArray(-9, -9, 9));
            pisarray[6] = new OvalShape(-9.0, -9.0 / 2, 18, 9);
            pisarray[7] = new PolylineShape(3, StrokeStyleCycler.toIntArray(-9, 9, -9), StrokeStyleCycler.toIntArray(-9, 0, 9));
            pisarray[8] = new RectShape2(-9.0 / 2, -9.0, 9, 18);
            pisarray[9] = new PolylineShape(3, StrokeStyleCycler.toIntArray(-9, 9, 9), StrokeStyleCycler.toIntArray(0, -9, 9));
            PaintSpec[] defaultPaints = DefaultPlotSettings.defaultPaints;
            PaintSpec[] defaultOutlinePaints = DefaultPlotSettings.defaultOutlinePaints;
            float[] strokeWidths = {3.0F};
            PathEffect[] pathEffects = DefaultPlotSettings.defaultPathEffects;
            float[] outlineWidths = DefaultPlotSettings.defaultStrokeWidths;
            // The cycler starts at count 0 and gets a fixed nine-colour palette in ss2 in place of
            // the default paints.
            StrokeStyleCycler ssc = new StrokeStyleCycler(defaultPaints, defaultOutlinePaints, strokeWidths,
                    pathEffects, outlineWidths, pisarray);
            ssc.count = 0;

            PaintSpec[] paints = new PaintSpec[9];
            // preset color lookup for up to 9 plots
            paints[0] = new IntWrapper(ChartColors.firstSeriesColor);
            paints[1] = new IntWrapper(ChartColors.secondSeriesColor);
            paints[2] = new IntWrapper(ChartColors.thirdSeriesColor);
            paints[3] = new IntWrapper(ChartColors.fourthSeriesColor);

            paints[4] = new IntWrapper(Color.BLACK);
            paints[5] = new IntWrapper(Color.argb(0xFF, 0xFF, 85, 85));//lite red
            paints[6] = new IntWrapper(Color.argb(0xFF, 85, 85, 0xFF));//lite blue
            paints[7] = new IntWrapper(Color.argb(0xFF, 85, 0xFF, 85));//lite green
            paints[8] = new IntWrapper(Color.argb(0xFF, 0xFF, 85, 0xFF));//lite purple
            ssc.ss2 = paints;

            for (int i = 0; i < groupCount; i++) {
                String yaxisName;
                PlotInfo pd = (PlotInfo) plotData.get(this.plotGroups[i][0]);
                // A group of several plots takes the first non-empty units among its members, or a
                // blank name if none has units; a single plot uses its units, or its label when
                // the units are empty.
                if (this.plotGroups[i].length != 1) {
                    // more than one plot for this yaxis scale
                    yaxisName = "";
                    for (int j = 0; j < plotGroups[i].length; j++) {
                        PlotInfo groupPd = (PlotInfo) plotData.get(plotGroups[i][j]);
                        if (groupPd.units.length() > 0) {
                            yaxisName = groupPd.units; // grab any units for first plot of group
                            break;
                        }
                    }
                } else {
                    yaxisName = pd.label;
                    if (pd.units.length() > 0) {
                        yaxisName = pd.units; // grab any units
                    }
                }

                AxisScale yScale = new AxisScale(yaxisName);
                yScale.setAutoRange(false);
                // set range limits
                double ceiling = Double.NaN;
                double floor = Double.NaN;
                for (int k = 0; k < this.plotGroups[i].length; k++) {
                    PlotInfo pd2 = (PlotInfo) plotData.get(this.plotGroups[i][k]);
                    if (!Double.isNaN(pd2.maxValue)) {
                        if (Double.isNaN(ceiling)) {
                            ceiling = pd2.maxValue;
                        } else {
                            ceiling = Math.max(ceiling, pd2.maxValue);
                        }
                    }
                    if (!Double.isNaN(pd2.minValue)) {
                        if (Double.isNaN(floor)) {
                            floor = pd2.minValue;
                        } else {
                            floor = Math.min(floor, pd2.minValue);
                        }
                    }
                }

                yScale.onLocation(ceiling, floor);

                if (!yScale.labelFont.equals(fontKey)) {
                    yScale.labelFont = fontKey;
                    new ChangeEvent(yScale);
                    yScale.fireChanged();
                }
                if (!yScale.tickLabelFont.equals(fontKey)) {
                    yScale.tickLabelFont = fontKey;
                    new ChangeEvent(yScale);
                    yScale.fireChanged();
                }

                ArrayList ds = plotData;
                int[] plotGroup = this.plotGroups[i];

                // Each group gets its own series collection with a root node whose limit is
                // positive infinity.
                SeriesCollection newDataSet = new SeriesCollection();
                newDataSet.nodes = new CopyOnWriteArrayList();
                newDataSet.seriesList = new ArrayList();
                SeriesNode ixVx = new SeriesNode();
                ixVx.owner = newDataSet;
                ixVx.selected = false;
                ixVx.limit = Double.POSITIVE_INFINITY;
                newDataSet.rootNode = ixVx;
                newDataSet.nodes.add(ixVx);
                for (int j = 0; j < plotGroup.length; j++) {
                    // Series keys are the plot labels, which setData always fills, with a default
                    // when the name is blank.
                    String key = ((PlotInfo) ds.get(plotGroup[j])).label;
                    Series data = new DataSeries();
                    if (key == null) {
                        throw new IllegalArgumentException("Null 'key' argument.");
                    }
                    data.key = key;
                    data.listeners = new CopyOnWriteArrayList();
                    new PropertyChangeSupport(data);
                    data.notify = true;
                    data.maximumItemCount = Integer.MAX_VALUE;
                    data.frozen = false;
                    ArrayList points = new ArrayList();
                    data.items = points;
                    // Each series is capped at maxPoints items and takes the frozen flag from the
                    // "S" format token.
                    int sampleMax = maxPoints;
                    data.frozen = frozen;
                    data.minX = Double.NaN;
                    data.maxX = Double.NaN;
                    data.minY = Double.NaN;
                    data.maxY = Double.NaN;
                    data.maximumItemCount = sampleMax;

                    // drop the oldest points above the maximum
                    int surplusCount = points.size() - sampleMax;
                    if (surplusCount > 0) {
                        points.subList(0, surplusCount).clear();
                        data.fireChanged();
                    }

                    newDataSet.seriesList.add(data);
                    data.listeners.add(newDataSet); // tell it that it belongs to newDataSet

                    newDataSet.fireChanged();
                }

                // Per-group renderer with default paints, shapes and item-label settings, a marker
                // radius of 3 and item labels formatted as "{0}".
                LinePlot linePlot = new LinePlot();
                linePlot.seriesVisible = new BooleanList();
                linePlot.seriesVisibleInLegendList = new BooleanList();
                linePlot.paints = new ObjectList(1);
                linePlot.fallbackPaint = RendererDefaults.defaultPaint;
                linePlot.fillPaintList = new ObjectList(1);
                linePlot.baseFillPaint = new IntWrapper(Color.WHITE);
                linePlot.outlinePaintList = new ObjectList(1);
                linePlot.baseOutlinePaint = RendererDefaults.defaultOutlinePaint;
                linePlot.strokeList = new StrokeList();
                linePlot.effects = new EffectList();
                linePlot.outlineStrokeList = new StrokeList();
                linePlot.shapeOverrides = new ShapeList();
                linePlot.baseShape = RendererDefaults.defaultShape;
                linePlot.itemLabelsVisibleList = new BooleanList();
                linePlot.baseItemLabelsVisible = Boolean.FALSE;
                linePlot.itemLabelFontList = new ObjectList(0);
                linePlot.baseItemLabelFont = new FontKey(0, 10);
                linePlot.itemLabelPaintList = new ObjectList(1);
                linePlot.baseItemLabelPaint = new IntWrapper(Color.BLACK);
                linePlot.positiveItemLabelPositionList = new ObjectList(0);
                linePlot.basePositiveItemLabelPosition = new LabelPosition(LabelAnchor.OUTSIDE_ABOVE, TextAnchor.BOTTOM_CENTER);
                linePlot.negativeItemLabelPositionList = new ObjectList(0);
                linePlot.baseNegativeItemLabelPosition = new LabelPosition(LabelAnchor.OUTSIDE_BELOW, TextAnchor.TOP_CENTER);
                linePlot.createEntitiesList = new BooleanList();
                linePlot.baseCreateEntities = true;
                linePlot.markerRadius = 3;
                linePlot.legendShapeList = new ShapeList();
                linePlot.fontOverrides = new ObjectList(0);
                linePlot.paintOverrides = new ObjectList(1);
                linePlot.listeners = new CopyOnWriteArrayList();
                linePlot.baseLegendShape = new LineShape();
                linePlot.toolTipGeneratorList = new ObjectList(0);
                linePlot.urlGeneratorList = new ObjectList(0);
                linePlot.foregroundItems = new ArrayList();
                linePlot.backgroundItems = new ArrayList();
                LabelGenerator labelGenerator = new LabelGenerator();
                labelGenerator.format = "{0}";
                linePlot.labelFormat = labelGenerator;
                linePlot.gradientTransformer = GradientTransformer.DEFAULT;
                linePlot.lineWidthScale = 1.0;
                linePlot.showLabels = true;
                linePlot.visibleOverride = new BooleanList();
                linePlot.labelVisible = true;
                linePlot.cachedPaint = new LineShape(-7.0, 0.0, 7.0, 0.0);

                // The group index is passed as the render index, and the SeriesItem joins the
                // style cycler, data set, y scale and renderer for that group.
                int renderIndex = i;
                SeriesItem seriesItem = new SeriesItem(ssc, newDataSet, yScale, linePlot, renderIndex);
                double startGap = 20;
                RectangleInsets seriesInsets = new RectangleInsets(startGap, 0, 0, 0, 0);

                // Only the first subplot is added without insets; each later one gets insets whose
                // first value is 20.
                if (i == 0) {
                    this.plot.addSubplot(seriesItem, null);
                } else {
                    this.plot.addSubplot(seriesItem, seriesInsets);
                }
            }
        }

        // Maps the selected plot back to its original column index, or -1 when no plot is
        // selected.
        if (selectedPlot < 0) {
            selectedIndex = -1;
        } else {
            PlotInfo pd = (PlotInfo) plotData.get(selectedPlot);
            selectedIndex = pd.index;
        }

        // For example plotGroups {{1, 2}, {3}} becomes the PlotInfo.index values of those
        // positions, which are the original column numbers.
        rowPlotIndices = new int[plotGroups.length][]; // extract indices back out in group order
        for (int i = 0; i < plotGroups.length; i++) {
            int[] grp = plotGroups[i];
            rowPlotIndices[i] = new int[grp.length];
            for (int j = 0; j < grp.length; j++) {
                PlotInfo pd = (PlotInfo) plotData.get(grp[j]);
                rowPlotIndices[i][j] = pd.index;
            }
        }
        Object id = Chart.defaultBackgroundPaint;
        Plot plot1 = plot;
        // The chart is wired both ways: the plot notifies the chart, and the chart notifies this
        // view once setChart registers it.
        Chart chart = new Chart();

        if (plot1 == null) {
            throw new NullPointerException("Null 'plot' argument.");
        }
        chart.progressListeners = new CopyOnWriteArrayList();
        chart.changeListeners = new CopyOnWriteArrayList();
        chart.notify = true;
        chart.borderVisible = true;
        chart.borderWidth = 2f;
        chart.borderPaint = new IntWrapper(Color.WHITE);
        chart.plot = plot1;
        plot1.changeListeners.add(chart); // add links between plot and chart
        chart.subtitles = new ArrayList();

        HorizontalAlignment alignment = HorizontalAlignment.CENTER;
        VerticalAlignment vAlignment = VerticalAlignment.CENTER;
        Object key = PlotBlock.defaultItemFont;
        Plot plot2 = chart.plot;

        // Legend items are centred both ways with 2 px gaps between them.
        BlockArrangement arrangement = new BlockArrangement();
        arrangement.verticalAlignment = vAlignment;
        arrangement.horizontalAlignment = alignment;
        arrangement.horizontalGap = 2.0;
        arrangement.verticalGap = 2.0;

        BlockLayout layout = new BlockLayout();
        RectangleInsets defaultPadding = AbstractBlock.DEFAULT_SPACER;
        // The legend block draws items from the plot, has a 1 px black border inside a 1 px
        // margin, and is placed at the bottom of the chart.
        PlotBlock block = new PlotBlock(defaultPadding);

        block.sources = new ChartRenderable[]{plot2};
        block.wrapper = new BlockArrangementWrapper(arrangement);
        block.arrangement = arrangement;
        block.layout = layout;
        block.backgroundPaint = null;
        block.graphicEdge = Alignment.LEFT;
        block.graphicLocation = block.graphicAnchor = RectangleAnchor.CENTER;
        block.graphicPadding = new RectangleInsets(2, 2, 2, 2, 0);
        block.itemFont = PlotBlock.defaultItemFont;
        block.itemPaint = PlotBlock.defaultItemPaint;
        block.itemPadding = new RectangleInsets(2, 2, 2, 2, 0);
        block.margin = new RectangleInsets(1, 1, 1, 1, 0); // margin outside the border
        RectangleInsets arrinsets = new RectangleInsets(1, 1, 1, 1, 0);
        BlockBorder blockBorder = new BlockBorder();
        blockBorder.paint = new IntWrapper(Color.BLACK);
        blockBorder.width = 1.0F;
        blockBorder.pathEffect = null;
        blockBorder.insets = arrinsets; // space inside the border lines
        block.border = blockBorder;
        block.backgroundPaint = new IntWrapper(Color.WHITE);

        block.notifyListeners(new ChangeEvent(block));
        Alignment position1 = Alignment.BOTTOM;
        if (block.position != position1) {
            block.position = position1;
            block.notifyListeners(new ChangeEvent(block));
        }
        chart.subtitles.add(block);
        block.listeners.add(chart);
        // A title block is created only for a non-null message, using the shared font key and the
        // default title paint.
        if (message != null) {
            Object key2 = TitleBlock.defaultPaint;
            IntWrapper paint = TitleBlock.defaultPaint;
            TitleBlock tb = new TitleBlock(defaultPadding);
            tb.maxLines = Integer.MAX_VALUE;
            if (paint == null) {
                throw new NullPointerException("Null 'paint' argument.");
            }
            tb.text = message;
            tb.font = fontKey;
            tb.paint = paint;
            tb.verticalAlignment = vAlignment;
            tb.toolTip = null;
            chart.title = tb;
            tb.listeners.add(chart);
        }
        chart.backgroundPaint = Chart.defaultBackgroundPaint;
        // Walks a copy of the subtitles and gives each legend block the shared font key, so legend
        // text matches the axis labels.
        ArrayList blocks2 = new ArrayList(chart.subtitles);
        for (int i = 0; i < blocks2.size(); i++) {
            Object block3 = blocks2.get(i);
            if (block3 instanceof PlotBlock) {
                PlotBlock pb = (PlotBlock) block3;
                pb.itemFont = fontKey;
                pb.notifyListeners(new ChangeEvent(pb));
            }
        }
        // The old hint is cancelled first so that only one toast is on screen when charts are
        // rebuilt in a row.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(getContext(), "Press to Freeze\nDrag to Move\nPinch to Scale\nDouble Tap to restore", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

        return chart;
    }

    public ChartRenderingInfo chartInfo; // passed in to where rendered

    public double demoScaleX;
    public double demoScaleY;
    public int touchSlop;
    public int minimumDrawWidth;
    public int minimumDrawHeight;
    public int maximumDrawWidth;
    public int maximumDrawHeight;

    /**
     * The four setters bound the area onDraw lays the chart out in; sizes outside these bounds are
     * clamped and the ratio is kept in demoScaleX and demoScaleY.
     */
    public void setMinimumDrawWidth(int min) {
        this.minimumDrawWidth = min;
    }

    public void setMinimumDrawHeight(int min) {
        this.minimumDrawHeight = min;
    }

    public void setMaximumDrawWidth(int max) {
        this.maximumDrawWidth = max;
    }

    public void setMaximumDrawHeight(int max) {
        this.maximumDrawHeight = max;
    }

    /**
     * HORIZONTAL swaps which drag direction onTouchEvent and pan map to the x axis and which to
     * the y axes.
     */
    public PanMode mode = PanMode.VERTICAL;

    private RectangleInsets getInsets() {
        // null until onSizeChanged runs, so onDraw depends on a size change having happened first.
        return this.insets;
    }

    /**
     * Lays the chart out in an area taken from the view size minus the insets and clamped to the
     * minimum and maximum draw sizes. It then clears and refills chartInfo and draws, in order,
     * the background, the border, the title, the visible subtitles and the plot. The ratio of real
     * to clamped size goes into demoScaleX and demoScaleY, which onTouchEvent divides touch
     * coordinates by. A width of 5 under a minimum of 10 gives a draw width of 10 and demoScaleX
     * 0.5.
     */
    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        FloatPoint size = getSize();
        RectangleInsets insets = getInsets();
        double left = insets.left;
        double top = insets.top;
        RectShape2 drawArea = new RectShape2(left, top, size.x - left - insets.right, size.y - top - insets.bottom);

        // scale canvas so that elements are not written smaller than this.size

        double drawWidth = drawArea.bounds.width();
        double drawHeight = drawArea.bounds.height();

        demoScaleX = 1.0;
        demoScaleY = 1.0;
        if (drawWidth < minimumDrawWidth) {
            drawWidth = minimumDrawWidth;
            demoScaleX = drawArea.bounds.width() / drawWidth;
        } else {
            if (drawWidth > maximumDrawWidth) {
                drawWidth = maximumDrawWidth;
                demoScaleX = drawArea.bounds.width() / drawWidth;
            }
        }

        if (drawHeight < minimumDrawHeight) {
            drawHeight = minimumDrawHeight;
            demoScaleY = drawArea.bounds.height() / drawHeight;
        } else {
            if (drawHeight > maximumDrawHeight) {
                drawHeight = maximumDrawHeight;
                demoScaleY = drawArea.bounds.height() / drawHeight;
            }
        }
        // After clamping, the draw area starts at the origin and the insets no longer offset it.
        drawArea = new RectShape2(0, 0, drawWidth, drawHeight);

        Chart chart = this.chart;
        if (chart != null) {
            // The touch anchor is taken for this frame and cleared at the end, so each touch
            // reaches the plot's draw once.
            PointF psave = anchor;
            ChartRenderingInfo info = this.chartInfo;
            new ChartChangeEvent(chart);
            chart.fireDrawProgress();

            EntityCollection entities = null;
            if (info != null) {
                // The rendering info is reset for each frame, so entities from an earlier layout
                // are not hit-tested against the new one.
                info.chartArea.setBounds(0, 0, 0, 0);
                info.plotInfo = new PlotRenderInfo(info);
                EntityCollection oldEntities = info.entities;
                if (oldEntities != null) {
                    oldEntities.entities.clear();
                }
                info.chartArea.setFrom(drawArea);
                entities = info.entities;
            }

            if (entities != null) {
                // The first entity covers the whole draw area and carries the chart as its
                // details.
                FreeChartEntity entity = new FreeChartEntity(drawArea.clone(), null, null);
                entity.details = chart;
                entities.addEntity(entity);
            }
            // The old clip bounds are saved before drawing is clipped to the draw area.
            Rect cb = canvas.getClipBounds();
            RectF bf = drawArea.bounds;
            canvas.clipRect(bf.left, bf.top, bf.right, bf.bottom);

            IntWrapper bp = chart.backgroundPaint;
            if (bp != null) {
                drawArea.fillRect(canvas, FontFactory.createFill(1, bp));
            }

            if (chart.borderVisible) {
                IntWrapper op = chart.borderPaint;
                if (op != null) {
                    RectF outline = drawArea.bounds;
                    // The border rectangle is one pixel short in width and height, so its right
                    // and bottom edges fall inside the clipped area.
                    new RectShape2(outline.left, outline.top, outline.width() - 1.0, outline.height() - 1.0)
                            .strokeRect(canvas, FontFactory.createStroke(0, op, chart.borderWidth, null));
                }
            }

            // contentArea starts as a copy of the draw area and is passed to each title in turn
            // and then to plot.draw.
            RectShape2 contentArea = new RectShape2();
            contentArea.setFrom(drawArea);

            // draw the title and the subtitles in the order listed
            TitleBlock t = chart.title;
            if (t != null) {
                // Entities are collected only when an entity collection exists, and are appended
                // after the chart entity.
                EntityCollection entities2 = Chart.drawTitle(t, canvas, contentArea, entities != null);
                if (entities2 != null) {
                    entities.entities.addAll(Collections.unmodifiableCollection(entities2.entities));
                }
            }

            ArrayList blocks = chart.subtitles;
            Iterator iterator = blocks.iterator();
            while (iterator.hasNext()) {
                AbstractBlock b2 = (AbstractBlock) iterator.next();
                if (b2.visible) {
                    EntityCollection entities2 = Chart.drawTitle(b2, canvas, contentArea, entities != null);
                    if (entities2 != null) {
                        entities.entities.addAll(Collections.unmodifiableCollection(entities2.entities));
                    }
                }
            }

            PlotRenderInfo pinfo = null;
            if (info != null) {
                pinfo = info.plotInfo;
            }
            chart.plot.draw(canvas, contentArea, psave, null, pinfo);
            canvas.clipRect(cb);
            new ChartChangeEvent(chart);
            chart.fireDrawProgress();
        }
        anchor = null;
    }

    public ChartModel chartModel;
    public XYPlot plot;
    public RectangleInsets insets = null;
    public FloatPoint size = null;  // size of the view

    /**
     * Set by onSizeChanged and null before the first layout.
     */
    public FloatPoint getSize() {
        return this.size;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Insets are reset to zero and the new width and height stored for onDraw; onMeasure keeps the
     * default sizing.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        insets = new RectangleInsets(0, 0, 0, 0);
        FloatPoint newSize = new FloatPoint();
        newSize.x = w;
        newSize.y = h;
        size = newSize;
    }

    /**
     * Set on every touch event, in draw-area coordinates on down events, and used and then cleared
     * by the next onDraw.
     */
    public PointF anchor;

    /**
     * Returns the anchor value for the chart - the point where the last touch occurred.
     */
    public PointF getAnchor() {
        return this.anchor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    /**
     * blockUpdates is cleared on every up event; blockScalingUpdates is set during pans and
     * pinches and cleared by a double tap.
     */
    public volatile boolean blockUpdates = false;
    public volatile boolean blockScalingUpdates = false;

    private void setBlockScalingUpdates(boolean blockUpdate) {
        if (blockUpdate && (!this.blockScalingUpdates)) {
            this.plot.getSubplot(0);
        }
        this.blockScalingUpdates = blockUpdate;
    }

    public PinchStart pinchStart = null;

    /**
     * Stores the straight-line distance between the first two pointers, creating pinchStart the
     * first time. Pointers at (100, 200) and (400, 600) give the square root of 300² + 400², which
     * is 500. The event must have at least two pointers.
     */
    private void setMultiTouchStartInfo(MotionEvent event) {
        if (pinchStart == null) {
            PinchStart start = new PinchStart();
            start.distance = 0.0;
            pinchStart = start;
        }
        double d = Math.pow((event.getX(0) - event.getX(1)), 2);
        d = Math.sqrt(Math.pow((event.getY(0) - event.getY(1)), 2) + d);
        pinchStart.distance = d;
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        Math.abs(dx);
        Math.abs(dy);
    }

    /**
     * The start points reuse fixed buffer objects so touch moves do not allocate; a null start
     * means no drag is in progress.
     */
    public Point2 singleTouchStart = null;
    public final Point2 singleTouchStartBuffer = new Point2();
    public Point2 accelStart = null;
    public final Point2 accelStartBuffer = new Point2();

    /**
     * A null event ends the drag and records the time in lastTapTime; otherwise pointer 0 is
     * copied into the reused buffer.
     */
    private void setSingleTouchStartInfo(MotionEvent event) {
        if (event == null) {
            this.lastTapTime = System.currentTimeMillis();
            singleTouchStart = null;
        } else {
            if (singleTouchStart == null) {
                singleTouchStart = singleTouchStartBuffer;
            }
            singleTouchStart.x = event.getX(0);
            singleTouchStart.y = event.getY(0);
        }
    }

    /**
     * accelStart holds the position of the previous move event, so each pan step moves by the
     * distance since that event, not since the finger went down.
     */
    private void setSingleTouchAccelStartInfo(MotionEvent event) {
        if (event == null) {
            accelStart = null;
        } else {
            if (accelStart == null) {
                accelStart = accelStartBuffer;
            }
            accelStart.x = event.getX(0);
            accelStart.y = event.getY(0);
        }
    }

    public float zoomFactor = 0; // current pinch zoom factor
    public PointF zoomCenter = null;

    /**
     * Zooms only the domain axes, and only after zoomBy or a pinch has set zoomCenter.
     */
    public final void applyZoom() {
        Plot plot = this.chart.plot;
        PlotRenderInfo pinfo = this.chartInfo.plotInfo;
        if (plot instanceof ZoomablePlot) {
            if (zoomCenter != null) {
                ((ScalablePlot) plot).zoomDomainAxes(zoomFactor, pinfo, zoomCenter);
            }
        }
    }

    /**
     * The zoom factor is the old finger distance over the new one, so fingers moving from 300 to
     * 600 px apart give 0.5. Factors outside 0.1 to 10 are ignored. An accepted factor zooms the
     * domain axes through applyZoom, then the range axes, and redraws.
     */
    public final void zoomBy(PointF centerPoint, double sourceDiff, double targetDiff) {
        Plot plot = this.chart.plot;
        PlotRenderInfo pinfo = this.chartInfo.plotInfo;
        if (plot != null && pinfo != null && plot instanceof ZoomablePlot) {
            float targetZoomFactor = (float) (sourceDiff / targetDiff);
            if (targetZoomFactor < 10.0f && targetZoomFactor > 0.1f) {
                ZoomablePlot zoomablePlot = (ZoomablePlot) plot;
                zoomFactor = targetZoomFactor;
                zoomCenter = centerPoint;
                applyZoom();
                zoomablePlot.zoomRangeAxes(targetZoomFactor, pinfo, centerPoint);
                this.invalidate();
            }
        }
    }

    public boolean allowXScale = false;
    public boolean allowYScale = false;
    /**
     * Double-tap timing: previousTapTime is the time of the last single-finger lift, compared
     * against the next lift.
     */
    public long lastTapTime = 0;
    public long previousTapTime = 0;
    public long lastEventTime = System.currentTimeMillis();

    /**
     * Updates xOffsetValue and xDeltaValue from the chart model's current range.
     */
    public final void updateRange() {
        ChartModel model = this.chartModel;
        if (model == null) {
            return;
        }
        Range range = model.range;
        Range defaultRange = model.defaultRange;
        if (defaultRange == null) {
            xOffsetValue = 0.0;
            xDeltaValue = 1.0;
            return;
        }
        if (range != null) {
            xOffsetValue = range.upper - defaultRange.upper;
        } else {
            xOffsetValue = 0.0;
        }
        xDeltaValue = range.upper - range.lower;
    }

    /**
     * Always returns true, so every touch is consumed. Down events set up pinch or drag start
     * points and forward a click to the plot. Move events pan with one finger or zoom with two. Up
     * events clear the start points and check for a double tap.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        int action = motionEvent.getAction();
        int touchCount = motionEvent.getPointerCount();

        if (chart == null) {
            return true;
        }

        // The raw touch position; down events replace it with one divided by the demo scale.
        anchor = new PointF(motionEvent.getX(), motionEvent.getY());

        // Masking removes the pointer-index bits, so events for any pointer fall into the same
        // cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                touching = false;
                blockUpdates = false;
                // touchCount still includes the finger being lifted, so lifting one of two fingers
                // clears every start point; the remaining finger does not pan until a new down
                // event sets singleTouchStart again.
                if (touchCount <= 2) {
                    pinchStart = null;
                    setSingleTouchStartInfo(null);
                    setSingleTouchAccelStartInfo(null);
                }
                if (touchCount <= 1) {
                    setSingleTouchStartInfo(null);
                    setSingleTouchAccelStartInfo(null);
                }
                if (touchCount == 1) {
                    // test for a Double Tap
                    lastEventTime = System.currentTimeMillis();
                    // A second single-finger lift within 400 ms of the previous one resets the
                    // zoom on a pannable plot. previousTapTime is updated on every single-finger
                    // lift, whether or not a reset happened.
                    if ((lastEventTime - previousTapTime) < 400 && this.chart.plot instanceof PannablePlot) {
                        // double tap restores the zoom
                        setBlockScalingUpdates(false);
                        if (toast != null) {
                            toast.cancel();
                            toast = null;
                        }

                        Plot plot = this.chart.plot;
                        if (plot != null) {
                            if (plot instanceof ZoomablePlot) {
                                ((ScalablePlot) plot).zoomDomainAxes(0.0, chartInfo.plotInfo, new PointF());
                            }
                            plot = this.chart.plot;
                            if (plot instanceof ZoomablePlot) {
                                ((ZoomablePlot) plot).resetZoom(chartInfo.plotInfo, new PointF());
                            }
                        }
                    }
                    previousTapTime = lastEventTime;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (chartModel != null) {
                    touching = true;
                    // One-finger moves act only after a down event has set singleTouchStart.
                    if (touchCount == 1 && singleTouchStart != null) {
                        boolean allowHorizontal;
                        boolean allowVertical;
                        if (mode == PanMode.HORIZONTAL) {
                            allowHorizontal = allowYScale;
                            allowVertical = allowXScale;
                        } else {
                            allowHorizontal = allowXScale;
                            allowVertical = allowYScale;
                        }

                        // A drag counts on an axis only when that axis is allowed and the finger
                        // is at least touchSlop (10 px) away from singleTouchStart along it.
                        boolean horizontalDrag = allowHorizontal && Math.abs(motionEvent.getX(0) - singleTouchStart.x) >= touchSlop;
                        boolean verticalDrag = allowVertical && Math.abs(motionEvent.getY(0) - singleTouchStart.y) >= touchSlop;

                        // single finger drag
                        if (horizontalDrag || verticalDrag) {
                            RectShape2 area = chartInfo.plotInfo.dataArea;
                            double width = area.bounds.width();
                            double height = area.bounds.height();
                            double panAmountX;
                            double panAmountY;
                            // Pan amounts are measured from the previous move position in
                            // accelStart, so moving from x 300 to x 280 gives panAmountX 20; a
                            // disallowed direction contributes 0.
                            if (!allowVertical) {
                                panAmountX = accelStart.x - motionEvent.getX(0);
                                panAmountY = 0;
                            } else if (!allowHorizontal) {
                                panAmountY = accelStart.y - motionEvent.getY(0);
                                panAmountX = 0;
                            } else {
                                panAmountX = accelStart.x - motionEvent.getX(0);
                                panAmountY = accelStart.y - motionEvent.getY(0);
                            }
                            pan(new PointF(motionEvent.getX(0), motionEvent.getY(0)), panAmountX, panAmountY, width, height);
                        }

                        // accelStart follows every move, while singleTouchStart is refreshed at
                        // most once per 400 ms, so the slop test compares against a point up to
                        // 400 ms old.
                        setSingleTouchAccelStartInfo(motionEvent);
                        long now = System.currentTimeMillis();
                        lastEventTime = now;
                        if ((now - lastTapTime) > 400) {
                            lastTapTime = now;
                            setSingleTouchStartInfo(motionEvent);
                        }
                        updateRange();
                        return true;
                    }
                    // Pinch moves act only once a down event has recorded pinchStart; the zoom
                    // centre is the midpoint of the two fingers and d their current distance.
                    if (touchCount == 2 && pinchStart != null) {
                        PointF centerPoint = new PointF((motionEvent.getX(1) + motionEvent.getX(0)) / 2.0F, (motionEvent.getY(1) + motionEvent.getY(0)) / 2.0F);

                        double d = Math.pow((motionEvent.getX(0) - motionEvent.getX(1)), 2);
                        d = Math.sqrt(Math.pow((motionEvent.getY(0) - motionEvent.getY(1)), 2) + d);
                        float targetDiffX = Math.abs(motionEvent.getX(0) - motionEvent.getX(1));
                        float targetDiffY = Math.abs(motionEvent.getY(0) - motionEvent.getY(1));
                        if (this.viewWidth != 0 && this.viewHeight != 0) {
                            double scaleThreshold = this.scaleThreshold;
                            // Fingers close together horizontally mean a vertical pinch and zoom
                            // only the range axes; fingers close together vertically zoom only the
                            // domain axes; otherwise both zoom. On a 1080 by 1920 screen, fingers
                            // 100 px apart across and 600 px apart down zoom the range axes only.
                            if (targetDiffX < (float) viewWidth * scaleThreshold) {
                                setBlockScalingUpdates(true);
                                double sourceDiff = pinchStart.distance;
                                Plot plot = this.chart.plot;
                                PlotRenderInfo pinfo = chartInfo.plotInfo;
                                if (plot != null && pinfo != null && plot instanceof ZoomablePlot) {
                                    float targetZoomFactor = (float) (sourceDiff / d);
                                    if (targetZoomFactor < 10.0f && targetZoomFactor > 0.1f) {
                                        ((ZoomablePlot) plot).zoomRangeAxes(targetZoomFactor, pinfo, centerPoint);
                                        invalidate();
                                    }
                                }
                            } else if (targetDiffY < (float) viewHeight * scaleThreshold) {
                                setBlockScalingUpdates(true);
                                double sourceDiff = pinchStart.distance;
                                Plot plot = this.chart.plot;
                                PlotRenderInfo pinfo = chartInfo.plotInfo;
                                if (plot != null && pinfo != null && plot instanceof ZoomablePlot) {
                                    float targetZoomFactor = (float) (sourceDiff / d);
                                    if (targetZoomFactor < 10.0f && targetZoomFactor > 0.1f) {
                                        zoomFactor = targetZoomFactor;
                                        zoomCenter = centerPoint;
                                        applyZoom();
                                        invalidate();
                                    }
                                }
                            } else {
                                setBlockScalingUpdates(true);
                                zoomBy(centerPoint, pinchStart.distance, d);
                            }
                        } else {
                            setBlockScalingUpdates(true);
                            zoomBy(centerPoint, pinchStart.distance, d);
                        }
                        // The start distance is replaced by the current one after each move, so
                        // each pinch step zooms relative to the previous step.
                        setMultiTouchStartInfo(motionEvent);
                        updateRange();
                        return true;
                    }
                }
                return true;
            }
            // Down events leave the switch to run the shared setup below; other actions are
            // consumed without effect.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            default:
                return true;
        }

        touching = true;
        // A second finger starts a pinch; a first finger with no drag in progress sets both the
        // drag start and the previous-move point.
        if (touchCount == 2 && pinchStart == null) {
            setMultiTouchStartInfo(motionEvent);
        } else if (touchCount == 1 && singleTouchStart == null) {
            setSingleTouchStartInfo(motionEvent); // missed down so reset both
            setSingleTouchAccelStartInfo(motionEvent);
        }
        // Touch coordinates are divided by the demo scale to land in draw-area coordinates: x 4
        // with demoScaleX 0.5 becomes 8.
        int scaledX = (int) (motionEvent.getX() / demoScaleX);
        int scaledY = (int) (motionEvent.getY() / demoScaleY);
        anchor = new PointF(scaledX, scaledY);
        Chart currentChart = this.chart;
        if (currentChart != null) {
            // A chart change is fired first, then the plot receives the click in unscaled view
            // coordinates.
            currentChart.notify = true;
            new ChartChangeEvent(currentChart);
            currentChart.fireChartChanged();
            this.chart.plot.handleClick((int) motionEvent.getX(), (int) motionEvent.getY(), chartInfo.plotInfo);
            if (listeners.size() != 0) {
                ChartRenderingInfo info = chartInfo;
                if (info != null) {
                    EntityCollection entities = info.entities;
                    if (entities != null) {
                        double x = scaledX;
                        double y = scaledY;
                        // find the topmost entity at the touch point
                        for (int i = entities.entities.size() - 1;
                             i >= 0 && !((ChartEntity) entities.entities.get(i)).area.contains((float) x, (float) y); i--) {
                        }
                    }
                }
                Chart touchedChart = getChart();
                new ChartTouchEvent(touchedChart);
                int last = listeners.size() - 1;
                if (last >= 0) {
                    Utils.checkCast(listeners.get(last));
                    throw null;
                }
            }
        }
        return true;
    }

    /**
     * Turns pixel drag amounts into fractions of the data area and applies them to a pannable
     * plot. The y fraction is negated because screen y grows downward: 20 px over a 400 px width
     * gives 0.05, and 20 px up over 300 px gives about -0.067. In HORIZONTAL mode the range axes
     * pan by the y fraction and the domain by the x fraction; otherwise the two are swapped.
     */
    public final void pan(PointF sourcePoint, double panAmountX, double panAmountY, double width, double height) {
        if (sourcePoint == null) {
            throw new IllegalArgumentException("Null 'source' argument");
        }
        double percentX = panAmountX / width;
        double percentY = -panAmountY / height;

        Plot plot = this.chart.plot;
        if (plot instanceof PannablePlot) {
            PlotRenderInfo pinfo = this.chartInfo.plotInfo;
            PannablePlot pannablePlot = (PannablePlot) plot;
            ScalablePlot scalablePlot = (ScalablePlot) pannablePlot;

            if (scalablePlot.panMode == PanMode.HORIZONTAL) {
                setBlockScalingUpdates(true);

                // Each range axis is panned by the same fraction, and null entries in rangeAxes
                // are skipped.
                for (int i = 0; i < scalablePlot.rangeAxes.size; i++) {
                    ChartModel yScale = (ChartModel) scalablePlot.rangeAxes.get(i);
                    if (yScale != null) {
                        yScale.pan(percentY);
                    }
                }
                pannablePlot.panDomain(percentX, pinfo, sourcePoint);
                invalidate();
                return;
            }
            setBlockScalingUpdates(true);

            for (int i = 0; i < scalablePlot.rangeAxes.size; i++) {
                ChartModel yScale = (ChartModel) scalablePlot.rangeAxes.get(i);
                if (yScale != null) {
                    yScale.pan(percentX);
                }
            }

            pannablePlot.panDomain(percentY, pinfo, sourcePoint);
            invalidate();
        }
    }

    /**
     * Set by an "S" token in the time-stamp formats and copied into every series that createChart
     * makes.
     */
    public boolean frozen = false;

    /**
     * null when no time-stamp format could be built, in which case createChart uses a plain
     * StaticAxisGraph x axis.
     */
    public DateFormat dateFormat = null;
}
