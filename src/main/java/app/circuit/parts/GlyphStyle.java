package app.circuit.parts;

/**
 * Abstract base for circuit component glyphs.
 * Provides shared fields for text, offsets, scale and a state flag.
 */
public abstract class GlyphStyle {

    /** Optional text label to display alongside the glyph. */
    public String text = "";

    /** Horizontal offset for positioning. */
    public double offsetX = 0;

    /** Vertical offset for positioning. */
    public double offsetY = 0;

    /** Scale multiplier. */
    public float scale = 1;

    /** Auxiliary integer parameter for glyph-specific behavior. */
    public int flag;

    /** The level the glyph shows. */
    public int level;
}
