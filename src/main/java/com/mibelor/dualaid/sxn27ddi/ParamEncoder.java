package com.mibelor.dualaid.sxn27ddi;

import com.mibelor.dualaid.util.enc.AES;

/** Encrypts a request's parameters for the app server under the app key. */
public class ParamEncoder {

    public static String encode(String params) {
        // The result is whatever AES.encryptString returns; no key is passed here.
        return AES.encryptString(params);
    }
}
