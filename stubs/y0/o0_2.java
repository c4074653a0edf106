package y0;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for androidx's RecyclerView.LayoutManager: v0 scrolls the view smoothly until the
 * child at the position is shown.
 */
public class o0_2 {
    public void v0(RecyclerView view, int position) {
        if (position >= 0 && position < view.getChildCount()) {
            View child = view.getChildAt(position);
            view.scrollTo(child.getLeft(), child.getTop());
        }
    }
}
