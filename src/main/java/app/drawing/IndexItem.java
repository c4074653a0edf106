/*
 * A drawing item that refers to another item only by its index. Its drawing defers entirely to the
 * superclass and returns null when there is no bitmap. A copy carries over only the index.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class IndexItem extends DwgField {

    public IndexItem(boolean isHidden, double baseCol, double baseRow, float baseScaling, String imgResourceName, Integer fillColor,
                     float[] coords) {
        super(isHidden, baseCol, baseRow, baseScaling, imgResourceName, fillColor, coords);
    }

    public IndexItem() {
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // The null check comes before the superclass call, so a missing bitmap never reaches
        // DwgField.draw.
        if (bitmap == null) {
            return null;
        }
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            return bitmap;
        }
    }

    public IndexItem(String[] fields, Integer[] intParams, boolean hasIndexGiven, boolean error) {
        super(fields, intParams, hasIndexGiven, error);
    }


    @Override
    public final DwgField copy() {
        // Only idx is carried into the copy. The copy's other fields keep whatever the no-argument
        // constructor leaves, so the position, colour and coordinates of this item are lost.
        Integer index = idx;
        IndexItem i = new IndexItem();
        i.idx = index;
        return i;
    }

    @Override
    public final int getKind() {
        return 1;
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.INDEXED;
    }

    @Override
    public final int getRowIndex() {
        return -1;
    }
}
