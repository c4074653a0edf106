/*
 * A character style that passes its flags to the superclass; equals ignores those flags, so all
 * instances compare equal and share hash -1.
 */
package app.connection2;

public final class FontColorBlackWhite extends IndexedCharacterStyle {

	public FontColorBlackWhite(int flags) {
        super(flags);
	}
	
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof FontColorBlackWhite)) {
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
