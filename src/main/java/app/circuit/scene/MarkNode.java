/*
 * Writes a mark node body: 'x', plus 'c' when expanded, then the repeat suffix, the separator set
 * by setText, the range, the offsets, and suffixCount when it is nonzero.
 */
package app.circuit.scene;

import app.bluetooth.ConstraintUtil;

public final class MarkNode extends NotationNode
{
  public boolean expanded;

  public final void setText(char sep)
  {
    // Turns the char into a one-character string that replaces the default space.
    separator = sep + "";
  }

  @Override
  public final String body()
  {
    String s = "";
    s += 'x';
    if (expanded)
    {
      s += 'c';
    }
    s += repeatSuffix();

    s = ConstraintUtil.concatCharacter(s, '~');
    s += separator;

    s += rangeSuffix();
    s += offsetSuffix();

    if (suffixCount != 0)
    {
      s = ConstraintUtil.concatCharacter(s, '`');
      s += suffixCount;
    }
    return s;
  }
}
