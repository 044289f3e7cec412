package com.mibelor.dualaid.shortcut;

/**
 * Where a phone model (or brand) lets the user grant the launcher permission: the package and
 * the activity of its settings page.
 */
public class PermissionInfo {
    /**
     * All three fields stay null until set; nothing here checks that the package or activity
     * exists.
     */
    private String pkgName;
    private String activity;
    private String model;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
