package app.connection2;

import app.engine.Simulator;
import app.parser.Parser;

public final class SessionHolder {
    public final Parser parser;

    /**
     * The parser starts on empty text, and its interpreter and token factory are set before it is
     * published.
     */
    public SessionHolder() {
        SharedTokenFactory stf = new SharedTokenFactory();
        Parser p = new Parser(new CharArrayStream(""));
        p.interpreter = new Simulator(p, Parser.table, Parser.states);
        p.tokenFactory = stf;
        this.parser = p;
    }
}
