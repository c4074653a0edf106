/*
 * Holds one parsed menu row. addNumber and addString fill the numbers and strings slots and pick
 * the row subtype from the order in which values arrive, and fillDefaults supplies missing values.
 * updateDerivedState turns the slots into options, a low..high step range, flag settings and
 * display limits, which createRendered and createPlain use to turn an index into display text.
 * Items form a singly linked chain through next. The chain helpers and the copy, assign and
 * slot-filling methods lock the static LOCK shared by all items; parse, updateDerivedState and the
 * rendering methods take no lock. encode writes the fields back out as a command string.
 */
package app.menu;

import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import app.parser.BasicToken;
import app.parser.Parser;
import app.connection.PfodAppUtils;
import app.connection2.CharArrayStream;
import app.connection2.Colour;
import app.connection2.SessionHolder;
import app.connection2.SpannedText;
import app.connection2.StateListener;
import app.connection2.TextFormatter;
import app.connection2.ThreadLocalFormat;
import app.token.Token;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The flag fields (bangFlag, plusFlag, atFlag, minusFlag), currentTag and the text-building state
 * used by encode, assign and rendering come from MarkupParser.
 */
public class ControlItem extends MarkupParser implements StateListener {

  public LinearLayout layout;
  public final CommandHolder listener = new CommandHolder(this);
  public final StringBuilder errors = new StringBuilder(); // collects errors found while parsing

  public ControlItem next = null;  // for linked list of ControlItems

  public String name = "";  // init to empty
  /**
   * The String constructor replaces this with V2_LABEL through reset2 before parsing.
   */
  public RowType kind = RowType.V2_BUTTON; // default

  /**
   * Slot 0 holds the default value, slot 1 the high end and slot 2 the low end of the step range,
   * as read by getDefaultNumber, getHighValue and getLowValue; null means unset.
   */
  public final Integer[] numbers = new Integer[5]; // subtype dependent
  /**
   * Slot 0 is the text or title; for numeric rows slot 1 is text placed after the value, 2 and 3
   * the display max and min, and 4 the flags; for text rows slot 2 holds backslash-separated
   * options and 3 the flags.
   */
  public final String[] strings = new String[6];   // subtype dependent
  /**
   * Null means getTitle has not run yet; copy carries the cached value over.
   */
  public String cachedTitle = null;

  // A parsed item is changed until the menu has loaded its drawing; copy and assign carry it.
  public boolean changed = true;

  /**
   * Index of the next slot to fill, capped at the last slot, so surplus values overwrite that
   * slot.
   */
  public int numberCount = 0; // no of numbers parsed
  public int stringCount = 0; //   and no of strings parsed
  public RowSubtype subtype = RowSubtype.SUBTYPE_LABEL; // initialized to SUBTYPE_LABEL

  public boolean empty = false;  // set when the item has no name

  public boolean flagZ = true;  // set from the 't' flag
  public boolean flagA = true;  // set from the 's' flag
  public boolean flagB = false;  // set by the '>' flag

  public final TextHolder helper = new TextHolder();


  // computed from other fields for speed
  public boolean invalidFormat = false, invalidNumeric = false;
  public String invalidFormatText = "";
  public String invalidNumericText = "";
  /**
   * Empty until updateDerivedState rebuilds it with at least one entry, which getOption needs.
   */
  public String[] options = new String[0];
  public double maxValue = 100;
  public double minValue = 0;
  public boolean maxReached = false; // display max had an explicit +
  public boolean minReached = false;  // display min had an explicit +
  public boolean showSign = false;
  public static final Object LOCK = new Object();  // shared lock for all items
  public int decimalDigits = 1;
  /**
   * Absolute distance between high and low; reversed is true when high is below low.
   */
  public int stepCount = 0;
  public boolean reversed = false;
  public boolean integerOnly = false;

  public ControlItem() {
    super();
  }

  /**
   * reset2 clears the flags and slots before parse fills them; an all-blank name then marks the
   * item empty.
   */
  public ControlItem(String aStr) {
    super();
    synchronized (LOCK) {
      synchronized (LOCK) { // reentrant so ok
        reset2();
        parse(aStr);
        if (name.trim().length() == 0) {
          empty = true;
        }
        // Label-type subtypes force bangFlag on, but encode never writes '!' for them.
        if (subtype.hasLabel) {
          bangFlag = true;
        }
      }
    }
  }

