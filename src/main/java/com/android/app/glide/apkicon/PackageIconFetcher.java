/*
 * Supplies Glide with an installed package's icon. loadData gets the PackageManager from the
 * application held by BaseGlobalConfig, asks PackageInfoUtil for the icon of the package's
 * ApplicationInfo, and passes it straight to the callback on the calling thread. Nothing is opened
 * or held, so cleanup and cancel have no work, and the data is reported as local.
 */
package com.android.app.glide.apkicon;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.galtenor.kxqp.util.PackageInfoUtil;

public class PackageIconFetcher implements DataFetcher<Drawable> {
    private PackageInfo packageInfo;

    public PackageIconFetcher(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
        PackageManager packageManager = BaseGlobalConfig.getApplication().getPackageManager();
        callback.onDataReady(PackageInfoUtil.getAppIcon(packageInfo.applicationInfo, packageManager));
    }

    @Override
    public void cleanup() {
        // do nothing
    }

    @Override
    public void cancel() {
        // do nothing
    }

    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
