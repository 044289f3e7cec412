package com.android.app.content.avds.data;

/**
 * 下载类广告的六要素：应用名、开发者、版本、权限、隐私协议、功能介绍。
 */
public class PrivacyInfo implements IPrivacyInfo {
    /**
     * Every field stays null until it is set; nothing validates the values.
     */
    private String appName;
    private String developer;
    private String version;
    private String permission;
    private String privacy;
    private String function;

    @Override
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    /**
     * Not part of IPrivacyInfo, so callers that hold only the interface cannot read it.
     */
    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
