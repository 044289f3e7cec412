/*
 * Reports whether PhoneInfoUser supports the context held by BaseGlobalConfig, handing the whole
 * decision to that call.
 */
package com.mibelor.dualaid.account;

import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.galtenor.kxqp.info.PhoneInfoUser;

public class AccountChecker {
    public static boolean isEnabled() {
        return PhoneInfoUser.isSupported(BaseGlobalConfig.getContext());
    }
}
