// Stand-in for the chart library's item label position (renamed labels.LabelPosition).
package labels;

import ui.TextAnchor;

public final class LabelPosition {
    public final LabelAnchor itemLabelAnchor;
    public final TextAnchor textAnchor;

    public LabelPosition(LabelAnchor itemLabelAnchor, TextAnchor textAnchor) {
        this.itemLabelAnchor = itemLabelAnchor;
        this.textAnchor = textAnchor;
    }
}
