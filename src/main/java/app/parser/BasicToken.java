package app.parser;

import app.source.Source;
import app.token.Token;

/**
 * A token: its kind (-1 at the end of input), where it starts and ends in the input (inclusive),
 * its line and column, and the source it was read from.
 */
public class BasicToken implements Token {
    public static final Source EMPTY = new Source(null, null);

    public int kind;
    public int line;
    public int column;
    public int start;
    public int end;
    public int count;
    public Source source = EMPTY;

    @Override
    public String getText() {
        if (source.input == null || start < 0 || end < start) {
            return "";
        }
        return new String(source.input.chars, start, end - start + 1);
    }
}
