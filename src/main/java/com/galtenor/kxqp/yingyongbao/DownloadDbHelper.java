package com.galtenor.kxqp.yingyongbao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads that wait for their "finished" or "installed" broadcast: one row per task, keyed
 * by the task's own text (yyb_download_data), with where it came from (source), its place in the
 * list (pos) and when it was recorded (insert_time).
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "yyb_download.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "yyb_download";

    private static DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the single helper from holding on to an activity.
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run even when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement,"
                + " yyb_download_data text not null, insert_time integer, source integer, pos integer, extra text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A second row with the same data text is not prevented. update and delete then act on every
     * such row.
     */
    public void insert(String data, long insertTime, int source, int pos, String extra) {
        ContentValues values = new ContentValues();
        values.put("yyb_download_data", data);
        values.put("insert_time", insertTime);
        values.put("source", source);
        values.put("pos", pos);
        values.put("extra", extra);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Every recorded task, oldest first; the caller closes the cursor. */
    public Cursor query() {
        // Ordered by _id, which autoincrement makes grow with each insert, so rows come in
        // insertion order.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
    }

    /**
     * Rewrites the text of every row whose data equals data exactly. Source, pos and insert_time
     * stay unchanged.
     */
    public void update(String data, String newData) {
        ContentValues values = new ContentValues();
        values.put("yyb_download_data", newData);
        getWritableDatabase().update(TABLE, values, "yyb_download_data = ?", new String[]{data});
    }

    /**
     * Removes every row with exactly this text. When no row matches, nothing happens and there is
     * no error.
     */
    public void delete(String data) {
        getWritableDatabase().delete(TABLE, "yyb_download_data = ?", new String[]{data});
    }
}
