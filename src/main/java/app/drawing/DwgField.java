/*
 * Turns one drawing-command line, already split into ~ string params, parsed ` integer params and
 * the raw ` texts, into a concrete DwgField subclass picked by CommandType ordinal. The static
 * create builds the item and then runs layered checks; a problem is stored as text in errorMsg
 * instead of being thrown, and hasError gates later steps such as getFields. A second create
 * rebuilds an item from flat stored values without any checks. Each item's position is vCol and
 * vRow mapped through baseScaling plus baseCol and baseRow, and that base comes from a
 * constructor, configure (session), linkAction (parent), or the defaults applied by update or
 * draw. For an item with an error, draw logs it and stacks labels on the bitmap, using the static
 * drawCount and nextY shared by every item, so only the first error drawn adds the header.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.activity.j_2;

import app.connection.PfodAppUtils;

import app.connection2.ConnectionData;
import app.connection2.Colour;
import app.connection2.CsvNumericUtils;

import app.ui.CommandType;
import app.ui.DrawingSession;
import app.ui.ImageUtils;

import java.util.StringTokenizer;

public abstract class DwgField {
    /**
     * The four colour constants OR in 0xFF000000, which forces the top (alpha) byte to 0xFF so
     * Paint draws them opaque whatever that byte held.
     */
    public static final int BLACK_COLOR = Colour.BLACK.rgb | 0xFF000000;
    public static final int RED_COLOR = Colour.RED.rgb | 0xFF000000;
    /**
     * Same opaque-alpha treatment for the colour used on error notes and error lines.
     */
    public static final int NOTE_COLOR = j_2.y0("FFFF87") | 0xFF000000;
    public static final int WHITE_COLOR = Colour.WHITE.rgb | 0xFF000000;
    /**
     * Bold italic face used for the error header, the per-item format-error line and each error
     * line.
     */
    public static final Typeface headerTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);

    /**
     * Counts error draws across all items. Only a draw that sees zero draws the header and resets
     * nextY, so the header appears once until the count is set back to 0.
     */
    public static int drawCount = 0;
    // x offset of the error labels
    public static int startY = 10;
    // next Y is saved and used for next label when drawing the error list
    public static int nextY = 0;

    /**
     * When there is no error, draw returns the bitmap if this is true and null if it is false;
     * linkAction copies it from the parent (NumberItem always gets true), and getFields writes it
     * as Y or N.
     */
    public boolean keepEmpty;
    /**
     * First parsing problem found, possibly several lines joined by \n; null means the item is
     * valid, and getFields refuses to flatten an item whose value is not null.
     */
    public String errorMsg;
    public String title;
    /**
     * Parsed ` integer values, with a null entry wherever the matching text was not an integer;
     * create compares it against textFields to report bad integers and then sets it to null.
     */
    public Integer[] integerParams;

    public RectF bounds;
    /**
     * Scratch rectangle reused by drawLabel for every label it measures and fills.
     */
    public Rect textBounds;
    public String fieldName;
    public String alignment;
    /**
     * Relative position and size; absoluteCol and absoluteRow map vCol and vRow through the base
     * transform, and placeholders in the *Var fields can stand in for them.
     */
    public float vRow;
    public float vCol;
    public float vHeight;
    public float vWidth;
    public int intValue;
    public DwgField next;
    public Colour colour;   // null if not used or parsing error
    /**
     * Base transform applied to vCol and vRow: absolute = v * baseScaling + base.
     */
    public double baseRow;
    public double baseCol;
    public float baseScaling;
    public boolean baseSet;  // base values already assigned

    // 'c' or 'r' placeholders, null if the value is a number
    public String rowVar;
    /**
     * pickAxisValue swaps in the current col or row when one of these holds a key; writeVars
     * copies all five out in row, col, height, width, text order.
     */
    public String colVar;
    public String heightVar;
    public String widthVar;
    public String textVar;

    /**
     * Item index from the ` field; getIdxValue counts only positive values as indexed.
     */
    public Integer idx;

    /**
     * Defaults to an item with no base (baseSet false), unit vRow, vCol and size, and colour
     * BLACK; the earlier null assignment to colour is replaced by the last line.
     */
    public DwgField() {
        keepEmpty = false;
        errorMsg = null;
        title = "";
        integerParams = null;
        bounds = new RectF();
        textBounds = new Rect();
        fieldName = "";
        alignment = "";
        vRow = 1.0f;
        vCol = 1.0f;
        vHeight = 1.0f;
        vWidth = 1.0f;
        intValue = 0;
        next = null;
        colour = null;
        baseRow = 0.0;
        baseCol = 0.0;
        baseScaling = 1.0f;
        baseSet = false;
        rowVar = null;
        colVar = null;
        heightVar = null;
        widthVar = null;
        textVar = null;
        idx = null;
        colour = Colour.BLACK;
    }

    // for parsing csv, parses colour, idx, vCol and vRow
    // each subclass parses the rest of its fields
    public DwgField(String[] fields, Integer[] integerParams, boolean indexed, boolean parseVars) {
        // Slot layout assumed here: the colour text at getRowIndex() (1 by default), vCol at
        // getColIndex() (4) and vRow at getRowVarIndex() (5); subclasses can move them by
        // overriding. Parsing stops at the first error and leaves later members at their defaults,
        // so a bad colour returns before idx, vCol and vRow are set.
        keepEmpty = false;
        errorMsg = null;
        title = "";
        this.integerParams = null;
        bounds = new RectF();
        textBounds = new Rect();
        fieldName = "";
        alignment = "";
        vRow = 1.0f;
        vCol = 1.0f;
        vHeight = 1.0f;
        vWidth = 1.0f;
        intValue = 0;
        next = null;
        colour = null;
        baseScaling = 1.0f;
        baseSet = false;
        rowVar = null;
        colVar = null;
        heightVar = null;
        widthVar = null;
        textVar = null;
        this.integerParams = integerParams;
        baseRow = 0.0;
        baseCol = 0.0;
        // getItemType is abstract and is called from this constructor, so a subclass override runs
        // before that subclass's own field initialisers. Its result must not depend on them.
        CommandType itemType = getItemType();
        if ((itemType != CommandType.ERASE)  && (itemType != CommandType.ERASE_LOADED) && (itemType != CommandType.INDEXED) &&
                (itemType != CommandType.NO_COLOUR)) {   // these types have no colour field
            String cVal;
            // A negative index from an override means the item has no colour slot: cVal stays null
            // and isBlank(null) is true, so colour ends up null with no error.
            int cIdx = getRowIndex(); // index of the colour field
            if (cIdx < 0) {
                this.colour = null;
                cVal = null;
            } else {
                cVal = getOrEmpty(fields, cIdx);
                // A blank colour cell also leaves colour null without error. Only non-blank text
                // for which the c1 call yields null is reported, and the constructor then returns
                // early.
                if (cVal.trim().length() == 0) {
                    this.colour = null;
                } else {
                    this.colour = j_2.c1(cVal, null, null);
                }
            }
            if ((colour == null) && (!isBlank(cVal))) {
                errorMsg = "'" + cVal + "' is not a colour";
                return;
            }
        }
        // extract the idx via integerParams[0]
        if (!indexed) {
            idx = null;
        } else {
            // When indexed, integerParams[0] must already hold the parsed index; it is null when
            // the ` text was not an integer, and the default case of create reports that.
            idx =  integerParams[0];  // already parsed
        }

        // assign vCol and vRow, can be 'c' or 'r' placeholders
        if ((getColIndex() >= 0) && (getRowVarIndex() >= 0)) {
            vCol = 0.0f;
            String dataStr = getOrEmpty(fields, getColIndex());
            if (!isBlank(dataStr)) {
                String varKey = parseAxisKey(getOrEmpty(fields, getColIndex()));
                // 'c' or 'r' is kept as a placeholder only when parseVars is set; otherwise the
                // text goes to the number parser and a null result is reported as not a vCol
                // number. Example: " c " with parseVars stores colVar "c" and leaves vCol at 0.
                if (parseVars && (varKey != null)) {
                    colVar = varKey; // special value 'c' or 'r'
                } else {
                    Double value = parseOptionalDouble(fields, getColIndex(), false);
                    if (value == null) {
                        errorMsg = "'~" + getOrEmpty(fields, getColIndex()) + "' \nis not a vCol number";
                        return;
                    } else {
                        vCol = value.floatValue();
                    }
                }
            }
            // vRow follows the same rules as vCol but is read from getRowVarIndex().
            vRow = 0.0f;
            dataStr = getOrEmpty(fields, getRowVarIndex());
            if (!isBlank(dataStr)) {
                String varKey = parseAxisKey(getOrEmpty(fields, getRowVarIndex()));
                if (parseVars && (varKey != null)) {
                    rowVar = varKey; // special value 'c' or 'r'
                } else {
                    Double value = parseOptionalDouble(fields, getRowVarIndex(), false);
                    if (value == null) {
                        errorMsg = "'~" + getOrEmpty(fields, getRowVarIndex()) + "' \nis not a vRow number";
                        return;
                    } else {
                        vRow = value.floatValue();
                    }
                }
            }
        }
    }

    /**
     * Builds an item from stored values instead of CSV text. The base is taken as given and
     * baseSet is always true, so configure and linkAction will not replace it. vValues needs at
     * least two entries, vCol then vRow; a null colourName leaves colour null, as does a name for
     * which the c1 call yields null, and no error is recorded in either case.
     */
    public DwgField(boolean keepOnSend1, double baseCol1, double baseRow1, float baseScaling1, String colourName, Integer idx1, float []vValues) {
        keepEmpty = false;
        errorMsg = null;
        title = "";
        integerParams = null;
        bounds = new RectF();
        textBounds = new Rect();
        fieldName = "";
        alignment = "";
        vRow = 1.0f;
        vCol = 1.0f;
        vHeight = 1.0f;
        vWidth = 1.0f;
        intValue = 0;
        next = null;
        colour = null;
        baseRow = 0.0;
        baseCol = 0.0;
        baseScaling = 1.0f;
        baseSet = false;
        rowVar = null;
        colVar = null;
        heightVar = null;
        widthVar = null;
        textVar = null;
        Colour colour1 = null;
        if (colourName != null) {
            colour1 = j_2.c1(colourName, null, null);
        }

        baseCol = baseCol1;
        baseRow = baseRow1;
        baseScaling = baseScaling1;
        baseSet = true;
        colour =  colour1;
        idx = idx1;

        vCol = vValues[0];
        vRow = vValues[1];
        keepEmpty = keepOnSend1;
    }

    // leaves all fields at their Java defaults
    public DwgField(int ignored) {
    }

    // create a DwgField and parse and store the appropriate params for this item type
    public static DwgField create(String title, boolean indexed, boolean parseVars, Integer[] integerParams_, String[] strParams, String []textFields) {
        // an empty line has neither integer nor string params
        boolean tIsMissing = true;
        // A line whose integer and string params are all null counts as empty and yields null;
        // textFields is not consulted, so callers must handle a null return.
        for (int i1 = 0; i1 < integerParams_.length; i1++) {
            if (integerParams_[i1] != null) {
                tIsMissing = false;
                break;
            }
        }
        if (tIsMissing) {
            for (int i1 = 0; i1 < strParams.length; i1++) {
                if (strParams[i1] != null) {
                    tIsMissing = false;
                    break;
                }
            }
        }
        if (tIsMissing) {
            return null; // invalid/empty line
        }
        DwgField field;
        // strParams[0] is the type name. An unknown or blank name builds a SimpleItem whose
        // error lists the valid types, leaving out UNLISTED and blank names.
        String typeStr = strParams[0];
        CommandType type = CommandType.fromName(typeStr);
        // An unknown type still builds a SimpleItem, with parseVars false, so that the error can
        // be drawn like any other item.
        if (type == null) {
            // invalid type
            field = new SimpleItem(strParams, integerParams_, indexed, false);
            // getOrEmpty maps a null name to the empty string, which after trimming produces the
            // missing-type message instead of the list of valid types.
            String str = getOrEmpty(strParams,0);
            CommandType type2 = CommandType.fromName(str);
            if (type2 == null) {
                str = str.trim();
                if (str.length() == 0) {
                    field.errorMsg = "Dwg type is missing.";
                } else {
                    // The help text appends each listed type's name followed by a space, so it
                    // reads "'foo' is not a dwg type." and then the names on the following line.
                    str = "'" + strParams[0] + "' is not a dwg type.\n Valid types:\n   ";
                    for (int v = 0; v < CommandType.ALL_TYPES.length; v++) {
                        CommandType t = CommandType.ALL_TYPES[v];
                        if (t == CommandType.UNLISTED) {continue;} // not listed
                        if (t.typeName.trim().length() > 0) str = str + CommandType.ALL_TYPES[v].typeName + " ";
                    }
                    field.errorMsg = str;
                }
            }
        }
        else {
            // cases follow the CommandType declaration order
            switch (type.ordinal()) {
                case 0: {
                    PlaceholderShape place = new PlaceholderShape(strParams, integerParams_, indexed, parseVars);
                    field = place;
                    // Placement item: strParams[1] and [2] hold the ~col and ~row base and [3]
                    // holds the scaling. drawOrder is also the index of the first ~ slot that must
                    // be empty: 2 without a base, 4 with one. This type takes no ` field, so idx
                    // is cleared and any textFields[0] is an error.
                    place.scaling = 1.0f;
                    Double yBase = 0.0;
                    place.xBase = 0.0;
                    place.yBase = 0.0;
                    place.drawOrder = 2;
                    field.idx = null;
                    if (textFields[0] != null) {
                        String tStr =  "' `" + textFields[0] + "' \n"
                                + " ` "  + "not allowed \nin " +  CommandType.PLACE ;
                        field.errorMsg = tStr;
                        break;
                    }
                    int scalingIdx;
                    // No ~col at all means no base and scaling 1, so a scaling-range error on this
                    // path would quote strParams[1].
                    if ((strParams.length >= 1) && (strParams[1] == null)) {
                        // no base or scaling field
                        field.baseSet = false;
                        place.xBase = 0.0;
                        place.yBase = 0.0;
                        place.scaling = 1.0f;
                        scalingIdx = 1;
                    } else if ((strParams.length >= 3) && (strParams[2] != null)) {
                        scalingIdx = 3;
                        place.drawOrder = 4;
                        field.baseSet = true;
                        Double xBase;
                        String xValStr = getOrEmpty(strParams, 1).trim();
                        if ((xValStr == null) || (xValStr.length() == 0)) {
                            // yBase still holds its initial 0.0 here, so a blank ~col defaults to
                            // 0.0; a blank ~row keeps the same 0.0 below.
                            xBase = yBase; // default value 0.0
                        } else {
                            xBase = CsvNumericUtils.parseDouble(xValStr);
                        }

                        String yValStr = getOrEmpty(strParams, 2).trim();
                        if ((yValStr != null) && (yValStr.length() != 0)) {
                            yBase = CsvNumericUtils.parseDouble(yValStr);
                        }

                        if ((xBase == null) || (yBase == null)) {
                            String tStr =  "' ~" + getOrEmpty(strParams, 1) + " ~" +
                                    getOrEmpty(strParams, 2) +
                                    "' \n~col or ~row not a valid number" +"\n" +
                                    "in " +  CommandType.PLACE;
                            field.errorMsg = tStr;
                            break;
                        }
                        place.xBase = xBase;
                        place.yBase = yBase;
                        place.scaling = 1.0f;
                        // Scaling is optional. A blank [3] keeps 1.0, and parseOptionalDouble with
                        // nullOK true also gives 1.0 for a null entry.
                        if (!isBlank(getOrEmpty(strParams, 3)) && strParams.length > 3) {
                            Double sValue = parseOptionalDouble(strParams, 3, true);

                            if (sValue == null) {
                                field.errorMsg = "'~" + getOrEmpty(strParams, 3) + "' \nis not a valid scaling number";
                                break;
                            }
                            place.scaling = sValue.floatValue();
                        }
                    } else {
                        // ~col is given but [2] is null, so the missing ~row is reported while
                        // xBase and yBase stay 0.0 and scaling stays 1.0.
                        if ((strParams.length >= 3) && (strParams[2] == null)) {
                            String tStr =  "' ~" + getOrEmpty(strParams, 1) + "' \n"
                                    + " missing ~row \nin " +  CommandType.PLACE;
                            field.errorMsg = tStr;
                        }
                        scalingIdx = 1;
                    }

                    // Accepted scaling runs from 0.0001 to 10000.0 inclusive; for example 0.00005
                    // or 20000 fail, and the message quotes the text at scalingIdx.
                    double baseSC =  place.scaling;
                    if ((baseSC < 0.0001) || (baseSC > 10000.0 )) {
                        field.errorMsg = "'~"  + getOrEmpty(strParams,scalingIdx) + "' \n"
                                + "is not in valid scaling range" +"\n" +
                                "  Valid range is 0.0001 to 10000.0";
                        break;
                    }

                    // A non-null ~ slot at drawOrder means more fields than this type accepts.
                    if (strParams.length > place.drawOrder && strParams[place.drawOrder] != null) {
                        // extra ~ fields
                        field.errorMsg = "'~" + getOrEmpty(strParams,place.drawOrder) + "' \n"
                                + "extra ~ fields not allowed \nin " +  CommandType.PLACE;
                    }
                    break;
                }
                case 1:
                    field = new LoadCommand(strParams, integerParams_, indexed, parseVars, type);
                    break;
                case 2:
                    field = new CircleShape(strParams, integerParams_, indexed, parseVars);
                    break;
                case 3:
                    field = new ImageDwgItem(strParams, integerParams_, indexed, parseVars);
                    break;
                case 4:
                    field = new ArcShape(strParams, integerParams_, indexed, parseVars);
                    break;
                case 5:
                    field = new FilledCircleShape(strParams, integerParams_, indexed, parseVars);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    field = new RectShape2(strParams, integerParams_, indexed, parseVars, type);
                    break;
                case 14:
                    field = new LineItem(strParams, integerParams_, indexed, parseVars);
                    // The line size comes from strParams[2] and [3] through parseSize. A seventh ~
                    // field at [6] is checked only after that succeeds, so a size error keeps its
                    // own message.
                    if (field.parseSize(strParams, parseVars)) {
                        if (strParams.length > 6 && strParams[6] != null) {
                            // extra ~ field after last field
                            field.errorMsg = "'~" + getOrEmpty(strParams, 6) + "' \n" + "extra ~ field after vRowOffset";
                            break;
                        }
                    }
                    break;
                case 15: {
                    TextItem textItem = new TextItem(strParams, integerParams_, indexed, parseVars);
                    field = textItem;
                    // Text item: [2] is the name and [5] the alignment, of which only the first
                    // character after trimming counts, with blank meaning C. Example: "Left" gives
                    // "L", and "x" gives an alignment error.
                    textItem.textScale = 58.0f;
                    field.fieldName = getOrEmpty(strParams,2); // name field
                    String textParam = getOrEmpty(strParams,5); // alignment param
                    String tStr5 = textParam;
                    tStr5 = tStr5.trim();
                    if (tStr5.length() == 0) {
                        field.alignment = "C";
                    } else {
                        field.alignment = ""+tStr5.charAt(0);
                    }
                    char aChar = field.alignment.charAt(0);
                    if ((aChar != 'C') && (aChar != 'R') && (aChar != 'L')) {
                        field.errorMsg = "'~"+textParam+"' \n"+"alignment not C L or R";
                        break;
                    }
                    if (strParams.length > 6 && strParams[6] != null) {
                        // extra ~ field after last field
                        field.errorMsg = "'~"+getOrEmpty(strParams,6)+"' \n"+"extra ~ field after text";
                        break;
                    }
                    break;
                }
                case 16: {
                    NumericItem display = new NumericItem(strParams, integerParams_, indexed, parseVars);
                    field = display;
                    // Numeric display defaults: value range 0 to 1, 2 decimals, no units, display
                    // range 0.0 to 1.0. Its ~ slots are [2] name, [5] units, [6] display max, [7]
                    // display min and [8] alignment, and [9] must be empty.
                    display.textSize = 58.0f;
                    display.maxValue = 1;
                    display.minValue = 0;
                    display.decimals = 2;
                    display.units = "";
                    Double defaultMax = display.displayMax = 1.0;
                    Double defaultMin = display.displayMin = 0.0;
                    field.fieldName = getOrEmpty(strParams, 2); // name field
                    String textParam = getOrEmpty(strParams, 8); // alignment param
                    String tStr8 = textParam.trim();
                    if (tStr8.length() == 0) {
                        field.alignment = "C";
                    } else {
                        field.alignment = "" + tStr8.charAt(0);
                    }
                    char aChar = field.alignment.charAt(0);
                    if ((aChar != 'C') && (aChar != 'R') && (aChar != 'L')) {
                        field.errorMsg = "'~" + textParam + "' \n" + "alignment not C L or R";
                        break;
                    }
                    if (strParams.length > 9 && strParams[9] != null) {
                        // extra ~ field after last field
                        field.errorMsg = "'~" + getOrEmpty(strParams, 9) + "' \n" + "extra ~ field after text";
                        break;
                    }
                    // The value, max, min and decimals integers sit at valueIdx to valueIdx+3,
                    // shifted by one when the first slot holds `idx, so integerParams_ needs at
                    // least valueIdx+4 entries. With parseVars the value may be 'c' or 'r'
                    // instead, stored in textVar.
                    int valueIdx = indexed ? 1 : 0; // skip the idx param
                    if (parseVars) {
                        String varKey = parseAxisKey(textFields[valueIdx]);
                        if (varKey != null) {
                            field.textVar = varKey; // special value 'c' or 'r'
                        } else if (integerParams_[valueIdx] != null) {
                            field.intValue = integerParams_[valueIdx];
                        }
                    } else if (integerParams_[valueIdx] != null) {
                        field.intValue = integerParams_[valueIdx];
                    }
                    if (integerParams_[valueIdx + 1] != null) {
                        display.maxValue = integerParams_[valueIdx + 1];
                    }
                    if (integerParams_[valueIdx + 2] != null) {
                        display.minValue = integerParams_[valueIdx + 2];
                    }
                    if (integerParams_[valueIdx + 3] != null) {
                        display.decimals = integerParams_[valueIdx + 3];
                    }
                    // decimals is clamped to -6..6, so 9 becomes 6 and -8 becomes -6.
                    if (display.decimals > 6) {
                        display.decimals = 6;
                    }
                    if (display.decimals < -6) {
                        display.decimals = -6;
                    }
                    display.units = getOrEmpty(strParams, 5);
                    // A blank display max or min keeps its default. Otherwise the assignment
                    // inside the condition stores the parsed value, and a null result means the
                    // text was not a number.
                    if (getOrEmpty(strParams, 6).trim().length() == 0) {
                        display.displayMax = defaultMax;
                    } else if ((display.displayMax = parseOptionalDouble(strParams, 6, false)) == null) {
                        field.errorMsg = "'~" + getOrEmpty(strParams, 6) + "' \nis not a displayMax number";
                    }
                    if (getOrEmpty(strParams, 7).trim().length() == 0) {
                        display.displayMin = defaultMin;
                        break;
                    }
                    if ((display.displayMin = parseOptionalDouble(strParams, 7, false)) == null) {
                        field.errorMsg = "'~" + getOrEmpty(strParams, 7) + "' \nis not a displayMin number";
                    }
                    break;
                }
                case 18:
                    field = new RectDwgItem(strParams, integerParams_, indexed, parseVars);
                    break;
                case 19:
                    field = new TouchZoneItem(strParams, integerParams_, indexed, parseVars);
                    break;
                case 20:
                    field = new ListItem(title, indexed, integerParams_, strParams, textFields);
                    break;
                case 21:
                    field = new CommandDwgItem(title, indexed, integerParams_, strParams, textFields);
                    break;
                case 25:
                    field = new LoadFileElement(strParams, integerParams_, indexed, parseVars);
                    // This erase-loaded item never accepts an index; the two messages differ only
                    // in whether the ` text is quoted.
                    if (indexed) {
                        if (textFields.length > 0 && textFields[0] != null) {
                            field.errorMsg = "' `" + textFields[0] + "' \nindex not allowed \n"
                                    + "in " + CommandType.ERASE_LOADED + "\n use ~loadCmd for dwg item.";
                        } else {
                            field.errorMsg = " index not allowed \n"
                                    + "in " + CommandType.ERASE_LOADED + "\n use ~loadCmd for dwg item.";
                        }

                    } else {
                        // Without an index, the only ~ field allowed is the name at [1], and no `
                        // field is allowed.
                        if (strParams.length > 2 && strParams[2] != null) {
                            field.errorMsg = "'~" + getOrEmpty(strParams,2) + "' \nextra ~ fields not allowed when \n"
                                    + "using " + CommandType.ERASE_LOADED + " by ~loadCmd\n" + "for " + CommandType.LOADED ;

                            break;
                        }
                        if (textFields.length > 0 && textFields[0] != null) {
                            field.errorMsg = "' `" + textFields[0] + "' \n ` fields not allowed when \n"
                                    + "in " + CommandType.ERASE_LOADED + " by ~loadCmd\n"
                                    + "for " + CommandType.LOADED ;
                            break;
                        }
                        // there should be just a name field "~name"
                        String name = getOrEmpty(strParams,1);
                        field.fieldName = name;

                        if (field.fieldName.trim().length() == 0) {
                            field.errorMsg = "need to \n"
                                    + "  ~loadCmd\n" + "for " + CommandType.ERASE_LOADED;
                            break;
                        } else {
                            field.fieldName = field.fieldName.trim();
                            // A name that parses as a number is rejected. If it is also an integer
                            // after stripPlusPrefix, the message suggests the ` form: "5" gets the
                            // suggestion "use `5", while "2.5" gets none because parseInt fails.
                            Double d = CsvNumericUtils.parseDouble(field.fieldName);
                            if (d != null) {
                                field.errorMsg = "'~"+field.fieldName+"' \n ~loadCmd field cannot be a number\n"
                                        + " to erase " + CommandType.LOADED ;

                                // suggest `idx if the name is an integer
                                Integer idx2 = null;
                                try {
                                    idx2 = Integer.parseInt(PfodAppUtils.stripPlusPrefix(field.fieldName));
                                } catch (NumberFormatException nfe) {
                                    // ignore
                                }
                                if (idx2 != null) {
                                    field.errorMsg += "\n use `" + field.fieldName + " to erase a dwg item";
                                }
                                break;
                            }
                        }
                    }
                    break;
                case 26:
                    // Index-only item: built with parseVars false, must be indexed, and takes no ~
                    // field after the type.
                    field = new IndexItem(strParams, integerParams_, indexed, false);
                    if (!indexed) {
                        field.errorMsg = CommandType.INDEXED + " must have `idx";
                        break;
                    }
                    if (strParams.length > 1 && strParams[1] != null) {
                        field.errorMsg = "'~" + getOrEmpty(strParams, 1) + "' \n ~fields not allowed";
                    }
                    break;
                case 27:
                    field = new RangeItem(strParams, integerParams_, indexed, textFields, parseVars);
                    break;
                case 28:
                    field = new NumberItem(strParams, integerParams_, indexed, textFields, parseVars);
                    break;
                case 29:
                    field = new InsertDwgCmdItem(strParams, integerParams_, indexed, textFields, parseVars);
                    break;
                case 30:
                    field = new DwgItem(strParams, integerParams_, indexed, textFields, parseVars);
                    break;
                default: // `idx or ~cmd
                    field = new CommandElement(strParams, integerParams_, indexed, parseVars);
                    // Erase by index checks, in order, for an extra ~ field, an extra ` field, an
                    // index that did not parse as an integer, and an index of 0 or less; the first
                    // check that matches sets the message.
                    if (indexed) {
                        if (strParams.length > 1 && strParams[1] != null) {
                            field.errorMsg = "'~" + getOrEmpty(strParams, 1) + "' \nextra ~ fields not allowed when \n"
                                    + "using " + CommandType.ERASE + " by `idx for dwg item.";
                        } else
                        if (textFields.length > 1 && textFields[1] != null) {
                            field.errorMsg = "' `" + textFields[1] + "' \nextra ` fields not allowed when \n"
                                    + "in " + CommandType.ERASE + " by `idx for dwg item.";
                        } else if (field.idx == null) {
                            field.errorMsg = "' `" + textFields[0] + "' \n`idx must be an integer";
                        } else if (field.idx <= 0) {
                            field.errorMsg = "' `" + textFields[0] + "' \n`idx must be > 0";
                        }
                    } else {
                        // Erase by name follows the same rules as the erase-loaded case: no ~
                        // field after [1], no ` field, and a non-blank name that is not a number.
                        if (strParams.length > 2 && strParams[2] != null) {
                            field.errorMsg = "'~" + getOrEmpty(strParams, 2) + "' \nextra ~ fields not allowed when \n"
                                    + "using " + CommandType.ERASE + " by ~cmd\n" + "for " + CommandType.CMD_ITEM;

                        }  else
                        if (textFields.length > 0 && textFields[0] != null) {
                            field.errorMsg = "' `" + textFields[0] + "' \n ` fields not allowed when \n"
                                    + "in " + CommandType.ERASE + " by ~cmd\n"
                                    + "for " + CommandType.CMD_ITEM;

                        } else {
                            String name = getOrEmpty(strParams, 1);
                            field.fieldName = name;
                            if (field.fieldName.trim().length() == 0) {
                                field.errorMsg = "need to specify either \n"
                                        + " `idx  or  ~cmd\n" + "for " + CommandType.ERASE;
                            } else {
                                field.fieldName = field.fieldName.trim();
                                Double d = CsvNumericUtils.parseDouble(field.fieldName);
                                if (d != null) {
                                    field.errorMsg = "'~" + field.fieldName + "' \n ~cmd field cannot be a number\n"
                                            + " to erase " + CommandType.CMD_ITEM;

                                    // suggest `idx if the name is an integer
                                    Integer idx2 = null;
                                    try {
                                        idx2 = Integer.parseInt(PfodAppUtils.stripPlusPrefix(field.fieldName));
                                    } catch (NumberFormatException nfe) {
                                        // ignore
                                    }
                                    if (idx2 != null) {
                                        field.errorMsg += "\n use `" + field.fieldName + " to erase a dwg item";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
        // check for extra ` fields on types that do not accept them
        if (!(type == CommandType.ERASE || type == CommandType.ERASE_LOADED
                || type == CommandType.UNHIDE_DWG
                || type == CommandType.UNHIDE_ITEM
                || type == CommandType.HIDE_ITEM || type == CommandType.HIDE_DWG
                || type == CommandType.PLACE || type == CommandType.CMD_ITEM || type == CommandType.TOUCH_ZONE
                || type == CommandType.VALUE_DISPLAY || type == CommandType.LIST || type == CommandType.CMD_ITEM)) {
            // The listed types deal with their own ` fields above. For all others, the first `
            // text after the index (textFields[1] when indexed, else [0]) must be absent. If it is
            // numeric, the message adds a hint when the ~ slot at getKind()-1 (5 by default) is
            // null, since the value probably belongs there as a ~ field.
            if (!field.hasError()) {
                String arcTStr = null;
                arcTStr = indexed ? textFields[1] : textFields[0];
                if (arcTStr != null) {
                    if (CsvNumericUtils.parseDouble(arcTStr) != null) {
                        if (indexed) {
                            field.errorMsg = "'`" + arcTStr + "' \nmore then one ` field not allowed.";
                            int userIdx = field.getKind() - 1;
                            if ((userIdx > 0) && (strParams[userIdx] == null)) {
                                field.errorMsg += "\n Should probably be ~" + arcTStr;
                            }
                        } else {
                            field.errorMsg = "'`" + arcTStr + "' \nonly `idx allowed";
                            field.errorMsg = field.errorMsg + "\n|" + field.getItemType().typeName + "`idx ....";
                            int userIdx = field.getKind() - 1;
                            if ((userIdx > 0) && (strParams[userIdx] == null)) {
                                field.errorMsg += "\n Should probably be ~" + arcTStr;
                            }
                        }
                    } else {
                        field.errorMsg = "'`" + arcTStr + "' \nmore then one ` field not allowed";
                    }
                }
            }
        }
        // check ints
        if (!field.hasError() && (field.integerParams != null)) {
            // the value field of VALUE_DISPLAY may be 'c' or 'r'
            int ivar = (parseVars && (CommandType.VALUE_DISPLAY == field.getItemType())) ? (indexed ? 1 : 0) : -1;
            // integerParams[i] is null wherever textFields[i] did not parse as an integer, so each
            // non-blank text with a null integer is an error. The exception is the VALUE_DISPLAY
            // value slot (ivar) under parseVars, which may hold 'c' or 'r'. The first error
            // outside ivar stops the scan.
            for (int i = 0; i < textFields.length; i++) {
                if (!isBlank(textFields[i]) && (field.integerParams[i] == null)) {
                    if (i != ivar) {
                        field.errorMsg = "'" + textFields[i] + "' is not an integer";
                        break;
                    }
                    if (parseAxisKey(textFields[i]) == null) {
                        field.errorMsg = "'" + textFields[i] + "' is not valid 'c' or 'r'";
                    }
                }
            }
            // After the check the raw integers are dropped; only the item's own members keep the
            // parsed values.
            field.integerParams = null;
        }
        // title is set last, on error items too, so draw can print it above the error lines.
        field.title = title;
        return field;
    }

    public static DwgField create(boolean keepEmpty1, double baseCol1, double baseRow1, float baseScaling1,
                                            String colourName1, String typeName, Integer idx1,
                                            float[] floatParams, String textParam1,
                                            int []integerParams, String labelText, String altText) {
        // Rebuilds an item from flat stored values, the same pieces getFields emits, and performs
        // no validation; an unknown type name gives a SimpleItem.
        CommandType type = CommandType.fromName(typeName);
        new SimpleItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
        if (type == null) {
            return new SimpleItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
        } else {
            DwgField df;
            // cases follow the CommandType declaration order
            switch (type.ordinal()) {
                case 0:
                    df = new PlaceholderShape(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 1:
                    df = new LoadCommand(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1, type);
                    break;
                case 2:
                    df = new CircleShape(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 3:
                    df = new ImageDwgItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 4:
                    df = new ArcShape(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 5:
                    df = new FilledCircleShape(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    df = new RectShape2(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, type);
                    break;
                case 14:
                    df = new LineItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 15:
                    df = new TextItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1, altText);
                    break;
                case 16:
                    df = new NumericItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1, integerParams, labelText, altText);
                    break;
                case 18:
                    df = new RectDwgItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                case 19:
                    df = new TouchZoneItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                case 22:
                    df = new TextItem2(integerParams[0], textParam1, keepEmpty1);
                    break;
                case 25:
                    df = new LoadFileElement(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                case 26:
                    df = new IndexItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams);
                    break;
                case 27:
                    df = new RangeItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                case 28:
                    df = new NumberItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                case 29:
                    df = new InsertDwgCmdItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                case 30:
                    df = new DwgItem(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
                default:
                    df = new CommandElement(keepEmpty1, baseCol1, baseRow1, baseScaling1, colourName1, idx1, floatParams, textParam1);
                    break;
            }
            return df;
        }
    }

    /**
     * Resolves a placeholder: "c" gives col, "r" gives row, and anything else, including null,
     * gives baseVal. Example: axisKey "r" with col 3 and row 7 returns 7.0.
     */
    public static float pickAxisValue(float baseVal, String axisKey, int col, int row) {
        return axisKey == null ? baseVal : "c".equals(axisKey) ? (float)col : "r".equals(axisKey) ? (float)row : baseVal;
    }

    /**
     * At this level an item requires an index exactly when it parsed without error; subclasses may
     * override.
     */
    public boolean requiresIndex() {
        return !hasError();
    }

    // draws str on a black box, returns the y for the next label
    public final int drawLabel(Canvas canvas, Paint paint, String str, int textColour, int offsetX, int offsetY) {
        // The box is the text bounds grown by 4 px on each side and moved so its top sits at
        // offsetY, and the baseline is placed to keep the glyphs inside it. Example: bounds of
        // height 20 with bottom 4 and offsetY 30 give a box from 30 to 58, a baseline at 50, and a
        // return value of 58, the box bottom, so successive labels stack with no gap.
        final int padding = 4;
        paint.setColor(BLACK_COLOR);
        paint.getTextBounds(str, 0, str.length(), textBounds);
        int boxHeight = textBounds.height();
        int boxBottom  = textBounds.bottom;
        textBounds.set(textBounds.left - padding, textBounds.top-padding,
                    textBounds.right + padding,  boxBottom +padding);
        textBounds.offsetTo(offsetX-padding, offsetY);
        canvas.drawRect(textBounds, paint);
        int lineY = offsetY + boxHeight;
        paint.setColor(textColour);
        canvas.drawText(str, offsetX, lineY + padding - boxBottom, paint);
        return lineY+2*padding;

    }

    // if not baseSet and the session has a base, copies the session's base values
    public void configure(DrawingSession session) {
        // Only the first call that applies has any effect: a base already set by a constructor,
        // linkAction or update blocks it. The session's currentBase is created on demand, so an
        // item can take the values of a fresh BaseTransform when isBaseSet is true but no base
        // object exists yet.
        if (baseSet) {
            return; // done already
        }
        if (!session.isBaseSet) {
            return;
        } else {
            if (session.currentBase == null) {
                session.currentBase = new BaseTransform();
            }
            BaseTransform bf = session.currentBase;
            baseCol = bf.baseCol;
            baseRow = bf.baseRow;
            // bf.baseScaling is cast to float for baseScaling.
            baseScaling = (float) bf.baseScaling;
            baseSet = true;
        }
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    public static boolean isBlank(String fieldName) {
        return (fieldName == null) || (fieldName.trim().length() == 0); // trim avoids spaces
    }

    /**
     * Only the exact lowercase letters c and r, after trimming, are recognised; "C" or "col"
     * returns null.
     */
    public static String parseAxisKey(String tag) {
        if (tag == null) return null;
        String tr = tag.trim();
        if ("c".equals(tr)) return tr;
        if ("r".equals(tr)) return tr;
        return null;
    }

    // parses vWidth and vHeight, returns false on error
    public final boolean parseSize(String[] fields, boolean parseVars) {
        // Width comes from [2] and height from [3]. A blank or missing entry gives 1.0 through
        // parseOptionalDouble with nullOK true, and a placeholder under parseVars stores the key
        // and leaves the size at 1.0. A bad width returns before the height is read.
        String varKey = parseAxisKey(getOrEmpty(fields, 2));
        vWidth = 1.0f;
        if (parseVars && (varKey != null)) {
            widthVar = varKey; // special value 'c' or 'r'
        } else {
            Double dVal = parseOptionalDouble(fields, 2, true);
            if (dVal == null) {
                errorMsg = "'~" + getOrEmpty(fields,2) + "' \nis not a vWidth number";
                return false;
            } else {
                vWidth = dVal.floatValue();
            }
        }
        varKey = parseAxisKey(getOrEmpty(fields,3));
        vHeight = 1.0f;
        if (parseVars && (varKey != null)) {
            heightVar = varKey; // special value 'c' or 'r'
        } else {
            Double dVal = parseOptionalDouble(fields, 3, true);
            if (dVal == null) {
                errorMsg = "'~" + getOrEmpty(fields, 3) + "' \nis not a vHeight number";
                return false;
            } else {
                vHeight = dVal.floatValue();
            }
        }
        return true;
    }


    /**
     * Debug summary used by toString; it ends with a newline and an indent so the size fields that
     * toString appends print on the next line.
     */
    public final String describe() {
        String str = " type:" + getItemType() + " idx:" + idx + " errorMsg:"+errorMsg+" colour:";
        if (colour == null) {
            str += "null";
        } else {
            str += colour.formatName;

        }
        str += " baseSet:" + baseSet;
        str += " base col:" + baseCol;
        str += " base row:" + baseRow;
        str += " base scaling:" + baseScaling;
        return str + "\n      ";
    }

    // copies the base from parent if this item has no base yet
    public void linkAction(DwgField parent) {
        // The base is filled from the parent only when none is set yet, so an explicit base
        // survives linking. keepEmpty is inherited in every case except NumberItem, which is
        // always given true.
        if (!baseSet) {
            baseCol = parent.baseCol;
            baseRow = parent.baseRow;
            baseScaling = parent.baseScaling;
            baseSet = true;
        }
        if (this instanceof NumberItem) {
            keepEmpty = true;
        } else {
            keepEmpty = parent.keepEmpty;
        }
    }

    public final boolean hasError() {
        return (errorMsg != null);
    }

    /**
     * Writes the five placeholder keys into fields[idx] to fields[idx+4] in row, col, height,
     * width, text order. The array must have room for all five, and a null entry means the value
     * is numeric.
     */
    public final void writeVars(String[] fields, int idx) {
        fields[idx] = rowVar;
        fields[idx+1] = colVar;
        fields[idx+2] = heightVar;
        fields[idx+3] = widthVar;
        fields[idx+4] = textVar;
    }

    /**
     * Five slots to match slots 7–11 of getFields; only vCol and vRow are filled at this level,
     * and the rest stay 0.
     */
    public float[] toFloats() {
        float[] fields = new float[5];
        for (int i=0; i<5; i++) {
            fields[i] = 0.0f;
        }
        fields[0] = vCol;
        fields[1] = vRow;
        return fields;
    }

    // errors are logged and drawn on the bitmap
    public Bitmap draw(Bitmap bm, DrawingSession session) {
        // Default base values are applied here without setting baseSet, so a later configure or
        // linkAction can still supply a base. A bitmap with zero width or height is returned
        // untouched, even when there is an error.
        if (!baseSet) {
            baseCol = 0.0;
            baseRow = 0.0;
            baseScaling = 1.0f;
        }
        int width = bm.getWidth(); // might be size 0x0
        int height = bm.getHeight();
        if ((width == 0) || (height == 0)) {
            return bm;
        }

        // An error is first logged line by line, then drawn as labels stacked down the bitmap at x
        // = startY.
        if (hasError()) {
            if ((title != null) && (title.trim().length() != 0)) {
                ConnectionData.logWithNewline("" + title);
            }
            if (CommandType.TEXT != this.getItemType()) {
                ConnectionData.logWithNewline(getItemType() + " format error");
            }
            StringTokenizer tk = new StringTokenizer(errorText(), "\n");
            while (tk.hasMoreTokens()) {
                ConnectionData.logWithNewline(">> " + tk.nextToken());
            }
            Bitmap workingBM = ImageUtils.fitBitmap(bm);
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT); // always
            int headerFontSize = 110;
            int fontSize = 58;
            Canvas canvas = new Canvas(workingBM);
            float scale = RectDwgItem.defaultValue / 1024.0f;
            float scaling = 50.0f;
            scale =  (scale * scaling) / 50.0f;

            // Very wide, short bitmaps skip the header: 800 by 200 skips it because 200 <= 800 /
            // 4.
            boolean skipHeader = workingBM.getHeight() <= workingBM.getWidth() / 4;

            // Only the first error drawn since drawCount was last zero resets nextY and may add
            // the header; later items continue below the labels already drawn.
            if (drawCount++ == 0) {
                paint.setTypeface(headerTypeface);
                paint.setTextSize(headerFontSize * scale);
                nextY = 0;
                if (!skipHeader) {
                    // writing Errors header
                    nextY = drawLabel(canvas, paint, "Dwg Format Errors", RED_COLOR, startY, 0);
                }

            }
            // Labels for the title, the type line and the error lines all advance the shared
            // nextY, so items with errors stack in the order they are drawn.
            paint.setTextSize(fontSize * scale);
            if ((title != null) && (title.trim().length() != 0)) {
                paint.setTypeface(Typeface.DEFAULT);
                nextY = drawLabel(canvas, paint, ""+title, WHITE_COLOR, startY, nextY);
            }

            if (CommandType.TEXT != this.getItemType()) {
                paint.setTypeface(headerTypeface);
                nextY = drawLabel(canvas, paint, getItemType() + " format error", NOTE_COLOR, startY, nextY);
            }

            StringTokenizer tk1 = new StringTokenizer(errorText(), "\n");
            while (tk1.hasMoreTokens()) {
                String token = tk1.nextToken();
                paint.setTypeface(headerTypeface);
                nextY = drawLabel(canvas, paint, ">> " + token, NOTE_COLOR, startY, nextY);
            }
            return bm;
        }
        // An item with no error returns the bitmap only when keepEmpty is set, and null otherwise,
        // at this level.
        if (keepEmpty) {
            return bm;
        } else {
            return null;
        }
    }

    // sets a default base if none has been set
    public void update(DrawingSession ds) {
        // Unlike draw, this marks the default base as set, so configure and linkAction leave it
        // unchanged afterwards.
        if (!baseSet) {
            baseCol = 0.0;
            baseRow = 0.0;
            baseScaling = 1.0f;
            baseSet = true;
        }
    }

    public abstract DwgField copy();

    public String extraInfo() {
        return "";
    }

    /**
     * Maps vCol through the base: vCol 2, baseScaling 0.5 and baseCol 10 give 11.0.
     */
    public final float absoluteCol() {
        return vCol * baseScaling + ((float) baseCol);
    }

    /**
     * Default ~ slot of vCol in the CSV constructor; a negative value from an override stops both
     * vCol and vRow from being read.
     */
    public int getColIndex() {
        return 4;
    }

    /**
     * Default ~ slot of the colour text in the CSV constructor; a negative value means the item
     * has no colour field.
     */
    public int getRowIndex() {
        return 1;
    }

    public final String getColourName() {
        return (colour != null) ? colour.formatName : "";
    }

    // returns 1.0 for missing values, null if not a number
    public static Double parseOptionalDouble(String[] strParams1, int idx, boolean nullOK) {
        // Missing values (an index past the end, blank text, or null with nullOK) all give 1.0, so
        // a caller cannot tell an absent value from an explicit 1. Example: for {"a", "  "}, index
        // 1 and index 5 both give 1.0.
        if (strParams1 == null) {
            return null;
        }
        if (idx >= strParams1.length) {
            return 1.0d;
        }
        String str = strParams1[idx];
        if (str == null) {
            if (nullOK) {
                return 1.0d;
            }
            return null;
        }
        str = str.trim();
        if (str.length() == 0) {
            return 1.0d;
        }
        return CsvNumericUtils.parseDouble(str);
    }

    /**
     * Never returns null: a null array, an index past the end and a null entry all give the empty
     * string, and the text is not trimmed.
     */
    public static String getOrEmpty(String[] fields1, int idx) {
        String str = "";
        if (fields1 == null) {
        }
        else if (idx >= fields1.length) {
        }
        else if (fields1[idx] == null) {
        }
        else {
            str = fields1[idx];
        }
        return str;
    }

    /**
     * Flattens a valid item into 19 strings, with the slot contents noted below; an item with an
     * error gives null.
     */
    public String[] getFields() {
        if (hasError()) {
            return null;
        }
        String []fields = new String[19];
        // 0 is index
        String idxStr = "";
        // An index of 0, meaning null or not positive, is written as the text "null".
        int idx = getIdxValue();
        if (idx == 0) {
            idxStr = "null";
        } else {
            idxStr = ""+getIdxValue();
        }
        fields[0] = idxStr;
        // 1 is keepEmpty
        if (keepEmpty) {
            fields[1] = "Y";
        } else {
            fields[1] = "N";
        }
        // 2 is baseCol
        fields[2] = "" + baseCol;
        // 3 is baseRow
        fields[3] = "" + baseRow;
        // 4 is baseScaling
        fields[4] = "" + baseScaling;
        // 5 is itemType
        fields[5] = "" + getItemType().typeName;
        // 6 is colourName
        fields[6] = "" + getColourName();
        // 7-11 floatParams
        float [] floatParams = toFloats();
        // toFloats must return at most five values and getIntParams at most four, or these loops
        // run into later slots or past the end of the array.
        for (int i2=0; i2<floatParams.length; i2++) {
            fields[i2+7] = "" + floatParams[i2];
        }
        // 12 command
        fields[12] = getCommand();
        // 13-16 intParams
        int[] intParams = getIntParams();
        for (int i=0; i<intParams.length; i++) {
            fields[i+13] = "" + intParams[i];
        }
        // 17 textParam
        fields[17] = getTextParam();
        // 18 extra info
        fields[18] = extraInfo();
        return fields;
    }

    /**
     * Never null, so callers can split it without a check; an empty result means no error.
     */
    public final String errorText() {
        return (errorMsg == null) ? "" : errorMsg;
    }

    /**
     * create uses getKind() - 1 as the ~ slot to suggest for a stray numeric ` value; the default
     * 6 points at slot 5.
     */
    public int getKind() {
        return 6;
    }

    /**
     * Collapses null and non-positive indexes to 0, which getFields writes as "null".
     */
    public final int getIdxValue() {
        Integer idxObj = this.idx;
        if ((idxObj != null) && (idxObj.intValue() > 0)) {
            return this.idx;
        }
        return 0; // non-indexed
    }

    public String getParams() {
        return "";
    }

    /**
     * Four zeros by default, filling slots 13–16 of getFields.
     */
    public int[] getIntParams() {
        int []p = new int[4]; // default
        for (int i=0; i<4; i++) {
            p[i] = 0;
        }
        return p;
    }

    /**
     * Same mapping as absoluteCol: vRow 3, baseScaling 2 and baseRow 1 give 7.0.
     */
    public final float absoluteRow() {
        return vRow * baseScaling + ((float) baseRow);
    }

    @Override
    public String toString() {
        return describe() + " vCol:" + vCol + " vRow:" + vRow + " vWidth:" + vWidth + " vHeight:" + vHeight;
    }

    /**
     * Default ~ slot of vRow in the CSV constructor, one after the vCol slot.
     */
    public int getRowVarIndex() {
        return 5;
    }

    public String getCommand() {
        return "";
    }

    /**
     * Called from the CSV constructor, so overrides run before the subclass's own fields are
     * initialised.
     */
    public abstract CommandType getItemType();

    public String getTextParam() {
        return "";
    }
}
