package com.mibelor.dualaid.account;

/** Further values of a bind request; the register request carries the new account's in it. */
public class RequestExtra {
    /**
     * Plain fields with no checks; any left unset stays null.
     */
    public String userName;
    public String password;
    public String phoneNumber;
}
