/*
 * Wraps one SQLite database of saved connections behind query, insert, update and delete helpers
 * keyed by _id, address or connection name. initDb must run first: it opens the database through
 * the ConnectionsDatabase helper and builds the static errorCursor that the cursor-returning
 * lookups fall back on. It may also wipe the tables and seed one internal connection. Lookups that
 * return a Cursor leave it open for the caller, while those returning plain values close theirs in
 * finally. Most query and update methods catch Throwable and log it, so failures show up as
 * defaults such as null, -1, 0, false or errorCursor rather than as exceptions.
 */
package app.connection2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import app.fragment.FragmentUtils;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import app.devicelist.ConnectionList;

import java.util.Locale;

public final class ConnectionsDb {
    private static final String TAG = "Connections";
    /**
     * Columns of connectionsTable, also used for the error cursor
     */
    public static final String[] columns = {"_id", "sortname", "connection", "address", "host", "port", "type",
            "password", "hashtype", "hashparams", "timeout", "challenge", "lastchallenge", "thisconnection",
            "lastconnection", "checked", "language", "format", // 17
            "confirmmenuselection", "sound", "debuglogging", "rawdatalogging", "sequencenum", "keepaliveinterval", "sendatcmd"};
    /**
     * Shared by every instance and built once by the first initDb call; it holds a single row
     * whose name columns carry an error message. Lookups hand it back instead of null, so callers
     * must not close it, and initDb must have run before any lookup rewinds it.
     */
    public static MatrixCursor errorCursor = null;
    public final Context context;
    /**
     * One-element argument array reused by the rawQuery lookups; each overwrites element 0 just
     * before its query, so the value only holds for that single call and overlapping calls on one
     * instance would share it.
     */
    public final String[] queryArgs = new String[1];
    /**
     * Non-null while open; initDb creates a helper only when this is null, and close clears it so
     * a later initDb builds a new one.
     */
    public ConnectionsDatabase dbHelper;
    /**
     * Set by initDb from the helper; a query made before that throws inside the method's try and
     * is caught and logged.
     */
    public SQLiteDatabase database;

    /**
     * Only stores the context; no database work happens until initDb.
     */
    public ConnectionsDb(Context context) {
        this.context = context;
    }

