/*
 * Provides an EditText that intercepts the Back key release before the input method handles it.
 * When a listener is set, it treats that listener as an XSliderViewActivity and rebuilds the
 * slider's formatted text from the activity's unit, current, scale, plus-sign flag and offset
 * through MenuItem2.createItem. The key event is then passed on as usual.
 */
package au.com.ralmefen.pfodAppBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.connection.ImeBackListener;

import app.connection2.ArrowState;

import app.menu.MenuItem2;

public class EditTextBack extends EditText {
  public ImeBackListener imeBackListener;

  public EditTextBack(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      ImeBackListener listener = imeBackListener;
      if (listener != null) {
        this.getText().toString();
        // the listener is the slider activity; redisplay its formatted value
        XSliderViewActivity activity = (XSliderViewActivity) listener;
        // busy is held true while setText runs and reset afterwards, so the activity can tell that
        // this text change comes from code.
        activity.busy = true;
        ArrowState state = MenuItem2.createItem("", activity.unit, activity.current, activity.scale, "", activity.addPlusSign, activity.offset);
        activity.editText.setText(state.getText().toString());
        activity.busy = false;
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }

  public void setOnEditTextImeBackListener(ImeBackListener listener) {
    imeBackListener = listener;
  }
}
