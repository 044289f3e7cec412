/*
 * Resolves a concrete share implementation at run time by reflection. If the implementing class
 * cannot be found, getShare asks another class's instance to load a dynamic jar, then looks again
 * and returns null if it is still missing. Before returning the instance, it reads an app id from
 * an app id JSON string in shared preferences into CommonData.WX_APP_ID. The abstract methods
 * define the text, web and image sharing, authorization and user-info operations an implementation
 * must provide, and startMiniProgram does nothing by default.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galtenor.kxqp.baseinterface.Confuseable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WXShare {

    /**
     * 获取微信分享对象
     * 动态查找分享接口实现, 如果没有微信分享插件，则加载微信分享插件
     *
     * @param context
     */
    public static WXShare getShare(Context context) {
        // The class loader is taken from the application context only when none is set, so the
        // classForName lookups below resolve through it.
        if (ReflectUtil.classLoader == null) {
            ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
        }
        Class wx = ReflectUtil.classForName("com.android.app.share.ShareUtil");
        if (wx == null) {
            Class aClass = ReflectUtil.classForName("com.galtenor.kxqp.ui.InitialData");
            if (aClass != null) {
                // Calls the found class's static getInstance(Context) with context, then invokes
                // loadDynamicJar on the result with "wx" and two null arguments.
                Object instance = ReflectUtil.invokeStaticWithArg(Context.class, context, "getInstance", aClass);
                if (instance != null) {
                    ReflectUtil.invokeInstance(new Class[]{String.class, String.class,
                                    Confuseable.class}, new Object[]{"wx", null, null}, "loadDynamicJar",
                            instance);
                }
            }
            // Second lookup after the jar load; if the class is still missing, the caller gets
            // null.
            wx = ReflectUtil.classForName("com.android.app.share.ShareUtil");
            if (wx == null) {
                return null;
            }
        }

        //设置appId
        getWxAppId(context);
        // getWxAppId runs on every successful lookup, so CommonData.WX_APP_ID is refreshed each
        // time. The cast assumes the loaded class's getInstance returns a WXShare subclass.
        return (WXShare) ReflectUtil.invokeNoArg("getInstance", wx);
    }


    //获取AppId
    private static void getWxAppId(Context context){
        String spIdJsonNewKey = "idJsonNew";
        String spIdJsonKey = "idJson";
        String sp_name = "baidu";
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        String jsonStr = sp.getString(spIdJsonNewKey,null);
        String sp_value = jsonStr;
        // The newer key wins. The older key is read only when the newer value is null or empty.
        if(TextUtils.isEmpty(sp_value)){
            sp_value = sp.getString(spIdJsonKey,null);
        }
        try {
            // If both keys are missing, sp_value is null, the constructor throws, and the general
            // catch leaves CommonData.WX_APP_ID unchanged. A JSON object without "wx_appId" sets
            // it to an empty string.
            JSONObject jobj = new JSONObject(sp_value);
            CommonData.WX_APP_ID = jobj.optString("wx_appId");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static enum ShareType {
        FRIENDS, FRIENDSCIRCLE,FAVORITE;
    }

    /**
     * 获取scene
     *
     * @param shareType 分享类型
     * @return 分享类型对应的scene
     */
    public abstract int getSceneByShareType(ShareType shareType);

    /**
     * 分享文字
     */
    public abstract void shareText(Context context, String text, ShareType shareType);

    /**
     * 分享网页
     */
    public abstract void shareWeb(Context context, String title, String desc, String url, Bitmap placeHoledrBitmap, ShareType shareType);

    /**
     * 分享图片
     */
    public abstract void shareImg(Context context, Bitmap bitmap, ShareType shareType);

    /**
     * 跳转小程序
     * @param context
     * @param appId
     * @param routeKey
     */
    public void startMiniProgram(Context context, String appId, String routeKey){

    }

    /**
     * 获取微信登录授权
     * @param context
     */
    public abstract void authorization(Context context);

    /**
     * 获取用户信息
     * @param context
     */
    public abstract void getUserInfo(Context context);
}
