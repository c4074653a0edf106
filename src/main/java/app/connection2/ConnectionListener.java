package app.connection2;

/**
 * What a keepalive needs from its connection: a way to send a command.
 */
public interface ConnectionListener {
    boolean sendMessage(PfodCommand command);
}
