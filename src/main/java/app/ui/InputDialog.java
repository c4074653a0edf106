package app.ui;

import android.app.Dialog;
import android.widget.EditText;

import app.connection2.CommandSource;
import app.drawing.RectDwgItem;
import app.menu.TouchDialogHandler;

/**
 * State of the text-input dialog shown for a touched drawing area; the accept listener sends the
 * collected text through {@link #handler}.
 */
public final class InputDialog {
  /**
   * The accept listener reads area, item, cell, commandLog and replace when sending. These fields
   * must be set before the dialog is shown.
   */
  public Dialog dialog;
  public DialogClickListener acceptListener;
  public DialogClickListener discardListener;
  public TouchDialogHandler handler;
  public RectDwgItem area;
  public CommandSource item;
  public CellKey cell;
  public String commandLog;
  public boolean replace;
  public EditText focusedInput;
  public EditText textInput;
}