  /**
   * copyTo copies the inherited parser state first, then the item-level flags and error text
   * follow; name, kind, slots and next are left alone here, and copy() adds all of them except
   * next.
   */
  public static void copyFields(ControlItem from, ControlItem to) {
    synchronized (LOCK) {
      from.copyTo(to);
      to.empty = from.empty;
      to.flagZ = from.flagZ;
      to.flagA = from.flagA;
      to.flagB = from.flagB;
      // Clearing first makes the errors a replacement, not an addition to the target's text.
      to.errors.setLength(0);
      to.errors.append(from.errors);
      // next field not copied, ControlItem chaining field
    }
  }

  /**
   * Compares the trimmed newName exactly with each item's name along the chain; a null ci or a
   * null or blank newName gives null. For example, " speed " matches an item named "speed" but not
   * one named " speed".
   */
  public static ControlItem findByName(ControlItem ci, String newName) {
    synchronized (LOCK) {
      if (ci == null) {
        return null;
      }
      String id = (newName == null) ? "" : newName;
      id = id.trim();
      if (id.length() == 0) {
        return null; // no name so no match
      }
      // check for name match along the chain
      ControlItem item = ci;
      while (item != null) {
        if (id.equals(item.name)) {
          return item;
        } else {
          item = item.next;
        }
      }
      return null; // no match
    }
  }

  /**
   * Only subtypes with an image have a title, taken from strings[0] and trimmed; every other
   * subtype caches the empty string.
   */
  public final String getTitle() {
    if (cachedTitle != null) {
      return cachedTitle;
    }
    if (!subtype.hasImage) {
      cachedTitle = "";
      return cachedTitle;
    }
    // subtype has a title
    String title = this.getString(0);

    if (title != null) {
      cachedTitle = title.trim();
    } else {
      cachedTitle = "";
    }

    return cachedTitle;
  }

  /**
   * Output order is the format error (when the flags were invalid), then the command error, then
   * the built text, then strings[0].
   */
  public final String getFormattedValue() {
    StringBuilder sb = new StringBuilder("");
    sb.append(buildText());
    String val = getString(0);
    if (val != null) {
      sb.append(val);
    }

    String aStr = getCommandError() + sb.toString();
    if (invalidFormat) { // the flags caused the error
      aStr = getFormatError() + aStr;
    }
    return aStr;

  }

  // UTIL methods use these wrappers to access the contained values
  public final int getLowValue() {
    // Unset ends default to 0 low and 255 high, so an unfilled item spans 0..255.
    return (numbers[2] == null) ? 0 : numbers[2];
  }

  public final int getHighValue() {
    return (numbers[1] == null) ? 255 : numbers[1];
  }

  public final String getName() {
    if (name == null) {
      name = ""; // make sure name is not null
    }
    return name;
  }

  public final String getCommandError() {
    String cmdError = errors.toString();
    // Whitespace-only error text counts as no error; real text is HTML-escaped before it is
    // wrapped in the markup.
    if (cmdError.trim().length() > 0) {
      // commandError was set
      return "<bw>Invalid Cmd format:<b><i>" + PfodAppUtils.escapeHtml(cmdError) + "</bw> ";
    }
    // else no commandError
    return "";
  }

  public final int getDefaultNumber() {
    if(numbers[0] == null) {
        return 0;
    }
    return numbers[0];
  }

  public final String getNumber(int index) {
    // An out-of-range index or an unset slot gives the empty string, so encode writes an empty
    // field.
    if ((index < 0) || (index >= numbers.length)) {
      return "";
    }
    // else in range
    if (numbers[index] == null) {
         return "";
    }
    return "" + numbers[index];
  }

  public final String getString(int index) {
    return ((index < 0) || (index >= strings.length)) ? null : strings[index];
  }

  public final String getStringOrEmpty(int index) {
    return (((index < 0) || (index >= strings.length)) || (strings[index] == null)) ? "" : strings[index];
  }

  public final String getFormatError() {
    if (invalidFormat) {
      return "<bw>Invalid Format field:<b><i>" + PfodAppUtils.escapeHtml(invalidFormatText) + "</bw> ";
    }
    return "";
  }

  public final String getOption(int index0_100) { // cached values on updateDerivedState()
    // Clamps the index into 0..options.length-1. With options {Off, On}, index 5 gives On and -1
    // gives Off. Needs updateDerivedState to have run first, because the initial array is empty.
    int index = (index0_100 >= options.length) ? options.length - 1 : index0_100;
    index = (index < 0) ? 0 : index;
    return options[index];
  }

