package app.handlers;

import android.database.DataSetObserver;

import app.cursor.CursorBaseAdapter;

/**
 * Tells a CursorBaseAdapter's list when the rows of its cursor become valid or invalid.
 */
public final class DataSetObserverImpl extends DataSetObserver {
    public final CursorBaseAdapter adapter;

    public DataSetObserverImpl(CursorBaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        adapter.mDataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        adapter.mDataValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
