/*
 * An InsertDwgCmdItem whose type is UNHIDE_DWG. Its two copy methods build a new NumberItem from
 * the same position, scaling, colour name, index, float values and fieldName.
 */
package app.drawing;

import app.ui.CommandType;

public final class NumberItem extends InsertDwgCmdItem {


	public NumberItem(String[] ajson_names, Integer[] json_values, boolean empty, String[] conditions, boolean clearParents) {
		super(ajson_names, json_values, empty, conditions, clearParents);
	}

	public NumberItem(boolean keepEmpty, double baseCol, double baseRow, float baseScaling, String title, Integer index, float[] values, String fieldName) {
		super(keepEmpty, baseCol, baseRow, baseScaling, title, index, values, fieldName);
    }

	/**
	 * copyItem and copy pass identical arguments, so a change to what gets copied must be made in
	 * both.
	 */
	@Override
	public InsertDwgCmdItem copyItem() {
		NumberItem nItem = new NumberItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(),this.toFloats(), this.fieldName);
		return nItem;
	}

	@Override
	public DwgField copy() {
		NumberItem nItem = new NumberItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(),this.toFloats(), this.fieldName);
		return nItem;
	}

	@Override
	public CommandType getItemType() {
		return CommandType.UNHIDE_DWG;
	}

}