  /**
   * Recomputes everything derived from the slots: flags, options, step range and direction, the
   * clamped default, display limits, decimal digits and integerOnly. createRendered, createPlain
   * and getOption read these results, so rerun this after the slots change.
   */
  public final void updateDerivedState() {
    invalidFormat = false;
    invalidFormatText = "";
    integerOnly = false;
    if ((subtype == RowSubtype.SUBTYPE_BUTTON_NUMERIC) || (subtype == RowSubtype.SUBTYPE_LABEL_NUMERIC)) {
      // A numeric row with neither a display max nor a display min starts as integer-only.
      if ((getString(2) == null) && (getString(3) == null)) { // no range, assume integer only
        integerOnly = true;
      }
      if (getString(4) != null) {
        parseFlags(getString(4));
      }
    } else if (subtype == RowSubtype.SUBTYPE_BUTTON_TEXT || subtype == RowSubtype.SUBTYPE_LABEL_TEXT) {
      if (getString(3) != null) {
        parseFlags(getString(3));
      }
    } else { // no flags, set based on subtype
      // Subtypes without a flags slot get fixed flags: flagZ on and flagA off.
      flagZ = true; // dflt
      flagA = false;
    }
    if (subtype.hasLabel) {
      flagB = false;
    }
    options = new String[1];
    options[0] = "";
    if (subtype == RowSubtype.SUBTYPE_BUTTON_TEXT || subtype == RowSubtype.SUBTYPE_LABEL_TEXT) {
      String optionStr = (getString(2) == null) ? "" : getString(2);
      String[] op = new String[1];
      op[0] = optionStr;
      // Splitting keeps the backslash delimiters so empty entries survive: "Off\On" gives {Off,
      // On}, "A\\B" gives {A, "", B}, and a trailing backslash adds a final empty option.
      if (optionStr.length() != 0) {
        if (optionStr.contains("\\")) {
          StringTokenizer tokenizer = new StringTokenizer(optionStr, "\\", true);
          String tmp = "";
          ArrayList<String> list = new ArrayList<>();
          while (tokenizer.hasMoreTokens()) {
            String part = tokenizer.nextToken();
            if (part.equals("\\")) {
              list.add(tmp); // no trim
              tmp = ""; // reset
            } else {
              tmp = part;
            }
          }
          list.add(tmp);
          // toArray reuses op only when the list has one entry; longer lists get a new array.
          op = list.toArray(op);
        }
      }
      options = op;
      // Text rows step through option indexes, so three options give low 0 and high 2; no options
      // still gives 0..0.
      numbers[2] = 0; // low
      numbers[1]  = options.length -1; //high
      if (numbers[1]  < 0) {
        numbers[1]  = 0;
      }
    } else if (subtype == RowSubtype.SUBTYPE_BUTTON || subtype == RowSubtype.SUBTYPE_LABEL) {
      // Plain button and label rows have a single step, 0..0.
      numbers[2] = 0; // low
      numbers[1]  = 0; //high
    } else {
      if (subtype.hasImage) { // has title
        // Called only to fill cachedTitle.
        getTitle();
      }
    }
    int low = getLowValue();
    int high = getHighValue();
    reversed = false;
    // For example, low 10 and high 0 give stepCount 10 with reversed true.
    stepCount = high - low;
    if (stepCount < 0) {
      reversed = true;
      stepCount = -stepCount;
    }

    // clamp reads reversed, so this must come after reversed is set.
    numbers[0] = clamp(getDefaultNumber());

    maxValue = 100;
    minValue = 0;
    maxReached = false;
    minReached = false;
    decimalDigits = 1;
    showSign = false;
    invalidNumeric = false;
    invalidNumericText = "";
    if ((subtype == RowSubtype.SUBTYPE_BUTTON_NUMERIC) || (subtype == RowSubtype.SUBTYPE_LABEL_NUMERIC)) {
      // use display max and display min strings for displaying the value
      NumberParser p = (NumberParser) formatPoolB.get();
      String maxOdoStr = this.getString(2);
      // A failed parse keeps the default of 100 or 0 and adds a message to invalidNumericText,
      // which createRendered then shows in place of the value.
      if (p.parse(maxOdoStr)) {
        maxValue = p.value;
        maxReached = p.plusSigned;
      } else { // invalid string shown as error, use default of  100
        invalidNumeric = true;
        invalidNumericText = invalidNumericText + "\nDisplay max Invalid '" + p.error + "'";
      }
      String minOdoStr = this.getString(3);
      if (p.parse(minOdoStr)) {
        minValue = p.value;
        minReached = p.plusSigned;
      } else { // invalid string shown as error, use default of 0
        invalidNumeric = true;
        invalidNumericText = invalidNumericText + "\nDisplay min Invalid '" + p.error + "'";
      }
      if (invalidNumeric) {
        invalidNumericText = invalidNumericText + "\n";
      }
      // now work out the number of decimal digits to display
      int displayLen = 1; // check for 0
      // Digits are round(|log10(display range / steps)|) + 1. Display 0..10 over 255 steps gives
      // 10/255 ≈ 0.039 and log10 ≈ -1.41, which rounds to 1, so 2 digits; display 0..100 over 100
      // steps gives log10(1) = 0, so 1 digit.
      int jump = stepCount;
      if (jump == 0) {
        displayLen = 1;
      } else { // >0
        double value = Math.abs(maxValue - minValue);
        value = Math.log10(value / jump);
        if (value < 0) {
          value = -value;
        }
        displayLen = (int) (Math.floor(value + 0.5) + 1);
      }
      decimalDigits = displayLen;
      // A leading '+' on either display limit makes every rendered non-negative value carry '+'.
      showSign = (maxReached || minReached);
    }

    // if max and min are almost integers and the range matches the step count
    // then display integers only
    if (!invalidNumeric) {
      double roundedMax = Math.round(maxValue);
      double roundedMin = Math.round(minValue);
      double epsilon = 0.000001;
      if ((Math.abs(roundedMax - maxValue) < epsilon) &&
          (Math.abs(roundedMin - minValue) < epsilon)) {
        // are almost integers
        double value = Math.abs(maxValue - minValue);
        if ((value - epsilon < stepCount) && (stepCount < value + epsilon)) {
          // and values make an integer step
          integerOnly = true;
        }
      }
    }
  }


