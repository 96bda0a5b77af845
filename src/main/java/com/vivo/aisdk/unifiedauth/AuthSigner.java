/*
 * Signs gateway HTTP requests. It builds a canonical string from the method, path, sorted and
 * URL-encoded query parameters, app id, timestamp in seconds and three lowercase headers, computes
 * HMAC-SHA256 over it with the app key, and Base64-encodes the result. The three signRequest
 * overloads chain: one supplies the current time, the next a generated nonce, and the full version
 * does the work. canonicalize builds both the query string (sorted, URL-encoded, joined with '&'
 * and '=') and the header block (insertion order, unchanged, joined with newlines and ':'). When a
 * header map is supplied, the signed values and the signature are written into it for sending.
 */
package com.vivo.aisdk.unifiedauth;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名生成规则
 *
 <pre>
 Signature = base64_encode(HMACSHA256(AppKey, Canonical-Request))
 Canonical-Request = "[Request-Method]\n" +
                    "[Request-URI]\n" +
                    "[Canonical-Query-String]\n" +
                    "[APP-ID]\n" +
                    "[TIMESTAMP]\n" +
                    "[Canonical-Headers]"
 Request-Method: request method
 Request-URI: path
 Canonical-Query-String:    url query params sort by key, URL-encode
 APP-ID: see HEADER_APP_ID
 TIMESTAMP: second
 Canonical-Headers: lowercase app-id, timestamp, nonce headers in this order, key+':'+value joined by '\n'
 </pre>
 */

public class AuthSigner {

    private static final String HEADER_APP_ID = "X-AI-GATEWAY-APP-ID";
    private static final String HEADER_TIMESTAMP = "X-AI-GATEWAY-TIMESTAMP";
    private static final String HEADER_NONCE = "X-AI-GATEWAY-NONCE";

    /**
     * Evaluates to the three lowercase header names joined by ';', in the same order in which they
     * are signed.
     */
    private static final String SIGNED_HEADER_NAMES = join(";",
        HEADER_APP_ID.toLowerCase(),
        HEADER_TIMESTAMP.toLowerCase(),
        HEADER_NONCE.toLowerCase()
        );

    /**
     * 请求签名，具体规则参见类描述
     * 当前时间戳为进行签名的参数
     * @param appId 分配的AppId
     * @param appKey 分配的AppKey
     * @param method 请求方法
     * @param uri 请求路径
     * @param urlParams URL参数
     * @param genHeaders 签名过程产生的Header
     * @return 签名，使用Base64编码
     * @throws AuthSigException
     */
    public static String signRequest(String appId, String appKey, String method, String uri
        , Map<String, String> urlParams, Map<String, String> genHeaders) throws AuthSigException {

        // Passes milliseconds; the full overload divides them by 1000.
        return signRequest(appId, appKey, method, uri, urlParams, genHeaders, System.currentTimeMillis());
    }
    /**
     * 带时间戳的请求签名
     * @param appId 分配的AppId
     * @param appKey 分配的AppKey
     * @param method 请求方法
     * @param uri 请求路径
     * @param urlParams URL参数
     * @param genHeaders 签名过程产生的Header
     * @param timestamp 当前时间
     * @return 签名，使用Base64编码
     * @throws AuthSigException
     */
    public static String signRequest(String appId, String appKey, String method, String uri
            , Map<String, String> urlParams, Map<String, String> genHeaders, long timestamp) throws AuthSigException {

        // A fresh nonce is generated on every call. Passing a fixed timestamp and nonce to the
        // last overload makes the signature reproducible.
        return signRequest(appId, appKey, method, uri, urlParams, genHeaders, timestamp, NonceUtils.generateNonce(10));
    }
    /**
     * 对任意的Http请求签名，不限定请求的方法，可以是GET、POST、PUT、DELETE
     * @param appId 分配的AppId
     * @param appKey 分配的AppKey
     * @param method 请求方法
     * @param uri 请求路径
     * @param urlParams URL参数
     * @param genHeaders 签名过程产生的Header
     * @param timestamp 当前时间
     * @param nonceStr 随机字符串
     * @return 签名，使用Base64编码
     * @throws AuthSigException
     */
    public static String signRequest(String appId, String appKey, String method, String uri
            , Map<String, String> urlParams, Map<String, String> genHeaders, long timestamp, String nonceStr) throws AuthSigException {
        // An empty appId, appKey, uri or nonce is rejected with AuthSigException before any
        // hashing is done.
        if(TextUtils.isEmpty(appId)){
            throw new AuthSigException("empty appId");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new AuthSigException("empty appKey");
        }
        if (TextUtils.isEmpty(uri)) {
            throw new AuthSigException("empty uri");
        }
        if (TextUtils.isEmpty(nonceStr)) {
            throw new AuthSigException("empty nonceStr");
        }

        // Sorted by key, with each key and value URL-encoded: {b:"x y", a:"1"} becomes
        // "a=1&b=x+y". A null or empty map gives "".
        String params = canonicalize(true, "&", "=", urlParams, URL_ENCODER);
        // Truncates to whole seconds, so 1234567 ms gives "1234". The same string goes into both
        // the canonical request and the returned headers, so the two agree.
        String timestampStr = Long.toString(timestamp / 1000);
        // LinkedHashMap keeps insertion order, and canonicalize(false, ...) relies on it to emit
        // app-id, timestamp and nonce in the documented order. Reordering these puts would change
        // the signature.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put(HEADER_APP_ID.toLowerCase(), appId);
        headers.put(HEADER_TIMESTAMP.toLowerCase(), timestampStr);
        headers.put(HEADER_NONCE.toLowerCase(), nonceStr);

        // Six parts joined by newlines, for example
        // "GET\n/p\na=1\nID\n1234\nx-ai-gateway-app-id:ID\nx-ai-gateway-timestamp:1234\nx-ai-gateway-nonce:N".
        // The header block contributes newlines of its own.
        String cannonicalRequest = join("\n",
                method, uri, params, appId, timestampStr,
                canonicalize(false, "\n", ":", headers, IDENTITY_CONVERTER));

        byte[] sig;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Key and message bytes come from String.getBytes() with the platform default charset.
            // A missing algorithm or a bad key is wrapped in AuthSigException.
            mac.init(new SecretKeySpec(appKey.getBytes(), "HmacSHA256"));
            sig = mac.doFinal(cannonicalRequest.getBytes());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new AuthSigException(e);
        }

