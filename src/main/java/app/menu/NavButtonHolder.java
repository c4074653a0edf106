package app.menu;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppDemo.R;

/**
 * Holds the navigation row's child views, looked up once so callers avoid repeated findViewById.
 * Each field is null if the row lacks that id, and a view of another type throws
 * ClassCastException here.
 */
public final class NavButtonHolder {
    public final LinearLayout upLayout;
    public final ImageButton upButton;
    public final TextView upText;
    public final LinearLayout rowLayout;

    public final LinearLayout leftLayout;
    // we will put the left text in here
    public final TextView leftText;
    public final LinearLayout leftTextLayout;
    // setup button to setup left item
    public final ImageButton leftButton;
    // The bounds for the left subitem button
    public final int leftButtonWidth;
    public final int leftButtonHeight;

    // The home button in the middle of the row
    public final LinearLayout homeLayout;
    public final TextView homeText;
    public final LinearLayout rightLayout;
    // we will put the right text in here
    public final TextView rightText;
    public final LinearLayout rightTextLayout;

    public final ImageButton rightButton;
    // the down setup

    public final TextView downText;
    public final LinearLayout downLayout;
    public final ImageButton downButton;

    public NavButtonHolder(TextView mScrollText, ViewGroup mButtonRow) {
        // up row if present
        upLayout = (LinearLayout) mButtonRow.findViewById(R.id.UpButtonLayout);
        // up button to move up the list
        upButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonUp);
        upText = (TextView) mButtonRow.findViewById(R.id.text_up);

        rowLayout = (LinearLayout) mButtonRow.findViewById(R.id.ButtonRowLayout);
        leftLayout = (LinearLayout) mButtonRow.findViewById(R.id.LeftButtonLayout);
        // setup button to setup left item
        leftButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonLeft);
        // we will put the left text in here
        leftText = (TextView) mButtonRow.findViewById(R.id.text_left);
        leftTextLayout = (LinearLayout) mButtonRow.findViewById(R.id.text_left_layout);
        // The bounds for the left subitem button
        leftButtonWidth = leftButton.getDrawable().getIntrinsicWidth();
        leftButtonHeight = leftButton.getDrawable().getIntrinsicHeight();
        rightLayout = (LinearLayout) mButtonRow.findViewById(R.id.RightButtonLayout);
        rightButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonRight);
        // we will put the right text in here
        rightText = (TextView) mButtonRow.findViewById(R.id.text_right);
        rightTextLayout = (LinearLayout) mButtonRow.findViewById(R.id.text_right_layout);

        downLayout = (LinearLayout) mButtonRow.findViewById(R.id.DownButtonLayout);
        downButton = (ImageButton) mButtonRow.findViewById(R.id.ButtonDown);
        downText = (TextView) mButtonRow.findViewById(R.id.text_down);
        // The home button in the middle of the row
        homeLayout = (LinearLayout) mButtonRow.findViewById(R.id.HomeLayout);
        homeText = (TextView) mButtonRow.findViewById(R.id.ButtonHome);
    }
}