  /**
   * Replaced at class load by the default locale's separator, which matches what String.format
   * produces in createRendered.
   */
  public static char decimalSeparator = '.'; // dflt
  public static String decimalSuffix = decimalSeparator + "0"; // dflt
  public static final ThreadLocalFormat formatPoolA;  // parsing strings
  public static final ThreadLocalFormat formatPoolB; // valid num strings

  static {
    DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(); // use user Locale
    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
    decimalSeparator = dfs.getDecimalSeparator();
    decimalSuffix = decimalSeparator + "0";
    // formatPoolA supplies the per-thread SessionHolder used by parse, and formatPoolB the
    // per-thread number parser used by updateDerivedState.
    formatPoolA = new ThreadLocalFormat(5);
    formatPoolB = new ThreadLocalFormat(6);
  }

  /**
   * Runs the parser to the end of input, marked by a token kind of -1. Any Throwable raised while
   * tokenizing is caught and its class name and message are appended to errors, so whatever was
   * parsed before the failure stays in place.
   */
  public final void parse(String str) {
    source = new CharArrayStream(str);
    reset(); // does not reset maxReached & minReached
    String s;
    SessionHolder session = (SessionHolder) formatPoolA.get();
    try {
      Parser parser = session.parser;
      // The parser comes from a per-thread pool, so its owner and source are set again on every
      // call.
      parser.owner = this;
      parser.setSource(source);
      Token token = parser.nextToken();
      while (((BasicToken) token).kind != -1) {
        token = parser.nextToken();
      }
    } catch (Throwable t) {
      s = t.getClass().getSimpleName() + " " +
          t.getMessage();
      errors.append(s); // add to error message
    }
  }

  /**
   * Whitespace is removed and case ignored. 's' sets flagA, 't' sets flagZ and '>' sets flagB, and
   * having neither s nor t turns both on. Any other character sets invalidFormat but the
   * recognised letters still apply. "S>" gives flagA on, flagZ off and flagB on; "x" gives both on
   * plus invalidFormat; empty input restores the defaults without touching invalidFormat.
   */
  public final void parseFlags(String flagStr) {
    String flags = (flagStr == null) ? "" : flagStr;
    DisplayMetrics metrics = PfodAppUtils.displayMetrics;

    flags = flags.replaceAll("\\s", "").trim().toLowerCase(Locale.US);// remove whitespace trim() and to lower

    if (flags.length() == 0) {
      flagA = true;
      flagZ = true;
      flagB = false;
      return;
    }
    boolean hasS = false;
    boolean hasT = false;
    boolean hasGreaterThan = false;
    boolean invalid = false;
    for (int i = 0; i < flags.length(); i++) {
      if (flags.charAt(i) == 's') {
        hasS = true;
      } else if (flags.charAt(i) == 't') {
        hasT = true;
      } else if (flags.charAt(i) == '>') {
        hasGreaterThan = true;
      } else if (flags.charAt(i) == ' ') {
        // ignored
      } else {
        invalid = true;
      }
    }
    flagB = hasGreaterThan;
    if (hasS || hasT) {
      if (hasS && hasT) {
        hasS = true;
        hasT = true;
      }
    } else {
      hasS = true;
      hasT = true;
    }

    flagA = hasS;
    flagZ = hasT;

    if (invalid) {
      // The unnormalised input is kept for the error text that getFormatError shows.
      invalidFormatText = flags.length() == 0 ? flagStr : (flagStr == null ? "" : flagStr);
      invalidFormat = true;
    }
  }

