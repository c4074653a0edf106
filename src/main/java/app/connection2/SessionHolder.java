package app.connection2;

import app.parser.Parser;
import app.tokenizer.Tokenizer;

public final class SessionHolder {
    public final Parser parser;

    /**
     * The parser starts on empty text, and its tokenizer and token factory are set before it is
     * published.
     */
    public SessionHolder() {
        SharedTokenFactory stf = new SharedTokenFactory();
        Parser p = new Parser(new TextSource(""));
        p.tokenizer = new Tokenizer(p, Parser.grammar, Parser.tokens);
        p.tokenFactory = stf;
        this.parser = p;
    }
}
