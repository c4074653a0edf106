package app.drawing;

import app.ui.CommandType;

public final class NumberItem extends InsertDwgCmdItem {


	public NumberItem(String[] ajson_names, Integer[] json_values, boolean empty, String[] conditions, boolean clearParents) {
		super(ajson_names, json_values, empty, conditions, clearParents);
	}

	public NumberItem(boolean visible, double x, double y, float scale, String title, Integer index, float[] values, String text) {
		super(visible, x, y, scale, title, index, values, text);
    }

	/**
	 * copyItem and copy build identical new items from the current position, scale, title, index,
	 * values and text, so either can be used to duplicate the item.
	 */
	@Override
	public InsertDwgCmdItem copyItem() {
		NumberItem nItem = new NumberItem(this.visible, this.x, this.y, this.scale, this.getTitle(), this.getIndex(),this.getValues(), this.text);
		return nItem;
	}

	@Override
	public DwgField copy() {
		NumberItem nItem = new NumberItem(this.visible, this.x, this.y, this.scale, this.getTitle(), this.getIndex(),this.getValues(), this.text);
		return nItem;
	}

	@Override
	public CommandType getItemType() {
		return CommandType.NUMBER;
	}

}
