// Stand-in for the chart library's block base class (renamed core.BlockBase) that
// blocks/AbstractBlock extends: the spacing around a block and the edge of the chart it sits on.
package core;

import ui.Alignment;
import ui.RectangleInsets;

public abstract class BlockBase implements Cloneable {

    /** Space kept free around the block's content. */
    public RectangleInsets spacer;

    /** The edge of the chart area that the block is laid out against. */
    public Alignment position = Alignment.TOP;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlockBase)) {
            return false;
        }
        BlockBase that = (BlockBase) obj;
        return this.position == that.position && this.spacer == that.spacer;
    }
}
