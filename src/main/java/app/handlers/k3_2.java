package app.handlers;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cursor.CursorBaseAdapter;

/**
 * The suggestions of a search field: rows queried from the searchable's suggestion provider, shown
 * with the layout i, while the search view k is shown.
 */
public class k3_2 extends CursorBaseAdapter {
    public final Context context;
    public final LayoutInflater j;
    public final int i;
    public final View k;
    public final SearchableInfo l;

    public k3_2(Context context, View searchView, SearchableInfo searchable, int layout) {
        this.context = context;
        this.j = LayoutInflater.from(context);
        this.i = layout;
        this.k = searchView;
        this.l = searchable;
        this.autoRequery = false;
    }

    /**
     * Asks the searchable's suggestion provider for the rows matching query; null when it names
     * no provider.
     */
    public Cursor g(SearchableInfo searchable, String query) {
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).query("").fragment("");
        String path = searchable.getSuggestPath();
        if (path != null) {
            builder.appendEncodedPath(path);
        }
        builder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[]{query};
        } else {
            builder.appendPath(query);
        }
        builder.appendQueryParameter("limit", "50");
        return context.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);
    }

    @Override
    public View newView(ViewGroup parent) {
        return j.inflate(i, parent, false);
    }

    @Override
    public void bindView(View view, Cursor cursor) {
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        }
    }

    /**
     * The text a chosen row puts in the search field: its query, else its first line.
     */
    @Override
    public String convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String query = column(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        return query != null ? query : column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
