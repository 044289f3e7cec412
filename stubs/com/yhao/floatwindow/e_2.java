// Stand-in for the FloatWindow library (com.yhao.floatwindow, not on Maven Central), its float
// window class under the name the app's code uses: c() drops the float window; none is shown
// here, so there is nothing to drop.
package com.yhao.floatwindow;

public class e_2 {
    public static void c() {
    }
}
