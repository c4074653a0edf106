/*
 * Creates and migrates the app's local SQLite store of saved connections plus cached menus,
 * images, drawings, drawing actions and drawing errors. The helper framework calls onCreate when
 * no database file exists yet and onUpgrade when the stored schema version is lower than the one
 * passed to the constructor. onCreate builds all six tables at the current layout in one go.
 * onUpgrade walks a ladder of version steps, each of which rewrites oldVersion so the next step
 * picks up where it left off. Several steps delegate table removal to the owning ConnectionsDb
 * before recreating the cache tables.
 */
package app.connection2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Subclass of SQLiteOpenHelper whose only job is schema setup; reads and writes of rows go through
 * the owner, not through this class.
 */
public final class ConnectionsDatabase extends SQLiteOpenHelper {

    /**
     * Kept so onUpgrade can call back into the owner's dropTables during the steps from version 18
     * on; it is final, so the link cannot change after construction.
     */
    public final ConnectionsDb owner;

    /**
     * The owner must be non-null if any upgrade from version 18 or later is ever run, since those
     * steps call a method on it without a check.
     */
    public ConnectionsDatabase(ConnectionsDb owner, Context context) {
        // The file name and the schema version 27 decide which callback runs: a missing file leads
        // to onCreate, a stored version below 27 leads to onUpgrade; the null factory asks for the
        // default cursor type.
        super(context, "connectionsDB", null, 27);
        this.owner = owner;
    }

