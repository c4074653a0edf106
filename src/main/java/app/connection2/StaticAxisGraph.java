package app.connection2;

import app.bounds.DataRange;

/**
 * Bounds change only through setBounds. computeBounds does nothing, and onEvent only stores the
 * event.
 */
public final class StaticAxisGraph extends AxisScale {

    public StaticAxisGraph(String name) {
        super(name);
    }

    @Override
    public final void onEvent(DataRange event) {
        eventBounds = event;
    }

    @Override
    public final void computeBounds() {
    }

    @Override
    public final void setBounds(DataRange joint) {
        applyBounds(joint, true, true);
    }

}
