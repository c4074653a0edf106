package app.handlers;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

import app.connection2.ArrowState;
import app.menu.MenuItem2;

/**
 * Kind 0 forwards every editor action to the SearchView and consumes it; other kinds need an
 * XSliderViewActivity target.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {

    public final int kind;
    public final KeyEvent.Callback target;

    public EditorActionHandler(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int i, KeyEvent e) {
        switch (kind) {
            case 0:
                ((SearchView) target).s();
                return true;
            default:
                // 6 is the IME "done" action
                if (i == 6) {
                    XSliderViewActivity activity = (XSliderViewActivity) target;
                    String tempToSend = activity.valueText.getText().toString().trim();
                    activity.editPending = false;
                    XSliderViewActivity.sendValue(activity, tempToSend);
                    // The field is rewritten from currentValue rather than the typed text,
                    // formatted with the activity's format, scale and offset.
                    ArrowState dummyMsg = MenuItem2.formatValue("", activity.valueFormat, activity.currentValue, activity.maxValue, "", activity.valueScale, activity.valueOffset);
                    activity.valueText.setText(dummyMsg.build().toString());
                    if (activity.sliderShown) {
                        // Progress is relative to minValue, e.g. value 25 with minimum 10 sets
                        // progress 15.
                        activity.slider.setProgress(activity.currentValue - activity.minValue);
                    }
                }
                break;
        }
        // Only kind 0 consumes the action; other kinds return false even after handling "done".
        return false;
    }
}
