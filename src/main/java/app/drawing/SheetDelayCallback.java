/*
 * Links a timeout to one of three owners, chosen by the constructor: a BottomSheetBehavior (mode
 * 1), a SideSheetBehavior (mode 2) or a CommandParser (mode 0). For a parser, onRetry counts
 * retries and shows progress through the parser's context. It flushes until the fifth retry, then
 * hands over to the parser's own onRetry. For the sheet behaviours, schedule stores its value in
 * retries and passes the view and runnable callback to d0_2.m once.
 */
package app.drawing;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import e0.d0_2;

public final class SheetDelayCallback implements TimeoutListener{
    public final Object callback;
    public boolean scheduled = false;
    public int retries = 0;
    public int mode = 0;
    public final Object owner;

    public SheetDelayCallback(BottomSheetBehavior behavior) {
        owner = behavior;
        mode = 1;
        callback = new androidx.activity.i_2(25,this);
    }

    /**
     * The int argument is ignored; this acts the same as the one-argument constructor.
     */
    public SheetDelayCallback(BottomSheetBehavior behavior, int i) {
        this(behavior);
    }

    public SheetDelayCallback(SideSheetBehavior behavior) {
        owner = behavior;
        mode = 2;
        callback = new androidx.activity.d_2(9,this);
    }

    public SheetDelayCallback(CommandParser host) {
        owner =  host;
        this.mode = 0;
        this.callback = "SmsCharTimerTaskCallbk";
    }

    /**
     * The message counts the first send, so after the first timeout retries is 1 and the text
     * reads "Command sent 2 times so far."
     */
    @Override
    public void onRetry(boolean status) {
        this.retries++;
        app.drawing.CommandParser host = (app.drawing.CommandParser) owner;
        StringBuilder sb = new StringBuilder();
        sb.append("Full response not received yet.");
        sb.append('\n');
        sb.append("Command sent ").append((this.retries + 1)).append(" times so far.");
        host.context.showMessage(sb.toString(), 3);
        // From the fifth call on, control passes to the host's onRetry instead of flushing. The
        // count stays where it is until resetRetries zeroes it.
        if (this.retries >= 5) {
            host.onRetry(status);
        } else {
            host.context.flush();
        }
    }

    @Override
    public void resetRetries() {
        this.retries=0;
    }

    /**
     * Mode 1 checks the owner's U, and any other mode checks its p. Both are references whose
     * target must be present before anything is stored or passed on.
     */
    public final void schedule(int value) {
        Object vTemp;
        switch (mode) {
            case 1: {
                vTemp = owner;
                if ((((BottomSheetBehavior) vTemp).U == null)? false: (((BottomSheetBehavior) vTemp).U.get() == null)? false: true) {
                    this.retries = value;
                    // scheduled stops the same callback from being passed again, and nothing in
                    // this class clears it.
                    if (!scheduled) {
                        vTemp = owner;
                        vTemp = ((BottomSheetBehavior) vTemp).U.get();
                        d0_2.m((View)vTemp, (Runnable)callback);
                        scheduled = true;
                    }
                } break;
            }
            default: {
                vTemp = owner;
                if ((((SideSheetBehavior) vTemp).p == null)? false: ((SideSheetBehavior) vTemp).p.get() != null) {
                    this.retries = value;
                    if (!scheduled) {
                        vTemp = owner;
                        vTemp = ((SideSheetBehavior) vTemp).p.get();
                        d0_2.m((View)vTemp, (Runnable) callback);
                        scheduled = true;
                    }
                }
            }
        }
    }

}
