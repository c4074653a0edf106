// Stand-in for the chart library's tick unit collection (renamed axis.TickUnitCollection): the
// tick units an axis chooses from, kept in ascending size.
package axis;

import java.util.ArrayList;
import java.util.Collections;

public class TickUnitCollection {
    public final ArrayList<TickUnit> units = new ArrayList<TickUnit>();

    public final void add(TickUnit unit) {
        if (unit == null) {
            throw new NullPointerException("Null 'unit' argument.");
        }
        units.add(unit);
        Collections.sort(units);
    }
}
