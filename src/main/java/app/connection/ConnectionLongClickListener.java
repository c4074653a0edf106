package app.connection;

import android.view.View;
import android.widget.AdapterView;

import au.com.ralmefen.pfodAppBase.EditConnectionViewActivity;

public final class ConnectionLongClickListener implements AdapterView.OnItemLongClickListener {

    public final EditConnectionViewActivity activity;

    public ConnectionLongClickListener(EditConnectionViewActivity activity) {
        this.activity = activity;
    }

    // runs on the main thread
    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item id is the list position: it selects the row, whose database _id is edited.
        this.activity.connections.select((int) id);
        activity.editConnection(this.activity.connections.getRowId((int) id));
        // Returning true consumes the long press.
        return true;
    }
}
