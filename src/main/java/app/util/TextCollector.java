package app.util;

import java.util.LinkedHashSet;

/**
 * Collects the texts that menus show, each once, in the order first seen.
 */
public final class TextCollector {

    public static final LinkedHashSet<String> texts = new LinkedHashSet<String>();

    public static synchronized void add(String text) {
        texts.add(text);
    }

    /**
     * The backslash-separated scale values of a row, kept as one text.
     */
    public static synchronized void addScaleValues(String scaleValues) {
        texts.add(scaleValues);
    }
}
