// Stand-in for the FloatWindow library (com.yhao.floatwindow, not on Maven Central): what a float
// window reports about itself.
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