    /**
     * Drops the four auxiliary tables but not connectionsTable or menusTable, which initDb drops
     * itself before calling this; IF EXISTS lets it run against a schema where these tables are
     * already gone.
     */
    public static void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS imagesTable");
        database.execSQL("DROP TABLE IF EXISTS dwgsTable");
        database.execSQL("DROP TABLE IF EXISTS actionsTable");
        database.execSQL("DROP TABLE IF EXISTS errorsTable");
    }

    /**
     * Returns only the path part of the system default notification URI, or an empty string when
     * that constant is null.
     */
    public static String getNotificationSoundPath() {
        String noticeSound = "";
        Uri soundToUse = (Settings.System.DEFAULT_NOTIFICATION_URI);
        if(soundToUse != null) {
            noticeSound = soundToUse.getPath();
        }
        return noticeSound;
    }

    /**
     * Adds one row built from the arguments plus fixed defaults. It does not check for an existing
     * name or address, so callers decide on duplicates; initDb calls hasConnectionNamed first. Any
     * failure, including a null connectionName hitting trim, is logged and no row is inserted.
     */
    public final void insertConnection(String connectionName, String deviceAddress, String host, int port, String password, String connectionType, int timeout, String comfirmMenuSelection, String notificationSound, boolean debugLogging, boolean rawDataLogging, String sequenceNum, int keepAliveInterval, boolean sendATCmd) {
        try {
            ContentValues values = new ContentValues();
            // sortname is the trimmed, locale-lowercased name used by the list queries' ORDER BY;
            // for example "  Garage " is stored as "garage".
            values.put("sortname", (connectionName.trim().toLowerCase(Locale.getDefault())));
            values.put("connection", connectionName);
            values.put("address", deviceAddress);
            values.put("host", host);
            values.put("port", port);
            // A null confirm selection becomes empty; the branches below then keep it only for
            // type "S" and clear it for every other type.
            String confirmMenuSelection = "";
            if(comfirmMenuSelection != null) {
                confirmMenuSelection = comfirmMenuSelection;
            }
            // default constriant is type = "B" // BLE connection
            if ("W".equals(connectionType)) {
                values.put("type", "W"); //WiFi connection
                confirmMenuSelection = "";
            } else if ("M".equals(connectionType)) {
                values.put("type", "M"); //MQTT connection
                confirmMenuSelection = "";
            } else if ("S".equals(connectionType)) {
                values.put("type", "S"); //SMS connection
            } else if ("L".equals(connectionType)) {
                values.put("type", "L"); //Log connection
                confirmMenuSelection = "";
            } else if ("D".equals(connectionType)) {
                values.put("type", "D"); //pfodDesigner connection
                confirmMenuSelection = "";
            } else {
                values.put("type", "B"); //BLE connection
                confirmMenuSelection = "";
            }
            values.put("confirmmenuselection", confirmMenuSelection);
            if (password == null) password = ""; // add empty string PIN/password
            values.put("password", password);
            // New rows always get hash type 2 with parameters "8,4"; none of the update methods
            // here rewrite these two columns, so they keep these values.
            int hashType = 2;
            values.put("hashtype", hashType);
            values.put("hashparams", "8,4");
            values.put("timeout", timeout);
            // Challenge state, connection counters, the checked flag, language and format start
            // empty or zero for every new row.
            values.put("challenge", "");
            values.put("lastchallenge", "");
            values.put("thisconnection", 0);
            values.put("lastconnection", 0);
            values.put("checked", 0);
            values.put("language", "");
            values.put("format", "");
            if (notificationSound == null) {
                notificationSound = "";
            }
            values.put("sound", notificationSound);
            // Booleans are stored as "Y" or "N" strings, the same encoding updateConnection and
            // updateDesignerConnection write.
            String debugLoggingStr = "N";
            if (debugLogging) debugLoggingStr = "Y";
            values.put("debuglogging", debugLoggingStr);
            String loggingStr = "N";
            if (rawDataLogging) loggingStr = "Y";
            values.put("rawdatalogging", loggingStr);
            // sequenceNum is stored as given; this method applies no "0" default of its own,
            // unlike updateConnection and updateSequenceNum.
            values.put("sequencenum", sequenceNum);
            values.put("keepaliveinterval", keepAliveInterval);
            String sendAtCmdStr = "N";
            if (sendATCmd) sendAtCmdStr = "Y";
            values.put("sendatcmd", sendAtCmdStr);
            // The row id that insert returns is not used.
            database.insert("connectionsTable", null, values);
        } catch (Throwable t) {
            Log.e(TAG, "Error adding Connection to connectionsDB", t);
        }
    }


    public final void close() {
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Throwable t) {
                Log.e(TAG, "Error closing connectionsDB", t);
            }
        }
        // Cleared even when close threw, so the next initDb always builds a fresh helper.
        dbHelper = null;
    }

    /**
     * Removes every row with this address, so several connections sharing one address are all
     * deleted; errors are only logged.
     */
    public final void deleteConnection(String address) {
        try {
            String whereClause = "address=?";
            String whereArgs[] = {address};
            database.delete("connectionsTable", whereClause, whereArgs);
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", t);
        }
    }

    /**
     * @return a cursor for connection names and their _ids
     */
    public final Cursor getConnectionNames() {

        // Rewinds the shared errorCursor so whichever caller receives it reads its single row.
        errorCursor.moveToFirst();
        try {
            String[] columnsToReturn = {"_id", "connection"};
            // Sorted by sortname ascending and, for equal sortnames, by connection name
            // descending.
            Cursor cursor = database.query("connectionsTable", columnsToReturn, null, // where clause
                    null, // selectionargs
                    null, // group by
                    null, "sortname, connection DESC");
            if (cursor != null) {
                // An empty table still returns this cursor rather than errorCursor, with
                // moveToFirst simply false; the caller owns it and must close it.
                cursor.moveToFirst();
                return cursor;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading all Connections from connectionsDB", t);
        }

        return errorCursor;

    }

    /**
     * @return a ConnectionList of Object[]{_id, connection, address, type} OR if can't access data base then one Object[4] = {0, "Error ... "...}
     */
    public final ConnectionList getConnectionList() {
        // Unlike the cursor lookups, every result is copied into the list and the cursor is
        // closed, so callers hold no database resources.
        ConnectionList connectionsArray = new ConnectionList();
        try {
            String[] columnsToReturn = {"_id", "connection", "address", "type"};
            Cursor cursor = database.query("connectionsTable", columnsToReturn, null, // where clause
                    null, // selectionargs
                    null, // group by
                    null, "sortname, connection DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Each entry is {Long _id, name, address, type} in the order of
                        // columnsToReturn.
                        Object[] connectionInfo = {cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
                        connectionsArray.add(connectionInfo);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } else {
                // A null cursor yields one placeholder entry with _id 0L, whereas an empty table
                // yields an empty list.
                Object[] connectionInfo = {0L, "Error: NotFound", "Error: NotFound", "Error: NotFound"};
                connectionsArray.add(connectionInfo);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading all Connections from connectionsDB", t);
            // An exception likewise yields one placeholder entry whose three strings all carry the
            // error message.
            Object[] connectionInfo = {0L, "Error loading all Connections from connectionsDB", "Error loading all Connections from connectionsDB", "Error loading all Connections from connectionsDB"};
            connectionsArray.add(connectionInfo);
        }
        return connectionsArray; // ready to go
    }

    /**
     * @return a cursor on the connection with this _id, or errorCursor if not found or an error occurs
     */
    public final Cursor getConnectionById(long id) {
        errorCursor.moveToFirst();
        try {
            // Column order differs from getConnectionByAddress: here sortname sits at index 2, so
            // callers should read values by column name rather than position.
            String[] columnsToReturn = {"_id", "connection", "sortname", "address", "host", "port", "type", "password",
                    "hashtype", "hashparams", "timeout", "challenge", "lastchallenge", "thisconnection",
                    "lastchallenge", "lastconnection", "checked", "language", "format", "confirmmenuselection", "sound",
                    "debuglogging", "rawdatalogging", "sequencenum", "keepaliveinterval", "sendatcmd"};
            // _id is concatenated into the where clause; being a long it can only form a number. A
            // match returns the open cursor on its row for the caller to close, while no match
            // closes it and falls back to errorCursor.
            Cursor cursor = database.query(true, "connectionsTable", columnsToReturn, "_id=" + id, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor;
                }
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + id + ") from connectionsDB", t);
        }

        return errorCursor;
    }

    /**
     * @return a cursor on the connection with this address, or errorCursor if not found or an error occurs
     */
    public final Cursor getConnectionByAddress(String address) {
        errorCursor.moveToFirst();
        try {
            // Selects by address without sortname; if several rows share the address, the cursor
            // sits on the first row SQLite returns.
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "lastchallenge,thisconnection,lastconnection,checked,language,format,confirmmenuselection,"+
                    "sound,debuglogging,rawdatalogging,sequencenum,keepaliveinterval,sendatcmd" +
                    " FROM connectionsTable WHERE address=?";
            // Points at the shared queryArgs array, so element 0 is overwritten on every call.
            String[] whereArgs = queryArgs;
            whereArgs[0] = address;
            Cursor cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor;
                }
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", t);
        }

        return errorCursor;
    }

    /**
     * Returns null when no row has this _id or the query fails, and the first row's name if
     * several match.
     */
    public final String getConnectionName(long connID) {
        String connectionName = null;

        String selection = "SELECT connection FROM connectionsTable WHERE _id=?";
        String[] whereArgs = queryArgs;
        // rawQuery binds only string arguments, so the id is turned into its decimal text, for
        // example 12 becomes "12".
        whereArgs[0] = "" + connID; // has to be string
         Cursor cursor = null;
        try {
            cursor = database.rawQuery(selection, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    connectionName = cursor.getString(cursor.getColumnIndex("connection"));
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + connID + ") from connectionsDB", t);
        } finally  {
           if (cursor != null) {
                cursor.close();
            }
        }
        return connectionName;
    }

    /**
     * @return number of connections
     */
    public final int getConnectionCount() {
        String[] columnsToReturn = {"_id", "connection"};
         Cursor cursor = null;
        try {
            // Counts by loading every row's _id and name through the same sorted query as the list
            // methods. The finally block closes the cursor after the count is taken, and any
            // failure reports 0.
            cursor = database.query("connectionsTable", columnsToReturn, null, // where clause
                    null, // selectionargs
                    null, // group by
                    null, "sortname, connection DESC");

            if (cursor != null) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading all Connections from connectionsDB", t);
        } finally  {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Looks up by display name, not by _id; returns null when no row matches or on error, and the
     * first match if several rows share the name.
     */
    public final String getSequenceNum(String connectionName) {

        String seqNum = null;
        String selection = "SELECT sequencenum FROM connectionsTable WHERE connection=?";
        String[] whereArgs = queryArgs;
        // Concatenation turns a null name into the text "null", which is then matched literally
        // instead of throwing.
        whereArgs[0] = "" + connectionName; // make sure this is a string
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selection, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    seqNum = cursor.getString(cursor.getColumnIndex("sequencenum"));
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error get SeqNum for (" + connectionName + ") from connectionsDB", t);
        } finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
        return seqNum;
    }

    /**
     * @return the _id of the connection with this address, or -1 if not found or an error occurs
     */
    public final long getIdByAddress(String address) {
        // -1 marks no match or a failed query; when one address has several rows, the first
        // returned row's _id is used.
        long cid = -1;
        Cursor cursor = null;
        try {
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "lastchallenge,thisconnection,lastconnection,checked,language,format,confirmmenuselection,"+
                    "sound,debuglogging,rawdatalogging,sequencenum,keepaliveinterval,sendatcmd" +
                    " FROM connectionsTable WHERE address=?";
            String[] whereArgs = queryArgs;
            whereArgs[0] = address;
            cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cid = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", t);
        } finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cid; // error if -1
    }


    /**
     * @return the name of the other Connection using the address, hence its ok if this one is already using this address
     * returns null if trouble else returns the name of the other Connection (not this one)
     */
    public final String getOtherConnectionName(long existingId, String address) {
        // Used when editing connection existingId to learn whether another connection already
        // holds this address.
        long cid;
        String connectionName = null;
         Cursor cursor = null;
        try {
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "lastchallenge,thisconnection,lastconnection,checked,language,format,confirmmenuselection,"+
                    "sound,debuglogging,rawdatalogging,sequencenum,keepaliveinterval,sendatcmd" +
                    " FROM connectionsTable WHERE address=?";
            String[] whereArgs = queryArgs;
            whereArgs[0] = address;
            cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor == null) {
                return connectionName;
            }
            // No matching rows means no other connection, which is reported as null, the same as a
            // failure.
            if (!cursor.moveToFirst() || (cursor.getCount() <= 0)) {
                return connectionName;
            }
            // there are rows that match the query
            boolean found = false;
            // Walks rows until one has an _id other than existingId. Example: an address held by
            // ids 5 and 7 with existingId 5 gives the name of 7; if it is held only by 5,
            // moveToNext fails and null is returned.
            while (!found) {
                cid = cursor.getLong(cursor.getColumnIndex("_id"));
                String foundName = cursor.getString(cursor.getColumnIndex("connection"));
                if (cid != existingId)  {
                   // this cid is not the existing one being edit so found Other connection
                   // so this connection has the new address already associated with it
                   connectionName = foundName;
                    found = true;
                } else  if (!cursor.moveToNext()) {
                   // this cid is the existing one being edit
                   // the Address is already associated with ( same as) the existing Connection
                   return connectionName; // name not changed
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + address + ") from connectionsDB", t);
        } finally  {
            if (cursor != null) {
                 cursor.close();
            }
        }
        return connectionName;
    }

    /**
     * True when at least one row has exactly this value in connection; it compares against
     * connection, not the normalised sortname.
     */
    public final boolean hasConnectionNamed(String connectionName) {
        boolean isInList = false;

       Cursor cursor = null;
        try {
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "checked" +
                    " FROM connectionsTable WHERE connection=?";
            String[] whereArgs = queryArgs;
            whereArgs[0] = connectionName;
            cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor == null) {
                return isInList;
            }
            // Only the row count matters, so the cursor is never positioned.
            if (cursor.getCount() <= 0) {
                return isInList;
            }
            // there are rows that match the query
            // this connection name found
           isInList=true;

        } catch (Throwable t) {
           Log.e(TAG, "Error loading Connection (" + connectionName + ") from connectionsDB", t);
        } finally  {
           if (cursor != null) {
                cursor.close();
             }
        }
        return isInList;

    }

    /**
     * @param existingId the _id of existing Connection that is being check for changing its connectionName
     * @param connectionName  string to check to see if used by a *different* connection
     * @return true if equals an existing ConnectionName for a *different* connection (different _id)
     */
    public final boolean isNameUsedByOther(long existingId, String connectionName) {
        boolean isInList = false;
        Cursor cursor = null;
        try {
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "checked" +
                    " FROM connectionsTable WHERE connection=?";
            String[] whereArgs = queryArgs;
            whereArgs[0] = connectionName;
            cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor == null) {
                return isInList;
            }
            // An empty result means the name is free, so false.
            if (!cursor.moveToFirst()) {
                return isInList;
            }
            // there are rows that match the query
            // this connection name found
            if ((cursor.getCount() > 1) // any more rows means some other Connection
                || (cursor.getLong(cursor.getColumnIndex("_id")) != existingId)  ) {
                // if 1 row that does not match this Connections id
                // then this name exists for a *Different* Connection
                isInList=true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + connectionName + ") from connectionsDB", t);
        } finally  {

            if (cursor != null) {
                cursor.close();
            }
        }
        return isInList;
    }

    public final String getConnectionNameByAddress (String address) {
        // Starts as an empty string, so absence or failure returns "" rather than the null that
        // getConnectionName gives.
        String connectionName = "";
         Cursor cursor = null;

        try {
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "lastchallenge,thisconnection,lastconnection,checked,language,format,confirmmenuselection,"+
                    "sound,debuglogging,rawdatalogging,sequencenum,keepaliveinterval,sendatcmd" +
                    " FROM connectionsTable WHERE address=?";
            String[] whereArgs = queryArgs;
            whereArgs[0] = address;
            cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    connectionName = cursor.getString(cursor.getColumnIndex("connection"));
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection ("+ address+") from connectionsDB", t);
        } finally  {
            if (cursor != null) {
                cursor.close();
             }
        }
        return connectionName;
    }



    /**
     * Opens the database once per helper lifetime and then, when the restart mode counts as final,
     * may reset it and always seeds one internal connection. Passing true wipes every table and
     * recreates the schema empty through the helper's onCreate, while false keeps existing data.
     * An opening failure is logged and rethrown unchecked.
     */
    public final void initDb(boolean openWritable) {
        if (dbHelper == null) {
            try {
                dbHelper = new ConnectionsDatabase(this, context);
                // The database is always opened writable; the flag only chooses whether to wipe
                // it.
                database = dbHelper.getWritableDatabase();
                if (openWritable) {
                    // drop all tables and recreate them empty
                    database.execSQL("DROP TABLE IF EXISTS connectionsTable");
                    database.execSQL("DROP TABLE IF EXISTS menusTable");
                    dropTables(database);
                    dbHelper.onCreate(database);
                }

            } catch (Throwable t) {
                Log.e(TAG, "Error Opening connectionsDB", t);
                throw new RuntimeException(t);
            }
        }
        // errorCursor is static, so only the first initDb in the process builds it; its row has
        // one value per entry in columns, with the message placed in sortname and connection.
        if (errorCursor == null) {
            errorCursor = new MatrixCursor(columns, 1);
            errorCursor.addRow(new Object[]{0, "!Error Accessing Connections!", "!Error Accessing Connections!",
                    "", "" , 0, "", "", 0, "",
                    0, "", "", 0, 0, 0, "", "", "", "", "", "", "0", 0, ""});
        }
        // Runs on every initDb call, including when the helper was already open.
        if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
            // More than one stored connection triggers a full wipe, so only the single internal
            // connection inserted below remains.
            if (getConnectionCount() > 1) {
                // drop all tables and recreate them empty
                database.execSQL("DROP TABLE IF EXISTS connectionsTable");
                database.execSQL("DROP TABLE IF EXISTS menusTable");
                dropTables(database);
                dbHelper.onCreate(database);
            }

            // insert or update the appropriate Internal Connection
            String soundPath = getNotificationSoundPath();
            int restartMode = pfodAppStateService.restartMode;
            // Mode 3 only inserts its connection when missing. Modes 4 and 5 and every other mode
            // also rewrite the row afterwards through updateDesignerConnection, so any changed
            // values in it are reset on each such start.
            if (restartMode == 3) {
                // Checking the name before inserting keeps repeated starts from adding duplicate
                // rows.
                if (!hasConnectionNamed("pfodDesigner")) {
                    insertConnection("pfodDesigner", "pfodDesigner", "pfodDesigner", 0, "",
                            "D", 15000, "",
                            soundPath, false, true, "0", 0, false);
                }
            } else if (restartMode == 4) {
                if (!hasConnectionNamed("pfodDesignerV3")) {
                    insertConnection("pfodDesignerV3", "pfodDesignerV3", "pfodDesignerV3", 0, "",
                            "D", 15000, "",
                            soundPath, false, true, "0", 0, true);
                }
                // Always update the existing connection
                updateDesignerConnection("pfodDesignerV3", "pfodDesignerV3", "pfodDesignerV3", soundPath);
            } else if (restartMode == 5) {
                if (!hasConnectionNamed("pfodGUIdesigner")) {
                    insertConnection("pfodGUIdesigner", "pfodGUIdesigner", "pfodGUIdesigner", 0, "",
                            "D", 15000, "",
                            soundPath, false, true, "0", 0, true);
                }
                // Always update the existing connection
                updateDesignerConnection("pfodGUIdesigner", "pfodGUIdesigner", "pfodGUIdesigner", soundPath);
            } else {
                String connectionName = "Sample Screens";
                if (!hasConnectionNamed(connectionName)) {
                    insertConnection(connectionName, connectionName, connectionName, 0, "",
                            "D", 15000, "",
                            soundPath, false, true, "0", 0, true);
                }
                // Always update the existing connection
                updateDesignerConnection(connectionName, connectionName, connectionName, soundPath);
            }
        }
    }

    /**
     * Gives the same result as getIdByAddress: the first matching _id, or -1 when none matches or
     * on error.
     */
    public final long getConnectionIdByAddress(String newAddress) {
        long id = -1;
        Cursor cursor = null;
        try {
            String sqlStr = "SELECT _id,connection,address,host,port,type,password,hashtype,hashparams,timeout,challenge," +
                    "lastchallenge,thisconnection,lastconnection,checked,language,format,confirmmenuselection,"+
                    "sound,debuglogging,rawdatalogging,sequencenum,keepaliveinterval,sendatcmd" +
                    " FROM connectionsTable WHERE address=?";
            String[] whereArgs = queryArgs;
            whereArgs[0] = newAddress;
            cursor = database.rawQuery(sqlStr, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error loading Connection (" + newAddress + ") from connectionsDB", t);
        } finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Runs a statement that returns no rows, binding whereArgs to its ? placeholders; failures are
     * logged and swallowed, so callers cannot tell whether it ran.
     */
    public final void executeSql(String sql, String[] whereArgs) {
        try {
            database.execSQL(sql, whereArgs);
        } catch (Throwable t) {
            Log.e(TAG, "Error updating '" + sql + "' with args ", t);
        }
    }

    /**
     * Returns an open cursor positioned on its first row for the caller to close, or null when
     * there are no rows or the query fails; an empty cursor is closed here before null is
     * returned.
     */
    public final Cursor rawQueryOrNull(String selection, String[] whereArgs) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selection, whereArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // return cursor so can be used
                    return cursor;
                }
            }
        } catch (Throwable t) {
             Log.e(TAG, "Error querying '" + selection + "' with args ", t);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Stores the challenge and this-connection id on every row with the address; other columns are
     * untouched and failures are only logged.
     */
    public final void updateChallenge(long thisConnectionId, String address, String challenge) {
        try {
            ContentValues values = new ContentValues();
            values.put("challenge", challenge);
            values.put("thisconnection", thisConnectionId);
            String whereClause = "address=?";
            String whereArgs[] = {address};
            database.update("connectionsTable", values, whereClause, whereArgs);
        } catch (Throwable t) {
            Log.e(TAG, "Error adding Connection to connectionsDB", t);
        }
    }

    /**
     * Overwrites the row matched by connection name with fixed values, including type "D" and raw
     * data logging and send-AT flags of "Y". Hash settings, challenge state, counters, language
     * and format keep their values, and no matching row means nothing changes.
     */
    public final void updateDesignerConnection(String connectionName, String deviceAddress, String host, String notificationSound) {
           try {
            ContentValues values = new ContentValues();
            values.put("sortname", (connectionName.trim().toLowerCase(Locale.getDefault())));
            values.put("connection", connectionName);
            values.put("address", deviceAddress);
            values.put("host", host);
            values.put("port", 0);
            values.put("type", "D"); //pfodDesigner connection
            values.put("confirmmenuselection", "");
            values.put("password", "");
            values.put("timeout", 15000);
            if (notificationSound == null) {
                notificationSound = "";
            }
            values.put("sound", notificationSound);
            values.put("debuglogging", "N");
            values.put("rawdatalogging", "Y");
            values.put("sequencenum", "0");
            values.put("keepaliveinterval", 0);
            values.put("sendatcmd", "Y");

               String whereClause = "connection=?";
               String whereArgs[] = {connectionName};
               database.update("connectionsTable", values, whereClause, whereArgs);

        } catch (Throwable t) {
            Log.e(TAG, "Error adding Connection to connectionsDB", t);
        }
    }

    /**
     * Rewrites the user-editable columns of the row with this _id, applying the same type and
     * confirm-selection rules as insertConnection. Hash settings, challenge state, counters,
     * checked, language and format are left as they are.
     */
    public final void updateConnection(String connectionName, String deviceAddress, String host, int port, String password, String connectionType, int timeout, String comfirmMenuSelection, String notificationSound, long connID, boolean debugLogging, boolean rawDataLogging, String sequenceNum, int keepAliveInterval, boolean sendATCmd) {

        // A null sequence number is stored as "0", so this method never writes null to that
        // column.
        if (sequenceNum == null) {
            sequenceNum = "0";
        }
        try {
            ContentValues values = new ContentValues();
            values.put("sortname", (connectionName.trim().toLowerCase(Locale.getDefault())));
            values.put("connection", connectionName);
            values.put("address", deviceAddress);
            values.put("host", host);
            values.put("port", port);
            // default constriant is type = "B" // BLE connection
            String confirmMenuSelection = "";
            if(comfirmMenuSelection != null) {
                confirmMenuSelection = comfirmMenuSelection;
            }
            if ("W".equals(connectionType)) {
                values.put("type", "W"); //WiFi connection
                confirmMenuSelection = "";
            } else if ("M".equals(connectionType)) {
                values.put("type", "M"); //MQTT connection
                confirmMenuSelection = "";
            } else if ("S".equals(connectionType)) {
                values.put("type", "S"); //SMS connection
            } else if ("L".equals(connectionType)) {
                values.put("type", "L"); //Log connection
                confirmMenuSelection = "";
            } else if ("D".equals(connectionType)) {
                values.put("type", "D"); //pfodDesigner connection
                confirmMenuSelection = "";
            } else {
                values.put("type", "B"); //BLE connection
                confirmMenuSelection = "";
            }

            values.put("confirmmenuselection", confirmMenuSelection);
            if (password == null) password = ""; //  no password just use empty string
            values.put("password", password);
            values.put("timeout", timeout);
            if (notificationSound == null) {
                notificationSound = "";
            }
            values.put("sound", notificationSound);
            String debugLoggingStr = "N";
            if (debugLogging) debugLoggingStr = "Y";
            values.put("debuglogging", debugLoggingStr);
            String loggingStr = "N";
            if (rawDataLogging) loggingStr = "Y";
            values.put("rawdatalogging", loggingStr);
            values.put("sequencenum", sequenceNum);
            values.put("keepaliveinterval", keepAliveInterval);
            String sendAtCmdStr = "N";
            if (sendATCmd) sendAtCmdStr = "Y";
            values.put("sendatcmd", sendAtCmdStr);

            // connID is a long concatenated into the clause; an unknown id updates no rows and
            // reports nothing.
            database.update("connectionsTable", values, "_id=" + connID, null);
        } catch (Throwable t) {
            Log.e(TAG, "Error adding Connection to connectionsDB", t);
        }
    }

    /**
     * Returns how many rows with this name got the new port: 0 when none match or the update
     * fails, and more than 1 when names repeat.
     */
    public final long updatePort(String connectionName, int port) {
        long rowsUpdated = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("port", port);
            String whereClause = "connection=?";
            String whereArgs[] = {connectionName};
            rowsUpdated = database.update("connectionsTable", values, whereClause, whereArgs);
        } catch (Throwable t) {
            Log.e(TAG, "Error updating ConnectionNo for '" + connectionName + "' in connectionsDB", t);
        }
        return rowsUpdated;
    }

    public final void updateSequenceNum(String connectionName, String sequenceNum) {

        try {
            // A null sequence number becomes "0", and every row carrying this name is updated.
            if (sequenceNum == null) {
                sequenceNum = "0";
            }
            ContentValues values = new ContentValues();
            values.put("sequencenum", sequenceNum);
            String whereClause = "connection=?";
            String whereArgs[] = {connectionName};
            database.update("connectionsTable", values, whereClause, whereArgs);
        } catch (Throwable t) {
            Log.e(TAG, "Error updating ConnectionNo for '" + connectionName + "' in connectionsDB", t);
        }
    }

}
