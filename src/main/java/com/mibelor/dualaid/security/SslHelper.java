package com.mibelor.dualaid.security;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory of the app's https requests: the system's, which checks the servers'
 * certificates against the device's trusted authorities.
 */
public class SslHelper {

    public static SSLSocketFactory getSocketFactory() {
        // The shared system factory; every call returns the same default.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /** A new factory of the default TLS context, with the device's trusted authorities. */
    public static SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source select the platform defaults. Each
        // call builds a new context.
        context.init(null, null, null);
        return context.getSocketFactory();
    }
}
