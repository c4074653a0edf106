/*
 * Writes a text node body whose letter is 'v' when filled and 't' otherwise. The letter is
 * followed by the repeat and index suffixes, tags for the exponent, level and degree, the label, a
 * formatted number with its comment, and both offsets. Filled nodes add a backtick-separated
 * trailer of shape, comment, extra, mode, stretch, ratio and precision, and resetToShape puts a
 * node into that filled form.
 */
package app.circuit.scene;

import app.bluetooth.ConstraintUtil;

import app.drawing.NumericItem;

public final class TextNode extends NotationNode
{
  public int shape;
  public int extra;
  public int mode;
  public double ratio;
  public int filled;
  public double stretch;

  public final void resetToShape(int s)
  {
    // Clearing count removes the formatted number from the body, and setting filled turns on the
    // trailer.
    count = 0;
    filled = 1;
    shape = s;
  }

  @Override
  public final String body()
  {
    StringBuilder s = new StringBuilder();
    if (filled != 0)
    {
      s.append('v');
    }
    else
    {
      s.append('t');
    }
    String s1 = "";

    s1 += repeatSuffix();
    s1 += indexSuffix();

    s1 = ConstraintUtil.concatCharacter(s1, '~');

    if (exponent != 0)
    {
      s1 = ConstraintUtil.concatCharacter(s1, '<');
      // Positive exponents get an explicit plus, so 3 becomes <+3>, while -2 carries its own sign.
      if (exponent >= 0)
      {
        s1 = ConstraintUtil.concatCharacter(s1, '+');
      }
      s1 += exponent;
      s1 = ConstraintUtil.concatCharacter(s1, '>');
    }

    if (level != 0)
    {
      s1 = ConstraintUtil.concatCharacter(s1, '<');
      s1 = ConstraintUtil.concatCharacter(s1, 'i');
      s1 = ConstraintUtil.concatCharacter(s1, '>');
    }

    if (degree != 0)
    {
      s1 = ConstraintUtil.concatCharacter(s1, '<');
      s1 = ConstraintUtil.concatCharacter(s1, 'b');
      s1 = ConstraintUtil.concatCharacter(s1, '>');
    }
    s.append(s1);

    if (label != null)
    {
      s.append(label);
    }
    if (count != 0)
    {
      // The offset is formatted by NumericItem.formatValue with precision as its second argument,
      // and the comment is added only in this case.
      s.append(NumericItem.formatValue(offset, precision));
      if (comment != null)
      {
        s.append(comment);
      }
    }
    s.append(offsetSuffix());

    if (filled != 0)
    {
      // 65534 and 65532 become the c and r markers, the same values encodeValue treats specially.
      if (shape == 65534) { s.append("`c"); } 
      else if (shape == 65532) { s.append("`r"); } 
      else { s.append('`').append(shape); }
      s.append('~').append(comment);
      s.append('`').append(extra);
      s.append('`').append(mode);
      // Stretch and ratio use Java's default double text, not formatNumber.
      s.append('~').append(stretch);
      s.append('~').append(ratio);
      s.append('`').append(precision);
    }
    return s.toString();
  }

  /**
   * Always emits both offset fields; a zero offset is written as a bare '~'.
   */
  @Override
  public final String offsetSuffix()
  {
    String s = "";
    s = (primaryOffset == 0.0) ? "~" : ("" + NotationNode.encodeValue(primaryOffset));
    if (secondaryOffset == 0.0)
    {
      s = ConstraintUtil.concatCharacter(s, '~');
    }
    else
    {
      s += NotationNode.encodeValue(secondaryOffset);
    }
    return s;
  }
}
