/*
 * Lazily builds one OkHttpClient shared by all requests. It has an interceptor, 5-second connect,
 * write and read timeouts, and DNS resolution through HttpDnsLookup.
 */
package app.http;

import java.util.concurrent.TimeUnit;

import app.net.RetryInterceptor;
import net.zalrorix.HttpDnsLookup;
import okhttp3.OkHttpClient;

public final class OkHttpManager {
    public OkHttpClient client;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile OkHttpManager sInstance;

    public OkHttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added with addInterceptor, so it wraps every call this client makes.
        builder.addInterceptor(new RetryInterceptor(3));
        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        // 接入httpdns
        builder.dns(HttpDnsLookup.getInstance());
        client = builder.build();
    }

    public static OkHttpManager getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpManager.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpManager();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
