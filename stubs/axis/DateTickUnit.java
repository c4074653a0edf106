// Stand-in for the chart library's date tick unit (renamed axis.DateTickUnit): count units per
// tick, labelled with its own date format.
package axis;

import java.text.DateFormat;
import java.util.Date;

public final class DateTickUnit extends TickUnit {
    public final DateUnit unit;
    public final int count;
    public final DateUnit minorUnit;
    public final int minorCount;
    public final DateFormat formatter;

    public DateTickUnit(DateUnit unit, int count, DateUnit minorUnit, int minorCount, DateFormat formatter) {
        super((double) unit.millis * count);
        this.unit = unit;
        this.count = count;
        this.minorUnit = minorUnit;
        this.minorCount = minorCount;
        this.formatter = formatter;
    }

    @Override
    public String label(double value) {
        return formatter.format(new Date((long) value));
    }
}
