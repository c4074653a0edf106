package app.connection2;

import axis.ChartModel;
import axis.TickMarkPosition;
import axis.TickUnit;
import axis.TickUnitCollection;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The plot's x axis when the x column holds time stamps: values are milliseconds, ticks step by
 * the date tick units given, and labels use dateFormatOverride when it is set, else the tick
 * unit's own format.
 */
public final class LayoutTextBox extends ChartModel {
    public TickMarkPosition tickMarkPosition = TickMarkPosition.START;
    public DateFormat dateFormatOverride;
    public TimeZone timeZone = TimeZone.getDefault();
    public Locale locale = Locale.getDefault();
    public Object timeline;

    public LayoutTextBox(String label, TickUnitCollection tickUnits) {
        super(label, tickUnits);
    }

    @Override
    public String tickLabel(TickUnit unit, double value) {
        DateFormat format = dateFormatOverride;
        return format != null ? format.format(new Date((long) value)) : unit.label(value);
    }
}
