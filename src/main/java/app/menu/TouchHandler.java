/*
 * Hit-tests touches on an image row against the active drawing areas and hands the result to the
 * shared TouchDialogHandler. Each event is moved into bitmap coordinates, the best area is chosen
 * by priority, containment and distance from its edges, and the result is stored as
 * holder.touchState. The event then goes to the gesture detector and, in interactive mode, to
 * handleTouch with a code picked from the event action. Mode 0 swallows every event without doing
 * any of this.
 */
package app.menu;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.drawing.RectDwgItem;
import app.ui.CellKey;
import app.ui.GridCoordinate;
import app.ui.ImageUtils;
import app.ui.TouchState;

public final class TouchHandler implements View.OnTouchListener {
    /**
     * Zero makes onTouch consume events without hit-testing or forwarding; any other value enables
     * the full handling.
     */
    public final int mode;
    public final TouchDialogHandler holder;
    /**
     * Returns true for every event, so the view keeps receiving the rest of each gesture after the
     * down event.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch(mode) {
            case 0:
                return true;
            default:
                TouchDialogHandler holder1 = this.holder;
                // The bitmap is centred in the view, so half the spare space is removed: a 400
                // pixel wide view with a 300 pixel bitmap gives offsetX 50, and a touch at x 120
                // becomes fX 70.
                float offsetX = (((float)holder1.imageView.getWidth()) - holder1.bitmapSize.col) / 2.0f;
                float offsetY = (((float)holder1.imageView.getHeight()) - holder1.bitmapSize.row) / 2.0f;
                float fX = motionEvent.getX() - offsetX;
                float fY = motionEvent.getY() - offsetY;
                GridCoordinate fingerWidth = holder1.cellSize;
                // Cell index under the finger: with 10 pixel cells fX 70 gives column 7, and the
                // int cast truncates toward zero, so a touch up to one cell into the left margin
                // also maps to column 0.
                float colF = fX / fingerWidth.col;
                float rowF = fY / fingerWidth.row;
                CellKey fingerCell = new CellKey((int)colF, (int)rowF);
                ArrayList updateBatches = holder1.updates.activeAreas;
                RectDwgItem bestMatch = null;
                for (int i=0; i < updateBatches.size(); i++) {
                    RectDwgItem area = (RectDwgItem) updateBatches.get(i);
                    // Areas flagged keepEmpty never take touches, and their bounds are not
                    // recomputed here.
                    if (!area.keepEmpty) {
                        GridCoordinate cellSize = holder1.cellSize;
                        float scaleX = cellSize.col;
                        // Bounds in bitmap pixels: absoluteCol 4, vWidth 3, baseScaling 1 and 10
                        // pixel cells give left 40 and right 70.
                        float left = area.absoluteCol() * scaleX;
                        float top = area.absoluteRow() * cellSize.row;
                        float right = (area.absoluteCol() + (area.vWidth * area.baseScaling)) * scaleX;
                        float bottom = (area.absoluteRow() + (area.vHeight * area.baseScaling)) * cellSize.row;
                        RectF bounds = area.bounds;
                        bounds.set(left, top, right, bottom);
                        // Centred item types treat the position as the centre, so 40 to 70 shifts
                        // to 25 to 55.
                        if (area.getItemType().centered) {
                            bounds.offset(-bounds.width() / 2.0f, -bounds.height() / 2.0f);
                        }
                        // scratchBounds truncates left and top but rounds right and bottom half
                        // up.
                        area.scratchBounds.set((int)bounds.left, (int)bounds.top, (int)((double)bounds.right + 0.5d), (int)((double)bounds.bottom + 0.5d));
                        RectF expanded = new RectF(bounds);
                        // The hit rectangle is widened by the static margins on every side, so
                        // touches just outside the drawn area still count.
                        expanded.left -= RectDwgItem.scaleX;
                        expanded.right += RectDwgItem.scaleX;
                        expanded.top -= RectDwgItem.scaleY;
                        expanded.bottom += RectDwgItem.scaleY;
                        Rect textBounds = area.textBounds;
                        textBounds.set((int)expanded.left, (int)expanded.top, (int)((double)expanded.right + 0.5d), (int)((double)expanded.bottom + 0.5d));
                        // Rect.contains includes the left and top edges but excludes the right and
                        // bottom ones.
                        if (textBounds.contains((int)fX, (int)fY)) {
                            // Offsets are distances to the nearer edge on each axis: textBounds 20
                            // to 80 and fX 70 give xOffset min(50, 10) = 10.
                            area.xOffset = Math.min((int)fX - textBounds.left, textBounds.right - ((int)fX));
                            area.yOffset = Math.min((int)fY - textBounds.top, textBounds.bottom - ((int)fY));
                            if (bestMatch == null) {
                                area.xOffset = Math.min((int)fX - textBounds.left, textBounds.right - ((int)fX));
                                area.yOffset = Math.min((int)fY - textBounds.top, textBounds.bottom - ((int)fY));
                            } else {
                                int bestPriority = bestMatch.getIdxValue();
                                int currentPriority = area.getIdxValue();
                                // a non-zero priority beats zero and the higher priority wins;
                                // equal priorities are decided by the touched areas below
                                if (bestPriority != 0 || currentPriority != 0) {
                                    if (currentPriority == 0) {
                                        continue;
                                    }
                                    if (bestPriority == 0) {
                                        bestMatch = area;
                                        continue;
                                    }
                                    if (bestPriority > currentPriority) {
                                        continue;
                                    }
                                    if (currentPriority > bestPriority) {
                                        bestMatch = area;
                                        continue;
                                    }
                                }
                                // With equal priority, an area that encloses the current best
                                // replaces it, while an area enclosed by the best is passed over.
                                RectF bestBounds = bestMatch.bounds;
                                if (!bounds.contains(bestBounds)) {
                                    if (bestBounds.contains(bounds)) {
                                        continue;
                                    }
                                    area.xOffset = Math.min((int)fX - textBounds.left, textBounds.right - ((int)fX));
                                    area.yOffset = Math.min((int)fY - textBounds.top, textBounds.bottom - ((int)fY));
                                    // For a partial overlap, one narrower than it is tall compares
                                    // x offsets, one shorter than it is wide compares y offsets,
                                    // and a square overlap picks x only when the smaller x offset
                                    // is below the smaller y offset.
                                    int overlapWidth = Math.min(textBounds.right, bestMatch.textBounds.right) - Math.max(textBounds.left, bestMatch.textBounds.left);
                                    int overlapHeight = Math.min(textBounds.bottom, bestMatch.textBounds.bottom) - Math.max(textBounds.top, bestMatch.textBounds.top);
                                    boolean compareX = overlapWidth == overlapHeight ?
                                            Math.min(bestMatch.xOffset, area.xOffset) < Math.min(bestMatch.yOffset, area.yOffset) :
                                            overlapWidth < overlapHeight;
                                    // The earlier best survives only when its offset on the chosen
                                    // axis is strictly larger, so the finger is deeper inside it;
                                    // ties go to the later area.
                                    if (compareX ?
                                            bestMatch.xOffset > area.xOffset :
                                            bestMatch.yOffset > area.yOffset) {
                                        continue;
                                    }
                                }
                            }
                            bestMatch = area;
                        }
                    }
                }
                // Pixel position of the finger in bitmap coordinates, stored beside the cell
                // index.
                GridCoordinate fingerCell2 = new GridCoordinate(fX, fY);
                if (bestMatch != null) {
                    float bestLeft = bestMatch.absoluteCol() * holder1.cellSize.col;
                    float bestTop = bestMatch.absoluteRow() * holder1.cellSize.row;
                    // Cell inside the chosen area, clamped to its hitRect: fX 70, area left 40, 10
                    // pixel cells and baseScaling 1 give 3, which a hitRect right edge of 2 clamps
                    // to 2.
                    int bestCol = Math.min(
                            Math.max((int)((fX - bestLeft) / (holder1.cellSize.col * bestMatch.baseScaling)), bestMatch.hitRect.left),
                            bestMatch.hitRect.right);
                    int bestRow = Math.min(
                            Math.max((int)((fY - bestTop) / (bestMatch.baseScaling * holder1.cellSize.row)), bestMatch.hitRect.top),
                            bestMatch.hitRect.bottom);
                    CellKey finalCell = new CellKey(bestCol, bestRow);
                    holder1.touchState = new TouchState(bestMatch, fingerCell2, fingerCell, finalCell);
                } else {
                    // With no hit the touch state is cleared, so the down handler and
                    // GestureHandler report nothing for this event.
                    holder1.touchState = null;
                }
                // Runs after touchState is updated, so any gesture callback fired during this call
                // reads the state for this event.
                holder1.gestures.onTouchEvent(motionEvent);
                if (holder1.interactive) {
                    switch (motionEvent.getAction()) {
                        // ACTION_DOWN marks the touch as down and not moved, then reports code 1
                        // when the area's filter accepts it, otherwise 256.
                        case 0:
                            holder1.touchDown = true;
                            holder1.moved = false;
                            TouchState current = holder1.touchState;
                            if (current != null) {
                                if (ImageUtils.matchesFilter(1, current)) {
                                    TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 1, holder1.touchState));
                                    break;
                                } else {
                                    TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 256, holder1.touchState));
                                    break;
                                }
                            }
                            break;
                        // ACTION_MOVE reports code 2 or 256 by the filter; when no area is under
                        // the finger the filter is checked against pendingTouch instead, and with
                        // neither nothing is reported.
                        case 2:
                            TouchState currentTouchState = holder1.touchState;
                            if (currentTouchState != null) {
                                if (!ImageUtils.matchesFilter(2, currentTouchState)) {
                                    TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 256, holder1.touchState));
                                    break;
                                } else {
                                    TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 2, holder1.touchState));
                                    break;
                                }
                            } else {
                                TouchState pendingTouch = holder1.pendingTouch;
                                if (pendingTouch != null) {
                                    if (!ImageUtils.matchesFilter(2, pendingTouch)) {
                                        TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 256, holder1.touchState));
                                        break;
                                    } else {
                                        TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 2, holder1.touchState));
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        // ACTION_CANCEL only posts an update and reports no touch code.
                        case 3:
                            TouchDialogHandler.postUpdate(holder1);
                            break;
                        // ACTION_UP and every other action report code 4 with the current touch
                        // state, which may be null, then post an update.
                        default:
                            TouchDialogHandler.markChanged(holder1, TouchDialogHandler.handleTouch(holder1, 4, holder1.touchState));
                            TouchDialogHandler.postUpdate(holder1);
                            break;
                    }
                }
                return true;
        }
    }

    public TouchHandler(TouchDialogHandler holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
}
