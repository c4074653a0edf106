/*
 * Mutable holder for two strings, each starting empty rather than null.
 */
package app.connection2;

public final class TextPair {
    public String first = "";
    public String second = "";
}
