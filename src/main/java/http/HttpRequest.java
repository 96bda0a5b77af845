/*
 * Sends one POST per request object to a server URL and delivers the parsed JSON result to a
 * callback. A subclass supplies the URL config, the response parser, the body bytes and a request
 * type. send() builds config and parser, checks the module id and whether requests are allowed,
 * then hands a task to the Dispatcher. That task runs doRequest, which builds the body (optionally
 * compressed and encrypted), appends query parameters, posts over an SSL-configured connection,
 * counts traffic both ways and retries up to maxRetry times. The JSON "code" field then decides
 * between onResult and onError.
 */
package http;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.quality.TrafficCounter;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.ZipUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodecommon.net.NetworkException;
import com.vivo.vcodeimpl.security.SecUtils;

import http2.Dispatcher;

import crypto.EncryptUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import worker.ReportPayload;

/**
 * A generic URL-fetching utility that can be used to perform HTTP/S POST
 * operations with retry support.
 */
public abstract class HttpRequest<T> {

    public static final String TAG = RuleUtil.genTag(HttpRequest.class);

    /**
     * Checked by RuleUtil in send(), sent as the mid query parameter, and used as the key for
     * fusing checks and traffic counting.
     */
    public String moduleId;

    /**
     * Optional; when non-null it is URL-encoded into the eid query parameter.
     */
    public String eid;

    /**
     * Assigned only by send() through createConfig(); doRequest, buildUrl and the header helpers
     * read it, so they need send() to have run first.
     */
    public ServerUrl config;

    /**
     * Extra attempts after the first, so 0 means exactly one attempt.
     */
    public int maxRetry;

    /**
     * Passed to the Dispatcher together with the task; the default handler reports code 300 to the
     * listener.
     */
    public Dispatcher.RedirectListener redirectListener;

    public Callback2<T> listener;

    /**
     * Assigned by send() through createParser(); it is used only for responses whose JSON code is
     * 200.
     */
    public ResponseParser<T> parser;

    /**
     * Milliseconds; the constructor sets 20000 for connect and 10000 for read.
     */
    public int connectTimeout;

    public int readTimeout;

    /**
     * Defaults to no retries.
     */
    public HttpRequest(String moduleId, String eid, @NonNull Callback2<T> listener) {
        this(moduleId, eid, listener, 0);
    }

    /**
     * Create a new URL connection builder
     *
     * @param eid       for query only
     * @param maxRetry  the maximum number of retries after exceptions are encountered.
     *                  The maximum number of attempts will be maxRetry + 1.
     * @param listener  the listener who will receive the result
     */
    public HttpRequest(String moduleId, String eid, @NonNull Callback2<T> listener, int maxRetry) {
        // Checked explicitly despite the annotation, so a null listener fails at construction
        // rather than later when a result or error is delivered.
        if (listener == null) {
            throw new NullPointerException("Request construct unetListener cannot be null!!!");
        }
        this.moduleId = moduleId;
        this.eid = eid;

        this.connectTimeout = 20000;
        this.readTimeout = 10000;
        // A negative maxRetry is ignored and leaves 0, so at least one attempt is always made.
        this.maxRetry = 0;
        if (maxRetry >= 0) {
            this.maxRetry = maxRetry;
        }
        this.redirectListener = new RedirectHandler();
        this.listener = listener;
    }

    @NonNull
    public abstract ServerUrl createConfig();

    @NonNull
    public abstract ResponseParser<T> createParser();

    /**
     * 返回要发送的 POST 数据
     *
     * @return POST 数据
     * @throws UnsupportedEncodingException 编码失败
     */
    public abstract byte[] getPostData() throws UnsupportedEncodingException;

    /**
     * Selects the traffic counter category in countTraffic; only values 1 to 4 are counted, any
     * other value is skipped with a warning.
     */
    public abstract int getRequestType();

