/*
 * Holds a string's characters and length, with reading starting at index zero.
 */
package app.connection2;

public final class CharArrayStream extends d5.a_2 {
    public CharArrayStream(String str) {
        this.index = 0;
        this.chars = str.toCharArray();
        this.size = str.length();
    }
}
