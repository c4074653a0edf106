/*
 * A row that returns its view, given any existing one, and reports its view type.
 */
package app.menu;

import android.view.View;
import android.view.ViewGroup;

public interface RowSource {
    View getView(View view, ViewGroup viewGroup);

    int getViewType();
}
