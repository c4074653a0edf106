/*
 * parseText produces an ArrowState carrying the styled text, the colour, the flags and the last
 * tag index, using a per-thread MarkupSessionHolder whose TextStyleState is reset before each
 * parse. parseTokens splits its input on backslashes and runs each part through parseText. It
 * keeps the plain string of the first part and of the last part in a TextPair. Both methods check
 * their cache under its own lock, parse outside the lock, then store the result. ToastTask reads
 * textCache directly, so a styled toast depends on its text having been parsed here first.
 */
package app.connection2;

import android.text.SpannableStringBuilder;

import app.parser.BasicToken;
import app.token.Token;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Parses markup into ArrowState. Results are cached by input string in static maps shared by all
 * threads.
 */
public abstract class TextParser {
    /**
     * Each thread gets its own MarkupSessionHolder through get().
     */
    public static final ThreadLocalFormat parser = new ThreadLocalFormat(2);

    /**
     * Keyed by the raw markup string and guarded by textCacheLock; ToastTask reads it under the
     * same lock.
     */
    public static final HashMap textCache = new HashMap(300);
    public static final Object textCacheLock = new Object();

    public static final Object tokenCacheLock = new Object();
    public static final HashMap tokenCache = new HashMap(300);

    /**
     * Never returns null, so it can always be used to parse text.
     * Results are cached by input text.
     */
    public static ArrowState parseText(String in) {
        if (in == null) {
            in = "";
        }
        // check the cache
        ArrowState parsedCachedText;
        synchronized (textCacheLock) {
            parsedCachedText = (ArrowState) textCache.get(in);
        }
        if (parsedCachedText != null) {
            // cache hit so return it
            return parsedCachedText;
        }
        SpannableStringBuilder spannedStringBuilder = new SpannableStringBuilder();
        CharArrayStream textSource = new CharArrayStream(in);
        MarkupSessionHolder parserState = (MarkupSessionHolder) parser.get();
        // reset state of TextStyleState
        TextStyleState textStyleState = parserState.markupParser;
        // output, input and openTags are static on TextStyleState, while the flags, the colour and
        // lastTagIndex belong to this thread's instance; all of them are reset so that nothing
        // carries over from an earlier parse.
        TextStyleState.output = spannedStringBuilder;
        TextStyleState.input = textSource;
        textStyleState.flash = false;
        textStyleState.ignored = false;
        textStyleState.sound = false;
        textStyleState.color = null;
        TextStyleState.openTags.clear();
        textStyleState.lastTagIndex = -1;
        try {
            parserState.document.setSource(textSource);
            Token tk = parserState.document.nextToken();
            // Tokens are consumed until one of kind -1 arrives, after which closeOpenSpans runs
            // once.
            while (((BasicToken) tk).kind != -1) {
                tk = parserState.document.nextToken();
            }
            TextStyleState.closeOpenSpans();
        } catch (Throwable ex) {
            // The text parsed so far is kept and the exception's name and message are appended;
            // the result is still cached, so the same input returns the same error text without
            // parsing again.
            spannedStringBuilder.append(ex.getClass().getSimpleName() + " " + ex.getMessage());
        }
        // group the result
        ArrowState parsedText = new ArrowState();
        // True when the output contains only whitespace or nothing at all.
        parsedText.empty = spannedStringBuilder.toString().trim().length() == 0;
        parsedText.text = spannedStringBuilder;
        TextStyleState textStyleState1 = parserState.markupParser;
        Integer num = textStyleState1.color;
        // hasColor is set only when a colour was parsed; ToastTask falls back to
        // ColorDefaults.highlightColor when it is false.
        if (num != null) {
            parsedText.hasColor = true;
        }
        parsedText.color = num;
        parsedText.position = textStyleState1.lastTagIndex;
        parsedText.flash = textStyleState1.flash;
        parsedText.ignored = textStyleState1.ignored;
        parsedText.sound = textStyleState1.sound;

        // cache the parsed text
        synchronized (textCacheLock) {
            textCache.put(in, parsedText);
            // return it to caller
            return parsedText;
        }
    }

    /**
     * The same caching pattern as parseText, applied to backslash-separated parts; an empty input
     * caches a TextPair with neither field assigned.
     */
    public static TextPair parseTokens(String in) {
        if (in == null) {
            in = "";
        }
        TextPair pair;
        synchronized (tokenCacheLock) {
            pair = (TextPair) tokenCache.get(in);
        }
        if (pair != null) {
            return pair;
        }
        pair = new TextPair();
        if (in.length() != 0) {
            // StringTokenizer drops empty parts, so consecutive backslashes produce no empty
            // tokens.
            StringTokenizer st = new StringTokenizer(in, "\\");
            int index = 0;
            while (st.hasMoreTokens()) {
                ArrowState parsedToken = parseText(st.nextToken());
                // countTokens counts the tokens still remaining after nextToken, so with five
                // parts second is written at parts 2, 3 and 4 and ends as part 4. With two or more
                // parts, second always ends as the last part; with a single part, only first is
                // set.
                if (index == 0) {
                    pair.first = parsedToken.toString().replace((char) 0x80, ' ');
                } else if (index >= st.countTokens() - 1) {
                    pair.second = parsedToken.toString().replace((char) 0x80, ' ');
                }
                index++;
            }
        }

        // Concurrent misses on the same input both build a pair, and the later put wins.
        synchronized (tokenCacheLock) {
            tokenCache.put(in, pair);
            return pair;
        }
    }

}
