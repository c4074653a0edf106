/*
 * A LIST command item identified only by fieldName. getCommand returns fieldName, and equals and
 * hashCode compare only fieldName. draw returns null. copy builds a new ListItem from values read
 * back out of action, so the copy matches what action currently holds.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class ListItem extends CommandDwgItem {


	public ListItem(String title, boolean indexed, Integer[] json_values, String[] ajson_names, String[] conditions) {
		super(title, indexed, json_values, ajson_names, conditions);

	}

	public ListItem(boolean keepEmpty, String fieldName, int touchFilter, double baseCol, double baseRow, float baseScaling, String title, String shapestring, Integer index, float[] values, String cmd, int[] intValues, String units, String alignment, String[] conditions) {
		super(keepEmpty, fieldName, touchFilter,baseCol,  baseRow, baseScaling, title, shapestring, index, values, cmd,intValues,units, alignment, conditions);
	}



	@Override
	public String getCommand() {
		return this.fieldName;
	}

	@Override
	public ListItem copy() {
		// The five-slot array is filled by action.writeVars from index 0 and becomes the copy's
		// conditions.
		String[] conditions = new String[5];
		this.action.writeVars(conditions, 0);
		return new ListItem(this.keepEmpty, this.fieldName, this.touchFilter, this.action.baseCol, this.action.baseRow, this.action.baseScaling, this.action.getColourName(),this.action.getItemType().typeName,
				this.action.getIdxValue(),this.action.toFloats(),this.action.getCommand(),this.action.getIntParams(),this.action.getTextParam(),this.action.extraInfo(), conditions);

	}

	@Override
	public Bitmap draw(Bitmap dwgBitmap, DrawingSession sc) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ListItem)) {
			return false;
		}
		ListItem answer = (ListItem) o;
		// fieldName must be non-null here and in hashCode, or either call throws
		// NullPointerException.
		if (this.fieldName.equals(answer.fieldName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.fieldName.hashCode();
	}

	/**
	 * Reports kind 3, alongside type LIST below.
	 */
	@Override
	public int getKind() {
		return 3;
	}

	@Override
	public CommandType getItemType() {
		return CommandType.LIST;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
