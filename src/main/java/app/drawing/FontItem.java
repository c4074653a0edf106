/*
 * Wraps a font command as an ErrorItem of type FONT. The font string goes in title, the command
 * string goes in errorMsg, and copy rebuilds the item from those two values.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class FontItem extends ErrorItem {
    public FontItem (String fontStr, String fontCmdStr) {
        super(CommandType.FONT, fontCmdStr, fontStr);
        // The concatenation turns a null command into the text "null" and never leaves errorMsg
        // null.
        errorMsg = "" + fontCmdStr;
        title="";
        if (fontStr!=null) {
            title=fontStr;
        }
    }

    @Override
    public final DwgField copy() {
        // The argument order matches the constructor (title is the font string, errorMsg is the
        // command), so the copy rebuilds the same two strings.
        return new FontItem(title, errorMsg);
    }

    @Override
    public final String[] getFields() {
        return null;
    }

    @Override
    public final CommandType getItemType() { return CommandType.FONT; }

    @Override
    public final Bitmap draw(Bitmap bitmap,DrawingSession drawingSession) {
        Bitmap bm = super.draw(bitmap, drawingSession);
        return (bm!=null)?bm:bitmap;
    }
}
