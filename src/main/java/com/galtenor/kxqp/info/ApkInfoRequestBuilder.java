package com.galtenor.kxqp.info;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.shortcut.SpStore;
import com.mibelor.dualaid.uuid.http.request.UUIDRequest;
import com.mibelor.dualaid.uuid.interfaces.IUUIDRequestBuilder;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.TouTiaoReporter;

/**
 * Fills a UUID request with device, app-version, channel and identifier fields for the gw/user/
 * endpoint.
 */
class ApkInfoRequestBuilder implements IUUIDRequestBuilder {

    final Context context;

    ApkInfoRequestBuilder(Context context) {
        this.context = context;
    }

    @Override
    public UUIDRequest buildRequest(UUIDRequest.Builder builderRequest) {
        String sfromInStr = SpStore.getInstance().getSfrom(context);
        int sfromIn = 0;
        // An empty or missing sfrom sends 0. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException and aborts the build.
        if (!TextUtils.isEmpty(sfromInStr)) {
            sfromIn = Integer.parseInt(sfromInStr);
        }
        return builderRequest
                .setPlatform("Android")
                .setModel(PhoneInfoUser.getModel())
                .setSdkVersion(PhoneInfoUser.getSdkVersion())
                .setBrand(PhoneInfoUser.getBrand())
                .setManufacturer(PhoneInfoUser.getManufacturer())
                .setReleaseVersion(PhoneInfoUser.getReleaseVersion())
                .setApkVersion(DualaidApkInfoUser.getApkVersion(context))
                .setApkVersionName(DualaidApkInfoUser.getApkVersionName(context))
                .setMainChId(DualaidApkInfoUser.getMainChId(context))
                .setSubChId(DualaidApkInfoUser.getSubChId(context))
                .setPackageName(context.getPackageName())
                .setSdkIndex(4)
                .setSfrom(sfromIn)
                .setMacAddress(TouTiaoReporter.getMacAddress3(context))
                .setImei(PhoneInfoUser.getImei(context))
                .setOaid(DualaidApkInfoUser.getOAID(context))
                .setAndroidId(PhoneInfoUser.getAndroidId(context))
                .setBaseUrl(CommonData.userIconServerHostUrlSsl + "gw/user/")
                .build();
    }

}
