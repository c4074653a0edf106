/*
 * Holds the state built while one drawing is processed: its load command, grid size and scaling, a
 * resolved colour, and the updates, active areas, zone actions and errors gathered so far. Indexed
 * updates go into a key-sorted map through recordDwgUpdate, while un-indexed entries sit in a list
 * that findDwg and removeDwg search. Adding an active area removes zone actions with the same
 * command, so the two lists exclude each other by command. A separate merged batch, reached
 * through getMergedDwgs, holds updates for rendering, and removeDwg clears a load command from
 * both places.
 */
package app.ui;

import app.connection2.Colour;
import app.connection2.ConnectionData;
import app.drawing.BaseTransform;
import app.drawing.CommandDwgItem;
import app.drawing.DwgField;
import app.drawing.ErrorItem;
import app.drawing.LoadCommand;
import app.drawing.RectDwgItem;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * One parsed drawing plus the mutable set of updates and active areas accumulated while processing
 * it: errors, rendered-field sets, and the current base transform.
 */
public final class DrawingSession {
  public final String loadCmd;
  public final String imageVersion;
  public final int cols;
  public final int rows;
  public final long stamp;
  public BaseTransform currentBase;
  public boolean isBaseSet = false;
  public final float imageScaling;
  /**
   * Errors are kept in the order they were added, and duplicates stay, because addError always
   * appends.
   */
  public final ArrayList errors = new ArrayList(3);

  /**
   * Updates without an index; findDwg looks only at the LOADED entries here and casts them to
   * LoadCommand.
   */
  public final ArrayList nonIdxDwgUpdates = new ArrayList(50);

  /**
   * Indexed updates keyed by getIdxValue(); the TreeMap keeps them sorted by key, which fixes the
   * order in which they are iterated.
   */
  public final TreeMap dwgUpdates = new TreeMap();

  public final ArrayList activeAreas = new ArrayList(20);

  public final ArrayList zoneActions = new ArrayList(20);

  public final UpdateBatch mergedDwgs = new UpdateBatch();

  public RectDwgItem currentArea = null;
  public final ArrayList pendingItems = new ArrayList(20);
  public final Colour defaultColour;
  public Colour colour = null;
  public final Stack undoStack = new Stack();

  public DrawingSession(final String loadCmd, final String imageVersion, final int cols, final int rows, final int stamp, final Colour defaultColour) {
    this.loadCmd = loadCmd;
    this.imageVersion = imageVersion;
    this.cols = cols;
    this.rows = rows;
    // The int stamp is widened to long, so its value is kept exactly.
    this.stamp = (long) stamp;
    this.currentBase = null;
    this.isBaseSet = false;
    // Takes the smaller of the two per-cell ratios so the grid fits both ways; for example, width
    // 100 over 50 cols gives 2.0 and span 60 over 40 rows gives 1.5, so the scaling is 1.5.
    this.imageScaling = Math.min((float) ((double) RectDwgItem.defaultValue / (double) cols), (float) ((double) RectDwgItem.getSpan() / (double) rows));
    this.defaultColour = defaultColour;
    if (defaultColour != null) {
      final int rgb = androidx.activity.j_2.j0(defaultColour.rgb);
      // A Colour already registered for the converted rgb is reused; otherwise a new one is built
      // with the same derived string passed for both of its text arguments.
      final Colour matched = Colour.findByRgb(rgb);
      if (matched != null) {
        colour = matched;
      } else {
        final String s = androidx.activity.j_2.J(rgb);
        colour = new Colour(rgb, s, s);
      }
    } else {
      colour = null;
    }
  }

