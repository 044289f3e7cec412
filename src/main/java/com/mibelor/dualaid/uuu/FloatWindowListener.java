/*
 * Implements p only for logging: each callback writes one debug line under the
 * "AppToolsForUserUtil" tag.
 */
package com.mibelor.dualaid.uuu;

import android.util.Log;

import com.yhao.floatwindow.p;

/**
 * 悬浮窗状态回调
 */
class FloatWindowListener implements p {
    @Override
    public void a() {
        Log.d("AppToolsForUserUtil", "onShow: ");
    }

    @Override
    public void b() {
        Log.d("AppToolsForUserUtil", "onHide: ");
    }

    @Override
    public void c() {
        Log.d("AppToolsForUserUtil", "onDismiss: ");
    }

    /**
     * This callback ignores both coordinates and writes no log, unlike every other callback in
     * this class.
     */
    @Override
    public void a(int x, int y) {
    }

    @Override
    public void d() {
        Log.d("AppToolsForUserUtil", "onMoveAnimStart: ");
    }

    @Override
    public void e() {
        Log.d("AppToolsForUserUtil", "onMoveAnimEnd: ");
    }

    @Override
    public void f() {
        Log.d("AppToolsForUserUtil", "onBackToDesktop: ");
    }
}
