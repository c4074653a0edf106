/*
 * Connects a markup lexer to a MarkupSpanBuilder. The lexer starts on an empty character stream,
 * runs through a Simulator built from its static tables, reports events to the span builder and
 * creates tokens with a SharedTokenFactory.
 */
package app.connection2;

import app.engine.Simulator;
import app.parser.MarkupLexer;

public final class ParserContext {
    public final MarkupLexer layoutEngine;
    public final MarkupSpanBuilder spanState;

    public ParserContext() {
        SharedTokenFactory tokenFactory = new SharedTokenFactory();
        this.spanState = new MarkupSpanBuilder();
        MarkupSpanBuilder markupSpanBuilder = this.spanState;
        markupSpanBuilder.position = -1;
        // With this flag set, finishSpans ends the text with one space.
        markupSpanBuilder.trailingSpace = true;
        MarkupLexer lexer = new MarkupLexer(new CharArrayStream(""));
        lexer.interpreter = new Simulator(lexer, MarkupLexer.table, MarkupLexer.states);
        lexer.listener = markupSpanBuilder;
        lexer.tokenFactory = tokenFactory;
        this.layoutEngine = lexer;
    }
}
