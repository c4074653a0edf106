/*
 * Holds one parsed image command: its size, version, default colour, continuation flag,
 * DrawingSession and a singly linked chain of drawing fields. Three constructors build it. One
 * takes just a command name and creates a fresh queued command. One takes a sized message, checks
 * cols and rows, and creates the session. One takes an unsized message and leaves cols, rows and
 * imageInfo null. Errors arrive as FontItem entries: setError appends one and forces a 50 by 50
 * type 1 layout. reportError keeps only the first error, switches to type 2 and binds the session
 * from a BlankDrawingEntry.
 */
package app.ui;

import app.connection2.BlankDrawingEntry;
import app.connection2.Colour;
import app.connection2.CommandSource;
import app.connection2.ConnectionData;
import app.connection2.PfodCommand;
import app.drawing.DwgField;
import app.drawing.FontItem;
import app.drawing.RectDwgItem;
import app.fragment.FragmentUtils;
import app.menu.ControlItem;
import app.menu.PfodMessage;
import app.menu.MenuRow;

public final class ImageCommand {
    /**
     * Null only after the name-only constructor, in which case getRawMsg returns an empty string.
     */
    public final String rawMsg;
    public final String trimmedCmd;
    public float imageScaling;
    public Integer cols;
    public Integer rows;
    public Integer refresh;
    public final String versionNo;
    /**
     * Head and tail of the chain linked through each DwgField's next field. addItem keeps lastItem
     * as the last element so appending takes constant time.
     */
    public DwgField firstItem;
    public DwgField lastItem;
    public DrawingSession imageInfo;
    /**
     * Set by addItem whenever a FontItem is added, and by setError. reportError uses it to keep
     * the first error.
     */
    public boolean hasError;
    public PfodCommand queuedCmd;
    public String defaultColour;
    public boolean moreDataToCome;
    /**
     * Holds 1 or 2 here. Constructors choose it, setError and reportError change it, and
     * isVersion2 tests for 2.
     */
    public int imageType;

    /**
     * The name-only constructor leaves rows, cols, refresh and imageInfo null and imageScaling 0.
     * It queues the name as a LOAD_IMAGE_INITIAL command.
     */
    public ImageCommand(String trimmedCmd) {
        rawMsg = null;
        firstItem = null;
        lastItem = null;
        imageInfo = null;
        hasError = false;
        this.defaultColour = "";
        this.imageType = 1;
        this.trimmedCmd = trimmedCmd;
        this.versionNo = "";
        this.queuedCmd = new PfodCommand(trimmedCmd, CommandSource.LOAD_IMAGE_INITIAL, false);
    }

