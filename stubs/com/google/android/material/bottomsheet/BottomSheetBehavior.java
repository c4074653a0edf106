package com.google.android.material.bottomsheet;

import android.view.View;

import java.lang.ref.WeakReference;

import drag.DragHelper;

/**
 * Stand-in for Material's BottomSheetBehavior: U is the sheet's view, M its drag helper, L its
 * state (2 settling), and C(state) settles the sheet into a state.
 */
public class BottomSheetBehavior {
    public WeakReference<View> U;
    public DragHelper M;
    public int L = 4;

    public void C(int state) {
        L = state;
        if (M != null) {
            M.setDragState(0);
        }
    }
}
