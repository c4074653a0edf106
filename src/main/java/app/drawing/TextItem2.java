/*
 * The text item keeps its string in fieldName and an index in value, and it reports its type as
 * UNLISTED. The index is read through getValue, which turns null and negative values into 0. The
 * field and parameter arrays report that clamped index in slot 13 and slot 0. Drawing defers to
 * the superclass, and the row and column indexes are always -1.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

/**
 * Drawing item that displays a text string.
 */
public final class TextItem2 extends DwgField {
    /**
     * Constructor.
     *
     * @param index
     * @param text2 - the text to be displayed
     */
    public TextItem2(int index, String text2, boolean isDim) {
        // No superclass constructor is named, so DwgField's no-argument constructor runs first and
        // these three fields are set afterwards.
        this.fieldName = text2;
        this.value = index;
        this.keepEmpty = isDim;
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.UNLISTED;
    }

    /**
     * The field is declared after the constructor, but Java still applies its null initialiser
     * before the constructor body runs, so the index stored there is not overwritten.
     */
    public Integer value = null;

    public final int getValue() {
        // Null and negative indexes both read as 0, for example value -3 gives 0.
        if (value==null) return 0;
        else if (value < 0) return 0;
        else return value;
    }

    @Override
    public final String[] getFields() {
        String[] fields = super.getFields();
        // Slot 13 of the superclass array is overwritten with the clamped index, so a negative
        // index shows as "0".
        fields[13] = getValue()+"";
        return fields;
    }

    @Override
    public final int[] getIntParams() {
        int[] params = super.getIntParams();
        params[0] = getValue();
        return params;
    }

    @Override
    public final int getKind() {
        return 3;
    }


    public TextItem2(String[] fields, Integer[] intParms, boolean hasIndex, boolean add) {
        super(fields,intParms,hasIndex,add);
    }

    @Override
public final DwgField copy(){
        // The clamped index is copied, so an item holding -3 or null produces a copy whose value
        // is 0.
        return new TextItem2(this.getValue(), this.fieldName, this.keepEmpty);
        }


    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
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

    @Override
    public final int getRowIndex() {
        return -1;
    }

    @Override
    public final int getColIndex() {
        return -1;
    }

    @Override
    public final String toString(){
        String s =  " text:'";
        s = s + fieldName + "'";

        return s+super.toString();
    }

    @Override
    public final String getCommand () { return fieldName; }

}
