package recognizer;

import app.connection2.CharArrayStream;
import app.engine.Simulator;
import app.source.Source;
import app.token.Token;
import app.token.TokenFactory;

/**
 * Base of the markup lexers. nextToken lets the interpreter match one token at the current input
 * position (the interpreter runs the token's action through handleOpcode) and returns it; at the
 * end of input the token's kind is -1.
 */
public abstract class DrawList {
    public CharArrayStream input;
    public Source source;
    public Simulator interpreter;
    public TokenFactory tokenFactory;
    /** Index of the first character of the token being matched. */
    public int startIndex = -1;
    public int line = 1;
    public int column;

    public DrawList(CharArrayStream in) {
        setSource(in);
    }

    public final void setSource(CharArrayStream in) {
        input = in;
        source = new Source(this, in);
        startIndex = -1;
        line = 1;
        column = 0;
    }

    /** Index of the next character to read. */
    public final int currentIndex() {
        return input.index;
    }

    public final Token nextToken() {
        startIndex = input.index;
        int tokenLine = line;
        int tokenColumn = column;
        int kind = startIndex >= input.size ? -1 : interpreter.match(input);
        for (int i = startIndex; i < input.index; i++) {
            if (input.chars[i] == '\n') {
                line++;
                column = 0;
            } else {
                column++;
            }
        }
        return tokenFactory.create(source, kind, null, 0, tokenLine, tokenColumn, startIndex, input.index - 1);
    }

    /** Runs the action numbered action of the rule numbered rule. */
    public abstract void handleOpcode(int rule, int action);
}
