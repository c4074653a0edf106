// Stand-in for the chart library's block interface (renamed core.Block).
package core;

import android.graphics.Canvas;

import app.shape.RectShape2;

public interface Block {
    /** The height this block needs when laid out across the given width. */
    float arrange(Canvas canvas, float width);

    /** Draws the block into the given area. */
    void draw(Canvas canvas, RectShape2 area);
}