    /**
     * Runs only for a brand-new database, so a new install gets the final schema directly and
     * never passes through the upgrade steps.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // One row per saved connection, keyed by an autoincrement _id; most text columns are not
        // null, so every insert must supply them or the insert fails.
        database.execSQL(
            "create table connectionsTable (_id integer primary key autoincrement, sortname text not null,"+
                "connection text not null,address text not null,host text not null,port integer,type text not null,"+
                "password text not null,hashtype integer,hashparams text not null,timeout integer,challenge text not null,"+
                "lastchallenge text not null,thisconnection integer,lastconnection integer,checked integer,"+
                "language text not null,format text not null,confirmmenuselection text not null,"+
                "sound text not null,debuglogging text not null,rawdatalogging text not null,"+
                "sequencenum text not null,keepaliveinterval integer,sendatcmd text not null);"
        );

        // The composite primary key allows one cached menu per command per connection; a second
        // row with the same connection_id and menu_cmd pair breaks the key constraint.
        database.execSQL(
            "create table menusTable (connection_id integer,menu_cmd text not null,menu_version text not null,menu_msg text not null,"+
                "PRIMARY KEY (connection_id,menu_cmd));"
        );

        // Cached image settings use the same composite key as menusTable, so each menu command of
        // a connection holds at most one image row.
        database.execSQL(
            "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
            "image_cols integer not null,image_rows integer not null,"+
            "image_refresh integer not null,image_scaling real not null,"+
                "image_default_colour integer not null,image_msg_error string non null,"+
                "PRIMARY KEY (connection_id,menu_cmd));"
        );

        // No primary key is declared here, so several drawing rows may share a connection_id and
        // menu_cmd; dwg_num2 to dwg_num4 are the only nullable numbers, the rest of the numeric
        // settings are not null or defaulted to 0.
        database.execSQL(
                "create table dwgsTable (connection_id integer,menu_cmd text not null,dwg_idx integer default null,"+
                "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                "dwg_num0 real not null,dwg_num1 real not null,"+
                "dwg_num2 real,"+
                "dwg_num3 real,"+
                "dwg_num4 real,"+
                "dwg_str0 text not null,"+
                "dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
        );

        // Holds the same drawing columns as dwgsTable, preceded by the action zone command, its
        // integer filter and five nullable variable slots.
        database.execSQL(
                "create table actionsTable (connection_id integer,menu_cmd text not null,action_zone_cmd text not null,action_zone_filter integer not null,"+
                        "dwg_var0 text default null,dwg_var1 text default null,dwg_var2 text default null,dwg_var3 text default null,dwg_var4 text default null,"+
                "dwg_idx integer default null,"+
                "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                "dwg_num0 real not null,dwg_num1 real not null,"+
                "dwg_num2 real,"+
                "dwg_num3 real,"+
                "dwg_num4 real,"+
                "dwg_str0 text not null,dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
        );

        // Has no key, so the same error may be recorded more than once for one connection and menu
        // command.
        database.execSQL(
            "create table errorsTable (connection_id integer,menu_cmd text not null,dwg_type text not null,dwg_error text not null,dwg_item_str text not null);"
        );

    }

    /**
     * Steps run strictly in order from the stored version; for example a database at version 22
     * runs the 22 step, which sets oldVersion to 23, then the 23, 24, 25 and 26 steps, ending at
     * the layout onCreate would build.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any database older than version 11 is not migrated step by step but rebuilt from
        // scratch.
        if (oldVersion < 11) {
            // Log.w output uses the tag "Connections" in every step, so one logcat filter shows
            // the whole migration.
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " deleting all tables and recreating.");
            // Only connectionsTable is dropped here before onCreate runs, so its saved connections
            // are discarded for these old versions.
            database.execSQL("DROP TABLE IF EXISTS connectionsTable");
            // Reusing onCreate keeps the rebuilt schema identical to a fresh install's.
            onCreate(database);
            // Setting 27 makes every later == test fail, so none of the incremental steps run
            // after the full rebuild.
            oldVersion = 27;
        }
        // Each step tests for equality rather than a range, so a step runs only when the version
        // reached so far is exactly its own.
        if (oldVersion == 11) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding serial and baudRate columns to devices table");
            // Adding a not-null column needs a default so rows that already exist get a value;
            // those rows read the default.
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN confirmmenuselection text default '' not null");
            // Moving on to 12 lets the very next test run in the same call.
            oldVersion = 12;
        }
        // The update touches every existing row with no WHERE clause.
        if (oldVersion == 12) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adjust timeouts");
            // Each stored timeout is tripled, for example 10 becomes 30; a null timeout stays null
            // because arithmetic on null yields null in SQLite.
            database.execSQL("UPDATE connectionsTable SET timeout = timeout * 3;");
            oldVersion = 13;
        }
        // The sound path is fetched from the owner class before the SQL is built, since it becomes
        // part of the statement text.
        if (oldVersion == 13) {
            // The returned path is placed directly inside a quoted SQL literal, so a single quote
            // in it would end the literal early and the statement would fail.
            String tmp = ConnectionsDb.getNotificationSoundPath();
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding KEY_SOUND columns to devices table");
            // Every existing connection row receives the path obtained above as its sound value
            // through the column default.
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN sound text default '" + tmp + "' not null");
            oldVersion = 14;
        }
        // Two logging flag columns are added in one step; both get text defaults so older rows
        // stay valid under the not-null rule.
        if (oldVersion == 14) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding KEY_LOG_DEBUG,KEY_LOG_RAWDATA columns to devices table");
            // Existing connections read 'N' for debuglogging after this statement.
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN debuglogging text default 'N' not null");
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN rawdatalogging text default 'Y' not null");
            oldVersion = 15;
        }
        // menusTable first appears at this version, with the same definition onCreate uses.
        if (oldVersion == 15) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding DATABASE_MENUS_TABLE");
            // Creating rather than recreating works here because a database at version 15 has no
            // menusTable yet.
            database.execSQL(
                    "create table menusTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                    "menu_msg text not null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
           );
            oldVersion = 16;
        }
        // imagesTable first appears at this version.
        if (oldVersion == 16) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding DATABASE_IMAGES_TABLE");
            // Same definition as in onCreate; any cached image rows are written later by other
            // code.
            database.execSQL(
                    "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                "image_cols integer not null,image_rows integer not null,"+
                "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                    "PRIMARY KEY (connection_id,menu_cmd));"
            );
            oldVersion = 17;
        }
        // This step rebuilds imagesTable, so whatever image rows were cached under version 17 are
        // lost.
        if (oldVersion == 17) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " re-create DATABASE_IMAGES_TABLE");
            // IF EXISTS keeps the drop from failing if the table was never made.
            database.execSQL("DROP TABLE IF EXISTS imagesTable");
            database.execSQL(
                    "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                "image_cols integer not null,image_rows integer not null,"+
                "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
           );
            oldVersion = 18;
        }
        // Taken once here and shared by every later step that drops and recreates the cache
        // tables.
        ConnectionsDb connectDB = this.owner;
        // From this version on, the cache tables are rebuilt through the owner instead of altered
        // in place, so their cached rows start empty after each rebuild.
        if (oldVersion == 18) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " re-create DATABASE_IMAGES_TABLE");
            // The owner drops tables on this same database handle before the create statements
            // run; the creates that follow rely on those names being free.
            connectDB.dropTables(database);

            // Recreated with the same layout as in onCreate, so upgraded and fresh databases
            // match.
            database.execSQL(
                "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                "image_cols integer not null,image_rows integer not null,"+
                            "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
           );

            // dwgsTable is created here alongside imagesTable; its definition is copied from
            // onCreate and must stay in step with it.
            database.execSQL(
                            "create table dwgsTable (connection_id integer,menu_cmd text not null,dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,"+
                            "dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );

            // actionsTable is created together with dwgsTable, and carries the same drawing
            // columns plus the action zone ones.
            database.execSQL(
                                            "create table actionsTable (connection_id integer,menu_cmd text not null,action_zone_cmd text not null,action_zone_filter integer not null,"+
                                                    "dwg_var0 text default null,dwg_var1 text default null,dwg_var2 text default null,dwg_var3 text default null,dwg_var4 text default null,"+
                                            "dwg_idx integer default null,"+
                                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                                            "dwg_num0 real not null,dwg_num1 real not null,"+
                                            "dwg_num2 real,"+
                                            "dwg_num3 real,"+
                                            "dwg_num4 real,"+
                                            "dwg_str0 text not null,dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );

            // errorsTable is not built in this step; it only arrives at version 20.
            oldVersion = 19;
        }
        // Repeats the rebuild of the three cache tables, leaving them empty again.
        if (oldVersion == 19) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " re-create DATABASE_IMAGES_TABLE");
            // Same drop-then-create order as the version 18 step.
            connectDB.dropTables(database);

            database.execSQL(
                    "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                            "image_cols integer not null,image_rows integer not null,"+
                            "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
            );

            database.execSQL(
                    "create table dwgsTable (connection_id integer,menu_cmd text not null,dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,"+
                            "dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            database.execSQL(
                            "create table actionsTable (connection_id integer,menu_cmd text not null,action_zone_cmd text not null,action_zone_filter integer not null,"+
                                    "dwg_var0 text default null,dwg_var1 text default null,dwg_var2 text default null,dwg_var3 text default null,dwg_var4 text default null,"+
                            "dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );


            oldVersion = 20;
        }

        // errorsTable is added on its own here, without touching the other tables.
        if (oldVersion == 20) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " create DATABASE_CREATE_ERRORS_DWG_TABLE");
            // Same definition as in onCreate, with no key, so duplicate error rows are allowed.
            database.execSQL(
                    "create table errorsTable (connection_id integer,menu_cmd text not null,dwg_type text not null,dwg_error text not null,dwg_item_str text not null);"
            );
            oldVersion = 21;
        }
        // From here each rebuild step recreates all four cache tables, errorsTable included.
        if (oldVersion == 21) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " re-create DATABASE_IMAGES_TABLE to add hidden");
            // Any rows cached under the earlier layout are lost, because the tables are created
            // afresh after this call.
            connectDB.dropTables(database);

            database.execSQL(
                    "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                            "image_cols integer not null,image_rows integer not null,"+
                            "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
            );

            database.execSQL(
                    "create table dwgsTable (connection_id integer,menu_cmd text not null,dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,"+
                            "dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            database.execSQL(
                            "create table actionsTable (connection_id integer,menu_cmd text not null,action_zone_cmd text not null,action_zone_filter integer not null,"+
                                    "dwg_var0 text default null,dwg_var1 text default null,dwg_var2 text default null,dwg_var3 text default null,dwg_var4 text default null,"+
                            "dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            // errorsTable is created again here alongside the other three cache tables.
            database.execSQL(
                    "create table errorsTable (connection_id integer,menu_cmd text not null,dwg_type text not null,dwg_error text not null,dwg_item_str text not null);"
            );
            oldVersion = 22;
        }
        // A plain column add on connectionsTable; saved connections are kept.
        if (oldVersion == 22) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding KEY_SEQUENCE_NUM column to devices table");
            // Existing connections read '0' for sequencenum.
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN sequencenum text default '0' not null");
            oldVersion = 23;
        }

        // Another full rebuild of the four cache tables, following the same order as the version
        // 21 step.
        if (oldVersion == 23) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding KEY_IMAGE_REFRESH column to IMAGES table");
            // The drop happens first so the create statements below do not collide with existing
            // tables of the same names.
            connectDB.dropTables(database);

            database.execSQL(
                    "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                            "image_cols integer not null,image_rows integer not null,"+
                            "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
            );

            database.execSQL(
                    "create table dwgsTable (connection_id integer,menu_cmd text not null,dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,"+
                            "dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            database.execSQL(
                    "create table actionsTable (connection_id integer,menu_cmd text not null,action_zone_cmd text not null,action_zone_filter integer not null,"+
                            "dwg_var0 text default null,dwg_var1 text default null,dwg_var2 text default null,dwg_var3 text default null,dwg_var4 text default null,"+
                            "dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            database.execSQL(
                    "create table errorsTable (connection_id integer,menu_cmd text not null,dwg_type text not null,dwg_error text not null,dwg_item_str text not null);"
            );
            oldVersion = 24;
        }

        // Adds a column and then seeds it for selected connection types in the same step.
        if (oldVersion == 24) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion
                    + " adding KEY_KEEPALIVE_INTERVAL column to devices table and set Wifi keepalives to 5000");
            // The column is declared as text with default '0', so every existing row first reads
            // '0'.
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN keepaliveinterval text default '0' not null");
            // Only rows whose type is 'W' or 'M' are changed to 5000; rows of any other type keep
            // the '0' default from the previous statement.
            database.execSQL("UPDATE connectionsTable SET keepaliveinterval = 5000 WHERE type = 'W' OR type = 'M'");
            oldVersion = 25;
        }

        // Column add only; connection rows are kept.
        if (oldVersion == 25) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding KEY_SEND_AT_CMD column to devices table");
            // Existing connections read 'N' for sendatcmd.
            database.execSQL("ALTER TABLE connectionsTable ADD COLUMN sendatcmd text default 'N' not null");
            oldVersion = 26;
        }

        // The last step: it does not change oldVersion, so a new schema change needs a new step
        // after it, a matching edit to onCreate and a higher version number in the constructor.
        if (oldVersion == 26) {
            Log.w("Connections", "Upgrading database from currentVersion " + oldVersion + " adding KEY_DWG_ALIGNMENT column to dwg table");
            // The rebuild discards the cached tables' contents; the saved connections in
            // connectionsTable are handled only by the ALTER and UPDATE steps above.
            connectDB.dropTables(database);
            database.execSQL(
                    "create table imagesTable (connection_id integer,menu_cmd text not null,menu_version text not null,"+
                            "image_cols integer not null,image_rows integer not null,"+
                            "image_refresh integer not null,image_scaling real not null,"+
                            "image_default_colour integer not null,image_msg_error string non null,"+
                            "PRIMARY KEY (connection_id,menu_cmd));"
            );

            database.execSQL(
                    "create table dwgsTable (connection_id integer,menu_cmd text not null,dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,"+
                            "dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            database.execSQL(
                    "create table actionsTable (connection_id integer,menu_cmd text not null,action_zone_cmd text not null,action_zone_filter integer not null,"+
                            "dwg_var0 text default null,dwg_var1 text default null,dwg_var2 text default null,dwg_var3 text default null,dwg_var4 text default null,"+
                            "dwg_idx integer default null,"+
                            "dwg_hidden text not null,dwg_col real not null,dwg_row real not null,dwg_scaling real not null,dwg_type text not null,dwg_colour text not null,"+
                            "dwg_num0 real not null,dwg_num1 real not null,"+
                            "dwg_num2 real,"+
                            "dwg_num3 real,"+
                            "dwg_num4 real,"+
                            "dwg_str0 text not null,dwg_value integer default 0,dwg_max integer default 0,dwg_min integer default 0,dwg_decimals integer default 0,dwg_units text not null,dwg_alignment text not null);"
            );
            // After this create, all four cache tables have the same definitions that onCreate
            // gives a new install.
            database.execSQL(
                    "create table errorsTable (connection_id integer,menu_cmd text not null,dwg_type text not null,dwg_error text not null,dwg_item_str text not null);"
            );
        }

    }
}
