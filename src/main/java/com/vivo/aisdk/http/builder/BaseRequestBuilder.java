/*
 * Fluent base for building and sending OkHttp requests. Setters store the URL, tag, headers,
 * params, timeouts, logging, cookies and a signing flag, and each returns the builder cast to its
 * subtype so chained calls keep the subclass type. Every send first runs buildRequest, which
 * requires a URL and then asks the subclass for the Request. newCall then derives a per-request
 * client from the shared AIHttpClient one. Asynchronous sends turn failures into numeric error
 * codes through handleIOException, while synchronous sends return the raw Response or pass it to a
 * converter.
 */
package com.vivo.aisdk.http.builder;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.event.EventListenerProvider;
import com.vivo.aisdk.http.ssl.CloudVerityHelper;
import com.vivo.aisdk.http.support.LogInterceptor;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.http.convert.IConverter;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * RequestBuilder 抽象类
 */
@SuppressWarnings("rawtypes")
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {

    /**
     * Default body types used by PostStringRequestBuilder: plain text for content(), JSON for
     * jsonString().
     */
    protected static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain; charset=utf-8");
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    protected String mUrl;
    protected Object mTag;
    protected Map<String, String> mHeaders;
    protected Map<String, String> mParams;
    protected String mContent;
    protected MediaType mMediaType;
    /**
     * Timeouts are in milliseconds; zero or less keeps the shared client's value, see newCall.
     */
    protected long mWriteTimeout;
    protected long mReadTimeout;
    protected long mConnectTimeout;

    /**
     * Read by the multipart and form builders, which sign the headers through CloudVerityHelper
     * when this is true.
     */
    protected boolean isCloudVerity;
    private LogInterceptor mLogInterceptor;
    private CookieJar mCookieJar;

    public T url(String url) {
        mUrl = url;
        return (T) this;
    }

    public T tag(Object tag) {
        mTag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        mHeaders = headers;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        mParams = params;
        return (T) this;
    }

    /**
     * Each call replaces the interceptor, so only the tag from the last call is used; newCall adds
     * the interceptor to the per-request client.
     */
    public T addLogTAG(String tag) {
        mLogInterceptor = new LogInterceptor(tag);
        return (T) this;
    }

    public T cookieJar(CookieJar cookieJar) {
        mCookieJar = cookieJar;
        return (T) this;
    }

    public T cloudVerity(boolean isVerity) {
        isCloudVerity = isVerity;
        return (T) this;
    }

    public T connectTimeout(long timeout) {
        mConnectTimeout = timeout;
        return (T) this;
    }

    public T readTimeout(long timeout) {
        mReadTimeout = timeout;
        return (T) this;
    }

    public T writeTimeout(long timeout) {
        mWriteTimeout = timeout;
        return (T) this;
    }

    /**
     * Each subclass turns the stored fields into a Request here; the send methods reach it only
     * through buildRequest, after the URL check.
     */
    public abstract Request doBuildRequest();

    private Request buildRequest() {
        if (mUrl == null) {
            throw new IllegalUseException("should invoke url(@NotNull) before buildRequest()");
        }

        return doBuildRequest();
    }

    /**
     * Builds a one-off client from the shared one via newBuilder, so settings not overridden here
     * come from the shared client, and per-request changes do not alter the singleton.
     */
    public Call newCall(Request request) {

        final OkHttpClient client = AIHttpClient.getInstance().getOkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        // 超时时间最少为10000毫秒
        if (mConnectTimeout > 0) {
            // Positive timeouts below 10000 ms are raised to 10000: 3000 becomes 10000, while
            // 15000 stays 15000.
            builder.connectTimeout(mConnectTimeout < 10000 ? 10000 : mConnectTimeout, TimeUnit.MILLISECONDS);
        }

        if (mReadTimeout > 0) {
            builder.readTimeout(mReadTimeout < 10000 ? 10000 : mReadTimeout, TimeUnit.MILLISECONDS);
        }

        if (mWriteTimeout > 0) {
            builder.writeTimeout(mWriteTimeout < 10000 ? 10000 : mWriteTimeout, TimeUnit.MILLISECONDS);
        }

        if (mLogInterceptor != null) {
            builder.addInterceptor(mLogInterceptor);
        }

        if (mCookieJar != null) {
            builder.cookieJar(mCookieJar);
        }

        // 设置hostnameVerifier
        builder.hostnameVerifier(CloudVerityHelper.getHostnameVerifier());

        // 设置事件监听
        if (mTag != null) {
            builder.eventListenerFactory(EventListenerProvider.createFactory());
        }

        // 关闭okHttp请求失败后的重连机制
        builder.retryOnConnectionFailure(false);

        return builder.build().newCall(request);
    }

    /**
     * Async send that hands back the raw Response. A null callback is allowed and the request
     * still runs. Failures arrive as onError(code, message), with codes from handleIOException and
     * 12001 as the generic one.
     */
    public void enqueue(final AISdkCallback<Response> callback) {
        Request request = buildRequest();
        Call call = newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.e("Http error：" + e);

                ServerErrorException serverException = handleIOException(e);
                if (callback != null) {
                    if (serverException == null) {
                        callback.onError(12001,
                                "http error onFailed, " + e.getMessage());
                    } else {
                        callback.onError(serverException.getCode(), serverException.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // Any HTTP status reaches this point, so a 404 or 500 still arrives at
                    // onSuccess unread.
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Blocking send; an IOException is logged and null is returned, so callers must check for
     * null.
     */
    public Response execute() {
        Request request = buildRequest();
        Call call = newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            LogUtils.e("http call execute error:  " + e);
        }
        return response;
    }

    /**
     * Unlike the raw-response enqueue, convertCallback is dereferenced without a null check. The
     * generic failure message here omits the exception text.
     */
    public <P> void enqueue(final ConvertCallback<P> convertCallback) {
        Request request = buildRequest();
        Call call = newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.e("Http error: " + e);

                ServerErrorException serverException = handleIOException(e);
                if (serverException == null) {
                    convertCallback.getCallback().onError(12001,
                            "http error onFailed");
                } else {
                    convertCallback.getCallback().onError(serverException.getCode(), serverException.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                convertCallback.parseNetworkResponse(response);
            }
        });
    }

    /**
     * Blocking send that lets IOException propagate instead of returning null; the converter
     * decides the result and may throw the declared SDK exceptions.
     */
    public <P> P execute(IConverter<P> converter) throws IOException, ServerErrorException,
            AISdkInnerException {
        Request request = buildRequest();
        Call call = newCall(request);
        Response response = call.execute();
        return converter.convert(response);
    }

    /**
     * Maps a network failure to a ServerErrorException whose code names the kind of failure. The
     * message uses the cause's text when it is non-empty, else the exception's own. Example: an
     * UnknownHostException caused by a TimeoutException gives 12002 "dns timeout, ..."; other DNS
     * failures give 12003.
     */
    private ServerErrorException handleIOException(IOException e) {

        if (e != null) {
            Throwable cause = e.getCause();

            String exceptionMsg;
            if (cause == null || TextUtils.isEmpty(cause.getMessage())) {
                exceptionMsg = e.getMessage();
            } else {
                exceptionMsg = cause.getMessage();
            }
            LogUtils.e("http error onfailed, message:  " + exceptionMsg);

            // DNS请求出错，请求无法发送到服务器，没有产生响应
            if (e instanceof UnknownHostException) {
                if (cause instanceof TimeoutException) {
                    // DNS超时
                    return new ServerErrorException(
                            12002, "dns timeout, " + exceptionMsg);
                } else {
                    return new ServerErrorException(
                            12003, "dns error, " + exceptionMsg);
                }
            } else if (e instanceof ProtocolException) {
                return new ServerErrorException(
                        12004, "ProtocolException, " + exceptionMsg);
            } else if (e instanceof SSLException) {
                return new ServerErrorException(
                        12005, "SSLException," + exceptionMsg);
            } else if (e instanceof ConnectException) {
                // ConnectException is a subclass of SocketException, so it must be tested before
                // the SocketException branch or it would map to 12007.
                return new ServerErrorException(
                        12006, "ConnectException, " + exceptionMsg);
            } else if (e instanceof SocketTimeoutException) {
                // SocketTimeoutException is not a SocketException subtype, so its position
                // relative to that branch does not change the result.
                return new ServerErrorException(
                        12008, "SocketTimeoutException, " + exceptionMsg);
            } else if (e instanceof SocketException) {
                return new ServerErrorException(
                        12007, "SocketException, " + exceptionMsg);
            } else {
                return new ServerErrorException(
                    12001, "http error onFailed, " + exceptionMsg);
            }
        }

        // A null exception still yields the generic 12001 code, so this method never returns null.
        return new ServerErrorException(12001, "http error onFailed");
    }
}
