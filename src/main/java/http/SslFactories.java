/*
 * Supplies TLS helpers: one SSL socket factory cached per host name, built lazily from the tracker
 * configuration's context, and a shared hostname verifier that defers to the platform default.
 */
package http;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class SslFactories {

    // ssl factory
    public static final Map<String,SSLSocketFactory> socketFactories = new ConcurrentHashMap<String,SSLSocketFactory>();

    public static HostnameVerifier defaultHostnameVerifier(){
        return DefaultHostnameVerifier.getInstance();
    }

    /**
     * A null host throws, since ConcurrentHashMap rejects null keys; once a factory exists, the
     * first lookup returns it without locking.
     */
    public static SSLSocketFactory getSocketFactory(String host){

        SSLSocketFactory factory = socketFactories.get(host);
        if(factory == null){
            synchronized(socketFactories){
                // Checked again under the lock so two threads missing the same host at once create
                // only one factory.
                factory = socketFactories.get(host);
                if(factory == null){
                    factory = new SslExtensionSocketFactory(TrackerConfigImpl.getInstance().getContext());
                    socketFactories.put(host, factory);
                }
            }
        }

        return factory;
    }

    // 缺省的host校验器（单例）
    public static class DefaultHostnameVerifier implements HostnameVerifier{

        public static final DefaultHostnameVerifier instance = new DefaultHostnameVerifier();
        
        public static DefaultHostnameVerifier getInstance(){
            return instance;
        }
        
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The platform default is fetched on every call, so a later replacement of it takes
            // effect here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }
}
