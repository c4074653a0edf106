/*
 * Turns an Inflater's list of controls into list rows for V2_NewMenuViewActivity and serves those
 * rows through the BaseAdapter methods. buildItems either reuses rows already cached on the
 * Inflater and rebinds them, or builds new rows by subtype. In both paths every control is passed
 * to the activity's handleItem. Built rows are cached back on the Inflater after beforeRowsUpdate;
 * the constructor also calls beforeRowsUpdate and then clears that cache, so a new adapter always
 * builds fresh rows.
 */
package app.connection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.handlers.Inflater;
import app.menu.ControlItem;
import app.menu.ImageRow;
import app.menu.LabelRowItem;
import app.menu.MenuRowBase;
import app.menu.NavRowItem;
import app.menu.NavigationGridAdapter;
import app.menu.RowCallbacks;
import app.menu.RowSubtype;
import app.menu.RowType;
import app.menu.SeekRowItem;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

import java.util.ArrayList;

public final class MenuAdapter2 extends BaseAdapter {
    public final V2_NewMenuViewActivity activity;

    /**
     * Rows shown by the list; getView and getItemViewType cast them to RowCallbacks and
     * MenuRowBase.
     */
    public ArrayList items;
    public Inflater model;

    public MenuAdapter2(V2_NewMenuViewActivity activity, Inflater inflater) {
        this.activity = activity;
        inflater.beforeRowsUpdate();
        inflater.rows = null;
        this.buildItems(inflater);
    }

    public final void buildItems(Inflater inflater) {
        ArrayList<Integer> navigation_items;
        Inflater m1;
        ArrayList arrayList;
        int i;
        this.model = inflater;
        // Cached rows from an earlier build are reused as they are, only rebound to this model,
        // and each control still reaches handleItem.
        if (inflater.rows != null) {
            this.items = inflater.rows;
            for (i = 0; i < this.items.size(); i = i + 1) {
                ((RowCallbacks) this.items.get(i)).bind(this.model);
            }
            i = 0;
            while (i < this.model.controls.size()) {
                this.activity.handleItem(this.model.getRow(i));
                i = i + 1;
            }
            return;
        }
        arrayList = new ArrayList(this.model.controls.size());
        // consecutive navigation items are grouped, at most 5 to a row
        navigation_items = new ArrayList(5);
        i = 0;
        // i walks the controls while index numbers the rows produced, so a group of navigation
        // controls takes a single index.
        int index = 0;
        while (i < this.model.controls.size()) {
            ControlItem control_item = this.model.getRow(i);
            RowSubtype subtype = control_item.subtype;
            // A pending group of navigation controls is flushed as one grid row as soon as a
            // control with another subtype arrives, before that control is handled.
            if (navigation_items.size() > 0 && subtype != RowSubtype.SUBTYPE_NAVIGATION_ROW) {
                arrayList.add(new NavigationGridAdapter(LayoutInflater.from(this.activity), this.model, index, this.activity, this.activity, navigation_items.toArray(new Integer[0]), V2_NewMenuViewActivity.metrics));
                navigation_items.clear();
                index = index + 1;
            }
            if (subtype.hasImage) {
                this.activity.handleItem(control_item);
                arrayList.add(new ImageRow(LayoutInflater.from(this.activity), this.model, index, this.activity, this.activity, i, V2_NewMenuViewActivity.metrics));
            } else {
                // the row kind follows the subtype's position
                switch (subtype.ordinal()) {
                    case 0:
                    case 6:
                        this.activity.handleItem(control_item);
                        arrayList.add(new LabelRowItem(index, i, LayoutInflater.from(this.activity), this.model, this.activity, this.activity));
                        break;
                    case 1:
                    case 7:
                        this.activity.handleItem(control_item);
                        // A stepCount below 1 gives a plain label instead of a slider, so a
                        // control with no steps never becomes a seek row.
                        if (control_item.stepCount >= 1) {
                            arrayList.add(new SeekRowItem(LayoutInflater.from(this.activity), this.model, index, this.activity, this.activity, i, V2_NewMenuViewActivity.metrics));
                        } else {
                            arrayList.add(new LabelRowItem(index, i, LayoutInflater.from(this.activity), this.model, this.activity, this.activity));
                        }
                        break;
                    case 2:
                    case 8:
                        this.activity.handleItem(control_item);
                        arrayList.add(new SeekRowItem(LayoutInflater.from(this.activity), this.model, index, this.activity, this.activity, i, V2_NewMenuViewActivity.metrics));
                        break;
                    case 9:
                        // Case 9 controls are only collected here. When five are already pending,
                        // those five become one NavRowItem at the current index and this control
                        // starts the next group; the continue skips the index step because a
                        // group's row is counted when it is flushed.
                        if (navigation_items.size() < 5) {
                            navigation_items.add(i);
                        } else {
                            arrayList.add(new NavRowItem(LayoutInflater.from(this.activity), this.model, index, this.activity, this.activity, navigation_items.toArray(new Integer[0]), V2_NewMenuViewActivity.metrics));
                            navigation_items.clear();
                            navigation_items.add(i);
                            index = index + 1;
                        }
                        i = i + 1;
                        continue;
                    default:
                        this.activity.handleItem(this.model.getRow(i));
                        arrayList.add(new LabelRowItem(index, i, LayoutInflater.from(this.activity), this.model, this.activity, this.activity));
                        break;
                }
            }
            i = i + 1;
            index = index + 1;
        }
        // Navigation controls still pending at the end of the list become a final row.
        if (navigation_items.size() > 0) {
            arrayList.add(new NavRowItem(LayoutInflater.from(this.activity), this.model, index, this.activity, this.activity, navigation_items.toArray(new Integer[0]), V2_NewMenuViewActivity.metrics));
            navigation_items.clear();
        }
        // Storing the rows on the model makes the next buildItems call with the same Inflater take
        // the reuse path.
        this.items = arrayList;
        m1 = this.model;
        m1.beforeRowsUpdate();
        m1.rows = arrayList;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        // The position itself stands in for the item; the row objects are reached only through
        // getView.
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        // The view type is the subtype position of the row's item, and ListView needs every such
        // value to stay below getViewTypeCount.
        return ((((MenuRowBase) this.items.get(i)).item).subtype.ordinal());
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is created on every call; the recycled view passed in is not used.
        return (((RowCallbacks) this.items.get(i)).createView(viewGroup));
    }

    @Override
    public final int getViewTypeCount() {
        return (RowType.values().length - 1);
    }
}
