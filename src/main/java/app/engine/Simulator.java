package app.engine;

import app.connection2.CharArrayStream;
import app.connection2.Colour;
import app.parser.MarkupLexer;
import app.parser.MarkupStreamParser;
import app.parser.Parser;
import app.parser.StreamParser;
import automaton.Table;
import dfa.State;
import recognizer.DrawList;

/**
 * Matches one token of markup at the input position, moves the input past it and runs the
 * token's action through the lexer's handleOpcode(rule, action). The action number is the place
 * of the rule in the lexer's list of rules that have actions.
 * <p>
 * Rules: 1 "&amp;lt;", 2 "&amp;#N;", 3 "|" (value position), 4 a run of row flags + - @ !,
 * 5 the row markers ! + ^ and the row name at the start of a row command, 6 "&lt;ex letters&gt;"
 * row flags of a text,
 * 9 "&lt;name&gt;" colour, 10 "&lt;bg value&gt;", 11 "&lt;/name&gt;", 12 "&lt;b&gt;" "&lt;i&gt;"
 * "&lt;u&gt;", 13 "&lt;+N&gt;", 14 "&lt;-N&gt;", 15 "&lt;/b&gt;", 16 "&lt;/+N&gt;",
 * 17 "&lt;/-N&gt;", 19 any other text. A colour is a name of Colour.COLOURS_BY_NAME, "bw", or six
 * hex digits.
 */
public final class Simulator {
    /** StreamParser: message format prefixes. Its rules 17 and 18 are not matched. */
    public static final int[] COMMAND_RULES = {4, 9, 10, 12, 13, 14, 17, 18, 19};
    /** Parser: row commands. */
    public static final int[] ROW_RULES = {4, 5, 9, 10, 12, 13, 14, 19};
    /** MarkupStreamParser: text markup with background colours. */
    public static final int[] STYLE_RULES = {1, 2, 3, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19};
    /** MarkupLexer: text markup. */
    public static final int[] SPAN_RULES = {1, 2, 3, 9, 11, 12, 13, 14, 15, 16, 17, 19};

    public final DrawList recognizer;
    public final Table table;
    public final State[] states;
    public final int[] rules;

    public Simulator(DrawList recognizer, Table table, State[] states) {
        this.recognizer = recognizer;
        this.table = table;
        this.states = states;
        if (recognizer instanceof StreamParser) {
            rules = COMMAND_RULES;
        } else if (recognizer instanceof Parser) {
            rules = ROW_RULES;
        } else if (recognizer instanceof MarkupStreamParser) {
            rules = STYLE_RULES;
        } else {
            rules = SPAN_RULES;
        }
    }

    /**
     * Matches the token that starts at in.index, which must be before the end, and returns its
     * rule number.
     */
    public int match(CharArrayStream in) {
        int start = in.index;
        int end = matchTag(in, start);
        int rule = end < 0 ? -1 : tagRule(in, start, end);
        if (rule < 0) {
            end = start + 1;
            char c = in.chars[start];
            if (c == '&') {
                int semi = entityEnd(in, start);
                if (semi > 0 && hasRule(1) && in.chars[start + 1] == 'l') {
                    rule = 1;
                    end = semi + 1;
                } else if (semi > 0 && hasRule(2) && in.chars[start + 1] == '#') {
                    rule = 2;
                    end = semi + 1;
                }
            } else if (start == 0 && hasRule(5) && c != '<' && (isMarker(c) || !isFlag(c))) {
                rule = 5;
                end = start;
                while (end < in.size && isMarker(in.chars[end])) {
                    end++;
                }
                while (end < in.size && in.chars[end] != '<' && !isFlag(in.chars[end])) {
                    end++;
                }
            } else if (c == '|' && hasRule(3)) {
                rule = 3;
            } else if (isFlag(c) && hasRule(4)) {
                rule = 4;
                while (end < in.size && isFlag(in.chars[end])) {
                    end++;
                }
            }
            if (rule < 0) {
                rule = 19;
                if (hasRule(4)) {
                    // row commands copy plain text in runs
                    while (end < in.size && in.chars[end] != '<' && !isFlag(in.chars[end])) {
                        end++;
                    }
                }
            }
        }
        in.index = end;
        recognizer.handleOpcode(rule, actionOf(rule));
        return rule;
    }

    public boolean hasRule(int rule) {
        return actionOf(rule) >= 0;
    }

    public int actionOf(int rule) {
        for (int i = 0; i < rules.length; i++) {
            if (rules[i] == rule) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isMarker(char c) {
        return c == '!' || c == '+' || c == '^';
    }

    public static boolean isFlag(char c) {
        return c == '+' || c == '-' || c == '@' || c == '!';
    }

    /** Index just past the '>' that closes the tag starting at start, or -1. */
    public static int matchTag(CharArrayStream in, int start) {
        if (in.chars[start] != '<') {
            return -1;
        }
        for (int i = start + 1; i < in.size; i++) {
            char c = in.chars[i];
            if (c == '>') {
                return i + 1;
            }
            if (c == '<' || c == '\n') {
                return -1;
            }
        }
        return -1;
    }

    /** "&lt;" or "&#digits;": the index of the ';', else -1. */
    public static int entityEnd(CharArrayStream in, int start) {
        if (start + 3 < in.size && in.chars[start + 1] == 'l' && in.chars[start + 2] == 't' && in.chars[start + 3] == ';') {
            return start + 3;
        }
        if (start + 1 < in.size && in.chars[start + 1] == '#') {
            int i = start + 2;
            while (i < in.size && Character.isDigit(in.chars[i])) {
                i++;
            }
            if (i > start + 2 && i < in.size && in.chars[i] == ';') {
                return i;
            }
        }
        return -1;
    }

    /** The rule of the tag from start to end (exclusive), or -1 when it is none of this lexer's. */
    public int tagRule(CharArrayStream in, int start, int end) {
        boolean closing = in.chars[start + 1] == '/';
        int from = closing ? start + 2 : start + 1;
        String body = new String(in.chars, from, Math.max(0, end - 1 - from));
        int rule = -1;
        if (body.length() == 1 && "biu".indexOf(body.charAt(0)) >= 0) {
            rule = closing ? 15 : 12;
        } else if (body.length() > 1 && (body.charAt(0) == '+' || body.charAt(0) == '-') && isDigits(body.substring(1))) {
            boolean plus = body.charAt(0) == '+';
            rule = closing ? (plus ? 16 : 17) : (plus ? 13 : 14);
        } else if (!closing && body.startsWith("bg") && isColour(body.substring(2).trim(), false)
                && (body.length() == 8 || Character.isWhitespace(body.charAt(2)))) {
            rule = 10;
        } else if (!closing && body.length() > 2 && body.startsWith("ex") && isLetters(body.substring(2).trim())) {
            rule = 6;
        } else if (isColour(body, true)) {
            rule = closing ? 11 : 9;
        }
        return hasRule(rule) ? rule : -1;
    }

    public static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return s.length() > 0;
    }

    public static boolean isLetters(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isLetter(s.charAt(i))) {
                return false;
            }
        }
        return s.length() > 0;
    }

    public static boolean isColour(String s, boolean blackOrWhite) {
        if (s.length() == 6) {
            for (int i = 0; i < 6; i++) {
                if (Character.digit(s.charAt(i), 16) < 0) {
                    return false;
                }
            }
            return true;
        }
        if (s.length() > 6) {
            return false;
        }
        if ("bw".equals(s)) {
            return blackOrWhite;
        }
        Colour colour = Colour.COLOURS_BY_NAME.get(s);
        return colour != null && colour.rgb != null;
    }
}
