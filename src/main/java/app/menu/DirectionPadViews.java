/*
 * Looks up each view of a direction pad (up, left, right and down buttons with their text labels
 * and row layouts, plus a home control) once from a root view group and keeps them in final
 * fields, so other code can reach them without repeated lookups. It also records the pixel size of
 * the button image.
 */
package app.menu;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import au.com.ralmefen.pfodAppDemo.R;

public final class DirectionPadViews {
    public final TextView upText, leftText, rightText, downText;
    public final LinearLayoutCompat upButtonContainer, rightButtonContainer, downButtonContainer,
            downRow, rightTextRow, downTextRow, upButtonRow, upTextRow;
    public final LinearLayoutCompat leftButtonContainer, leftHomeRightRow, leftTextRow;
    public final LinearLayoutCompat homeContainer;
    public final ImageButton upButton, leftButton, rightButton, downButton;
    public final TextView homeButton;

    /**
     * Intrinsic size of the left button's drawable; it is the only button image measured here.
     */
    public final int buttonWidth, buttonHeight;

    public DirectionPadViews(ViewGroup root) {
        upTextRow = root.findViewById(R.id.row_up_text);
        upButtonRow = root.findViewById(R.id.row_up_button);
        upButtonContainer = root.findViewById(R.id.UpButtonLayout);
        upButton = root.findViewById(R.id.ButtonUp);
        upText = root.findViewById(R.id.text_up);

        leftHomeRightRow = root.findViewById(R.id.row_left_home_right_layout);
        leftButtonContainer = root.findViewById(R.id.LeftButtonLayout);
        leftButton = root.findViewById(R.id.ButtonLeft);
        leftText = root.findViewById(R.id.text_left);
        leftTextRow = root.findViewById(R.id.row_text_left_layout);

        // This must run after leftButton is found, and it needs that button to have an image set
        // in the layout, or getDrawable() returns null and the constructor throws a
        // NullPointerException.
        buttonWidth = leftButton.getDrawable().getIntrinsicWidth();
        buttonHeight = leftButton.getDrawable().getIntrinsicHeight();

        rightButtonContainer = root.findViewById(R.id.RightButtonLayout);
        rightButton = root.findViewById(R.id.ButtonRight);
        rightText = root.findViewById(R.id.text_right);
        rightTextRow = root.findViewById(R.id.row_text_right_layout);

        downRow = root.findViewById(R.id.row_down_layout);
        downButtonContainer = root.findViewById(R.id.DownButtonLayout);
        downButton = root.findViewById(R.id.ButtonDown);
        downText = root.findViewById(R.id.text_down);
        downTextRow = root.findViewById(R.id.row_down_text_layout);

        homeContainer = root.findViewById(R.id.HomeLayout);
        homeButton = root.findViewById(R.id.ButtonHome);
    }
}
