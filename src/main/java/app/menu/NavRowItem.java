/*
 * Builds a five-way direction-pad menu row (up, left, home, right and down buttons), each showing
 * one menu item read from the model. The constructor records which model rows feed the buttons.
 * createView inflates the layout once, wires a click listener to every button, and then styles,
 * hides or collapses each button from its item's flags, colour and formatted text. It also sizes
 * margins and row height from the display width passed in. The finished view is cached in rowView
 * and returned on later calls until bind finds a changed item and clears it, which forces the next
 * createView to rebuild.
 */
package app.menu;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import androidx.activity.j_2;
import app.connection.PfodAppUtils;
import app.connection2.MarkupSpanBuilder;
import app.connection2.SpannedText;
import app.connection2.ColorDefaults;
import app.connection2.TextFormatter;
import app.fragment.FragmentUtils;
import app.connection.MenuHost;
import app.connection.StateCallbacks;
import app.handlers.Inflater;
import app.ui.OutlineShapeDrawable;

public final class NavRowItem extends MenuRowBase implements RowCallbacks {

    /**
     * Positions of each direction's item in rowIndex, with the left item at position 0. They are
     * used as array positions when reading items and also as offsets added to rowIndex[0] when
     * building click listeners.
     */
    public final int rightIndex = 1; // right button item is at rowIndex+rightIndex
    public final int upIndex = 2;
    public final int downIndex = 3;
    public final int homeIndex = 4;
    /**
     * Model row numbers for the left, right, up, down and home items, in that order. A shorter
     * array leaves the trailing directions hidden.
     */
    public final int[] rowIndex;
    /**
     * Screen metrics supplied by the caller; computeLeftMargin reads its widthPixels to place the
     * buttons.
     */
    public final DisplayMetrics displayMetrics;

    /**
     * super is handed rowIndex[0] before anything else runs, so the array must hold at least one
     * element. Every element must also be non-null, because the copy loop unboxes each one into
     * the int array.
     */
    public NavRowItem(LayoutInflater inflater, Inflater model, int dType, V2_NewMenuViewActivity a, V2_NewMenuViewActivity c, Integer[] rowIndex, DisplayMetrics dm) {
        super(dType, rowIndex[0], inflater, model, a,c);
        this.rowIndex = new int[rowIndex.length];
        for (int i = 0 ; i < rowIndex.length; i++){
            this.rowIndex[i] = rowIndex[i];
        }
        this.displayMetrics = dm;
    }

    @Override
    public final View createView(ViewGroup parent) {

        // Reuse the view built earlier; bind sets rowView to null when the items change, so a
        // rebuild only happens after that.
        if (rowView != null) {
            return rowView;
        }

        // With attachToRoot false, parent only supplies layout parameters, and the new row comes
        // back unattached.
        ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.v2_navigation_row, parent, false);
        DirectionPadViews padViews = new DirectionPadViews(newView);
        ItemClickListener actionButtonListener;
        final StateCallbacks sc = this.controller;

        // set onClick Handlers
        actionButtonListener = new ItemClickListener(this, sc, rowIndex[0] + upIndex, 1);
        padViews.upButton.setOnClickListener(actionButtonListener);
        actionButtonListener = new ItemClickListener(this, sc, rowIndex[0], 1);
        padViews.leftButton.setOnClickListener(actionButtonListener);
        actionButtonListener = new ItemClickListener(this, sc, rowIndex[0] + homeIndex, 1);
        padViews.homeButton.setOnClickListener(actionButtonListener);
        actionButtonListener = new ItemClickListener(this, sc, rowIndex[0] + rightIndex, 1);
        padViews.rightButton.setOnClickListener(actionButtonListener);
        actionButtonListener = new ItemClickListener(this, sc, rowIndex[0] + downIndex, 1);
        padViews.downButton.setOnClickListener(actionButtonListener);

        Inflater model = this.model;
        int base = model.background;

        String itemText = "";
        String afterMarkupText = "";
        ControlItem itemData = null;
        boolean hidden = true;
        // hidden starts true, so a direction with no entry in rowIndex stays hidden; otherwise the
        // item's minusFlag decides.
        if (rowIndex.length > 0) {
            itemData = model.getRow(rowIndex[0]);  // left item
            afterMarkupText = itemData.getFormattedValue();
            hidden = itemData.minusFlag;
        }


