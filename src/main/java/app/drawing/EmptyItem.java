/*
 * A drawing field that draws nothing and needs no index. Its draw returns the input bitmap
 * unchanged, it has no fields and it reports type EMPTY and kind 2. It declares no state, so copy
 * returns a new instance.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class EmptyItem extends DwgField {

	@Override
	public final boolean requiresIndex() {
		return false;
	}

	@Override
	public final Bitmap draw(Bitmap dwgBitmap, DrawingSession sc) {
		return dwgBitmap;
	}


  
	@Override
	public CommandType getItemType() {
		return CommandType.EMPTY;
	}


	@Override
	public final DwgField copy() {
		return new EmptyItem();
    }

	@Override
	public String[] getFields() {
		return null;
	}

	@Override
	public int getKind() {
		return 2;
	}
}
