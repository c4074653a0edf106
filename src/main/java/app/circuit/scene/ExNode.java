package app.circuit.scene;

import app.bluetooth.ConstraintUtil;

/** Node written as X~key, followed by the optional child node. */
public final class ExNode extends NotationNode
{
  public char key;
  public NotationNode child;

  @Override
  public final String body()
  {
    String s = "";
    s = "X";
    s = ConstraintUtil.concatCharacter(s, '~');
    s += key;
    if (child != null)
    {
      // The child is rendered with '~' as its prefix, so its body follows a separator.
      s += child.emitChar('~');
    }
    return s;
  }
}
