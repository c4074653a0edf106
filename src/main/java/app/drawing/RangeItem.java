/*
 * A DwgItem whose type is UNHIDE_ITEM. copyItem and copy both build a new RangeItem from the same
 * position, scaling, colour name, index, float values and fieldName.
 */
package app.drawing;

import app.ui.CommandType;

public final class RangeItem extends DwgItem {


	public RangeItem(boolean keepEmpty, double baseCol, double baseRow, float baseScaling, String title, Integer index, float[] values, String fieldName) {
	    super(keepEmpty, baseCol, baseRow,  baseScaling,title, index, values, fieldName);
	}


	public RangeItem(String[] ajsonNames, Integer[] jsonValues, boolean empty, String[] conditions, boolean clearParents) {
		super(ajsonNames, jsonValues, empty,conditions, clearParents);
	}

	/**
	 * Both copy methods take identical arguments, so a change to what gets copied must be made in
	 * both.
	 */
	@Override
	public DwgItem copyItem() {
		RangeItem nItem = new RangeItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(), this.toFloats(), this.fieldName);
		return nItem;
	}

	@Override
	public DwgField copy() {
		RangeItem nItem = new RangeItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(), this.toFloats(), this.fieldName);
		return nItem;
	}

	@Override
	public CommandType getItemType() {
		return CommandType.UNHIDE_ITEM;
	}
}
