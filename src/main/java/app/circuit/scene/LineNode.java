/*
 * Writes a line node body: 'l', then the repeat, index, range and offset suffixes.
 */
package app.circuit.scene;

public final class LineNode extends NotationNode
{
  @Override
  public final String body()
  {
    String line = "";
    line += 'l';
    line += repeatSuffix();
    line += indexSuffix();
    line += rangeSuffix();
    line += offsetSuffix();
    return line;
  }
}
