/*
 * Sends one HTTP GET or POST described by a UrlConfig, retries failed attempts, and hands the
 * parsed reply or an error code to a NetListener. request() drives the flow on the calling thread:
 * doRequest builds a fresh connection per attempt through buildUrlConnection, which pulls
 * parameters from the subclass's buildParam, and on HTTP 200 reads the body with getResponseData.
 * The body then goes through mParser, which this class never assigns, so a subclass must set it
 * before request() runs with a listener. Failures surface as NetworkException codes 1 (no
 * connection built), 2 (TLS error) or 3 (attempts used up).
 */
package com.vivo.vcodecommon.net;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

/**
 * 请求数据的基类，这个类负责请求服务器返回一个 response
 *
 * @param <T> 解析后的响应数据类型
 */
public abstract class BaseRequest<T> {

    private static final String TAG = RuleUtil.genTag(BaseRequest.class);

    protected ResponseParser<T> mParser;

    protected NetListener<T> mNetListener;

    protected UrlConfig mUrlConfig;

    /**
     * Milliseconds, applied to both connect and read; the constructors keep 10000 unless given a
     * positive value.
     */
    private int mTimeout = 10000;

    /**
     * Counts retries after the first attempt, so the default 1 allows two attempts in total; a
     * non-positive constructor value keeps the default.
     */
    private int mMaxRetryTimes = 1;

    /**
     * Called again on every attempt; for GET its map becomes the query string, for POST the
     * request body.
     */
    protected abstract Map<String, String> buildParam();

    /**
     * 构造方法
     *
     * @param config Url 配置对象 包含 全路径Url等信息
     * @param listener 返回数据接口
     */
    public BaseRequest(UrlConfig config, NetListener<T> listener) {
        this(config, 10 * 1000, 1, listener);
    }

    /**
     * 构造方法
     *
     * @param config Url 配置对象 包含 全路径Url等信息
     * @param timeout 超时时间
     * @param maxRetryTimes 请求最大重试次数，至少请求一次
     * @param listener 返回数据接口
     */
    public BaseRequest(UrlConfig config, int timeout, int maxRetryTimes, NetListener<T> listener) {
        mUrlConfig = config;
        if (timeout > 0) {
            mTimeout = timeout;
        }
        if (maxRetryTimes > 0) {
            mMaxRetryTimes = maxRetryTimes;
        }
        mNetListener = listener;
    }

