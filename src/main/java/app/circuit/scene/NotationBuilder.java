/*
 * Accumulates notation text in the value field of one static buffer that every caller shares, and
 * formats numbers, block headers, coordinate groups and block ends into it. To build a message,
 * call reset, append headers, nodes and closing braces in order, then read getOutput. Each write
 * helper also returns the fragment it appended. The factories return nodes with preset fields.
 * Because NotationNode extends this class, nodes format numbers and append through the same
 * buffer.
 */
package app.circuit.scene;

import app.bluetooth.ConstraintUtil;

import dialogs.AppDialogs;

/**
 * Collects notation text in a shared buffer and creates preset notation nodes.
 */
public class NotationBuilder
{
  public static final NotationBuilder instance = new NotationBuilder();
  public static final AppDialogs buffer = new AppDialogs(27);

  public static void reset()
  {
    // Starts a new message; the append helpers cast value back to String and concatenate onto it.
    buffer.value = "";
  }

  public static void appendChar(char c)
  {
    buffer.value = (String) buffer.value + c;
  }

  public static void beginSeparator()
  {
    NotationBuilder.appendString("|z");
  }

  public static void appendInt(int number)
  {
    buffer.value = (String) buffer.value + number;
  }

  public static void appendString(String stringToAppend)
  {
    buffer.value = (String) buffer.value + stringToAppend;
  }

  public static String formatValue(double v)
  {
    return "~" + formatNumber(v);
  }

  public static String formatNumber(double dVal)
  {
    String s = "";
    // Works in float, so the input is first rounded to float precision.
    float fVal = (float) dVal;
    if (fVal < 0.0f)
    {
      s += '-';
      fVal = -fVal;
    }
    // Adding half a thousandth before the truncation below rounds to the nearest thousandth.
    fVal += 0.0005f; // rounding

    // Thousandths as a whole number, with left keeping only the three fraction digits; for
    // example, 1.05 gives 1050 and a left of 50.
    long lVal = (long) (fVal * 1000.0f);
    int left = (int) (lVal % 1000L);

    s += (long) fVal;
    if (left != 0)
    {
      s = ConstraintUtil.concatCharacter(s, '.');
      int li;

      li = left / 100;
      s += li;
      left -= (li * 100);

      li = left / 10;
      left -= (li * 10);
      // Trailing zeros are dropped, because the hundredths digit is written only when it or the
      // tail is nonzero; so 2.5 gives "2.5", 1.05 gives "1.05" and 1.234 gives "1.234".
      if (li != 0 || left != 0)
      {
        s += li;
        if (left != 0)
        {
          s += left;
        }
      }
    }
    return s;
  }

  public static String writePair(double a, double b)
  {
    String s = "";
    s += '|';
    s += 'z';
    s = ConstraintUtil.concatCharacter(s, '~');
    // Unlike writeTriple, this uses Java's default double text, so 2.0 appears as "2.0" rather
    // than "2".
    s += a;
    s = ConstraintUtil.concatCharacter(s, '~');
    s += b;
    NotationBuilder.appendString(s);
    return s;
  }

  public static String writeTriple(double a, double b, double c)
  {
    String s = "";
    s += '|';
    s += 'z';
    s =  ConstraintUtil.concatCharacter(s, '~');
    s += formatNumber(a);
    s =  ConstraintUtil.concatCharacter(s, '~');
    s += formatNumber(b);
    // A third value of exactly 1.0 is left out.
    if (c != 1.0)
    {
      s =  ConstraintUtil.concatCharacter(s, '~');
      s += formatNumber(c);
    }
    NotationBuilder.appendString(s);
    return s;
  }

  public static String writeIntPair(int a, int b)
  {
    String s = "";
    s += '|';
    s += 'z';
    s += '~';
    s += a;
    s =  ConstraintUtil.concatCharacter(s, '~');
    s += b;
    NotationBuilder.appendString(s);
    return s;
  }

  public static String writeIntPairScaled(int a, int b, double c)
  {
    String s = "";
    s += '|';
    s += 'z';
    s += '~';
    s += a;
    s =  ConstraintUtil.concatCharacter(s, '~');
    s += b;
    if (c != 1.0)
    {
      s =  ConstraintUtil.concatCharacter(s, '~');
      s += formatNumber(c);
    }
    NotationBuilder.appendString(s);
    return s;
  }

  public static String writeHeader(int index, int layer)
  {
    // Uses mask 15 and no marker; for example, index 3 and layer 0 append "{+15`3`0~".
    return writeHeaderWith(index, layer, 15, false);
  }

  public static String writeHeaderWith(int index, int layer, int mask, boolean addMarker)
  {
    String s = "{+" + mask + '`' + index + '`' + layer;
    s += '~';
    if (addMarker) s += 'm';
    NotationBuilder.appendString(s);
    return s;
  }

  public static String writeOpenBlock(boolean addMarkerRightAfterBlockStart)
  {
    String s = null;
    if (addMarkerRightAfterBlockStart)
    {
      s = "{+~m";
    }
    else
    {
      s = "{+";
    }
    // endBlock appends the matching closing '}' for this opening.
    NotationBuilder.appendString(s);
    return s;
  }

  public static void endBlock()
  {
    String s = "";
    s += '}';
    NotationBuilder.appendString(s);
  }

  public static String getOutput()
  {
    return (String) buffer.value;
  }

  public static TypedNode newHeadNode()
  {
    // Kind 1 writes 'h'; newSegmentNode uses kind 0 for 'e' and newUhNode uses kind 2 for 'uh'.
    return new TypedNode(1);
  }

  public static MarkNode newMarkNode()
  {
    MarkNode n = new MarkNode();
    n.expanded = false;
    // A zero range replaces the 1.0 defaults of NotationNode.
    n.rangeStart = 0.0;
    n.rangeEnd = 0.0;
    return n;
  }

  public static TypedNode newSegmentNode()
  {
    return new TypedNode(0);
  }

  public static TypedNode newUhNode()
  {
    return new TypedNode(2);
  }

  public static DropNode newDropNode()
  {
    DropNode n = new DropNode();
    n.symbol = ' ';
    return n;
  }

  public static TextNode newTextNode()
  {
    TextNode n = new TextNode();
    n.shape = 0;
    n.filled = 0;
    n.mode = 0;
    n.extra = 1;
    n.ratio = 0.0;
    n.stretch = 1.0;
    return n;
  }

  public static RectNode newRectNode()
  {
    RectNode n = new RectNode();
    n.closed = false;
    return n;
  }

  public static ExNode newExNode()
  {
    ExNode n = new ExNode();
    n.key = ' ';
    n.child = null;
    return n;
  }
}
