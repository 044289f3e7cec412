package com.mibelor.dualaid.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareManager {

    private Intent imageShareIntent;
    private Intent textShareIntent;
    private static ShareManager instance;
    /**
     * Stays null until initShareTargets reaches the map creation; until then launchShareTarget
     * returns false for every key.
     */
    private Map<String,ResolveInfo> shareActivities;

    private ShareManager() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static ShareManager getInstance() {
        if(instance == null) {
            synchronized (ShareManager.class) {
                if(instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds both templates and the target map on every call. Any exception is printed and
     * swallowed, so callers get no signal and the fields keep whatever was set before the failure.
     */
    public void initShareTargets(Context context) {
        try {
            imageShareIntent = new Intent(Intent.ACTION_SEND);
            imageShareIntent.setType("image/*");

            //初始化 share 的分享链接
            String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.galtenor.dualaid";
            Log.d("ShareToThirdApp", "shareUrl = " + shareUrl);
            // The message is a fixed text ending with shareUrl. It becomes the Kdescription extra
            // on both templates and EXTRA_TEXT on the text one.
            String thirdAppMessage = "\u3010\u53cc\u5f00\u52a9\u624b\u30111\u5143\u7279\u4ef7\u5f00\u4f1a\u5458, \u6700\u540e\u4e00\u6ce2\u6298\u6263\u5217\u961f\u6765\u88ad __ \u3010\u4e0b\u8f7d\u94fe\u63a5\u3011\uff1a" + shareUrl;

            imageShareIntent.removeExtra(Intent.EXTRA_TEXT);
            imageShareIntent.putExtra("self_pkg",context.getPackageName());
            imageShareIntent.putExtra("Kdescription",thirdAppMessage);
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity may be called from a
            // non-activity Context; setFlags replaces any earlier flags rather than adding to
            // them.
            imageShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            int type = imageShareIntent.getIntExtra("type", -1);
            if (imageShareIntent.getComponent() != null) {
                imageShareIntent.setComponent(null);
            }

            // The copy constructor carries over action, extras and flags, so the text template
            // also has self_pkg and Kdescription; its flags are then replaced below.
            textShareIntent = new Intent(imageShareIntent);
            textShareIntent.setType("text/plain");
            textShareIntent.putExtra(Intent.EXTRA_TEXT, thirdAppMessage);
            textShareIntent.removeExtra(Intent.EXTRA_STREAM);
            textShareIntent.setComponent(null);

            textShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent mainIntent = new Intent(imageShareIntent.getAction());
            mainIntent.setType(imageShareIntent.getType());

            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> infoLocal = null;
            List<List<ResolveInfo>> infoList = new ArrayList<>();
            // MATCH_ALL asks the package manager to skip any filtering it would otherwise apply to
            // the results.
            infoLocal = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
            Log.d("ShareToThirdApp", "infoLocal = " + infoLocal);
            if (infoLocal != null) {
                List<ResolveInfo> shareInfoToGet = new ArrayList<>();
                for (ResolveInfo info : infoLocal) {
                    //find weChat activity
                    if (info != null && "com.tencent.mm".equals(info.activityInfo.packageName)) {
                        if (info.activityInfo.name != null && (info.activityInfo.name.endsWith(".ShareImgUI")
                                || info.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
                            Log.d("ShareToThirdApp", "componentName = " + new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            // A WeChat ShareImgUI or ShareToTimeLineUI match goes to the front and QQ's JumpActivity
                            // goes to the back, which only sets the insertion order into the map
                            // below.
                            shareInfoToGet.add(0, info);
                        }
                    } else if (info != null && "com.tencent.mobileqq".equals(info.activityInfo.packageName)) { //find qq share activity
                        if (info.activityInfo.name != null && info.activityInfo.name.endsWith(".JumpActivity")) {
                            shareInfoToGet.add(info);
                        }
                    }
                }
                // infoList only ever holds this one list, so the loop below runs at most once.
                if(shareInfoToGet.size() > 0) {
                    infoList.add(shareInfoToGet);
                }
                shareActivities = new HashMap<>();
                int len = infoList.size();
                Log.d("ShareToThirdApp", "size: " + len);
                for (int i = 0; i < len; i++) {
                    List<ResolveInfo> list = infoList.get(i);
                    if (list != null) {
                        Iterator iter = list.iterator();
                        while (iter.hasNext()) {
                            ResolveInfo ri = (ResolveInfo)iter.next();
                            String name = ri.activityInfo.name;
                            Log.d("ShareToThirdApp", "name = " + name);
                            if (name == null) {
                                continue;
                            }
                            // 截取最后的内容，可以用来当作匹配项
                            String[] split = name.split("\\.");
                            String matchText = split[split.length -1];
                            Log.d("ShareToThirdApp", "split name = " + matchText);
                            shareActivities.put("." + matchText, ri);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without starting anything when the map is missing or empty, the key is unknown
     * or the entry has no activity info. Otherwise it returns true after startActivity, whose
     * exceptions reach the caller.
     */
    public boolean launchShareTarget(Context context,String key) {
        if(shareActivities == null || shareActivities.size() == 0) {
            return false;
        } else {
            ResolveInfo resolveInfo = shareActivities.get(key);
            if(resolveInfo == null) {
                return false;
            }

            ActivityInfo ai = resolveInfo.activityInfo;
            if(ai == null) {
                return false;
            }

            String activityName = ai.name;
            String packageName = ai.applicationInfo.packageName;

            ComponentName cn = new ComponentName(packageName, activityName);
            Log.d("ShareToThirdApp", "launchActivity: " + packageName + ", " + activityName);

            Intent intent;
            // Only the .ShareToTimeLineUI key uses the image template; every other key, including
            // .ShareImgUI and .JumpActivity, launches the text template with EXTRA_TEXT set.
            // Working on a copy keeps the stored templates unchanged when the component is set.
            if(key.equals(".ShareToTimeLineUI")){
                intent = new Intent(imageShareIntent);
            }else{
                intent = new Intent(textShareIntent);
            }
            intent.setComponent(cn);
            context.startActivity(intent);
            return true;
        }
    }
}
