package com.android.app.content.avds.data;

/**
 * 下载类广告的应用信息（开发者、应用名、版本、隐私协议、权限）
 */
public interface IPrivacyInfo {
    String getDeveloper();

    String getAppName();

    String getVersion();

    String getPrivacy();

    /**
     * The function text exists only on PrivacyInfo, not on this interface.
     */
    String getPermission();
}
