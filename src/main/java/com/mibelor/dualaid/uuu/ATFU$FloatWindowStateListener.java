/*
 * Logs each float window state change under the tag "AppToolsForUserUtil" through LogUtil.b, which
 * writes only when logging is enabled.
 */
package com.mibelor.dualaid.uuu;

import com.mibelor.dualaid.util.LogUtil;
import com.yhao.floatwindow.ViewStateListener;

public class ATFU$FloatWindowStateListener implements ViewStateListener {


        @Override
        public void onBackToDesktop() {
            LogUtil.b("AppToolsForUserUtil", "onBackToDesktop: ");
        }

        @Override
        public void onShow() {
            LogUtil.b("AppToolsForUserUtil", "onShow: ");
        }

        @Override
        public void onHide() {
            LogUtil.b("AppToolsForUserUtil", "onHide: ");
        }

        @Override
        public void onDismiss() {
            LogUtil.b("AppToolsForUserUtil", "onDismiss: ");
        }

        /**
         * Position updates write nothing, unlike every other event here.
         */
        @Override
        public void onPositionUpdate(int x, int y) {
        }

        @Override
        public void onMoveAnimStart() {
            LogUtil.b("AppToolsForUserUtil", "onMoveAnimStart: ");
        }

        @Override
        public void onMoveAnimEnd() {
            LogUtil.b("AppToolsForUserUtil", "onMoveAnimEnd: ");
        }
    }
