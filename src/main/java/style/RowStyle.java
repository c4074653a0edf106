package style;

/**
 * Holds the object the notification builder shares between its car-extender actions.
 */
public final class RowStyle {
    public static final Object sharedObject = new Object();

    private RowStyle() {
    }
}
