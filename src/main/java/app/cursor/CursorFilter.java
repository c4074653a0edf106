/*
 * Runs suggestion queries for the adapter and hands the resulting cursor back to it.
 * performFiltering runs on Filter's worker thread. It queries only while the adapter's view is
 * visible in a visible window, and it forces the query to run with getCount. If that throws a
 * RuntimeException, it logs the error, closes the cursor and drops it. publishResults then
 * installs a new non-null cursor through changeCursor. The casts require the adapter to be both a
 * k3_2 and a CursorBaseAdapter.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import app.handlers.k3_2;

public final class CursorFilter extends Filter {
    public NavigationRowItem adapter;

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        Cursor cursor = (Cursor) resultValue;
       return ((k3_2) adapter).convertToString(cursor);
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        k3_2 suggestions = (k3_2) adapter;
        String query;
        // A null constraint becomes an empty query string.
        if (constraint == null) {
            query = "";
        } else {
            query = constraint.toString();
        }
        View shownView = suggestions.k;
        Cursor cursor = null;
        // only query while the view is shown
        if (shownView.getVisibility() == View.VISIBLE && shownView.getWindowVisibility() == View.VISIBLE) {
            try {
                // A RuntimeException from the query or from getCount is caught below, so a failing
                // query gives an empty result instead of ending the filter run.
                cursor = suggestions.g(suggestions.l, query);
                if (cursor != null) {
                    // runs the query on this thread
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }
        }
        Filter.FilterResults results = new Filter.FilterResults();
        // When there is no cursor, the result has count 0 and null values; this covers a hidden
        // view, a query that returned null and a failed query.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        Cursor oldCursor = ((CursorBaseAdapter) adapter).cursor;
        Object values = results.values;
        // A null result keeps the current cursor rather than clearing the list, and a cursor that
        // is already installed is not installed again.
        if (values != null && values != oldCursor) {
            ((k3_2) adapter).changeCursor((Cursor) values);
        }
    }
}
