/*
 * Keeps the state of one device connection, caches its menus and drawings by command string, and
 * stores them in SQLite tables (menusTable, imagesTable, dwgsTable, actionsTable, errorsTable),
 * with every row scoped by the static connectionId. Reads rebuild a DrawingSession in steps:
 * readImage gives the header row, then loadDwgs, loadInputDwgs, loadActions and loadErrors fill in
 * its items. saveImage and saveDrawing write a session back by deleting the old rows first. A
 * rolling character buffer, and an optional log writer opened by openLogger, record raw traffic
 * with timing. Most caches and the database handle are static and shared, each guarded by its own
 * lock: imagePathCache for menus, dbLock for database calls, byteLock for the debug buffer and
 * loggerLock for the logger. reset returns all of it to the empty state.
 */
package app.connection2;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.activity.j_2;

import app.connection.PfodAppUtils;
import app.connection.ActivityView;
import app.drawing.CommandDwgItem;
import app.drawing.DwgField;
import app.drawing.ErrorItem;
import app.drawing.RectDwgItem;
import app.menu.MenuRow;
import app.ui.CommandType;
import app.ui.DrawingSession;
import app.ui.ImageCommand;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.PlotActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance passed through reset becomes the static instance, but most caches and the database
 * are static, so every instance sees the same data. pendingItems is guarded by the fair lock
 * below, and reset clears it only while holding that lock.
 */
public final class ConnectionData { public final ArrayList pendingItems = new ArrayList(16);

  /**
   * A fair ReentrantLock hands the lock to waiting threads in arrival order, so reset, which
   * blocks here, cannot be starved by other users of pendingItems.
   */
  public final ReentrantLock lock = new ReentrantLock(true); // fair lock

  /**
   * Count of chars held in debugChars, which is also the next write index; it changes only under
   * byteLock, together with lastWasCR.
   */
  public int debugLength = 0;

  /**
   * Holds 5 * 6180 = 30900 chars, so appendChar's shift by one BUFFER_SIZE keeps the newest four
   * blocks.
   */
  public final char[] debugChars = new char[5*BUFFER_SIZE];

  private final char[] cmsg = "Connecting to: ".toCharArray();
  /**
   * frameRxPacket puts these two chars before each packet and the first of them, a newline, after
   * it.
   */
  public final char[] promptEnd = new char[]{'\n','>'};
  /**
   * writeFramedPacket puts these two chars into the log before each packet and the newline after
   * it.
   */
  public final char[] eolSeq = new char[]{'\n','<'};
  public final char[] closeSeq = new char[]{'\n','<','<'};
  public final char[] reconnectMsg = "Reconnecting to: ".toCharArray();
  public final char[] sendCloseMsg = "Sending Close Connection {!} to: ".toCharArray();

  public final char[] errorPrefix = "\n!!! ".toCharArray();
  public final char[] errorSuffix = " !!!\n".toCharArray();

  /**
   * The most chars one logBytes or appendChars call takes, and also the step by which appendChar
   * shifts the full debug buffer.
   */
  public static final int BUFFER_SIZE = 6180;
  public static final char cr = (char) 0x0D;
  public static final char lf = (char) 0x0A;
  /**
   * Set after a CR is stored as LF, so that an LF arriving next is dropped and a CRLF pair becomes
   * one newline.
   */
  public boolean lastWasCR = false;


  public String defaultTitle = "Main Menu";
  public String notConnectedMsg = "Not connected";

  /**
   * reset sets this to the instance being reset.
   */
  public static ConnectionData instance;

  /**
   * Must be set before getDatabase, openLogger, addMenuData, deleteCacheFiles or
   * clearConnectionData runs, because these build the database or read the files directory from
   * it.
   */
  public static Context appContext;

  /**
   * Cache of BlankDrawingEntry keyed by menu cmd
   */
  public static volatile HashMap<String, BlankDrawingEntry> menus = new HashMap<String, BlankDrawingEntry>();

  /**
   * Cleared together with menus by clearMenus, reset and clearConnectionData.
   */
  public static volatile HashMap<String, Object> pendingMenus = new HashMap<String, Object>();

  /**
   * Cache of Image keyed by MenuCmd Str
   */
  public static volatile HashMap<String, DrawingSession> imageCache = new HashMap<String, DrawingSession>();

  /**
   * Caches the path built by imagePath for each cmd. The map's monitor also guards menus, and each
   * cached String value serves as the lock for its cmd.
   */
  public static final HashMap<String, String> imagePathCache = new HashMap<String, String>();

  /**
   * The drawing shown by a menu item, keyed by the item's command
   */
public static volatile HashMap<String, String> dwgCache = new HashMap<String, String>();
/**
  * Menu paths keyed by menu or drawing command
  * Values are the commands that lead to it (its aliases)
  */
 public static  volatile HashMap<String, java.util.List<String>> actionCache = new HashMap<String, java.util.List<String>>();

  /**
   * reset clears this queue.
   */
  public final CommandStack menuQueue = new CommandStack();


  /**
   * reset puts this back to PfodCommand.EMPTY while holding this object's monitor.
   */
  public PfodCommand connectState = PfodCommand.EMPTY;

  public long lastTime = 0;


  public static ActivityView pendingDb = null;
  public static volatile  boolean clearing = false; // true while cached connection data is being deleted

  // shared resources for image cache
  public static boolean debugEnabled = false;
  /**
   * A value of -1 means no connection is chosen. Every database read or write below then returns
   * at once, and reset sets this value.
   */
  public static long connectionId = -1;
  /**
   * When this is null, imagePath and clearConnectionData name the directory "I_" followed by
   * connectionId.
   */
  public static String connectionName = null;
  /**
   * Guards debugChars, debugLength and lastWasCR.
   */
  public final static Object byteLock = new Object();
  /**
   * Every database method holds this lock. Java monitors are reentrant, so saveImage, saveDrawing
   * and saveMenu can call other database methods while they hold it.
   */
  public static final Object dbLock = new Object();
  /**
   * Created lazily by getDatabase and dropped by closeDatabase. The other methods never open it
   * and quietly do nothing while it is null.
   */
  public static ConnectionsDb database = null;
  /**
   * A null logger means logging is off. It is read and replaced only under loggerLock.
   */
  public static DebugDataWriter logger = null;
  public static final Object loggerLock = new Object();

  /**
   * Closes the writer and nulls it, so later log calls return without writing; openLogger calls
   * this before opening a new writer.
   */
  public static void closeLogger() {
    synchronized (loggerLock) {
      if (logger != null) {
        logger.close();
        logger = null;
      }
    }
  }

  /**
   * Always closes any current logger first, so calling this again starts a new writer. Nothing
   * opens unless debugEnabled is set. If the files directory cannot be made, or the writer reports
   * it is not enabled, logger stays null and every log call does nothing. The database is opened
   * first, once, so the connection's drawings are saved and read.
   */
  public void openLogger() {
    getDatabase();
    String name = getConnectionName();
    synchronized (loggerLock) {
      closeLogger();

      if (debugEnabled && (logger == null)) {

        // open logger
        File cacheDir = appContext.getFilesDir();
        if (!DebugDataWriter.ensureDirectory(cacheDir)) {
          // can not do logger, debug without it
          return;
        }
        logger = new DebugDataWriter(name, cacheDir);
        if (!logger.enabled) {
          logger = null;
        }
      }
    }
  }

  /**
   * Set by reset to the service passed in.
   */
  public pfodAppStateService appStateService = null;


  /**
   * Creates the database and runs initDb(false) on it once, under dbLock. Later calls return the
   * same object until closeDatabase drops it.
   */
  public static ConnectionsDb getDatabase() {
    synchronized (dbLock) {
      if (database == null) {
        database = new ConnectionsDb(appContext);
        database.initDb(false);
      }
      return database;
    }
  }

  /**
   * Builds the path once per cmd and then returns the same String instance, which lets callers
   * synchronize on it as a per-cmd lock until imagePathCache is cleared. A null or blank cmd gives
   * null.
   */
  public static String imagePath(String cmd) {
    if ((cmd != null) && (cmd.trim().length() != 0)) {
      String path;
      synchronized (imagePathCache) {
        path = imagePathCache.get(cmd);
        if (path == null) {
          // For example, with connectionName null, connectionId 7 and cmd "A", the path is
          // "/pfodAppImageData/I_7/A".
          String dirName = (connectionName != null) ? PfodAppUtils.sanitizeFileName(connectionName) : ("I_" + connectionId);
          path = "/pfodAppImageData/" + dirName + "/" + cmd;
          imagePathCache.put(cmd, path);
        }
      }
      return path;
    }
    return null;
  }

