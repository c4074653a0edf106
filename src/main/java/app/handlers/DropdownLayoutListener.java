/*
 * Listens for layout changes and, for kind 0, re-sizes and re-positions a SearchView's suggestion
 * dropdown so it lines up with the search bar each time the layout changes. All other kinds run
 * the default branch instead.
 */
package app.handlers;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import au.com.ralmefen.pfodAppDemo.R;

import com.google.android.material.bottomappbar.BottomAppBar$Behavior;

public final class DropdownLayoutListener implements View.OnLayoutChangeListener {

    public final int kind;
    public final Object target;

    public DropdownLayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0:
                SearchView searchView = (SearchView) target;
                View searchBar = searchView.x;
                // A width of 1 or less is skipped, so the dropdown isn't sized from a bar that
                // hasn't been laid out yet.
                if (searchBar.getWidth() > 1) {
                    Resources resources = searchView.getContext().getResources();
                    int searchPadding = searchView.r.getPaddingLeft();
                    Rect dropDownPadding = new Rect();
                    boolean isLayoutRtl = LayoutDirectionUtil.isRtl(searchView);
                    int extraPadding = 0;
                    // When searchView.M is true, the dropdown is widened and shifted by the item
                    // icon width plus the item text left padding.
                    if (searchView.M) {
                        int iconSize = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);
                        int textPadding = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left);
                        extraPadding = iconSize + textPadding;
                    }
                    AutoCompleteTextView searchTextView = searchView.p;
                    searchTextView.getDropDownBackground().getPadding(dropDownPadding);
                    // In LTR, searchPadding 16, background left padding 8 and no extra give offset
                    // 16 - 8 = 8; in RTL the offset is just -8, whatever the other values.
                    int horizontalOffset = isLayoutRtl ? -dropDownPadding.left : searchPadding - (dropDownPadding.left + extraPadding);
                    searchTextView.setDropDownHorizontalOffset(horizontalOffset);
                    // Example: bar width 300, background paddings 8 and 8, no extra, searchPadding
                    // 16 gives 300 + 8 + 8 + 0 - 16 = 300.
                    int dropDownWidth = searchBar.getWidth() + dropDownPadding.left + dropDownPadding.right + extraPadding - searchPadding;
                    searchTextView.setDropDownWidth(dropDownWidth);
                }
                break;
            default:
                // this kind always ends in a NullPointerException
                ((BottomAppBar$Behavior) target).getClass();
                throw null;
        }
    }
}
