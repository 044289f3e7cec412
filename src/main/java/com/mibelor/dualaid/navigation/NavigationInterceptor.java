package com.mibelor.dualaid.navigation;

import android.net.Uri;

/**
 * Lets callers rewrite every URI before UriInterceptor navigates to it.
 */
public interface NavigationInterceptor {

    /**
     * 跳转前通知
     *
     * @param uri 处理后的 Uri
     * @return 返回处理后的 Uri 用于跳转
     */
    Uri beforeNavigate(Uri uri);
}
