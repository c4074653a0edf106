/*
 * Reads theme attributes from a Context once, at construction: an overlay-enabled flag and
 * overlay, accent and surface colors. The helper calls receive false or 0 as their third argument.
 * It also keeps the display density. Later theme or configuration changes are not picked up,
 * because the fields are final.
 */
package ui.elevation;

import android.content.Context;

import androidx.activity.j_2;

import au.com.ralmefen.pfodAppDemo.R;

public final class ElevationOverlayProvider {

    /**
     * Math.round of 5.1000000000000005 gives 5, computed once when the class loads.
     */
    public static final int DEFAULT_ROUND = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        boolean elevationOverlayEnabled =
                j_2.n1(context, R.attr.elevationOverlayEnabled, false);
        int elevationOverlayColor = j_2.e0(context, R.attr.elevationOverlayColor, 0);
        int elevationOverlayAccentColor =
                j_2.e0(context, R.attr.elevationOverlayAccentColor, 0);
        int colorSurface = j_2.e0(context, R.attr.colorSurface, 0);
        // Taken from the Context's current resources at construction time, not read again
        // afterwards.
        float displayDensity = context.getResources().getDisplayMetrics().density;
        this.enabled = elevationOverlayEnabled;
        this.overlayColor = elevationOverlayColor;
        this.accentColor = elevationOverlayAccentColor;
        this.surfaceColor = colorSurface;
        this.displayDensity = displayDensity;
    }
}
