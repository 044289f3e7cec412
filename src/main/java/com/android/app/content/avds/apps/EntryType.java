package com.android.app.content.avds.apps;

/**
 * Maps entry types between a numeric code, a short type name and a display label. The codes 1 to 7
 * and the names must stay paired the same way in all three methods.
 */
public class EntryType {

    /**
     * Any code outside 1 to 7 maps to "other", so codeToType(100) gives "other".
     */
    public static String codeToType(int descCode) {
        switch (descCode) {
            case 1: return "main";
            case 2: return "app";
            case 3: return "short";
            case 4: return "home";
            case 5: return "switch";
            case 6: return "cache";
            case 7: return "pool";
        }
        return "other";
    }

    /**
     * Switching on a null String throws NullPointerException, unlike typeToLabel, which checks for
     * null first. Unknown names, including "other", give 100, so names round-trip through codes.
     */
    public static int typeToCode(String companyType) {
        switch (companyType) {
            case "main": return 1;
            case "app": return 2;
            case "short": return 3;
            case "home": return 4;
            case "switch": return 5;
            case "cache": return 6;
            case "pool": return 7;
        }
        return 100;
    }

    /**
     * Null and unknown types both give "OTHER". Unlike the other two methods, the labels are
     * display text, not keys.
     */
    public static String typeToLabel(String companyType) {
        if (companyType == null) {
            return "OTHER";
        }
        switch (companyType) {
            case "main": return "主界面";
            case "app": return "应用";
            case "short": return "快捷方式";
            case "home": return "HOME";
            case "switch": return "切换应用";
            case "cache": return "切换应用缓存";
            case "pool": return "高价缓存池";
        }
        return "OTHER";
    }

}
