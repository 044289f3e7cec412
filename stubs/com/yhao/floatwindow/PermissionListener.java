// Stand-in for the FloatWindow library (com.yhao.floatwindow, not on Maven Central): the answer
// to the overlay-permission request of a float window.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
