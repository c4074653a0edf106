// Stand-in for the chart library's chart progress listener (renamed event.ChangeListener): the
// view that registers in chart.progressListeners. It needs no callback here.
package event;

public interface ChangeListener {
}
