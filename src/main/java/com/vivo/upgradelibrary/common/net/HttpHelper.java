/*
 * Opens HTTPS POST connections with the body already written, and reads their responses as text.
 * Callers first call openPost, which sets headers and timeouts and sends the body, then check the
 * status with isResponseCodeOk and pass the connection to readResponse. Every failure inside
 * openPost is logged and rethrown unchanged through sneakyThrow, so an UnknownHostException
 * reaches callers that retry over fallback addresses, while readResponse turns failures into null.
 */
package com.vivo.upgradelibrary.common.net;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpHelper {
    /**
     * Only 4xx and 5xx codes count as failures; anything else, such as 302 or -1, is treated as
     * OK.
     */
    public static boolean isResponseCodeOk(int code) {
        if ((code >= 400) && (code <= 499)) {
            return false;
        }
        if ((code >= 500) && (code <= 599)) {
            return false;
        }
        return true;
    }

    public static HttpsURLConnection openPost(URL url, String body, String host) throws UnknownHostException {
        // Uses 45-second connect and read timeouts and form-encoded content.
        return openPost(url, body, 45000, 45000, host, "application/x-www-form-urlencoded");
    }

    public static HttpsURLConnection openPost(URL url, String body, int connectTimeout, int readTimeout, String host, String contentType) throws UnknownHostException {
        final String TAG = "DefaultUrlConnectionHelper";
        // Zero or negative timeouts fall back to 10 seconds.
        if (connectTimeout <= 0) {
            connectTimeout = 10000;
        }
        if (readTimeout <= 0) {
            readTimeout = 10000;
        }
        LogUtils.info(TAG, "url host is " + url);

        HttpsURLConnection connection;
        try {
            // Content-Length is taken from the bytes actually written, encoded with the platform
            // default charset.
            byte[] bodyBytes = body.getBytes();
            // The cast requires an https URL; for any other scheme the ClassCastException is
            // rethrown like other failures.
            connection = (HttpsURLConnection)url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            // With a host given, the URL may point at an IP address, so the Host header and
            // certificate check use the original host name instead.
            if (!TextUtils.isEmpty(host)) {
                connection.setRequestProperty("Host", host);
                connection.setHostnameVerifier(new HostMatchVerifier(host));
                connection.setSSLSocketFactory(new HostSslSocketFactory(connection));
            }

            // Writing the body here sends the request, so the caller only reads the response.
            OutputStream out = connection.getOutputStream();

            out.write(bodyBytes);
            out.flush();
            out.close();
        }
        catch (Exception ex) {
            LogUtils.error(TAG, "getURLConnection error.", ex);
            throw sneakyThrow(ex);
        }
        return connection;
    }

    public static String readResponse(HttpURLConnection connection) {
        BufferedReader bufferedReader = null;
        InputStreamReader streamReader = null;
        InputStream inputStream = null;
        final String TAG = "DefaultUrlConnectionHelper";
        try
        {
            int contentLength = connection.getContentLength();
            // Refuses responses whose declared length is 1 MiB (1048576 bytes) or more; an unknown
            // length of -1 passes.
            if (contentLength >= 1048576)
            {
                LogUtils.info(TAG, "getResponseData, content length = " + contentLength + ", beyond max size" + 1048576 + ", illegal size, abort.");
                return null;
            }
            inputStream = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            // The request asked for gzip, so a gzip-encoded body is unpacked here.
            if ((contentEncoding != null) && (contentEncoding.equalsIgnoreCase("gzip"))) {
                streamReader = new InputStreamReader(new GZIPInputStream(inputStream));
            } else {
                streamReader = new InputStreamReader(inputStream);
            }
            bufferedReader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Line breaks are dropped, so a multi-line body comes back as one string.
                builder.append(line);
            }
            LogUtils.info(TAG, "getResponseData, read size = " + builder.length());
            return builder.toString();
        }
        catch (Exception ex) {
            LogUtils.error(TAG, "readResponseData error.", ex);
            return null;
        }  finally {
            // Close errors are ignored so the result already chosen is still returned.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (streamReader != null) {
                    streamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * Uses 10-second timeouts and no host override. A host that cannot be resolved throws
     * UnknownHostException, which callers answer by retrying over the HTTP-DNS addresses.
     */
    public static HttpURLConnection openPost(String urlStr, String body) throws UnknownHostException {
        try {
            URL url = new URL(urlStr);
            return openPost(url, body, 10000, 10000, "", "application/x-www-form-urlencoded");
        }
        catch (Throwable throwable) {
            // A malformed URL string is rethrown unchecked as well.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the erased type T lets a checked exception pass the compiler, and the
        // RuntimeException return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
