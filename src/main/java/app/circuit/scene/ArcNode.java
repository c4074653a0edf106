/*
 * Writes an arc node body: 'A' or 'a' by the uppercase flag, then the repeat and index suffixes,
 * the end, start and scale values, and the offsets.
 */
package app.circuit.scene;

public final class ArcNode extends NotationNode
{
  @Override
  public final String body()
  {
    String s = "";
    s += (uppercase != 0 ? 'A' : 'a');
    s += repeatSuffix();
    s += indexSuffix();
    s += formatValue(endValue);
    s += formatValue(startValue);
    s += formatValue(scale);
    s += offsetSuffix();
    return s;
  }
}
