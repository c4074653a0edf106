package app.drawing;

import app.ui.CommandType;

public final class RangeItem extends DwgItem {


	public RangeItem(boolean visible, double x, double y, float scale, String title, Integer index, float[] values, String text) {
	    super(visible, x, y,  scale,title, index, values, text);
	}


	public RangeItem(String[] ajsonNames, Integer[] jsonValues, boolean empty, String[] conditions, boolean clearParents) {
		super(ajsonNames, jsonValues, empty,conditions, clearParents);
	}

	/**
	 * Both copy methods build a new RangeItem from the same current fields, so they must be kept
	 * in step if fields are added.
	 */
	@Override
	public DwgItem copyItem() {
		RangeItem nItem = new RangeItem(this.visible, this.x, this.y, this.scale, this.getTitle(), this.getIndex(), this.getValues(), this.text);
		return nItem;
	}

	@Override
	public DwgField copy() {
		RangeItem nItem = new RangeItem(this.visible, this.x, this.y, this.scale, this.getTitle(), this.getIndex(), this.getValues(), this.text);
		return nItem;
	}

	@Override
	public CommandType getItemType() {
		return CommandType.RANGE;
	}
}
