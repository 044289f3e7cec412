/*
 * Gson type token that captures the generic type ArrayList<VmFlagConfig> for list parsing, keeping
 * a reference to its VMFU.
 */
package com.mibelor.dualaid.util;

import com.galtenor.kxqp.model.VmFlagConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class VMFU$VipListTypeToken extends TypeToken<ArrayList<VmFlagConfig>> {
    public final VMFU vipManager;

    public VMFU$VipListTypeToken(VMFU vipManager) {
        this.vipManager = vipManager;
    }
}
