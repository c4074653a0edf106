package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class FontItem extends GridRow {
    public FontItem (String fontStr, String fontCmdStr) {
        super(CommandType.FONT, fontCmdStr, fontStr);
        // message holds the command string, and clone passes it back as fontCmdStr.
        message = "" + fontCmdStr;
        // A null font name is stored as "".
        fontName="";
        if (fontStr!=null) {
            fontName=fontStr;
        }
    }

    @Override
    public final BaseGridAdapter clone() {
        return new FontItem(fontName, message);
    }

    @Override
    public final String[] getFields() {
        // Always null; callers must handle a missing field array.
        return null;
    }

    @Override
    public final CommandType getKind() { return CommandType.FONT; }

    @Override
    public final Bitmap draw(Bitmap bitmap,DrawingSession drawingSession) {
        Bitmap bm = super.draw(bitmap, drawingSession);
        return (bm!=null)?bm:bitmap;
    }
}
