package app.connection2;

import android.app.Application;

/**
 * Contract a connection uses to reach its host, which also receives messages as a MessageListener.
 */
public interface AppHost extends MessageListener {
    void disconnect();

    byte[] getData();

    PfodCommand getState();

    boolean isConnected();

    boolean isReady();

    Application getApplication();

    String getAddress();

    /**
     * Whether messages from the device are signed with the connection's key; a host with no key
     * has none.
     */
    default boolean isAuthEnabled() {
        return false;
    }

    default String getKey() {
        return null;
    }
}
