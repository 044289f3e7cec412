package com.android.app.cloud.data.request;

/** Asks for the storage of one cloud folder. */
public class GetStorageRequest {
    /**
     * The folder's id, as dirId elsewhere.
     */
    public int dirId;

    public GetStorageRequest(int dirId) {
        this.dirId = dirId;
    }
}
