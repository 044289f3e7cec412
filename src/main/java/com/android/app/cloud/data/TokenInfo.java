package com.android.app.cloud.data;

/** A cloud-phone access token. */
public class TokenInfo {
    public String token;
}