        View textLayout = padViews.leftTextRow;
        View buttonLayout = padViews.leftButtonContainer;
        final ImageButton imageButton = padViews.leftButton;
        int buttonWidth = padViews.buttonWidth;
        final MenuHost a = this.dataSource;

        // Left and right use INVISIBLE, so a hidden side still holds its space in the row. Up and
        // down below use GONE and collapse.
        if (hidden) {  // Hidden
            textLayout.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
            imageButton.setVisibility(View.INVISIBLE);
        } else {
            SpannedText styledText = TextFormatter.parseText(afterMarkupText);
            buttonLayout.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.VISIBLE);
            // A bangFlag item stays visible but cannot be clicked. The same flag is also passed to
            // the outline drawable and the background colour call.
            if (itemData.bangFlag) {
                imageButton.setClickable(false);
            }
            // The item colour comes from mapValue against the model background, and the result of
            // j_2.C0 on it picks the black or the white arrow image.
            int itemColor = itemData.mapValue(base);
            if (j_2.C0(itemColor)) {
                imageButton.setImageResource(R.drawable.black_left_arrow);
            } else {
                imageButton.setImageResource(R.drawable.white_left_arrow);
            }
            // OR-ing with 0xff000000 sets the alpha byte to 255, so the colour is fully opaque;
            // for example 0x00336699 becomes 0xff336699.
            int borderColor = j_2.c0(itemColor, base) | 0xff000000;
            // Eight radii give an x and y radius for each of the four corners, 25 pixels each.
            // With null inset arrays the shape is a solid rounded rectangle.
            RoundRectShape rShape = new RoundRectShape(new float[]{25, 25, 25, 25, 25, 25, 25, 25},
                    null, null);
            Drawable myDrawable = new OutlineShapeDrawable(rShape, itemColor | 0xff000000, borderColor, itemData.bangFlag, true, base);
            buttonLayout.setBackgroundDrawable(myDrawable);

            imageButton.setBackgroundColor(j_2.b0(itemColor, itemData.bangFlag));

            int textColor = j_2.j0(base) | 0xff000000;
            TextView textView = padViews.leftText;
            textView.setTextColor(textColor);
            if (itemData.plusFlag) {
                // A plusFlag item gets the flash animation on its label.
                FragmentUtils.startViewAnimation(a, R.anim.flash, textView);
            }
            SpannableStringBuilder newText = MarkupSpanBuilder.tintSpans(styledText.getText(), base);
            textView.setText(newText);

            // measure(0, 0) passes an UNSPECIFIED spec of size zero, so getMeasuredWidth returns
            // the text's natural width.
            textView.measure(0, 0);
            int textWidth = textView.getMeasuredWidth();
            // Half of any excess of the text over the button width, so a wide label is shifted
            // left to stay centred on its button. Text narrower than the button gives 0.
            int textWidth_2 = Math.max(0,textWidth - buttonWidth)/2;  // allow text wider than button by text-button =offset
            // Example: a 1080-pixel screen and a 100-pixel button give computeLeftMargin 231. A
            // 300-pixel label gives textWidth_2 = 100, so the offset is 131, and the max below
            // keeps the margin at least 10.
            int alignmentOffset = computeLeftMargin(buttonWidth) - textWidth_2;
            int leftMargin = Math.max(10,alignmentOffset);

