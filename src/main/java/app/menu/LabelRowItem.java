/*
 * Builds the view for a label or text menu row once and caches it in rowView, so later calls
 * return the same view. It inflates a layout chosen by rowType and stores a RowHolder as the
 * view's tag. It picks the displayed text by the item's subtype, then applies the item's flags:
 * minusFlag hides the row, bangFlag disables it and plusFlag starts a flash animation. The row
 * colour comes from the item and the model's background.
 */
package app.menu;

import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.j_2;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection.StateCallbacks;
import app.connection2.MarkupSpanBuilder;
import app.connection2.SpannedText;
import app.connection2.TextFormatter;
import app.fragment.FragmentUtils;
import app.handlers.Inflater;
import app.rows.RowHolder;
import app.ui.OutlineShapeDrawable;

// Menu label row - constructs & inflates the label row view and sets up bindings
public final class LabelRowItem extends MenuRowBase implements RowCallbacks {

    /**
     * All six arguments go to MenuRowBase unchanged; this class adds no state of its own.
     */
    public LabelRowItem(
            int i,
            int i2,
            LayoutInflater layoutInflater,
            Inflater menuInflater,
            V2_NewMenuViewActivity activity,
            V2_NewMenuViewActivity activity2) {
        super(i, i2, layoutInflater, menuInflater, activity, activity2);
    }

    @Override
    public final View createView(ViewGroup parent) {
        // A non-null rowView means the row was already built, so inflation, tagging and styling
        // run only once per instance.
        ViewGroup view = rowView;
        if (view != null) {
            return view;
        }
        // V2_LABEL rows use v2_label_row and every other rowType uses v2_text_row; with
        // attachToRoot false, parent only supplies layout params and the view is not added to it
        // here.
        ViewGroup view2 = rowType == RowType.V2_LABEL
                ? (ViewGroup) inflater.inflate(R.layout.v2_label_row, parent, false)
                : (ViewGroup) inflater.inflate(R.layout.v2_text_row, parent, false);

        // The row colour is computed once and reused below; ORing with 0xFF000000 forces full
        // alpha, so 0x00336699 becomes 0xFF336699.
        int iMapValue = item.mapValue(model.background);
        // There are eight radii, an x and a y radius for each of the four corners, all 25 px, and
        // no inner cut-out.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{
                25, 25, 25, 25, 25, 25, 25, 25}, null, null);
        // Kept in fallbackBackground and used as the layout's background when the row is neither
        // label-styled nor hidden; for V2_LABEL rows the bang flag is always passed as false.
        OutlineShapeDrawable shapeDrawable = this.fallbackBackground = new OutlineShapeDrawable(roundRectShape,
                iMapValue | 0xFF000000,
                j_2.c0(iMapValue, model.background) | 0xFF000000,
                rowType == RowType.V2_LABEL ? false : item.bangFlag, false, model.background);
        new OutlineShapeDrawable(
                roundRectShape,
                iMapValue | 0xFF000000, iMapValue,
                rowType == RowType.V2_LABEL ? false : item.bangFlag, false, model.background);
        LinearLayout linearLayout = view2.findViewById(R.id.linear);
        int i = index;
        TextView textView = view2.findViewById(R.id.text);
        ControlItem controlItem = item;
        StateCallbacks pfodAppConnection = controller;
        // Stored as the view's tag so code holding only the row view can reach its text view,
        // layout, item and controller.
        RowHolder rowBinder = new RowHolder(i, textView, view2, controlItem, linearLayout, pfodAppConnection);
        view2.setTag(rowBinder);

        controller.onPaused();
        ControlItem controlItem2 = rowBinder.item;
        SpannedText spannedTextCreatePlain;
        // LABEL_TEXT shows createPlain of the default number and LABEL_NUMERIC shows
        // createRendered of it; any other subtype shows the formatted value.
        if (controlItem2.subtype == RowSubtype.SUBTYPE_LABEL_TEXT) {
            spannedTextCreatePlain = controlItem2.createPlain(controlItem2.getDefaultNumber());
        } else if (controlItem2.subtype == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
            spannedTextCreatePlain = controlItem2.createRendered(controlItem2.getDefaultNumber());
        } else {
            String str = controlItem2.getFormattedValue();
            String strSb = "";
            // Index 0 is skipped and null entries are ignored, so for strings {"a", null, "x",
            // "y"} only "x" and then "y" are appended.
            int i2 = 1;
            while (i2 < controlItem2.strings.length) {
                if (controlItem2.strings[i2] != null) {
                    strSb = FragmentUtils.startBuilder(strSb).append(controlItem2.strings[i2]).toString();
                }
                i2++;
            }
            // When the extras contain non-blank text, the value is followed by an error note and
            // the extras; empty or all-blank extras leave just the value.
            spannedTextCreatePlain = TextFormatter.parseText(strSb.trim().length() > 0
                    ? FragmentUtils.concatThree(str, "\n Error Extra &#126; fields<b>\n", strSb)
                    : str);
        }
        // Label-styled or hidden rows get one flat opaque colour on all three views and are
        // disabled; other rows get the rounded fallback drawable on the inner layout over the
        // model background.
        if (style.hasLabel || item.minusFlag) {
            rowBinder.rowView.setBackgroundColor(iMapValue | 0xFF000000);
            rowBinder.layout.setBackgroundColor(iMapValue | 0xFF000000);
            rowBinder.textView.setBackgroundColor(iMapValue | 0xFF000000);
            disableView(rowBinder.rowView);
        } else {
            rowBinder.layout.setBackgroundDrawable(shapeDrawable);
            rowBinder.rowView.setBackgroundColor(model.background);
        }

        ControlItem controlItem3 = item;
        // The item keeps a reference to this row's inner layout.
        controlItem3.layout = linearLayout;

        // GONE removes the views from layout entirely, and the text, colour and animation steps
        // below are skipped for hidden rows.
        if (controlItem3.minusFlag) {
            rowBinder.rowView.setVisibility(View.GONE);
            rowBinder.layout.setVisibility(View.GONE);
            rowBinder.textView.setVisibility(View.GONE);
        } else {
            if (controlItem3.bangFlag) {
                disableView(rowBinder.rowView);
            }
            if (item.plusFlag) {
                // The animation is loaded with the application context and runs on the text view
                // only.
                Animation animationLoadAnimation = AnimationUtils.loadAnimation(dataSource.getApplicationContext(), R.anim.flash);
                rowBinder.textView.startAnimation(animationLoadAnimation);
            }
            rowBinder.textView.setTextColor(j_2.j0(iMapValue) | 0xFF000000);
            // The row colour is also passed to tintSpans along with the spanned text.
            rowBinder.textView.setText(MarkupSpanBuilder.tintSpans(spannedTextCreatePlain.getText(), iMapValue));
            applyBackground();
        }

        // The view is cached before it is returned so the early return above finds it next time.
        rowView = view2;
        return rowView;
    }

}
