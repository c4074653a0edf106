package app.circuit.scene;

/**
 * Base class for notation nodes; holds the attributes shared by all node kinds.
 * Subclasses produce the node body.
 */
public abstract class NotationNode extends NotationBuilder
{
  public double scale = 1.0;
  public double startValue = 0.0;
  public double endValue = 180.0;
  public String label = null;
  public String comment = null;
  public double offset = 0.0;

  public int count = 0;
  public int precision = 2;
  public int exponent = 0;
  public int degree = 0;
  public int level = 0;
  public int index = -1;
  public double rangeStart = 1.0;
  public double rangeEnd = 1.0;

  public double primaryOffset = 0.0;
  public double secondaryOffset = 0.0;
  public int repeat = 0;

  // 65534 and 65532 are written as the markers ~c and ~r.
  public static String encodeValue(double v)
  {
    if (v == 65534.0) return "~c";
    if (v == 65532.0) return "~r";
    return "~" + formatNumber(v);
  }
  /**
   * Appends a backtick and the repeat count only when repeat is positive. Zero or a negative
   * repeat adds nothing.
   */
  public final String repeatSuffix()
  {
    return repeat > 0 ? "`" + repeat : "";
  }
  public int uppercase = 0;
  public int marked = 0;
  public String separator = " ";
  public int suffixCount = 0;

  /**
   * Writes the node, prefixed by '|', into the shared buffer and also returns that same text.
   */
  public final String emitBar()
  {
    String p = "" + emitChar('|');
    appendString(p);
    return p;
  }

  public abstract String body();

  public final String emitChar(char t)
  {
    return (t + "") + body();
  }

  /** The node as it is appended to a message: '|' and its body. */
  @Override
  public String toString()
  {
    return emitChar('|');
  }

  /**
   * Returns empty only when both offsets are zero. A zero primary with a nonzero secondary keeps a
   * bare '~' placeholder, so a secondary of 2.5 gives "~~2.5".
   */
  public String offsetSuffix()
  {
    if (primaryOffset == 0.0 && secondaryOffset == 0.0) return "";
    String s = "";
    s = (primaryOffset == 0.0) ? "~" : ("" + NotationNode.encodeValue(primaryOffset));
    if (secondaryOffset != 0.0)
    {
      s = s + NotationNode.encodeValue(secondaryOffset);
    }
    return s;
  }

  public final String rangeSuffix()
  {
    return (NotationNode.encodeValue(rangeStart) + NotationNode.encodeValue(rangeEnd));
  }

  /**
   * A negative index still writes a bare '~', which keeps the field position.
   */
  public final String indexSuffix()
  {
    return index >= 0 ? "~" + index : "~";
  }
}
