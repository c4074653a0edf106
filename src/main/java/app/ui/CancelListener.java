/*
 * Restores a menu screen when a dialog is cancelled, with an integer kind fixed at construction
 * choosing the screen type. Kinds 1 and 2 copy the saved spare values back over the current
 * values, refresh the list and re-enable content. Kind 0 only logs, and any other kind hands the
 * view to a static refresh.
 */
package app.ui;

import android.content.DialogInterface;
import android.util.Log;

import app.menu.MenuState;

import au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity;
import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

/**
 * Dialog cancel listener; {@link #kind} selects how {@link #currentView} is restored.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
  /**
   * Must match the runtime type of currentView: 1 needs NavigationMenuViewActivity, 2 needs
   * NewMenuViewActivity, and any value other than 0, 1 or 2 needs V2_NewMenuViewActivity, or the
   * cast in onCancel throws ClassCastException.
   */
  public final int kind;
  public final Object currentView;

  public CancelListener(int kind, Object currentView) {
    this.kind = kind;
    this.currentView = currentView;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    switch (kind) {
      case 0: {
        Log.d("onCancelListener", "onCancel returned:");
        return;
      }
      case 1: {
        NavigationMenuViewActivity menuView = (NavigationMenuViewActivity) currentView;
        MenuState state = menuView.menuItems;
        int[] savedValues = state.spare;
        // restore the values saved before the dialog was shown
        if (savedValues != null && savedValues.length == state.current.length) {
          System.arraycopy(savedValues, 0, state.current, 0, state.current.length);
        }
        menuView.menuAdapter.notifyDataSetChanged();
        menuView.listView.invalidate();
        menuView.enableContent();
        return;
      }
      case 2: {
        NewMenuViewActivity menuView = (NewMenuViewActivity) currentView;
        MenuState state = menuView.menuEntries;
        int[] savedValues = state.spare;
        // A missing snapshot, or one of a different size, skips the restore, but the list is still
        // refreshed below.
        if (savedValues != null && savedValues.length == state.current.length) {
          System.arraycopy(savedValues, 0, state.current, 0, state.current.length);
        }
        menuView.menuAdapter.notifyDataSetChanged();
        menuView.listView.invalidate();
        menuView.enableContent();
        return;
      }
      default:
        V2_NewMenuViewActivity.refreshMenu((V2_NewMenuViewActivity) currentView);
    }
  }
}
