package app.handlers;

import android.view.View;

import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

import app.connection2.ArrowState;
import app.menu.MenuItem2;

/**
 * Kind 1: when the slider screen's number field loses focus, the typed value is checked and the
 * field shows the value formatted again.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final XSliderViewActivity activity;
    public final int kind;

    public FocusHandler(XSliderViewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        XSliderViewActivity.checkInput(activity, activity.editText.getText().toString().trim());
        activity.busy = true;
        ArrowState value = MenuItem2.createItem("", activity.unit, activity.current, activity.scale, "", activity.addPlusSign, activity.offset);
        activity.editText.setText(value.getText().toString());
        activity.busy = false;
        activity.seekBar.setProgress(activity.current - activity.min);
    }
}
