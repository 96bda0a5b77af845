package com.vivo.upgradelibrary.common.net;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for a connection whose URL carries an IP address: the handshake names the host from
 * the connection's "Host" header (SNI), so the server presents the certificate of that host.
 */
public final class HostSslSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection connection;
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    public HostSslSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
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
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose)
            throws IOException {
        String peerHost = connection.getRequestProperty("Host");
        if (TextUtils.isEmpty(peerHost)) {
            peerHost = host;
        }
        LogUtils.debug("HostSslSocketFactory", "createSocket host: " + peerHost);
        InetAddress address = plainSocket.getInetAddress();
        if (autoClose) {
            plainSocket.close();
        }
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(address, port);
        SSLParameters parameters = sslSocket.getSSLParameters();
        parameters.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
        sslSocket.setSSLParameters(parameters);
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
