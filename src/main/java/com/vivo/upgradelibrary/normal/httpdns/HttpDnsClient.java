/*
 * Resolves a host name to IP addresses by POSTing a signed JSON request to one of several HTTPS
 * resolver endpoints and reading back an "ips" array. resolveIps drives the flow: getServerUrls
 * turns the shared serverIps string into endpoint URLs, buildRequestBody builds the body, and each
 * attempt goes through HttpHelper.openPost, readStream and parseIps. serverIps is public mutable
 * state that other code can overwrite, and a null value switches resolution off.
 */
package com.vivo.upgradelibrary.normal.httpdns;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.net.HttpHelper;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * httpDns处理工具类：解析操作
 */
public final class HttpDnsClient {
    /**
     * httpdns服务IP
     */
    public static String serverIps = new String(Base64.decode("WzE4Mi45Mi4yMTAuMTEzLDM5LjEwNS42Ljc4XQ==", 0));

    /**
     * 获取httpDns服务地址
     *
     * @return List<String>
     */
    private static List<String> getServerUrls() {
        // 禁用httpDns
        if (serverIps == null) {
            // A null serverIps disables resolution; resolveIps treats the null list as no
            // endpoints and returns null.
            return null;
        }
        List<String> urlList = new ArrayList<>();
        try {
            // serverIps must be a JSON array string; a parse failure is logged and falls through
            // to the built-in fallback endpoints below.
            JSONArray jsonArray = new JSONArray(serverIps);
            for (int i = 0; i < jsonArray.length(); i++) {
                String string = jsonArray.getString(i);
                // Entries that are not plain IP addresses are skipped, so an array of host names
                // yields no URLs.
                if (DeviceRegionUtils.isIpAddress(string)) {
                    urlList.add("https://" + string + "/index");
                }
            }
        } catch (Exception e) {
            LogUtils.e("HttpDnsUtils", e.getMessage());
        }
        // Reached when the array was empty, unparseable or held no valid IP, so two built-in
        // addresses are still tried.
        if (urlList.isEmpty()) {
            urlList.add("https://" + new String(Base64.decode("MTgyLjkyLjIxMC4xMTM=", 0)) + "/index");
            urlList.add("https://" + new String(Base64.decode("MzkuMTA1LjYuNzg=", 0)) + "/index");
        }
        return urlList;
    }

    /**
     * 解析IP列表
     *
     * @param str 响应内容
     * @return List<String> IP列表
     */
    private static List<String> parseIps(String str) {
        List<String> ipList = null;
        try {
            // A missing or non-array "ips" field gives null rather than an empty list, and
            // resolveIps checks for both.
            JSONArray ipArray = new JSONObject(str).optJSONArray("ips");
            if (ipArray != null) {
                ipList = new ArrayList<>();
                for (int i = 0; i < ipArray.length(); i++) {
                    // String.valueOf keeps non-string elements as their text form without checking
                    // that they are addresses.
                    ipList.add(String.valueOf(ipArray.get(i)));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON leaves ipList null, so resolveIps treats the attempt as failed and
            // tries the next endpoint.
            e.printStackTrace();
        }
        return ipList;
    }

    /**
     * 构建httpDns请求体参数json字符串
     *
     * @param str 域名
     * @return String json字符串
     */
    private static String buildRequestBody(String str) {
        // Seconds since the epoch, cast to int; the same value goes into both the signed text and
        // the body, so the server can recompute the sign.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String signSource = str + "-vivo-" + timestamp;
        JSONObject jsonObject = new JSONObject();
        try {
            // The digested text is the host, a fixed separator and the timestamp joined, e.g. host
            // a.com at timestamp 100 ends with "-100".
            String digest = HashUtils.digestWithAlgorithm("SHA-256", signSource.getBytes("UTF-8"));
            jsonObject.put("query", 4);
            jsonObject.put("host", str);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("from", ModuleBridge.getInstance().getAppId());
            jsonObject.put("sign", digest);
        } catch (Exception e) {
        }
        // If hashing or a put threw, the fields added before the failure are still sent, and none
        // at all if the digest failed.
        return jsonObject.toString();
    }

    /**
     * 对域名进行httpDns解析
     *
     * @param str 域名
     * @return List<String> 解析结果IP列表
     */
    public static List<String> resolveIps(String str) {
        // A null or empty host returns null without any network call.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<String> serverUrls = getServerUrls();
        if (serverUrls != null && !serverUrls.isEmpty()) {
            int size = serverUrls.size();
            // A random start index, then stepping by one modulo size, tries each endpoint exactly
            // once; with 3 URLs and start 2 the order is 2, 0, 1.
            int index = new Random().nextInt(size);
            // The body, with its timestamp and signature, is built once and reused on every retry.
            String requestBody = buildRequestBody(str);
            // 请求httpDns服务，IP轮询
            for (int i = 0; i < size; i++) {
                try {
                    // Two 10000 timeouts are passed with a fixed host value and a JSON content
                    // type.
                    HttpsURLConnection connection = HttpHelper.openPost(new URL(serverUrls.get(index)), requestBody, 10000, 10000, "resolver.example", "application/json; charset=UTF-8");
                    int responseCode = connection.getResponseCode();
                    LogUtils.d("HttpDnsUtils", "http dns request rep:" + responseCode);
                    if (responseCode == 200) {
                        List<String> ips = parseIps(readStream(connection.getInputStream()));
                        // Only a non-empty list ends the loop; a 200 with no usable ips moves on
                        // to the next endpoint.
                        if (ips != null && !ips.isEmpty()) {
                            return ips;
                        }
                    }
                } catch (Exception e) {
                    // Network and URL errors are logged and do not stop the loop.
                    LogUtils.e("HttpDnsUtils", e.getMessage());
                }
                index = (index + 1) % size;
            }
        }
        // Null after every endpoint failed, or when serverIps disabled resolution.
        return null;
    }

    /**
     * 将响应内容读出成字符串
     *
     * @param inputStream 响应内容流
     * @return String 读出来的字符串
     * @throws IOException 读异常
     */
    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            // read returns -1 at end of stream; a 0 is also taken as the end.
            if (read <= 0) {
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                return byteArrayOutputStream.toString();
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }
}
