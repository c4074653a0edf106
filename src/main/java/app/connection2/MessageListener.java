package app.connection2;

/**
 * Receives short messages for the user, and log flush requests.
 */
public interface MessageListener {
    void showMessage(String message, int length);

    default void flush() {
    }
}
