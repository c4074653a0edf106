/*
 * Builds a MarkupStreamParser over an empty CharArrayStream with a Simulator from its static table
 * and states and a fresh SharedTokenFactory. A TextStyleState reset to no colour, tag index -1 and
 * all flags off becomes both markupParser and the parser's styleHandler.
 */
package app.connection2;

import app.engine.Simulator;
import app.parser.MarkupStreamParser;

public final class MarkupSessionHolder {
    public final MarkupStreamParser document;
    public final TextStyleState markupParser;
    public MarkupSessionHolder() {
        SharedTokenFactory factory = new SharedTokenFactory();
        TextStyleState styleState = new TextStyleState();
        styleState.color = null;
        styleState.lastTagIndex = -1;
        styleState.ignored = false;
        styleState.sound = false;
        styleState.flash = false;
        this.markupParser = styleState;
        MarkupStreamParser parser = new MarkupStreamParser(new CharArrayStream(""));
        parser.interpreter = new Simulator(parser, MarkupStreamParser.table, MarkupStreamParser.states);
        parser.styleHandler = this.markupParser;
        parser.tokenFactory = factory;
        this.document = parser;

    }
}
