package app.connection2;

import android.text.SpannableStringBuilder;

import app.parser.BasicToken;
import app.parser.Token;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Parses markup into ParsedText. Results are cached by input string in static maps shared by all
 * threads.
 */
public abstract class TextParser {
    public static final ThreadLocalFormat parser = new ThreadLocalFormat(2);

    /**
     * Both raw maps are read and written only under their lock objects. Entries are never removed.
     */
    public static final HashMap textCache = new HashMap(300);
    public static final Object textCacheLock = new Object();

    public static final Object tokenCacheLock = new Object();
    public static final HashMap tokenCache = new HashMap(300);

    /**
     * Never returns null, so it can always be used to parse text.
     * Results are cached by input text.
     */
    public static ParsedText parseText(String in) {
        // null parses as the empty string and shares its cache entry.
        if (in == null) {
            in = "";
        }
        // check the cache
        ParsedText parsedCachedText;
        // The lock is released between lookup and put. Two threads may therefore parse the same
        // input, and the later put replaces the earlier one.
        synchronized (textCacheLock) {
            parsedCachedText = (ParsedText) textCache.get(in);
        }
        if (parsedCachedText != null) {
            // cache hit so return it
            return parsedCachedText;
        }
        SpannableStringBuilder spannedStringBuilder = new SpannableStringBuilder();
        TextSource textSource = new TextSource(in);
        ParserState parserState = (ParserState) parser.get();
        // reset state of TextStyleState
        TextStyleState textStyleState = parserState.styleState;
        TextStyleState.output = spannedStringBuilder;
        TextStyleState.source = textSource;
        textStyleState.bold = false;
        textStyleState.italic = false;
        textStyleState.underline = false;
        textStyleState.color = null;
        TextStyleState.stack.clear();
        textStyleState.position = -1;
        // Any Throwable appends its class name and message to the text produced so far. A result
        // is always returned and cached.
        try {
            parserState.engine.setSource(textSource);
            Token tk = parserState.engine.nextToken();
            while (((BasicToken) tk).type != -1) {
                tk = parserState.engine.nextToken();
            }
            TextStyleState.finish();
        } catch (Throwable ex) {
            spannedStringBuilder.append(ex.getClass().getSimpleName() + " " + ex.getMessage());
        }
        // group the result
        ParsedText parsedText = new ParsedText();
        // True when the output is only whitespace.
        parsedText.empty = spannedStringBuilder.toString().trim().length() == 0;
        parsedText.text = spannedStringBuilder;
        TextStyleState textStyleState1 = parserState.styleState;
        Integer num = textStyleState1.color;
        // hasColor is set only when the parse left a colour.
        if (num != null) {
            parsedText.hasColor = true;
        }
        parsedText.color = num;
        parsedText.position = textStyleState1.position;
        parsedText.bold = textStyleState1.bold;
        parsedText.italic = textStyleState1.italic;
        parsedText.underline = textStyleState1.underline;

        // cache the parsed text
        synchronized (textCacheLock) {
            textCache.put(in, parsedText);
            // return it to caller
            return parsedText;
        }
    }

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
            // StringTokenizer skips empty tokens, so "a\\\\b" gives a and b. The first token
            // becomes first. second ends as the last token, and with a single token it stays
            // unset.
            StringTokenizer st = new StringTokenizer(in, "\\");
            int index = 0;
            while (st.hasMoreTokens()) {
                ParsedText parsedToken = parseText(st.nextToken());
                if (index == 0) {
                    // Char 0x80 is replaced by a space in both halves.
                    pair.first = parsedToken.toString().replace((char) 0x80, ' ');
                } else if (index >= st.countTokens() - 1) {
                    pair.second = parsedToken.toString().replace((char) 0x80, ' ');
                }
                index++;
            }
        }

        synchronized (tokenCacheLock) {
            tokenCache.put(in, pair);
            return pair;
        }
    }

}
