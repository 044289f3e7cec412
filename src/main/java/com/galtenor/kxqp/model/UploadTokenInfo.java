package com.galtenor.kxqp.model;

/**
 * Where and how the feedback pictures are uploaded: the upload address and token, the folder
 * (path) each picture's key starts with, the domain the stored pictures are read from, and the
 * largest size (KB) a picture is compressed to.
 */
public class UploadTokenInfo {
    public String upload;
    public String token;
    public String path;
    public String domain;
    /**
     * In KB. A picture is compressed to at most this, so 200 means 200 KB.
     */
    public int size;

    @Override
    public String toString() {
        // token is left out of the log text.
        return "UploadTokenInfo{upload='" + upload + "', path='" + path + "', domain='" + domain
                + "', size=" + size + "}";
    }
}
