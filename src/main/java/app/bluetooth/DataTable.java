package app.bluetooth;

import app.screen.SampleData;

/**
 * The recorded runs the demo screens stream as raw data while logging. The motor run is the one
 * SampleData holds; the temperature/RH and GPS recordings are not part of this source, so their
 * tables are empty.
 */
public final class DataTable {

    /** Rows of date,temp,Rh text. */
    public static final String[] dateLabels = {};
    /** Rows of temp,Rh text, one per millisecond timestamp. */
    public static final String[] timeLabels = {};
    /** Rows of {time, setpoint rpm, rpm, drive pwm}. */
    public static final double[][] samples = SampleData.samples;
    public static final double[][] motorData = SampleData.samples;
    /** Rows of {time, latitude, longitude, distance}. */
    public static final double[][] gpsData = {};
}