  /**
   * Builds "|" + subtype marker(s) + name + flag characters + an optional "<bg name>" tag + built
   * text, then slot fields with '`' before numbers and '~' before strings. For ordinals 2 and 8
   * the tail is `default~s0~s1`high`low~s2~s3~s4, with unset values written empty.
   */
  public final String encode() {
    StringBuilder sb;
    //-------------------------------------
    // not thread safe
    //-------------------------------------
    String token = name;
    sb = new StringBuilder("|");
    String controlCode = subtype.marker;
    if (controlCode == null) {
      controlCode = "";
    }
    String hi = subtype.altMarker;
    if (hi != null) {
      controlCode = controlCode + hi;
    }
    sb.append(controlCode);
    sb.append(token);
    token = "";
    if (bangFlag) {
      if (!subtype.hasLabel) { // don't show flags for these subtypes
        token = token + "!";
      }
    }
    if (plusFlag) {
      token = token + "+";
    }
    if (atFlag) {
      token = token + "@";
    }
    if (minusFlag) {
      token = token + "-";
    }
    sb.append(token);

    token = ""; // dflt
    // tag encoded
    if (currentTag != null) {
      if (currentTag.formatName != null) {
        token = "<bg " + currentTag.formatName + ">";
      }
    }
    sb.append(token);

    sb.append(buildText());

    token = "";
    // The cases use ordinals, so reordering the RowSubtype constants changes the encoding.
    switch (subtype.ordinal()) {
      case 0:
      case 6:
      case 9:
        token = token + "~" + getStringOrEmpty(0);
        break;
      case 1:
      case 7:
        token = token + '`' + getNumber(0);
        token = token + "~" + getStringOrEmpty(0);
        token = token + "~" + getStringOrEmpty(1);
        token = token + "~" + getStringOrEmpty(2);
        token = token + "~" + getStringOrEmpty(3);
        break;
      case 2:
      case 8:
        token = token + '`' + getNumber(0);
        token = token + "~" + getStringOrEmpty(0);
        token = token + "~" + getStringOrEmpty(1);
        token = token + "`" + getNumber(1);
        token = token + "`" + getNumber(2);
        token = token + "~" + getStringOrEmpty(2);
        token = token + "~" + getStringOrEmpty(3);
        token = token + "~" + getStringOrEmpty(4);
        break;
      case 3:
      case 4:
      case 5:
        token = token + "~" + getStringOrEmpty(0);
        break;
      default:
        token = token + "~" + getStringOrEmpty(0);
        break;
    }
    sb.append(token);
    return sb.toString();
  }

  /**
   * Copies the flags, tag, markup state, empty and changed from another item, but not its name,
   * slots or subtype. A null currentTag in the source keeps this item's tag. The counts are reset
   * to 0 so later addNumber and addString calls start again at slot 0.
   */
  public final void assign(ControlItem from) {
    synchronized (LOCK) {
      this.changed = from.changed;
      this.minusFlag = from.minusFlag;
      this.bangFlag = from.bangFlag;
      this.plusFlag = from.plusFlag;
      this.atFlag = from.atFlag;
      this.empty = from.empty;
      if (from.currentTag != null) {
        currentTag = from.currentTag;
      }
      // for updating html
      if ((from.charTags != null) || (from.openTag != null) || (from.tagBody != null)) {
        this.charTags = from.charTags;
        this.openTag = from.openTag;
        this.tagBody = from.tagBody;
      }
      this.errors.setLength(0);
      this.errors.append(from.errors);
      this.stringCount = 0;
      this.numberCount = 0;
    }
  }

  // override equals and hashCode
  @Override
  public final boolean equals(Object obj) {
    // Equality and hash use only name, so items with the same name but different slots are equal;
    // name must be non-null here.
    if (!(obj instanceof ControlItem)) {
      return false;
    }
    ControlItem rid = (ControlItem) obj;
    return this.name.equals(rid.name);
  }

  @Override
  public final int hashCode() {
    return name.hashCode();
  }

  @Override
  public final void reset() {
    // parse calls this, so every parse also clears active.
    super.reset();
    active = false;
  }

  /**
   * Links newItem only when this item has no successor and newItem has none, so an existing chain
   * is never cut or spliced. Otherwise it throws IllegalStateException. Returns newItem so appends
   * can be chained.
   */
  public final ControlItem append2(ControlItem newItem) {
    synchronized (LOCK) {
      if (this.next != null) {
        throw new IllegalStateException("this.next not null " + this.next);
      }
      if (newItem.next != null) {
        throw new IllegalStateException("nextItem next not null " + newItem.next);
      }
      this.next = newItem;
      return newItem;
    }
  }