  /**
   * Stores {@code area} as an active area (an equal existing entry is replaced in place) and drops
   * any zone action registered for it.
   */
  public final void addActiveArea(RectDwgItem area) {
    ArrayList activeAreas = this.activeAreas;
    // indexOf relies on RectDwgItem.equals, so an equal area is replaced at its existing position
    // and list order is preserved.
    int position = activeAreas.indexOf(area);
    if (position < 0) {
      activeAreas.add(area);
    } else {
      activeAreas.set(position, area);
    }
    CommandDwgItem temp = new CommandDwgItem(area.fieldName, area.touchFilter);
    ArrayList zoneActions = this.zoneActions;
    int index;
    // The loop removes every equal zone action, not just the first one.
    while ((index = zoneActions.indexOf(temp)) >= 0) {
      zoneActions.remove(index);
    }
  }

  /**
   * Files {@code dwgUpdate} under its key in {@link #dwgUpdates}, removing the slot on a delete
   * command, flipping the active flag on enable/disable, or recording any other field update.
   * Key 0 and header, footer and spacer items are ignored.
   */
  public final void recordDwgUpdate(DwgField dwgUpdate) {
    int key = dwgUpdate.getIdxValue();
    // Key 0 means the update has no index, so it never enters the map.
    if (key == 0)
      return;
    // Updates of these three types never reach the map.
    if (dwgUpdate.getItemType() == CommandType.PLACE || dwgUpdate.getItemType() == CommandType.LOADED || dwgUpdate.getItemType() == CommandType.ERASE_LOADED) {
      return;
    }
    // Removing a key that is absent does nothing.
    if (dwgUpdate.getItemType() == CommandType.ERASE) {
      dwgUpdates.remove(key);
    } else if (dwgUpdate.getItemType() == CommandType.HIDE_ITEM) {
      // Hide and unhide only flip keepEmpty on an entry that is already stored; if the key has no
      // entry, nothing changes and the command itself is not stored.
      DwgField item = (DwgField) dwgUpdates.get(key);
      if (item != null) {
        item.keepEmpty = true;
      }
    } else if (dwgUpdate.getItemType() == CommandType.UNHIDE_ITEM) {
      DwgField item = (DwgField) dwgUpdates.get(key);
      if (item != null) {
        item.keepEmpty = false;
      }
    } else { // not delete, enable, or disable
      DwgField existingUpdate = (DwgField) dwgUpdates.get(key);
      if (existingUpdate != null) { // link to the previous update
        dwgUpdate.linkAction(existingUpdate);
      }
      // update(this) runs before put, so the map still holds the previous update for this key
      // while it runs.
      dwgUpdate.update(this);
      dwgUpdates.put(key, dwgUpdate);
    }
  }

  /**
   * Records {@code item} on this session's error list and, unless
   * {@code suppressErrorToTraceWindow} is set, writes it to the trace console.
   */
  public final void addError(ErrorItem item, boolean suppressErrorToTraceWindow) {
    ArrayList errors = this.errors;
    int position = errors.indexOf(item);
    // Builds the console text as an optional title line, a type line, and one ">> " line for each
    // line of errorText.
    if (!suppressErrorToTraceWindow) {
      ConnectionData console = ConnectionData.instance;
      StringBuilder debug = new StringBuilder("");
      if ((item.title == null ? "" : item.title).trim().length() != 0) {
        debug.append(item.title == null ? "" : item.title).append("\n");
      }
      // FONT items get no "format error" line.
      if (CommandType.FONT != (item.getItemType())) {
        debug.append("").append(item.getItemType()).append(" format error\n");
      }
      StringTokenizer tok3 = new StringTokenizer(item.errorText(), "\n");
      for (; tok3.hasMoreTokens(); ) {
        debug.append(">> ").append(tok3.nextToken()).append("\n");
      }
      char[] chars = debug.toString().toCharArray();
      console.appendChars(chars, chars.length);
    }
    // The item is recorded even when console output is suppressed.
    errors.add(item);
  }

