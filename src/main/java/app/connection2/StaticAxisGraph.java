/*
 * An AxisScale whose bounds never follow the data: computeBounds does nothing, so only setBounds
 * changes the bounds, and onEvent just stores its range as defaultRange.
 */
package app.connection2;

import data.Range;

public final class StaticAxisGraph extends AxisScale {

    public StaticAxisGraph(String name) {
        super(name);
    }

    @Override
    public final void onEvent(Range event) {
        defaultRange = event;
    }

    @Override
    public final void computeBounds() {
    }

    @Override
    public final void setBounds(Range joint) {
        applyBounds(joint, true, true);
    }

}
