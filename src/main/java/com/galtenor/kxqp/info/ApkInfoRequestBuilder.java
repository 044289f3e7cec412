/*
 * Fills a UUIDRequest builder with details of the device and this install, then builds it: OS,
 * model, brand, manufacturer, app version, main and sub channel ids, package, sfrom, MAC, OAID,
 * Android ID, and the user gateway base URL. DualaidApkInfoUser passes it to UUIDHelper.getUUID2
 * when it pulls the install id.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibelor.dualaid.shortcut.SpStore;
import com.mibelor.dualaid.uuid.http.request.UUIDRequest;
import com.mibelor.dualaid.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.TouTiaoReporter;

class ApkInfoRequestBuilder implements IUUIDRequestBuilder {

    final Context context;

    ApkInfoRequestBuilder(Context context) {
        this.context = context;
    }

    @Override
    public UUIDRequest build(UUIDRequest.Builder builderRequest) {
        // The stored sfrom string becomes an int. A null or empty value leaves 0, and non-numeric
        // text makes parseInt throw NumberFormatException out of build.
        String sfromInStr = SpStore.getInstance().getSfrom(context);
        int sfromIn = 0;
        if (!TextUtils.isEmpty(sfromInStr)) {
            sfromIn = Integer.parseInt(sfromInStr);
        }
        return builderRequest
                .setOs("Android")
                .setModel(PhoneInfoUser.getModel())
                .setOsApi(Build.VERSION.SDK_INT)
                .setDeviceBrand(PhoneInfoUser.getBrand())
                .setManufacturer(PhoneInfoUser.getManufacturer())
                .setOsVersion(Build.VERSION.RELEASE)
                .setVersionCode(DualaidApkInfoUser.getApkVersion(context))
                .setVersionName(DualaidApkInfoUser.getApkVersionName(context))
                .setChid(DualaidApkInfoUser.getMainChId(context))
                .setSubchid(DualaidApkInfoUser.getSubChId(context))
                .setPkgName(context.getPackageName())
                .setSdkIndex(4)
                .setSfrom(sfromIn)
                .setMac(TouTiaoReporter.getMacAddress3(context))
                .setOaid(DualaidApkInfoUser.getOAID(context))
                .setAndId(PhoneInfoUser.getAndroidId(context))
                .setBaseUrl(CommonData.userIconServerHostUrlSsl + "gw/user/")
                .build();
    }

}
