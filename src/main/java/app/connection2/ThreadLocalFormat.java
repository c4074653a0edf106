/*
 * Gives each thread its own instance of one object type, chosen by kind, so objects that hold
 * parse state are not shared across threads. Kinds 0 to 6 map to a US number format, a parse
 * position, four holder or context types and a preset NumberParser. Any other kind gets a Random.
 */
package app.connection2;

import app.menu.NumberParser;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Random;

public final class ThreadLocalFormat extends ThreadLocal {
    public final int kind;

    public ThreadLocalFormat(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (this.kind) {
            case 0: {
                return NumberFormat.getNumberInstance(Locale.US);
            }
            case 1: {
                return new ParsePosition(0);
            }
            case 2: {
                return new MarkupSessionHolder();
            }
            case 3: {
                return new ParserContext();
            }
            case 4: {
                return new ClientHolder();
            }
            case 5: {
                return new SessionHolder();
            }
            case 6: {
                // The parser's fields are set only here, when it is first created for a thread,
                // and later gets return it as it was last left.
                NumberParser parser = new NumberParser();
                parser.plusSigned = false;
                parser.value = 0.0;
                parser.error = "";
                return parser;
            }
        }
        return new Random();
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 1: {
                ParsePosition parsePosition = (ParsePosition)super.get();
                // The position is reset on every get, so the index or error from one parse never
                // affects the next caller on that thread.
                parsePosition.setIndex(0);
                parsePosition.setErrorIndex(-1);
                return parsePosition;
            }
            case 2: {
                return (MarkupSessionHolder)super.get();
            }
            case 3: {
                return (ParserContext)super.get();
            }
            case 4: {
                return (ClientHolder)super.get();
            }
            case 5: {
                return (SessionHolder)super.get();
            }
            case 6: {
                return (NumberParser)super.get();
            }
        }
        return super.get();
    }
}
