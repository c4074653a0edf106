/*
 * Feeds a row command's tokens to the ControlItem that owns it. handleOpcode turns a rule's opcode
 * and action index into one owner call, which parses the flags, the row marker and name, the
 * colour, the background, or a char or number tag, or copies other characters to owner.output.
 * owner must be set before tokens arrive.
 */
package app.parser;

import automaton.Table;
import automaton.TableBuilder;

import dfa.State;

import recognizer.DrawList;

import app.connection2.CharArrayStream;
import app.menu.ControlItem;
import app.menu.RowSubtype;
import app.menu.RowType;

/**
 * Lexer of a row command such as "!v&lt;bg bl&gt;": the row markers and name, then flags and tags,
 * reported to the owning ControlItem.
 */
public final class Parser extends DrawList {
    // no table of its own: app.engine.Simulator matches this lexer's rules in code
    public static final Table table = new TableBuilder().fromChars("".toCharArray());
    public static final State[] states = new State[0];
    public ControlItem owner;

    // Runs the owner call that belongs to the given rule and action index.
    @Override public final void handleOpcode(int opcode, int arg) {
        // Each case acts only on its own arg, 0 to 7 in order; other pairs do nothing.
        switch (opcode) {
        case 4: {
            if (arg == 0) {
                owner.parseFlags(startIndex, currentIndex() - 1);
            }
            break;
        }
        case 5: {
            if (arg == 1) {
                // "!" label, "+" image, "+!" and "!+" image label, "^" navigation, none a button
                int nameStart = startIndex;
                // Marker characters are the leading run of '!', '+' and '^'. For "+!Name",
                // nameStart ends at startIndex + 2 and the marker is "+!".
                while (nameStart < currentIndex() && "!+^".indexOf(input.chars[nameStart]) >= 0) {
                    nameStart++;
                }
                String marker = new String(input.chars, startIndex, nameStart - startIndex);
                for (RowSubtype subtype : RowSubtype.VALUES) {
                    // The first subtype whose marker, with altMarker appended when set, equals the
                    // run wins; with no match, owner.subtype keeps its earlier value.
                    if (subtype.marker != null && marker.equals(subtype.altMarker == null ? subtype.marker : subtype.marker + subtype.altMarker)) {
                        owner.subtype = subtype;
                        break;
                    }
                }
                for (RowType kind : RowType.VALUES) {
                    // Runs after the subtype is set, since it reads it: an image subtype always
                    // gets V2_IMAGE_ROW, and others get the first RowType sharing their marker.
                    if (owner.subtype.hasImage ? kind == RowType.V2_IMAGE_ROW : owner.subtype.marker.equals(kind.marker)) {
                        owner.kind = kind;
                        break;
                    }
                }
                // The name is the rest of the token after the marker, up to currentIndex().
                owner.name = new String(input.chars, nameStart, currentIndex() - nameStart);
            }
            break;
        }
        case 9: {
            if (arg == 2) {
                owner.parseColour(startIndex + 1, currentIndex() - 2);
            }
            break;
        }
        case 10: {
            if (arg == 3) {
                owner.parseBackground(startIndex + 3, currentIndex() - 2);
            }
            break;
        }
        case 12: {
            if (arg == 4) {
                owner.parseCharTag(currentIndex() - 2);
            }
            break;
        }
        case 13: {
            if (arg == 5) {
                owner.parseNumberTag(startIndex + 2, currentIndex() - 2, true);
            }
            break;
        }
        case 14: {
            if (arg == 6) {
                owner.parseNumberTag(startIndex + 2, currentIndex() - 2, false);
            }
            break;
        }
        case 19: {
            if (arg == 7) {
                int end = currentIndex() - 1;
                for (int i = startIndex; i <= end; i++) {
                    owner.output.append(input.chars[i]);
                }
            }
            break;
        }
        }
    }

    public Parser(CharArrayStream in) {
        super(in);
    }
}
