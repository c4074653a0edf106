// Stand-in for the chart library's block border (renamed block.BlockBorder): a frame line and the
// space kept inside it.
package block;

import android.graphics.PathEffect;

import app.wrap.IntWrapper;
import ui.RectangleInsets;

public final class BlockBorder {
    public IntWrapper paint;
    public float width;
    public PathEffect pathEffect;
    public RectangleInsets insets;
}
