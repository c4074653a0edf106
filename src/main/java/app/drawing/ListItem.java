package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class ListItem extends CommandDwgItem {


	public ListItem(String[] ajson_names, Integer[] json_values, boolean empty, String[] conditions, boolean clearParents) {
		super(ajson_names, json_values, empty,conditions, clearParents);

	}

	public ListItem(boolean visible, String text, int touchFilter, double x, double y, float scale, String title, String shapestring, Integer index, float[] values, String cmd, int[] intValues, String units, String align, String[] conditions) {
		super(visible, text, touchFilter,x,  y, scale, title, shapestring, index, values, cmd,intValues,units, align, conditions);
	}



	@Override
	public String getCommand() {
		return this.text;
	}

	/**
	 * Conditions are copied into a fresh five-slot array. Position, scale and the other fields
	 * come from action rather than this item.
	 */
	@Override
	public ListItem copy() {
		String[] conditions = new String[5];
		this.action.copyConditions(conditions, 0);
		// The shape string argument receives the action's type label.
		return new ListItem(this.visible, this.text, this.touchFilter, this.action.x, this.action.y, this.action.scale, this.action.getTitle(),this.action.getItemType().label,
				this.action.getIndex(),this.action.getValues(),this.action.getCmd(),this.action.getIntValues(),this.action.getUnits(),this.action.getAlign(), conditions);

	}

	@Override
	public Bitmap draw(Bitmap dwgBitmap, DrawingSession sc) {
		return null;
	}

	/**
	 * Equality and hash use only text, so a null text throws in both.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ListItem)) {
			return false;
		}
		ListItem answer = (ListItem) o;
		if (this.text.equals(answer.text)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.text.hashCode();
	}

	@Override
	public int getType() {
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