  /**
   * With noDefault the value goes into the next slot, and a null leaves the slot as it is while
   * the index still advances. Image subtypes store the value as given. Other rows choose their
   * subtype from earlier arrivals: a number first makes a text row, a number after a number makes
   * a numeric row, and a number after only strings makes a plain row.
   */
  public final void addNumber(Integer value, boolean noDefault) {
    synchronized (LOCK) {
      // called with increasing number index
      if (noDefault) {
        if (value != null) { // on error value is null
          numbers[numberCount] = value;
        }
        numberCount++;
        // Capping the index means a sixth number overwrites numbers[4].
        if (numberCount >= numbers.length) {
          // ignore extra numbers, keep the index on the last slot
          numberCount = numbers.length - 1;
        }
        return;
      }
      if (subtype.hasImage) {
        // widgets with actual title field
        numbers[numberCount] = value;
        numberCount++;
        if (numberCount >= numbers.length) {
          // ignore extra numbers, keep the index on the last slot
          numberCount = numbers.length - 1;
        }
        return;
      }
      // widgets with no actual title field

      if ((stringCount == 0) && (numberCount == 0)) {
        // first item is a number, so this is a text row
        if (kind == RowType.V2_LABEL) {
          subtype = RowSubtype.SUBTYPE_LABEL_TEXT;
        } else if (kind == RowType.V2_BUTTON) {
          subtype = RowSubtype.SUBTYPE_BUTTON_TEXT;
        }
      } else {
        // decide type of row based on what has already been parsed
        if (kind == RowType.V2_LABEL) {
          if (numberCount > 0) {
            subtype = RowSubtype.SUBTYPE_LABEL_NUMERIC;
          } else if (stringCount > 0) {
            subtype = RowSubtype.SUBTYPE_LABEL;
          } else {
            subtype = RowSubtype.SUBTYPE_LABEL_TEXT;
          }
        } else if (kind == RowType.V2_BUTTON) {
          if (numberCount > 0) {
            subtype = RowSubtype.SUBTYPE_BUTTON_NUMERIC;
          } else if (stringCount > 0) {
            subtype = RowSubtype.SUBTYPE_BUTTON;
          } else {
            subtype = RowSubtype.SUBTYPE_BUTTON_TEXT;
          }
        }
      }

      numbers[numberCount] = value;
      numberCount++;
      if (numberCount >= numbers.length) {
        // ignore extra numbers, keep the index on the last slot
        numberCount = numbers.length - 1;
      }
    }
  }

  /**
   * Mirrors addNumber: with noTitle, or for image subtypes, the value is stored directly.
   * Otherwise, while no number has arrived and at most one string has, the row becomes a plain
   * label or button, which a later addNumber may change again.
   */
  public final  void addString(String value, boolean noTitle) {
    synchronized (LOCK) {
      if (noTitle) {
        if (value != null) { // on error value is null
          strings[stringCount] = value;
        }
        stringCount++;
        if (stringCount >= strings.length) {
          // Capping the index means a seventh string overwrites strings[5].
          stringCount = strings.length - 1;
        }
        return;
      }
      if (subtype.hasImage) {
        // widgets with actual title field
        strings[stringCount] = value;
        stringCount++;
        if (stringCount >= strings.length) {
          stringCount = strings.length - 1;
        }
        return;
      }

      if ((numberCount == 0) && ((stringCount == 1) || (stringCount == 0))) {
        if (kind == RowType.V2_LABEL) {
          subtype = RowSubtype.SUBTYPE_LABEL;
        } else if (kind == RowType.V2_BUTTON) {
          subtype = RowSubtype.SUBTYPE_BUTTON;
        }
      }

      strings[stringCount] = value;
      stringCount++;
      if (stringCount >= strings.length) {
        stringCount = strings.length - 1;
      }
    }
  }

