/*
 * Writes a rectangle node body: 'R' or 'r', doubled when marked, plus 'c' when closed, then the
 * repeat, index, range and offset suffixes.
 */
package app.circuit.scene;

import app.bluetooth.ConstraintUtil;

public final class RectNode extends NotationNode
{
  public boolean closed = false;

  @Override
  public final String body()
  {
    String s = "";
    // A marked node starts with the letter once here, and the step below adds it again, giving
    // "RR" or "rr".
    if (marked != 0)
    {
      s = (uppercase != 0) ? "R" : "r";
    }
    if (uppercase != 0)
    {
      s += 'R';
    }
    else
    {
      s += 'r';
    }
    if (closed)
    {
      s = ConstraintUtil.concatCharacter(s, 'c');
    }

    String r = s;

    r += repeatSuffix();
    r += indexSuffix();
    r += rangeSuffix();
    r += offsetSuffix();

    return r;
  }
}
