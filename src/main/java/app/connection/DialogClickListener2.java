/*
 * Handles a button press on a confirmation dialog for one of three menu activities, chosen by
 * mode: 0, 1, or any other value. Any button other than positive rolls the menu back and
 * re-enables it. A positive press clears the activity's busy flag. It then replays the pending
 * item as a timeout, resends it, or acknowledges it, using the pending row id and position that
 * the activity holds.
 */
package app.connection;

import android.content.DialogInterface;

import app.menu.MenuState;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    /**
     * mode decides which activity class owner is cast to in onClick, so it must match owner's real
     * class or the cast throws ClassCastException.
     */
    public final int mode;public final MenuHost owner;

    public DialogClickListener2(final MenuHost owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }







    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (mode){

            case 0: 
                // Any button other than positive, including negative and neutral, takes the
                // rollback path.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    
                    
                    
                    au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity activity = (au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity) owner;
                    int[] backup = activity.menuItems.spare;
                    int[] current = activity.menuItems.current;
                    // The backup is copied back only when it exists and has the same length as the
                    // live array, so a menu whose item count changed is left as it is rather than
                    // overrun.
                    if (backup != null && backup.length == current.length) {
                        System.arraycopy(backup, 0, current, 0, current.length);
                    }
                    // The adapter is told of the change and the list is redrawn even when nothing
                    // was restored, then content input is re-enabled.
                    activity.menuAdapter.notifyDataSetChanged();
                    activity.listView.invalidate();
                    activity.enableContent();
                } else {
                    
                    
                    au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity activity = (au.com.ralmefen.pfodAppBase.NavigationMenuViewActivity) owner;
                    // busy is cleared first, whichever of the two callbacks follows.
                    activity.busy = false;
                    // pendingFromPress chooses between passing both position and row id to
                    // onTimeout, or only the row id to onAck.
                    if (activity.pendingFromPress) {
                        long clickedId = activity.pendingRowId;
                        activity.onTimeout(activity.pendingPosition, clickedId);
                    } else {
                        activity.onAck(activity.pendingRowId);
                    }
                }
                return;
            case 1: 
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    
                    
                    au.com.ralmefen.pfodAppBase.NewMenuViewActivity activity = (au.com.ralmefen.pfodAppBase.NewMenuViewActivity) owner;
                    MenuState state = activity.menuEntries;
                    int[] backup = state.spare;
                    int[] current = state.current;
                    // Same length check as mode 0, here on the MenuState held in the activity's
                    // menuEntries.
                    if (backup != null && backup.length == current.length) {
                        System.arraycopy(backup, 0, current, 0, current.length);
                    }
                    activity.menuAdapter.notifyDataSetChanged();
                    activity.listView.invalidate();
                    activity.enableContent();
                } else {
                    
                    
                    au.com.ralmefen.pfodAppBase.NewMenuViewActivity activity = (au.com.ralmefen.pfodAppBase.NewMenuViewActivity) owner;
                    activity.smsBusy = false;
                    // awaitingSms plays the role that pendingFromPress has in mode 0.
                    if (activity.awaitingSms) {
                        long off = activity.pendingRowId;
                        activity.onTimeout(activity.pendingPosition, off);
                    } else {
                        activity.onAck(activity.pendingRowId);
                    }
                }
                return;
            default: 
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    
                    
                    // The V2 activity does its rollback through its static refreshMenu instead of
                    // inline.
                    au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity.refreshMenu((au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity) owner);
                } else {
                    
                    
                    au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity activity = (au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity) owner;
                    activity.hasSmsText = false;
                    // When resend is set the pending command is sent again with its row id;
                    // otherwise the row is acknowledged.
                    if (activity.resend) {
                        activity.sendWithSmsCheck(activity.pendingRowId, activity.pendingCommand);
                    } else {
                        activity.onAck(activity.pendingRowId);
                    }
                }
                return;
        }
    }
}
