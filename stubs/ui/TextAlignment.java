// Stand-in for a chart library block property type (renamed ui.TextAlignment) that blocks/AbstractBlock
// takes its default from; it carries no state of its own.
package ui;

public final class TextAlignment {
    public static final TextAlignment DEFAULT = new TextAlignment();
}
