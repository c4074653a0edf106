/*
 * List adapter with two modes, fixed by which constructor built it. The connection-list
 * constructor (mode 0) makes one ConnectionRow per connection, and getView inflates and fills a
 * two-line row for it. The menu constructor (mode 1) walks every command in a MenuState and picks
 * a RowViewFactory variant from the row type and its value range. It reports each row's status
 * item to the activity, and later hands each row its own view building and view type.
 */
package app.connection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.connection2.TextParser;
import app.devicelist.ConnectionList;
import app.devicelist.ConnectionRow;
import app.devicelist.ConnectionRowHolder;
import app.menu.MenuItem2;
import app.menu.MenuState;
import app.menu.RowSource;
import app.menu.RowType;
import app.menu.RowViewFactory;

import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {
    /**
     * 0 for the connection-list constructor and 1 for the menu constructor; every adapter method
     * switches on it.
     */
    public final int mode;

    /**
     * Rows built in the constructor, one per connection or per menu command, in source order.
     */
    public final ArrayList items;
    public final Object source;

    @Override
    final public int getCount() {
        switch(mode) {
            // Mode 0 reports the connection list's current size, not the number of rows built in
            // the constructor.
            case 0: return ((ConnectionList) source).size();
            default: return this.items.size();
        }
    }


    /**
     * In both modes the position itself serves as the item and as its id.
     */
    @Override
    public final Object getItem(int i) {
        switch(mode) {
            case 0: return i;
            default: return i;
        }
    }

    @Override
    public final long getItemId(int i) {
        switch(mode) {
            case 0: return i;
            default: return i;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup group) {

        switch(mode) {
            case 0:
                ConnectionRow row = (ConnectionRow) items.get(i);
                ConnectionRowHolder holder;

                // A new view is inflated without being attached to the parent. Its two text views
                // go into a holder stored as the view's tag, so recycled views skip the lookups.
                if (view == null) {
                    View v = (ViewGroup) row.inflater.inflate(R.layout.connection_row, group, false);
                    TextView text =  v.findViewById(R.id.text);
                    TextView line =  v.findViewById(R.id.textline);
                    holder = new ConnectionRowHolder(text, line);
                    v.setTag(holder);
                    view = v;

                } else {
                    holder = (ConnectionRowHolder) view.getTag();
                }

                // The row text is element 1 of the Object array stored at this row's index in the
                // connection list.
                holder.text.setText((String) ((Object[]) row.connections.get(row.index))[1]);
                int color = androidx.activity.j_2.j0(-16);
                holder.line.setBackgroundColor(color);
                return view;

            default:
                // In mode 1 each menu row builds or rebinds its own view.
                return ((RowSource) items.get(i)).getView(view, group);
        }
    }

    @Override
    public final int getItemViewType(int i) {
        switch(mode) {
            case 1: return ((RowSource) items.get(i)).getViewType();
            default: return super.getItemViewType(i);
        }
    }

    @Override
    public final int getViewTypeCount() {
        switch(mode) {
            case 1:
                // One fewer than the number of RowType constants. BaseAdapter requires each
                // getItemViewType result to lie between 0 and this count minus one.
                return RowType.values().length - 1;
            default:
                return super.getViewTypeCount();
        }
    }

    public MenuAdapter(NewMenuViewActivity activity, MenuState menu) {
        super();
        this.mode = 1;
        this.items = new ArrayList();
        this.source = menu;

        // One row per command. types, texts, current and maxValues are read at the same index, so
        // each must be at least as long as cmds.
        int limit = ((MenuState)source).cmds.length;

        for(int i = 0; i < limit; i++) {
            RowType rowType = RowType.fromIndex(((MenuState)source).types[i]);
            boolean discard = TextParser.parseText(((MenuState)source).texts[i]).ignored;

            RowViewFactory rowViewFact;

            // A row whose parsed text is flagged ignored has its text blanked in the MenuState and
            // gets factory variant 0, with no status reported.
            if(discard) {
                ((MenuState)source).texts[i] = "";
                rowViewFact = new RowViewFactory(LayoutInflater.from(activity), (MenuState)source, i, activity, activity, 0);
                this.items.add(rowViewFact);
            } else {
            MenuState m = (MenuState)source;
            // The branch follows the row type's ordinal, and each branch reports a status item to
            // the activity before adding its row.
            switch(rowType.ordinal()) {
                case 2:
                    activity.handleStatus(MenuItem2.buildItemFromCache(m, i, m.current[i]));
                    rowViewFact = new RowViewFactory(LayoutInflater.from(activity), (MenuState)source, i, activity, activity, 1);
                    this.items.add(rowViewFact);
                    break;
                case 3:
                    activity.handleStatus(MenuItem2.buildItemCopy(m, i, m.current[i]));
                    rowViewFact  = new RowViewFactory(LayoutInflater.from(activity), (MenuState)source, i, activity, activity, 3);
                    this.items.add(rowViewFact);
                    break;
                case 4:
                    // For ordinal 4, a maximum of exactly 1 selects variant 2 and any other
                    // maximum selects variant 4; for example, maxValues[i] = 5 gives variant 4.
                    int maxValue = m.maxValues[i];
                    activity.handleStatus(MenuItem2.buildItemCopy(m, i, m.current[i]));
                    if (maxValue == 1) {
                        rowViewFact = new RowViewFactory(LayoutInflater.from(activity), (MenuState)source, i, activity, activity, 2);
                    } else {
                        rowViewFact = new RowViewFactory(LayoutInflater.from(activity), (MenuState)source, i, activity, activity, 4);
                    }

                    this.items.add(rowViewFact);
                    break;

                default:
                    // Any other row type reports the parsed text itself as its status and uses
                    // variant 5.
                    activity.handleStatus(TextParser.parseText(((MenuState)source).texts[i]));
                    rowViewFact = new RowViewFactory(LayoutInflater.from(activity), (MenuState)source, i, activity, activity, 5);
                    items.add(rowViewFact);
            }
        }
        }
    }
        public MenuAdapter(ConnectionBaseActivity activity, ConnectionList connections) {
        super();
        this.mode = 0;
        this.items = new ArrayList();
        this.source = connections;

        // Each ConnectionRow keeps the inflater, the list and its own position, which getView
        // later uses to read the row's text.
        for(int i = 0; i < ((ConnectionList)source).size(); ++i) {
            ConnectionRow row = new ConnectionRow(LayoutInflater.from(activity), (ConnectionList)source, i);
            items.add(row);
        }

    }
}