    /**
     * Inner class so it can reach the enclosing request's listener.
     */
    public class RedirectHandler implements Dispatcher.RedirectListener {
        @Override
        public void onRedirect() {
            listener.onError(300, "response code is 300");
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static entry point used by the dispatched task; the raw type lets it accept a request of any
     * result type.
     */
    public static String executeRequest(HttpRequest request) throws NetworkException {
        return request.doRequest();
    }

    /**
     * Picks the ver parameter from the same flag that turns on encryption in doRequest: off gives
     * ver=2, on without extra payload gives ver=3, on with extra payload gives ver=4 plus key and
     * iv. Example: "...?mid=m" with extra payload becomes "...?mid=m&ver=4&key=<encoded
     * key>&iv=<URL-encoded Base64 of the extra payload>"; Base64.DEFAULT ends with a newline,
     * which encodes as %0A.
     */
    public final @NonNull String appendVersionParams(String baseUrl, ReportPayload reportPayload) {
        String version;
        if (config.isCacheEnabled()) {
            if (reportPayload.getExtraPayload() == null) {
                version = baseUrl.concat("&ver=3");
            } else {
                version = baseUrl.concat("&ver=4");
                try {
                    version = version.concat("&key=")
                            .concat(URLEncoder.encode(SecUtils.getEncodeKey(), "UTF-8"))
                            .concat("&iv=")
                            .concat(URLEncoder.encode(Base64.encodeToString(reportPayload.getExtraPayload(), Base64.DEFAULT), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LogUtil.e(TAG, "url encode error", e);
                    // Rethrown unchecked; inside doRequest it lands in the generic catch and leads
                    // to a retry.
                    throw new RuntimeException("url encode error");
                }
            }
        } else {
            version = baseUrl.concat("&ver=2");
        }
        return version;
    }

    /**
     * Counting is skipped entirely while the module is fused.
     */
    public final void countTraffic(int trafficSize) {
        if (FuseManager.getInstance().isFusing(moduleId)) {
            LogUtil.d(TAG, moduleId + " is fusing, can not countTraffic");
            return;
        }
        int requestType = -1;
        // maps the request type to the traffic counter's type
        switch (getRequestType()) {
            case 1:
                requestType = 1;
                break;
            // Example: request type 2 is counted under counter type 0, and type 3 under counter
            // type 4.
            case 2:
                requestType = 0;
                break;
            case 3:
                requestType = 4;
                break;
            case 4:
                requestType = 5;
                break;
            default:
                LogUtil.w(TAG, "do not support this type httpRequest yet!");
                return;
        }
        TrafficCounter.countTraffic(moduleId, trafficSize, requestType);
    }

    /**
     * Only URLs starting with "https" are cast to HttpsURLConnection; a host-specific socket
     * factory is installed before any I/O on the connection.
     */
    public final void configureSsl(String url, HttpURLConnection conn) {
        if (!TextUtils.isEmpty(url) && url.startsWith("https")) {
            HttpsURLConnection https = (HttpsURLConnection) conn;
            String host = https.getURL().getHost();
            https.setHostnameVerifier(SslFactories.defaultHostnameVerifier());
            https.setSSLSocketFactory(SslFactories.getSocketFactory(host));
        }
    }

    /**
     * Content-Type comes from config.getName(); caching is disabled both by header and on the
     * connection.
     */
    public final void applyConnectionSettings(HttpURLConnection conn) {
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
        conn.setRequestProperty("Content-Type", config.getName());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setUseCaches(false);
    }

    public String buildUrl(String url, ReportPayload reportPayload) {
        // Chooses & or ? so an existing query string is extended rather than broken.
        if (url.contains("?")) {
            url = url.concat("&mid=");
        } else {
            url = url.concat("?mid=");
        }
        url = url.concat(moduleId);
        if (eid != null) {
            url = url.concat("&eid=").concat(URLEncoder.encode(eid));
        }

        if (config.isVerified()) {
            url = url.concat("&fq=1");
        }

        if (url.startsWith(ConfigManager.getConfigUrl())
                || url.startsWith(ConfigManager.getFnkConfigUrl())) {
            url = url.concat("&ver=").concat(101 + "");
        } else {
            url = appendVersionParams(url, reportPayload);
        }
        return url;
    }

    /**
     * Reads the whole body as lines joined without separators, gunzipping when Content-Encoding is
     * gzip; readSize is only logged and is -1 when the server sends no length.
     */
    public final String readResponse(HttpURLConnection conn) throws IOException {
        int readSize;
        InputStream is = null;
        InputStreamReader inr = null;
        GZIPInputStream gis = null;
        BufferedReader reader = null;
        try {
            readSize = conn.getContentLength();
            is = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                gis = new GZIPInputStream(is);
                inr = new InputStreamReader(gis);
            } else {
                inr = new InputStreamReader(is);
            }
            reader = new BufferedReader(inr);
            StringBuilder sb = new StringBuilder();
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                sb.append(tempLine);
            }
            LogUtil.i(TAG, "getResponseData, size = " + readSize + " read size = " + sb.length());
            return sb.toString();
        } finally {
            // Each stream is closed on its own because any of them may still be null if setup
            // failed partway.
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(inr);
            IoUtil.closeQuietly(gis);
            IoUtil.closeQuietly(is);
        }
    }

    /**
     * @return 请求结果
     * @throws NetworkException 调用失败时抛出异常
     */
    public final String doRequest() throws NetworkException {
        // Each loop pass is one attempt that rebuilds body and URL from scratch, so getPostData
        // must yield usable data on every call. Only HTTP 200 returns; NetworkException, encoding,
        // SSL, timeout and assertion failures end the loop at once, while other exceptions and
        // non-200 statuses fall through to a retry. Example: with maxRetry 2, attempts run with
        // count 0, 1 and 2, then count 3 exceeds 2 and code 1 is thrown.
        String responseData = null;
        String urlStr;
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;
        OutputStream os = null;
        byte[] datas;
        ReportPayload reportPayload = null;
        int count = 0;
        while (true) {
            try {
                if (count > 0) {
                    LogUtil.d(TAG, "request retry time: " + count);
                }
                urlStr = config.getUrl();
                datas = this.getPostData();
                // An empty or null body is reported with code 6 and never retried.
                if (datas == null || datas.length == 0) {
                    throw new NetworkException(6, "GET POST DATA EMPTY!");
                }
                // Compression is tied to config.isDebug(); a null result from ZipUtil is reported
                // with code 7.
                if (config.isDebug()) {
                    // 压缩使用
                    datas = ZipUtil.compress(datas);
                }
                if (datas == null) {
                    LogUtil.e(TAG, "compress error!!!");
                    throw new NetworkException(7, "COMPRESS ERROR!!");
                }

                // The encrypted payload replaces the body, and reportPayload is kept so buildUrl
                // can add ver 3 or 4 with key and iv.
                if (config.isCacheEnabled()) {
                    reportPayload = EncryptUtil.encrypt(datas, moduleId);
                    datas = reportPayload.getPayload();
                }
                // 使用URLConnection做网络请求
                urlStr = buildUrl(urlStr, reportPayload); // append mid eid params

                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.d(TAG, "request: " + urlStr);
                }

                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();

                configureSsl(urlStr, conn);
                conn.setRequestMethod("POST");
                applyConnectionSettings(conn);
                // The body is written and flushed before the status is read, since getResponseCode
                // completes the exchange.
                os = conn.getOutputStream();
                bos = new BufferedOutputStream(os);
                bos.write(datas);
                bos.flush();
                LogUtil.i(TAG, "traffic used " + datas.length + " Bytes");
                // Request bytes are counted after compression and encryption and before the status
                // is known, so failed attempts are counted too.
                countTraffic(datas.length);

                int statusCode = conn.getResponseCode();
                LogUtil.i(TAG, "response statusCode = " + statusCode);
                if (statusCode == 200) {
                    responseData = readResponse(conn);
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "response = " + responseData);
                    }
                    // Response traffic is the default-charset byte length of the decoded text, not
                    // the wire size.
                    countTraffic(responseData.getBytes().length);
                    return responseData;
                }
            } catch (NetworkException e) {
                // Rethrown unchanged so codes 6 and 7 reach the caller without a retry.
                throw e;
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException(6, "GET DATA ERROR!!");
            } catch (SSLException e) {
                // 不需要再重试，抛出异常
                throw new NetworkException(2, e.getMessage());
            } catch (SocketTimeoutException e) {
                LogUtil.e(TAG, "doRequest timeout." + e.getMessage());
                // Timeouts are reported with code 1 and not retried.
                throw new NetworkException(1, "Http timeout!!");
            } catch (AssertionError e) {
                LogUtil.e(TAG, "doRequest AssertionError.", e);
                throw new NetworkException(8, "Http assertion error");
            } catch (Exception e) {
                // Besides a non-200 status, this is the only path that leads to another attempt.
                LogUtil.e(TAG, "doRequest error.", e);
            } finally {
                // Runs after every attempt, including the successful return, so each retry opens a
                // new connection.
                IoUtil.closeQuietly(bos);
                IoUtil.closeQuietly(os);
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        // mute
                    }
                }
            }
            count++;
            if (count > maxRetry) {
                // Code 1 is shared with timeouts, so the two cannot be told apart by code alone.
                throw new NetworkException(1, "retry max error!");
            }
        } // while 循环
    }

    /**
     * 业务方执行request，只要调用这个就可以了
     */
    public void send() {
        // This is the required entry point, since it fills config and parser, which doRequest and
        // buildUrl read.
        config = createConfig();
        // Returns without notifying the listener, unlike the two checks below.
        if (config == null) {
            LogUtil.e(TAG, " params illegal! plz check! ");
            return;
        }
        parser = createParser();
        // isLegalModuleId
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "moduleId illegal!");
            listener.onError(3, "moduleId illegal!");
            return;
        }

        // isFusing || Tracker enable
        if (!ConfigUtils.canRequestConfig(moduleId)) {
            LogUtil.e(TAG, "is fusing or tracker not enable");
            listener.onError(3, "is fusing or tracker not enable");
            return;
        }

        // All outcomes of the request, including exceptions, are delivered through listener from
        // inside this task.
        Dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = executeRequest(HttpRequest.this);
                    JSONObject json = new JSONObject(response);
                    // A missing code field defaults to 0, which is not 200 and is therefore
                    // reported as an error.
                    int resultCode = json.optInt("code", 0);
                    LogUtil.i(TAG, this + " " + "response code = " + resultCode);
                    // The JSON code is compared with 200 separately from the HTTP status already
                    // checked in doRequest.
                    if (resultCode != HttpURLConnection.HTTP_OK) {
                        listener.onError(resultCode, "response code is " + resultCode);
                        return;
                    }
                    listener.onResult(parser.parse(json));
                } catch (NetworkException e) {
                    LogUtil.e(TAG, "request error: " + e.getMessage());
                    listener.onError(e.getErrorCode(), e.getMessage());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "parse response error: ", e);
                    // A body that is not valid JSON is reported with code 1.
                    listener.onError(1, e.getMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, "request unexpected error: ", e);
                    // Any other failure, including one thrown by the parser, is reported with code
                    // 4.
                    listener.onError(4, e.getMessage());
                }
            }
        }, redirectListener);
    }
}