  /**
   * Finds the load command in {@link #nonIdxDwgUpdates} whose command equals {@code cmd}, or null.
   */
  public final LoadCommand findDwg(String cmd) {
    LoadCommand foundDwg = null;
    // A null or blank command returns null without scanning the list.
    if (cmd == null || cmd.trim().isEmpty()) {
      return foundDwg;
    }
    for (int i = 0; i < nonIdxDwgUpdates.size(); i++) {
      DwgField item = (DwgField) nonIdxDwgUpdates.get(i);
      // Only LOADED items are compared, and the first one whose command equals cmd is returned.
      if (item.getItemType() == CommandType.LOADED) {
        LoadCommand loadItem = (LoadCommand) item;
        if (cmd.equals(loadItem.command)) {
          return loadItem;
        }
      }
    }
    return foundDwg;
  }

  /**
   * The active area equal to an item built from {@code cmd}, or null.
   */
  public final RectDwgItem findActiveArea(String cmd) {
    ArrayList activeAreas = this.activeAreas;
    // Matching depends on RectDwgItem equality against a temporary item built from cmd; the first
    // equal area is returned.
    int position = activeAreas.indexOf(new RectDwgItem(cmd));
    if (position >= 0) return (RectDwgItem) activeAreas.get(position);
    return null;
  }

  /**
   * The active area carrying a zone action's command, or null.
   */
  public final RectDwgItem findActiveAreaFor(CommandDwgItem zoneAction) {
    // The zone action's command is the key that an active area must match.
    String key = zoneAction.getCommand();
    RectDwgItem temp = new RectDwgItem(key);
    ArrayList activeAreas = this.activeAreas;
    int position = activeAreas.indexOf(temp);
    if (position < 0) return null;
    return (RectDwgItem) activeAreas.get(position);
  }

  /**
   * The merged drawing updates.
   */
  public final synchronized UpdateBatch getMergedDwgs() {
    return mergedDwgs;
  }

  /**
   * Removes every entry equal to cmd from this session's un-indexed list and from the merged
   * batch. Returns the last entry removed from the session list, or null if the session list held
   * none, even when the merged batch did.
   */
  public final LoadCommand removeDwg(final LoadCommand cmd) {
    final ArrayList nonIdxDwgUpdates = this.nonIdxDwgUpdates;
    int index;
    LoadCommand removed = null;
    while ((index = nonIdxDwgUpdates.indexOf(cmd)) >= 0) {
      removed = (LoadCommand) nonIdxDwgUpdates.remove(index);
    }
    while ((index = getMergedDwgs().nonIdxDwgUpdates.indexOf(cmd)) >= 0) {
      getMergedDwgs().nonIdxDwgUpdates.remove(index);
    }
    return removed;
  }

  @Override
  public final String toString() {
    String str = "";
    // The dump starts with the identity hash, so two sessions with the same contents can still be
    // told apart in logs.
    str = str + System.identityHashCode(this);
    str = str + " loadCmd:" + loadCmd;
    str = str + " hasErrors:" + (errors.size() > 0);
    ArrayList errors = this.errors;
    if (errors != null) {
      str += "\n";
      for (DwgField error : (ArrayList<DwgField>) errors) {
        str = str + error.getItemType() + " error:" + error.errorText() + "\n";
      }
    }
    str = str + " imageVersion:" + imageVersion;
    str = str + " cols:" + cols;
    str = str + " rows:" + rows;
    str = str + " isBaseSet:" + isBaseSet;
    str = str + " currentBase:" + currentBase;
    str = str + " imageScaling:" + imageScaling;
    str = str + " defaultColour:" + (defaultColour != null ? defaultColour.colourName : "null");
    str = str + " activeAreas:" + activeAreas.size();
    str += "\n NonIdxDwgUpdates:" + ImageUtils.listToString(nonIdxDwgUpdates);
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
    str += "\n updateErrors:" + ImageUtils.listToString(errors);
    str += "\n" + "  ======= mergedDwgs =========";
    str += "\n MergedDwgUpdates:";
    UpdateBatch mergedDwgs = this.mergedDwgs;
    // mergedDwgs is final and set at construction, so this appends a newline followed by the
    // batch's own dump.
    str += mergedDwgs == null ? "<null>" : "\n";
    str += mergedDwgs;
    return str;
  }
}
