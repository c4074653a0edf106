/*
 * Base for one menu row. The constructor records the row's kind and subtype from the model, then
 * bind pulls the row's ControlItem and colour and drops the cached row view when the item's
 * encoded form has changed. applyBackground paints the item's layout with either an opaque colour
 * rectangle or a fallback drawable, and disableView turns off input on a whole view tree.
 */
package app.menu;

import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.connection.MenuHost;
import app.connection.StateCallbacks;
import app.handlers.Inflater;
import app.ui.OutlineShapeDrawable;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

public abstract class MenuRowBase {

    public ControlItem item;
    public Inflater model;
    public final StateCallbacks controller;              // handler for row
    public final int index;                               // row index in the model
    public final MenuHost dataSource;
    public final LayoutInflater inflater;                // to build UI

    public final RowType rowType;

    public final RowSubtype style;
    /**
     * Null means no row view is cached; refresh() resets it.
     */
    public ViewGroup rowView = null; // rowview used for this row
    public int colorValue = 0;

    public OutlineShapeDrawable shapeBackground = null;        // per-row background
    public OutlineShapeDrawable fallbackBackground;

    public MenuRowBase(int position, int row, LayoutInflater inflater, Inflater model,
                       V2_NewMenuViewActivity controller, V2_NewMenuViewActivity activity) {
        this.controller = controller;
        this.index = row;
        this.dataSource = activity;
        this.inflater = inflater;
        this.rowType = model.getRow(row).kind;
        this.style = model.getRow(row).subtype;
        // On the first bind previous is null, so a rebuild is flagged, but rowView is still null
        // and nothing is dropped.
        bind(model);
    }

    public static void disableView(View view) {
        if (view == null) return;
        view.setClickable(false);
        view.setEnabled(false);
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into the children so that every nested view loses click, enable and
                // focus.
                disableView(group.getChildAt(i));
            }
        }
    }

    public void refresh() {
        rowView = null;
    }

    public void bind(Inflater model) {
        this.model = model;
        ControlItem previous = item;
        this.item = model.getRow(index);
        colorValue = this.item.mapValue(this.model.background);
        // the row view is dropped when the row's encoded content changed
        final boolean mustRebuild = (previous == null) || !item.encode().equals(previous.encode());
        // Comparing encodings keeps the cached view when a re-bind brings identical content.
        if (mustRebuild) {
            if (rowView != null) {
                refresh();
            }
        }
    }

    public final void applyBackground() {
        if (style.hasLabel) {
            // opaque rectangle in the row's colour
            RectShape r = new RectShape();
            // ORing 0xff into the top byte forces full alpha, e.g. colour 0x336699 becomes
            // 0xff336699; the same colour is passed for both colour arguments.
            shapeBackground = new OutlineShapeDrawable(r, (0xff << 24) | (colorValue), (0xff << 24) | (colorValue), false, false, this.model.background);
            item.layout.setBackgroundDrawable(shapeBackground);
        } else {
            item.layout.setBackgroundDrawable(fallbackBackground);
        }
    }

}