  /**
   * Gives unset slots their defaults so encode and rendering find values. strings[0] always gets
   * one. Plain label and button rows and image subtypes stop there. Ordinals 1 and 7 get default 0
   * and options "Off\On". Ordinals 2 and 8 get range 0..255.
   */
  public final void fillDefaults() {
    if (strings[0] == null) {
      strings[0] = "";
    }
    if ((subtype == RowSubtype.SUBTYPE_LABEL) || (subtype == RowSubtype.SUBTYPE_BUTTON)) {
      return;
    }
    if (subtype.hasImage) {
      return;
    }
    switch (subtype.ordinal()) {
      case 1:
      case 7:
        if (numbers[0] == null) {
          numbers[0] = 0;
        }
        if (strings[1] == null) {
          strings[1] = "";
        }
        if (strings[2] == null) {
          strings[2] = "Off\\On";
        }
        if (strings[3] == null) {
          strings[3] = "";
        }
        break;
      case 2:
      case 8:
        if (numbers[0] == null) {
          numbers[0] = 0;
        }
        if (numbers[1] == null) {
          numbers[1] = 255;
        }
        if (numbers[2] == null) {
          numbers[2] = 0;
        }
        if (strings[1] == null) {
          strings[1] = "";
        }
        if (strings[2] == null) {
          // The display max and min default to the text of the high and low numbers, for example
          // 255 and 0, so the display range equals the step range and updateDerivedState will mark
          // it integer-only.
          strings[2] = "" + numbers[1];
        }
        if (strings[3] == null) {
          strings[3] = "" + numbers[2];
        }
        if (strings[4] == null) {
          strings[4] = "";
        }
        break;
      case 3:
      case 4:
      case 5:
      case 9:
        break;

      default:
        // Subtypes not listed get every string set empty and the numbers set to 0, 255 and 0.
        int iIdx = 0;
        while (iIdx < strings.length) {
          if (strings[iIdx] == null) {
            strings[iIdx] = "";
          }
          iIdx++;
        }
        if (numbers[0] == null) {
          numbers[0] = 0;
        }
        if (numbers[1] == null) {
          numbers[1] = 255;
        }
        if (numbers[2] == null) {
          numbers[2] = 0;
        }
        break;
    }
  }

  /**
   * Bounds the value between the two ends whichever order they are in, using reversed from
   * updateDerivedState. With low 10 and high 0 (reversed), clamp(12) gives 10 and clamp(-3) gives
   * 0.
   */
  public final int clamp(int aValue) {
    int min = reversed ? getHighValue() : getLowValue();
    int max = reversed ? getLowValue() : getHighValue();
    return Math.min(Math.max(aValue, min), max);
  }

  /**
   * Returns the item to its pre-parse state: kind V2_LABEL, subtype SUBTYPE_LABEL, flags off,
   * every slot null and both counts 0. Name, errors and derived fields are left untouched.
   */
  public final void reset2() {
    synchronized (LOCK) {
      plusFlag = false;
      atFlag = false;
      minusFlag = false;
      bangFlag = false;

      empty = false;
      numberCount = 0;
      stringCount = 0;

      kind = RowType.V2_LABEL;
      subtype = RowSubtype.SUBTYPE_LABEL; // dflt
      for (int iIdx = 0; iIdx < numbers.length; iIdx++) {
        numbers[iIdx] = null;
      }
      for (int iIdx = 0; iIdx < strings.length; iIdx++) {
        strings[iIdx] = null;
      }
    }
  }

  // creates a new independent copy of this item
  public final ControlItem copy() {
    // Builds a detached item: copyFields, then name, kind, subtype, cached title, changed, slot
    // contents in new arrays and counts, with next left null.
    synchronized (LOCK) {
      ControlItem newItem = new ControlItem();
      copyFields(this, newItem);
      newItem.name = this.name;
      newItem.kind = this.kind;
      newItem.subtype = this.subtype;
      newItem.cachedTitle = this.cachedTitle;
      newItem.changed = this.changed;

      for (int iIdx = 0; iIdx < numbers.length; iIdx++) {
        newItem.numbers[iIdx] = this.numbers[iIdx];
      }
      for (int iIdx = 0; iIdx < strings.length; iIdx++) {
        newItem.strings[iIdx] = this.strings[iIdx];
      }

      newItem.numberCount = this.numberCount;
      newItem.stringCount = this.stringCount;
      copyTo(newItem);
      return newItem;
    }
  }

  /**
   * Counts this item and every item after it, so the result is at least 1.
   */
  public final int chainLength() {
    synchronized (LOCK) {
      int len = 0;
      ControlItem item = this;
      while (item != null) {
        len++;
        item = item.next;
      }
      return len;
    }
  }

