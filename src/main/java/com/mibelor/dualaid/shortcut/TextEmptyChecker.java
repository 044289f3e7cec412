package com.mibelor.dualaid.shortcut;

/**
 * Empty text: null, "" or the text "null" that the server sends for a missing value.
 */
public class TextEmptyChecker {

    public static boolean isEmpty(CharSequence text) {
        // Only lower-case "null" counts as empty. "NULL" is kept as text.
        return text == null || text.length() == 0 || "null".contentEquals(text);
    }
}
