package com.google.android.material.datepicker;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for Material's calendar view of the date picker: Z is the list of its months.
 */
public class m_2 {
    public RecyclerView Z;
}
