// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.managers.setting.GlobalSetting): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
