package com.mibelor.dualaid.interstitial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * The system screen where the user grants a permission on one ROM: the settings app's package and
 * activity, the names of the hint strings shown with the guide, and an extra key.
 */
public class GuideTarget {

    private final String packageName;
    private final String className;
    private final String name;
    private final String subtitle;
    private final String extra;

    public GuideTarget(String packageName, String className, String name, String subtitle) {
        // extra is "" here, never null.
        this(packageName, className, name, subtitle, "");
    }

    public GuideTarget(String packageName, String className, String name, String subtitle, String extra) {
        this.packageName = packageName;
        this.className = className;
        this.name = name;
        this.subtitle = subtitle;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The settings app's icon, or null when it is not installed.
     */
    public Drawable getIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A settings app that isn't installed gives no icon.
            return null;
        }
    }

    public Intent getIntent() {
        Intent intent = new Intent();
        // An explicit component: startActivity fails on a ROM that lacks this activity.
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public String toString() {
        // subtitle and extra are left out.
        return "GuideTarget{" + packageName + "/" + className + ", name=" + name + '}';
    }
}
