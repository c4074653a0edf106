package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.connection2.DeviceConnection;

/**
 * Focuses the active text input and shows the soft keyboard whenever a dialog becomes visible.
 */
public final class ShowKeyboardListener implements DialogInterface.OnShowListener {
  public final InputDialog dialog;

  public ShowKeyboardListener(InputDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onShow(final DialogInterface dialogInterface) {
    // Focus is requested first so that showSoftInput targets a focused view. SHOW_IMPLICIT marks
    // the request as implicit, so the system may decline it.
    dialog.focusedInput.requestFocus();
    Context ctx = DeviceConnection.currentActivity().getContext();
    Object holder = v.d_2.a; // read before the service lookup
    InputMethodManager imm = v.c_2.b(ctx, InputMethodManager.class);
    imm.showSoftInput(dialog.focusedInput, InputMethodManager.SHOW_IMPLICIT);
    dialog.focusedInput.selectAll(); // select all the text
  }
}
