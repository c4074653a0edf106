/*
 * Turns matched rules into markup callbacks: the superclass reports each match through
 * handleOpcode, which uses startIndex and currentIndex() to pass a trimmed character range to the
 * sink, read as a MarkupParser. The static initializer builds one table and one State per table
 * entry, shared by every instance. Sink must be assigned a MarkupParser before any match, or the
 * cast or call throws.
 */
package app.parser;

import androidx.lifecycle.x_2;

import recognizer.DrawList;

import automaton.Table;
import automaton.TableBuilder;

import dfa.State;

import app.connection2.CharArrayStream;
import app.connection2.MarkupHandler;

import app.menu.MarkupParser;

public final class StreamParser extends DrawList {
    public static final Table table;
    public static final State[] states;
    public MarkupHandler sink;

    static {
        new x_2(2);
        table = new TableBuilder().fromChars("".toCharArray());

        // Calls prepare on each table entry in index order before creating its State, so states[i]
        // lines up with entry i.
        State[] s = new State[table.entries.size()];
        for (int i = 0; i < table.entries.size(); ++i) {
            table.prepare(i);
            s[i] = new State();
        }
        states = s;
    }

    // Runs the sink call that belongs to the given rule and action index.
    @Override public final void handleOpcode(int opcode, int arg) {
        // Each case acts only when arg also equals its expected value; other pairs and unlisted
        // opcodes do nothing.
        switch (opcode) {
        case 4: {
            if (arg == 0) {
                ((MarkupParser) sink).parseFlags(startIndex, currentIndex() - 1);
            }
            break;
        }
        // Trims one character at the start and two at the end: startIndex 5 and currentIndex() 12
        // pass 6 to 10.
        case 9: {
            if (arg == 1) {
                ((MarkupParser) sink).parseColour(startIndex + 1, currentIndex() - 2);
            }
            break;
        }
        case 10: {
            if (arg == 2) {
                ((MarkupParser) sink).parseBackground(startIndex + 3, currentIndex() - 2);
            }
            break;
        }
        case 12: {
            if (arg == 3) {
                ((MarkupParser) sink).parseCharTag(currentIndex() - 2);
            }
            break;
        }
        case 13: {
            if (arg == 4) {
                ((MarkupParser) sink).parseNumberTag(startIndex + 2, currentIndex() - 2, true);
            }
            break;
        }
        case 14: {
            if (arg == 5) {
                ((MarkupParser) sink).parseNumberTag(startIndex + 2, currentIndex() - 2, false);
            }
            break;
        }
        // Opcodes 17 and 18 use the same offsets as 9 and 10 but need different arg values.
        case 17: {
            if (arg == 6) {
                ((MarkupParser) sink).parseColour(startIndex + 1, currentIndex() - 2);
            }
            break;
        }
        case 18: {
            if (arg == 7) {
                ((MarkupParser) sink).parseBackground(startIndex + 3, currentIndex() - 2);
            }
            break;
        }
        case 19: {
            if (arg == 8) {
                MarkupParser parser = (MarkupParser) sink;
                // The end bound is inclusive, and a negative startIndex is clamped to 0:
                // startIndex 3 and currentIndex() 7 copy characters 3 to 6.
                int end = currentIndex() - 1;
                // copy the matched characters straight into the text buffer
                for (int i = startIndex >= 0 ? startIndex : 0; i <= end; i++) {
                    parser.output.append(parser.source.chars[i]);
                }
            }
            break;
        }
        }
    }

    /**
     * Sink is still null after construction.
     */
    public StreamParser(CharArrayStream in) {
        super(in);
    }
}
