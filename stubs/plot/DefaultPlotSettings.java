// Stand-in for the chart library's drawing supplier defaults (renamed plot.DefaultPlotSettings).
package plot;

import android.graphics.Color;
import android.graphics.PathEffect;

import app.wrap.IntWrapper;
import app.wrap.PaintSpec;

/**
 * Fixed drawing defaults: six series colours, one gray outline colour, solid lines of width 1.
 */
public final class DefaultPlotSettings {
    public static final PaintSpec[] defaultPaints = {
            new IntWrapper(Color.RED), new IntWrapper(Color.BLUE), new IntWrapper(Color.rgb(0, 128, 0)),
            new IntWrapper(Color.MAGENTA), new IntWrapper(Color.rgb(255, 128, 0)), new IntWrapper(Color.CYAN)};
    public static final PaintSpec[] defaultOutlinePaints = {new IntWrapper(Color.GRAY)};
    /** Solid lines only. */
    public static final PathEffect[] defaultPathEffects = {null};
    public static final float[] defaultStrokeWidths = {1.0F};

    private DefaultPlotSettings() {
    }
}