  /**
   * cmd must not be null or blank: imagePath then returns null, and synchronizing on null throws
   * NullPointerException.
   */
  public static BlankDrawingEntry getMenuData(String cmd) {
    // the cached path string is used as a per cmd lock
    synchronized (imagePath(cmd)) {
      return menus.get(cmd);
    }
  }

  /**
   * Looks in imageCache first and falls back to readImage. A session read from the database is
   * returned without being stored in imageCache, so the next miss queries again. That session
   * carries only the header fields from imagesTable.
   */
  public static DrawingSession getImage(String cmd) {
    if ((cmd == null) || (cmd.trim().length() == 0)) {
      return null;
    }
    synchronized (imagePath(cmd)) {
      DrawingSession dwgSession = imageCache.get(cmd);
      if (dwgSession == null) {
        dwgSession = readImage(cmd);
        if (dwgSession == null) {
          return null;
        }
      }
      return dwgSession;
    }
  }

  /**
   * The path is computed before taking the lock, which also fills imagePathCache. A new
   * BlankDrawingEntry is made only when none exists for the cmd, so the first entry stays in
   * place.
   */
  public static void addMenuData(ImageCommand cmd) {
    String imagePath = imagePath(cmd.trimmedCmd);
    synchronized (imagePathCache) {
      if (menus.get(cmd.trimmedCmd) == null) {
        BlankDrawingEntry menuEntry = new BlankDrawingEntry(connectionId, connectionName, cmd, imagePath, appContext.getFilesDir());
        menus.put(cmd.trimmedCmd, menuEntry);
      } // else leave old entry in place
    }
  }

  /**
   * Returns true when the caller must load this menu, and registers a placeholder entry so the
   * next call for the same cmd returns false. For example, the first call with "A" gives true and
   * the second gives false. While clearConnectionData runs, it returns false and adds nothing.
   */
  public static boolean needsMenuLoad(String cmd) {
    if (clearing) {
      return false;
    }
    BlankDrawingEntry menuEntry;
    synchronized (imagePathCache) {
      menuEntry = menus.get(cmd);
    }
    if (menuEntry != null) {
      return false;
    }
    addMenuData(new ImageCommand(cmd));
    return true;
  }


  /**
   * Rewrites version and message of an existing row only; when no row matches, nothing changes,
   * which is why saveMenu checks readMenu first. The WHERE clause uses menuItem.connectionId,
   * while the guard above checks the static connectionId.
   */
  public static void updateMenu(MenuRow menuItem) {

    if (connectionId < 0) {
      // no connectionId chosen
      return;
    }

    synchronized (dbLock) {

      if (database == null) {
        return;
      }

      String[] args = new String[]{menuItem.menuVersion, menuItem.menuMsg, (menuItem.connectionId + ""), menuItem.menuCmd};
      String sql = "UPDATE menusTable SET menu_version=?, menu_msg=?  WHERE connection_id=? and menu_cmd=?";
      database.executeSql(sql, args);
    }
  }

  public static final String DELETE_MENU_SQL = "DELETE FROM menusTable WHERE connection_id=?";
  /**
   * Removes every menusTable row of the given connection through the db passed in, not the static
   * one. A negative id or a null db changes nothing.
   */
  public static void deleteConnectionMenus(ConnectionsDb db, long connectionId) {
    synchronized (dbLock) {
      if (connectionId < 0) {
        return;
      }
      if (db == null) {
        return;
      }
      String[] args = new String[]{connectionId + ""};
      db.executeSql(DELETE_MENU_SQL, args);
    }
  }


  public static final String SELECT_IMAGE_SQL = "SELECT " +
          "connection_id," +
          "menu_cmd," +
          "menu_version," +
          "image_cols," +
          "image_rows," +
          "image_refresh," +
          "image_scaling," +
          "image_default_colour," +
          "image_msg_error" +
          " FROM imagesTable WHERE connection_id=? and menu_cmd=?";

  /**
   * Reads one imagesTable row through rawQueryOrNull and returns null when there is none. The
   * session is built from version, cols, rows, refresh and default colour; its drawing items come
   * later from the load methods.
   */
  public static DrawingSession readImage(String menuCmd) {
    if (connectionId < 0) {
      return null;
    }
    synchronized (dbLock) {
      if (database == null) {
        return null;
      }
      String[] args = new String[]{connectionId + "", menuCmd};
      Cursor cursor = null;
      try {
        cursor = database.rawQueryOrNull(SELECT_IMAGE_SQL, args);
        if (cursor != null) {
          String menuVersionStr = cursor.getString(cursor.getColumnIndex("menu_version"));
          int cols = cursor.getInt(cursor.getColumnIndex("image_cols"));
          int rows = cursor.getInt(cursor.getColumnIndex("image_rows"));
          int refresh = cursor.getInt(cursor.getColumnIndex("image_refresh"));
          float scaling = cursor.getFloat(cursor.getColumnIndex("image_scaling"));
          int defaultColourRgb = cursor.getInt(cursor.getColumnIndex("image_default_colour"));
          String msgError = cursor.getString(cursor.getColumnIndex("image_msg_error"));
          boolean hasError = "Y".equals(msgError);
          Colour defaultColour = Colour.findByRgb(defaultColourRgb);
          // When no predefined Colour has this rgb, a new one is made whose two text fields both
          // hold the text j_2.J gives for the rgb.
          if (defaultColour == null) {
            String defaultColourTxt = j_2.J(defaultColourRgb);
            defaultColour = new Colour(defaultColourRgb, defaultColourTxt, defaultColourTxt);
          }
          DrawingSession dwgSession = new DrawingSession(menuCmd, menuVersionStr, cols, rows, refresh, defaultColour);
          return dwgSession;
        } else {
          return null;
        }
      } finally {
       // The finally block closes the cursor on every path, including the returns above.
       if(cursor != null) {
         cursor.close();
       }
      }
    }
  }

  public static final String UPDATE_IMAGE_SQL ="UPDATE imagesTable SET " +
          "menu_version=?,"+
          " image_cols=?,"+
          " image_rows=?,"+
          " image_refresh=?,"+
          " image_scaling=?,"+
          " image_default_colour=?,"+
          " image_msg_error=? "+
          " WHERE ";

  /**
   * The args list the seven SET values in column order, then connectionId and menuCmd for the
   * WHERE clause added below. hasError is stored as "Y" or "N", the same encoding readImage tests.
   */
  public static void updateImage(String menuCmd, String menuVersionStr, int cols, int rows, long refresh, float scaling, int defaultColourRgb, boolean hasError) {
    if (connectionId < 0) {
      return;
    }
    synchronized (dbLock) {
      if (database == null) {
        return;
      }
      String[] args = new String[]{menuVersionStr, cols+"", rows+"", refresh+"", scaling+"", defaultColourRgb+"", hasError?"Y":"N", connectionId + "", menuCmd};

      // The constant ends in "WHERE " so that the key condition is appended here.
      String sql = UPDATE_IMAGE_SQL + "connection_id=? and menu_cmd=?";
      database.executeSql(sql,args);
    }
  }

  /**
   * Same columns as SELECT_ALL_DWGS_SQL, limited to rows whose dwg_type is "x" or "xc".
   */
  public static final String SELECT_INPUT_DWGS_SQL = "SELECT " +
          "connection_id," +
          "menu_cmd," +
          "dwg_idx," +
          "dwg_hidden," +
          "dwg_col," +
          "dwg_row," +
          "dwg_scaling," +
          "dwg_type," +
          "dwg_colour," +
          "dwg_num0," +
          "dwg_num1," +
          "dwg_num2," +
          "dwg_num3," +
          "dwg_num4," +
          "dwg_str0," +
          "dwg_value," +
          "dwg_max," +
          "dwg_min," +
          "dwg_decimals," +
          "dwg_units," +
          "dwg_alignment" +
          " FROM dwgsTable WHERE connection_id=? and menu_cmd=? and " +
          "(dwg_type=\"x\" or " +
          "dwg_type=\"xc\" " +
            ")";