    /**
     * 构建网络连接的默认属性
     *
     * @param conn HttpURLConnection
     */
    private void buildConnectionProperty(HttpURLConnection conn) {
        conn.setConnectTimeout(mTimeout);
        conn.setReadTimeout(mTimeout);
        String agent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) "
                + "Gecko/20100115 Firefox/3.6";
        conn.setRequestProperty("User-Agent", agent);
        conn.setRequestProperty("Content-Type", mUrlConfig.getContentType());
        // Advertises gzip; getResponseData checks Content-Encoding and unwraps the body with
        // GZIPInputStream when the server uses it.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setUseCaches(false);
    }

    /**
     * 构建自定义的HttpURLConnection
     *
     * @return 返回构建完成的HttpURLConnection
     * @throws IOException IOException
     */
    private HttpURLConnection buildUrlConnection() throws IOException {
        HttpURLConnection conn = null;
        // Any method other than GET or POST leaves conn null, which doRequest turns into
        // NetworkException(1) without retrying.
        if (UrlConfig.HttpMethod.GET.equals(mUrlConfig.getMethod())) {
            String url = NetParams.combineUrl(mUrlConfig.build(), buildParam());
            URL connectUrl;
            connectUrl = new URL(url);
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setRequestMethod("GET");
            buildConnectionProperty(conn);
        } else if (UrlConfig.HttpMethod.POST.equals(mUrlConfig.getMethod())) {
            String url = mUrlConfig.build();
            URL connectUrl;
            connectUrl = new URL(url);
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setRequestMethod("POST");
            buildConnectionProperty(conn);
            OutputStream output = null;
            try {
                // The output stream is opened only after buildConnectionProperty, since request
                // headers can no longer be changed once the body is being written.
                output = conn.getOutputStream();
                String params = NetParams.map2String(buildParam());
                LogUtil.i(TAG, "post param: " + params);
                // map2String URL-encodes keys and values, so the body is ASCII and the platform
                // default charset of getBytes does not alter it.
                output.write(params.getBytes());
                output.flush();
            } finally {
                IoUtil.closeQuietly(output);
            }
        }
        return conn;
    }

    /**
     * 执行请求并获得请求结果： 若请求返回失败状态则会重复请求mMaxRetryTimes
     * 如果请求返回成功，则直接返回成功,并不判断是否有其他错误 如果在请求mMaxRetryTimes后，仍未成功，抛出NetworkException异常
     * 当捕获NetworkException，请求结束，不再请求， 只打印异常日志，通知监听者该异常
     *
     * @return String 服务器返回的响应数据
     */
    private String doRequest() {
        int retry = 0;
        while (true) {
            LogUtil.d(TAG, "request retry time: " + retry);
            try {
                HttpURLConnection conn = buildUrlConnection();
                if (conn == null) {
                    // 抛出异常跳出循环，不再执行轮询操作
                    throw new NetworkException(1);
                }
                // getResponseCode sends the request and waits for the status; any status other
                // than 200 falls through to the retry check without reading the body.
                int statusCode = conn.getResponseCode();
                LogUtil.i(TAG, "request statusCode = " + statusCode + " thread id:" + Thread
                        .currentThread().getId());
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String response = getResponseData(conn);
                    LogUtil.d(TAG, "response: " + response);
                    return response;
                }
            } catch (SSLException e) {
                // 抛出异常跳出循环，不再执行轮询操作
                throw new NetworkException(2,
                        e.getMessage());
            } catch (NetworkException e) {
                // 抛出异常跳出循环，不再执行轮询操作
                throw e;
            } catch (Exception e) {
                // IO errors such as timeouts or refused connections are only logged here and then
                // count as one failed attempt.
                LogUtil.e(TAG, "doRequest error.", e);
            }

            // 已重试次数
            if (retry++ >= mMaxRetryTimes) {
                // retry is compared before it grows: with mMaxRetryTimes 1, the first failure sees
                // 0 and loops, the second sees 1 and throws code 3.
                throw new NetworkException(3);
            }
        }
    }

    /**
     * 通过已经构建的HttpURLConnection获得响应数据
     *
     * @param httpURLConnection HttpURLConnection
     * @return String
     * @throws IOException IOException
     */
    private String getResponseData(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;

        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        GZIPInputStream gzInputStream = null;

        StringBuilder stringBuilder = null;
        try {
            int size = httpURLConnection.getContentLength();
            LogUtil.i(TAG, "getResponseData, size = " + size);
            inputStream = httpURLConnection.getInputStream();

            String contentEncoding = httpURLConnection.getContentEncoding();
            if (contentEncoding != null && contentEncoding.toLowerCase().equals("gzip")) {
                gzInputStream = new GZIPInputStream(inputStream);
                inputStreamReader = new InputStreamReader(gzInputStream);
            } else {
                // Without a charset argument the reader decodes the bytes with the platform
                // default charset.
                inputStreamReader = new InputStreamReader(inputStream);
            }

            reader = new BufferedReader(inputStreamReader);
            stringBuilder = new StringBuilder();
            String tempString;

            // readLine strips line endings, so a body "a\nb" comes back as "ab".
            while ((tempString = reader.readLine()) != null) {
                stringBuilder.append(tempString);
            }

            LogUtil.i(TAG, "getResponseData, read size = " + stringBuilder.length());
            return stringBuilder.toString();
        } finally {
            // Closes from the outermost wrapper inward, and runs even when reading failed.
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(inputStreamReader);
            IoUtil.closeQuietly(gzInputStream);
            IoUtil.closeQuietly(inputStream);
        }
    }

    /**
     * 请求处理接口
     */
    public void request() {
        try {
            String response = doRequest();
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.d(TAG, " response = " + response);
            }
            if (response == null) {
                if (mNetListener != null) {
                    mNetListener.onFailed(3);
                }
                return;
            }
            if (mNetListener != null) {
                // Runs only when a listener exists; mParser must be non-null here, and an
                // exception thrown by parse leaves this method, since only NetworkException is
                // caught.
                T parseResuest = mParser.parse(response);
                mNetListener.onSuccess(parseResuest);
            }
        } catch (NetworkException e) {
            LogUtil.e(TAG, "request error: ", e);
            if (mNetListener != null) {
                // Forwards the code raised in doRequest: 1, 2 or 3.
                mNetListener.onFailed(e.getErrorCode());
            }
        }
    }
}
