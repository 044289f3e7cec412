package com.galtenor.kxqp.plugininfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plugin provider's database: the "switch" table (a status per package) and the "time" table
 * (a package's time and whether it ran in the foreground).
 */
public class PluginDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "plugin.db";
    /**
     * onUpgrade leaves the tables as they are, so raising the version alone changes no table.
     */
    private static final int DB_VERSION = 1;

    public PluginDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a database that already has the tables; pkg is not
        // unique, so a package can have several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS switch (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS time (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, time INTEGER, foreground INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
