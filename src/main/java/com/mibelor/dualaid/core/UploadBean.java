package com.mibelor.dualaid.core;

import android.content.ContentValues;

/**
 * One statistics record as the statistics SDK takes it: its fields as ContentValues.
 */
public class UploadBean {
    private final ContentValues values;

    public UploadBean(ContentValues values) {
        // A null gives an empty record, so getValues never returns null.
        this.values = values != null ? values : new ContentValues();
    }

    public ContentValues getValues() {
        return values;
    }
}