    public ImageCommand(Integer cols, Integer rows, Integer refresh,
                 String colNo, String defaultColour, String more,
                 PfodCommand queuedCmd,
                 PfodMessage pm,
                 String rawMsg) {
        firstItem = null;
        lastItem = null;
        imageInfo = null;
        hasError = false;
        this.defaultColour = "";
        this.imageType = 1;
        this.rawMsg = rawMsg;
        this.versionNo = colNo;
        this.queuedCmd = queuedCmd;
        // resolveName reads queuedCmd, so queuedCmd must be assigned first, as it is on the line
        // above.
        this.trimmedCmd = resolveName(pm);
        this.rows = rows;
        this.cols = cols;
        String errorMsg = "";
        // The checks stop at the first failure. For example, cols 300 gives "cols cannot exceed
        // 256", and the block below then sets both sizes to 50.
        if (this.cols == null) {
            errorMsg = "missing `cols `rows";
        } else if (this.cols < 0) {
            errorMsg = "`" + this.cols + "\n" + "`cols must be > 0";
        } else if (this.cols > 256) {
            errorMsg = "`" + this.cols + "\n" + "`cols cannot exceed 256";
        } else if (this.rows == null) {
            errorMsg = "missing `rows";
        } else if (this.rows < 0) {
            errorMsg = "`" + this.rows + "\n" + "`rows must be > 0";
        } else if (this.rows > 256) {
            errorMsg = "`" + this.rows + "\n" + "`rows cannot exceed 256";
        }
        if (errorMsg.length() > 0) {
            this.rows = 50;
            this.cols = 50;
        }
        if (this.cols == null || this.rows == null) {
            this.cols = 50;
            this.rows = 50;
        }
        // Zero passes the negative checks without any message. So cols 0 with rows 10 silently
        // becomes 50 by 50.
        if (this.rows == 0 || this.cols == 0) {
            this.cols = 50;
            this.rows = 50;
        }
        // The smaller of the two ratios is taken, so one scale factor satisfies both the column
        // and the row limits.
        this.imageScaling = java.lang.Math.min((float) (RectDwgItem.defaultValue / (double) this.cols)
                , (float) (RectDwgItem.getSpan() / (double) this.rows));
        this.refresh = refresh;
        if (this.refresh == null) {
            this.refresh = 0;
        }
        // A negative refresh only produces a message; the negative value is kept. This message
        // replaces any earlier cols or rows message.
        if (this.refresh < 0) {
            errorMsg = "`" + this.refresh + "\n" + "`refresh must be >= 0";
        }
        // When the parameter is null the field stays an empty string. The colour call below still
        // receives the raw parameter.
        if (defaultColour != null) {
            this.defaultColour = defaultColour;
        }
        Colour def = androidx.activity.j_2.c1(defaultColour, Colour.BLACK, Colour.BLACK);
        // The session is built from the already corrected size, so it never sees a null, negative
        // or zero cols or rows.
        imageInfo = new DrawingSession(trimmedCmd, MenuRow.parseVersion(versionNo), this.cols, this.rows, this.refresh, def);
        int key = androidx.activity.j_2.j0(imageInfo.defaultColour.rgb);
        if (Colour.findByRgb(key) == null) {
            String temp = androidx.activity.j_2.J(key);
            new Colour(key, temp, temp);
        }

        this.firstItem = null;
        this.lastItem = null;
        // Only the exact string "m" gives true. " m" and "M" give false, because trimming is used
        // only for the empty test.
        this.moreDataToCome = !((more == null) || (more.trim().length() == 0)) &&
                "m".equals(more);
        // The error goes both into the item chain through setError and into the session's errors.
        // After a refresh-only error the session keeps the checked size, while setError overwrites
        // the rows and cols fields with 50.
        if (errorMsg.length() > 0) {
            FontItem fontItem = new FontItem(getRawMsg(), "ImageLoadCmd: " + trimmedCmd + " \n" +  errorMsg);
            setError(fontItem);
            imageInfo.addError(fontItem,false);
        }
    }

    /**
     * The unsized form sets imageType 2 and creates no session. cols, rows and refresh stay null,
     * and imageScaling stays 0, until bindImageInfo or other code supplies them.
     */
    public ImageCommand(String defaultColour, String more, PfodCommand queuedCmd,
                 PfodMessage pm,
                 String rawMsg) {
        firstItem = null;
        lastItem = null;
        imageInfo = null;
        hasError = false;
        this.defaultColour = "";
        this.imageType = 2;
        this.rawMsg = rawMsg;
        this.queuedCmd = queuedCmd;
        this.trimmedCmd = resolveName(pm);
        String cmdColNo = "";
        if (queuedCmd != null) {
            String cmdStr = queuedCmd.command;
            // The version is the text before the first colon of the queued command. For example,
            // "3:abc" gives "3", and a command with no colon gives an empty string.
            int firstIdx = cmdStr.indexOf(':');
            if (firstIdx >= 0) {
                cmdColNo = cmdStr.substring(0, firstIdx);
            }
        }
        this.versionNo = cmdColNo;
        this.rows = null;
        this.cols = null;
        this.defaultColour = (defaultColour == null) ? "" : defaultColour;
        firstItem = null;
        lastItem = null;
        this.moreDataToCome = !((more == null) || (more.trim().length() == 0)) &&
                "m".equals(more);
    }

    /**
     * Records a failure on a command and makes sure the given entry holds a session that receives
     * the error.
     */
    public static void reportError(ImageCommand ii, FontItem errorFI, BlankDrawingEntry entry) {
        if (ii.hasError) {
            return; // do not replace first error
        }
        ConnectionData.logWithNewline("ERROR: " + errorFI.errorText() + "  Last cmd --  " + ii.queuedCmd.command);
        ii.setError(errorFI);
        // setError has just set imageType to 1, so this assignment must come after it for the type
        // to end as 2.
        ii.imageType = 2;
        // Binding comes before addError because entry.imageInfo may be null until bindImageInfo
        // creates a default session.
        ii.bindImageInfo(entry);
        entry.imageInfo.addError(errorFI, false);
    }

