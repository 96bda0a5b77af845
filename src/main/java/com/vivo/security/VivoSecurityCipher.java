/*
 * Wraps native AES calls in a message with a header (package name, key version, encrypt type) and
 * a body, and adds string, URL and POST-parameter forms on top of the binary pair.
 * aesEncryptBinary writes key version 2, encrypt type 5 and a "jnisgmain@"-prefixed package name,
 * which are the values aesDecryptBinary checks before it decrypts. The string methods wrap the
 * binary ones in android.util.Base64 with flag 11; the URL, POST and response methods use the
 * native Base64 routines instead. Each public operation needs SdkManager to report the SDK as
 * initialized, which the constructor tries to arrange.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.security.jni.SecurityCryptor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import crypto.CryptoFactory;
import crypto.CryptoHeader;
import crypto.CryptoMessage;
import util.SecurityLog;
import util.UrlUtils;

public class VivoSecurityCipher {
    public static final int AES_KEY_LENGTH_128 = 128;
    /**
     * The URL methods pass this same pattern as a literal: the base URL, then the encrypted
     * parameters as the single query value jvq_param.
     */
    private static final String ENCRYPT_URL_FORMAT = "%s?jvq_param=%s";
    private Context mContext;
    /**
     * 11 is Base64.URL_SAFE | NO_WRAP | NO_PADDING (8 + 2 + 1). aesEncryptString and
     * aesDecryptString pass a literal 11, so changing this field alone changes neither method.
     */
    public final int BASE64_FLAG = 11;
    /**
     * Limits the length of the whole encrypted URL in both URL methods. The error text says 2048
     * whatever value is set here.
     */
    private int urlMaxLen = 2048;

    /**
     * A SecurityCipherException from initialization is only printed, so construction still
     * succeeds and later calls report 503 if the SDK is not initialized. A null context skips both
     * steps and leaves mContext null, so aesEncryptBinary then fails with 520 at getPackageName.
     */
    public VivoSecurityCipher(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
            if (!SdkManager.getInstance().isInited()) {
                try {
                    SecurityLog.reportError(SdkManager.logTag, "VivoSecurityCipher SecurityInit.initialize");
                    SecurityInit.initialize(context);
                } catch (SecurityCipherException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getVersion() {
        return "securitysdk-v1.4.5-497b43b";
    }

    public byte[] aesDecryptBinary(byte[] cryptoBinaries) throws SecurityCipherException {
        if (cryptoBinaries == null) {
            throw new SecurityCipherException("invalid input params!", 501);
        } else if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        } else {
            // The header and body checks run before the try, so their 505 and 506 codes reach the
            // caller directly, without the rewrapping in the catch.
            CryptoMessage cryptoMessage = CryptoFactory.parse(cryptoBinaries, false);

            CryptoHeader cryptoHeader = cryptoMessage.getHeader();
            if (cryptoHeader == null) {
                SecurityLog.reportError(SdkManager.logTag, "aesDecryptBinary CryptoHeader is null!");
                throw new SecurityCipherException("crypto header problem", 505);
            }
            String appId = cryptoHeader.getPackageName();
            if (TextUtils.isEmpty(appId)) {
                SecurityLog.reportError(SdkManager.logTag, "aesDecryptBinary CryptoHeader packageName is empty!");
                throw new SecurityCipherException("crypto header problem", 505);
            }

            byte[] cryptoData = cryptoMessage.getBody();
            if (cryptoData == null) {
                SecurityLog.reportError(SdkManager.logTag, "aesDecryptBinary CryptoEntry body is null!");
                throw new SecurityCipherException("crypto body problem", 506);
            }
            try {
                // The order of checks decides which code the caller sees: a wrong encrypt type
                // gives 509 even for an oversized body. The body limit, 10485760 + 16 = 10485776,
                // is 16 bytes above the plaintext cap in aesEncryptBinary.
                int keyVerison = cryptoHeader.getKeyVersion();
                if (5 != cryptoHeader.getEncryptType()) {
                    SecurityLog.reportError(SdkManager.logTag, "encrypt type error!");
                    throw new SecurityCipherException("encrypt type error!", 509);
                } else if (cryptoData.length > 10485760 + 16) {
                    throw new SecurityCipherException("input length > 10M + 16", 508);
                } else {
                    if (appId.contains("jnisgmain@") || 2 == keyVerison) {
                        return SecurityCryptor.nativeAesDecrypt(cryptoData, 128);
                    }
                    SecurityLog.reportError(SdkManager.logTag, "keyToken or keyVersion error!");
                    throw new SecurityCipherException("keyToken or keyVersion error!", 510);
                }
            } catch (Exception e) {
                SecurityLog.logErrorWithThrowable(SdkManager.logTag, "aesDecryptBinary", e);
                if (e instanceof SecurityCipherException) {
                    SecurityCipherException se = (SecurityCipherException) e;
                    throw new SecurityCipherException(e.getMessage(), se.getErrorCode());
                }
                throw new SecurityCipherException(520);
            }
        }
    }

    public String aesDecryptResponse(String jsonResponse) throws SecurityCipherException {
        if (TextUtils.isEmpty(jsonResponse)) {
            throw new SecurityCipherException("invalid input params!", 501);
        } else if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        } else {
            try {
                // The text is read as US-ASCII bytes and decoded by the native routine rather than
                // android.util.Base64. The result then goes through every check in
                // aesDecryptBinary, whose codes pass through unchanged.
                byte[] decryptData = SecurityCryptor.nativeBase64Decrypt(
                        jsonResponse.getBytes("US-ASCII"));
                byte[] b = aesDecryptBinary(decryptData);
                return new String(b, "utf-8");
            } catch (Exception e) {
                SecurityLog.logErrorWithThrowable(SdkManager.logTag, "aesDecryptResponse", e);
                if (e instanceof SecurityCipherException) {
                    SecurityCipherException se = (SecurityCipherException) e;
                    throw new SecurityCipherException(e.getMessage(), se.getErrorCode());
                }
                throw new SecurityCipherException(520);
            }
        }
    }

    /**
     * Unlike aesDecryptResponse, this method has no empty-input check of its own. Malformed Base64
     * makes Base64.decode throw IllegalArgumentException, which the catch turns into an
     * empty-string result instead of an exception.
     */
    public String aesDecryptString(String cryptoString) throws SecurityCipherException {
        try {
            byte[] resultByte = aesDecryptBinary(Base64.decode(cryptoString, 11));
            return new String(resultByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public byte[] aesEncryptBinary(byte[] plainBinaries) throws SecurityCipherException {
        if (plainBinaries == null) {
            throw new SecurityCipherException("invalid input params!", 501);
        }

        // Size is checked before initialization, so an oversized input gets 507 even when the SDK
        // is not ready. 10485760 is 10 * 1024 * 1024.
        if (plainBinaries.length > 10485760) {
            throw new SecurityCipherException("input length > 10M", 507);
        }
        if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        }
        CryptoMessage cryptoMessage = CryptoFactory.create(1, false);

        try {
            String packageName = mContext.getPackageName();
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(plainBinaries, 128);
            StringBuilder sb = new StringBuilder();
            sb.append("jnisgmain@");
            sb.append(packageName);
            String appId = sb.toString();
            cryptoMessage.setKeyVersion(2);
            cryptoMessage.setBody(encryptData);
            cryptoMessage.setEncryptType(5);
            cryptoMessage.setPackageName(appId);
            cryptoMessage.pack();
        } catch (Exception e) {
            SecurityLog.logErrorWithThrowable(SdkManager.logTag, "aesEncryptBinary", e);
            if (e instanceof SecurityCipherException) {
                SecurityCipherException se = (SecurityCipherException) e;
                throw new SecurityCipherException(e.getMessage(), se.getErrorCode());
            } else {
                throw new SecurityCipherException(520);
            }
        }
        return cryptoMessage.toBytes();
    }

    /**
     * Uses the unsorted join (isSort false); aesEncryptPostParamsV2 is the sorted form.
     */
    public Map<String, String> aesEncryptPostParams(Map<String, String> params) throws SecurityCipherException {
        return aesEncryptPostParams(params, false);
    }

    public Map<String, String> aesEncryptPostParamsV2(Map<String, String> params) throws SecurityCipherException {
        return aesEncryptPostParams(params, true);
    }

    /**
     * The UTF-8 bytes are encrypted and the result is Base64-encoded with flag 11, the form that
     * aesDecryptString decodes.
     */
    public String aesEncryptString(String plainString) throws SecurityCipherException {
        try {
            byte[] cryptoBinaries = aesEncryptBinary(plainString.getBytes("UTF-8"));
            return Base64.encodeToString(cryptoBinaries, 11);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String aesEncryptUrl(String keyUrl) throws SecurityCipherException {
        if (TextUtils.isEmpty(keyUrl)) {
            throw new SecurityCipherException("invalid input params!", 501);
        } else if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        } else {
            try {
                String baseUrl = UrlUtils.getBaseUrl(keyUrl);
                String requestParams = UrlUtils.getParams(keyUrl, null);
                // A URL with an empty query or base part is returned as given, unencrypted, rather
                // than rejected.
                if (TextUtils.isEmpty(requestParams) || TextUtils.isEmpty(baseUrl)) {
                    SecurityLog.reportError(SdkManager.logTag, "request params(or baseUrl) of url is empty, return url!");
                    return keyUrl;
                }
                // Only the query is encrypted; the base URL stays readable. The ciphertext, after
                // native Base64, becomes the single jvq_param value.
                byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(aesEncryptBinary(requestParams.getBytes("utf-8")));
                String encodeUrl = String.format("%s?jvq_param=%s", new Object[]{baseUrl, new String(encryptData, "US-ASCII")});
                // The length test covers the whole rebuilt URL. The 504 thrown here is inside the
                // try, so the catch replaces it and callers get 520, as for any other failure in
                // this block.
                if (!TextUtils.isEmpty(encodeUrl) && encodeUrl.length() <= this.urlMaxLen) {
                    return encodeUrl;
                }
                SecurityLog.reportError(SdkManager.logTag, "url is invalid or encodeUrl > 2048!");
                throw new SecurityCipherException("encrypt url length > 2048!", 504);
            } catch (Exception e) {
                SecurityLog.logErrorWithThrowable(SdkManager.logTag, "aesEncryptUrl", e);
                throw new SecurityCipherException(520);
            }
        }
    }

    public String aesEncryptUrlV2(String webUrl) throws SecurityCipherException {
        if (TextUtils.isEmpty(webUrl)) {
            throw new SecurityCipherException("invalid input params!", 501);
        } else if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        } else {
            try {
                String baseUrl = UrlUtils.getBaseUrl(webUrl);
                String requestParams = UrlUtils.getParams(webUrl, null);
                // Unlike aesEncryptUrl, the query is parsed into a map and rejoined by
                // UrlUtils.joinSortedParams before encryption, and the emptiness check runs on
                // that rejoined string.
                Map<String, String> sortUrlParams = UrlUtils.toParamMap(requestParams);
                String sortAsciiUrlParams = UrlUtils.joinSortedParams(sortUrlParams, true, true);
                if (TextUtils.isEmpty(sortAsciiUrlParams) || TextUtils.isEmpty(baseUrl)) {
                    SecurityLog.reportError(SdkManager.logTag, "request params(or baseUrl) of url is empty, return url!");
                    return webUrl;
                }
                byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(aesEncryptBinary(sortAsciiUrlParams.getBytes("utf-8")));
                String encodeUrl = String.format("%s?jvq_param=%s", new Object[]{baseUrl, new String(encryptData, "US-ASCII")});
                if (!TextUtils.isEmpty(encodeUrl) && encodeUrl.length() <= this.urlMaxLen) {
                    return encodeUrl;
                }
                SecurityLog.reportError(SdkManager.logTag, "url is invalid or encodeUrl > 2048!");
                throw new SecurityCipherException("encrypt url length > 2048!", 504);
            } catch (Exception e) {
                SecurityLog.logErrorWithThrowable(SdkManager.logTag, "aesEncryptUrl", e);
                throw new SecurityCipherException(520);
            }
        }
    }

    public int getUrlMaxLen() {
        return this.urlMaxLen;
    }

    /**
     * There is no range check. Zero or a negative value makes every URL that reaches the check
     * fail, because the rebuilt URL always contains "?jvq_param=".
     */
    public void setUrlMaxLen(int len) {
        this.urlMaxLen = len;
    }

    /**
     * isSort chooses joinSortedParams or joinParams to build one parameter string. That string is
     * encrypted, natively Base64-encoded and returned in a new single-entry map under jvq_param,
     * so the caller's keys do not appear. Any failure after validation, including codes from
     * aesEncryptBinary, becomes 520.
     */
    public Map<String, String> aesEncryptPostParams(Map<String, String> map, boolean isSort) throws SecurityCipherException {
        if (map == null || map.size() == 0) {
            throw new SecurityCipherException("invalid input params!", 501);
        } else if (!SdkManager.getInstance().isInited()) {
            throw new SecurityCipherException("not inited or init failed!", 503);
        } else {
            try {
                String tempParam = "";
                if (isSort) {
                    tempParam = UrlUtils.joinSortedParams(map, false, true);
                } else {
                    tempParam = UrlUtils.joinParams(map, false, true);
                }
                byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(aesEncryptBinary(tempParam.getBytes("utf-8")));
                Map<String, String> treeMap = new HashMap<>();
                treeMap.put("jvq_param", new String(encryptData, "US-ASCII"));
                return treeMap;
            } catch (Exception e) {
                SecurityLog.logErrorWithThrowable(SdkManager.logTag, "aesEncryptPostParams", e);
                throw new SecurityCipherException(520);
            }
        }
    }
}
