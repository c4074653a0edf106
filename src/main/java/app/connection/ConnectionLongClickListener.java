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
        // The row id is narrowed to int for selection but passed whole to editConnection.
        this.activity.connections.select((int) id);
        activity.editConnection(id);
        // Returning true consumes the long press.
        return true;
    }
}