        // NO_WRAP keeps the signature on one line, since it is sent as a header value.
        String sigStr = Base64.encodeToString(sig, Base64.NO_WRAP);

        // Header names here keep their uppercase form; only the signed copies were lowercased.
        // With a null map this step is skipped and only the signature is returned.
        if (genHeaders != null) {
            genHeaders.put(HEADER_APP_ID, appId);
            genHeaders.put(HEADER_TIMESTAMP, timestampStr);
            genHeaders.put(HEADER_NONCE, nonceStr);
            genHeaders.put("X-AI-GATEWAY-SIGNED-HEADERS", SIGNED_HEADER_NAMES);
            genHeaders.put("X-AI-GATEWAY-SIGNATURE", sigStr);
        }
        return sigStr;
    }

    /**
     * 健值对拼接和排序
     * @param sort 是否进行按Key升序排列
     * @param entrySeperator 多个健值对之间的分隔符
     * @param kvSeperator 键值分隔符
     * @param kvs 健值对
     * @param converter 健和值的转换，通常用于进行URL编码
     * @throws AuthSigException
     */
    public static String canonicalize(boolean sort, CharSequence entrySeperator, CharSequence kvSeperator
            , Map<String, String> kvs, Converter<CharSequence, String> converter) throws AuthSigException {

        // With sort set, a TreeMap is used as given in its own order, any other map is copied into
        // a TreeMap for ascending key order, and null becomes an empty map. Without sort, the
        // map's iteration order is kept and null stays null.
        Map<String, String> sorted;
        if(sort){
            if(kvs == null){
                sorted = Collections.emptyMap();
            } else if(kvs instanceof TreeMap){
                sorted = kvs;
            } else {
                sorted = new TreeMap<>(kvs);
            }
        } else {
            sorted = kvs;
        }

        List<String> list = new ArrayList<>();
        // A null map leaves the list empty, so the result is "" rather than null.
        if(sorted != null){
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                String e = join(kvSeperator,
                        converter.convert(entry.getKey()),
                        converter.convert(entry.getValue()));
                list.add(e);
            }
        }
        String joined = join(entrySeperator, list);

        return joined;
    }

    /**
     * Uses form encoding in UTF-8: a space becomes '+', and any '=' or '&' inside a key or value
     * is percent-encoded, so it cannot be confused with the separators.
     */
    static final Converter<CharSequence, String> URL_ENCODER = new Converter<CharSequence, String>() {
        @Override
        public String convert(CharSequence c) throws AuthSigException {
            try {
                return URLEncoder.encode(c.toString(), StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                throw new AuthSigException(e);
            }
        }
    };

    /**
     * Returns the text unchanged; the header block uses it.
     */
    static final Converter<CharSequence, String> IDENTITY_CONVERTER = new Converter<CharSequence, String>() {
        @Override
        public String convert(CharSequence t) throws AuthSigException {
            return t.toString();
        }
    };

    /**
     * Lets a conversion throw AuthSigException, which canonicalize passes on to signRequest.
     */
    public interface Converter<T, R> {
        R convert(T t) throws AuthSigException;
    }

    /**
     * Puts the delimiter only between items: join(";", "a", "b", "c") gives "a;b;c", a single item
     * comes back alone, and a null array gives null.
     */
    private static String join(CharSequence delimiter, CharSequence... ss) {
        if (ss != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ss.length; ++i) {
                if (i > 0) {
                    sb.append(delimiter);
                }
                sb.append(ss[i]);
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Same joining over an Iterable. An empty list gives "", which is how an empty query string
     * comes about.
     */
    private static String join(CharSequence delimiter, Iterable<? extends CharSequence> ss) {
        if (ss != null) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (CharSequence s : ss) {
                if (i > 0) {
                    sb.append(delimiter);
                }
                sb.append(s);
                ++i;
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Turns each byte into two lowercase hex digits, high nibble first. The & 0xFF stops sign
     * extension, so byte -1 becomes 255 and then "ff", while 0x0A becomes "0a".
     */
    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_DIGITS[v >>> 4];
            chars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }
}
