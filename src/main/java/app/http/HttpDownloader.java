/*
 * Runs one GET or POST on the shared OkHttp client and reports the outcome through HttpCallback.
 * execute calls onStart, builds the request and enqueues it with this object as OkHttp's Callback,
 * so onFailure or onResponse run later on OkHttp's threads. buildUrl caches its first result in
 * builtUrl, and that cached url is the one handed to every callback.
 */
package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import log2.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader implements Callback {
    public OkHttpClient client;
    /**
     * Stays null until execute runs, and onStart hands that null to callers.
     */
    public Call call;
    public HttpCallback callback;
    public HttpRequester.HttpMethod method;
    public String baseUrl;
    public String builtUrl;
    public RequestParams params;
    public Headers headers;

    public HttpDownloader(String url, RequestParams param, HttpRequester.HttpMethod action,
        HttpCallback cb) {
        baseUrl = url;
        client = OkHttpManager.getInstance().getClient();
        method = action;

        // A null param gets a fresh RequestParams, which still carries the default headers.
        if (param == null) {
            this.params = new RequestParams();
        } else {
            this.params = param;
        }
        callback = cb;
    }

    public void execute() {
        this.callback.onStart();
        headers = this.params.headersBuilder.build();

        Request.Builder builder = new Request.Builder();
        Request request = null;
        switch (method) {
            case Get:
                // For GET the encoded query string is folded into baseUrl and the param headers
                // are attached; POST sends params as a form body plus those headers.
                baseUrl = buildUrl(true);
                builder.url(baseUrl).headers(headers).get();
                break;
            case Post:
                builder.post(params.toRequestBody());
                builder.url(baseUrl).headers(headers);
                break;
            default:
                break;
        }
        request = builder.build();
        Logger.debug("SolnoVex.OkHttpTask", "----------execute http----------request=" + request.toString());
        call = client.newCall(request);
        enqueue(call);
    }

    /**
     * Despite its name, this returns the enqueued call, and HttpRequester.cancelTask uses it to
     * cancel the request.
     */
    public Call onStart() {
        return call;
    }

    public String buildUrl(boolean withFormatter) {
        // 如果已经组装过读取缓存
        if (builtUrl != null && !TextUtils.isEmpty(builtUrl)) {
            return builtUrl;
        }
        Map<String, String> params = this.params.getParams();
        if (params.size() <= 0) {
            builtUrl = baseUrl;
            return builtUrl;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        // A "?" is added only when absent; a base already carrying a query gets "&" before the
        // pairs unless it already ends with "?" or "&".
        if (sb.indexOf("?", 0) < 0) {
            sb.append("?");
        } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
            sb.append("&");
        }

        Iterator<String> it = params.keySet().iterator();
        int cnt = 0;
        while (it.hasNext()) {
            String k = it.next();
            String v = params.get(k);
            if (withFormatter) {
                // If encoding throws, the raw key or value stays in the url.
                try {
                    k = URLEncoder.encode(k, "UTF-8");
                    v = URLEncoder.encode(v, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.errorWithThrowable("SolnoVex.OkHttpTask", "", e);
                }
            }
            sb.append(k).append("=").append(v);
            // Comparing the count with the map size puts "&" between pairs but not after the last
            // one.
            if (++cnt != params.size()) {
                sb.append("&");
            }
        }
        builtUrl = sb.toString();
        return builtUrl;
    }

    public final void enqueue(Call c) {
        c.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Every IOException, timeouts included, reaches the callback as onFailed with code -1.
        Logger.debugWithThrowable("SolnoVex.OkHttpTask", "http request failure! url=" + buildUrl(false), e);
        if (e instanceof SocketTimeoutException) {
            // socket timeouts need no extra handling
        } else if (e instanceof InterruptedIOException) {
            boolean isTO = TextUtils.equals(e.getMessage(), "timeout");
        }
        this.callback.onFailed(buildUrl(false), -1);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Logger.debug("SolnoVex.OkHttpTask", "----------receive response----------" + " url=" + buildUrl(false));
        // Only a successful response reaches onResponse; any other status goes to onFailed with
        // its HTTP code.
        if (response != null && response.isSuccessful()) {
            this.callback.onResponse(buildUrl(false), response);
        } else {
            this.callback.onFailed(buildUrl(false), response.code());
        }
    }

    /**
     * onStart runs synchronously inside execute, before the request is built; onFailed and
     * onResponse run on OkHttp's callback threads.
     */
    public interface HttpCallback {
        void onFailed(String requestUrl, int errorCode);

        void onStart();

        void onResponse(String requestUrl, Response result);
    }
}
