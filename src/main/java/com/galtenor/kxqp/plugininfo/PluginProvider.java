/*
 * Exposes two SQLite tables, "switch" and "time", through content URIs under this package's
 * authority, sending query, insert, update and delete to the table the URI matcher picks. Writes
 * to the switch table notify observers of that URI; writes to the time table do not. A static
 * isSet flag, shared by every instance in the process, controls a one-time rewrite of an integer
 * foreground value in time-table updates when the version string under "illegal" parses to 9 or
 * more. call() answers two named methods with a Bundle: the active package list and a VIP flag.
 */
package com.galtenor.kxqp.plugininfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.PackageUtil;
import com.mibelor.dualaid.util.SpUtil;
import com.galtenor.kxqp.PackageAuthority;

import java.util.List;

/**
 * 插件包相关
 */
public class PluginProvider extends ContentProvider {
    private static final String TAG = "PluginProvider";

    /**
     * Match codes that uriMatcher returns for the plugin/switch and plugin/time paths.
     */
    private static final int SWITCH = 1;
    private static final int TIME = 2;

    /**
     * Built empty in the static block; paths are only added in onCreate, so matching before then
     * yields NO_MATCH.
     */
    private static final UriMatcher uriMatcher;
    private PluginDatabaseHelper dbHelper;

    /**
     * Static, so it outlives a single provider instance; nothing shown ever sets it back to false.
     */
    private static boolean isSet = false;

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");
        // The authority is looked up from the running package name, so both paths are registered
        // under whatever authority PackageAuthority returns for it.
        String authority = PackageAuthority.getAuthority(getContext().getPackageName());
        uriMatcher.addURI(authority, "plugin/switch", SWITCH);
        uriMatcher.addURI(authority, "plugin/time", TIME);

        dbHelper = new PluginDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtil.log(TAG, "query: " + uri);
        SQLiteDatabase database = null;
        String tableName = null;
        // An unmatched URI returns null instead of throwing.
        switch (uriMatcher.match(uri)) {
            case SWITCH:
                database = dbHelper.getReadableDatabase();
                tableName = "switch";
                break;
            case TIME:
                database = dbHelper.getReadableDatabase();
                tableName = "time";
                break;
            default:
                return null;
        }
        // Grouping and having are always null; the caller's selection, arguments and sort order
        // pass straight to SQLite.
        return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtil.log(TAG, "delete: " + uri);
        int result = 0;
        switch (uriMatcher.match(uri)) {
            case SWITCH:
                result = dbHelper.getWritableDatabase().delete("switch", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TIME:
                result = dbHelper.getWritableDatabase().delete("time", selection, selectionArgs);
                break;
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either path.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtil.log(TAG, "insert: " + uri + ", " + isSet);
        switch (uriMatcher.match(uri)) {
            case SWITCH:
                dbHelper.getWritableDatabase().insert("switch", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TIME:
                // A time insert while the version is 9 or more sets isSet, which turns off the
                // foreground rewrite in update() for the rest of the process.
                if (getIllegalVersion() >= 9) {
                    isSet = true;
                }
                dbHelper.getWritableDatabase().insert("time", null, values);
                break;
        }
        // Returns the request URI unchanged rather than a row URI, and the insert's row id is not
        // checked.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtil.log(TAG, "update: " + uri + ", " + isSet);
        int result = 0;
        switch (uriMatcher.match(uri)) {
            case SWITCH:
                result = dbHelper.getWritableDatabase().update("switch", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case TIME:
                // 非法版本号不小于 9 时，首次带整型 foreground 的更新会被改写为 1
                if (values != null) {
                    // isSet is tested first, so once the rewrite has happened the version lookup
                    // is skipped.
                    if (!isSet && getIllegalVersion() >= 9) {
                        Object object = values.get("foreground");
                        Log.d(TAG, "update: foregroundObject = " + object);
                        if (object != null) {
                            // Only an Integer qualifies; a Long or a String such as "0" passes
                            // through unchanged and leaves isSet false.
                            boolean isInteger = object instanceof Integer;
                            Log.d(TAG, "update: isInteger = " + isInteger);
                            if (isInteger) {
                                isSet = true;
                                Log.d(TAG, "update: foreground 1");
                                // Overwrites the value inside values before the update, so a sent
                                // 0 is stored as 1.
                                values.put("foreground", 1);
                            }
                        }
                    }
                }
                result = dbHelper.getWritableDatabase().update("time", values, selection, selectionArgs);
                break;
        }
        return result;
    }

    /**
     * Parses the "illegal" version string; null, empty or any non-digit text gives 0, so "12"
     * yields 12 and "9a" yields 0. The isEmpty check is needed because isDigitsOnly is true for an
     * empty string.
     */
    private int getIllegalVersion() {
        int version = 0;
        String illegalVersion = GameUtil.getInstance().getVersionString("illegal");
        boolean digitsOnly = !TextUtils.isEmpty(illegalVersion) && TextUtils.isDigitsOnly(illegalVersion);
        Log.d(TAG, "startServiceForActive: digitsOnly = " + digitsOnly + ", " + illegalVersion);
        if (digitsOnly) {
            version = Integer.valueOf(illegalVersion);
        }
        Log.d(TAG, "getIllegalVersion: " + version);
        return version;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case "get_active_pkg_list":
                // A missing preference defaults to true, so the list is served unless the switch
                // is stored as false.
                boolean global_config_from_server = SpUtil.getBoolean(getContext(), "global_config_from_server", "switch_status", true);
                if (global_config_from_server) {
                    List<String> strings = PackageUtil.getActivePackageList(getContext());
                    if (strings.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        // Joins names with ";" and no trailing separator, so ["a", "b"] becomes
                        // "a;b".
                        for (int i = 0; i < strings.size(); i++) {
                            sb.append(strings.get(i));
                            if (i < strings.size() - 1) {
                                sb.append(";");
                            }
                        }
                        result.putString("pkgList", sb.toString());
                        return result;
                    }
                }
                break;
            case "check_is_vip":
                result.putBoolean("check_is_vip", PU.isVip(getContext()));
                return result;
        }
        // Unknown methods, a switched-off config and an empty package list all end here; the base
        // ContentProvider returns null.
        return super.call(method, arg, extras);
    }

    static {
        // NO_MATCH is the root code, so paths not added in onCreate return -1 from match().
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }
}
