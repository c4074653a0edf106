package com.google.android.material.carousel;

import android.view.View;

/**
 * Stand-in for Material's CarouselLayoutManager: j0 lays the carousel out again.
 */
public class CarouselLayoutManager {
    public final View view;

    public CarouselLayoutManager(View view) {
        this.view = view;
    }

    public void j0() {
        view.requestLayout();
    }
}