    /**
     * Appends an item to the end of the chain. A null item is ignored.
     */
    public void addItem(DwgField item) {
        if (item == null) {
            return;
        }
        if (item instanceof FontItem) {
            hasError = true;
        }
        if (this.firstItem == null) {
            this.firstItem = item;
            this.lastItem = item;
        } else {
            // verify
            if (this.lastItem.next != null) {
                throw new IllegalStateException("this.next not null " + this.lastItem.next);
            }
            if (item.next != null) {
                throw new IllegalStateException("nextItem next not null " + item.next);
            }
            this.lastItem.next = item;
            this.lastItem = item;
        }
    }

    public String getRawMsg() {
        // A non-null message is returned with "{+" put in front of it.
        return rawMsg == null ? "" : ("{+" + rawMsg);
    }

    public boolean isVersion2() {
        return imageType == 2;
    }

    /**
     * The choice is made in this order: simple command types use the parsed command name, and
     * image-load types use the queued imageLoadCmd. Otherwise, the title of a matching control
     * item in pm.parent is used only when that item's subtype has an image and its title is
     * non-null.
     */
    public String resolveName(PfodMessage pm) {
        String trimmedCmd = PfodCommand.parseCommandName(queuedCmd.command);
        if (CommandSource.isSimple(queuedCmd.type)) {
            return trimmedCmd;
        }
        if (CommandSource.isImageLoad(queuedCmd.type)) {
            return queuedCmd.imageLoadCmd;
        }
        if (pm == null){
            return trimmedCmd;
        }
        trimmedCmd = PfodCommand.parseCommandName(queuedCmd.command);
        ControlItem ci = ControlItem.findByName(pm.parent, trimmedCmd);
        if (ci == null) {
            return trimmedCmd;
        }
        if (!ci.subtype.hasImage) {
            return trimmedCmd;
        }
        String title = ci.getTitle();
        if (title == null) {
            return trimmedCmd;
        }
        return title;
    }

    /**
     * When the entry has no session, a default 50 by 50 session with black as default colour is
     * created and stored back in the entry, so later calls on the same entry share it.
     */
    public void bindImageInfo(BlankDrawingEntry entry) {
        DrawingSession localImage = entry.imageInfo;
        if (localImage == null) {
            localImage = new DrawingSession("", "", 50, 50, 0, Colour.BLACK);
            entry.imageInfo = localImage;
        }
        this.imageInfo = localImage;
        int key = androidx.activity.j_2.j0(localImage.defaultColour.rgb);
        if (Colour.findByRgb(key) == null) {
            String temp = androidx.activity.j_2.J(key);
            new Colour(key, temp, temp);
        }
    }

    /**
     * Marks the command as errored and falls back to a 50 by 50 type 1 layout with no more data
     * expected. The error item itself is appended to the chain.
     */
    public void setError(FontItem fontItem) {
        hasError = true;
        imageType = 1;
        rows = 50;
        cols = 50;
        moreDataToCome = false;
        addItem(fontItem);
    }

    @Override
    public String toString() {
        String result = " rawMsg:" + getRawMsg() + " v2_ImageTypeData:" + FragmentUtils.dataMessageName(imageType)
                + " defaultColourStr:'" + defaultColour + "'"
                + "\n imageInfo:" + imageInfo + "\n"
                + " cmdType:" + queuedCmd.type
                + " moreDataToCome:" + moreDataToCome;
        // Type 1 adds the size and scaling details, type 2 adds only the version text, and the
        // chained items are listed for either type.
        if (imageType == 1) {
            result = result + " Trimmed Dwg cmd:" + trimmedCmd
                    + " cmd VersionNo:'" + MenuRow.parseVersion(versionNo) + "'"
                    + " full_queuedCmd:" + queuedCmd
                    + " rows:" + rows
                    + " cols:" + cols
                    + " imageScaling:" + imageScaling
                    + "\n";
        } else if (imageType == 2) {
            result = result + " Trimmed Dwg cmd:" + trimmedCmd
                    + " full_queuedCmd:" + queuedCmd
                    + " versionNo:" + (versionNo == null ? "<null>" : versionNo);
        }
        result = result + "\n";
        for (DwgField item = firstItem; item != null; item = item.next) {
            result = result + "   UpdateItem:" + item + "\n";
        }
        return result;
    }
}
