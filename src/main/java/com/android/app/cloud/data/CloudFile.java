package com.android.app.cloud.data;

/**
 * One entry of a cloud storage folder as the folder server lists it (showDir.php): a "dir" with
 * its number of entries, or a "file" with its size (bytes) and time (ms). url is the link of the
 * file's thumbnail, which the app builds (CloudFileUtil.putSmallPicUrlInResult).
 */
public class CloudFile {
    /**
     * type is "dir" or "file". subFileCount applies to a dir; size (bytes) and time (ms) apply to
     * a file.
     */
    public String name;
    public String type;
    public long size;
    public long time;
    public int subFileCount;
    public String url;

    /**
     * url is left out of the text.
     */
    @Override
    public String toString() {
        return "CloudFile{name='" + name + "', type='" + type + "', size=" + size + ", time=" + time
                + ", subFileCount=" + subFileCount + "}";
    }
}
