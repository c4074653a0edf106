package app.connection;

/**
 * A screen that shows how an SMS connection is getting on.
 */
public interface ConnectionStateListener {

    void showWaitingMessage();

    void showFailedMessage();
}
