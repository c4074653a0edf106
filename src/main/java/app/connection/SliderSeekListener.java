/*
 * Keeps the slider screen's current value in step with a SeekBar whose progress counts up from the
 * activity's min. Each user move or release recomputes the value, rewrites the formatted text
 * field and stores the value in the text's bundle, while busy stays true for the length of a drag.
 */
package app.connection;

import android.os.Bundle;
import android.widget.SeekBar;

import app.connection2.ArrowState;
import app.menu.MenuItem2;

import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

public final class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final XSliderViewActivity activity;

    public SliderSeekListener(XSliderViewActivity activity) {
        this.activity = activity;
    }

    // only moves made by the user update the value
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress is an offset from min: with min -10 and progress 25 the value is 15.
            activity.current = activity.min + progress;
            setSliderText(activity.current);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.busy = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The final position is applied on release even if no user move was reported.
        int progress = seekBar.getProgress();
        activity.current = activity.min + progress;
        setSliderText(activity.current);
        activity.busy = false;
    }

    private void setSliderText(int v) {
        // The text is formatted with the activity's unit, scale, offset and plus-sign setting, and
        // any earlier error on the field is cleared.
        ArrowState item = MenuItem2.createItem("", activity.unit, v, activity.scale, "", activity.addPlusSign, activity.offset);
        String formattedReply = item.getText().toString();
        activity.editText.setText(formattedReply);
        activity.editText.setError(null);
        activity.valueChanged = true;

        ((Bundle) activity.text.bundle).putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", activity.current);
    }
}
