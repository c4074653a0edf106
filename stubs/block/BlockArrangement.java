// Stand-in for the chart library's flow arrangement (renamed block.BlockArrangement): items placed
// in rows with these gaps and alignments.
package block;

import ui.HorizontalAlignment;
import ui.VerticalAlignment;

public final class BlockArrangement {
    public HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    public VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;
    public double horizontalGap;
    public double verticalGap;
}
