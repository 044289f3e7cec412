package com.mibelor.dualaid.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mibelor.dualaid.shortcut.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of items of one type behind a content provider: the subclass names the provider's Uri,
 * the columns an item fills and how a row reads back.
 */
public abstract class BaseStore<T> {

    protected final Context context;

    public BaseStore(Context context) {
        this.context = context;
    }

    protected abstract Uri getContentUri();

    protected abstract void fillValues(T item, ContentValues values);

    protected abstract T readItem(Cursor cursor);

    /**
     * Every item of the store, in the provider's order; empty when there is none or the provider
     * can't be queried.
     */
    public List<T> queryAll() {
        List<T> items = new ArrayList<>();
        // The cursor is closed when the loop ends; a null cursor gives an empty list.
        try (Cursor cursor = context.getContentResolver().query(getContentUri(), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(readItem(cursor));
            }
        } catch (Exception e) {
            // If readItem throws partway, the items read before it are still returned, so the list
            // can be partial.
            ErrorLogger.logException(e);
        }
        return items;
    }
}
