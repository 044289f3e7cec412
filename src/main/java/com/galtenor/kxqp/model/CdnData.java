package com.galtenor.kxqp.model;

/** The storage service's answer to one picture upload: the key the picture was stored under. */
public class CdnData {
    /**
     * Combined with UploadTokenInfo.domain, this key reads the stored picture back.
     */
    public String key;

    @Override
    public String toString() {
        return "CdnData{key='" + key + "'}";
    }
}
