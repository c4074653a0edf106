/*
 * Runnable that updates one image row of a menu, with the mode choosing the work. Modes 0 and 2
 * call the row model's refresh. Mode 1 and every other mode look up the TouchDialogHandler stored
 * as the row view's tag. When both the handler and the model's image state exist, they pass that
 * state to the handler, then invalidate the handler's image view so it redraws.
 */
package app.connection;

import android.util.DisplayMetrics;
import android.view.View;

import app.menu.ImageRow;
import app.menu.TouchDialogHandler;
import app.ui.DrawingLoader;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

public final class RefreshTask implements Runnable {

    public final ImageRow model;
    public final int mode;

    /**
     * The activity argument is accepted but not stored; only the model and the mode are kept.
     */
    public RefreshTask(V2_NewMenuViewActivity activity, ImageRow model, int mode) {
        super();
        this.mode = mode;
        this.model = model;
    }

    @Override
    public final void run() {
        TouchDialogHandler dialog = null;
        DrawingLoader drawinSupport = null;
        DisplayMetrics metrics;
        switch (mode) {
            case 0:
                model.refresh();
                metrics = V2_NewMenuViewActivity.metrics;
                break;

            case 1:
                // A missing row view or an unset tag leaves the handler null and skips the bitmap
                // step. A tag of any other type throws ClassCastException.
                TouchDialogHandler handler = (TouchDialogHandler) (model.rowView == null ? (View) null : model.rowView.getTag());
                if (handler != null && model.imageState != null) {
                    DrawingLoader image = model.imageState;
                    handler.applyBitmap(image);
                    metrics = V2_NewMenuViewActivity.metrics;
                }

                TouchDialogHandler viewHandler = (TouchDialogHandler) (model.rowView == null ? (View) null : model.rowView.getTag());

                // The invalidate runs whenever the handler has an image view, even when no image
                // state was applied above.
                if ((viewHandler != null ? viewHandler.imageView : null) != null) {
                    viewHandler.imageView.invalidate();
                    metrics = V2_NewMenuViewActivity.metrics;
                }

                break;

            case 2:
                model.refresh();
                metrics = V2_NewMenuViewActivity.metrics;
                break;

            default:
                dialog = (model.rowView == null) ? (TouchDialogHandler) null : (TouchDialogHandler) model.rowView.getTag();
                if ((dialog != null) && (model.imageState != null)) {
                    drawinSupport = model.imageState;
                    dialog.applyBitmap(drawinSupport);
                    metrics = V2_NewMenuViewActivity.metrics;
                }

                dialog = (model.rowView == null) ? (TouchDialogHandler) null : (TouchDialogHandler) model.rowView.getTag();

                if ((dialog != null ? dialog.imageView : null) != null) {
                    dialog.imageView.invalidate();
                    metrics = V2_NewMenuViewActivity.metrics;
                }
        }

    }
}
