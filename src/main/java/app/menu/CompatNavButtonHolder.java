package app.menu;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import au.com.ralmefen.pfodAppDemo.R;

/**
 * Uses the same ids as NavButtonHolder, but the containers are cast to LinearLayoutCompat, which
 * is not a LinearLayout. Each holder therefore fits only a layout that uses its own container
 * type.
 */
public final class CompatNavButtonHolder {
    public final LinearLayoutCompat upLayout;
    public final ImageButton upButton;
    public final TextView upText;

    public final LinearLayoutCompat leftLayout;
    // we will put the left text in here
    public final TextView leftText;
    // setup button to setup left item
    public final ImageButton leftButton;

    public final LinearLayoutCompat homeLayout;
    public final TextView homeText;
    public final LinearLayoutCompat rightLayout;
    // we will put the right text in here
    public final TextView rightText;


    public final ImageButton rightButton;
    // the down setup

    public final TextView downText;
    public final LinearLayoutCompat downLayout;
    public final ImageButton downButton;

    /**
     * Unlike NavButtonHolder, this looks up no text layouts and records no button size, so callers
     * needing button bounds must measure elsewhere.
     */
    public CompatNavButtonHolder(ViewGroup mButtonRow) {
        // up row if present
        upLayout = (LinearLayoutCompat) mButtonRow.findViewById(R.id.UpButtonLayout);
        // up button to move up the list
        upButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonUp);
        upText = (TextView) mButtonRow.findViewById(R.id.text_up);
        leftLayout = (LinearLayoutCompat) mButtonRow.findViewById(R.id.LeftButtonLayout);
        leftButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonLeft);
        leftText = (TextView) mButtonRow.findViewById(R.id.text_left);
        rightLayout = (LinearLayoutCompat) mButtonRow.findViewById(R.id.RightButtonLayout);
        rightButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonRight);
        // we will put the right text in here
        rightText = (TextView) mButtonRow.findViewById(R.id.text_right);
        downLayout = (LinearLayoutCompat) mButtonRow.findViewById(R.id.DownButtonLayout);
        downButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonDown);
        downText = (TextView) mButtonRow.findViewById(R.id.text_down);

        homeLayout = (LinearLayoutCompat) mButtonRow.findViewById(R.id.HomeLayout);
        homeText = (TextView) mButtonRow.findViewById(R.id.ButtonHome);
    }
}
