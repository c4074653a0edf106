// Stand-in for a chart library block property type (renamed ui.GridRowItem) that blocks/AbstractBlock
// takes its default from; it carries no state of its own.
package ui;

public final class GridRowItem {
    public static final GridRowItem DEFAULT = new GridRowItem();
}
