/*
 * Abstract base for sending a report body by HTTPS POST. Subclasses supply the body bytes, the
 * close routine and a flag that turns on extra debug logging. doRequest builds the URL from a
 * system property or the default, posts the body with 5-second timeouts and reads the response
 * only on status 200. Every exception is logged, not thrown, and the streams and connection are
 * closed in finally.
 */
package com.vivo.vcode.visualization;

import androidx.annotation.Keep;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import vivo.util.VLog;

@Keep
public abstract class VisualizationReport {
    public static final String POST = "POST";
    public static final String DEFAULT_ENCODED = "UTF-8";
    public static final int STATUS_CODE_OK = 200;
    public static final String TAG = "VCode/VisualizationReport";
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    public static final int DEFAULT_READ_TIMEOUT = 5000;
    public static final String URL = "https://report.example";
    public final static String CONTENT_TYPE_OCTET = "application/json";

    /**
     * Reads the whole body line by line, dropping line breaks, so "a\nb" comes back as "ab"; the
     * reader uses the platform default charset.
     */
    private String getResponseData(HttpsURLConnection connection) throws IOException {
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            VLog.i(TAG, "getResponseData, size = " + connection.getContentLength());
            in = connection.getInputStream();
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            // Closes the reader wrapper first, then the inner streams; any of them may still be
            // null if getInputStream threw.
            closeQuietly(reader);
            closeQuietly(isr);
            closeQuietly(in);
        }
    }

    public static String getSystemProperties(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class});
            // get is static, so the invoke target is null.
            value = (String) method.invoke(null, new Object[]{key});
        } catch (Exception e) {
            VLog.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }
        // A null or empty value falls back to the default, the same as a reflection failure.
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }

    public abstract byte[] getPostData() throws UnsupportedEncodingException;

    public abstract void closeQuietly(AutoCloseable closeable);

    public abstract boolean isLogSensitiveTestMode();

    public void doRequest() {
        long startTime = System.currentTimeMillis();
        OutputStream out = null;
        BufferedOutputStream bos = null;
        HttpsURLConnection connection = null;
        try {
            byte[] data = getPostData();
            // With no body, no connection is opened, but finally still runs and passes nulls to
            // closeQuietly.
            if (null == data || data.length == 0) {
                return;
            }

            // The property value must carry scheme and host only, because the port and path are
            // appended; if it is unset, the result is URL + ":10280/postData".
            String url = getSystemProperties("vcode.visual.url", URL) + ":10280/postData";
            if (isLogSensitiveTestMode()) {
                VLog.d(TAG, "request: " + url);
            }
            // A non-https URL makes this cast throw, and the generic catch below logs it.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(POST);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            connection.setRequestProperty("Content-type", CONTENT_TYPE_OCTET);
            // Redirects are not followed, so a 3xx status is treated like any other non-200 status
            // and its body is not read.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);

            out = connection.getOutputStream();
            bos = new BufferedOutputStream(out);
            bos.write(data);
            bos.flush();

            int statusCode = connection.getResponseCode();
            VLog.i(TAG, "response statusCode = " + statusCode);
            // Only a 200 response has its body read and logged; other codes are logged as numbers
            // only.
            if (statusCode == STATUS_CODE_OK) {
                String response = getResponseData(connection);
                VLog.d(TAG, "response = " + response);
            }
            if (isLogSensitiveTestMode()) {
                VLog.d(TAG, "get response spend:" + (System.currentTimeMillis() - startTime));
            }
        } catch (Exception exception) {
            // UnknownHostException is logged without a stack trace; other exceptions keep theirs.
            if (exception instanceof UnknownHostException) {
                VLog.e(TAG, "doRequest error." + exception);
            } else {
                VLog.e(TAG, "doRequest error.", exception);
            }
        } finally {
            // The buffered wrapper is closed before the raw stream it wraps.
            closeQuietly(bos);
            closeQuietly(out);
            if (connection != null) {
                try {
                    // Exceptions from disconnect are swallowed so cleanup never throws out of
                    // doRequest.
                    connection.disconnect();
                } catch (Exception ignored) {

                }
            }
        }
    }
}
