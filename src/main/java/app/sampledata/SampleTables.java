package app.sampledata;

import app.bluetooth.DataTable;
import app.screen.SampleData;

/**
 * The recorded tables that LogPlayback and DatePlotScreen replay. The motor run is the one
 * SampleData holds and the GPS track is DataTable's; the date stamps and the single-value
 * recording are not part of this source, so their tables are empty.
 */
public final class SampleTables {

    /** Rows of date time,value,time text. */
    public static final String[] timestamps = {};
    /** Rows of one value each. */
    public static final double[][] singleValues = {};
    /** Rows of {time, setpoint rpm, rpm, drive pwm}. */
    public static final double[][] quadValues = SampleData.samples;
    /** Rows of {time, latitude, longitude}. */
    public static final double[][] coordinates = DataTable.gpsData;
}
