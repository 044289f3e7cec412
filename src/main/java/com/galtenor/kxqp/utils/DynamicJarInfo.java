package com.galtenor.kxqp.utils;

/**
 * One dynamic jar that the server lists: its name, version, where to fetch it and its MD5.
 */
public class DynamicJarInfo {

    public final String name;
    /**
     * Compared with the version kept under the name; only a higher one is fetched.
     */
    public final int version;
    public final String url;
    public final String md5;

    public DynamicJarInfo(String name, int version, String url, String md5) {
        this.name = name;
        this.version = version;
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String toString() {
        // md5 is left out; handleJarList logs this form.
        return "DynamicJarInfo{name=" + name + ", version=" + version + ", url=" + url + "}";
    }
}
