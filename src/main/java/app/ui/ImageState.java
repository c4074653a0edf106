/*
 * Holds a drawing's loaded result, namely its session, merged update batch, bitmap and numeric
 * state code, plus the static merge that fills an UpdateBatch from a session. collectDrawItems
 * walks the session's non-indexed updates. Ordinary items are added by reference. Each LOADED item
 * pulls in another drawing, either from the pending in-memory map or from the image cache or
 * storage under that path's lock, and adds transformed copies of its items, aliased updates,
 * active areas and zone actions, plus its errors. The session's own aliased updates, active areas,
 * zone actions and errors are added afterwards. A drawing not yet available may start an
 * asynchronous read and is skipped for this pass.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import app.connection.ActivityView;
import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;
import app.drawing.CommandDwgItem;
import app.drawing.DwgField;
import app.drawing.LoadCommand;
import app.drawing.PlaceholderShape;
import app.drawing.RectDwgItem;
import app.fragment.FragmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImageState {

    public DrawingSession imageInfo = null;
    /**
     * setImageInfo replaces this with the session's merged batch.
     */
    public UpdateBatch items = new UpdateBatch();
    public Bitmap bitmap = null;
    /**
     * Starts at 3. DrawingLoader writes the other codes as a load proceeds.
     */
    public int state = 3;

    public static void collectDrawItems(DrawingSession imageInfo, UpdateBatch dwgItems, boolean fromMemory, boolean fromStartApp) {
        ArrayList<DwgField> nonIdxDwgs = imageInfo.nonIdxDwgUpdates;
        for (int i = 0, nonIdxDwgsSize = nonIdxDwgs.size(); i < nonIdxDwgsSize; i++) {
            DwgField item = nonIdxDwgs.get(i);
            // The LoadCommand is copied because its offset and scale fields are overwritten below,
            // and the session's own item must stay unchanged.
            if (item.getItemType() == CommandType.LOADED) {
                LoadCommand lc_fm_parent = ((LoadCommand) item).copy();
                DrawingSession nextImageInfo = null;
                // The memory path only looks in the pending map. It never reads storage or starts
                // a load, so a drawing missing there is simply left out.
                if (fromMemory) {
                    String path = lc_fm_parent.command;
                    ImageState nextImageState = (ImageState) ConnectionData.pendingMenus.get(path);
                    if (nextImageState != null) {
                        // if comes from memory, then nextImageState already loaded to memory
                        nextImageInfo = nextImageState.imageInfo;
                    }
                } else {
                    String path = lc_fm_parent.command;
                    String parentPath = imageInfo.loadCmd;
                    ConnectionData menuStorage = ConnectionData.instance;
                    // Both the child path and the parent path must be non-blank. Otherwise
                    // nextImageInfo stays null and this LoadCommand adds nothing.
                    if (path != null && path.trim().length() != 0
                            && parentPath != null && parentPath.trim().length() != 0) {
                        // track which menu paths each parent loads
                        List<String> menuPathList = ConnectionData.actionCache.get(parentPath);
                        // Each parent path maps to the distinct child paths it loads. The list is
                        // put back even when it already existed, which also covers a newly created
                        // list.
                        if (menuPathList == null) {
                            menuPathList = new ArrayList<>(5);
                        }
                        if (!menuPathList.contains(path)) {
                            menuPathList.add(path);
                        }
                        ConnectionData.actionCache.put(parentPath, menuPathList);
                        Object lock = ConnectionData.imagePath(path);
                        // This is the same per-path lock DrawingLoader uses, so a child drawing is
                        // never read here while another thread reads or writes it.
                        synchronized (lock) {
                            // don't allow another thread to read/write while reading/writing this
                            nextImageInfo = ConnectionData.imageCache.get(path);
                            if (nextImageInfo == null) {
                                nextImageInfo = ConnectionData.readImage(path);
                                if (nextImageInfo == null) {
                                    // When the drawing must be fetched, the connection is read
                                    // under the service's own lock. The read is then posted to the
                                    // main looper, and only if both a connection and a pending
                                    // view exist.
                                    if (ConnectionData.needsMenuLoad(path)) {
                                        pfodAppStateService service = menuStorage.appStateService;
                                        final DeviceConnection connection;
                                        synchronized (service) {
                                            connection = service.connection;
                                        }
                                        final ActivityView pfodAppForPendingDbThread = ConnectionData.pendingDb;
                                        if (connection != null && pfodAppForPendingDbThread != null) {
                                            final String loadCmdsForThread = path;
                                            final boolean fromStartAppNote = fromStartApp;
                                            final ConnectionData menuStorageForThread = menuStorage;
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    menuStorageForThread.readImagesAsync(connection, loadCmdsForThread, fromStartAppNote, pfodAppForPendingDbThread);
                                                }
                                            });
                                        }
                                    }
                                    // The missing child is skipped for this pass; a later merge
                                    // can include it once the asynchronous read has stored it.
                                    continue;
                                }
                                // nextImageInfo != null and read from image file
                                boolean valid = ConnectionData.loadDwgs(nextImageInfo);
                                // A child whose drawings fail to load is left out entirely,
                                // together with its actions and errors.
                                if (!valid) {
                                    continue;
                                }
                                ConnectionData.loadInputDwgs(nextImageInfo);

                                // load actions
                                ConnectionData.loadActions(nextImageInfo);

                                // get input errors
                                ConnectionData.loadErrors(nextImageInfo);
                            }
                        }
                    }
                }
                if (nextImageInfo != null) {
                    // do not process hidden LoadCommands
                    if (!lc_fm_parent.keepEmpty) {
                        // The placeholder origin is the negated view origin mapped through the
                        // previous scale and offset. For example, vCol 10, baseScaling 2 and
                        // baseCol 5 give placeholder baseCol -10 and centerCol -10 × 2 + 5 = -15.
                        double colOffset_prev_i = lc_fm_parent.baseCol;
                        double rowOffset_prev_i = lc_fm_parent.baseRow;
                        float scaling_prev = lc_fm_parent.baseScaling;
                        // create place holder dwg to hold the LoadCommand origin offsets
                        PlaceholderShape placeholderShape = new PlaceholderShape(false, 0, 0, 1, "0", null, new float[]{0, 0});
                        placeholderShape.keepEmpty = true;
                        placeholderShape.scaling = 1;
                        placeholderShape.baseCol = -lc_fm_parent.vCol;
                        placeholderShape.baseRow = -lc_fm_parent.vRow;
                        float scaling_app = scaling_prev;
                        double centerCol = placeholderShape.baseCol * scaling_app + colOffset_prev_i;
                        double centerRow = placeholderShape.baseRow * scaling_app + rowOffset_prev_i;
                        lc_fm_parent.baseCol = centerCol;
                        lc_fm_parent.baseRow = centerRow;
                        lc_fm_parent.baseScaling = scaling_app;

                        // The scale converts child grid units to parent units. For example,
                        // scaling 2 with a child of 100 cols and a parent of 50 gives scale 4, and
                        // baseCol -15 gives colOffset -15 × 50 / 100 = -7.5.
                        lc_fm_parent.scale = scaling_app * nextImageInfo.cols / imageInfo.cols;
                        double col_offset_to_imageInfoColsRows = lc_fm_parent.baseCol * imageInfo.cols / nextImageInfo.cols;
                        double row_offset_to_imageInfoColsRows = lc_fm_parent.baseRow * imageInfo.cols / nextImageInfo.cols;
                        lc_fm_parent.colOffset = (float) col_offset_to_imageInfoColsRows;
                        lc_fm_parent.rowOffset = (float) row_offset_to_imageInfoColsRows;
                        // now add transformed copies of the items from nextImageInfo
                        ArrayList<DwgField> nfm_nonIdxDwgs = nextImageInfo.nonIdxDwgUpdates;
                        // Only copies are transformed and added, so the child session's own items
                        // keep their coordinates for other parents that load them.
                        for (int nfm_i = 0, nfm_nonIdxDwgsSize = nfm_nonIdxDwgs.size(); nfm_i < nfm_nonIdxDwgsSize; nfm_i++) {
                            DwgField nfm_item_redrawTest = nfm_nonIdxDwgs.get(nfm_i);
                            boolean nfm_error = nfm_item_redrawTest.hasError();
                            if (nfm_error) {
                                continue; // skip
                            }
                            // Nested LoadCommands are skipped, so loading goes only one level deep
                            // from the parent.
                            if (nfm_item_redrawTest instanceof LoadCommand) {
                                continue; // do not process nested LoadCommands
                            }
                            // new element needs to be transformed
                            DwgField nfm_copy = nfm_item_redrawTest.copy();
                            lc_fm_parent.applyTransform(nfm_copy);
                            if (!(nfm_copy instanceof LoadCommand)) {
                                dwgItems.nonIdxDwgUpdates.add(nfm_copy);
                            }
                        }
                        // now process the aliased items
                        Set<Map.Entry<String, DwgField>> nfm_aliasEntries = nextImageInfo.dwgUpdates.entrySet();
                        for (Map.Entry<String, DwgField> aliasEntry : nfm_aliasEntries) {
                            DwgField nfm_item2_redrawTest = aliasEntry.getValue();
                            boolean nfm_error = nfm_item2_redrawTest.hasError();
                            if (nfm_error) {
                                continue; // skip
                            }
                            if (nfm_item2_redrawTest instanceof LoadCommand) {
                                continue; // do not process nested LoadCommands
                            }
                            // new element needs to be transformed
                            DwgField nfm_copy = nfm_item2_redrawTest.copy();
                            lc_fm_parent.applyTransform(nfm_copy);
                            dwgItems.recordDwgUpdate(nfm_copy);
                        }

                        // take active areas
                        ArrayList<RectDwgItem> activeAreas = nextImageInfo.activeAreas;
                        for (int j = 0; j < activeAreas.size(); j++) {
                            RectDwgItem item1 = activeAreas.get(j);
                            boolean nfm_error = item1.hasError();
                            if (nfm_error) {
                                continue; // skip
                            }
                            RectDwgItem rItem2 = item1.copy();
                            // transform the RectDwgItem coordinates
                            lc_fm_parent.applyTransform(rItem2);

                            dwgItems.addActiveArea(rItem2);
                        }
                        // zone actions
                        ArrayList<CommandDwgItem> nextImageZoneActions = nextImageInfo.zoneActions;
                        for (int j = 0; j < nextImageZoneActions.size(); j++) {
                            CommandDwgItem item1 = nextImageZoneActions.get(j);
                            boolean nfm_error = item1.hasError();
                            if (nfm_error) {
                                continue; // skip
                            }
                            CommandDwgItem za_copy = item1.copy();
                            DwgField zoneRaw = za_copy.action;
                            // transform the zone coordinates
                            lc_fm_parent.applyTransform(zoneRaw);
                            dwgItems.zoneActions.add(za_copy);
                        }
                        // The child's errors are added untransformed. indexOf uses equals, so an
                        // error already present is not added twice.
                        ArrayList<DwgField> newErrors = nextImageInfo.errors;
                        if (newErrors != null) {
                            for (int k = 0; k < newErrors.size(); k++) {
                                DwgField newError = newErrors.get(k);
                                if (dwgItems.updateErrors.indexOf(newError) >= 0) {
                                    continue; // already added
                                }
                                dwgItems.updateErrors.add(newError);
                            }
                        }
                    }
                }
            } else {
                // regular menu item
                if (!(item instanceof LoadCommand)) {
                    dwgItems.nonIdxDwgUpdates.add(item);
                }
            }
        }
        // now process the aliased items
        Set<Map.Entry<String, DwgField>> fromSet = imageInfo.dwgUpdates.entrySet();
        for (Map.Entry<String, DwgField> fromEntry : fromSet) {
            DwgField item = fromEntry.getValue();
            // record dwg update
            dwgItems.recordDwgUpdate(item);
        }
        // take active areas
        ArrayList<RectDwgItem> activeAreas = imageInfo.activeAreas;
        for (int j = 0; j < activeAreas.size(); j++) {
            RectDwgItem item1 = activeAreas.get(j);
            dwgItems.addActiveArea(item1);
        }
        // zone actions
        ArrayList<CommandDwgItem> zoneActions = imageInfo.zoneActions;
        for (int j = 0; j < zoneActions.size(); j++) {
            CommandDwgItem item1 = zoneActions.get(j);
            dwgItems.zoneActions.add(item1);
        }

        // The parent's errors are de-duplicated with the same equals-based test used for the child
        // errors.
        ArrayList<DwgField> newErrors = imageInfo.errors;
        for (int k = 0; k < newErrors.size(); k++) {
            DwgField newError = newErrors.get(k);
            if (dwgItems.updateErrors.indexOf(newError) >= 0) {
                // already added
                continue;
            }
            dwgItems.updateErrors.add(newError);
        }
    }

    /**
     * A null session is ignored and the current one is kept. Otherwise the session and its merged
     * batch are replaced together.
     */
    public void setImageInfo(DrawingSession imageInfo) {
        if (imageInfo == null) {
            return;
        }
        if (this.imageInfo == null) {
            this.imageInfo = imageInfo;
            items = imageInfo.getMergedDwgs();
        } else {
            // When replacing, both fields are swapped while holding the previous session's
            // monitor, so code locking on that session sees both changes at once.
            synchronized (this.imageInfo) {
                this.imageInfo = imageInfo;
                items = imageInfo.getMergedDwgs();
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" imageState:" + FragmentUtils.imageStateName(state));
        sb.append(" imageBitMap:")
                .append((bitmap == null) ? "<null>"
                        : (bitmap.getWidth() + "x" + bitmap.getHeight()));
        sb.append(" imageInfo:")
                .append((imageInfo != null) ? imageInfo.toString() : "<null>");
        return sb.toString();
    }
}
