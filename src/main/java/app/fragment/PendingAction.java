package app.fragment;

/**
 * An action that may be run later, while it is still pending. Callers check pending and perform
 * under the action's monitor.
 */
public abstract class PendingAction {
    public boolean pending;

    public abstract void perform();
}
