// Stand-in for the chart library's time label format as the plot screen builds it for a time
// format without "date" or "utc" (renamed plotting.DateAxis): shows a device time as the time
// elapsed since the connection's first device time.
package plotting;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateAxis extends SimpleDateFormat {
    /** Device milliseconds at or above this are date-times, below it times since device start. */
    private static final long DATE_TIME_BASE = 274877906944L; // 2^38
    public final String format;
    public final long millisOffset;
    public final long dateTimeOffset;
    public final boolean haveMillis;
    public final boolean haveDateTime;

    /**
     * format is the option as given, pattern its trimmed form; millisOffset and dateTimeOffset are
     * the device's millisecond and date-time values at the start.
     */
    public DateAxis(String format, String pattern, long millisOffset, long dateTimeOffset,
                    boolean haveMillis, boolean haveDateTime) {
        super(pattern);
        this.format = format;
        this.millisOffset = millisOffset;
        this.dateTimeOffset = dateTimeOffset;
        this.haveMillis = haveMillis;
        this.haveDateTime = haveDateTime;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
        long value = date.getTime();
        if (value >= DATE_TIME_BASE) {
            if (haveDateTime) {
                return super.format(new Date(value - dateTimeOffset), buffer, position);
            }
        } else if (haveMillis) {
            return super.format(new Date(value - millisOffset), buffer, position);
        }
        // no time base known: show the plain number
        return new DecimalFormat().format(value, buffer, position);
    }
}
