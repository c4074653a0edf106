/*
 * Shows a drawing image as a menu row inside a rounded outlined frame and routes its touches
 * through a TouchDialogHandler stored as the row view's tag. createView inflates and caches the
 * view, asks the DrawingLoader for the image and shows either the bitmap or a status message
 * chosen by the loader state. loadImage later reads the image file, queues drawing updates,
 * applies effects and pushes the bitmap into the holder, while retrieveImage reloads through the
 * loader. Those later calls need a bound holder on the cached view, and refresh drops that view so
 * the next createView builds a new one.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ImageView;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection.PfodAppUtils;
import app.connection2.BlankDrawingEntry;
import app.connection2.ConnectionData;
import app.drawing.CommandDwgItem;
import app.drawing.DwgField;
import app.drawing.LoadCommand;
import app.drawing.TextItem2;
import app.handlers.Inflater;
import app.ui.DrawingLoader;
import app.ui.ImageState;
import app.ui.ImageUtils;
import app.ui.OutlineShapeDrawable;
import app.ui.UpdateBatch;

import java.io.File;
import java.util.ArrayList;

public final class ImageRow extends MenuRowBase implements RowCallbacks {
    /**
     * Loader whose imageState.state codes are set across this class: 3 at construction, 4 for a
     * blank title, 2 for an empty image file, 1 once a bitmap is decoded and 5 when decoding
     * yields null or throws.
     */
    public final DrawingLoader imageState;
    /**
     * Used by createView to size the text strip at 18 times the screen density.
     */
    public final DisplayMetrics metrics;

    /**
     * Under the image view's lock the drawable is cleared only on the main thread, but the cached
     * row view is dropped in every case, so the next createView inflates a fresh one.
     */
    @Override
    public final void refresh() {
        View localView = this.rowView;
        if (localView != null) {
            V2_ImageView image = (V2_ImageView) localView.findViewById(R.id.image);
            if (image != null) {
                synchronized (image.getLock()) {
                    BitmapDrawable top = (BitmapDrawable) image.getDrawable();
                    if (top != null) {
                        Bitmap bm = top.getBitmap();
                        if (bm != null) {
                            bm.isRecycled();
                        }
                    }
                    DisplayMetrics displayMetrics = PfodAppUtils.displayMetrics;
                    // the drawable may only be detached on the UI thread
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        image.setImageDrawable(null);
                    }
                }
            }
        }
        this.rowView = null;
    }

    /**
     * Returns the cached view when one exists; otherwise it inflates the row, builds its
     * TouchDialogHandler and picks between the bitmap and a status message from the loader state.
     */
    @Override
    public final View createView(ViewGroup parent) {
        View view = this.rowView;
        if (view != null) {
            return view;
        }
        ViewGroup createView = (ViewGroup) this.inflater.inflate(R.layout.v2_image_row, parent, false);
        DisplayMetrics metrics = this.metrics;
        DisplayMetrics displayMetrics = PfodAppUtils.displayMetrics;
        // At density 2.0 this is 36 pixels, taken off both parent sizes: a 600 wide, 800 high
        // parent gives height 764 and spaceForText 564.
        int textDim = (int) (18 * metrics.density);
        int height = parent.getHeight() - textDim;
        int spaceForText = parent.getWidth() - textDim;
        V2_ImageView imageView = (V2_ImageView) createView.findViewById(R.id.image);
        TextView textView = (TextView) createView.findViewById(R.id.text);
        int mapValue = this.item.mapValue(this.model.background);
        int i = 25;
        // Eight radii, an x and y pair for each corner, all 25 pixels.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{(float) i, (float) i, (float) i, (float) i, (float) i, (float) i, (float) i, (float) i}, null, null);
        // ORing with 0xff000000 forces the outline colour fully opaque.
        int outlineColor = androidx.activity.j_2.c0(mapValue, this.model.background) | 0xff000000;
        // True only for an unlabelled style whose item carries bangFlag.
        boolean flag = !this.style.hasLabel && this.item.bangFlag;
        OutlineShapeDrawable border = new OutlineShapeDrawable(roundRectShape, mapValue | 0xff000000, outlineColor, flag, false, this.model.background);
        // Kept so the item layout can fall back to this outlined frame when no bitmap is shown.
        this.fallbackBackground = border;
        new OutlineShapeDrawable(roundRectShape, mapValue | 0xff000000, mapValue, flag, false, this.model.background);
        LinearLayout linearLayout = (LinearLayout) createView.findViewById(R.id.linear);
        // The holder receives the view pieces plus the reduced height and width computed above.
        TouchDialogHandler holder = new TouchDialogHandler(this.index, imageView, createView, this.item, this, linearLayout, this.controller, this.dataSource, height, spaceForText);
        // Stored as the tag so isImageLoaded, retrieveImage and loadImage can reach the holder
        // through the cached view.
        createView.setTag(holder);
        this.controller.onPaused();
        ControlItem menuItem = this.item;
        menuItem.layout = linearLayout;
        // A minusFlag item hides the container, layout, image and text, and skips image loading
        // altogether.
        if (menuItem.minusFlag) {
            holder.container.setVisibility(View.GONE);
            holder.layout.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setBackgroundColor(mapValue | 0xff000000);
            textView.setTextColor(androidx.activity.j_2.j0(mapValue) | 0xff000000);
            // minusFlag is always false in this branch, so only style.hasLabel picks the flat-colour
            // look.
            if (this.style.hasLabel || this.item.minusFlag) {
                holder.container.setBackgroundColor(mapValue | 0xff000000);
                holder.layout.setBackgroundColor(mapValue | 0xff000000);
                holder.imageView.setBackgroundColor(mapValue | 0xff000000);
                MenuRowBase.disableView(holder.container);
            } else {
                holder.layout.setBackgroundDrawable(border);
                holder.container.setBackgroundColor(this.model.background);
            }
            // Rows with bangFlag or a labelled subtype are disabled even when the outlined frame
            // is used.
            if (this.item.bangFlag || this.item.subtype.hasLabel) {
                MenuRowBase.disableView(holder.container);
            }
            // plusFlag items flash the image view with the flash animation from the app resources.
            if (this.item.plusFlag) {
                holder.imageView.startAnimation(AnimationUtils.loadAnimation(this.dataSource.getApplicationContext(), R.anim.flash));
            }
            DrawingLoader drawingLoader = this.imageState;
            // Unlike retrieveImage, this call passes true as the second argument and false for
            // both error flags.
            drawingLoader.loadImage(this.item.getTitle(), true, false, false);
            // State 1 shows the bitmap and hides the message; any other state hides the image,
            // sets a message for states 2 to 5 while leaving the inflated text for other values,
            // and shows the outlined fallback frame.
            switch (this.imageState.imageState.state) {
                case 1:
                    holder.applyBitmap(this.imageState);
                    textView.setVisibility(View.GONE);
                    break;
                default:
                    holder.imageView.setVisibility(View.GONE);
                    switch (this.imageState.imageState.state) {
                        case 2:
                            textView.setText(R.string.empty_image);
                            break;
                        case 3:
                            textView.setText(R.string.retrieving_image);
                            break;
                        case 4:
                            textView.setText(R.string.no_image_load_cmd);
                            break;
                        case 5:
                            textView.setText(R.string.retrieving_image);
                            break;
                    }
                    this.item.layout.setBackgroundDrawable(this.fallbackBackground);
                    break;
            }
            applyBackground();
        }
        // Cached so later calls return this view until refresh clears it.
        this.rowView = createView;
        return createView;
    }

    /**
     * True only when the cached view carries a bound TouchDialogHandler whose touchDown flag is
     * set; a missing view, a missing or foreign tag, or an unbound holder gives false.
     */
    public final boolean isImageLoaded() {
        View localView = this.rowView;
        boolean flag = false;
        if (localView == null) {
            return false;
        }
        if (localView.getTag() == null) {
            return false;
        }
        if (!(this.rowView.getTag() instanceof TouchDialogHandler)) {
            return false;
        }
        TouchDialogHandler touchDialogHandler = (TouchDialogHandler) this.rowView.getTag();
        if (!touchDialogHandler.bound) {
            return false;
        }
        if (touchDialogHandler.touchDown) {
            flag = true;
        }
        return flag;
    }

    /**
     * Runs the superclass finalizer first, ignoring anything it throws, then refresh, which drops
     * the view reference and clears the drawable only when called on the main thread.
     */
    @Override
    public final void finalize() {
        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
        this.refresh();
    }

    /**
     * Needs a bound holder on the cached view, else returns false without loading; after the
     * loader runs, state 1 or 2 (a bitmap or an empty image file) counts as success and states 3
     * to 5 give false.
     */
    public final boolean retrieveImage(boolean errorFlag, boolean suppressErrors) {
        View localView = this.rowView;
        if (localView == null || localView.getTag() == null || !(this.rowView.getTag() instanceof TouchDialogHandler)) {
            return false;
        }
        TouchDialogHandler touchDialogHandler = (TouchDialogHandler) this.rowView.getTag();
        if (!touchDialogHandler.bound) {
            return false;
        }
        this.imageState.loadImage(this.item.getTitle(), false, errorFlag, suppressErrors);
        return this.imageState.imageState.state == 1 || this.imageState.imageState.state == 2;
    }

    /**
     * Needs a bound holder; the loader state changes only for a blank title, an existing image
     * file or a failed decode, and the bitmap reaches the holder only when the final state is 1.
     */
    public final boolean loadImage(ArrayList updates) {
        View rowView = this.rowView;
        if (rowView == null || rowView.getTag() == null || !(this.rowView.getTag() instanceof TouchDialogHandler) || !((TouchDialogHandler) this.rowView.getTag()).bound) {
            return false;
        }
        DrawingLoader loader = this.imageState;
        String imageId = this.item.getTitle();
        boolean debugEnabled = ConnectionData.debugEnabled;
        // A null or whitespace-only title marks state 4, which createView shows as the
        // no-load-command message.
        if (imageId == null || imageId.trim().length() == 0) {
            ImageState state = loader.imageState;
            state.state = 4;
            return false;
        }
        // Without image info, or with no updates queued, the method returns early and leaves the
        // state as it was.
        if (loader.imageState.imageInfo == null) {
            return false;
        }
        if (updates.isEmpty()) {
            return false;
        }
        ImageState state = loader.imageState;
        String filePath = ConnectionData.imagePath(imageId);
        boolean shouldApply = true;
        if (filePath != null) {
            // Locks on the path string itself, so it only excludes other code that synchronizes on
            // the same String instance.
            synchronized (filePath) {
                File file = BlankDrawingEntry.blankDrawingFile(filePath, ConnectionData.appContext.getFilesDir());
                // A missing file leaves the state untouched and shouldApply true, so an earlier
                // state 1 still re-applies the existing bitmap below.
                if (file.exists()) {
                    if (file.length() == 0L) {
                        state.state = 2;
                    } else {
                        // State 1 is set before decoding and replaced by 5 if decoding returns
                        // null or anything throws.
                        state.state = 1;
                        try {
                            Bitmap bitmap = ImageUtils.loadBitmap(imageId);
                            state.bitmap = bitmap;
                            if (bitmap == null) {
                                state.state = 5;
                            } else {
                                state.bitmap = ImageUtils.fitBitmap(bitmap);
                                // Null and TextItem2 actions are skipped, index-0 actions other
                                // than LoadCommand go to nonIdxDwgUpdates, index-0 LoadCommand
                                // actions are dropped, and non-zero indexes go through
                                // recordDwgUpdate.
                                for (int idx = 0; idx < updates.size(); idx++) {
                                    DwgField update = ((CommandDwgItem) updates.get(idx)).action;
                                    if (update != null && !(update instanceof TextItem2)) {
                                        if (update.getIdxValue() == 0) {
                                            UpdateBatch batch = state.items;
                                            if (!(update instanceof LoadCommand)) {
                                                batch.nonIdxDwgUpdates.add(update);
                                            }
                                        } else {
                                            state.items.recordDwgUpdate(update);
                                        }
                                    }
                                }
                                // Effects are applied once, after the fitted bitmap and every
                                // queued update are in place.
                                state.bitmap = ImageUtils.applyEffects(state.bitmap, state.imageInfo, state.items, debugEnabled, false);
                            }
                        } catch (Throwable tr) {
                            state.bitmap = null;
                            state.state = 5;
                            shouldApply = false;
                        }
                    }
                }
            }
        }
        // Only state 1 flags the view for update and pushes the bitmap into the holder, looked up
        // again from the cached view.
        if (shouldApply) {
            if (loader.imageState.state == 1) {
                loader.viewNeedsUpdate = true;
                TouchDialogHandler touchDialogHandler = this.rowView != null ? (TouchDialogHandler) this.rowView.getTag() : null;
                DrawingLoader drawingLoader = this.imageState;
                if (!(touchDialogHandler == null || drawingLoader == null)) {
                    touchDialogHandler.applyBitmap(drawingLoader);
                }
            }
        }
        // True only for a decoded bitmap with no exception; an empty file, for example, ends at
        // state 2 and returns false.
        return this.imageState.imageState.state == 1 && shouldApply;
    }

    /**
     * Starts the loader at state 3 with no bitmap, so createView shows the retrieving message
     * until a load succeeds.
     */
    public ImageRow(LayoutInflater inflater, Inflater inflater2, int i, V2_NewMenuViewActivity v2MenuViewActivity, V2_NewMenuViewActivity v2NewMenuViewActivity, int i2, DisplayMetrics displayMetrics) {
        super(i, i2, inflater, inflater2, v2MenuViewActivity, v2NewMenuViewActivity);
        DrawingLoader loader = new DrawingLoader();
        loader.imageState = new ImageState();
        loader.viewNeedsUpdate = false;
        loader.imageState.bitmap = null;
        loader.imageState.state = 3;
        this.imageState = loader;
        this.metrics = displayMetrics;
    }
}
