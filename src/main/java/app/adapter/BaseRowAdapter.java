package app.adapter;

/**
 * Base of the row builders of a menu list: the controller that the row's listeners report to and
 * the activity showing the list.
 */
public abstract class BaseRowAdapter {
    public final Object controller;
    public final Object activity;

    public BaseRowAdapter(Object controller, Object activity) {
        this.controller = controller;
        this.activity = activity;
    }
}
