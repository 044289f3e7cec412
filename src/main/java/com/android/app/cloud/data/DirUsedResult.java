package com.android.app.cloud.data;

/** How much of a cloud folder is used, as the server reports it. */
public class DirUsedResult {
    /**
     * used of total, both in the units the server reports.
     */
    public long used;
    public long total;
}
