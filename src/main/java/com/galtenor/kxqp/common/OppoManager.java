/*
 * Lazily creates one shared manager whose SDK hooks are inert: checkLoadSdk and init return at
 * once, and pay reports false without touching its arguments.
 */
package com.galtenor.kxqp.common;

import android.content.Context;

import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.baseinterface.IOppoOperate;
import com.galtenor.kxqp.baseinterface.OppoPayCallBack;

import java.util.Map;

public class OppoManager {
    private static final String TAG = "OppoManager:" + ProcessUtil.getProcessName();
    private static OppoManager sOppoManager;

    private OppoManager() {
    }

    /**
     * The second null check inside the class lock stops two racing callers from each creating an
     * instance.
     */
    public static OppoManager getInstance() {
        if (sOppoManager == null) {
            synchronized (OppoManager.class) {
                if (sOppoManager == null) {
                    sOppoManager = new OppoManager();
                }
            }
        }
        return sOppoManager;
    }

    public IOppoOperate mIOppoOperateObject;

    public  synchronized void checkLoadSdk(Context context) {
        return;
    }


    /**
     * The callback is never invoked, so the false return is the only outcome a caller gets.
     */
    public  synchronized boolean pay(Context context, Map<String, String> productInfo, OppoPayCallBack callback) {
        return false;
    }

    public synchronized void init(final Context context) {
      return;
    }
}
