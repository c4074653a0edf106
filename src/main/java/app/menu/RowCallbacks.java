/*
 * Row callbacks: refresh content, create a view for a parent group, and bind an Inflater holder.
 */
package app.menu;

import android.view.View;
import android.view.ViewGroup;

import app.handlers.Inflater;

public interface RowCallbacks {
    void refresh();

    View createView(ViewGroup parent);

    void bind(Inflater holder);
}
