/*
 * Builds the list rows for a navigation menu screen from a MenuState and serves them to a
 * ListView. The constructor walks the menu items once. The first five items collapse into a single
 * navigation row, and each later item becomes one row whose view variant depends on its row type.
 * Each item is also passed to the activity's handleStatus while the rows are built. The heights of
 * the first two rows are measured and kept. Adapter positions index the rows list, not the menu
 * arrays.
 */
package app.connection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;

import app.connection2.ArrowState;
import app.connection2.TextParser;
import app.menu.MenuItem2;
import app.menu.MenuState;
import app.menu.NavigationRowAdapter;
import app.menu.RowSource;
import app.menu.RowType;
import app.menu.RowViewFactory;

import java.util.ArrayList;

public final class MenuListAdapter extends BaseAdapter {
    public final NavigationMenuViewActivity activity;
    public final MenuState menuData;
    /**
     * Holds one RowSource per displayed row. Row 0 stands for menu items 0 to 4, and any later row
     * n shows item n + 4.
     */
    public final ArrayList rows;
    /**
     * Measured heights in pixels of rows 0 and 1. Each stays 0 when that row is not built or, for
     * the second, when item 5 is ignored.
     */
    public int firstItemHeight = 0;
    public int secondItemHeight = 0;

    public MenuListAdapter(NavigationMenuViewActivity activity, MenuState menuState) {
        this.activity = activity;
        rows = new ArrayList();
        menuData = menuState;

        // The loop index is changed inside the body, so item count and row count differ: with 8
        // items the loop visits 0, 5, 6 and 7 and builds 4 rows.
        for (int index = 0; index < menuData.cmds.length; index++) {
            int rowType = menuData.types[index];
            ArrowState state = TextParser.parseText(menuData.texts[index]);
            RowType type = RowType.fromIndex(rowType);
            if (index == 0) {
                // Status for the navigation row covers up to five leading items. The cmds.length
                // bound stops short menus early, so 3 items give three calls.
                for (int i = 0; i < menuData.cmds.length && i < 5; i++) {
                    activity.handleStatus(TextParser.parseText(menuData.texts[i]));
                }
                rows.add(new NavigationRowAdapter(LayoutInflater.from(activity), menuData, index, activity, NavigationMenuViewActivity.displayMetrics, activity));
                firstItemHeight = measureItemHeight((RowSource) rows.get(0));
                // The loop's index++ then resumes at item 5, so items 1 to 4 get no row of their
                // own.
                index = 4; // the navigation row covers the first five items
            } else {
                // Ignored items still take a row, with blank text and view variant 0, so row order
                // keeps following item order.
                if (state.ignored) {
                    menuState.texts[index] = "";
                    rows.add(new RowViewFactory(LayoutInflater.from(activity), menuData, index, activity, activity, 0));
                } else {
                    // The last constructor argument chosen below is the view variant. Ordinal 4
                    // uses variant 2 when its maxValues entry is exactly 1 and variant 4
                    // otherwise; unlisted ordinals use 5.
                    switch (type.ordinal()) {
                        case 2:
                            activity.handleStatus(MenuItem2.buildItemFromCache(menuData, index, menuState.current[index]));
                            rows.add(new RowViewFactory(LayoutInflater.from(activity), menuData, index, activity, activity, 1));
                            break;
                        case 3:
                            activity.handleStatus(MenuItem2.buildItemCopy(menuData, index, menuState.current[index]));
                            rows.add(new RowViewFactory(LayoutInflater.from(activity), menuData, index, activity, activity, 3));
                            break;
                        case 4:
                            int max = menuState.maxValues[index];
                            activity.handleStatus(MenuItem2.buildItemCopy(menuData, index, menuState.current[index]));
                            if (max == 1) {
                                rows.add(new RowViewFactory(LayoutInflater.from(activity), menuData, index, activity, activity, 2));
                            } else {
                                rows.add(new RowViewFactory(LayoutInflater.from(activity), menuData, index, activity, activity, 4));
                            }
                            break;
                        default:
                            activity.handleStatus(TextParser.parseText(menuData.texts[index]));
                            rows.add(new RowViewFactory(LayoutInflater.from(activity), menuData, index, activity, activity, 5));
                            break;
                    }
                    // Item 5 is always the second row, so it is measured right after being added.
                    if (index == 5) {
                        secondItemHeight = measureItemHeight((RowSource) rows.get(1));
                    }
                }
            }
        }
    }

    /**
     * Gets a row's natural height by inflating it into a throwaway ListView and measuring with
     * spec 0, which is MeasureSpec.UNSPECIFIED. An OutOfMemoryError triggers a garbage collection
     * and a 10 ms pause before the next try. The post-decrement test allows eight attempts, and
     * the error from the eighth is rethrown instead of returning 0.
     */
    public final int measureItemHeight(RowSource item) {
        boolean sIsMeasured = false;
        int FAIL = 0;
        int REPEAT = 8;
        int sItemHeight = FAIL;
        while (!sIsMeasured && REPEAT-- > FAIL) {
            try {
                // measure the item in a fresh ListView
                View sItemView = item.getView(null, new ListView(activity.getApplicationContext()));
                sItemView.measure(0, 0);
                sItemHeight = sItemView.getMeasuredHeight();
                sIsMeasured = true;// saves that sItemView has been measured once
            } catch (OutOfMemoryError e) {
                if (REPEAT == 0) {
                    throw e;
                }
                System.gc();
                try {
                    Thread.sleep(10);
                } catch (Throwable th) {
                    // ignore
                }
            }
        }
        return sItemHeight;
    }


    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a row object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One fewer view type than RowType constants. ListView requires every value
        // getItemViewType returns to lie from 0 to this count minus 1.
        return RowType.values().length - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row reports its own view type, so recycled convertViews are handed back only to
        // rows of the same type.
        return ((RowSource) rows.get(position)).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ((RowSource) rows.get(position)).getView(convertView, parent);
    }
}
