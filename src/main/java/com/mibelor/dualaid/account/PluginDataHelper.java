/*
 * Opens a SQLite database with two tables: "switch", pairing a function name with an int, and
 * "time", holding pkg, uid, time and foreground per row. onCreate builds both, and onUpgrade
 * rebuilds only "time".
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibelor.dualaid.util.LogUtil;

public class PluginDataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "plugin_data_2018_12.db";
    private static final int DATABASE_VERSION = 3;

    /**
     * Column templates filled in with a name through String.format; the text and int columns are
     * NOT NULL.
     */
    public final String timeTableColumnFormat = "%s text not null";
    public final String intColumnFormat = "%s int not null";
    public final String autoIdColumnFormat = "%s integer primary key autoincrement";

    public PluginDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.log("PluginDataHelper", "onCreate: " + (db == null ? "" : db.getVersion() + "," + db.getPath()));
        // IF NOT EXISTS lets this run on a database that already has the tables without failing.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s ( %s, %s , %s )",
                "switch",
                String.format(autoIdColumnFormat, "_id"),
                String.format(timeTableColumnFormat, "function"),
                String.format(intColumnFormat, "switch")
                ));

        createTimeTable(db);
    }

    /**
     * Shared by onCreate and onUpgrade, so fresh and upgraded databases get the same "time"
     * layout.
     */
    public final void createTimeTable(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s ( %s , %s , %s , %s , %s)",
                "time",
                String.format(autoIdColumnFormat, "_id"),
                String.format(timeTableColumnFormat, "pkg"),
                String.format(timeTableColumnFormat, "uid"),
                String.format(intColumnFormat, "time"),
                String.format(intColumnFormat, "foreground")
        ));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.log("PluginDataHelper", "onUpgrade: " + oldVersion + ", " + newVersion + ", "
                + (db == null ? "" : db.getVersion() + ", " + db.getPath()));

        // Version 1 adds a column and falls into case 2, which drops and recreates "time", so any
        // earlier version ends with the current layout and loses its time rows; "switch" rows are
        // kept.
        switch (oldVersion) {
            case 1:
                db.execSQL("alter table time add column foreground integer");
                // fall through
            case 2:
                db.execSQL("drop table if exists time");
                createTimeTable(db);
                break;

            default:
                break;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (db != null) {
            LogUtil.log("PluginDataHelper", "onOpen: " + db.getVersion() + ", " + db.getPath());
        }
    }
}