            ViewGroup.LayoutParams params = textLayout.getLayoutParams();
            // The margin is written straight into the existing params object, and only when those
            // params support margins.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                mlp.leftMargin = leftMargin;
            }
        }
        // hidden is reused for every direction, so the left result is kept here for the home-row
        // check further down.
        boolean leftHidden = hidden;
        hidden = true;
        // The right item mirrors the left one, but its text offset goes into rightMargin.
        if (rowIndex.length > rightIndex){
            itemData = model.getRow(rowIndex[rightIndex]);  // right item
            afterMarkupText = itemData.getFormattedValue();
            hidden = itemData.minusFlag;
        }

        textLayout = padViews.rightTextRow;
        buttonLayout = padViews.rightButtonContainer;
        ImageButton bRight = padViews.rightButton;
        if (hidden) {  // Hidden
            textLayout.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
            bRight.setVisibility(View.INVISIBLE);
        } else {
            SpannedText styledText = TextFormatter.parseText(afterMarkupText);
            buttonLayout.setVisibility(View.VISIBLE);
            bRight.setVisibility(View.VISIBLE);
            if (itemData.bangFlag) {
                bRight.setClickable(false);
            }
            int itemColor = itemData.mapValue(base);

            if (j_2.C0(itemColor)) {
                bRight.setImageResource(R.drawable.black_right_arrow);
            } else {
                bRight.setImageResource(R.drawable.white_right_arrow);
            }

            int borderColor = j_2.c0(itemColor, base) | 0xff000000;
            RoundRectShape rShape = new RoundRectShape(new float[]{25, 25, 25, 25, 25, 25, 25, 25},
                    null, null);
            Drawable myDrawable = new OutlineShapeDrawable(rShape, itemColor | 0xff000000, borderColor, itemData.bangFlag, true, base);
            buttonLayout.setBackgroundDrawable(myDrawable);

            bRight.setBackgroundColor(j_2.b0(itemColor, itemData.bangFlag));

            int textColor = j_2.j0(base) | 0xff000000;
            TextView textView = padViews.rightText;
            textView.setTextColor(textColor);
            if (itemData.plusFlag) {
                FragmentUtils.startViewAnimation(a, R.anim.flash, textView);
            }
            SpannableStringBuilder newText = MarkupSpanBuilder.tintSpans(styledText.getText(), base);
            textView.setText(newText);

            textView.measure(0, 0);
            int textWidth = textView.getMeasuredWidth();
            int textWidth_2 = Math.max(0,textWidth - buttonWidth)/2;  // allow text wider than button by text-button =offset
            int alignmentOffset = computeLeftMargin(buttonWidth)-textWidth_2;
            int rightMargin = Math.max(10,alignmentOffset);

            ViewGroup.LayoutParams params = textLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                mlp.rightMargin = rightMargin;
            }

        }
        boolean rightHidden = hidden;
        hidden = true;
        // Up uses GONE when hidden, so its button row and text row take no space at all.
        if (rowIndex.length > upIndex){
            itemData = model.getRow(rowIndex[upIndex]);  // up item
            afterMarkupText = itemData.getFormattedValue();
            hidden = itemData.minusFlag;
        }
        View setupLayout = padViews.upButtonRow;
        textLayout = padViews.upTextRow;
        if (hidden) {  // Hidden
            textLayout.setVisibility(View.GONE);
            setupLayout.setVisibility(View.GONE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
            setupLayout.setVisibility(View.VISIBLE);
            SpannedText styledText = TextFormatter.parseText(afterMarkupText);
            // buttonLayout is reused here for the up button's container.
            buttonLayout = padViews.upButtonContainer;
            ImageButton bUp = padViews.upButton;
            buttonLayout.setVisibility(View.VISIBLE);
            bUp.setVisibility(View.VISIBLE);
            if (itemData.bangFlag) {
                bUp.setClickable(false);
            }
            int itemColor = itemData.mapValue(base);
            if (j_2.C0(itemColor)) {
                bUp.setImageResource(R.drawable.black_up_arrow);
            } else {
                bUp.setImageResource(R.drawable.white_up_arrow);
            }
            int borderColor = j_2.c0(itemColor, base) | 0xff000000;
            RoundRectShape rShape = new RoundRectShape(new float[]{25, 25, 25, 25, 25, 25, 25, 25},
                    null, null);
            Drawable myDrawable = new OutlineShapeDrawable(rShape, itemColor | 0xff000000, borderColor, itemData.bangFlag, true, base);
            buttonLayout.setBackgroundDrawable(myDrawable);

            bUp.setBackgroundColor(j_2.b0(itemColor, itemData.bangFlag));

            int textColor = j_2.j0(base) | 0xff000000;
            TextView textView = padViews.upText;
            textView.setTextColor(textColor);
            if (itemData.plusFlag) {
                FragmentUtils.startViewAnimation(a, R.anim.flash, textView);
            }
            SpannableStringBuilder newText = MarkupSpanBuilder.tintSpans(styledText.getText(), base);
            textView.setText(newText);
        }
        hidden = true;
        // The down item follows the same steps as up, with its own rows and arrow images.
        if (rowIndex.length > downIndex){
            itemData = model.getRow(rowIndex[downIndex]);  // down item
            afterMarkupText = itemData.getFormattedValue();
            hidden = itemData.minusFlag;
        }
        textLayout = padViews.downTextRow;
        setupLayout = padViews.downRow;
        if (hidden) {  // Hidden
            textLayout.setVisibility(View.GONE);
            setupLayout.setVisibility(View.GONE);
        } else {
            setupLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            SpannedText styledText = TextFormatter.parseText(afterMarkupText);
            buttonLayout = padViews.downButtonContainer;
            ImageButton bDown = padViews.downButton;
            buttonLayout.setVisibility(View.VISIBLE);
            bDown.setVisibility(View.VISIBLE);
            if (itemData.bangFlag) {
                bDown.setClickable(false);
            }
            int itemColor = itemData.mapValue(base);
            if (j_2.C0(itemColor)) {
                bDown.setImageResource(R.drawable.black_down_arrow);
            } else {
                bDown.setImageResource(R.drawable.white_down_arrow);
            }
            int borderColor = j_2.c0(itemColor, base) | 0xff000000;
            RoundRectShape rShape = new RoundRectShape(new float[]{25, 25, 25, 25, 25, 25, 25, 25},
                    null, null);
            Drawable myDrawable = new OutlineShapeDrawable(rShape, itemColor | 0xff000000, borderColor, itemData.bangFlag, true, base);
            buttonLayout.setBackgroundDrawable(myDrawable);

            bDown.setBackgroundColor(j_2.b0(itemColor, itemData.bangFlag));

            int textColor = j_2.j0(base) | 0xff000000;
            TextView textView = padViews.downText;
            textView.setTextColor(textColor);
            if (itemData.plusFlag) {
                FragmentUtils.startViewAnimation(a, R.anim.flash, textView);
            }
            SpannableStringBuilder newText = MarkupSpanBuilder.tintSpans(styledText.getText(), base);
            textView.setText(newText);
        }

        hidden = true;
        // The home item's text goes into itemText rather than afterMarkupText.
        if (rowIndex.length > homeIndex){
            itemData = model.getRow(rowIndex[homeIndex]);
            itemText = itemData.getFormattedValue();
            hidden = itemData.minusFlag;
        }
        View homeLayout = padViews.leftHomeRightRow;
        View homeButtonLayout = padViews.homeContainer;
        final TextView tView =  padViews.homeButton;
        if (hidden) {
            // if left and right are hidden as well, hide the whole row
            if (leftHidden && rightHidden){
                // With home, left and right all hidden, the middle row and the right text row are
                // collapsed, so only any up and down rows remain.
                homeLayout.setVisibility(View.GONE);
                padViews.rightTextRow.setVisibility(View.GONE);
            }
            tView.setVisibility(View.INVISIBLE);
            homeButtonLayout.setVisibility(View.INVISIBLE);
            // The hidden home label is blanked to a single space instead of keeping stale text.
            tView.setText(" ");
        } else {
            SpannedText styledText = TextFormatter.parseText(itemText);
            homeButtonLayout.setVisibility(View.VISIBLE);
            tView.setVisibility(View.VISIBLE);
            if (itemData.bangFlag) {
              tView.setClickable(false);
            }
            int itemColor = itemData.mapValue(base);
            int borderColor = j_2.c0(itemColor, base) | 0xff000000;
            RoundRectShape rShape = new RoundRectShape(new float[]{25, 25, 25, 25, 25, 25, 25, 25},
                    null, null);
            Drawable myDrawable = new OutlineShapeDrawable(rShape, itemColor | 0xff000000, borderColor, itemData.bangFlag, true, base);
            homeButtonLayout.setBackgroundDrawable(myDrawable);
            // Unlike the side labels, the home label's colour and span tint are derived from
            // itemColor rather than base, because the label sits on the button background set just
            // above.
            int textColor = j_2.j0(itemColor) | 0xff000000;
            tView.setTextColor(textColor);
            if (itemData.plusFlag) {
                FragmentUtils.startViewAnimation(a, R.anim.flash, tView);
            }
            SpannableStringBuilder newText = MarkupSpanBuilder.tintSpans(styledText.getText(), itemColor);
            tView.setText(newText);
        }

        DisplayMetrics appDm = PfodAppUtils.displayMetrics;
        int widthPixels = displayMetrics.widthPixels;
        // Pixel limits on the home label's width, whatever the screen size.
        tView.setMaxWidth(298);
        tView.setMinWidth(198);

        // this puts button at left edge for all screen sizes
        int alignmentOffset = computeLeftMargin(buttonWidth);
        // With the same 1080-pixel screen and 100-pixel button, 231 − 10 gives a margin of 221.
        // Whenever the offset is below 20 the margin is held at 10.
        int margin = Math.max(10, alignmentOffset - 10);

        ViewGroup.LayoutParams params = padViews.leftButtonContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            mlp.leftMargin = margin;
        }
        // The right button container gets the same margin on its right side, so both side buttons
        // sit the same distance from the edges.
        params = padViews.rightButtonContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            mlp.rightMargin = margin;
        }

        // Set the centre text to 2 lines to measure the height it needs
        // Save the text so it can be restored after measuring
        CharSequence saveCentreText = tView.getText();
        // Two lines of sample text give the height a two-line home label needs, whatever its real
        // text. The measured height plus 30 pixels is the row height to compare with the button
        // height.
        tView.setText("A\nA");
        tView.measure(0,0);
        int measuredNavRowHeight = tView.getMeasuredHeight() + 30;
        // The larger of the two-line label height and the button height is the height the middle
        // row needs.
        int maxNavRowHeight = Math.max(measuredNavRowHeight, padViews.buttonHeight);
        params = homeLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            // only set if the text is taller than the button
            if (measuredNavRowHeight > padViews.buttonHeight) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                mlp.height = maxNavRowHeight;
            }
        }

        // put back correct text that was saved before
        tView.setText(saveCentreText);
        int homeBase = this.model.background;
        // The holder of child views is attached to the row as its tag.
        newView.setTag(padViews);
        sc.onPaused();
        newView.measure(0,0);
        int w = newView.getMeasuredWidth();
        int h = newView.getMeasuredHeight();
        // Cache the finished row so later createView calls return it until bind clears it.
        rowView = newView;
        return rowView;
    }

    @Override
    public final void bind(Inflater newModel) {
        // With no previous model, as on the first bind, the view is always cleared.
        boolean needToClearView = true;
        if (this.model != null) {
            // check if menu item has changed compared to old NewMenu item
            // if no change then no need to clear view
            boolean needToClearRowView = false;
            // Each sub-item's encode() string is compared between the old and new model. A missing
            // old item or any difference marks the view for rebuilding.
            for (int i = 0; i < rowIndex.length; i++) {
                ControlItem newControlItem = newModel.getRow(rowIndex[i]);
                ControlItem oldControlItem = this.model.getRow(rowIndex[i]);
                if (oldControlItem == null) {
                    needToClearRowView = true;  // sub item missing
                } else {
                    String newCmd = newControlItem.encode();
                    String oldCmd = oldControlItem.encode();
                    if (!newCmd.equals(oldCmd)) {
                        needToClearRowView = true; // sub item has changed in a way that may affect layout
                    }
                }
            }
            needToClearView = needToClearRowView;
        }
        // This has to run after the comparison, since it replaces this.model and the old items
        // would no longer be reachable.
        super.bind(newModel); // this updates the model to latest revision of newModel
        if (needToClearView) {
            // Dropping the cached view makes the next createView rebuild it from the new model.
            rowView = null;
        }
    }

    /**
     * Returns (display width − 2 × dw − 418) / 2 using the constructor's metrics, with integer
     * division truncating toward zero. A 1080-pixel width and dw 100 give 231, while a 601-pixel
     * width gives −17 / 2 = −8. Callers clamp the result, so it never becomes a margin below 10.
     */
    public final int computeLeftMargin(int dw){
        DisplayMetrics appDm = PfodAppUtils.displayMetrics;
        int dWidth = displayMetrics.widthPixels;
        return (dWidth-dw*2-418)/2;

    }
}