  /**
   * Only results that DwgField.create returns as RectDwgItem are added, as active areas; any other
   * item from the query is dropped. A null session, a blank loadCmd, no connection or no database
   * leave the session unchanged.
   */
  public static void loadInputDwgs(DrawingSession dwgSession) {
    if (dwgSession == null) {return ;}
    String cmd = dwgSession.loadCmd;
    if ((cmd == null) || (cmd.trim().length() == 0)) {
      return;
    }
    synchronized (dbLock) {
      if (connectionId < 0) {
        return ;
      }
      if (database == null) {
        return ;
      }
      String[] args = new String[]{(connectionId + ""), cmd};
      Cursor cursor = null;
      try {
        cursor = database.rawQueryOrNull(SELECT_INPUT_DWGS_SQL, args);
        if ((cursor != null) && cursor.moveToFirst()) {
          while (!cursor.isAfterLast()) {
            // A NULL dwg_idx leaves idx null; addDwg writes such rows without the idx column.
            Integer idx = null;
            int idxIdx = cursor.getColumnIndex("dwg_idx");
            if (!cursor.isNull(idxIdx)) {
              idx = cursor.getInt(idxIdx);
            }
            String hiddenStr = (cursor.getString(cursor.getColumnIndex("dwg_hidden")));
            boolean hidden = false;
            // Only the exact string "Y" marks an item hidden; any other stored value reads as
            // shown.
            if (hiddenStr.equals("Y")) {
              hidden = true;
            }
            double col = cursor.getFloat(cursor.getColumnIndex("dwg_col"));
            double row = cursor.getFloat(cursor.getColumnIndex("dwg_row"));
            float scaling = cursor.getFloat(cursor.getColumnIndex("dwg_scaling"));
            String dwgType = cursor.getString(cursor.getColumnIndex("dwg_type"));
            String dwgColour = cursor.getString(cursor.getColumnIndex("dwg_colour"));

            String str0 = cursor.getString(cursor.getColumnIndex("dwg_str0"));

            float[] nums = new float[5];
            nums[0] = cursor.getFloat(cursor.getColumnIndex("dwg_num0"));
            nums[1] = cursor.getFloat(cursor.getColumnIndex("dwg_num1"));
            nums[2] = cursor.getFloat(cursor.getColumnIndex("dwg_num2"));
            nums[3] = cursor.getFloat(cursor.getColumnIndex("dwg_num3"));
            nums[4] = cursor.getFloat(cursor.getColumnIndex("dwg_num4"));

            int[] vals = new int[4];
            vals[0] = cursor.getInt(cursor.getColumnIndex("dwg_value"));
            vals[1] = cursor.getInt(cursor.getColumnIndex("dwg_max"));
            vals[2] = cursor.getInt(cursor.getColumnIndex("dwg_min"));
            vals[3] = cursor.getInt(cursor.getColumnIndex("dwg_decimals"));

            String units = cursor.getString(cursor.getColumnIndex("dwg_units"));
            String alignment = cursor.getString(cursor.getColumnIndex("dwg_alignment"));
            DwgField dwg = DwgField.create(hidden, col, row, scaling, dwgColour, dwgType, idx, nums, str0, vals, units, alignment);
            if (dwg instanceof RectDwgItem) {
              RectDwgItem rectDwg = (RectDwgItem) dwg;
              rectDwg.hint = cmd; // not stored in dwgsTable, so set here
              dwgSession.addActiveArea(rectDwg);
            }
            cursor.moveToNext();
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return ;
    }
  }


  public static final String SELECT_ACTIONS_SQL = "SELECT " +
          "connection_id," +
          "menu_cmd," +
          "action_zone_cmd," +
          "action_zone_filter," +
          "dwg_var0," +
          "dwg_var1," +
          "dwg_var2," +
          "dwg_var3," +
          "dwg_var4," +
          "dwg_idx," +
          "dwg_hidden," +
          "dwg_col," +
          "dwg_row," +
          "dwg_scaling," +
          "dwg_type," +
          "dwg_colour," +
          "dwg_num0," +
          "dwg_num1," +
          "dwg_num2," +
          "dwg_num3," +
          "dwg_num4," +
          "dwg_str0," +
          "dwg_value," +
          "dwg_max," +
          "dwg_min," +
          "dwg_decimals," +
          "dwg_units," +
          "dwg_alignment" +
          " FROM actionsTable WHERE connection_id=? and menu_cmd=?";

  /**
   * Each actionsTable row of the cmd becomes a CommandDwgItem appended to zoneActions in cursor
   * order. Nothing is cleared first, so loading into a session that already holds actions adds
   * them again.
   */
  public static void loadActions(DrawingSession dwgSession) {

    if (dwgSession == null) {return ;}

    String cmd = dwgSession.loadCmd;
    if ((cmd == null) || (cmd.trim().length() == 0)) {
      return;
    }
    synchronized (dbLock) {
      if (connectionId < 0) {
        return ;
      }
      if (database == null) {
        return ;
      }
      String[] args = new String[]{(connectionId + ""), cmd};
      Cursor cursor = null;
      try {
        cursor = database.rawQueryOrNull(SELECT_ACTIONS_SQL, args);
        if ((cursor != null) && cursor.moveToFirst()) {
          while (!cursor.isAfterLast()) {
            String action_zone_cmd = cursor.getString(cursor.getColumnIndex("action_zone_cmd"));
            int action_zone_filter = cursor.getInt(cursor.getColumnIndex("action_zone_filter"));

            Integer idx = null;
            int idxIdx = cursor.getColumnIndex("dwg_idx");
            if (!cursor.isNull(idxIdx)) {
              idx = cursor.getInt(idxIdx);
            }
            String hiddenStr = (cursor.getString(cursor.getColumnIndex("dwg_hidden")));
            boolean hidden = false;
            if (hiddenStr.equals("Y")) {
              hidden = true;
            }
            float col = cursor.getFloat(cursor.getColumnIndex("dwg_col"));
            float row = cursor.getFloat(cursor.getColumnIndex("dwg_row"));
            float scaling = cursor.getFloat(cursor.getColumnIndex("dwg_scaling"));
            String dwgType = cursor.getString(cursor.getColumnIndex("dwg_type"));
            String dwgColour = cursor.getString(cursor.getColumnIndex("dwg_colour"));

            String str0 = cursor.getString(cursor.getColumnIndex("dwg_str0"));

            // Eight slots are made and only the first five are filled from the row; slots 5 to 7
            // stay 0.0.
            float[] nums = new float[8];
            nums[0] = cursor.getFloat(cursor.getColumnIndex("dwg_num0"));
            nums[1] = cursor.getFloat(cursor.getColumnIndex("dwg_num1"));
            nums[2] = cursor.getFloat(cursor.getColumnIndex("dwg_num2"));
            nums[3] = cursor.getFloat(cursor.getColumnIndex("dwg_num3"));
            nums[4] = cursor.getFloat(cursor.getColumnIndex("dwg_num4"));

            int[] vals = new int[4];
            vals[0] = cursor.getInt(cursor.getColumnIndex("dwg_value"));
            vals[1] = cursor.getInt(cursor.getColumnIndex("dwg_max"));
            vals[2] = cursor.getInt(cursor.getColumnIndex("dwg_min"));
            vals[3] = cursor.getInt(cursor.getColumnIndex("dwg_decimals"));

            String units = cursor.getString(cursor.getColumnIndex("dwg_units"));
            String alignment = cursor.getString(cursor.getColumnIndex("dwg_alignment"));

            String[] vars = new String[5];
            for (int i = 0; i < vars.length; i++) {
              vars[i] = null;
            }
            vars[0] = cursor.getString(cursor.getColumnIndex("dwg_var0"));
            vars[1] = cursor.getString(cursor.getColumnIndex("dwg_var1"));
            vars[2] = cursor.getString(cursor.getColumnIndex("dwg_var2"));
            vars[3] = cursor.getString(cursor.getColumnIndex("dwg_var3"));
            vars[4] = cursor.getString(cursor.getColumnIndex("dwg_var4"));
            // Argument order is hidden, zone cmd, zone filter, then the same drawing fields that
            // DwgField.create takes, then vars.
            CommandDwgItem action = new CommandDwgItem(hidden, action_zone_cmd, action_zone_filter, col, row,scaling,  dwgColour, dwgType, idx, nums, str0, vals, units, alignment, vars);
            dwgSession.zoneActions.add(action);
            cursor.moveToNext();
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return ;
    }
  }

  public static final String SELECT_ALL_DWGS_SQL = "SELECT " +
          "connection_id," +
          "menu_cmd," +
          "dwg_idx," +
          "dwg_hidden," +
          "dwg_col," +
          "dwg_row," +
          "dwg_scaling," +
          "dwg_type," +
          "dwg_colour," +
          "dwg_num0," +
          "dwg_num1," +
          "dwg_num2," +
          "dwg_num3," +
          "dwg_num4," +
          "dwg_str0," +
          "dwg_value," +
          "dwg_max," +
          "dwg_min," +
          "dwg_decimals," +
          "dwg_units," +
          "dwg_alignment" +
          " FROM dwgsTable WHERE connection_id=? and menu_cmd=?";

  /**
   * Unlike loadInputDwgs, this does not check dwgSession for null. It returns true only when the
   * query yields at least one row; a missing connection, a missing database, a blank cmd or no
   * rows give false.
   */
  public static boolean loadDwgs(DrawingSession dwgSession) {

    String cmd = dwgSession.loadCmd;
    if ((cmd == null) || (cmd.trim().length() == 0)) {
      return false;
    }
    synchronized (dbLock) {
      if (connectionId < 0) {
        return false;
      }
      if (database == null) {
        return false;
      }
      String[] args = new String[]{(connectionId + ""), cmd};
      Cursor cursor = null;
      try {
        cursor = database.rawQueryOrNull(SELECT_ALL_DWGS_SQL, args);
        if ((cursor != null) && cursor.moveToFirst()) {
          while (!cursor.isAfterLast()) {
            Integer idx = null;
            int idxIdx = cursor.getColumnIndex("dwg_idx");
            if (!cursor.isNull(idxIdx)) {
              idx = cursor.getInt(idxIdx);
            }
            String hiddenStr = (cursor.getString(cursor.getColumnIndex("dwg_hidden")));
            boolean hidden = false;
            if (hiddenStr.equals("Y")) {
              hidden = true;
            }
            float col = cursor.getFloat(cursor.getColumnIndex("dwg_col"));
            float row = cursor.getFloat(cursor.getColumnIndex("dwg_row"));
            float scaling = cursor.getFloat(cursor.getColumnIndex("dwg_scaling"));
            String dwgType = cursor.getString(cursor.getColumnIndex("dwg_type"));
            String dwgColour = cursor.getString(cursor.getColumnIndex("dwg_colour"));

            String str0 = cursor.getString(cursor.getColumnIndex("dwg_str0"));

            float[] nums = new float[5];
            nums[0] = cursor.getFloat(cursor.getColumnIndex("dwg_num0"));
            nums[1] = cursor.getFloat(cursor.getColumnIndex("dwg_num1"));
            nums[2] = cursor.getFloat(cursor.getColumnIndex("dwg_num2"));
            nums[3] = cursor.getFloat(cursor.getColumnIndex("dwg_num3"));
            nums[4] = cursor.getFloat(cursor.getColumnIndex("dwg_num4"));

            int[] vals = new int[4];
            vals[0] = cursor.getInt(cursor.getColumnIndex("dwg_value"));
            vals[1] = cursor.getInt(cursor.getColumnIndex("dwg_max"));
            vals[2] = cursor.getInt(cursor.getColumnIndex("dwg_min"));
            vals[3] = cursor.getInt(cursor.getColumnIndex("dwg_decimals"));

            String units = cursor.getString(cursor.getColumnIndex("dwg_units"));
            String alignment = cursor.getString(cursor.getColumnIndex("dwg_alignment"));
            DwgField dwg = DwgField.create(hidden, col, row, scaling, dwgColour, dwgType, idx, nums, str0, vals, units, alignment);
            // Routing, for example: a non-rect item with idx 3 goes to recordDwgUpdate; any
            // RectDwgItem, whatever its idx, becomes an active area; a non-rect item with idx 0
            // goes to nonIdxDwgUpdates.
            if ((dwg.getIdxValue() != 0) && (!(dwg instanceof RectDwgItem))) {
              dwgSession.recordDwgUpdate(dwg);
            } else {
              if (dwg instanceof RectDwgItem) {
                RectDwgItem rectDwg = (RectDwgItem) dwg;
                rectDwg.hint = cmd; // not stored in dwgsTable, so set here
                dwgSession.addActiveArea(rectDwg);
              } else if (dwg.getIdxValue() == 0) {
                dwgSession.nonIdxDwgUpdates.add(dwg);
              }
            }
            cursor.moveToNext();
          }
          return true;
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return false;
    }
  }

  /**
   * Asks the device for a drawing that is neither cached nor saved, and shows the request on
   * the waiting screen.
   */
  public void readImagesAsync(DeviceConnection connection, String loadCmd, boolean fromStartApp, ActivityView activity) {
    // For a loadCmd of "A", the command queued is "A`0". The source is LOAD_IMAGE_INITIAL when
    // called from app start, and LOAD_IMAGE_INITIAL_REFRESH otherwise.
    connection.queueCommand(loadCmd.concat("`0"), fromStartApp ? CommandSource.LOAD_IMAGE_INITIAL : CommandSource.LOAD_IMAGE_INITIAL_REFRESH);
    if (activity != null) {
      // The waiting screen is refreshed with whether an ack is pending and with the connection's
      // persistent flag.
      activity.refreshState(connection.hasPendingAck(), connection.persistentFlag);
    }
  }

  public static final String SELECT_ERRORS_SQL = "SELECT " +
          "connection_id," +
          "menu_cmd," +
          "dwg_type," +
          "dwg_error," +
          "dwg_item_str" +
          " FROM errorsTable WHERE connection_id=? and menu_cmd=?";

  /**
   * Each errorsTable row of the cmd becomes an ErrorItem added with addError(item, true).
   * dwgSession must not be null.
   */
  public static void loadErrors(DrawingSession dwgSession) {

    String cmd = dwgSession.loadCmd;
    if ((cmd == null) || (cmd.trim().length() == 0)) {
      return;
    }
    synchronized (dbLock) {
      if (connectionId < 0) {
        return ;
      }
      if (database == null) {
        return ;
      }
      String[] args = new String[]{(connectionId + ""), cmd};
      Cursor cursor = null;
      try {
        cursor = database.rawQueryOrNull(SELECT_ERRORS_SQL, args);
        if ((cursor != null) && cursor.moveToFirst()) {
          while (!cursor.isAfterLast()) {
            String dwgType = cursor.getString(cursor.getColumnIndex("dwg_type"));
            String dwgErrorMsg = cursor.getString(cursor.getColumnIndex("dwg_error"));
            String dwgItemStr = cursor.getString(cursor.getColumnIndex("dwg_item_str"));
            ErrorItem errorItem = new ErrorItem(dwgType, dwgErrorMsg, dwgItemStr);
            dwgSession.addError(errorItem, true);
            cursor.moveToNext();
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return ;
    }
  }


  /**
   * Returns without writing for the listed item types, for items with an error, and when getFields
   * gives null. getFields is expected to give 19 values, the first being the idx or the string
   * "null".
   */
  public void addDwg(String menuCmd, DwgField dwg) {

    if (connectionId < 0) {
      return;
    }
    if ((dwg.getItemType() == CommandType.LIST) || (dwg.getItemType() == CommandType.CMD_ITEM)
            || (dwg.getItemType() == CommandType.NO_COLOUR) || (dwg.getItemType() == CommandType.FONT)
            || (dwg.getItemType() == CommandType.INDEXED)  || (dwg.getItemType() == CommandType.ERASE_LOADED)
            || (dwg.getItemType() == CommandType.ERASE)) {
      // these types are not saved
      return;
    }
    if (dwg.hasError()) {
      return;
    }
    String[] fields = dwg.getFields();
    if (fields == null) {
      return;
    }
    synchronized (dbLock) {
      if (database == null) {
        return;
      }
      String INSERT_DWG_SQL = "INSERT INTO dwgsTable " +
              "(connection_id," +
              "menu_cmd," +
              "dwg_idx," +
              "dwg_hidden," +
              "dwg_col," +
              "dwg_row," +
              "dwg_scaling," +
              "dwg_type," +
              "dwg_colour," +
              "dwg_num0," +
              "dwg_num1," +
              "dwg_num2," +
              "dwg_num3," +
              "dwg_num4," +
              "dwg_str0," +
              "dwg_value," +
              "dwg_max," +
              "dwg_min," +
              "dwg_decimals," +
              "dwg_units," +
              "dwg_alignment)" +
              " Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      String INSERT_DWG_NO_IDX_SQL = "INSERT INTO dwgsTable " +
              "(connection_id," +
              "menu_cmd," +
              "dwg_hidden," +
              "dwg_col," +
              "dwg_row," +
              "dwg_scaling," +
              "dwg_type," +
              "dwg_colour," +
              "dwg_num0," +
              "dwg_num1," +
              "dwg_num2," +
              "dwg_num3," +
              "dwg_num4," +
              "dwg_str0," +
              "dwg_value," +
              "dwg_max," +
              "dwg_min," +
              "dwg_decimals," +
              "dwg_units," +
              "dwg_alignment)" +
              " Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      // For example, 19 fields whose first is "null" give 20 values: connectionId, menuCmd, then
      // fields 1 to 18. This matches the 20 placeholders, and dwg_idx is left out of the insert.
      if ("null".equals(fields[0])) {
        // no idx
        String[] noIdxFields = new String[fields.length + 1];
        noIdxFields[0] = connectionId + ""; // connectionId first
        noIdxFields[1] = menuCmd; // menuCmd 2nd
        int k = 2;
        for (int i = 1; i < fields.length; i++) {
          noIdxFields[k++] = fields[i];
        }
        database.executeSql(INSERT_DWG_NO_IDX_SQL, noIdxFields);
      } else {
        // With an idx, the 19 fields plus connectionId and menuCmd fill all 21 placeholders.
        String[] newFields = new String[fields.length + 2];
        newFields[0] = connectionId + ""; // connectionId first
        newFields[1] = menuCmd; // menuCmd 2nd
        for (int i = 0; i < fields.length; i++) {
          newFields[i + 2] = fields[i];
        }
        database.executeSql(INSERT_DWG_SQL, newFields);
      }
    }
  }

  public static final String DELETE_DWGS_SQL = "DELETE FROM dwgsTable WHERE connection_id=?";
  /**
   * Deletes the dwgs, actions and errors rows of one cmd and keeps its imagesTable row;
   * deleteMenuDetails instead removes the image row and keeps the errors. saveDrawing calls this
   * first so a rewrite replaces rows instead of adding duplicates.
   */
  public void deleteMenuRows(String menuCmd) {
    synchronized (dbLock) {
      if (connectionId < 0) {
        return;
      }
      if (database == null) {
        return;
      }
      String[] args = new String[]{(connectionId + ""), menuCmd};
      database.executeSql(DELETE_DWG_CMD_SQL, args);
      database.executeSql(DELETE_ACTION_CMD_SQL, args);
      database.executeSql(DELETE_ERROR_CMD_SQL, args);
    }
  }

  /**
   * Only items that have an error and a non-null error message are stored. A null title is stored
   * as an empty string.
   */
  public void addError(String menuCmd, DwgField dwg) {

    if (connectionId < 0) {
      return;
    }
    if (!dwg.hasError()) {
      return;
    }
    Log.d("pfodAppConnectionData", "addErrorToCache db cmd:" + menuCmd + " item:" + dwg);
    String[] errFields;
    if (dwg.errorMsg == null) {
      errFields = null;
    } else {
      errFields = new String[3];
      errFields[0] = dwg.getItemType().typeName;
      errFields[1] = dwg.errorMsg;
      errFields[2] = (dwg.title == null) ? "" : dwg.title;
    }

    if (errFields == null) {
      return;
    }
    synchronized (dbLock) {
      if (database == null) {
        return;
      }
      String INSERT_ERROR_SQL = "INSERT INTO errorsTable " +
              "(connection_id," +
              "menu_cmd," +
              "dwg_type," +
              "dwg_error," +
              "dwg_item_str)" +
              " Values (?,?,?,?,?)";
      // Five values in the order of the INSERT columns: connectionId, menuCmd, type name, error
      // message, title.
      String[] newFields = new String[errFields.length + 2];
      newFields[0] = connectionId + ""; // connectionId first
      newFields[1] = menuCmd; // menuCmd 2nd
      for (int i = 0; i < errFields.length; i++) {
        newFields[i + 2] = errFields[i];
      }
      database.executeSql(INSERT_ERROR_SQL, newFields);
    }
  }


  /**
   * Actions with an error, or whose getFields gives null, are not stored. getFields is expected to
   * give 26 values, with the idx at index 7.
   */
  public void addAction(String menuCmd, CommandDwgItem action) {

    if (connectionId < 0) {
      return;
    }
    if (action.hasError()) {
      return;
    }
    String[] actionFields = action.getFields();
    if (actionFields == null) {
      return;
    }
    synchronized (dbLock) {
      if (database == null) {
        return;
      }
      String INSERT_ACTION_SQL = "INSERT INTO actionsTable " +
              "(connection_id," +
              "menu_cmd," +
              "action_zone_cmd," +
              "action_zone_filter," +
              "dwg_var0," +
              "dwg_var1," +
              "dwg_var2," +
              "dwg_var3," +
              "dwg_var4," +
              "dwg_idx," +
              "dwg_hidden," +
              "dwg_col," +
              "dwg_row," +
              "dwg_scaling," +
              "dwg_type," +
              "dwg_colour," +
              "dwg_num0," +
              "dwg_num1," +
              "dwg_num2," +
              "dwg_num3," +
              "dwg_num4," +
              "dwg_str0," +
              "dwg_value," +
              "dwg_max," +
              "dwg_min," +
              "dwg_decimals," +
              "dwg_units," +
              "dwg_alignment)" +
              " Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      String INSERT_ACTION_NO_IDX_SQL = "INSERT INTO actionsTable " +
              "(connection_id," +
              "menu_cmd," +
              "action_zone_cmd," +
              "action_zone_filter," +
              "dwg_var0," +
              "dwg_var1," +
              "dwg_var2," +
              "dwg_var3," +
              "dwg_var4," +
              "dwg_hidden," +
              "dwg_col," +
              "dwg_row," +
              "dwg_scaling," +
              "dwg_type," +
              "dwg_colour," +
              "dwg_num0," +
              "dwg_num1," +
              "dwg_num2," +
              "dwg_num3," +
              "dwg_num4," +
              "dwg_str0," +
              "dwg_value," +
              "dwg_max," +
              "dwg_min," +
              "dwg_decimals," +
              "dwg_units," +
              "dwg_alignment)" +
              " Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      // the dwg idx field is 19 fields from the end
      if ("null".equals(actionFields[actionFields.length - 19])) {
        // no idx, skip the idx field (index 7)
        String[] noIdxActionFields = new String[actionFields.length + 1];
        // For example, 26 fields with "null" at index 7 (26 - 19) give 27 values: connectionId,
        // menuCmd, fields 0 to 6, then fields 8 to 25. This matches the 27 placeholders of the
        // no-idx insert.
        noIdxActionFields[0] = connectionId + ""; // connectionId first
        noIdxActionFields[1] = menuCmd; // menuCmd 2nd
        int k = 2;
        for (int i = 0; i < 7; i++) {
          noIdxActionFields[k++] = actionFields[i];
        }
        for (int i = 8; i < actionFields.length; i++) {
          noIdxActionFields[k++] = actionFields[i];
        }
        database.executeSql(INSERT_ACTION_NO_IDX_SQL, noIdxActionFields);
      } else {
        // With an idx, the 26 fields plus connectionId and menuCmd fill all 28 placeholders.
        String[] newFields = new String[actionFields.length + 2];
        newFields[0] = connectionId + ""; // connectionId first
        newFields[1] = menuCmd; // menuCmd 2nd
        for (int i = 0; i < actionFields.length; i++) {
          newFields[i + 2] = actionFields[i];
        }
        database.executeSql(INSERT_ACTION_SQL, newFields);
      }
    }
  }

  public static final String DELETE_ACTIONS_SQL = "DELETE FROM actionsTable WHERE connection_id=?";


  public static final String INSERT_IMAGE_SQL = "INSERT INTO imagesTable " +
          "(connection_id," +
          "menu_cmd," +
          "menu_version," +
          "image_cols," +
          "image_rows," +
          "image_refresh," +
          "image_scaling," +
          "image_default_colour," +
          "image_msg_error)" +
          " Values (?,?,?,?,?,?,?,?,?)";

  /**
   * Inserts without checking for an existing row; saveImage calls this only after readImage found
   * none, which keeps one image row per cmd.
   */
  public void addImage(String menuCmd, String menuVersionStr, int cols, int rows, long refresh, float scaling, int defaultColourRgb, boolean hasError) {
    if (connectionId < 0) {
      return;
    }
    synchronized (dbLock) {
      if (database == null) {
        return;
      }
      String[] fields = new String[]{connectionId + "", menuCmd, menuVersionStr, cols+"", rows+"", refresh+"", scaling+"", defaultColourRgb+"", hasError?"Y":"N"};
      database.executeSql(INSERT_IMAGE_SQL, fields);
    }
  }

  /**
   * A blank version first deletes the image, dwg and action rows for the cmd, so readImage then
   * finds nothing and a fresh image row is inserted. Otherwise an existing row is updated in
   * place. dwgSession.imageVersion and defaultColour must not be null.
   */
  public void saveImage(String menuCmd, DrawingSession dwgSession) {
    synchronized (dbLock) {
      if (connectionId < 0) {
        return;
      }
      // a session with errors is saved without a version
      String menuVersionStr = (dwgSession.errors.size() > 0) ? "" : dwgSession.imageVersion;
      int cols = dwgSession.cols;
      int rows = dwgSession.rows;
      long refresh = dwgSession.stamp;
      float scaling = dwgSession.imageScaling;
      Colour defaultColour = dwgSession.defaultColour;
      if (database == null) {
        return;
      }
      // Example: a session with errors always gets a blank version here, so its old image, dwgs
      // and actions rows are removed and then a fresh image row is added with hasError "Y".
      if (menuVersionStr.trim().length() == 0) {
        deleteMenuDetails(menuCmd);
      }
      // readImage serves only as an existence check here. It takes dbLock again, which is allowed
      // because the monitor is reentrant.
      DrawingSession cachedSession = readImage(menuCmd);
      if (cachedSession == null) {
        addImage(menuCmd, menuVersionStr, cols, rows, refresh, scaling, defaultColour.rgb, dwgSession.errors.size() > 0);
        return;
      }
      updateImage(menuCmd, menuVersionStr, cols, rows, refresh, scaling, defaultColour.rgb, dwgSession.errors.size() > 0);
    }
  }

  /**
   * Rewrites every stored row of one cmd: old dwgs, actions and errors are deleted, then rows are
   * added in this order: non-idx items, the dwgs map values in TreeMap key order, active areas,
   * zone actions, errors. dwgSession.imageVersion must not be null. addDwg and addError decide
   * item by item what is actually stored.
   */
  public void saveDrawing(String menuCmd, TreeMap<?, ?> dwgs, DrawingSession dwgSession) {
    synchronized (dbLock) {
      if (connectionId < 0) {
        return;
      }
      if (dwgSession == null) {
        return;
      }
      if (database == null) {
        return;
      }
      String menuVersionStr = dwgSession.imageVersion.trim();
      // Must come before the inserts, or the new rows would sit beside the old ones.
      deleteMenuRows(menuCmd);
      for (Object dwg : dwgSession.nonIdxDwgUpdates) {
        addDwg(menuCmd, (DwgField) dwg);
      }
      for (Map.Entry<?, ?> entry : dwgs.entrySet()) {
        DwgField dwg = (DwgField) entry.getValue();
        addDwg(menuCmd, dwg);
      }
      for (int i = 0; i < dwgSession.activeAreas.size(); i++) {
        RectDwgItem rectDwg = (RectDwgItem) dwgSession.activeAreas.get(i);
        addDwg(menuCmd, rectDwg);
      }
      for (int i = 0; i < dwgSession.zoneActions.size(); i++) {
        CommandDwgItem action = (CommandDwgItem) dwgSession.zoneActions.get(i);
        addAction(menuCmd, action);
      }
      for (int i = 0; i < dwgSession.errors.size(); i++) {
        DwgField errorDwg = (DwgField) dwgSession.errors.get(i);
        addError(menuCmd, errorDwg);
      }
    }
  }

  /**
   * For a cmd that sanitizes to "A", deletes "A_debug.txt" and "A.txt" in the files directory. The
   * delete results are ignored, so missing files do nothing.
   */
  public static void deleteCacheFiles(String cmd) {
    // delete cache debug file
    File cacheDbgFile = new File(appContext.getFilesDir(), PfodAppUtils.sanitizeFileName(cmd) + "_debug.txt");
    cacheDbgFile.delete();
    // delete cache file if any
     File cacheFile = new File(appContext.getFilesDir(), PfodAppUtils.sanitizeFileName(cmd) + ".txt");
    cacheFile.delete();
  }

  /**
   * Removes the cached image files and the image, dwg and action rows of a connection, but only
   * when no menus are loaded. clearing stays true for the whole call, so needsMenuLoad refuses
   * new entries meanwhile. The finally block resets clearing on every return path.
   */
  public static void clearConnectionData(long conId, String cmdStr) {
    clearing = true;
    try {
    // Holding imagePathCache for the whole clear keeps imagePath, addMenuData and needsMenuLoad
    // from running against half-cleared caches.
    synchronized (imagePathCache) {
      if (!menus.isEmpty()) {
      // currently connected, do not delete, just return
        return;
      }
      imageCache.clear();
      pendingMenus.clear();

      // delete the blank image file and all others there
      File appFileCachedDir = appContext.getFilesDir();

      // Names the directory from the sanitized cmdStr, or "I_" + conId when cmdStr is null, which
      // is the same naming imagePath uses for connectionName.
      final String sub = "/pfodAppImageData/" + ((cmdStr != null) ? PfodAppUtils.sanitizeFileName(cmdStr) : ("I_" + conId));
      File imageFileCached = new File(appFileCachedDir, sub);
      for (Map.Entry<String, String> entry : imagePathCache.entrySet()) {
        // For a key already in the map, imagePath returns the cached instance without a put, so
        // the map is not changed while it is iterated. Locking that string therefore waits for any
        // getImage or getMenuData working on the same cmd.
        String path = ConnectionData.imagePath(entry.getKey());
        if (path != null) {
          synchronized (path) {
            File blankDrawing = BlankDrawingEntry.blankDrawingFile(path, appContext.getFilesDir());
            blankDrawing.delete();
          }
        }
      }

      // list() gives null when the directory does not exist. Only its direct children are deleted.
      String[] allFiles = imageFileCached.list();
      if (allFiles != null) {
        for (String childFilename : allFiles) {
          File childFile = new File(imageFileCached, childFilename);
          childFile.delete();
        }
      }
      // After this, imagePath builds new String instances, so the per-cmd locks become new
      // objects.
      imagePathCache.clear();
      synchronized (dbLock) {
        if (conId < 0) {
          // A negative conId or a missing database leaves the tables untouched, even though the
          // caches and files are already cleared. Only the images, dwgs and actions rows are
          // deleted; menusTable and errorsTable rows stay.
          return;
        }
        if (database == null) {
          return;
        }
        String[] args = new String[]{conId + ""};
        database.executeSql(DELETE_IMAGES_SQL, args);
        database.executeSql(DELETE_DWGS_SQL, args);
        database.executeSql(DELETE_ACTIONS_SQL, args);
      }
    }
    } finally {
      clearing = false;
    }
  }
  public static final String DELETE_IMAGES_SQL = "DELETE FROM imagesTable WHERE connection_id=?";

  /**
   * deltaTime is in milliseconds, so bytes per millisecond is roughly Kbytes per second. For
   * example, 5000 bytes over 1000 ms gives rate 5, below 10, so the text is "dataRate:5000
   * bytes/sec"; 50000 bytes over 1000 ms gives "dataRate:50 Kbytes/sec". deltaTime must be
   * positive or the long division throws; logTiming clamps it to at least 1.
   */
  public static String dataRateText(long numBytes, long deltaTime) {
    String rateTxt;
    long rate = numBytes / deltaTime; // in Kbytes
    if (rate < 10) { // less than 10 Kbytes/second
      // print in bytes/sec
      long bytesPerSec = (numBytes*1000) / deltaTime;
      rateTxt = ("dataRate:" + bytesPerSec + " bytes/sec");
    } else {
      rateTxt = ("dataRate:" + rate + " Kbytes/sec");
    }
    return rateTxt;
  }


  public static final String SELECT_MENU_SQL = "SELECT " +
          "connection_id," +
          "menu_cmd," +
          "menu_version," +
          "menu_msg" +
          " FROM menusTable WHERE connection_id=? and menu_cmd=?";

  /**
   * Returns the stored menusTable row for menuCmd as a MenuRow, or null when there is no
   * connection, no database or no row.
   */
  public MenuRow readMenu(String menuCmd) {

    if (connectionId < 0) {
      // no connectionId chosen
      return null;
    }

    synchronized (dbLock) {
      if (database == null) {
        return null;
      }
      String[] args = new String[]{connectionId + "", menuCmd};
      Cursor cursor = null;
      try {
        cursor = database.rawQueryOrNull(SELECT_MENU_SQL, args);
        if (cursor != null) {
          int cId = cursor.getInt(cursor.getColumnIndex("connection_id"));
          String menuCmdStr = cursor.getString(cursor.getColumnIndex("menu_cmd"));
          String menuVersionStr = cursor.getString(cursor.getColumnIndex("menu_version"));
          String menuMsg = cursor.getString(cursor.getColumnIndex("menu_msg"));
          MenuRow menuItem = new MenuRow(cId, menuCmdStr, menuVersionStr, menuMsg);
          return menuItem;
        }
        return null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  /**
   * For the main menu ".", a new version, for example stored "V1" and incoming "V2", first deletes
   * every menusTable row of the connection; readMenu then finds nothing and the row is inserted
   * fresh. A blank version deletes the menu row. Otherwise an existing row is updated and a
   * missing one inserted.
   */
  public void saveMenu(String menuCmd, String menuVersion, String menuMsg) {
    if (connectionId < 0) {
      return;
    }
    synchronized (dbLock) {
      if (menuCmd.equals(".")) {
        MenuRow oldMenu = readMenu(menuCmd);
        if ((oldMenu != null) && !menuVersion.equals(oldMenu.menuVersion)) {
          // a new main menu version drops all cached menus of this connection
          if ((connectionId >= 0) && (database != null)) {
            deleteConnectionMenus(database, connectionId);
          }
        }
      }
      if (database == null) {
        return;
      }
      if (menuVersion.trim().length() == 0) {
        deleteMenu(menuCmd);
        return;
      }
      MenuRow menuItem = new MenuRow(connectionId, menuCmd, menuVersion, menuMsg);
      if (readMenu(menuCmd) == null) {
        addMenu(menuItem);
        return;
      }
      updateMenu(menuItem);
    }
  }


  public long rxTime = 0;
  public long txTime = 0;


  /**
   * Takes at most BUFFER_SIZE bytes per call and drops the rest; each byte goes through appendChar
   * and its CR/LF handling.
   */
  public void logBytes(byte[] bytes) {
    int len = bytes.length;
    if (len > BUFFER_SIZE) {
      len = BUFFER_SIZE;
    }
    if (len == 0) {
      return;
    }
    synchronized (byteLock) {
      for (int i = 0; i < len; i++) {
        appendChar((char) bytes[i]);
      }
    }
  }

  /**
   * len is clamped to both the array length and BUFFER_SIZE, so a larger len cannot index past the
   * array.
   */
  public void appendChars(char[] bytes, int len) {
    if (len > bytes.length) {len = bytes.length;}
    if (len > BUFFER_SIZE) {
      len = BUFFER_SIZE;
    }
    if (len == 0) {
      return;
    }
    synchronized (byteLock) {
      for (int i = 0; i < len; i++) {
        char b = bytes[i];
        appendChar(b);
      }
    }
  }

  public void appendChar(char b) {
    synchronized (byteLock) {
      // The buffer holds 5 * 6180 = 30900 chars. Once debugLength reaches 30899, the oldest 6180
      // chars are dropped: 24719 chars move to the front and debugLength becomes 24719. The last
      // slot is therefore never written. This check runs before the CR/LF handling, so even an LF
      // that is then dropped can trigger a shift.
      if (debugLength >= (debugChars.length-1)) {
         // shift buffer left by BUFFER_SIZE chars
        synchronized (byteLock) {
          if (debugLength >= (debugChars.length-1)) {
            System.arraycopy(debugChars, BUFFER_SIZE, debugChars, 0, debugLength - BUFFER_SIZE);
            debugLength = debugLength-BUFFER_SIZE;
          }
        }
      }

      // Example: "a\r\nb" is stored as "a\nb", a lone CR becomes LF, and "\r\r" becomes "\n\n".
      if (lastWasCR && b == lf) {
        lastWasCR = false;
        return;
      }
      if (b == cr) {
        b = lf;
        lastWasCR = true;
      } else {
        lastWasCR = false;
      }
      debugChars[debugLength++] = b;
    }
  }

  /**
   * Each char keeps only its low 8 bits through the byte cast. count must not exceed cs.length.
   */
  public static void logChars(char[] cs, int count) {
    synchronized (loggerLock) {
      for (int i = 0; i < count; i++) {
        char c = cs[i];
          logByte((byte) c);
      }
    }
  }

  /**
   * The text and its newline are appended under logger.lock, so flushLog cannot write between
   * them. Nothing is written once the logger is closed.
   */
  public static void logLine(String msg) {
    synchronized (loggerLock) {
      if (logger == null) {
        return;
      }
      if (logger.closed) { // no writes after close
        return;
      }
      synchronized (logger.lock) {
        logger.appendString(msg);
        logger.appendString("\n");
      }
    }
  }

  /**
   * Does nothing while no logger is open.
   */
  public static void logByte(byte b) {
    synchronized (loggerLock) {
      if (logger == null) {
        return;
      }
      logger.appendByte(b);
    }
  }

  /**
   * Writes the logger's bufferPos pending bytes while holding logger.lock.
   */
  public static void flushLog() {
    synchronized (loggerLock) {
      if (logger != null) {
        synchronized (logger.lock) {
          logger.flushBuffer(logger.bufferPos);
        }
      }
    }
  }

  /**
   * The newline goes before msg, so the message starts a new log line.
   */
  public static void logWithNewline(String msg) {
    synchronized (loggerLock) {
      if (logger == null) {
        return;
      }
      logger.appendString( "\n"+ msg);
    }
  }

  /**
   * Writes " <current millis> " and then the time since the opposite direction last happened. For
   * example, txTime 1000 and a txOnly2 call at 3500 give deltaTime 2500, logged as " 2.5sec ".
   * With rxPacketLen 5000, the rate text then reads dataRate:2000 bytes/sec. While the opposite
   * time is still 0, only the timestamp is written.
   */
  public void logTiming(long rxPacketLen, boolean txOnly2) {
    synchronized (loggerLock) {
      StringBuffer dateBuf = new StringBuffer();
      DisplayMetrics disMet = PfodAppUtils.displayMetrics;
      String msg = dateBuf.append(" ").append(System.currentTimeMillis()).append(" ").toString();
      char[] chars = msg.toCharArray();
      logChars(chars, chars.length);
      if (txOnly2) {
        rxTime = System.currentTimeMillis();
        if (txTime > 0) {
          long deltaTime = (rxTime - txTime);
          if (deltaTime <= 0) {
            deltaTime = 1;
          }
          msg = " " + (deltaTime / 1000.0) + "sec "; // divide by 1000 so go into double
          if (rxPacketLen > 0) {
            msg = msg + dataRateText(rxPacketLen, deltaTime);
          }
          chars = msg.toCharArray();
          logChars(chars, chars.length);
        }
      } else {
        txTime = System.currentTimeMillis();
        if (rxTime > 0) {
          long deltaTime = (txTime - rxTime);
          if (deltaTime <= 0) {
            deltaTime = 1;
          }
          msg = " " + (deltaTime / 1000.0) + "sec "; // divide by 1000 so go into double
          if (rxPacketLen > 0) {
            msg = msg + dataRateText(rxPacketLen, deltaTime);
          }
          chars = msg.toCharArray();
          logChars(chars, chars.length);
        }
      }
    }
  }


  /**
   * Returns the packet framed as "\n>" + bytes[start..end) + "\n" and copies the same bytes to the
   * log. For example, start 0 and end 10 give a 13-byte array.
   */
  public byte[] frameRxPacket(byte[] bytes, int start, int end,  long rxPacketLen){
    synchronized (loggerLock) {
      byte[] tabPacket = new byte[(end - start + promptEnd.length +1)];  // add room for nl
      int pos = 0;
      for (int i = 0; i < promptEnd.length; i++) {
        ConnectionData.logByte((byte) promptEnd[i]);
        tabPacket[pos++] = (byte) promptEnd[i];
      }
      // now add updated timestamp's
      logTiming(rxPacketLen, false);
      for (int i = start; i < end; i++) {
        ConnectionData.logByte(bytes[i]);
        tabPacket[pos++] = bytes[i];
      }
      // add closing nl
      ConnectionData.logByte((byte) promptEnd[0]);
      tabPacket[pos++] = (byte) promptEnd[0];
      return tabPacket;
    }
  }

  /**
   * Writes "\n<", the timing text (which records rxTime), the first len bytes and a closing
   * newline to the log only.
   */
  public void writeFramedPacket(  byte[] bytes, int len,  long rxPacketLen){
    synchronized (loggerLock) {
      for (int i = 0; i < eolSeq.length; i++) {
        ConnectionData.logByte((byte) eolSeq[i]);
      }
      // now add updated timestamp's
      logTiming(rxPacketLen, true);
      for (int i = 0; i < len; i++) {
        ConnectionData.logByte(bytes[i]);
      }
      ConnectionData.logByte((byte) eolSeq[0]);
    }
  }


public final String DELETE_MENU_CMD_SQL = "DELETE FROM menusTable WHERE connection_id=? AND menu_cmd=?";

/**
 * saveImage calls this for a blank version. It removes the image, dwgs and actions rows of one
 * cmd, and leaves its errors and menusTable rows.
 */
public void deleteMenuDetails(String menuCmd) {
  if (connectionId < 0) {
    return;
  }
  synchronized (dbLock) {
    if (database == null) {
      return;
    }
    String[] args = new String[]{connectionId + "", menuCmd};
    database.executeSql(DELETE_IMAGE_CMD_SQL, args);
    database.executeSql(DELETE_DWG_CMD_SQL, args);
    database.executeSql(DELETE_ACTION_CMD_SQL, args);
  }
}


public final String DELETE_IMAGE_CMD_SQL = "DELETE FROM imagesTable WHERE connection_id=? AND menu_cmd=?";
public final String DELETE_DWG_CMD_SQL = "DELETE FROM dwgsTable WHERE connection_id=? AND menu_cmd=?";
public final String DELETE_ACTION_CMD_SQL = "DELETE FROM actionsTable WHERE connection_id=? AND menu_cmd=?";
  public final String DELETE_ERROR_CMD_SQL = "DELETE FROM errorsTable WHERE connection_id=? AND menu_cmd=?";

/**
 * Removes only the menusTable row of this cmd; its image and drawing rows stay.
 */
public void deleteMenu(String menuCmd) {
  if (connectionId < 0) {
    return;
  }
  synchronized (dbLock) {
    if (database == null) {
      return;
    }
    String[] args = new String[]{(connectionId + ""), menuCmd};
    database.executeSql(DELETE_MENU_CMD_SQL, args);
  }
}


public final String INSERT_MENU_SQL = "INSERT INTO menusTable " +
        "(connection_id," +
        "menu_cmd," +
        "menu_version," +
        "menu_msg)" +
        " Values (?,?,?,?)";

/**
 * Inserts without checking for duplicates; saveMenu calls this only after readMenu found no row.
 * The row takes menuItem.connectionId.
 */
public void addMenu(MenuRow menuItem) {

  if (connectionId < 0) {
    return;
  }
  synchronized (dbLock) {

    if (database == null) {
      return;
    }

    String[] fields = new String[]{(menuItem.connectionId + ""), menuItem.menuCmd, menuItem.menuVersion, menuItem.menuMsg};
    database.executeSql(INSERT_MENU_SQL, fields);
  }
}


  public volatile ConnectionState connectionState = ConnectionState.STATE_CONNECTION_NONE;

  /**
   * Set to false by markDisconnected and back to true by reset.
   */
  public boolean connected = true;

  public boolean enabled = true;
  public boolean paused = false;
  public String host = "";
  public String deviceAddress = "";
  public String password = "";
  public String deviceType = "";
  public String confirmMenuSelection = "";
  public String soundSelection = "";

  public String extraInfo = "";

  public int count = 0;

  public int countAux = 0;
  public int timeout = 0;
  public boolean hasPassword = false;
  public int port = 0;
  public int keepAliveInterval = 0;
  public boolean logRawData = true;
  public boolean sendAtCmd = false;

  /**
   * Order matters: identity and settings are reset first, then pendingItems is cleared under the
   * fair lock, then the debug buffer, then the logger is closed, then the caches are emptied.
   * Setting connectionId to -1 turns every database method into a no-op until a connection is
   * chosen.
   */
  public synchronized void reset(pfodAppStateService service) {
    connected = true;
    instance = this;
    this.appStateService = service;
    paused = false;
    connectionId = -1;
    connectionName = "";
    host= "";
    deviceAddress= "";
    password= "";
    deviceType= "";
    confirmMenuSelection = "";
    soundSelection = "";

    extraInfo = "";
    count = 0;
    countAux = 0;
    timeout = 0;
    hasPassword = false;
    port = 0;
    keepAliveInterval = 0;
    logRawData = true;
    sendAtCmd = false;
    defaultTitle = "Main Menu";
    notConnectedMsg = "Not connected";
    synchronized (this) {
      connectState = PfodCommand.EMPTY;
    }
    menuQueue.clear();
    // flag PlotActivity while waiting for the lock
    PlotActivity.busy = true;
    lock.lock();
    PlotActivity.busy = false;
    try {
      pendingItems.clear();
    } finally {
      lock.unlock();
    }

    // debugLength and lastWasCR always change together under byteLock, as in appendChar.
    synchronized (byteLock) {
      debugLength = 0;
      lastWasCR = false;
    }

    // The logger is closed here so that later log calls write nothing until openLogger runs again.
    closeLogger();

    clearMenus();

    synchronized (imagePathCache) {
      menus.clear();
      imagePathCache.clear();
    }
    pendingMenus.clear();
    ConnectionData.clearing = false;
    imageCache.clear();
    actionCache.clear();
    dwgCache.clear();
    pendingDb = null;
    lastTime = 0;
    connectionState = ConnectionState.STATE_CONNECTION_NONE;
  } // end reset

  /**
   * Empties menus under the imagePathCache lock, and pendingMenus after it, so the next
   * needsMenuLoad for any cmd returns true.
   */
  public static void clearMenus() {
    synchronized (imagePathCache) {
      menus.clear();
    }
    pendingMenus.clear();
  }

  /**
   * Closes and drops the shared database; the next getDatabase call opens a new one.
   */
  public static void closeDatabase() {
    synchronized (dbLock) {
      if (database != null) {

        database.close();
        database = null;
      }
    }
  }


  /**
   * @return the connectionName
   */
  public synchronized String getConnectionName() {
    return connectionName;
  }



  /**
   * @return the connection state
   */

  public synchronized ConnectionState getConnectionState() {
    return connectionState;
  }



  /**
   * @return the deviceAddress
   */
  public synchronized String getDeviceAddress() {
    return deviceAddress;
  }

  /**
   * @return the password
   */
  public synchronized String getPassword() {
    return password;
  }

  /**
   * @return the deviceType
   */
  public synchronized String getDeviceType() {
    return deviceType;
  }

  /**
   * Returns false when the name is the "!Error Accessing Connections!" marker, when it equals
   * defaultTitle, when the device address is null or blank, or when the name is null or blank.
   * Only a loaded name with an address counts as connected.
   */
  public boolean isConnected() {

    synchronized(this) {
      if ("!Error Accessing Connections!".equals(getConnectionName()) ) {
        return false;
      }
      // else
      String defTitle;
        synchronized (this) {
          defTitle = defaultTitle;
        }
      if (defTitle.equals(getConnectionName())) {
        // not loaded
        return false;
      } else {
        if ((getDeviceAddress() == null) || getDeviceAddress().trim().length() == 0) {
          // no device address
          return false;
        } else if(getConnectionName() == null ||getConnectionName().trim().length() == 0) {
          // no name chosen
          return false;
        }
        return true;
      }
    }}


  public synchronized int getPort() {
    return port;
  }

  /**
   * @return the count
   */
  public synchronized int getCount() {
    return count;
  }


  private final static int TOP = 1;
  private final static int UPPER = 2;

  public volatile Toast toast = null;

 /**
  * Cancels any toast still showing so that only one is visible. TOP (1) puts the new toast
  * top-centre, UPPER (2) centres it, and any other position keeps the toast's own gravity.
  */
 public void showToast(Toast toast, int position) {
    synchronized (this) {
      synchronized (this) {
        if (this.toast != null) {
          this.toast.cancel();
          this.toast = null;
        }
      }
      this.toast = toast;
      if (TOP == position) {
        this.toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
      } else if (UPPER == position) {
        this.toast.setGravity(Gravity.CENTER, 0, 0);
      }
      if (this.toast != null) {
        this.toast.show();
      }
    }

  }


  /**
   * Only clears the connected flag; reset sets it back to true.
   */
  public synchronized void markDisconnected() {
    connected = false;
  }

}
