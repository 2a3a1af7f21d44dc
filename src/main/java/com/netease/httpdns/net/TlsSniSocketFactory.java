/*
 * Bound to one HttpsURLConnection, it reads that connection's Host request property each time a
 * socket is created. It passes that name, instead of the host it connects to, to the default
 * factory's layered createSocket, which uses it as the TLS server name. Each overload without an
 * existing socket first opens a plain TCP socket to the given host. It then layers TLS over it
 * with autoClose set to true, so closing the TLS socket also closes the plain one. Cipher suites
 * are passed through from the default factory unchanged.
 */
package com.netease.httpdns.net;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Layers TLS over the connection's socket naming the connection's Host header, when set, as the
 * server name (SNI), so that a URL that addresses an IP gets the domain's certificate.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection mConn;
    /**
     * Taken once, at construction, from HttpsURLConnection's process-wide default.
     */
    private final SSLSocketFactory mFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TlsSniSocketFactory(HttpsURLConnection conn) {
        mConn = conn;
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        String peerHost = mConn.getRequestProperty("Host");
        // Without a Host header, for example when the URL already names the domain, the connect
        // host is used as the server name.
        if (TextUtils.isEmpty(peerHost)) {
            peerHost = host;
        }
        return mFactory.createSocket(plain, peerHost, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }
}
