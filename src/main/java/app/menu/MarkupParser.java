/*
 * Turns inclusive character ranges of source.chars into markup state: colour and flag tags set
 * fields, while character, number and colour tags build the charTags, openTag and tagBody strings
 * that buildText joins in that order. Text that is not a recognised tag is written back into
 * output. source must be set before any parse method runs, and copyTo carries tag state, but not
 * output, between parsers.
 */
package app.menu;

import android.util.DisplayMetrics;

import app.bluetooth.ConstraintUtil;
import app.connection.PfodAppUtils;
import app.connection2.CharArrayStream;
import app.connection2.Colour;
import app.connection2.MarkupHandler;
import app.fragment.FragmentUtils;

/**
 * Collects markup tags from a character buffer: colours, flags and tag text.
 * Tags that are not recognised are appended to the output.
 */
public abstract class MarkupParser implements MarkupHandler {

  public final StringBuilder output;
  public boolean active = true;
  public Colour currentTag = null;
  public Colour prevTag = null;
  public boolean plusFlag = false;
  public boolean bangFlag = false;
  public boolean minusFlag = false;
  public boolean atFlag = false;
  public String openTag = null;
  public String charTags = null;
  public String tagBody = null;
  public CharArrayStream source;

  public MarkupParser() {
    output = new StringBuilder();
  }

  /**
   * Copies tag state only; output, active and source stay with each parser.
   */
  public final void copyTo(MarkupParser dst) {
    dst.currentTag = this.currentTag;
    dst.prevTag = this.prevTag;
    dst.plusFlag = this.plusFlag;
    dst.bangFlag = this.bangFlag;
    dst.atFlag = this.atFlag;
    dst.minusFlag = this.minusFlag;
    dst.openTag = this.openTag;
    dst.charTags = this.charTags;
    dst.tagBody = this.tagBody;
  }

  public Colour defaultTag() {
    return Colour.BLACK_OR_WHITE;
  }

  /**
   * Example: charTags "<b>", openTag "<+2>" and tagBody null give "<b><+2>"; all three null give
   * the empty string.
   */
  public final String buildText() {
    String result = "";
    if (charTags != null) {
      result += charTags;
    }
    if (openTag != null) {
      result = FragmentUtils.startBuilder(result).append(openTag).toString();
    }
    if (tagBody != null) {
      result = FragmentUtils.startBuilder(result).append(tagBody).toString();
    }
    return result;
  }

  public final void parseBackground(int from, int to) {
    // from and to are both inclusive, so from 3 to 5 takes three chars.
    String tagBody = new String(source.chars, from, to - from + 1);
    // try to match colour
    Colour c = androidx.activity.j_2.c1(tagBody, defaultTag(), null);
    if (c != null) {
      currentTag = c;
    } else {
      output.append("<bg").append(tagBody).append('>');
    }
  }

  public final void parseCharTag(int index) {
    if (charTags == null) {
      charTags = "";
    }
    char b = source.chars[index];
    // Each char tag is kept as its own "<c>" pair, so 'b' then 'i' gives "<b><i>".
    charTags = charTags + "<" + b + ">";
  }

  public void reset() {
    output.setLength(0);
  }

  public final void parseFlags(int from, int to) {
    String tagBody = new String(source.chars, from, to - from + 1);
    DisplayMetrics displayMetrics = PfodAppUtils.displayMetrics;
    // Whitespace is dropped only for flag detection; an echoed tag below copies the raw chars,
    // spaces included.
    tagBody = tagBody.replaceAll("\\s", "");
    boolean appendTag = false;
    for (int i = 0; i < tagBody.length(); i++) {
      if (tagBody.charAt(i) == '@') {
        atFlag = true;
      } else if (tagBody.charAt(i) == '+') {
        plusFlag = true;
      } else if (tagBody.charAt(i) == '-') {
        minusFlag = true;
      } else if (tagBody.charAt(i) == '!') {
        bangFlag = true;
      } else if (tagBody.charAt(i) != ' ') {
        appendTag = true;  // output rest of tag
      }
    }
    if (appendTag) {
      while (from <= to) {
        char b = source.chars[from];
        output.append(b);
        from += 1;
      }
    }
  }

  public final void parseColour(int from, int to) {
    String tagBody = new String(source.chars, from, to - from + 1);
    // Unlike parseBackground, the fallback colour here is Colour.BLACK_OR_WHITE, not defaultTag().
    Colour c = androidx.activity.j_2.c1(tagBody, Colour.BLACK_OR_WHITE, null);
    if (c != null) {
      if (this.tagBody == null) {
        this.tagBody = "";
      }
      // A colour with no formatName is accepted but adds nothing to tagBody.
      this.tagBody = this.tagBody + ((c.formatName != null) ? ConstraintUtil.concatThree("<", c.formatName, ">") : "");
    } else {
      output.append("<").append(tagBody).append('>');
    }
  }

  public final void parseNumberTag(int from, int to, boolean numberPositive) {
    if (openTag == null) {
      openTag = "";
    }
    // Example: digits "12" with numberPositive true append "<+12>" to openTag.
    openTag = openTag + "<" + (numberPositive ? "+" : "-");
    String numberStr = "";
    while (from <= to) {
      numberStr = FragmentUtils.startBuilder(numberStr).append(source.chars[from]).toString();
      from += 1;
    }
    openTag = FragmentUtils.appendTwoStrings(new StringBuilder(), openTag, numberStr);
    // openTag is already extended when the parseInt check below runs, so a NumberFormatException
    // leaves this tag text in openTag.
    openTag = FragmentUtils.appendTwoStrings(new StringBuilder(), openTag, ">");
    // throws if the tag is not a valid number
    Integer.parseInt((numberPositive ? "" : "-") + numberStr);
  }

}
