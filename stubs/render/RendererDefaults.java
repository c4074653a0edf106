// Stand-in for the chart library's renderer defaults (renamed render.RendererDefaults).
package render;

import android.graphics.Color;

import app.shape.RectShape2;
import app.shape.Shape2;
import app.wrap.IntWrapper;
import app.wrap.PaintSpec;

public final class RendererDefaults {
    public static final PaintSpec defaultPaint = new IntWrapper(Color.BLUE);
    public static final PaintSpec defaultOutlinePaint = new IntWrapper(Color.GRAY);
    public static final Shape2 defaultShape = new RectShape2(-3.0, -3.0, 6.0, 6.0);

    private RendererDefaults() {
    }
}
