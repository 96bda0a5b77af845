/*
 * Wraps SecurityCryptor's native base64 encrypt and decrypt calls for app use. The constructor
 * keeps the application context and, if SdkManager is not ready, runs SecurityInit.initialize,
 * only printing a failure. The decode methods require a ready SDK, throwing 503 otherwise and 520
 * when the cryptor fails. The URL and map encoders instead return their input unchanged whenever
 * the SDK is not ready or encryption fails.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.jni.SecurityCryptor;

import java.util.HashMap;
import java.util.Map;

import util.SecurityLog;
import util.UrlUtils;
import util.VersionComparator;

/**
 * 安全加密解密工具类
 *
 */
public class SecurityCipher {

    /**
     * Set to 11 by the only constructor and never changed.
     */
    public final int cipherType;
    /**
     * Upper bound for the URL built by encodeUrl2; a longer result makes it return the original
     * url.
     */
    public int maxUrlLength = 2048;
    public Context context;

    public SecurityCipher(Context context) {
        cipherType = 11;
        if (context != null) {
            this.context = context.getApplicationContext();
            // Init is attempted only when the shared SdkManager is not yet ready, so later
            // instances reuse the earlier setup.
            if (!SdkManager.getInstance().isInited()) {
                try {
                    SecurityLog.logWarn(SdkManager.logTag, "SecurityCipher SecurityInit.initialize");
                    SecurityInit.initialize(context);
                } catch (SecurityCipherException e) {
                    // The failure is only printed, so the object is still built and later calls
                    // see isInited as false.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 解密base64片段
     *
     * @param binary 加密base64字符串串转为的二进制串
     * @throws SecurityCipherException
     */
    public byte[] decodeBinary(byte[] binary) throws SecurityCipherException {
        if (binary == null) {
            throw new SecurityCipherException("invalid input params!", 501);
        }
        // Reports code 503 for both never-initialized and failed-init states.
        if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        }
        try {
            return SecurityCryptor.nativeBase64Decrypt(binary);
        } catch (Exception e) {
            SecurityLog.logErrorWithThrowable(SdkManager.logTag, "decodeBinary", e);
            throw new SecurityCipherException(520);
        }
    }

    /**
     * 解密base64内容
     *
     * @param binary 加密的base64字符串
     * @return 明文
     * @throws SecurityCipherException
     */
    public String decodeString(String binary) throws SecurityCipherException {
        if (TextUtils.isEmpty(binary)) {
            throw new SecurityCipherException("invalid input params!", 501);
        }
        if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        }
        try {
            // The decrypted bytes are read back as UTF-8 text.
            return new String(SecurityCryptor.nativeBase64Decrypt(binary.getBytes()), "utf-8");
        } catch (Exception e) {
            SecurityLog.logErrorWithThrowable(SdkManager.logTag, "decodeString", e);
            throw new SecurityCipherException(520);
        }
    }

    /**
     * Builds baseUrl?param=<encrypted query>&jvq=1.0.9. It throws only for an empty url; every
     * other problem returns the url as given.
     */
    public String encodeUrl2(String url) throws SecurityCipherException {
        if (TextUtils.isEmpty(url)) {
            throw new SecurityCipherException("invalid input params!", 501);
        }
        if (!SdkManager.getInstance().isInited()) {
            return url;
        }
        try {
            String baseUrl = UrlUtils.stripQuery(url);
            String params = UrlUtils.buildQuery(url, null);

            // Without both a base and a query there is nothing to encrypt or rebuild, so the url
            // passes through unchanged.
            if ((TextUtils.isEmpty(params)) || (TextUtils.isEmpty(baseUrl))) {
                SecurityLog.logWarn(SdkManager.logTag, "request params(or baseUrl) of url is empty, return url!");
                return url;
            }


            // The marker jvq_type=0 is added to the plaintext before encryption, so it travels
            // inside the param value.
            params += String.format("&jvq_type=%s", new Object[]{"0"});
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(params.getBytes("utf-8"));
            if (encryptData == null) {
                SecurityLog.logError(SdkManager.logTag, "SecurityCryptor nativeBase64Encrypt failed! encryptData==null,url=" + url);
                return url;
            }
            String encodeUrl = String.format("%s?param=%s&jvq=%s", new Object[]{baseUrl, new String(encryptData), "1.0.9"});
            // For example, a rebuilt URL of 2100 characters exceeds maxUrlLength and is dropped in
            // favour of the original url.
            if ((!TextUtils.isEmpty(encodeUrl)) && (encodeUrl.length() <= maxUrlLength)) {
                return encodeUrl;
            }
            SecurityLog.logWarn(SdkManager.logTag, "encodeUrl(): url is invalid or encodeUrl > 2048!");

            return url;
        } catch (Exception e) {
            // Any exception, including an unsupported charset, degrades to the plain url rather
            // than throwing.
            SecurityLog.logErrorWithThrowable(SdkManager.logTag, "encodeUrl", e);

            return url;
        }
    }

    /**
     * Returns a new map holding only param and jvq; the caller's map is not modified and is handed
     * back when the SDK is not ready or encryption fails.
     */
    public Map<String, String> encodeUrlParams(Map<String, String> params) throws SecurityCipherException {
        if ((params == null) || (params.size() == 0)) {
            throw new SecurityCipherException("invalid input params!", 501);
        }
        if (!SdkManager.getInstance().isInited()) {
            return params;
        }
        try {
            // The key-encoding flag passed to joinParams comes from comparing the literal 1.0.9
            // against 1.1.0.
            boolean isEncodeKey = VersionComparator.compareVersions("1.0.9", "1.1.0") >= 0;

            String prefix = UrlUtils.joinParams(params, false, isEncodeKey);

            Map<String, String> params2 = new HashMap<>();

            prefix += String.format("&jvq_type=%s", new Object[]{"0"});
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(prefix.getBytes("utf-8"));
            // A null encryptData makes new String throw here, so the catch below returns the
            // original params.
            params2.put("param", new String(encryptData));
            params2.put("jvq", "1.0.9");

            return params2;
        } catch (Exception e) {
            SecurityLog.logErrorWithThrowable(SdkManager.logTag, "encodeUrlParams", e);
        }
        return params;
    }
}
