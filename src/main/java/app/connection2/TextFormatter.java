/*
 * Turns markup into a SpannedText and caches the result by input string. On a cache miss, the
 * static input and output fields and the span lists of MarkupSpanBuilder are reset, together with
 * this thread's context. The layout engine is then driven to its end token, the open spans are
 * finished, and the result is stored. A parse failure is still cached, with the exception text
 * appended to the output.
 */
package app.connection2;

import android.text.SpannableStringBuilder;

import app.parser.BasicToken;
import app.token.Token;

import java.util.HashMap;

public abstract class TextFormatter {

    public static final ThreadLocalFormat parser;
    /**
     * Keyed by the raw input string and always accessed under cacheLock; nothing here removes
     * entries.
     */
    public static final HashMap cache = new HashMap(300);
    public static final Object cacheLock = new Object();

    public static SpannedText parseText(String in) {
        if (in == null) {
            in = "";
        }
        // check the cache
        SpannedText cachedEntry;
        synchronized (cacheLock) {
            cachedEntry = (SpannedText) cache.get(in);
        }
        if (cachedEntry != null) {
            // cache hit so return it
            return cachedEntry;
        }
        SpannableStringBuilder spannedStringBuilder = new SpannableStringBuilder();
        CharArrayStream textSource = new CharArrayStream(in);
        ParserContext parserContext = (ParserContext) parser.get();
        // reset state of MarkupSpanBuilder
        MarkupSpanBuilder markupSpanBuilder = parserContext.spanState;
        // These fields are static on MarkupSpanBuilder, not per context, so each parse reassigns
        // them before tokenizing.
        MarkupSpanBuilder.output = spannedStringBuilder;
        MarkupSpanBuilder.input = textSource;
        MarkupSpanBuilder.openSpans.clear();
        MarkupSpanBuilder.pendingSpans.clear();
        markupSpanBuilder.position = -1;
        markupSpanBuilder.trailingSpace = true;
        try {
            parserContext.layoutEngine.setSource(textSource);

            Token markupToken = parserContext.layoutEngine.nextToken();

            // Tokens are pulled until one of kind -1 arrives; the loop itself keeps none of them.
            while (((BasicToken) markupToken).kind != -1) {
                markupToken = parserContext.layoutEngine.nextToken();
            }
            parserContext.spanState.finishSpans();
        } catch (Throwable ex) {
            // keep the text parsed so far and append the error
            spannedStringBuilder.append(ex.getClass().getSimpleName() + " " + ex.getMessage());
        }

        // group the result
        SpannedText result = new SpannedText();
        spannedStringBuilder.toString().trim().length();

        result.text = spannedStringBuilder;

        // Records where the span state ended; it stays -1 if the position never moved during the
        // parse.
        result.index = parserContext.spanState.position;

        // If two threads miss on the same input, both parse it, and the later put replaces the
        // earlier entry.
        synchronized (cacheLock) {
            cache.put(in, result);
            // return it to caller
            return result;
        }


    }
    static {
        new HashMap(300);
        parser = new ThreadLocalFormat(3);
    }

}
