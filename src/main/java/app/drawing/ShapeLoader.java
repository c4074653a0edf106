/*
 * A CommandParser built with an AppHost owner; it adds nothing of its own.
 */
package app.drawing;

import app.connection2.AppHost;

public final class ShapeLoader extends CommandParser {

    public ShapeLoader(AppHost owner) {
        super(owner);
    }
}
