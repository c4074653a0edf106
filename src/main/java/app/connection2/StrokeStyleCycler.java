/*
 * A series style set whose nextStrokeStyle cycles round-robin through its own ss2 array, not
 * through the stroke styles handed to the constructor. ss2 must therefore be assigned and
 * non-empty before the first call. count advances once per call.
 */
package app.connection2;

import android.graphics.PathEffect;

import app.wrap.PaintSpec;
import app.plot.SeriesStyleSet;
import app.shape.Shape2;

public final class StrokeStyleCycler extends SeriesStyleSet {

    public PaintSpec[] ss2;

    public int count;

    public StrokeStyleCycler(PaintSpec[] strokeStyles,
                             PaintSpec[] pointStyles,
                             float[] pointStylesSplineValue,
                             PathEffect[] pathEffects,
                             float[] getPathEffectsSplineValue,
                             Shape2[] pointShapes) {
        super(strokeStyles,
                pointStyles,
                pointStylesSplineValue,
                pathEffects,
                getPathEffectsSplineValue,
                pointShapes);
    }

    @Override
    public PaintSpec nextStrokeStyle() {
        // With ss2 of length 3 and count 4, index 1 is returned and count becomes 5.
        PaintSpec paintSpec = ss2[ (count) % (ss2.length) ];
        count++;
        return paintSpec;

    }

    /**
     * Each value is cast to int, which truncates toward zero (2.9 gives 2, -1.5 gives -1), and the
     * three results are stored in argument order.
     */
    public static int[] toIntArray(double a, double r, double g) {
        int[] rgb = new int[3];
        rgb[0] = (int) a;
        rgb[1] = (int) r;
        rgb[2] = (int) g;
        return rgb;
    }


}
