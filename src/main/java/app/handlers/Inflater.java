package app.handlers;

import java.util.ArrayList;

import app.connection2.PfodCommand;
import app.menu.ControlItem;
import app.menu.PfodMessage;
import app.menu.RowCallbacks;

/**
 * The model of one V2 menu: the message it was built from and the name of the command that asked
 * for it (menuName), one ControlItem per row (controls, in the order of the message's item chain),
 * the menu's background colour, and the row views built for it (rows, kept so that a later update
 * can rebind them instead of building new ones).
 */
public final class Inflater {
    public PfodMessage message;
    public String menuName;
    public Integer background;
    public final ArrayList controls = new ArrayList();
    public ArrayList rows;

    public Inflater(PfodMessage message) {
        updateMenu(message);
    }

    public ControlItem getRow(int index) {
        return (ControlItem) controls.get(index);
    }

    /**
     * A new message for this menu; buildRows then rebuilds the rows from it.
     */
    public void updateMenu(PfodMessage message) {
        this.message = message;
        this.menuName = PfodCommand.parseCommandName(message.getStyle().command);
    }

    /**
     * One ControlItem per item of the message's chain.
     */
    public void buildRows() {
        controls.clear();
        for (ControlItem item = message.parent; item != null; item = item.next) {
            controls.add(item);
        }
    }

    /**
     * Puts the new message's items in place of the rows at the same index and rebinds the built
     * rows, which rebuild only the views whose item changed; rows the new message lacks stay.
     */
    public void replaceMenu(PfodMessage message) {
        this.message = message;
        int i = 0;
        for (ControlItem item = message.parent; item != null; item = item.next, i++) {
            if (i < controls.size()) {
                controls.set(i, item);
            } else {
                controls.add(item);
            }
        }
        reloadRows();
    }

    /**
     * Binds every built row again to this model.
     */
    public void reloadRows() {
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            ((RowCallbacks) rows.get(i)).bind(this);
        }
    }

    /**
     * The built rows are about to be replaced: each drops its view.
     */
    public void beforeRowsUpdate() {
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            ((RowCallbacks) rows.get(i)).refresh();
        }
    }

    /**
     * Drops the built rows (for example when the menu's background changes), so the adapter builds
     * them again from the controls.
     */
    public void clear() {
        beforeRowsUpdate();
        rows = null;
    }
}
