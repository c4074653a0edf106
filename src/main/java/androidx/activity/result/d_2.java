package androidx.activity.result;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A holder of up to three values, a, b and c. Built by H, it wraps the attributes of a view: a is
 * the context and b the TypedArray, read through C, n, v and x and released by M.
 */
public final class d_2 {
    public Object a;
    public Object b;
    public Object c;

    public static d_2 H(Context context, AttributeSet attrs, int[] viewAttrs, int defStyleAttr) {
        d_2 holder = new d_2();
        holder.a = context;
        holder.b = context.obtainStyledAttributes(attrs, viewAttrs, defStyleAttr, 0);
        return holder;
    }

    public boolean C(int index) {
        return ((TypedArray) b).hasValue(index);
    }

    public ColorStateList n(int index) {
        return ((TypedArray) b).getColorStateList(index);
    }

    public int v(int index, int defValue) {
        return ((TypedArray) b).getInt(index, defValue);
    }

    public int x(int index, int defValue) {
        return ((TypedArray) b).getResourceId(index, defValue);
    }

    public void M() {
        ((TypedArray) b).recycle();
    }
}
