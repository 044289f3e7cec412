package com.android.app.cloud.data;

/** The cloud account stored on the phone. */
public class UserInfo {
    public int userId;
    public String userName;
    public String userToken;
}
