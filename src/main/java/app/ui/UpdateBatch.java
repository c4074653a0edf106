package app.ui;

import app.drawing.CommandDwgItem;
import app.drawing.DwgField;
import app.drawing.RectDwgItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Bundle of accumulated drawing updates rendered together onto a cell bitmap.
 */
public final class UpdateBatch {
  public final ArrayList updateErrors = new ArrayList(3);

  public final ArrayList nonIdxDwgUpdates = new ArrayList(50);

  public final TreeMap dwgUpdates = new TreeMap();

  public final ArrayList activeAreas = new ArrayList(20);

  public final ArrayList zoneActions = new ArrayList(20);

  /**
   * Stores {@code newArea} as an active area (an equal existing entry is replaced in place) and
   * drops any zone action registered for it.
   */
  public final void addActiveArea(RectDwgItem newArea) {
    // Same rule as DrawingSession.addActiveArea: an equal area is replaced in place, keeping its
    // position, and every equal zone action is removed.
    ArrayList activeAreas = this.activeAreas;
    int position = activeAreas.indexOf(newArea);
    if (position < 0) {
      activeAreas.add(newArea);
    } else {
      activeAreas.set(position, newArea);
    }
    CommandDwgItem temp = new CommandDwgItem(newArea.fieldName, newArea.touchFilter);
    ArrayList zoneActions = this.zoneActions;
    int index;
    while ((index = zoneActions.indexOf(temp)) >= 0) {
      zoneActions.remove(index);
    }
  }

  /**
   * Files {@code dwgUpdate} under its key in {@link #dwgUpdates} (later updates overwrite earlier
   * ones with no link); key 0 is ignored.
   */
  public final void recordDwgUpdate(DwgField dwgUpdate) {
    // Only key 0 is skipped; negative keys are filed like positive ones. A later update with the
    // same key replaces the earlier one outright, with no link and no enable/disable handling.
    int key = dwgUpdate.getIdxValue();
    if (key == 0)
      return;
    if (key > 0) {
      DwgField existing = (DwgField) dwgUpdates.get(key);
    }
    dwgUpdates.put(key, dwgUpdate);
  }

  /**
   * Collects every zone action in {@link #zoneActions} whose command equals {@code counter}'s name
   * (empty if {@code counter} is null).
   */
  public final ArrayList zoneActionsFor(RectDwgItem counter) {
    // Matching compares only the area's name with each action's command. The touch filter passed
    // to the query plays no part. Results keep zoneActions order.
    ArrayList found = new ArrayList();
    if (counter == null) {
      return found;
    }
    CommandDwgItem query = new CommandDwgItem(counter.fieldName, counter.touchFilter);
    for (int i = 0; i < zoneActions.size(); i++) {
      CommandDwgItem item = (CommandDwgItem) zoneActions.get(i);
      if (query.fieldName.equals(item.getCommand())) {
        found.add(item);
      }
    }
    return found;
  }

  @Override
  public final String toString() {
    String str = "";
    str += " NonIdxDwgUpdates:" + ImageUtils.listToString(nonIdxDwgUpdates);
    str += "\n DwgUpdates:" + ImageUtils.mapToString(dwgUpdates);
    str += "\n ActiveAreas:";
    ArrayList activeAreas = this.activeAreas;
    if (activeAreas == null) {
      str = str + "<null>";
    } else {
      int length = activeAreas.size();
      if (length == 0) {
        str = str + "<empty>";
      } else {
        for (int i = 0; i < activeAreas.size(); i++) {
          str = str + "\n" + activeAreas.get(i);
        }
      }
    }
    str += "\n ZoneActions:";
    ArrayList zoneActions = this.zoneActions;
    if (zoneActions == null) {
      str = str + "<null>";
    } else {
      int length = zoneActions.size();
      if (length == 0) {
        str = str + "<empty>";
      } else {
        for (int i = 0; i < zoneActions.size(); i++) {
          str = str + "\n" + zoneActions.get(i);
        }
      }
    }
    str += "\n updateErrors:" + ImageUtils.listToString(updateErrors);
    return str;
  }
}
