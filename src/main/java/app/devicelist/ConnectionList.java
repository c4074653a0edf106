package app.devicelist;

import java.util.ArrayList;

/**
 * The saved connections, each an Object[]{_id, connection name, address, type}.
 */
public final class ConnectionList extends ArrayList<Object> {

    /**
     * The position last chosen with select(), -1 for none.
     */
    public int selected = -1;

    /**
     * @return the database _id of the connection at position i
     */
    public final long getRowId(int i) {
        return (Long) ((Object[]) get(i))[0];
    }

    public final void select(int i) {
        selected = i;
    }
}