  /**
   * Parses the formatted value and strings[1], joined by '|', into text. The character at the
   * index the formatter reports is then replaced with the scaled value; if the index lies outside
   * the text, the value is appended instead.
   */
  public final SpannedText createRendered(int value) {
    // render the text with a placeholder for the value, then put the scaled value in its place
    String value2String = getFormattedValue();
    String tmpStr = value2String + "|" + strings[1];
    SpannedText tmpRend = TextFormatter.parseText(tmpStr);

    String newValue2StrUsed = "0";
    if (invalidNumeric) {
      newValue2StrUsed = invalidNumericText;
    } else {
      // scale value from low..high to minValue..maxValue
      int value2 = value;
      // Unboxes numbers[2] and numbers[1] directly, so both must be set, as fillDefaults does.
      int low = numbers[2];
      int deltaSetPoint = value2 - low;
      int high = numbers[1];
      int scale = high - low;
      // A linear map from the step range onto the display range: value 128 with low 0, high 255
      // and display 0..10 gives 10/255 × 128 ≈ 5.02.
      double tmpSetPoint = ((maxValue - minValue) / scale) * deltaSetPoint;
      tmpSetPoint += this.minValue;
      String aStr = "";
      boolean formatFailed = false;

      boolean isZero = (tmpSetPoint == 0);
      double absValue = Math.abs(tmpSetPoint);
      newValue2StrUsed = "0" + decimalSuffix;

      if (!isZero && (absValue != 0)) {
        // Magnitudes above 100000 or below 0.00001 use scientific notation with decimalDigits
        // digits.
        if ((absValue > 100000) || (absValue < 0.00001)) {
          // scientific
          try {
            newValue2StrUsed = String.format("%." + decimalDigits + "E", tmpSetPoint);
          } catch (Throwable t) {
            newValue2StrUsed = newValue2StrUsed + tmpSetPoint + " BadFormat";
            formatFailed = true;
          }
        } else {
          try {
            int decDigits = decimalDigits;
            // Integer-only rows format with no decimal digits at all.
            if (integerOnly) {
              decDigits = 0;
            }
            newValue2StrUsed = String.format("%." + decDigits + "f", tmpSetPoint);
            char sep = decimalSeparator;
            // With 2 digits, "5.00" trims to "5." and becomes "5.0", while "5.02" and "5.20" stay
            // as they are.
            if (newValue2StrUsed.contains("" + sep)) {
              String toTest = newValue2StrUsed.replaceAll("0+$", "");// trim all trailing 0s
              if (toTest.endsWith("" + sep)) {
                // then no decimal digits
                if (integerOnly) {
                  // remove decimal separator
                  newValue2StrUsed = toTest.substring(0, toTest.length() - 1);
                } else {
                  // else leave 0 after decimal point
                  newValue2StrUsed = toTest + "0";
                }
              }
            }
          } catch (Throwable t) {
            newValue2StrUsed = newValue2StrUsed + tmpSetPoint + " BadFormat";
            formatFailed = true;
          }
        }
      } else {
        // 0 value
        if (integerOnly) {
          newValue2StrUsed = "0";
        }
      }
      // a value that shows only zeros is displayed without a minus sign
      aStr = newValue2StrUsed.replace('0', ' ');
      aStr = aStr.replace('.', ' ');
      aStr = aStr.replace(',', ' '); // just in case
      aStr = aStr.replace('-', ' '); // strip off minus
      aStr = aStr.trim();
      // For example, "-0.00" strips to nothing and so becomes "0.00"; output from a failed format
      // is left as it is.
      if (!formatFailed && aStr.length() == 0) { // all digits and decimal point and negative were stripped
        newValue2StrUsed = newValue2StrUsed.trim();
        if (newValue2StrUsed.startsWith("-")) {
          newValue2StrUsed = newValue2StrUsed.substring(1);
        }
      }
      // A non-negative value, including zero, gets a leading '+' when showSign is on.
      if (showSign && !formatFailed) {
        if (!newValue2StrUsed.startsWith("-")) {
          newValue2StrUsed = "+" + newValue2StrUsed;
        }
      }
    }
    SpannedText render = new SpannedText();
    render.index = tmpRend.index;
    SpannableStringBuilder tmp = new SpannableStringBuilder((tmpRend.getText()));
    render.text = tmp;
    int index = tmpRend.index;
    int tmpLen = tmp.length();
    if ((index < 0) || (index >= tmpLen)) {
      render.text.insert(tmpLen, newValue2StrUsed);
    } else {
      render.text.replace(index, index + 1, newValue2StrUsed);
    }
    return render;
  }

  @Override
  public final String toString() {
    return name + "~" + getFormattedValue();
  }

  // returns the formatted value followed by the selected option and strings[1]
  public final SpannedText createPlain(int index0_100) {
    String aStr = getFormattedValue();
    // Unlike createRendered, no value is substituted; index0_100 only selects an option.
    aStr = aStr + getOption(index0_100);
    aStr = aStr + strings[1];
    SpannedText render = TextFormatter.parseText(aStr);
    return render;
  }

  /**
   * With no tag the colour passes through; the BLACK_OR_WHITE tag passes it to j_2.j0; any other
   * tag returns its own rgb and ignores the input.
   */
  public final int mapValue(int color) {
    int newColor = color;
    if (currentTag == null) {
      return color;
    } else if (currentTag == Colour.BLACK_OR_WHITE) {
      return androidx.activity.j_2.j0(newColor);
    }
    newColor = currentTag.rgb;
    return newColor;
  }


}
