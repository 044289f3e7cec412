package com.mibelor.dualaid.sxn27ddi.pay;

import com.mibelor.dualaid.util.enc.AES;

/** Decrypts an encrypted answer of the pay server; null when the text is not such an answer. */
public class AesDecryptor {

    public static String decrypt(String data, String key, String charset) {
        // The answer is exactly what AES.decrypt returns for data and key.
        return AES.decrypt(data, key);
    }
}
