package com.mibelor.dualaid.account;

/** Further values of a bind request; none are set yet. */
public class RequestExtra {
}
