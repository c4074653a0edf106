package com.google.android.material.datepicker;

/**
 * Holds the object that a loaded font is applied to.
 */
public final class j_2 {
    public final Object a;

    public j_2(Object a) {
        this.a = a;
    }
}
