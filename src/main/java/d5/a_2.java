package d5;

/**
 * Character input read by the lexers: chars holds the text, size its length and index the next
 * character to read.
 */
public class a_2 {
    public char[] chars;
    public int size;
    public int index;
}
