package com.vivo.aisdk.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the AI SDK. Each request derives its own client from it with
 * newBuilder(), so all of them share its connection pool and dispatcher; the timeouts here are
 * the defaults a request keeps when it sets none.
 */
public final class AIHttpClient {

    /**
     * 10 s each for connect, read and write.
     */
    private static final long DEFAULT_TIMEOUT_MS = 10000;

    private final OkHttpClient mOkHttpClient;

    private AIHttpClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    public static AIHttpClient getInstance() {
        return Holder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Created on the first getInstance(), once, under the JVM's class-init lock.
     */
    private static final class Holder {
        private static final AIHttpClient INSTANCE = new AIHttpClient();
    }
}
