/*
 * Registers a hook with UriInterceptor that redirects the vipMember page for non-VIP users. When
 * the path after its first character is vipMember, the URI gets path vipMember3 or vipMember2 as
 * MJBManager decides, unless the user is VIP or the default page is configured. Every other URI
 * passes through unchanged.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mibelor.dualaid.navigation.UriInterceptor;
import com.mibelor.dualaid.ui.MJBManager;

public class UriRewriteTask extends BaseInitTask {

    public UriRewriteTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        UriInterceptor.addInterceptor(UriRewriteTask::handleUri);
    }

    private static Uri handleUri(Uri uri) {
        uri = rewriteUri(uri);
        return uri;
    }

    private static Uri rewriteUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return uri;
        }
        // substring(1) drops the leading slash, so /vipMember becomes vipMember, while
        // /vipMember/x gives a key that matches no case.
        String key = path.substring(1);
        switch (key) {
            case "vipMember":
                uri = selectVipPath(uri);
                break;
        }
        return uri;
    }

    private static Uri selectVipPath(Uri uri) {
        if (MJBManager.isVip() || MJBManager.usesDefaultVipPage()) {
            return uri;
        }
        String newVipPath;
        if (MJBManager.usesVipMember3Page()) {
            newVipPath = "vipMember3";
        } else {
            newVipPath = "vipMember2";
        }
        Uri.Builder builder = uri.buildUpon();
        // path replaces the whole path, while scheme, authority, query and fragment carry over
        // from the original URI.
        builder.path(newVipPath);
        uri = builder.build();
        return uri;
    }
}
