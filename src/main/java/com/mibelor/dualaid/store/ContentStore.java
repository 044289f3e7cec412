/*
 * Maps ContentItem objects to rows of a content provider whose authority is the package name plus
 * ".ContentStore", built on BaseStore. fillValues and readItem use the same five columns. The bulk
 * helpers insert rows one by one, read every row into a map keyed by main and sub key, or delete
 * every row at that URI.
 */
package com.mibelor.dualaid.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mibelor.dualaid.base.BaseStore;
import com.mibelor.dualaid.shortcut.ContentItem;
import com.mibelor.dualaid.shortcut.ErrorLogger;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ContentStore extends BaseStore<ContentItem> {

    public ContentStore(final Context context) {
        super(context);
    }

    /** The rows of the ad-control rules under the app's ContentStore authority. */
    @Override
    protected Uri getContentUri() {
        // The URI is built from getPackageName on each call, so it follows whichever package id
        // the app is installed under.
        return Uri.parse("content://" + context.getPackageName() + ".ContentStore/content_item");
    }

    @Override
    protected void fillValues(ContentItem item, ContentValues values) {
        values.put("appId", item.getAppId());
        values.put("statId", item.getStatId());
        values.put("behav", item.getBehav());
        values.put("uploadCycle", item.getUploadCycle());
        values.put("validTime", item.getValidTime());
    }

    @Override
    protected ContentItem readItem(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing; the
        // arguments follow the same column order used in fillValues.
        return new ContentItem(cursor.getInt(cursor.getColumnIndexOrThrow("appId")),
                cursor.getInt(cursor.getColumnIndexOrThrow("statId")),
                cursor.getInt(cursor.getColumnIndexOrThrow("behav")),
                cursor.getLong(cursor.getColumnIndexOrThrow("uploadCycle")),
                cursor.getLong(cursor.getColumnIndexOrThrow("validTime")));
    }

    /**
     * 逐条插入 map 中的所有数据，返回最后一次插入的 Uri
     */
    public Uri insertAll(final Map<String, ContentItem> pages) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = null;
        // There is one insert per entry. An exception stops the loop and is logged, so the result
        // is the Uri of the last successful insert, or null for an empty map or a failure on the
        // first row.
        try {
            for (String key : pages.keySet()) {
                ContentValues cv = new ContentValues();

                fillValues(pages.get(key), cv);
                uri = cr.insert(getContentUri(), cv);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return uri;
    }

    /**
     * 查出所有 item，并以 map 返回，没有数据时返回 null
     */
    public Map<String, ContentItem> queryAllAsMap() {
        Map<String, ContentItem> map = new Hashtable<String, ContentItem>();
        List<ContentItem> contents = queryAll();

        if (contents != null && contents.size() > 0) {
            for (ContentItem content : contents) {
                // Items sharing a main and sub key collapse into one entry, with the last one
                // returned winning; for example, main key 3 and sub key 7 give the key "3,7".
                String key = String.valueOf(content.getMainKey() + "," + content.getSubKey());
                map.put(key, content);
            }
        } else {
            return null;
        }

        return map;
    }

    /**
     * 删除所有 item
     * @return 删除的 item 数量
     */
    public int deleteAll() {
        int deleteLines = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            // Null selection and arguments pass no filter to the provider; on an exception the
            // method returns 0.
            deleteLines = cr.delete(getContentUri(), null, null);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return deleteLines;
    }
}
