package common;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** What the own ad library checks about the device before it lets an ad be clicked or shaken. */
public final class AdEnvironment {

    private AdEnvironment() {
    }

    /** True on an emulator image (generic builds, the SDK's emulator models, goldfish/ranchu). */
    public static boolean isEmulator(Context context) {
        // String.valueOf turns a missing build field into "null", so the checks never meet null.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    /** True when an su binary is in one of the usual places or the build is signed with test keys. */
    public static boolean isRooted(Context context) {
        // Checked first because it needs no file access.
        if (String.valueOf(Build.TAGS).contains("test-keys")) {
            return true;
        }
        // A root binary or the Superuser app in any one of these places is enough.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
