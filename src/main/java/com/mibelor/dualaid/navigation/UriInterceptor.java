/*
 * Builds and fires an explicit internal navigation intent for one page URI. Each factory returns a
 * fresh instance that holds the caller's context and an intent whose action is the package name
 * followed by ".action.navigator.INTERNAL_NAVIGATION". Calls go from open, report or
 * navigateToPage through navigateToUriString into navigateToUri. That method passes the URI
 * through the registered NavigationInterceptor objects, limits the intent to this package and
 * starts it from the context. On success from an Activity it applies slide animations. The
 * interceptor set is static, so an interceptor added once applies to every later navigation.
 */
package com.mibelor.dualaid.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 路由构建类
 */
public class UriInterceptor {

    private static Set<NavigationInterceptor> interceptors = new HashSet<>();

    private final Context context;
    private final Intent intent;
    private final Fragment fragment;
    /**
     * Integer.MAX_VALUE marks that no result is requested. Any other value makes navigateToUri
     * call startActivityForResult.
     */
    private int requestCode = Integer.MAX_VALUE;
    private boolean animate = true;

    /**
     * With a null context the intent stays null, and navigateToUri then returns false for every
     * URI.
     */
    private UriInterceptor(Context context) {
        this.context = context;
        this.fragment = null;
        //noinspection all
        this.intent = context != null ? new Intent(String.format(
                "%s.action.navigator.INTERNAL_NAVIGATION"
                , context.getPackageName())) : null;
    }

    public static UriInterceptor create(Context context) {
        return new UriInterceptor(context);
    }

    /**
     * Like from, this builds a new instance on each call, and nothing is cached.
     */
    public static UriInterceptor getInstance(Context context) {
        return create(context);
    }

    public static UriInterceptor from(Context context) {
        return create(context);
    }

    /** Opens the page of path; the named forms that callers use. */
    public boolean open(String path) {
        return navigateToPage(path);
    }

    public boolean report(String path) {
        return navigateToPage(path);
    }

    public static void addInterceptor(NavigationInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    /**
     * 显式跳转页面
     *
     * @param path 页面路径
     * @return 是否成功
     */
    public boolean navigateToPage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String uri = String.format("dualaid://page.da/%s", path);
        return navigateToUriString(uri);
    }

    /**
     * 显式跳转页面
     *
     * @param uriString uri的字符串表现形式
     * @return 是否成功
     */
    public boolean navigateToUriString(String uriString) {
        LogUtil.b("PageRouter", "toUri: " + uriString);
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        return navigateToUri(uri);
    }

    /**
     * 显式跳转页面
     *
     * @param uri uri
     * @return 是否成功
     */
    public boolean navigateToUri(Uri uri) {
        if (uri != null && intent != null) {

            // A HashSet has no defined order, so interceptors cannot rely on running before or
            // after one another. Each one receives the previous one's output.
            for (NavigationInterceptor interceptor : interceptors) {
                uri = interceptor.beforeNavigate(uri);
            }

            intent.setData(uri);
            final String data = intent.getDataString();
            LogUtil.b("PageRouter", "toUri: data = " + data);
            // An interceptor that returns null leaves the intent without data, so the call ends
            // here with false.
            if (TextUtils.isEmpty(data)) {
                return false;
            }

            boolean success = false;

            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity, such as the
                // application, needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (context != null) {
                try {
                    // Restricting the intent to this package keeps another app that filters the
                    // same action from receiving it.
                    intent.setPackage(context.getPackageName());
                    if (requestCode != Integer.MAX_VALUE) {
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, requestCode);
                        } else {
                            // Only an Activity can receive a result, so a result request from any
                            // other context fails without starting anything.
                            return false;
                        }
                    } else {
                        context.startActivity(intent);
                    }
                    success = true;
                } catch (Exception e) {
                    Log.d("PageRouter", "failed in toUri : " + e.getMessage());
                }
            } else if (fragment != null) {
                try {
                    //noinspection all
                    intent.setPackage(fragment.getContext().getPackageName());
                    if (requestCode != Integer.MAX_VALUE) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        fragment.startActivity(intent);
                    }
                    success = true;
                } catch (Exception e) {
                    Log.d("PageRouter", "failed in toUri2 : " + e.getMessage());
                }
            }

            // Animation ids are looked up by name at run time. If either id is not positive, the
            // default transition is kept.
            if (success && context instanceof Activity && animate) {
                int enterAnim = ResourceUtil.getIdOfAnim(context, "slide_left_in");
                int exitAnim = ResourceUtil.getIdOfAnim(context, "slide_left_out");
                if (enterAnim > 0 && exitAnim > 0) {
                    ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
                }
            }
            return success;
        }

        return false;
    }
}
