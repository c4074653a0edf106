/*
 * Writes a curve node body: 'C' or 'c' by the uppercase flag, the repeat and index suffixes, the
 * scale, and the offsets.
 */
package app.circuit.scene;

public final class CurveNode extends NotationNode 
{
  @Override
  public final String body()
  {
    String s = "";
    s += (uppercase != 0 ? 'C' : 'c');
    s += repeatSuffix();
    s += indexSuffix();
    s += formatValue(scale);
    s += offsetSuffix();
    return s;
  }
}
