package com.mibelor.dualaid;

import java.util.Locale;

/**
 * Turns an app name into the letters that the lists sort and index it by. Latin text is kept
 * (in lower case); a name that starts with any other character gets "#".
 */
public class PinyinHelper {
    private static final PinyinHelper INSTANCE = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        if (text == null || text.isEmpty()) {
            // Null or empty text gives just "#".
            return "#";
        }
        char first = text.charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            // "Apple" gives "apple". The whole name is kept, not only its first letter.
            return text.toLowerCase(Locale.ROOT);
        }
        // "7zip" gives "#7zip". The leading "#" groups such names together.
        return "#" + text;
    }
}
