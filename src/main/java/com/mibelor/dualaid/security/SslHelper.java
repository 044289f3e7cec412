package com.mibelor.dualaid.security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory of the app's https requests: the system's, which checks the servers'
 * certificates against the device's trusted authorities.
 */
public class SslHelper {

    public static SSLSocketFactory getSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
