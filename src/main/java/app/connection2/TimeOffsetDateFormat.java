/*
 * A SimpleDateFormat fixed to CsvNumericUtils.gmtZone that shifts a timestamp before formatting it
 * as a date. Values at or above 2^38 are shifted by highRangeOffset, and lower ones by
 * lowRangeOffset minus lowRangeBase, each only when its range is enabled. dstOffset is also added
 * unless dstApplied is set. Values whose range is disabled are written as plain numbers by
 * CsvNumericUtils.decimalFormat.
 */
package app.connection2;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeOffsetDateFormat extends SimpleDateFormat {
    public final long lowRangeBase;
    public final long highRangeOffset;
    public final long lowRangeOffset;
    public final long dstOffset;
    public final boolean dstApplied;
    public final boolean lowRangeEnabled;
    public final boolean highRangeEnabled;

    public TimeOffsetDateFormat(String pattern, boolean applyDstOffset,
                                long lowRangeBaseOffset, long highRangeTimestamp,
                                long lowRangeTimestamp, long timeMillis,
                                boolean useLowerRange, boolean useHigherRange) {
        super(pattern);
        setTimeZone(CsvNumericUtils.gmtZone);
        dstApplied = applyDstOffset;
        lowRangeBase = lowRangeBaseOffset;
        highRangeOffset = highRangeTimestamp;
        lowRangeOffset = lowRangeTimestamp;
        dstOffset = timeMillis;
        lowRangeEnabled = useLowerRange;
        highRangeEnabled = useHigherRange;
    }

    @Override
    public final StringBuffer format(Date format, StringBuffer stringBuffer, FieldPosition position) {
        long value = format.getTime();
        long offset = dstOffset;
        boolean applied = this.dstApplied;
        if (value >= 274877906944L) { // 2^38
            if (highRangeEnabled) {
                value += highRangeOffset;
                if (!applied) {
                    value += offset;
                }
                return super.format(new Date(value), stringBuffer, position);
            }
        } else if (lowRangeEnabled) {
            // E.g. value 1000, lowRangeOffset 5000, lowRangeBase 2000, dstApplied false and
            // dstOffset 60000 give 1000 + 3000 + 60000 = 64000 ms to format.
            value += lowRangeOffset - lowRangeBase;
            if (!applied) {
                value += offset;
            }
            return super.format(new Date(value), stringBuffer, position);
        }
        // range not enabled: format the raw value
        return CsvNumericUtils.decimalFormat.format(value, stringBuffer, position);
    }

}
