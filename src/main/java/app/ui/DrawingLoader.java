/*
 * Loads the drawing for one image command into the shared ImageState. It resets that state and
 * takes a per-command lock object from ConnectionData. It then gets a DrawingSession, either from
 * the pending in-memory map or by reading it and loading its drawings, actions and errors. Finally
 * it builds a bitmap, merges the drawing items and applies effects. Each outcome is stored as a
 * numeric state code on the ImageState, and only state 1 marks the view for an update. imageState
 * must be set before loadImage runs, because it is dereferenced straight away.
 */
package app.ui;

import android.util.Log;

import app.connection2.ConnectionData;

public final class DrawingLoader {

    /**
     * Volatile, so a reference set by one thread is seen by others. loadImage writes into
     * whichever object this refers to when it reads it.
     */
    public volatile ImageState imageState;
    /**
     * Set to true only after a load ends in state 1. Nothing here clears it again.
     */
    public boolean viewNeedsUpdate;

    public final void loadImage(String imageCmd, boolean dwgsFromStartApp, boolean fromMemory, boolean dwgFromStartAppNote) {
        DrawingLoader drawing = this;
        boolean debugEnabled = ConnectionData.debugEnabled;
        ImageState state = drawing.imageState;
        // The bitmap and state are reset before any check, so an empty or failed command never
        // leaves the previous bitmap showing.
        state.bitmap = null;
        state.state = 3;
        // A command of only spaces, such as "   ", trims to length 0 and ends in state 4 without
        // taking any lock.
        if (imageCmd == null || imageCmd.trim().length() == 0) {
            drawing.imageState.state = 4;
            return; // nothing here
        }
        // The volatile field is read again here, and every later write in this method goes to the
        // object read now.
        ImageState newState = drawing.imageState;
        boolean debug = debugEnabled;
        // Drawings restored from memory always skip debug output in the effects step, whatever the
        // global debug flag says.
        if (fromMemory) {
            debug = false;
        }
        // Holding the object returned for this command serialises reads and writes of the same
        // image. A null result ends the load in state 3.
        Object lock = ConnectionData.imagePath(imageCmd);
        if (lock == null) {
            newState.state = 3;
            return; // could not get path to synchronize on
        }
        synchronized (lock) { // for a particular image command only one can be read/write at a time
            ImageState inMemoryState = null;
            // On the memory path the cached ImageState supplies both the session and, further
            // down, its bitmap, so nothing is read from storage.
            if (fromMemory) {
                inMemoryState = (ImageState) ConnectionData.pendingMenus.get(imageCmd);
                if (inMemoryState != null) {
                    newState.setImageInfo(inMemoryState.imageInfo);
                }
            }
            if (inMemoryState == null) {
                // read imageInfo from file
                newState.setImageInfo(ConnectionData.readImage(imageCmd));
                if (newState.imageInfo != null) {
                    ConnectionData.loadDwgs(newState.imageInfo);
                    ConnectionData.loadActions(newState.imageInfo);
                    ConnectionData.loadErrors(newState.imageInfo);
                }
            }
            DrawingSession imageInfo = newState.imageInfo;
            if (imageInfo == null) {
                // With no session, the result is state 2 when the request came from the start app
                // and state 3 otherwise.
                if (dwgsFromStartApp) {
                    newState.state = 2;
                } else {
                    newState.state = 3;
                }
                return;
            }
            // load into bitmap
            try {
                // State 1 is set before the bitmap work, so a null bitmap or any exception can
                // still downgrade it to 5.
                newState.state = 1;
                if (inMemoryState != null) {
                    newState.bitmap = inMemoryState.bitmap;
                } else {
                    newState.bitmap = ImageUtils.loadBitmap(imageInfo.loadCmd);
                }
                if (newState.bitmap == null) {
                    newState.state = 5;
                } else {
                    // merge dwgs into updateItems in newState
                    newState.bitmap = ImageUtils.fitBitmap(newState.bitmap);
                    // Old merge errors are cleared first, because collectDrawItems only adds
                    // errors that are not already in the list, so they would otherwise pile up
                    // across loads.
                    newState.imageInfo.getMergedDwgs().updateErrors.clear();
                    ImageState.collectDrawItems(newState.imageInfo, newState.imageInfo.getMergedDwgs(), fromMemory, dwgFromStartAppNote);
                    newState.bitmap = ImageUtils.applyEffects(newState.bitmap, newState.imageInfo, newState.imageInfo.getMergedDwgs(), debug, fromMemory);
                    // Setting the session again refreshes the items field from the merged batch
                    // that collectDrawItems has just filled.
                    newState.setImageInfo(newState.imageInfo);
                }
            } catch (Throwable e) {
                Log.e("V2_Drawing", "loadImageDwg() Error loading bitmap:", e);
                newState.bitmap = null;
                newState.state = 5;
            }
        }

        // The field is read again after the lock is released, so the flag follows whatever state
        // the current ImageState holds.
        if (drawing.imageState.state == 1) {
            drawing.viewNeedsUpdate = true;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" viewNeedsToBeUpdated:").append(viewNeedsUpdate);
        sb.append((imageState == null) ? " drawing: <null>"
                : " drawing:" + imageState
        );
        return sb.toString();
    }



}
