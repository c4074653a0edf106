/*
 * Callback contract reporting a changed or updated navigation row item and changed pairs of
 * values.
 */
package app.connection2;

import chart.draw.NavigationRowItem;

public interface CallbackListener {
    void onItemChanged(NavigationRowItem item, boolean first, boolean second);

    void onValuesChanged(double first, double second);

    void onItemUpdated(NavigationRowItem item);
}
