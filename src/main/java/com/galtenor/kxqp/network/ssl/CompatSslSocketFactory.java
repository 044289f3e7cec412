package com.galtenor.kxqp.network.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The system's TLS socket factory with TLS 1.1 and 1.2 switched on, which old systems (API 22 and
 * below) support but leave off.
 */
public class CompatSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public CompatSslSocketFactory() {
        SSLSocketFactory factory;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null managers and a null random source take the system defaults, so certificate
            // checks stay as the system does them.
            context.init(null, null, null);
            factory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // If the TLS context fails, the platform's default factory is used; the protocols are
            // still extended below.
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        delegate = factory;
    }

    private Socket enableModernTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            // Starts from the enabled set and only adds 1.1 and 1.2 where supported, removing
            // nothing. If both are supported, [TLSv1] becomes [TLSv1, TLSv1.1, TLSv1.2].
            List<String> wanted = new ArrayList<>(Arrays.asList(ssl.getEnabledProtocols()));
            for (String protocol : ssl.getSupportedProtocols()) {
                if (("TLSv1.1".equals(protocol) || "TLSv1.2".equals(protocol)) && !wanted.contains(protocol)) {
                    wanted.add(protocol);
                }
            }
            // This must happen before the handshake, which is why each new socket passes through
            // here at once.
            ssl.setEnabledProtocols(wanted.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps an existing plain socket, as through a proxy, and needs the same
        // protocols.
        return enableModernTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableModernTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableModernTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableModernTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableModernTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
