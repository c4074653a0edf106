package com.google.android.material.behavior;

import android.view.View;

import drag.DragHelper;

/**
 * Stand-in for Material's SwipeDismissBehavior: a is the drag helper that settles the swiped
 * view, b is told when a view has been dismissed.
 */
public class SwipeDismissBehavior {
    public DragHelper a;
    public OnDismissListener b;

    public interface OnDismissListener {
        void a(View view);
    }
}
