/*
 * A TokenFactory that allocates nothing per token: it overwrites one static CommonTokenKind with
 * each token's kind, position and source, so callers must copy what they need before the next
 * create call.
 */
package app.connection2;

import app.parser.BasicToken;
import app.source.Source;
import app.token.Token;
import app.token.TokenFactory;

public final class SharedTokenFactory implements TokenFactory {

    public static final CommonTokenKind sharedToken = new CommonTokenKind();
    static {
        // Until the first create call, the shared token reads as empty, with kind and end at -1.
        sharedToken.end = -1;
        sharedToken.count = 0;
        sharedToken.kind = -1;
        sharedToken.source = BasicToken.EMPTY;
    }

    // every call refills and returns the same shared token instance
    @Override
    public final Token create(Source source, int kind, String text, int sourceIndex, int line, int column, int start, int end) {
        sharedToken.kind = kind;
        sharedToken.line = line;
        sharedToken.column = column;
        sharedToken.start = start;
        sharedToken.end = end;
        sharedToken.source = source;
        return sharedToken;
    }
}
