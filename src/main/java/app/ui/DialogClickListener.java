package app.ui;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import app.connection.PfodAppUtils;

/**
 * Accept/discard button handler for {@link InputDialog}: accept forwards the collected text to
 * the dialog's handler, then dismisses; discard just cancels.
 */
public final class DialogClickListener implements View.OnClickListener {
  public final int kind;
  public final InputDialog dialog;

  public DialogClickListener(InputDialog dialog, int kind) {
    this.kind = kind;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final View v) {
    // kind 0 accepts; every other kind discards.
    switch (kind) {
      case 0:
        String inputStr = dialog.textInput.getText().toString();
        Log.d("accept returned:", "" + inputStr);
        DisplayMetrics metrics = PfodAppUtils.displayMetrics;
        // replace ` ~ | } { with HTML character references
        inputStr = inputStr != null
                ? inputStr.replaceAll("`", "&#96;").replaceAll("\\~", "&#126;").replaceAll("\\|", "&#124;")
                .replaceAll("\\}", "&#125;").replaceAll("\\{", "&#123;") : "";
        // Each accepted input is appended after a "~" separator. Escaping "~" and the other
        // characters above keeps that separator unambiguous.
        dialog.commandLog = dialog.commandLog + "~" + inputStr;
        // keep the command within 250 UTF-8 bytes
        byte[] utf8Bytes = PfodAppUtils.getUtf8Bytes(dialog.commandLog);
        // Trims one char at a time from the end until the UTF-8 form is at most 250 bytes. This
        // can cut into the new input or through an escape such as "&#126;".
        while (utf8Bytes.length > 250) {
          String updatedCmdLog = dialog.commandLog;
          // remove the last char
          updatedCmdLog = updatedCmdLog.substring(0, updatedCmdLog.length() - 1);
          dialog.commandLog = updatedCmdLog;
          utf8Bytes = PfodAppUtils.getUtf8Bytes(dialog.commandLog);
        }
        dialog.handler.sendTouch(dialog.area, dialog.item, dialog.cell, dialog.commandLog, dialog.replace);
        dialog.dialog.dismiss();
        break;
      default:
        Log.d("discardClickListener", "discard returned:");
        dialog.dialog.cancel();
    }
  }
}
