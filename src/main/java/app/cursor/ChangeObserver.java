package app.cursor;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Hears changes to the content behind a CursorBaseAdapter's cursor and, when the adapter asks for
 * it, reloads the cursor.
 */
public final class ChangeObserver extends ContentObserver {
    public final CursorBaseAdapter adapter;

    public ChangeObserver(CursorBaseAdapter adapter) {
        super(new Handler(Looper.getMainLooper()));
        this.adapter = adapter;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (adapter.autoRequery && adapter.cursor != null && !adapter.cursor.isClosed()) {
            adapter.mDataValid = adapter.cursor.requery();
        }
    }
}
