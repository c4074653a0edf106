/*
 * Adapts a database Cursor to a list or drop-down widget. Count, item and id calls read directly
 * from the current cursor row after moveToPosition. Views are reused when one is passed in,
 * otherwise created, and then filled by the subclass's bindView. The mDataValid flag and the
 * cursor field together decide whether any data is shown, and changeCursor sets them together. It
 * also moves the content and data-set observers to the new cursor, looks up the "_id" column and
 * notifies listeners. Filtering goes through a CursorFilter created on first use, which feeds its
 * result cursor back into changeCursor.
 */
package app.cursor;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import app.fragment.FragmentUtils;
import app.handlers.DataSetObserverImpl;
import app.handlers.k3_2;

public abstract class CursorBaseAdapter extends BaseAdapter implements Filterable, NavigationRowItem {

    /**
     * True only after changeCursor installs a non-null cursor; while false, the count, item and id
     * methods return 0 or null.
     */
    public boolean mDataValid;

    public boolean autoRequery;

    public Cursor cursor;

    /**
     * Index of the "_id" column in the current cursor, or -1 after the cursor is cleared.
     */
    public int rowIdColumn;

    /**
     * Registered on whichever cursor is current; while null, no observer of that kind is
     * registered or unregistered.
     */
    public ChangeObserver changeObserver;

    public DataSetObserverImpl dataSetObserver;

    public CursorFilter filter;

    /**
     * Returns 0 instead of failing, so an adapter with no cursor or invalid data shows no rows.
     */
    public final int getCount() {
        if (mDataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (mDataValid) {
            cursor.moveToPosition(position);
            View v;
            if (convertView == null) {
                // Inflation uses fields of the k3_2 subclass, so this path needs the adapter to be
                // a k3_2; any other subclass fails the cast here with ClassCastException.
                k3_2 adapter = (k3_2) this;
                v = adapter.j.inflate(adapter.i, parent, false);
            } else {
                v = convertView;
            }
            bindView(v, cursor);
            return v;
        } else {
            return null;
        }
    }

    /**
     * Created on the first call and kept, so every later call returns the same filter instance.
     */
    public final Filter getFilter() {
        if (filter == null) {
            CursorFilter cursorFilter = new CursorFilter();
            cursorFilter.adapter = this;
            filter = cursorFilter;
        }
        return filter;
    }

    /**
     * Returns the adapter's own cursor object, positioned at the row, so a later move by anyone
     * changes what the caller reads.
     */
    public final Object getItem(int position) {
        if (mDataValid && cursor != null) {
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 both when there is no data and when the position is out of range, so a result of 0
     * cannot be told apart from a real row id of 0.
     */
    public final long getItemId(int position) {
        if (mDataValid && cursor != null) {
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(rowIdColumn);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Requires valid data and throws IllegalStateException if the data is not valid or the
     * position cannot be reached; getDropDownView returns null instead.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException(
                    FragmentUtils.concatInt("couldn't move cursor to position ", position));
        }
        View v;
        if (convertView == null) {
            v = newView(parent);
        } else {
            v = convertView;
        }
        bindView(v, cursor);
        return v;
    }

    /**
     * Creates an unbound row view; bindView then fills it from a cursor already moved to the row.
     */
    abstract public View newView(ViewGroup parent);

    abstract public void bindView(View view, Cursor cursor);

    // swaps in the new cursor and closes the old one
    public void changeCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        // Passing the current cursor again does nothing: oldCursor is nulled, so it is not closed,
        // re-registered or notified.
        if (newCursor == oldCursor) {
            oldCursor = null;
        } else {
            if (oldCursor != null) {
                // Observers leave the old cursor first, so its change events stop reaching this
                // adapter.
                if (changeObserver != null) oldCursor.unregisterContentObserver(changeObserver);
                if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
            cursor = newCursor;
            if (newCursor != null) {
                if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
                if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
                // Every non-null cursor must have an "_id" column; otherwise getColumnIndexOrThrow
                // throws IllegalArgumentException.
                rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                mDataValid = true;
                notifyDataSetChanged();
            } else {
                // Clearing the cursor invalidates the data set, so attached views drop their rows
                // rather than only refreshing them.
                rowIdColumn = -1;
                mDataValid = false;
                notifyDataSetInvalidated();
            }
        }
        // The old cursor is closed only after the new one is installed, so the adapter never keeps
        // a reference to a closed cursor.
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Called by CursorFilter.convertResultToString to turn a chosen row into text.
     */
    abstract public String convertToString(Cursor cursor);
}
