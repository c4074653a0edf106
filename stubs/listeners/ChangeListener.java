// Stand-in for the chart library's title change listener (renamed listeners.ChangeListener), told
// by blocks/AbstractBlock.notifyListeners that a block changed.
package listeners;

public interface ChangeListener {
    void onChange();
}
