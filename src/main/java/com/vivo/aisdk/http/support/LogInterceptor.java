package com.vivo.aisdk.http.support;

import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of a builder that asked for it (addLogTAG): method and URL going out, then
 * the response code, message and time taken, or the failure.
 */
public class LogInterceptor implements Interceptor {

    private final String mTag;

    public LogInterceptor(String tag) {
        mTag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Wall-clock ms. The cost covers the later interceptors and the network.
        long start = System.currentTimeMillis();
        LogUtils.d(mTag, "--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.e(mTag, "<-- HTTP FAILED: " + e + ", cost = " + (System.currentTimeMillis() - start) + "ms");
            throw e;
        }
        // The body is not read here, so the response stays consumable.
        LogUtils.d(mTag, "<-- " + response.code() + " " + response.message() + " " + request.url()
                + ", cost = " + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
