/*
 * Wraps a single PlotActivity reference in a final field.
 */
package app.connection;

import au.com.ralmefen.pfodAppBase.PlotActivity;

public final class PlotActivityHolder {
    public final PlotActivity activity;

    public PlotActivityHolder(PlotActivity plotActivity) {
        this.activity = plotActivity;
    }
}
