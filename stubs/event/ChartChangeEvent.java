// Stand-in for the chart library's chart change event (renamed event.ChartChangeEvent).
package event;

public class ChartChangeEvent extends ChangeEvent {
    public ChartChangeEvent(Object chart) {
        super(chart);
    }
}
