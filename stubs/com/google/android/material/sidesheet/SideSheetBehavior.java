package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;

import drag.DragHelper;
import sidesheet.behavior.EdgeStrategy;

/**
 * Stand-in for Material's SideSheetBehavior: the state of a sheet that slides in from a side.
 * a is the geometry of its edge, h its state (1 dragging, 2 settling, 3 expanded, 5 hidden), i its
 * drag helper, p the sheet view and q a view beside it, l the sheet's width, m the parent's width,
 * n and o its inner and outer margins, k the hide friction, g whether it may be dragged, and u its
 * callbacks.
 */
public class SideSheetBehavior {
    public EdgeStrategy a;
    public boolean g = true;
    public int h = 5;
    public DragHelper i;
    public float k = 0.1F;
    public int l;
    public int m;
    public int n;
    public int o;
    public WeakReference<View> p;
    public WeakReference<View> q;
    public final LinkedHashSet u = new LinkedHashSet();

    /**
     * Sets the state; the sheet view is shown in every state but hidden (5).
     */
    public void r(int state) {
        h = state;
        View view = p != null ? p.get() : null;
        if (view != null) {
            view.setVisibility(state == 5 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Moves the view to the position of the state, expanded (3) at the edge's maximum offset and
     * any other state at its minimum offset, and sets the state.
     */
    public void t(View view, int state, boolean released) {
        int left = state == 3 ? a.getMaxOffset() : a.getMinOffset();
        view.offsetLeftAndRight(left - view.getLeft());
        if (i != null) {
            i.setDragState(0);
        }
        r(state);
    }
}
