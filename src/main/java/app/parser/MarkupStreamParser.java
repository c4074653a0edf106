/*
 * Turns label markup into calls on a TextStyleState, the way MarkupLexer feeds its builder, with
 * two more rules: one sets the flash, ignored and sound flags, and one parses a colour value.
 * handleOpcode maps a rule's opcode and action index to a single styleHandler call. The offsets it
 * passes are taken from the token between startIndex and currentIndex().
 */
package app.parser;

import automaton.Table;
import automaton.TableBuilder;

import dfa.State;

import recognizer.DrawList;

import app.connection2.CharArrayStream;
import app.connection2.TextStyleState;

/**
 * Lexer of label markup for TextParser: reports each tag to a TextStyleState and copies the
 * other characters to its output.
 */
public final class MarkupStreamParser extends DrawList {
    // no table of its own: app.engine.Simulator matches this lexer's rules in code
    public static final Table table = new TableBuilder().fromChars("".toCharArray());
    public static final State[] states = new State[0];
    public TextStyleState styleHandler;

    // Runs the handler call that belongs to the given rule and action index.
    @Override public final void handleOpcode(int opcode, int arg) {
        // A case acts only on its own arg, and the expected arg rises by one from case to case.
        switch (opcode) {
        case 1: {
            if (arg == 0) {
                styleHandler.appendChar('<');
            }
            break;
        }
        case 2: {
            if (arg == 1) {
                styleHandler.appendChar((char) Integer.parseInt(new String(input.chars, startIndex + 2, currentIndex() - startIndex - 3)));
            }
            break;
        }
        case 3: {
            if (arg == 2) {
                // the value goes at this character
                styleHandler.lastTagIndex = TextStyleState.output.length();
                // It is recorded before this append, so lastTagIndex is the '|' character's own
                // index in the static output buffer.
                styleHandler.appendChar('|');
            }
            break;
        }
        case 6: {
            if (arg == 3) {
                // "<ex fis>": f flashes the text, i ignores its row, s sounds an alert
                for (int i = startIndex + 3; i < currentIndex() - 1; i++) {
                    char c = input.chars[i];
                    if (c == 'f') {
                        styleHandler.flash = true;
                    } else if (c == 'i') {
                        styleHandler.ignored = true;
                    } else if (c == 's') {
                        styleHandler.sound = true;
                    }
                }
            }
            break;
        }
        case 9: {
            if (arg == 4) {
                styleHandler.handleColorTag(startIndex + 1, currentIndex() - 2, true);
            }
            break;
        }
        case 10: {
            if (arg == 5) {
                styleHandler.parseColorValue(startIndex + 3, currentIndex() - 2);
            }
            break;
        }
        case 11: {
            if (arg == 6) {
                // The same call as opcode 9, but the start is one character further in and the
                // last argument is false.
                styleHandler.handleColorTag(startIndex + 2, currentIndex() - 2, false);
            }
            break;
        }
        case 12: {
            if (arg == 7) {
                styleHandler.handleStyleTag(currentIndex() - 2, true);
            }
            break;
        }
        case 13: {
            if (arg == 8) {
                styleHandler.handleSizeTag(startIndex + 2, currentIndex() - 2, true, true);
            }
            break;
        }
        case 14: {
            if (arg == 9) {
                styleHandler.handleSizeTag(startIndex + 2, currentIndex() - 2, true, false);
            }
            break;
        }
        case 15: {
            if (arg == 10) {
                styleHandler.handleStyleTag(currentIndex() - 2, false);
            }
            break;
        }
        case 16: {
            if (arg == 11) {
                // Size tags with false start one character later than the two true ones, at
                // startIndex + 3.
                styleHandler.handleSizeTag(startIndex + 3, currentIndex() - 2, false, true);
            }
            break;
        }
        case 17: {
            if (arg == 12) {
                styleHandler.handleSizeTag(startIndex + 3, currentIndex() - 2, false, false);
            }
            break;
        }
        case 19: {
            if (arg == 13) {
                styleHandler.appendChar(input.chars[startIndex]);
            }
            break;
        }
        }
    }

    public MarkupStreamParser(CharArrayStream in) {
        super(in);
    }
}
