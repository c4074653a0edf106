package listeners;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

/**
 * Hears the layout of a menu screen's root. Kind 4 (NavigationMenuViewActivity) keeps the prompt's
 * scroll area short enough that peekHeight of the list stays in view. Kind 5
 * (V2_NewMenuViewActivity) has the rows built again once, when the list's size is first known.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public GlobalLayoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 4: {
                NavigationMenuViewActivity activity = (NavigationMenuViewActivity) target;
                int peek = activity.peekHeight;
                int available = activity.rootLayout.getHeight() - peek;
                if (peek > 0 && available > 0 && activity.promptScroll.getHeight() > available) {
                    ViewGroup.LayoutParams params = activity.promptScroll.getLayoutParams();
                    params.height = available;
                    activity.promptScroll.setLayoutParams(params);
                }
                break;
            }
            default: {
                V2_NewMenuViewActivity activity = (V2_NewMenuViewActivity) target;
                if (activity.menuListView == null || activity.menuListView.getWidth() == 0) {
                    return;
                }
                activity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (activity.menuAdapter != null) {
                    activity.menuAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
