package com.mibelor.dualaid;

public class AppFlags {
    public static boolean flagA = false;
    public static boolean flagB = false;

    /**
     * Starts at -1, which differs from the zero default of an unset int.
     */
    public static int retryCount = -1;

    public static boolean flagD = false;

    public static boolean flagE = false;
    public static boolean flagF = false;
    /**
     * The only flag that starts true.
     */
    public static boolean flagG = true;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagJ = false;

    public static boolean flagK = false;

    public static boolean flagL = false;

    /**
     * Whether the pay state the screens hold is known to match the server; the add screens clear
     * it when the user became paying while they were open.
     */
    public static boolean payStateSynced = false;
}
