package com.android.app.sign;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signature checks of installed packages: a package passes when the MD5 of one of its signing
 * certificates is among the expected ones. Also holds the APK hashes already computed, by path.
 */
public class SVS {

    /** APK path to the MD5 of the APK file. */
    public static final Map<String, String> sMd5Map = new ConcurrentHashMap<>();

    /**
     * serverValue: 1 signature matched, 0 signature differs, -1 nothing to compare with, -2 no
     * package; passed: whether the package may go on.
     */
    public static class SignVerifyResult {
        public final int serverValue;
        public final boolean passed;

        public SignVerifyResult(int serverValue, boolean passed) {
            this.serverValue = serverValue;
            this.passed = passed;
        }

        @Override
        public String toString() {
            return "SignVerifyResult{serverValue=" + serverValue + ", passed=" + passed + "}";
        }
    }

    /** expected: the accepted certificate MD5s, comma separated. */
    public static SignVerifyResult verify(PackageInfo info, String expected) {
        if (info == null) {
            return new SignVerifyResult(-2, false);
        }
        if (TextUtils.isEmpty(expected) || info.signatures == null || info.signatures.length == 0) {
            return new SignVerifyResult(-1, false);
        }
        for (Signature signature : info.signatures) {
            String md5 = md5(signature.toByteArray());
            for (String accepted : expected.split(",")) {
                if (accepted.trim().equalsIgnoreCase(md5)) {
                    return new SignVerifyResult(1, true);
                }
            }
        }
        return new SignVerifyResult(0, false);
    }

    /** Whether the APK at the path can be read (and so hashed). */
    public static boolean verify(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File apk = new File(apkPath);
        return apk.isFile() && apk.canRead();
    }

    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
