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
                    String tempToSend = activity.editText.getText().toString().trim();
                    activity.busy = false;
                    XSliderViewActivity.checkInput(activity, tempToSend);
                    // The field is rewritten from current rather than the typed text, formatted
                    // with the activity's unit, scale and offset.
                    activity.busy = true;
                    ArrowState dummyMsg = MenuItem2.createItem("", activity.unit, activity.current, activity.scale, "", activity.addPlusSign, activity.offset);
                    activity.editText.setText(dummyMsg.getText().toString());
                    activity.busy = false;
                    // Progress is relative to min, e.g. value 25 with minimum 10 sets progress 15.
                    activity.seekBar.setProgress(activity.current - activity.min);
                }
                break;
        }
        // Only kind 0 consumes the action; other kinds return false even after handling "done".
        return false;
    }
}
