/*
 * Writes an identity node body: 'i', plus the repeat count when it is positive.
 */
package app.circuit.scene;

public final class IdentityNode extends NotationNode
{
  @Override
  public final String body()
  {
    String s = "";
    s += 'i';
    s += repeatSuffix();
    return s;
  }
}
