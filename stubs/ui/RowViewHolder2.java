// Stand-in for a chart library block property type (renamed ui.RowViewHolder2) that blocks/AbstractBlock
// takes its default from; it carries no state of its own.
package ui;

public final class RowViewHolder2 {
    public static final RowViewHolder2 DEFAULT = new RowViewHolder2();
}
