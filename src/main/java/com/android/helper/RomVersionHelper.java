/*
 * Identifies the vendor ROM and its version string from Build.MANUFACTURER and system properties.
 * The constructor runs detectRom once, which picks a vendor branch by manufacturer substring,
 * reads properties through getSystemProperty and fills romType, romName and sometimes romBuild.
 * getSystemProperty reaches the hidden android.os.SystemProperties.get by reflection and caches
 * the Method in a static field, so every instance shares one lookup. getInstance lazily creates a
 * single shared instance under a class-level lock.
 */
package com.android.helper;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class RomVersionHelper {

    /**
     * Shared instance created lazily by getInstance; the constructor is public, so other instances
     * can still be created directly.
     */
    public static RomVersionHelper instance;
    /**
     * Cached reflective handle for SystemProperties.get(String, String), looked up on first use
     * and reused afterwards.
     */
    public static Method systemPropertiesGet;
    public RomType romType;
    public String romName;
    /**
     * Set only by the Xiaomi branches and by the vivo branch that falls back to the display id;
     * other branches leave it unchanged.
     */
    public String romBuild;

    public RomVersionHelper() {
        detectRom();
    }

    public static RomVersionHelper getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            // 使用双重检查锁定
            synchronized (RomVersionHelper.class) {
                if (instance == null) {
                    instance = new RomVersionHelper();
                }
            }
        }
        return instance;
    }

    public RomType getRomType() {
        return romType;
    }

    public String getRomName() {
        return romName;
    }

    /**
     * Never throws: any failure, including a missing class or method or an invocation error,
     * yields defaultValue.
     */
    public final String getSystemProperty(String key, String defaultValue) {
        try {
            if (systemPropertiesGet == null) {
                @SuppressWarnings("rawtypes") Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                //noinspection unchecked
                systemPropertiesGet = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            }
            // The receiver is null because SystemProperties.get is static.
            return (String) systemPropertiesGet.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Branches are tested in order and the first manufacturer substring match wins, so a device
     * whose manufacturer matches none of them falls to plain Android. Most branches end with an
     * "Unknown" or bare name rather than leaving romName unset.
     */
    public final void detectRom() {
        String m = Build.MANUFACTURER;
        // A null manufacturer becomes an empty string, which matches no branch and so reaches the
        // plain Android default.
        String manufacturer = (m == null ? "" : m).toLowerCase();
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            // Try HyperOS: ro.mi.os.version.name
            String hyperosVer = getSystemProperty("ro.mi.os.version.name", "");
            // A non-empty HyperOS version wins; otherwise the device is reported as MIUI, with
            // "Unknown" when the MIUI property is also empty.
            if (!TextUtils.isEmpty(hyperosVer)) {
                romType = RomType.HYPER_OS;
                romName = "HyperOS " + hyperosVer;
                romBuild = getSystemProperty("ro.build.version.incremental", "");
            } else {
                String miuiVer = getSystemProperty("ro.miui.ui.version.name", "");
                romType = RomType.MIUI;
                romName = "MIUI " + (TextUtils.isEmpty(miuiVer) ? "Unknown" : miuiVer);
                romBuild = getSystemProperty("ro.build.version.incremental", "");
            }
        } else if (manufacturer.contains("huawei")) {
            // Try HarmonyOS: hw_sc.build.platform.version
            String harmonyVer = getSystemProperty("hw_sc.build.platform.version", "");
            // The HarmonyOS property is checked before EMUI, so a device reporting both is
            // reported as HarmonyOS.
            if (!TextUtils.isEmpty(harmonyVer)) {
                romType = RomType.HARMONY_OS;
                romName = "HarmonyOS " + harmonyVer;
            } else {
                String emuiVer = getSystemProperty("ro.build.version.emui", "");
                if (!TextUtils.isEmpty(emuiVer)) {
                    romType = RomType.EMUI;
                    // A value that already contains "EmotionUI" is used as it is, so the name does
                    // not gain a second prefix; any other value gets "EMUI " in front.
                    romName = emuiVer.contains("EmotionUI") ?
                            emuiVer : "EMUI " + emuiVer;
                } else {
                    romType = RomType.EMUI;
                    romName = "EMUI Unknown";
                }
            }
        } else if (manufacturer.contains("oppo") || manufacturer.contains("oneplus") || manufacturer.contains("realme")) {
            // Realme devices try Realme UI first, then fall back to the ColorOS checks
            boolean isRealme = manufacturer.contains("realme");
            // Only realme devices query the Realme UI property; for others oplusVer starts empty
            // and the ColorOS checks run.
            String oplusVer = isRealme ? getSystemProperty("ro.build.version.realmeui", "") : "";
            if (isRealme && !TextUtils.isEmpty(oplusVer)) {
                romType = RomType.REALME_UI;
                romName = "Realme UI " + oplusVer;
            } else {
                // The oplusrom property is tried first, then opporom; either gives ColorOS.
                oplusVer = getSystemProperty("ro.build.version.oplusrom", "");
                if (!TextUtils.isEmpty(oplusVer)) {
                    romType = RomType.COLOR_OS;
                    romName = "ColorOS " + oplusVer;
                } else {
                    oplusVer = getSystemProperty("ro.build.version.opporom", "");
                    if (!TextUtils.isEmpty(oplusVer)) {
                        romType = RomType.COLOR_OS;
                        romName = "ColorOS " + oplusVer;
                    } else if (manufacturer.contains("oneplus")) {
                        // Fall back to OxygenOS: ro.build.version.ota
                        oplusVer = getSystemProperty("ro.build.version.ota", "");
                        if (!TextUtils.isEmpty(oplusVer)) {
                            romType = RomType.OXYGEN_OS;
                            romName = "OxygenOS " + oplusVer;
                        } else {
                            romType = RomType.COLOR_OS;
                            romName = "ColorOS Unknown";
                        }
                    } else {
                        romType = RomType.COLOR_OS;
                        romName = "ColorOS Unknown";
                    }
                }
            }
        } else if (manufacturer.contains("vivo") || manufacturer.contains("iqoo")) {
            String funtouchVer = getSystemProperty("ro.vivo.os.version", "");
            // A non-empty ro.vivo.os.version gives OriginOS; the Funtouch type is used only when
            // it is empty.
            if (!TextUtils.isEmpty(funtouchVer)) {
                romType = RomType.ORIGIN_OS;
                romName = "OriginOS " + funtouchVer;
            } else {
                String vivoos = getSystemProperty("ro.vivo.os.name", "");
                String os = getSystemProperty("ro.vivo.os.build.display.id", "");
                romType = RomType.FUNTOUCH_OS;
                if (!TextUtils.isEmpty(vivoos)) {
                    // Underscores in the OS name become spaces, so "Funtouch_OS" would read
                    // "Funtouch OS".
                    romName = vivoos.replace("_", " ");
                } else if (!TextUtils.isEmpty(os)) {
                    // Only the display id was found, so the name stays generic and the id is kept
                    // as the build string.
                    romName = "FuntouchOS";
                    romBuild = os;
                } else {
                    romName = "FuntouchOS Unknown";
                }
            }
        } else if (manufacturer.contains("samsung")) {
            String oneuiVer = getSystemProperty("ro.build.version.oneui", "");
            romType = RomType.ONE_UI;
            romName = "One UI " + (TextUtils.isEmpty(oneuiVer) ? "Unknown" : oneuiVer);
        } else if (manufacturer.contains("honor")) {
            // Try HarmonyOS for Honor devices, then MagicOS
            String harmonyVer = getSystemProperty("hw_sc.build.platform.version", "");
            if (!TextUtils.isEmpty(harmonyVer)) {
                romType = RomType.HARMONY_OS;
                romName = "HarmonyOS " + harmonyVer;
            } else {
                String magicVer = getSystemProperty("ro.build.version.magic", "");
                if (!TextUtils.isEmpty(magicVer)) {
                    romType = RomType.MAGIC_OS;
                    romName = "MagicOS " + magicVer;
                } else {
                    romType = RomType.MAGIC_OS;
                    romName = "MagicOS Unknown";
                }
            }
        } else if (manufacturer.contains("nubia")) {
            String nuBiaName = getSystemProperty("ro.build.nubia.rom.name", "");
            String nuBiaCode = getSystemProperty("ro.build.nubia.rom.code", "");
            romType = RomType.NUBIA_UI;
            // The ROM code is appended after a space only when present, so a missing name with a
            // code "X" gives "NubiaUI X".
            romName = TextUtils.isEmpty(nuBiaName) ? "NubiaUI" : nuBiaName;
            if (!TextUtils.isEmpty(nuBiaCode)) {
                romName += " " + nuBiaCode;
            }
        } else if (manufacturer.contains("lenovo")) {
            String zuiVer = getSystemProperty("ro.build.sway.version", "");
            romType = RomType.ZUI;
            romName = "ZUI " + (TextUtils.isEmpty(zuiVer) ? "Unknown" : zuiVer);
        } else if (manufacturer.contains("sony")) {
            String xperiaVer = getSystemProperty("ro.semc.version.fs_revision", "");
            romType = RomType.XPERIA_UI;
            romName = "Xperia " + (TextUtils.isEmpty(xperiaVer) ? "Unknown" : xperiaVer);
        } else if (manufacturer.contains("tcl")) {
            String uiVer = getSystemProperty("ro.build.display.id", "");
            romType = RomType.TCL_UI;
            romName = TextUtils.isEmpty(uiVer) ? "TCL UI" : uiVer;
        } else {
            // Default to Pure Android
            romType = RomType.ANDROID;
            // Uses the platform release string, since no vendor branch matched.
            romName = "Android " + Build.VERSION.RELEASE;
        }
    }

    public enum RomType {
        HYPER_OS,
        MIUI,
        HARMONY_OS,
        EMUI,
        OXYGEN_OS,
        COLOR_OS,
        REALME_UI,
        ORIGIN_OS,
        FUNTOUCH_OS,
        ONE_UI,
        MAGIC_OS,
        NUBIA_UI,
        ZUI,
        XPERIA_UI,
        TCL_UI,
        ANDROID;
    }
}
