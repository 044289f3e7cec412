/*
 * Keeps a static record of the host app's live activities and relays their lifecycle events to
 * listeners registered per activity class. registerLifeCycle installs one callback set on the
 * Application, but only in the main process and only when the permission check passes; without
 * that call the activity list, the task list and the listeners receive nothing. A created activity
 * joins activityList. A destroyed activity leaves it, has its ActivityTasks dismissed and
 * cancelled, and fires its listener, which is then dropped. Listeners are looked up by the
 * activity's fully qualified class name, so all instances of one class share one entry.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.PermissionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LifeCycleUtil {

    /**
     * 维护Activity 的list
     */
    private static List<Activity> activityList = new LinkedList<Activity>();
    /**
     * 维护CancelableDialogTask的list,用于退出Activity时对应的Task结束
     */
    private static List<ActivityTask> receiverList = new LinkedList<ActivityTask>();

    /**
     * Keyed by the activity class name from getComponentName().getClassName(); an entry whose
     * value is null is stored but never invoked.
     */
    public static final HashMap<String, ActivityCycleListener> listenerMap = new HashMap<>();
    public interface ActivityCycleListener{
        /**
         * 在activity onCreate后回调
         * @param activity
         */
        void onActivityCreated(Activity activity);
        void onActivityStarted(Activity activity);
        void onActivityResumed(Activity activity);
        void onActivityPaused(Activity activity);
        void onActivityStopped(Activity activity);
        void onActivityDestroyed(Activity activity);
    }

    /**
     * pName is compared with the package name, so callers pass the current process name; in a
     * secondary process such as "pkg:remote" nothing is registered.
     */
    public static void registerLifeCycle(Application application, String pName) {
        if(!PermissionUtil.hasPermission(application)){
            return;
        }
        boolean mainProcess = isMainProcess(application, pName);
        Log.d("LifeCycleUtil", "registerActivityLifeCycle: mainProcess=" + mainProcess+", pName = "+ pName);
        if (mainProcess) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    // Tracking happens before the listener call, so the activity is already in
                    // getActivities() when the listener runs.
                    addActivity(activity);
                    final String name = activity.getComponentName().getClassName();
                    LogUtil.logInfo("LifeCycleUtil","onActivityCreated: " + name);
                    ActivityCycleListener got = listenerMap.get(name);
                    if(listenerMap.containsKey(name) && got != null) {
                        got.onActivityCreated(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    final String name = activity.getComponentName().getClassName();
                    ActivityCycleListener got = listenerMap.get(name);
                    if(listenerMap.containsKey(name) && got != null) {
                        listenerMap.get(name).onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    final String name = activity.getComponentName().getClassName();
                    LogUtil.logInfo("LifeCycleUtil","onActivityResumed: " + name + ", " + listenerMap);
                    ActivityCycleListener got = listenerMap.get(name);
                    if(listenerMap.containsKey(name) && got != null) {
                        listenerMap.get(name).onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    final String name = activity.getComponentName().getClassName();
                    LogUtil.logInfo("LifeCycleUtil","onActivityPaused: " + name + ", " + listenerMap);
                    ActivityCycleListener got = listenerMap.get(name);
                    if(listenerMap.containsKey(name) && got != null) {
                        listenerMap.get(name).onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    final String name = activity.getComponentName().getClassName();
                    ActivityCycleListener got = listenerMap.get(name);
                    if(listenerMap.containsKey(name) && got != null) {
                        listenerMap.get(name).onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Order matters: the activity leaves the list and its tasks are stopped before
                    // the listener sees the destroy event.
                    removeActivity(activity);
                    runActivityTasks(activity);

                    final String name = activity.getComponentName().getClassName();
                    LogUtil.logInfo("LifeCycleUtil","onActivityDestroyed: " + name + ", " +  listenerMap);
                    ActivityCycleListener got = listenerMap.get(name);
                    if(listenerMap.containsKey(name) && got != null) {
                        listenerMap.get(name).onActivityDestroyed(activity);
                        // Each listener fires onActivityDestroyed once and is then removed, so a
                        // new instance of the same class needs setCycleListener again.
                        listenerMap.remove(name);
                    }
                }
            });
        }


    }

    /**
     * Only an exact string match counts; a null pName is never the main process.
     */
    private static boolean isMainProcess(Context context, String pName) {
        if (pName != null && pName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * 得到所有打开的Activity
     * @return
     */
    public static List<Activity> getActivities() {
        // Returns the live list itself, and null once the last tracked activity has been
        // destroyed, because removeActivity drops the emptied list.
        return activityList;
    }

    /**
     * 向list中添加一个新的Activity
     * @param activity
     */
    private static void addActivity(Activity activity) {
        // Recreates the list that removeActivity sets to null when it empties.
        if (null == activityList) {
            activityList = new LinkedList<Activity>();
        }
        // Repeated create callbacks for the same instance add it only once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 当要关闭一个Activity时，从list中删除
     * @param activity
     */
    private static void removeActivity(Activity activity) {
        if (null == activityList) {
            return;
        }
        activityList.remove(activity);
        // An emptied list becomes null; addActivity restores it on the next create.
        if (activityList.size() == 0) {
            activityList = null;
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivities() {
        if (activityList == null) {
            return;
        }
        // Only asks each activity to finish; removal from the list happens later through
        // onActivityDestroyed.
        for (Activity activity : activityList) {
            if (activity != null) {
                Log.d("LifeCycleUtil", "removeAllActivities: finish " + activity);
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：结束所有Activity并结束进程
     */
    public static void exitApp() {
        finishAllActivities();
        // The process is killed immediately after the finish requests are issued, without waiting
        // for them to complete.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 向list中添加一个新的Loading Dialog
     *
     * @param receiver Activity 关联的CancelableDialogTask
     */
    public static void addActivityTask(ActivityTask receiver) {
        if (null == receiverList) {
            receiverList = new LinkedList<ActivityTask>();
        }
        // Tasks are compared with equals, so the same task is added only once.
        if (!receiverList.contains(receiver)) {
            receiverList.add(receiver);
        }
    }

    /**
     * 当一个Activity退出时，移除这个activiy以及当前对应的CancelableDialogTask
     *
     * @param activity
     */
    public static void runActivityTasks(Activity activity) {
        // Called from onActivityDestroyed. It matches by reference, so only tasks whose activity
        // field is this exact instance are dismissed, cancelled and removed.
        if (null != receiverList && !receiverList.isEmpty()) {
            Iterator iter = receiverList.iterator();
            while (iter.hasNext()) {
                ActivityTask task = (ActivityTask) iter.next();
                if (task.activity == activity) {
                    task.dismiss();
                    task.cancel();
                    // Removing through the iterator lets the list shrink while it is being
                    // traversed.
                    iter.remove();
                }
            }
        }
    }


    /**
     * 设置activity的生命周期回调监听器
     * UI层如果要在activity的生命周期回调做些事情可以用它来实现
     */
    public static void setCycleListener(String activity, ActivityCycleListener listener) {
        Log.d("LifeCycleUtil","setOnCycleListener: activity=" + activity);
        // Replaces any earlier listener for the same class name; the key must be the full class
        // name, such as "com.x.MainActivity", not a simple name.
        listenerMap.put(activity, listener);
    }
}
