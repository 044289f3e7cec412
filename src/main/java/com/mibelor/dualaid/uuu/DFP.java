package com.mibelor.dualaid.uuu;

/**
 * The writer of the debug trace log file (ATFU.logWriter), which ATFU's debug-log steps pass on.
 */
public class DFP {
}
