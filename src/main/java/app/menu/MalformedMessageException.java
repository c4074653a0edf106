/*
 * Wraps a message text, handing it to the ControlItem superclass constructor.
 */
package app.menu;

public final class MalformedMessageException extends ControlItem {
  public MalformedMessageException(String msg) {
    super(msg);
  }
}
