/*
 * Turns label markup into calls on a MarkupSpanBuilder. handleOpcode gets a matched rule's opcode
 * and action index and maps that pair to one listener call, which copies plain characters or
 * reports colour, style and size tags. The matched token runs from startIndex up to
 * currentIndex(), so the offsets passed on trim the tag's delimiters. listener has to be set
 * before any token is handled.
 */
package app.parser;

import automaton.Table;
import automaton.TableBuilder;

import dfa.State;

import recognizer.DrawList;

import app.connection2.CharArrayStream;
import app.connection2.MarkupSpanBuilder;

/**
 * Lexer of label markup for TextFormatter: reports each tag to a MarkupSpanBuilder and copies the
 * other characters to its output.
 */
public final class MarkupLexer extends DrawList {
    // no table of its own: app.engine.Simulator matches this lexer's rules in code
    public static final Table table = new TableBuilder().fromChars("".toCharArray());
    public static final State[] states = new State[0];
    public MarkupSpanBuilder listener;

    // Runs the handler call that belongs to the given rule and action index.
    @Override public final void handleOpcode(int opcode, int arg) {
        // A case acts only when arg is the index it expects; any other pair, or an opcode with no
        // case, does nothing.
        switch (opcode) {
        case 1: {
            if (arg == 0) {
                listener.appendChar('<');
            }
            break;
        }
        case 2: {
            if (arg == 1) {
                // The digits between the token's first two characters and its last one become one
                // char: a token of 6 characters at startIndex 10 has currentIndex() 16, so chars
                // 12 to 14 are parsed.
                listener.appendChar((char) Integer.parseInt(new String(input.chars, startIndex + 2, currentIndex() - startIndex - 3)));
            }
            break;
        }
        case 3: {
            if (arg == 2) {
                // the value goes at this character
                listener.position = MarkupSpanBuilder.output.length();
                listener.appendChar('|');
            }
            break;
        }
        case 9: {
            if (arg == 3) {
                listener.handleColorTag(startIndex + 1, currentIndex() - 2, true);
            }
            break;
        }
        case 11: {
            if (arg == 4) {
                // The same call as opcode 9, but the bounds start one character later and the last
                // argument is false.
                listener.handleColorTag(startIndex + 2, currentIndex() - 2, false);
            }
            break;
        }
        case 12: {
            if (arg == 5) {
                listener.handleStyleTag(currentIndex() - 2, true);
            }
            break;
        }
        case 13: {
            if (arg == 6) {
                listener.handleSizeTag(startIndex + 2, currentIndex() - 2, true, true);
            }
            break;
        }
        case 14: {
            if (arg == 7) {
                listener.handleSizeTag(startIndex + 2, currentIndex() - 2, true, false);
            }
            break;
        }
        case 15: {
            if (arg == 8) {
                listener.handleStyleTag(currentIndex() - 2, false);
            }
            break;
        }
        case 16: {
            if (arg == 9) {
                listener.handleSizeTag(startIndex + 3, currentIndex() - 2, false, true);
            }
            break;
        }
        case 17: {
            if (arg == 10) {
                listener.handleSizeTag(startIndex + 3, currentIndex() - 2, false, false);
            }
            break;
        }
        case 19: {
            if (arg == 11) {
                listener.appendChar(input.chars[startIndex]);
            }
            break;
        }
        }
    }

    public MarkupLexer(CharArrayStream in) {
        super(in);
    }
}
