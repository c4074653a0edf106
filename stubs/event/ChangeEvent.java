// Stand-in for the chart library's change event (renamed event.ChangeEvent).
package event;

import java.util.EventObject;

public class ChangeEvent extends EventObject {
    public ChangeEvent(Object source) {
        super(source);
    }
}
