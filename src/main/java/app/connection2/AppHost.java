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
}
