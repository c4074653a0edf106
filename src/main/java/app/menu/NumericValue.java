/*
 * Holds a number read from text and whether it had a leading '+'. parse keeps the constructor's
 * starting value on blank input and stores positive infinity when the text is not a number.
 */
package app.menu;

public final class NumericValue {
  public double value;
  public boolean explicitPlus;

  // mode 1 starts the value at 0, any other mode at 1
  public NumericValue(int mode) {
    if (mode != 1) {
      value = 1;
      explicitPlus = false;
      return;
    }
    value = 0;
    explicitPlus = false;
  }

  public final void parse(String str) {
    String tmp = str.trim();
    if (tmp.length() == 0) {
      return;
    }

    if (tmp.startsWith("+")) {
      tmp = tmp.substring(1); // strip off +
      explicitPlus = true;
    }
    try {
      value = Double.parseDouble(tmp);
    } catch (Throwable t) {
      value = Double.POSITIVE_INFINITY;
    }
  }
}
