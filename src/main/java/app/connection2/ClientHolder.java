/*
 * Assembles a StreamParser over an empty CharArrayStream, attaches a Simulator built from the
 * parser's static table and states plus a fresh SharedTokenFactory, and exposes the result as
 * httpClient.
 */
package app.connection2;

import app.engine.Simulator;
import app.parser.StreamParser;

public final class ClientHolder {
    public final StreamParser httpClient;
    public ClientHolder() {
        SharedTokenFactory factory = new SharedTokenFactory();
        StreamParser parser = new StreamParser(new CharArrayStream(""));
        parser.interpreter = new Simulator(parser, StreamParser.table, StreamParser.states);
        parser.tokenFactory = factory;
        this.httpClient = parser;
    }
}
