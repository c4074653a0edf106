package app.devicelist;

import android.view.LayoutInflater;

/**
 * One row of the connection list: the entry at index of connections.
 */
public final class ConnectionRow {
    public final LayoutInflater inflater;
    public final ConnectionList connections;
    public final int index;

    public ConnectionRow(LayoutInflater inflater, ConnectionList connections, int index) {
        this.inflater = inflater;
        this.connections = connections;
        this.index = index;
    }
}
