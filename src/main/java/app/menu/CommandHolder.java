/*
 * Passes the given MarkupParser with the constant 2 to OwnerHolder and also keeps it as message.
 */
package app.menu;

import app.common.OwnerHolder;

public final class CommandHolder extends OwnerHolder {
    public final MarkupParser message;

    public CommandHolder(MarkupParser message) {
        super(2, message);
        this.message = message;
    }
}
