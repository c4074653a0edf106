/*
 * During cached menu parsing, hands each edited item to the menu as its current command.
 */
package app.drawing;

import app.connection2.CommandSource;
import app.connection2.PfodCommand;
import app.menu.PfodMessage;

public final class ItemHandler extends androidx.activity.j_2 {
	public CommandParser menu;

	public String title;

	/**
	 * An item with no style gets a NORMAL PfodCommand built from the menu header title as its
	 * parent state.
	 */
	@Override
	public final void onItemEdit(PfodMessage item, int index) {
		PfodCommand parentState = new PfodCommand(title, CommandSource.NORMAL, true);
		if (item.style == null) {
			item.style = parentState;
		}
		menu.setCurrentCmd(item);
	}
}
