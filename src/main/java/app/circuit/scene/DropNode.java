/*
 * Writes a drop node body: 'd' and its repeat suffix, then the symbol passed between two
 * concatCharacter calls with '~', then the offsets.
 */
package app.circuit.scene;

import app.bluetooth.ConstraintUtil;

public final class DropNode extends NotationNode
{
  public char symbol;

  @Override
  public final String body()
  {
    String s = "";
    s = "d";
    s += repeatSuffix();
    s = ConstraintUtil.concatCharacter(s, '~');
    s += symbol;
    s = ConstraintUtil.concatCharacter(s, '~');
    s += "";
    s += offsetSuffix();
    return s;
  }
}
