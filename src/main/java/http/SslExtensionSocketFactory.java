/*
 * Supplies SSL sockets from a TLS context that reuses sessions through a persistent session cache
 * and session tickets. The constructor builds the context, installs the platform SSLSessionCache
 * by reflection, limits the client session cache to one entry for a day, and falls back to the
 * default factory on any failure. Every createSocket overload delegates, then passes the socket
 * through configureSocket, which purges invalid sessions and turns on session tickets.
 */
package http;

import android.content.Context;
import android.net.SSLSessionCache;
import android.net.ssl.SSLSockets;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This SSLFactory installs an SSLSessionCache.
 */
public class SslExtensionSocketFactory extends SSLSocketFactory {

    public static final String TAG = RuleUtil.genTag(SslExtensionSocketFactory.class);

    /**
     * Set by the constructor to either the configured context's factory or the platform default.
     */
    public SSLSocketFactory delegate = null;

    public SSLSessionCache sessionCache;

    /**
     * Stays null when the context has no client session context; configureSocket then skips
     * cleaning.
     */
    public SslSessionCleaner sessionCacheHolder;

    /**
     * @param context the context used to create the SSL session cache.
     */
    public SslExtensionSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            this.sessionCache = new SSLSessionCache(context);
            installSessionCache(sessionCache, sslContext);
            SSLSessionContext sessionContext = sslContext.getClientSessionContext();
            if (sessionContext != null) {
                // 限制缓存大小
                sessionContext.setSessionCacheSize(1);
                // 1440 minutes times 60 gives 86400 seconds.
                sessionContext.setSessionTimeout(1440 * 60); // one day timeout
                sessionCacheHolder = new SslSessionCleaner(sessionContext);
            }
            // Initialised after the cache is installed; null arguments select the default key
            // managers, trust managers and random source.
            sslContext.init(null, null, null);
            delegate = sslContext.getSocketFactory();
        } catch (Throwable e) {
            LogUtil.e(TAG, "SSLExtensionSocketFactory() exception", e);
            delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Non-SSL sockets are returned untouched.
     */
    public final Socket configureSocket(Socket socket) {
        if (socket instanceof SSLSocket) {
            if (sessionCacheHolder != null) {
                sessionCacheHolder.clearInvalidSessions();
            }
            enableSessionTickets(socket);
        }
        return socket;
    }

    /**
     * 提供给android.net.SSLSessionCache.install(SSLSessionCache, SSLContext)的适配
     */
    public final void installSessionCache(SSLSessionCache cache, SSLContext sslContext) {
        // Looks up the static install method reflectively and invokes it with a null receiver; a
        // failure is only logged, leaving the context without the persistent cache.
        Class<SSLSessionCache> cls = (Class<SSLSessionCache>) cache.getClass();
        try {
            Method m = cls.getMethod("install", new Class[]{SSLSessionCache.class, SSLContext.class});
            m.invoke(null, new Object[]{cache, sslContext});
        } catch (Throwable e) {
            LogUtil.e(TAG, "install()", e);
        }
    }

    /**
     * 提供Android.net.SSLSockets.setUseSessionTickets()适配
     */
    public final void enableSessionTickets(Socket socket) {
        try {
            // Any failure is logged and the socket is still returned, just without session
            // tickets.
            SSLSockets.setUseSessionTickets((SSLSocket) socket, true);
        } catch (Throwable e) {
            LogUtil.e(TAG, "setUseSessionTickets()", e);
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers SSL over an existing socket; autoClose is passed through unchanged.
        return configureSocket(delegate.createSocket(s, host, port, autoClose));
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
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host,
                               int port,
                               InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {
        return configureSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address,
                               int port,
                               InetAddress localAddress,
                               int localPort) throws IOException {
        return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

}
