/*
 * Style span whose instances all equal one another and hash to -1, so a hashed collection holds at
 * most one of them; its string form never changes.
 */
package app.connection2;

public final class BlackWhiteFontColor extends StyleSpan2 {
    public BlackWhiteFontColor(int i) {
        super(i);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BlackWhiteFontColor)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -1;
    }

    @Override
    public final String toString() {
        return "FontColor:BlackWhite";
    }
}
