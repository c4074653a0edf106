/*
 * Turns newline-delimited CSV bytes into numbers, one Number per field, or null when a field
 * cannot be read. parseCsvLine scans one line and classifies each field by its count of slashes,
 * colons and dots. A plain field goes to parseNumber, and any other field goes to parseDate, which
 * returns epoch milliseconds in GMT. Number parsing uses a per-thread NumberFormat and
 * ParsePosition, while date parsing picks one of the shared static SimpleDateFormat patterns.
 * parseDouble and parseDoubleOrNaN handle standalone strings and differ only in returning null or
 * NaN on bad input.
 */
package app.connection2;

import android.util.Log;

import app.connection.PfodAppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class CsvNumericUtils {
    private static final Pattern parseDoublePattern = Pattern.compile("[\\x00-\\x20]*[+-]?(NaN|Infinity|((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*");

    /**
     * These are per-thread instances (kinds 0 and 1), because NumberFormat keeps parse state; the
     * position is reset on each get.
     */
    public static final ThreadLocalFormat numberFormat = new ThreadLocalFormat(0);
    public static final ThreadLocalFormat parsePosition = new ThreadLocalFormat(1);
    public static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    static {
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").setTimeZone(gmtZone);
    }

    /**
     * These are the patterns parseDate picks from. Everything is parsed in GMT, so a time-only
     * field such as "05:30" under mm:ss gives 330000 ms.
     */
    public static final SimpleDateFormat dateTimeFormatMillis = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    private static final SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyy/MM/dd HH", Locale.US);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM", Locale.US);

    public static final SimpleDateFormat timeFormatMillis = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat minuteFormatMillis = new SimpleDateFormat("mm:ss.SSS", Locale.US);
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm:ss", Locale.US);

    public static final DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * Expects data[start] and data[end] to be newlines. The line runs from start+1 to the first
     * newline after it, which may come before end. Returns null when either bound is not a
     * newline, when no newline ends the line, or when no field parses.
     */
    public static Number[] parseCsvLine(int start, final int end, byte[] data) {
        Number[] container = null;
        try {
            if ((data[start] != '\n') || (data[end] != '\n')) {
                return null;
            }
            int colStart = start + 1;
            // count the columns up to the terminating newline
            int totalCols = 0;
            boolean terminated = false;
            // The first pass sizes the array with one column per comma plus one for the closing
            // newline, so "\n1,2\n" gives two columns.
            for (int finish = colStart; finish <= end; finish++) {
                byte c = data[finish];
                if (c == ',') {
                    totalCols++;
                } else if (c == '\n') {
                    totalCols++;
                    terminated = true;
                    break;
                }
            }
            if (!terminated) {
                return null;
            }
            container = new Number[totalCols];
            int colons = 0;
            int slashes = 0;
            int dots = 0;
            boolean hasValidNumber = false;
            int col = 0;
            // The second pass counts slashes, colons and dots in the current field, and the counts
            // reset after each comma.
            for (int i = colStart; i <= end; i++) {
                byte c = data[i];
                if (c == '/') {
                    slashes++;
                } else if (c == ':') {
                    colons++;
                } else if (c == '.') {
                    dots++;
                } else if (c == ',') {
                    Number num;
                    // A field with two or more dots counts as unreadable. One with no slash or
                    // colon is a plain number, and anything else is tried as a date or time.
                    if (dots > 1) {
                        num = null;
                    } else if ((slashes == 0) && (colons == 0)) {
                        num = parseNumber(colStart, i, data);
                    } else {
                        num = parseDate(data, colStart, i, slashes, colons, dots);
                    }
                    container[col] = num;
                    if (num != null) {
                        hasValidNumber = true;
                    }
                    col++;
                    dots = 0;
                    slashes = 0;
                    colons = 0;
                    colStart = i + 1;
                } else if (c == '\n') {
                    Number num;
                    if (dots > 1) {
                        num = null;
                    } else if ((slashes == 0) && (colons == 0)) {
                        num = parseNumber(colStart, i, data);
                    } else {
                        num = parseDate(data, colStart, i, slashes, colons, dots);
                    }
                    container[col] = num;
                    // A readable last field returns the row at once; an unreadable one falls
                    // through to the check below. For example, "\n1.5,x\n" gives [1.5, null]
                    // because the first field parsed.
                    if (num != null) {
                        return container;
                    }
                    break;
                }
            }
            if (!hasValidNumber) {
                return null;
            }
            return container;
        } catch (Throwable t) {
            Log.e("CsvNumericUtils", "Error parsing line from index [" + start + "," + end + "] " + t.getMessage(), t);
            return container;
        }
    }

    public static Long parseDate(byte[] data, int start, int end, int slashes, int colons, int dots) {
        int length = end - start;
        try {
            String dateStr = PfodAppUtils.bytesToUtf8String(start, length, data);
            SimpleDateFormat dateFormat;
            // With one dot, one colon selects mm:ss.SSS and two colons without slashes select
            // HH:mm:ss.SSS. Otherwise, slashes alone select yyyy/MM or yyyy/MM/dd. One colon
            // selects mm:ss, or yyyy/MM/dd HH:mm with two slashes. Two colons select HH:mm:ss, or
            // the full date-time with two slashes. Every other mix uses the full pattern with
            // milliseconds.
            if (dots == 1) {
                if (colons == 1) {
                    dateFormat = minuteFormatMillis;
                } else if ((colons == 2) && (slashes == 0)) {
                    dateFormat = timeFormatMillis;
                } else {
                    dateFormat = dateTimeFormatMillis;
                }
            } else if (colons == 0) {
                if (slashes == 1) {
                    dateFormat = monthFormat;
                } else if (slashes == 2) {
                    dateFormat = CsvNumericUtils.dateFormat;
                } else {
                    dateFormat = dateTimeFormatMillis;
                }
            } else if (colons == 1) {
                if (slashes == 0) {
                    dateFormat = minuteFormat;
                } else if (slashes == 2) {
                    dateFormat = dateMinuteFormat;
                } else {
                    dateFormat = dateTimeFormatMillis;
                }
            } else if (colons == 2) {
                if (slashes == 0) {
                    dateFormat = timeFormat;
                } else if (slashes == 2) {
                    dateFormat = dateTimeFormat;
                } else {
                    dateFormat = dateTimeFormatMillis;
                }
            } else {
                dateFormat = dateTimeFormatMillis;
            }
            // The zone of the shared format is set on every call; any parse failure returns null.
            dateFormat.setTimeZone(gmtZone);
            return dateFormat.parse(dateStr).getTime();
        } catch (Throwable t) {
            return null;
        }
    }

    public static Number parseNumber(int start, int end, byte[] data) {
        int length = end - start;
        try {
            String floatStr = PfodAppUtils.bytesToUtf8String(start, length, data);
            floatStr = PfodAppUtils.stripPlusPrefix(floatStr);
            int strLen = floatStr.length();
            if (strLen > 0) {
                // Both objects come from per-thread holders, and get() resets the position to
                // index 0 with no error.
                ParsePosition pp = (ParsePosition) parsePosition.get();
                NumberFormat nf = (NumberFormat) numberFormat.get();
                Number num = nf.parse(floatStr, pp);
                // NumberFormat returns a Long for whole values and a Double otherwise, so "12"
                // gives 12L and "1.5" gives 1.5. Parsing stops at the first character it cannot
                // use without setting the error index, so "12abc" yields 12.
                if ((num != null) && (pp.getErrorIndex() < 0)) {
                    return num;
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Accepts anything Double.parseDouble does, including "NaN", "Infinity" and hex forms; null,
     * blank or unparseable input gives null.
     */
    public static Double parseDouble(final String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        trimmed = PfodAppUtils.stripPlusPrefix(trimmed);
        try {
            return Double.parseDouble(trimmed);
        } catch (Throwable t) {
            // NOP
            // silently fail
        }
        return null;
    }

    /**
     * Uses the same parsing as parseDouble, but null, blank or bad input yields NaN, so the result
     * is never null.
     */
    public static Double parseDoubleOrNaN(final String str) {
        if (str == null) {
            return Double.NaN;
        }
        String trimmed = str.trim();
        if (trimmed.length() == 0) {
            return Double.NaN;
        }
        trimmed = PfodAppUtils.stripPlusPrefix(trimmed);
        try {
            return Double.parseDouble(trimmed);
        } catch (Throwable t) {
            // NOP
            // silently fail
        }
        return Double.NaN;
    }
}
