/*
 * Wraps one drawing item, the action, under a command string and a touch filter, so a drawn
 * element also carries a command. It is built either from split text fields, where each check sets
 * errorMsg and returns instead of throwing, or from explicit values when copy() clones an existing
 * item. configure, linkAction and update run the base-class step first and then pass the same call
 * on to the action when there is one. equals compares the command string and never matches a
 * ListItem with a non-ListItem, while hashCode uses the command alone, so equal items always hash
 * alike.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import app.connection2.Colour;
import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

public class CommandDwgItem extends DwgField {
    /**
     * The wrapped drawing item; it stays null in the name-only constructor and when parsing stops
     * before the action is built, which is why configure, linkAction and update check it first.
     */
    public DwgField action = null;
    /**
     * Touch filter for the command; 0 when parsed from text fields, otherwise the value passed in.
     */
    public final int touchFilter;

    /**
     * Creates an item with only a command name and filter and no action.
     */
    public CommandDwgItem(String fieldName, int touchFilter) {
        action = null;
        this.touchFilter = touchFilter;
        this.fieldName = fieldName;
    }

    @Override
    public CommandType getItemType() {
        return CommandType.CMD_ITEM;
    }

    @Override
    public final boolean requiresIndex() { return false; }

    @Override
    public final void configure(DrawingSession drawState) {
        super.configure(drawState);
        if (action != null) {
            action.configure(drawState);
        }
    }

    @Override
    public final void linkAction(DwgField dwgItem) {
        super.linkAction(dwgItem);
        if (action != null) {
            action.linkAction(dwgItem);
        }
    }

    /**
     * Clones by reading every value out of the action (position, scaling, colour name, type name,
     * index, float, int and text params, label and variable names) and passing them to the value
     * constructor, which builds a fresh action through DwgField.create.
     */
    @Override
    public CommandDwgItem copy() {
        boolean v = keepEmpty;
        String cmd = getCommand();
        int tf = touchFilter;
        DwgField a = action;
        double baseCol = a.baseCol;
        double baseRow = a.baseRow;
        float baseScaling = a.baseScaling;
        String colour = a.getColourName();
        String type = a.getItemType().typeName;
        Integer idx = a.getIdxValue();
        float[] params = a.toFloats();
        String paramString = a.getCommand();
        int[] intParams = a.getIntParams();
        String extraStr = a.getTextParam();
        String label = a.extraInfo();
        // The value constructor reads five variable names from this array in the order row,
        // column, height, width, text.
        String[] strings = new String[5];
        a.writeVars(strings, 0);
        return new CommandDwgItem(v, cmd, tf, baseCol, baseRow, baseScaling, colour, type, idx, params, paramString, intParams, extraStr, label, strings);
    }

    public String getCommand(){
        return fieldName;
    }

    /**
     * Resets every inherited field to a default, then sets position, colour and command from the
     * arguments and rebuilds the action with DwgField.create; the wrapper's own vCol and vRow end
     * at 0.
     */
    public CommandDwgItem(boolean v, String cmd, int tf, double baseCol, double baseRow, float baseScaling, String colour, String type, Integer idx, float[] params, String paramString, int[]intParams, String extraStr, String lbl, String[] strings) {
        super(0);
        String[] vars = strings;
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
        this.colour = null;
        this.baseRow = 0.0;
        this.baseCol = 0.0;
        this.baseScaling = 1.0f;
        baseSet = false;
        rowVar = null;
        colVar = null;
        heightVar = null;
        widthVar = null;
        textVar = null;
        Colour colourToUse = null;
        // A null colour name leaves the wrapper's colour null; otherwise colourToUse is taken from
        // a call on the name.
        if (colour != null) {
            colourToUse = androidx.activity.j_2.c1(colour, null, null);
        }
        baseSet = true; // always styled

        this.baseCol = baseCol;
        this.baseRow = baseRow;
        this.colour = colourToUse;
        this.idx = null;
        this.vCol = 0;
        this.vRow = 0;
        action = null;
        touchFilter = tf;
        fieldName = cmd;
        action = DwgField.create(v, baseCol, baseRow, baseScaling, colour, type, idx, params, paramString, intParams, extraStr, lbl);
        // When fewer than five names are supplied, a fresh five-slot array of nulls is used so
        // vars[0] to vars[4] can all be read below; e.g. a 3-element input fills slots 0 to 2 and
        // leaves 3 and 4 null.
        if (strings.length < 5) {
            vars = new String[5];
            for(int i = 0; i < 5; i++) {
                vars[i] = null;
            }
        }
        // Names are trimmed and blank ones become null, so "  " and "" both mean no variable.
        for (int i=0; i < strings.length; i++) {
            String s = strings[i];
            if (s != null) {
                s = s.trim();
                if (s.length()==0) {
                    s = null;
                }
            }
            vars[i] = s;
        }
        action.rowVar = vars[0];
        action.colVar = vars[1];
        action.heightVar = vars[2];
        action.widthVar = vars[3];
        action.textVar = vars[4];
        // Errors from the rebuilt action are copied up, so callers need to check only this item.
        if (action.hasError()) {
            errorMsg = action.errorMsg;
        }
    }

    /**
     * Parses a command item from split text fields, with args[1] as the command and the later
     * fields describing the action. Each failure sets errorMsg and returns early, leaving action
     * null when it happens before the action is built.
     */
    public CommandDwgItem(String dwgType, boolean v2Dwgs, Integer[] ints, String[] args, String[] strings) {
        super();
        action = null;
        touchFilter = 0;

        fieldName = getOrEmpty(args, 1);
        if (fieldName.trim().length()==0) {
            errorMsg = " ~cmd field can not be empty\n for " + getItemType();
            return;
        }
        fieldName = fieldName.trim();
        // A command that parses as a number is rejected; as the error text says, this usually
        // means the command field was left out.
        if (CsvNumericUtils.parseDouble(fieldName) != null) {
            errorMsg = "'~" + fieldName + "' \n ~cmd field cannot be a number\n missing ~cmd field\n for " + getItemType() + "?";
            return;
        }
        // Shifts args left by two in place so the action parser sees its own fields from index 0;
        // e.g. [a, cmd, x, y] becomes [x, y, null, null]. The caller's array is altered, and it
        // needs at least two entries.
        if (getItemType() != CommandType.LIST) {
            // drop the first two fields
            for (int i = 2; i < args.length; i++) {
                args[i - 2] = args[i];
            }
            args[args.length-2] = null;
            args[args.length-1] = null;
            boolean foundAction = false;
            // Only the shifted fields are scanned; if all are null or blank there is no action to
            // build.
            for (int i = 0; i < args.length - 2; i++) {
                if ((args[i] != null) && (args[i].trim().length() != 0)) {
                    foundAction = true;
                    break;
                }
            }
            if (!foundAction) {
                errorMsg = " Missing Action,\n remove '|' from the\n following dwg item\n for " + CommandType.CMD_ITEM;
                return;
            }
            action = DwgField.create(dwgType, v2Dwgs, true, ints, args, strings);
        } else {
            // For a LIST item the action is a text item named by args[2] whose value is the index
            // from ints[0]; a fourth field or a negative index puts an error on the text item,
            // which is then reported below.
            TextItem2 t = new TextItem2(args, ints, false, true);
            t.fieldName = getOrEmpty(args, 2);
            t.value = null;
            if ((args.length > 3) && (args[3] != null)) {
                t.errorMsg = "'~" + getOrEmpty(args, 3) + "' \nextra ~ field after text";
            } else {
                Integer idxOfTextItem;
                idxOfTextItem = ints[0];
                t.value = idxOfTextItem;
                if (idxOfTextItem != null && idxOfTextItem < 0) {
                    t.errorMsg = "'~" + idxOfTextItem + "' \nidxOfTextItem can not be negative";
                }
            }
            action = t;
        }
        // Action errors are wrapped with this item's type, so the message shows both levels.
        if (action.hasError()) {
            errorMsg = " Invalid Dwg for " + getItemType() + "\n" + action.errorMsg;
            return;
        }
        // Touch zones, including TouchZoneItem which extends RectDwgItem, and placeholders are
        // refused as actions.
        if (action instanceof RectDwgItem) {
            errorMsg = " Invalid Dwg for " + CommandType.CMD_ITEM + "\n cannot be " + CommandType.TOUCH_ZONE;
            return;
        }
        if (action instanceof PlaceholderShape) {
            errorMsg = " Invalid Dwg for " + CommandType.CMD_ITEM + "\n cannot be " + CommandType.PLACE;
            return;
        }

    }

    /**
     * A null bitmap gives null. The base class draws first; only when it returns null is the
     * action drawn onto bm and bm returned.
     */
    @Override
    public Bitmap draw(Bitmap bm, DrawingSession drawState) {
        if (bm == null) return null;
        Bitmap b = super.draw(bm, drawState);
        if (b == null) {
            action.draw(bm, drawState);
            b = bm;
        }
        return b;
    }

    @Override
    public final void update(DrawingSession drawState) {
        super.update(drawState);
        if (action != null) {
            action.update(drawState);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommandDwgItem)) {
            return false;
        }
        CommandDwgItem di = (CommandDwgItem) o;
        // must return the same data for gethashCode called on the items
        boolean thisIsList = (this instanceof ListItem);
        boolean diIsList = (o instanceof ListItem);
        // A ListItem equals only another ListItem with the same command; two non-list items match
        // on the command alone.
        if (thisIsList && diIsList) {
            if (this.getCommand().equals(di.getCommand())) {
                // we have equal cmd
                return true;
            } else {
                return false;
            }
        }
        if (thisIsList || diIsList) {
            // only 1
            return false;
        }
        // none are ListItems
        if (this.getCommand().equals(di.getCommand())) {
            // we have equal cmd
            return true;
        } else {
            return false;

        }
    }

    @Override
    public int hashCode() {
        // Both branches hash the command, which matches equals, since equal items always have
        // equal commands.
        if (this instanceof ListItem) {
            return this.getCommand().hashCode();
        } else {
            return this.getCommand().hashCode();
        }
    }

    @Override
    public final int getRowIndex() { return -1; }

    @Override
    public String toString() {
        String res = " type:" + getItemType()
                + " touchFilter:" + touchFilter
                + " cmd:'" + getCommand() + "'"
                + " errorMsg:" + errorMsg;
        if (action != null) {
            res = res + "\n  Vars "
                    + " rowOffsetVar:" + ((action.rowVar==null)?"null":"'" + action.rowVar + "'")
                    + " colOffsetVar:" + ((action.colVar==null)?"null":"'" + action.colVar + "'")
                    + " vHeightVar:" + ((action.heightVar==null)?"null":"'" + action.heightVar + "'")
                    + " vWidthVar:" + ((action.widthVar==null)?"null":"'" + action.widthVar + "'")
            ;
        }
        res = res + " \n        Action:" + action;
        return res;
    }


    @Override
    public final String[] getFields() {
        // Builds command, touch filter, five variable slots written by action.writeVars from index
        // 2, then the action's own fields from index 7; e.g. 3 action fields give a 10-element
        // array. Returns null when the action has no fields.
        String[] s = action.getFields();
        if (s==null) {
            return null;
        }
        String[] res = new String[s.length+7];
        res[0] = getCommand();
        res[1] = "" + touchFilter;
        action.writeVars(res, 2);
        for(int i = 0; i<s.length; i++) {
            res[i+7] = s[i];
        }
        return res;
    }

    @Override
    public int getKind() { return 6; }
}
