package app.source;

import app.connection2.CharArrayStream;

/**
 * Where a token came from: the lexer that made it and the input it read.
 */
public final class Source {
    public final Object lexer;
    public final CharArrayStream input;

    public Source(Object lexer, CharArrayStream input) {
        this.lexer = lexer;
        this.input = input;
    }
}
