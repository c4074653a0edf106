/*
 * Writes one of three marker bodies, 'e', 'h' or 'uh', chosen by the kind passed to the
 * constructor.
 */
package app.circuit.scene;

public final class TypedNode extends NotationNode 
{
  public final int kind; // 0: 'e', 1: 'h', other: 'uh'
  /**
   * When compact, which is the default, the body is the letter, '~' and the symbol, such as "e~ ";
   * otherwise it is the letter plus the repeat suffix.
   */
  public boolean compact = true;
  public char symbol = ' ';

  public TypedNode(int type)
  {
    kind = type;
  }

  @Override
  public final String body()
  {
    switch (kind)
    {
      case 0: // e
        if (compact) return "e~" + symbol;
        else return "e" + repeatSuffix();
      case 1: // h 
        if (compact) return "h~" + symbol;
        else return "h" + repeatSuffix();
      default: // uh
        if (compact) return "uh~" + symbol;
        else return "uh" + repeatSuffix();
    }
  }
}
