/*
 * Holds the settings for one file upload request: action, file name, package, host, token and file
 * type come through the constructor, while version code, ABI and sign are set later through
 * setters. isValid checks that the fields a request needs are present, and toString prints every
 * field, the token included.
 */
package com.mibelor.dualaid.account;

import android.text.TextUtils;

public class UpFileLoadBean {


    public String action;
    public String filename;
    public String pkgName;
    public String host;
    public String token;
    public int verCode;
    public int abi;
    public String sign;
    public int fileType;

    public UpFileLoadBean(String action, String filename, String pkgName, String token, String host, int type) {
        this.action = action;
        this.filename = filename;
        this.pkgName = pkgName;
        this.token = token;
        this.host = host;
        this.fileType = type;
    }

    /**
     * Needs non-empty action, filename, token and host; pkgName, sign and the numeric fields are
     * not checked, so a request without them still counts as valid.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(filename) || TextUtils.isEmpty(token) || TextUtils.isEmpty(host)) {
            return false;
        }
        return true;
    }

    public String getAction() {
        return action;
    }

    public String getFilename() {
        return filename;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    /**
     * verCode, abi and sign are not set by the constructor; they stay 0, 0 and null until these
     * setters run.
     */
    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setAbi(int abi) {
        this.abi = abi;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "UpFileLoadBean{" +
                "action='" + action + '\'' +
                ", filename='" + filename + '\'' +
                ", pkg='" + pkgName + '\'' +
                ", host='" + host + '\'' +
                ", token='" + token + '\'' +
                ", verCode=" + verCode +
                ", abi=" + abi +
                ", sign='" + sign + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
