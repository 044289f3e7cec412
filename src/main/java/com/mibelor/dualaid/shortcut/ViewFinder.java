/*
 * A singleton that looks up child views and can tag them, returning null instead of failing when
 * the container is null.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * 统一管理view的查找
 */
public class ViewFinder {
    private String packageName;
    private static ViewFinder instance;

    /**
     * Keeps only the package name of the first context passed to getInstance.
     */
    private ViewFinder(Context context) {
        packageName = context.getPackageName();
    }

    public static ViewFinder getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewFinder.class) {
                if (instance == null) {
                    instance = new ViewFinder(context);
                }
            }
        }
        return instance;
    }

    /**
     * 通过resId在容器中查找View，容器为空时返回null
     *
     * @param resId     view在xml的id
     * @param container 父view
     * @return
     */
    public View findViewById(int resId, View container){
        View view = null;
        if (container != null) {
            Log.d("FindViewUtil", "resId:_" + resId);
            // Null when the container is null or holds no view with that id.
            view = container.findViewById(resId);
        }
        return view;
    }


    /**
     * 通过view的resId获取view，并给view设置标签
     *
     * @param view 查找view所需要的容器
     * @param viewId  view在xml的id
     * @param viewTag 用于标记view的tag
     * @return
     */
    public View findViewAndSetTag(View view, int viewId, int viewTag){
        if (view == null) {
            return null;
        }
        View viewInstance = view.findViewById(viewId);
        if (viewInstance != null) {
            // The int tag is stored boxed as an Integer; when the id isn't found no tag is set and
            // null is returned.
            viewInstance.setTag(viewTag);
        }
        return viewInstance;
    }
}
