/*
 * A plain SIMPLE drawing field with no index and no fields. draw returns super.draw's bitmap when
 * that is non-null, and otherwise returns the input bitmap unchanged.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class SimpleItem extends DwgField {

    
    /**
     * Simple item always has a screen position x,y
     */

    public SimpleItem() {};


	public SimpleItem(String[] ajson_names, Integer[] json_values, boolean empty, boolean clearParents) {
		super(ajson_names, json_values, empty, clearParents);
	}

	public SimpleItem(boolean keepEmpty, double baseCol, double baseRow, float baseScaling, String title, Integer index, float[] values) {
		super(keepEmpty, baseCol, baseRow, baseScaling, title, index, values);
	}

	@Override
	public final boolean requiresIndex() {
		return false;
	}

	@Override
	public final Bitmap draw(Bitmap dwgBitmap, DrawingSession sc) {
		Bitmap bitmap = super.draw(dwgBitmap,sc);
		if (bitmap != null) {
			return bitmap;
		}
	    return dwgBitmap;
	}


  
	@Override
	public CommandType getItemType() {
		return CommandType.SIMPLE;
	}


	/**
	 * The copy is built with the no-argument constructor and receives only errorMsg. Position,
	 * scaling, colour and values from this item are not carried over.
	 */
	@Override
	public DwgField copy() {
		SimpleItem nItem = new SimpleItem();
        nItem.errorMsg = this.errorMsg;
       return nItem;
    }

	@Override
	public String[] getFields() {
		return null;
	}
}
