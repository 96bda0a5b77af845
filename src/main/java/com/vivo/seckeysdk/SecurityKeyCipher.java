/*
 * Puts one facade over two cipher back ends, a platform cipher and an SDK cipher, and routes AES
 * and RSA encryption, decryption, signing and verification to whichever one fits the call.
 * getInstance parses the protocol header token, builds both back ends, picks the current one in
 * mCipher and applies the token's mode. It then caches the instance in a static map keyed by
 * package name, header and, for hasDnsPrepend callers, the calling class. Each operation validates
 * its input and runs on the current or a package-specific back end. While mCipherMode is AUTO (1),
 * an operation may move mCipher to the SDK cipher for later calls too, and failures are reported
 * through EventReporter. The toSecurity helpers build on these operations to turn URLs, parameter
 * maps and JSON bodies into Base64 jvq_param and jvq_sign fields.
 */
package com.vivo.seckeysdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.utils.ISecurityKeyCipher;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qa.SecurityToken;
import qa.Base64Utils;
import qa.UrlParamUtils;
import qa.SdkLogger;
import securekey.CryptoUtils;
import qa.EventReporter;
import qa.CryptoPackage;
import na.SdkCipherFactory;
import security.SecurityKeyCipherFactory;
import crypto.ByteUtils;

/**
 * Every caller that gets the same cached instance shares its mutable state, mCipher and
 * mCipherMode, so a fallback switch triggered by one caller's failure also changes the back end
 * used by the others.
 */
public class SecurityKeyCipher {
    /**
     * Exceeds AES_ENCRYPT_DATA_SIZE_MAX by 16 bytes: 204816 - 204800 = 16.
     */
    public static final int AES_DECRYPT_DATA_SIZE_MAX = 204816;
    public static final int AES_ENCRYPT_DATA_SIZE_MAX = 204800;
    /**
     * Passed as the android.util.Base64 flags: 11 = URL_SAFE (8) + NO_WRAP (2) + NO_PADDING (1).
     * Output therefore uses '-' and '_' instead of '+' and '/', has no line breaks and no trailing
     * '='. This class decodes with the same value.
     */
    public static final int BASE64_FLAG = 11;
    /**
     * Values 1 to 7 are the securityType cases handled by toSecurityUrlCommon, toSecurityMapCommon
     * and json2SecurityMap. Any other value makes those methods throw with code 103.
     */
    public static final int HTTP_AES_ENCRYPT = 1;
    public static final int HTTP_AES_RANDOM_KEY_ENCRYPT = 6;
    public static final int HTTP_FAST_SIGN = 4;
    public static final int HTTP_FAST_SIGN_ENCRYPT = 5;
    public static final int HTTP_RSA_SIGN = 2;
    public static final int HTTP_SIGN_ENCRYPT = 3;
    public static final int HTTP_SIGN_RANDOM_KEY_ENCRYPT = 7;
    /**
     * Key types are the select argument of getProperCipher and the keyType of getKeyVersion and
     * getTEEKeyVersion; needUpdateKey checks the TEE version of all three.
     */
    public static final int KEY_TYPE_EK = 1;
    public static final int KEY_TYPE_SK = 2;
    public static final int KEY_TYPE_VK = 4;
    public static final int KEY_VERSION_1 = 1;
    public static final int KEY_VERSION_2 = 2;
    public static final int KEY_VERSION_6 = 6;
    public static final int KEY_VERSION_MAX = 6;
    /**
     * getProtocolHeader maps package types to key types: 5, 15, 16 and 17 to KEY_TYPE_EK, and 6
     * and 10 to KEY_TYPE_SK.
     */
    public static final int PKGTYPE_AES_ENCRYPT = 5;
    public static final int PKGTYPE_FAST_SIGN_SIGNED = 17;
    public static final int PKGTYPE_FAST_VERIFY = 15;
    public static final int PKGTYPE_FIXED_AES_ENCRYPT = 16;
    public static final int PKGTYPE_RSA_ENCRYPT = 6;
    public static final int PKGTYPE_SIGN_SIGNED = 10;
    public static final int RSA_DECRYPT_DATA_SIZE_MAX = 256;
    public static final int RSA_ENCRYPT_DATA_SIZE_MAX = 245;
    public static final String SDK_VERSION = "seckeysdk-V3.3.0.3-slim-d960361";
    public static final int SECURITY_DATA_SIZE_MAX = 2048;
    public static final int SIGN_DATA_SIZE = 256;
    public static final int SIGN_SIGNED_DATA_SIZE_MAX = 204800;
    public static final int SIGN_VERIFY_DATA_SIZE_MAX = 204800;
    /**
     * Only modes 1 to 4 pass checkModeValid and get names from modeToString. parseToken returns 7,
     * the value of SK_MODE_UNKNOWN, to tell getInstance that the token was rejected.
     */
    public static final int SK_MODE_AUTO = 1;
    public static final int SK_MODE_FIXED = 6;
    public static final int SK_MODE_RANDOM_AES = 8;
    public static final int SK_MODE_SDK = 4;
    public static final int SK_MODE_SOFT = 3;
    public static final int SK_MODE_TEE = 2;
    public static final int SK_MODE_UNKNOWN = 7;
    public static final int SK_SLIM_MODE_RANDOM_AES = 9;
    /**
     * Read and written only inside the class-locked private getInstance. This class never removes
     * entries, so a cached instance stays in use for the rest of the process.
     */
    protected static volatile Map<String, SecurityKeyCipher> ciphers = new HashMap<>();
    /**
     * Starts as 1 (AUTO) and changes only through setCipherMode. While it is 1, preWork,
     * needSwitchSdkCipher, getKeyVersion and getUniqueId may replace mCipher with mSdkCipher.
     */
    protected int mCipherMode = 1;
    /**
     * Back end for the single-argument operations. It is volatile, so a replacement made by one
     * thread's fallback is seen by other threads sharing the cached instance.
     */
    protected volatile ISecurityKeyCipher mCipher = null;
    protected final Context mContext;
    /**
     * Set from getInstance's hasDnsPrepend argument.
     */
    protected final boolean mIsSDK;
    /**
     * Set from getInstance's transmitOnly argument, not from its isSlim argument.
     */
    protected final boolean mIsSlim;
    /**
     * May be null; isSupportTEE, getTEEKeyVersion and getProperCipher check for that before using
     * it.
     */
    protected ISecurityKeyCipher mPlatformCipher = null;
    /**
     * Non-null in every cached instance, because getInstance refuses to cache otherwise. Every
     * fallback switch and every fixed-key or random-key call targets it.
     */
    protected ISecurityKeyCipher mSdkCipher = null;

    /**
     * Null-safe: a null exception gives false, otherwise the exception's own needUpdateKey flag
     * decides.
     */
    public boolean needUpdateKey(SecurityKeyException err) {
        return err != null && err.needUpdateKey();
    }

    /**
     * The pkgType overloads call the SDK cipher directly. Unlike the single-argument versions,
     * they do no mode selection, fallback or event reporting.
     */
    public byte[] aesEncrypt(byte[] data, int pkgType) throws SecurityKeyException {
        if (isEmpty(data)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return this.mSdkCipher.aesEncrypt(data, pkgType);
    }

    public byte[] rsaEncrypt(byte[] data, int pkgType) throws SecurityKeyException {
        if (isEmpty(data)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return this.mSdkCipher.rsaEncrypt(data, pkgType);
    }

    public byte[] sign(byte[] plainText, int pkgType) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return this.mSdkCipher.sign(plainText, pkgType);
    }

    /**
     * Reads the cipher mode from the given header on every call instead of from this instance, so
     * it neither reads nor changes mCipher or mCipherMode.
     */
    public byte[] aesEncrypt(byte[] data, String protocalHeader) throws SecurityKeyException {
        if (isEmpty(data) || TextUtils.isEmpty(protocalHeader)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        // mode reported on failure: 1 while parsing the token, the selected mode on the platform, 4 on the sdk
        int usedMode = 1;
        try {
            try {
                noticeNativeIfNeed();
                // Modes 1, 2 and 3 (AUTO, TEE, SOFT) go to the platform cipher when the platform
                // is supported. Any other mode, for example 4, goes straight to the SDK cipher.
                int clientSelectMode = SecurityToken.getTokenMode(this.mContext, protocalHeader);
                if (clientSelectMode == 2 || clientSelectMode == 3 || clientSelectMode == 1) {
                    if (detectPlatformSupported()) {
                        usedMode = clientSelectMode;
                        // The platform cipher receives a one-field JSON string carrying the
                        // selected mode, not the caller's header.
                        String cipherModeHeader = CryptoUtils.buildJson("cipherMode", clientSelectMode);
                        byte[] aesEncrypt = this.mPlatformCipher.aesEncrypt(data, cipherModeHeader);
                        return aesEncrypt;
                    }
                    usedMode = 4;
                    byte[] aesEncrypt2 = this.mSdkCipher.aesEncrypt(data);
                    return aesEncrypt2;
                }
                usedMode = 4;
                byte[] aesEncrypt3 = this.mSdkCipher.aesEncrypt(data);
                return aesEncrypt3;
            } catch (SecurityKeyException platformException) {
                if (!detectPlatformSupported()) {
                    errorCode = platformException.getErrorCode();
                    throw platformException;
                }
                SdkLogger.warn("SecurityKey", "aesEncrypt securityLevelProtocol Switch to sdk cipher");
            }
            byte[] aesEncrypt4 = this.mSdkCipher.aesEncrypt(data);
            return aesEncrypt4;
        } catch (Throwable th) {
            // Only the rethrow in the catch above sets errorCode. Failures of the fallback SDK
            // call and non-SecurityKeyException throwables therefore propagate without a report.
            if (errorCode != 0) {
                EventReporter.report(this.mContext, usedMode, 99, 21312, errorCode);
            }
            throw th;
        }
    }

    /**
     * Same routing and fallback as aesEncrypt(byte[], String), but over RSA; failures are reported
     * under 21314.
     */
    public byte[] rsaEncrypt(byte[] data, String protocalHeader) throws SecurityKeyException {
        if (isEmpty(data) || TextUtils.isEmpty(protocalHeader)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        // mode reported on failure: 1 while parsing the token, the selected mode on the platform, 4 on the sdk
        int usedMode = 1;
        try {
            try {
                noticeNativeIfNeed();
                int clientSelectMode = SecurityToken.getTokenMode(this.mContext, protocalHeader);
                if (clientSelectMode == 2 || clientSelectMode == 3 || clientSelectMode == 1) {
                    if (detectPlatformSupported()) {
                        usedMode = clientSelectMode;
                        String cipherModeHeader = CryptoUtils.buildJson("cipherMode", clientSelectMode);
                        byte[] rsaEncrypt = this.mPlatformCipher.rsaEncrypt(data, cipherModeHeader);
                        return rsaEncrypt;
                    }
                    usedMode = 4;
                    byte[] rsaEncrypt2 = this.mSdkCipher.rsaEncrypt(data);
                    return rsaEncrypt2;
                }
                usedMode = 4;
                byte[] rsaEncrypt3 = this.mSdkCipher.rsaEncrypt(data);
                return rsaEncrypt3;
            } catch (SecurityKeyException platformException) {
                if (!detectPlatformSupported()) {
                    errorCode = platformException.getErrorCode();
                    throw platformException;
                }
                SdkLogger.warn("SecurityKey", "rsaEncrypt securityLevelProtocol Switch to sdk cipher");
            }
            byte[] rsaEncrypt4 = this.mSdkCipher.rsaEncrypt(data);
            return rsaEncrypt4;
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, usedMode, 99, 21314, errorCode);
            }
            throw th;
        }
    }

    /**
     * Same routing and fallback as aesEncrypt(byte[], String), for signing; failures are reported
     * under 21316.
     */
    public byte[] sign(byte[] data, String protocalHeader) throws SecurityKeyException {
        if (isEmpty(data) || TextUtils.isEmpty(protocalHeader)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        // mode reported on failure: 4 on the sdk, otherwise 1
        int usedMode = 1;
        try {
            try {
                noticeNativeIfNeed();
                int clientSelectMode = SecurityToken.getTokenMode(this.mContext, protocalHeader);
                if (clientSelectMode == 2 || clientSelectMode == 3 || clientSelectMode == 1) {
                    if (detectPlatformSupported()) {
                        String cipherModeHeader = CryptoUtils.buildJson("cipherMode", clientSelectMode);
                        byte[] sign = this.mPlatformCipher.sign(data, cipherModeHeader);
                        return sign;
                    }
                    usedMode = 4;
                    byte[] sign2 = this.mSdkCipher.sign(data);
                    return sign2;
                }
                usedMode = 4;
                byte[] sign3 = this.mSdkCipher.sign(data);
                return sign3;
            } catch (SecurityKeyException platformException) {
                if (!detectPlatformSupported()) {
                    errorCode = platformException.getErrorCode();
                    throw platformException;
                }
                SdkLogger.warn("SecurityKey", "sign securityLevelProtocol Switch to sdk cipher");
            }
            byte[] sign4 = this.mSdkCipher.sign(data);
            return sign4;
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, usedMode, 99, 21316, errorCode);
            }
            throw th;
        }
    }

    /**
     * Only records the context and flags; mSdkCipher, mPlatformCipher and mCipher stay null.
     * Operations dereference mCipher and mSdkCipher without checks, so an instance needs the
     * wiring done in the private getInstance before use.
     */
    public SecurityKeyCipher(Context context, boolean isSDK, boolean isSlim) {
        this.mIsSDK = isSDK;
        this.mContext = context;
        this.mIsSlim = isSlim;
        SdkLogger.info("SecurityKey", "Create new securityKeyCipher. version: seckeysdk-V3.3.0.3-slim-d960361");
    }

    /**
     * Uses hasDnsPrepend false, isSlim true and transmitOnly false. The static synchronized
     * modifier and the inner block take the same class monitor. Java monitors are reentrant, so
     * the nested locking and the call into the private getInstance cannot block themselves.
     */
    public static synchronized SecurityKeyCipher getInstance(Context context, String protocalHeader) {
        SecurityKeyCipher instance;
        synchronized (SecurityKeyCipher.class) {
            instance = getInstance(context, protocalHeader, false, true, false);
        }
        return instance;
    }

    /**
     * Same defaults as getInstance(Context, String) but with transmitOnly true. Both methods build
     * the same cache key, so whichever runs first for a package and header decides the kind of
     * instance both of them return.
     */
    public static synchronized SecurityKeyCipher getInstanceForTransmitOnly(Context context, String protocalHeader) {
        SecurityKeyCipher instance;
        synchronized (SecurityKeyCipher.class) {
            instance = getInstance(context, protocalHeader, false, true, true);
        }
        return instance;
    }

    /**
     * With hasDnsPrepend true, both the cache key and the token lookup also include the class that
     * called this method. The private getInstance finds that class from the stack.
     */
    public static synchronized SecurityKeyCipher getInstance(Context context, String protocalHeader, boolean hasDnsPrepend, boolean isSlim) {
        SecurityKeyCipher instance;
        synchronized (SecurityKeyCipher.class) {
            instance = getInstance(context, protocalHeader, hasDnsPrepend, isSlim, false);
        }
        return instance;
    }

    public static synchronized SecurityKeyCipher getInstanceForTransmitOnly(Context context, String protocalHeader, boolean hasDnsPrepend, boolean isSlim) {
        SecurityKeyCipher instance;
        synchronized (SecurityKeyCipher.class) {
            instance = getInstance(context, protocalHeader, hasDnsPrepend, isSlim, true);
        }
        return instance;
    }

    /**
     * Every rejection logs and returns null without caching anything, so a later call starts again
     * from scratch. Rejections are a null context, an empty header, a null package name, a short
     * stack, a rejected token or a missing cipher. The whole body runs under the class lock, which
     * also guards the ciphers map.
     */
    private static synchronized SecurityKeyCipher getInstance(Context context, String protocalHeader, boolean hasDnsPrepend, boolean isSlim, boolean transmitOnly) {
        synchronized (SecurityKeyCipher.class) {
            int clientTokenMode = 1;
            if (context == null) {
                SdkLogger.fail("SecurityKey", "getInstance context inputed is null");
                return null;
            } else if (TextUtils.isEmpty(protocalHeader)) {
                SdkLogger.fail("SecurityKey", "invalid token null");
                return null;
            } else {
                // The application context is preferred because the instance is kept in a static
                // map for the rest of the process. The given context is used only when
                // getApplicationContext returns null.
                Context tmpContext = context.getApplicationContext();
                Context context2 = tmpContext == null ? context : tmpContext;
                String pkgName = context2.getPackageName();
                String callerClassName = null;
                if (pkgName == null) {
                    SdkLogger.fail("SecurityKey", "getPackageName return null");
                    return null;
                }
                SdkLogger.setPackage(pkgName);
                // Example: package com.example.app with header H gives the key com.example.appH.
                // With hasDnsPrepend and a caller class com.example.lib.Client, the key becomes
                // com.example.appcom.example.lib.ClientH.
                String ciphersKey = pkgName + protocalHeader;
                if (hasDnsPrepend) {
                    // Frame 0 is this method, frame 1 is the public four-argument overload that
                    // passed hasDnsPrepend, and frame 2 is that overload's caller. The caller's
                    // class name scopes the key and is handed to parseToken. Only the
                    // four-argument overloads can set hasDnsPrepend, so the depth of 2 holds on
                    // every path that reaches here.
                    StackTraceElement[] info = new Throwable().getStackTrace();
                    if (info == null || info.length < 3) {
                        SdkLogger.fail("SecurityKey", "unable get sdk's package name");
                        return null;
                    }
                    callerClassName = info[2].getClassName();
                    ciphersKey = pkgName + callerClassName + protocalHeader;
                }
                // A hit returns the existing instance unchanged: this call's isSlim and
                // transmitOnly are ignored and the token is not parsed again.
                if (ciphers.containsKey(ciphersKey)) {
                    SecurityKeyCipher securityKeyCipher = ciphers.get(ciphersKey);
                    return securityKeyCipher;
                }
                SecurityKeyCipher cipher = new SecurityKeyCipher(context2, hasDnsPrepend, transmitOnly);
                if (!TextUtils.isEmpty(protocalHeader)) {
                    // The token is parsed before any cipher is attached. A result of 7 means it
                    // was rejected, and returning here leaves nothing in the cache.
                    clientTokenMode = parseToken(context2, callerClassName, protocalHeader, hasDnsPrepend);
                    if (clientTokenMode == 7) {
                        return null;
                    }
                }
                if (!transmitOnly) {
                    cipher.mSdkCipher = getSDKCipher(context2, isSlim);
                } else {
                    // The transmit-only path creates its SDK cipher through SdkCipherFactory and
                    // makes it current at once, although the platform check below may still
                    // replace mCipher.
                    cipher.mSdkCipher = SdkCipherFactory.create(context2, isSlim);
                    cipher.mCipher = cipher.mSdkCipher;
                }
                // The platform cipher is fetched on both paths. Whether it becomes current depends
                // only on detectPlatformSupported, and the if/else below overwrites any mCipher
                // set above.
                cipher.mPlatformCipher = SecurityKeyCipherFactory.getCipher(context2);
                if (detectPlatformSupported()) {
                    SdkLogger.debug("SecurityKey", "PlatformCipher supported");
                    cipher.mCipher = cipher.mPlatformCipher;
                } else {
                    SdkLogger.debug("SecurityKey", "PlatformCipher not supported");
                    cipher.mCipher = cipher.mSdkCipher;
                }
                // This check is why later methods call mCipher and mSdkCipher without null checks:
                // every cached instance has both set. mPlatformCipher may still be null.
                if (cipher.mCipher == null || cipher.mSdkCipher == null) {
                    SdkLogger.fail("SecurityKey", "get cipher fail");
                    return null;
                }
                if (!TextUtils.isEmpty(protocalHeader)) {
                    // Applies the token's mode before the instance is published.
                    // setCipherModeByClientToken logs and swallows its own failures, so a failed
                    // mode switch still yields a cached instance.
                    setCipherModeByClientToken(cipher, clientTokenMode);
                }
                ciphers.put(ciphersKey, cipher);
                return cipher;
            }
        }
    }

    private static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * Reference comparison, true only for the exact platform cipher object this instance holds.
     */
    private boolean isPlatformCipher(ISecurityKeyCipher cipher) {
        return cipher == this.mPlatformCipher;
    }

    private boolean isSDKCipher(ISecurityKeyCipher cipher) {
        return false;
    }

    /**
     * Static and tied to no cipher, so it needs no instance; returns the hex SHA-256 string
     * computed by CryptoUtils.
     */
    public static String sha256(byte[] data) throws SecurityKeyException {
        if (isEmpty(data)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return CryptoUtils.sha256Hex(data);
    }

    /**
     * Encodes with Base64Utils, not with the android.util.Base64 and BASE64_FLAG encoding used by
     * the ToString and toSecurity helpers.
     */
    public String vivoBase64Encode(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return Base64Utils.encode(input);
    }

    public byte[] vivoBase64Decode(String input) throws SecurityKeyException {
        if (TextUtils.isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return Base64Utils.decode(input);
    }

    /**
     * Only mode 4 passes the first check, so a successful call always sets mCipherMode to 4 and
     * makes the SDK cipher current. Example: setCipherMode(2) throws 103 and leaves both fields
     * unchanged, while setCipherMode(4) returns true. Once mCipherMode is no longer 1, the
     * AUTO-only switches in preWork, needSwitchSdkCipher, getKeyVersion and getUniqueId stop
     * firing.
     */
    public boolean setCipherMode(int mode) throws SecurityKeyException {
        if (mode != 4) {
            SdkLogger.fail("SecurityKey", "cannot switch to non-SDK mode");
            throw new SecurityKeyException("invalid input mode!", 103);
        } else if (!checkModeValid(mode)) {
            throw new SecurityKeyException("invalid input mode!", 103);
        } else {
            this.mCipherMode = mode;
            if (mode == 4) {
                this.mCipher = this.mSdkCipher;
                return true;
            }
            if (detectPlatformSupported()) {
                this.mCipher = this.mPlatformCipher;
            }
            try {
                return this.mCipher.setCipherMode(mode);
            } catch (SecurityKeyException err) {
                if (mode != 1 || this.mSdkCipher == null) {
                    throw err;
                }
                SdkLogger.fail("SecurityKey", "switch to SDK mode due to platform error: err: " + err.getErrorCode() + "; msg: " + err.getMessage());
                this.mCipher = this.mSdkCipher;
                return true;
            }
        }
    }

    /**
     * Accepts 1 to 4 inclusive; 0, negative values and values of 5 or more fail.
     */
    private boolean checkModeValid(int mode) {
        return mode > 0 && mode <= 4;
    }

    /**
     * False when there is no platform cipher. Otherwise the platform cipher answers, whatever
     * mCipher currently is.
     */
    public boolean isSupportTEE() {
        return this.mPlatformCipher != null && this.mPlatformCipher.isSupportTEE();
    }

    /**
     * Reads from the current cipher, so the token can change after any fallback that replaces
     * mCipher.
     */
    public String getToken() {
        return this.mCipher.getToken();
    }

    /**
     * Single-argument operations run on mCipher, the instance-wide current cipher, unlike the
     * header overloads above.
     */
    public byte[] aesEncrypt(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        ISecurityKeyCipher cipher = null;
        try {
            try {
                // preWork runs first because it may move mCipher to the SDK cipher. The cipher
                // actually used is captured right after, so the catch can tell whether mCipher has
                // changed since.
                preWork((byte[]) null);
                cipher = this.mCipher;
                byte[] aesEncrypt = cipher.aesEncrypt(plainText);
                return aesEncrypt;
            } catch (SecurityKeyException platformException) {
                // needSwitchSdkCipher is evaluated first. When it returns true it has already made
                // the SDK cipher current, so the retry below runs there. A failure of that retry
                // leaves errorCode at 0 and is not reported.
                if (!needSwitchSdkCipher(null) && (cipher == this.mCipher || !isSDKCipher(this.mCipher))) {
                    errorCode = platformException.getErrorCode();
                    throw platformException;
                }
                byte[] aesEncrypt2 = this.mCipher.aesEncrypt(plainText);
                return aesEncrypt2;
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                // The reported mode belongs to the cipher that is current at report time, which
                // may differ from the one that failed.
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21312, errorCode);
            }
            throw th;
        }
    }

    /**
     * Always uses the SDK cipher's fixed-key path, whatever mCipher is. Failures are reported with
     * mode 6, the value of SK_MODE_FIXED.
     */
    public byte[] aesEncryptByFixed(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int i = 0;
        try {
            try {
                noticeNativeIfNeed();
                byte[] aesEncryptByFixed = this.mSdkCipher.aesEncryptByFixed(plainText);
                return aesEncryptByFixed;
            } catch (SecurityKeyException sdkException) {
                i = sdkException.getErrorCode();
                throw sdkException;
            }
        } catch (Throwable th) {
            if (i != 0) {
                EventReporter.report(this.mContext, 6, 99, 21312, i);
            }
            throw th;
        }
    }

    /**
     * Switches only when all four conditions hold: mCipherMode is AUTO, mCipher is the platform
     * cipher, that cipher is in mode 3 (SOFT), and its key version for key type 1 is 1. Example: a
     * platform cipher in SOFT with EK version 2 stays current. With version 1, the SDK cipher
     * becomes current for this call and every later one, for every caller sharing the instance.
     */
    private void preWork(byte[] decData) {
        noticeNativeIfNeed();
        if (this.mCipherMode == 1 && isPlatformCipher(this.mCipher) && this.mCipher.getCurCipherMode() == 3 && this.mCipher.getKeyVersion(1) == 1) {
            SdkLogger.warn("SecurityKey", "[prework] soft is not secure as sdk. Switch to sdk cipher");
            this.mCipher = this.mSdkCipher;
        }
    }

    private void noticeNativeIfNeed() {
    }

    // TEE packages need the platform cipher; others use the current cipher unless the package's key is newer than the platform's soft key
    private ISecurityKeyCipher getProperCipher(CryptoPackage pkg, int select, String action) throws SecurityKeyException {
        // Packages in mode 2 must go to the platform cipher, even when mCipher is the SDK cipher;
        // with no platform cipher the call fails with 1000.
        if (pkg.getMode() == 2) {
            if (this.mPlatformCipher != null) {
                return this.mPlatformCipher;
            }
            SdkLogger.fail("SecurityKey", "mPlatformCipher == null,not Support tee " + action);
            throw new SecurityKeyException("init failed!", 1000);
        }
        // Example: mCipher is the platform cipher, the package has version 2, and the platform's
        // soft key version for this select is 1; 2 <= 1 is false, so the SDK cipher is used. At
        // package version 1 the platform cipher is kept. If mCipher is already the SDK cipher, the
        // SDK cipher is used whatever the versions.
        boolean useCurrentCipher = this.mCipher != this.mSdkCipher && (this.mPlatformCipher == null || pkg.getVersion() <= this.mPlatformCipher.getSoftKeyVersion(select));
        return useCurrentCipher ? this.mCipher : this.mSdkCipher;
    }

    /**
     * Modes 3 and 4 count as soft. A package that fails to parse is logged and counts as not soft.
     */
    private boolean isSoftMode(byte[] input) {
        try {
            int mode = CryptoPackage.parse(input).getMode();
            if (mode == 3 || mode == 4) {
                return true;
            }
            return false;
        } catch (SecurityKeyException err) {
            SdkLogger.error("SecurityKey", "Build Package fail. Error: " + err.getMessage(), err);
            return false;
        }
    }

    /**
     * Mode of the current back end, not mCipherMode; after an AUTO fallback it is the SDK cipher's
     * mode.
     */
    public int getCurCipherMode() {
        return this.mCipher.getCurCipherMode();
    }

    /**
     * Picks the decrypting cipher from the package header through getProperCipher instead of
     * always using mCipher, and may fall back to the SDK cipher once.
     */
    public byte[] aesDecrypt(byte[] encData) throws SecurityKeyException {
        if (isEmpty(encData)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        try {
            try {
                preWork(encData);
                // Parse errors are thrown inside the try, so they go through the same fallback
                // decision as cipher errors.
                CryptoPackage pkg = CryptoPackage.parse(encData);
                ISecurityKeyCipher prep = getProperCipher(pkg, 1, "aesDecrypt");
                byte[] aesDecrypt = prep.aesDecrypt(encData);
                return aesDecrypt;
            } catch (SecurityKeyException securityKeyException) {
                // Falls back when the error is not 152 and the package is in mode 3 or 4, or when
                // needSwitchSdkCipher returns true. Short-circuiting means needSwitchSdkCipher,
                // and its switch of mCipher, runs only when the first test would otherwise
                // rethrow. Example: input whose header fails to parse also fails in isSoftMode and
                // in needSwitchSdkCipher, so it is rethrown with the parse error's code.
                if ((securityKeyException.getErrorCode() == 152 || !isSoftMode(encData)) && !needSwitchSdkCipher(encData)) {
                    errorCode = securityKeyException.getErrorCode();
                    throw securityKeyException;
                }
                try {
                    byte[] aesDecrypt2 = this.mSdkCipher.aesDecrypt(encData);
                    return aesDecrypt2;
                } catch (SecurityKeyException sdkException) {
                    errorCode = sdkException.getErrorCode();
                    throw sdkException;
                }
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                // Decrypt failures are reported with the encrypted input attached through
                // reportData, unlike rsaDecrypt.
                EventReporter.reportData(this.mContext, getCurCipherMode(), 99, 21313, errorCode, encData);
            }
            throw th;
        }
    }

    /**
     * Fixed-key decryption always runs on the SDK cipher with no fallback. Failures are reported
     * with mode 6 and the input data.
     */
    public byte[] aesDecryptByFixed(byte[] encData) throws SecurityKeyException {
        if (isEmpty(encData)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int i = 0;
        try {
            try {
                noticeNativeIfNeed();
                byte[] aesDecryptByFixed = this.mSdkCipher.aesDecryptByFixed(encData);
                return aesDecryptByFixed;
            } catch (SecurityKeyException sdkException) {
                i = sdkException.getErrorCode();
                throw sdkException;
            }
        } catch (Throwable th) {
            if (i != 0) {
                EventReporter.reportData(this.mContext, 6, 99, 21313, i, encData);
            }
            throw th;
        }
    }

    /**
     * Same flow as aesEncrypt(byte[]), using RSA; failures are reported under 21314.
     */
    public byte[] rsaEncrypt(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        ISecurityKeyCipher cipher = null;
        try {
            try {
                preWork((byte[]) null);
                cipher = this.mCipher;
                byte[] rsaEncrypt = cipher.rsaEncrypt(plainText);
                return rsaEncrypt;
            } catch (SecurityKeyException platEx) {
                if (!needSwitchSdkCipher(null) && (cipher == this.mCipher || !isSDKCipher(this.mCipher))) {
                    errorCode = platEx.getErrorCode();
                    throw platEx;
                }
                byte[] rsaEncrypt2 = this.mCipher.rsaEncrypt(plainText);
                return rsaEncrypt2;
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21314, errorCode);
            }
            throw th;
        }
    }

    public byte[] rsaDecrypt(byte[] encData) throws SecurityKeyException {
        if (isEmpty(encData)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        try {
            try {
                preWork(encData);
                CryptoPackage pkg = CryptoPackage.parse(encData);
                // Same selection and fallback as aesDecrypt, with select 2 (KEY_TYPE_SK). Failures
                // are reported without the input data.
                ISecurityKeyCipher prep = getProperCipher(pkg, 2, "rsaDecrypt");
                byte[] rsaDecrypt = prep.rsaDecrypt(encData);
                return rsaDecrypt;
            } catch (SecurityKeyException securityKeyException) {
                if ((securityKeyException.getErrorCode() == 152 || !isSoftMode(encData)) && !needSwitchSdkCipher(encData)) {
                    errorCode = securityKeyException.getErrorCode();
                    throw securityKeyException;
                }
                try {
                    byte[] rsaDecrypt2 = this.mSdkCipher.rsaDecrypt(encData);
                    return rsaDecrypt2;
                } catch (SecurityKeyException sdkException) {
                    errorCode = sdkException.getErrorCode();
                    throw sdkException;
                }
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21315, errorCode);
            }
            throw th;
        }
    }

    /**
     * Same flow as aesEncrypt(byte[]), for signing; failures are reported under 21316.
     */
    public byte[] sign(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        ISecurityKeyCipher cipher = null;
        try {
            try {
                preWork((byte[]) null);
                cipher = this.mCipher;
                byte[] sign = cipher.sign(plainText);
                return sign;
            } catch (SecurityKeyException platEx) {
                if (!needSwitchSdkCipher(null) && (cipher == this.mCipher || !isSDKCipher(this.mCipher))) {
                    errorCode = platEx.getErrorCode();
                    throw platEx;
                }
                byte[] sign2 = this.mCipher.sign(plainText);
                return sign2;
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21316, errorCode);
            }
            throw th;
        }
    }

    public boolean signatureVerify(byte[] plainText, byte[] signature) throws SecurityKeyException {
        if (isEmpty(plainText) || isEmpty(signature)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        try {
            try {
                preWork(plainText);
                // The package is parsed from the signature, not from plainText, so the signature's
                // header picks the verifying cipher, with select 4 (KEY_TYPE_VK).
                CryptoPackage pkg = CryptoPackage.parse(signature);
                ISecurityKeyCipher prep = getProperCipher(pkg, 4, "signatureVerify");
                // A false result is returned as it is and not reported; only exceptions reach the
                // report below.
                boolean ret = prep.signatureVerify(plainText, signature);
                return ret;
            } catch (SecurityKeyException securityKeyException) {
                if ((securityKeyException.getErrorCode() == 152 || !isSoftMode(signature)) && !needSwitchSdkCipher(signature)) {
                    errorCode = securityKeyException.getErrorCode();
                    throw securityKeyException;
                }
                try {
                    boolean signatureVerify = this.mSdkCipher.signatureVerify(plainText, signature);
                    return signatureVerify;
                } catch (SecurityKeyException sdkException) {
                    errorCode = sdkException.getErrorCode();
                    throw sdkException;
                }
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21317, errorCode);
            }
            throw th;
        }
    }

    public boolean signatureVerifyString(byte[] plainText, String signature) throws SecurityKeyException {
        if (isEmpty(plainText) || TextUtils.isEmpty(signature)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        SecurityKeyException errorCode;
        try {
            // Decodes with BASE64_FLAG, the same flags signToString uses. Malformed text throws
            // IllegalArgumentException, which is reported with mode 7 and code 184 and then
            // rethrown as a SecurityKeyException with code -12. SecurityKeyExceptions from
            // signatureVerify pass through unchanged.
            byte[] decSign = Base64.decode(signature, BASE64_FLAG);
            return signatureVerify(plainText, decSign);
        } catch (IllegalArgumentException ilEx) {
            EventReporter.report(this.mContext, 7, 99, 21317, 184);
            SdkLogger.error("SecurityKey", "Error: " + ilEx.getMessage(), ilEx);
            errorCode = new SecurityKeyException(ilEx.getMessage(), -12);
            throw errorCode;
        }
    }

    /**
     * Deprecated form that passes fontPlus false, where the V2 form passes true. The flag only
     * reaches the encoding of parameters that get encrypted, never the encoding that gets signed.
     */
    @Deprecated
    public byte[] toSecurityBytes(Map<String, String> params, int securityType) throws SecurityKeyException {
        return toSecurityBytesCommon(params, securityType, false);
    }

    public byte[] toSecurityBytesV2(Map<String, String> params, int securityType) throws SecurityKeyException {
        return toSecurityBytesCommon(params, securityType, true);
    }

    /**
     * Builds the security map first, then URL-encodes that map into bytes with getBytes(), which
     * uses the platform default charset. A null or empty map from the security step yields null
     * instead of an exception, and an encoding failure is logged and also yields null.
     */
    private byte[] toSecurityBytesCommon(Map<String, String> params, int securityType, boolean fontPlus) throws SecurityKeyException {
        if (params == null || params.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        Map<String, String> secParams = fontPlus ? toSecurityMapV2(params, securityType) : toSecurityMap(params, securityType);
        if (secParams == null || secParams.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = UrlParamUtils.encode(secParams, false, true, false).getBytes();
            return bytes;
        } catch (UnsupportedEncodingException e) {
            SdkLogger.error("SecurityKey", "Error: " + e.getMessage(), e);
            return null;
        }
    }

    @Deprecated
    public String toSecurityUrl(String url, int securityType) throws SecurityKeyException {
        return toSecurityUrlCommon(url, securityType, false);
    }

    public String toSecurityUrlV2(String url, int securityType) throws SecurityKeyException {
        return toSecurityUrlCommon(url, securityType, true);
    }

    /**
     * The new URL is the part returned by UrlParamUtils.baseUrl followed by the security fields.
     * The query parameters parsed from the original URL are the data that gets protected.
     */
    private String toSecurityUrlCommon(String url, int securityType, boolean fontPlus) throws SecurityKeyException {
        SecurityKeyException err;
        if (TextUtils.isEmpty(url)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        String postUrl = UrlParamUtils.baseUrl(url);
        if (TextUtils.isEmpty(postUrl)) {
            throw new SecurityKeyException("input url is invalid! Not include parameters?", 103);
        }
        Map<String, String> params = null;
        try {
            // A parse failure is reported under 21312 with the current cipher's mode before it is
            // rethrown.
            params = UrlParamUtils.parseParams(url, false);
        } catch (SecurityKeyException e) {
            err = e;
            EventReporter.report(this.mContext, getCurCipherMode(), 99, 21312, err.getErrorCode());
            SdkLogger.warn("SecurityKey", "SecurityKeyException:" + err.getMessage());
            throw err;
        }
        if (params == null || params.size() == 0) {
            throw new SecurityKeyException("invalid request params!", 103);
        }
        try {
            switch (securityType) {
                // Type 1 encodes and encrypts all parameters, giving postUrl?jvq_param=<Base64>,
                // so no parameter stays in clear.
                case 1:
                    byte[] encRet = aesEncrypt(UrlParamUtils.encode(params, false, true, fontPlus).getBytes("utf-8"));
                    if (isEmpty(encRet)) {
                        return null;
                    }
                    return String.format("%s?jvq_param=%s", postUrl, Base64.encodeToString(encRet, BASE64_FLAG));
                // Types 2 and 4 encode the filtered parameters once and use that same string both
                // as the signed input and as the clear query. The signed bytes therefore match the
                // characters sent: postUrl?<params>&jvq_sign=<Base64>.
                case 2:
                    String paramsStr = UrlParamUtils.encode(UrlParamUtils.filterParams(params), true, true, false);
                    byte[] signRet = sign(paramsStr.getBytes("utf-8"));
                    if (isEmpty(signRet)) {
                        return null;
                    }
                    return String.format("%s?%s&jvq_sign=%s", postUrl, paramsStr, Base64.encodeToString(signRet, BASE64_FLAG));
                // Types 3, 5 and 7 sign one encoding of the filtered parameters and encrypt
                // another; only the encrypted one uses fontPlus, so the signed input does not
                // depend on it. If either result is empty, the method returns null.
                case 3:
                    Map<String, String> paramsMap = UrlParamUtils.filterParams(params);
                    byte[] signRet2 = sign(UrlParamUtils.encode(paramsMap, true, true, false).getBytes("utf-8"));
                    byte[] encRet2 = aesEncrypt(UrlParamUtils.encode(paramsMap, true, true, fontPlus).getBytes("utf-8"));
                    if (isEmpty(signRet2) || isEmpty(encRet2)) {
                        return null;
                    }
                    return String.format("%s?jvq_sign=%s&jvq_param=%s", postUrl, Base64.encodeToString(signRet2, BASE64_FLAG), Base64.encodeToString(encRet2, BASE64_FLAG));
                // Types 4 and 5 differ from types 2 and 3 only in using signFast instead of sign.
                case 4:
                    String paramsStr2 = UrlParamUtils.encode(UrlParamUtils.filterParams(params), true, true, false);
                    byte[] signRet3 = signFast(paramsStr2.getBytes("utf-8"));
                    if (isEmpty(signRet3)) {
                        return null;
                    }
                    return String.format("%s?%s&jvq_sign=%s", postUrl, paramsStr2, Base64.encodeToString(signRet3, BASE64_FLAG));
                case 5:
                    Map<String, String> paramsMap2 = UrlParamUtils.filterParams(params);
                    byte[] signRet4 = signFast(UrlParamUtils.encode(paramsMap2, true, true, false).getBytes("utf-8"));
                    byte[] encRet3 = aesEncrypt(UrlParamUtils.encode(paramsMap2, true, true, fontPlus).getBytes("utf-8"));
                    if (isEmpty(signRet4) || isEmpty(encRet3)) {
                        return null;
                    }
                    return String.format("%s?jvq_sign=%s&jvq_param=%s", postUrl, Base64.encodeToString(signRet4, BASE64_FLAG), Base64.encodeToString(encRet3, BASE64_FLAG));
                // Types 6 and 7 replace aesEncrypt with aesRandomKeyEncrypt, which always runs on
                // the SDK cipher.
                case 6:
                    byte[] encRet4 = aesRandomKeyEncrypt(UrlParamUtils.encode(params, false, true, fontPlus).getBytes("utf-8"));
                    if (isEmpty(encRet4)) {
                        return null;
                    }
                    return String.format("%s?jvq_param=%s", postUrl, Base64.encodeToString(encRet4, BASE64_FLAG));
                case 7:
                    Map<String, String> paramsMap3 = UrlParamUtils.filterParams(params);
                    byte[] signRet5 = sign(UrlParamUtils.encode(paramsMap3, true, true, false).getBytes("utf-8"));
                    byte[] encRet5 = aesRandomKeyEncrypt(UrlParamUtils.encode(paramsMap3, true, true, fontPlus).getBytes("utf-8"));
                    if (isEmpty(signRet5) || isEmpty(encRet5)) {
                        return null;
                    }
                    return String.format("%s?jvq_sign=%s&jvq_param=%s", postUrl, Base64.encodeToString(signRet5, BASE64_FLAG), Base64.encodeToString(encRet5, BASE64_FLAG));
                default:
                    SdkLogger.fail("SecurityKey", "Unsupported SecurityType: " + securityType);
                    throw new SecurityKeyException("Unsupported SecurityType: " + securityType, 103);
            }
        } catch (UnsupportedEncodingException unknowEx) {
            SdkLogger.fail("SecurityKey", "Exception:" + unknowEx.getMessage());
            err = new SecurityKeyException("unknown error!", 1000);
            throw err;
        }
    }

    @Deprecated
    public Map<String, String> toSecurityMap(Map<String, String> params, int securityType) throws SecurityKeyException {
        return toSecurityMapCommon(params, securityType, false);
    }

    public Map<String, String> toSecurityMapV2(Map<String, String> params, int securityType) throws SecurityKeyException {
        return toSecurityMapCommon(params, securityType, true);
    }

    /**
     * Map counterpart of toSecurityUrlCommon with the same seven types. Each type returns a new
     * HashMap holding jvq_param, jvq_sign or both, in place of a URL.
     */
    private Map<String, String> toSecurityMapCommon(Map<String, String> params, int securityType, boolean fixPlus) throws SecurityKeyException {
        SecurityKeyException err;
        if (params == null || params.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        try {
            switch (securityType) {
                case 1:
                    byte[] encRet = aesEncrypt(UrlParamUtils.encode(params, false, true, fixPlus).getBytes("utf-8"));
                    if (isEmpty(encRet)) {
                        return null;
                    }
                    Map<String, String> retParams = new HashMap<>();
                    retParams.put("jvq_param", Base64.encodeToString(encRet, BASE64_FLAG));
                    return retParams;
                // Types 2 and 4 return a copy of all input parameters plus jvq_sign, although the
                // signature covers only the filtered ones. If signing yields an empty result, the
                // copy comes back without jvq_sign instead of null.
                case 2:
                    String paramsStr = UrlParamUtils.encode(UrlParamUtils.filterParams(params), true, true, false);
                    Map<String, String> paramsMap = new HashMap<>(params);
                    byte[] signRet = sign(paramsStr.getBytes("utf-8"));
                    if (!isEmpty(signRet)) {
                        paramsMap.put("jvq_sign", Base64.encodeToString(signRet, BASE64_FLAG));
                    }
                    return paramsMap;
                case 3:
                    Map<String, String> fiterMaps = UrlParamUtils.filterParams(params);
                    byte[] signRet2 = sign(UrlParamUtils.encode(fiterMaps, true, true, false).getBytes("utf-8"));
                    byte[] encRet2 = aesEncrypt(UrlParamUtils.encode(fiterMaps, true, true, fixPlus).getBytes("utf-8"));
                    if (isEmpty(signRet2) || isEmpty(encRet2)) {
                        return null;
                    }
                    Map<String, String> retParams2 = new HashMap<>();
                    retParams2.put("jvq_sign", Base64.encodeToString(signRet2, BASE64_FLAG));
                    retParams2.put("jvq_param", Base64.encodeToString(encRet2, BASE64_FLAG));
                    return retParams2;
                case 4:
                    String paramsStr2 = UrlParamUtils.encode(UrlParamUtils.filterParams(params), true, true, false);
                    Map<String, String> paramsMap2 = new HashMap<>(params);
                    byte[] signRet3 = signFast(paramsStr2.getBytes("utf-8"));
                    if (!isEmpty(signRet3)) {
                        paramsMap2.put("jvq_sign", Base64.encodeToString(signRet3, BASE64_FLAG));
                    }
                    return paramsMap2;
                case 5:
                    Map<String, String> fiterMaps2 = UrlParamUtils.filterParams(params);
                    byte[] signRet4 = signFast(UrlParamUtils.encode(fiterMaps2, true, true, false).getBytes("utf-8"));
                    byte[] encRet3 = aesEncrypt(UrlParamUtils.encode(fiterMaps2, true, true, fixPlus).getBytes("utf-8"));
                    if (isEmpty(signRet4) || isEmpty(encRet3)) {
                        return null;
                    }
                    Map<String, String> retParams3 = new HashMap<>();
                    retParams3.put("jvq_sign", Base64.encodeToString(signRet4, BASE64_FLAG));
                    retParams3.put("jvq_param", Base64.encodeToString(encRet3, BASE64_FLAG));
                    return retParams3;
                case 6:
                    byte[] encRet4 = aesRandomKeyEncrypt(UrlParamUtils.encode(params, false, true, fixPlus).getBytes("utf-8"));
                    if (isEmpty(encRet4)) {
                        return null;
                    }
                    Map<String, String> retParams4 = new HashMap<>();
                    retParams4.put("jvq_param", Base64.encodeToString(encRet4, BASE64_FLAG));
                    return retParams4;
                case 7:
                    Map<String, String> fiterMaps3 = UrlParamUtils.filterParams(params);
                    byte[] signRet5 = sign(UrlParamUtils.encode(fiterMaps3, true, true, false).getBytes("utf-8"));
                    byte[] encRet5 = aesRandomKeyEncrypt(UrlParamUtils.encode(fiterMaps3, true, true, fixPlus).getBytes("utf-8"));
                    if (isEmpty(signRet5) || isEmpty(encRet5)) {
                        return null;
                    }
                    Map<String, String> retParams5 = new HashMap<>();
                    retParams5.put("jvq_sign", Base64.encodeToString(signRet5, BASE64_FLAG));
                    retParams5.put("jvq_param", Base64.encodeToString(encRet5, BASE64_FLAG));
                    return retParams5;
                default:
                    SdkLogger.fail("SecurityKey", "Unsupported SecurityType: " + securityType);
                    throw new SecurityKeyException("Unsupported SecurityType: " + securityType, 103);
            }
        } catch (UnsupportedEncodingException unknowEx) {
            SdkLogger.fail("SecurityKey", "Exception:" + unknowEx.getMessage());
            err = new SecurityKeyException("unknown error!", 1000);
            throw err;
        }
    }

    @Deprecated
    public Map<String, String> toSecurityJson(String jsonBody, int securityType) throws SecurityKeyException {
        return json2SecurityMap(jsonBody, securityType);
    }

    /**
     * Same content as toSecurityJson, serialized back into a JSON string in HashMap iteration
     * order. A null map is logged and yields null.
     */
    public String toSecurityJsonLiterally(String jsonBody, int securityType) throws SecurityKeyException {
        Map<String, String> params = json2SecurityMap(jsonBody, securityType);
        if (params != null) {
            return map2Json(params, false);
        }
        SdkLogger.fail("SecurityKey", "Error: json2SecurityMap return null map");
        return null;
    }

    /**
     * JSON counterpart of toSecurityMapCommon. The body is treated as raw text for encryption, so
     * jvq_param, when present, holds the whole encrypted body.
     */
    private Map<String, String> json2SecurityMap(String jsonBody, int securityType) throws SecurityKeyException {
        SecurityKeyException err;
        if (TextUtils.isEmpty(jsonBody)) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        try {
            byte[] encRet;
            byte[] signRet;
            byte[] encRet2;
            byte[] signRet2;
            switch (securityType) {
                case 1:
                    encRet = aesEncrypt(jsonBody.getBytes("utf-8"));
                    if (isEmpty(encRet)) {
                        return null;
                    }
                    Map<String, String> retParams = new HashMap<>();
                    retParams.put("jvq_param", Base64.encodeToString(encRet, BASE64_FLAG));
                    return retParams;
                case 2:
                    // Types 2 and 4 sign a normalized form: json2Map flattens the body and
                    // map2Json re-serializes it with sorted keys, so the signature does not depend
                    // on the sender's key order. Example: {"b":1,"a":"x"} is signed as
                    // {"a":"x","b":"1"}. Only jvq_sign is returned, not the body.
                    String sortedJson = map2Json(json2Map(jsonBody), true);
                    Map<String, String> retParams2 = new HashMap<>();
                    signRet = sign(sortedJson.getBytes("utf-8"));
                    if (signRet != null && signRet.length != 0) {
                        retParams2.put("jvq_sign", Base64.encodeToString(signRet, BASE64_FLAG));
                    }
                    return retParams2;
                case 3:
                    // Types 3, 5 and 7 sign the raw body exactly as given, not the sorted form
                    // used by types 2 and 4, and encrypt the same raw bytes.
                    byte[] signRet4 = sign(jsonBody.getBytes("utf-8"));
                    byte[] encRet4 = aesEncrypt(jsonBody.getBytes("utf-8"));
                    if (signRet4 == null || signRet4.length == 0 || encRet4 == null || encRet4.length == 0) {
                        return null;
                    }
                    Map<String, String> retParams3 = new HashMap<>();
                    retParams3.put("jvq_sign", Base64.encodeToString(signRet4, BASE64_FLAG));
                    retParams3.put("jvq_param", Base64.encodeToString(encRet4, BASE64_FLAG));
                    return retParams3;
                case 4:
                    String sortedJson2 = map2Json(json2Map(jsonBody), true);
                    Map<String, String> retParams4 = new HashMap<>();
                    encRet2 = signFast(sortedJson2.getBytes("utf-8"));
                    if (encRet2 != null && encRet2.length != 0) {
                        retParams4.put("jvq_sign", Base64.encodeToString(encRet2, BASE64_FLAG));
                    }
                    return retParams4;
                case 5:
                    byte[] signRet5 = signFast(jsonBody.getBytes("utf-8"));
                    byte[] encRet5 = aesEncrypt(jsonBody.getBytes("utf-8"));
                    if (signRet5 == null || signRet5.length == 0 || encRet5 == null || encRet5.length == 0) {
                        return null;
                    }
                    Map<String, String> retParams5 = new HashMap<>();
                    retParams5.put("jvq_sign", Base64.encodeToString(signRet5, BASE64_FLAG));
                    retParams5.put("jvq_param", Base64.encodeToString(encRet5, BASE64_FLAG));
                    return retParams5;
                case 6:
                    encRet2 = aesRandomKeyEncrypt(jsonBody.getBytes("utf-8"));
                    if (isEmpty(encRet2)) {
                        return null;
                    }
                    Map<String, String> retParams6 = new HashMap<>();
                    retParams6.put("jvq_param", Base64.encodeToString(encRet2, BASE64_FLAG));
                    return retParams6;
                case 7:
                    signRet2 = sign(jsonBody.getBytes("utf-8"));
                    byte[] encRet6 = aesRandomKeyEncrypt(jsonBody.getBytes("utf-8"));
                    if (signRet2 == null || signRet2.length == 0 || encRet6 == null || encRet6.length == 0) {
                        return null;
                    }
                    Map<String, String> retParams7 = new HashMap<>();
                    retParams7.put("jvq_sign", Base64.encodeToString(signRet2, BASE64_FLAG));
                    retParams7.put("jvq_param", Base64.encodeToString(encRet6, BASE64_FLAG));
                    return retParams7;
                default:
                    SdkLogger.fail("SecurityKey", "Unsupported SecurityType: " + securityType);
                    throw new SecurityKeyException("Unsupported SecurityType: " + securityType, 103);
            }
        } catch (UnsupportedEncodingException unknowEx) {
            SdkLogger.fail("SecurityKey", "Exception:" + unknowEx.getMessage());
            err = new SecurityKeyException("unknown error!", 1000);
            throw err;
        }
    }

    /**
     * Flattens one level: getString turns numbers, booleans and nested objects or arrays into
     * their string form. Invalid JSON is logged and yields an empty map, so a type 2 or 4 request
     * then signs "{}".
     */
    private Map<String, String> json2Map(String jsonBody) {
        try {
            JSONObject json = new JSONObject(jsonBody);
            Iterator<String> it = json.keys();
            Map<String, String> paramMap = new HashMap<>();
            while (it.hasNext()) {
                String key = it.next();
                paramMap.put(key, json.getString(key));
            }
            return paramMap;
        } catch (Exception e) {
            SdkLogger.error("SecurityKey", "Error: " + e.getMessage(), e);
            return new HashMap<>();
        }
    }

    /**
     * Android's JSONObject keeps insertion order, so inserting keys in sorted order yields
     * lexicographically ordered JSON. Sorting uses String natural order, so keys b, A, a come out
     * as A, a, b. A JSONException is logged and yields an empty string.
     */
    private String map2Json(Map<String, String> map, boolean lexicographicOrder) {
        JSONException e;
        try {
            List<String> keyList = new ArrayList<>(map.keySet());
            if (lexicographicOrder) {
                Collections.sort(keyList);
            }
            JSONObject json = new JSONObject();
            for (int j = 0; j < keyList.size(); j++) {
                String key = keyList.get(j);
                json.put(key, map.get(key));
            }
            return json.toString();
        } catch (JSONException e2) {
            e = e2;
            SdkLogger.error("SecurityKey", "Error: " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * Returns the payload that CryptoPackage extracts. A parse error propagates as its
     * SecurityKeyException, and a null package is logged and yields null.
     */
    public byte[] getDataOfPackage(byte[] packageData) throws SecurityKeyException {
        if (isEmpty(packageData)) {
            SdkLogger.fail("SecurityKey", "Input invalid");
            throw new SecurityKeyException("invalid input params!", 103);
        }
        CryptoPackage packageAdapter = CryptoPackage.parse(packageData);
        if (packageAdapter != null) {
            return packageAdapter.getData();
        }
        SdkLogger.fail("SecurityKey", "Build package failed");
        return null;
    }

    /**
     * Accepts either the Base64 text itself or a JSON object whose jvq_response field holds it.
     * The version field in the decoded header picks the decryption.
     */
    public String decryptResponse(String respString) throws SecurityKeyException {
        String decryptStr = null;
        System.currentTimeMillis();
        if (TextUtils.isEmpty(respString)) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        String responseBody = respString;
        // This is a plain substring test. If the text contains jvq_response but is not a JSON
        // object with that string field, the failure is logged and the whole input is decoded
        // instead.
        if (respString.contains("jvq_response")) {
            try {
                responseBody = new JSONObject(respString).getString("jvq_response");
            } catch (JSONException e) {
                SdkLogger.fail("SecurityKey", "Exception:" + e.getMessage());
            }
        }
        int version = 0;
        try {
            byte[] data = Base64Utils.decode(responseBody);
            // At least 12 bytes are needed because the version is read from offsets 10 and 11.
            if (data.length < 12) {
                throw new SecurityKeyException("crypto header problem", 150);
            }
            byte[] version2 = new byte[2];
            System.arraycopy(data, 10, version2, 0, 2);
            version = ByteUtils.bytesToInt(version2);
            // Version 4 goes to aesRandomKeyDecrypt on the SDK cipher; every other version goes
            // through aesDecrypt with its cipher selection and fallback. A null result is passed
            // on as a null string.
            byte[] secret = version == 4 ? aesRandomKeyDecrypt(data) : aesDecrypt(data);
            if (secret != null) {
                decryptStr = new String(secret, "utf-8");
            }
            return decryptStr;
        } catch (UnsupportedEncodingException unknowEx) {
            SdkLogger.fail("SecurityKey", "Exception:" + unknowEx.getMessage());
            throw new SecurityKeyException("utf-8 encode failed!", 186);
        } catch (SecurityKeyException err) {
            // Only code 184 is reported here, with a truncated copy of the raw response. The mode
            // is 8 for version 4, matching aesRandomKeyEncrypt's reports, and the current cipher's
            // mode otherwise. That includes failures before the version was read, when version is
            // still 0.
            if (err.getErrorCode() == 184) {
                String base64String = new String(CryptoUtils.truncateBytes(respString.getBytes()));
                if (version == 4) {
                    EventReporter.reportMessage(this.mContext, 8, 99, 21313, 184, base64String);
                } else {
                    EventReporter.reportMessage(this.mContext, this.mCipher.getCurCipherMode(), 99, 21313, 184, base64String);
                }
            }
            throw err;
        }
    }

    /**
     * Decodes Base64 text with BASE64_FLAG and decrypts it with the fixed key on the SDK cipher;
     * it reads the format aesEncryptData writes. Malformed Base64 is reported with mode 6, code
     * 184 and a truncated copy of the text, then thrown with code -10.
     */
    public byte[] aesDecryptData(String text) throws SecurityKeyException {
        if (TextUtils.isEmpty(text)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        SecurityKeyException securityKeyException;
        try {
            return aesDecryptByFixed(Base64.decode(text, BASE64_FLAG));
        } catch (IllegalArgumentException ilEx) {
            String base64String = new String(CryptoUtils.truncateBytes(text.getBytes()));
            EventReporter.reportMessage(this.mContext, 6, 99, 21313, 184, base64String);
            SdkLogger.error("SecurityKey", "Error: " + ilEx.getMessage(), ilEx);
            securityKeyException = new SecurityKeyException(ilEx.getMessage(), -10);
            throw securityKeyException;
        }
    }

    /**
     * Same as aesDecryptData, but goes through aesDecrypt's cipher selection and fallback.
     * Malformed Base64 is reported with mode 7.
     */
    public byte[] aesDecryptString(String text) throws SecurityKeyException {
        if (TextUtils.isEmpty(text)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        SecurityKeyException securityKeyException;
        try {
            return aesDecrypt(Base64.decode(text, BASE64_FLAG));
        } catch (IllegalArgumentException ilEx) {
            String base64String = new String(CryptoUtils.truncateBytes(text.getBytes()));
            EventReporter.reportMessage(this.mContext, 7, 99, 21313, 184, base64String);
            SdkLogger.error("SecurityKey", "Error: " + ilEx.getMessage(), ilEx);
            securityKeyException = new SecurityKeyException(ilEx.getMessage(), -10);
            throw securityKeyException;
        }
    }

    /**
     * Encrypts with the fixed key and encodes with BASE64_FLAG, the format aesDecryptData reads
     * back.
     */
    public String aesEncryptData(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return Base64.encodeToString(aesEncryptByFixed(plainText), BASE64_FLAG);
    }

    /**
     * Malformed Base64 is reported under 21315 without the text and thrown with code -12, whereas
     * the AES string variants use -10.
     */
    public byte[] rsaDecryptString(String text) throws SecurityKeyException {
        if (TextUtils.isEmpty(text)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        SecurityKeyException securityKeyException;
        try {
            return rsaDecrypt(Base64.decode(text, BASE64_FLAG));
        } catch (IllegalArgumentException ilEx) {
            EventReporter.report(this.mContext, 7, 99, 21315, 184);
            SdkLogger.error("SecurityKey", "Error: " + ilEx.getMessage(), ilEx);
            securityKeyException = new SecurityKeyException(ilEx.getMessage(), -12);
            throw securityKeyException;
        }
    }

    /**
     * Always runs on the SDK cipher with no fallback; failures are reported with mode 8.
     */
    public byte[] aesRandomKeyEncrypt(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int i = 0;
        try {
            try {
                noticeNativeIfNeed();
                byte[] aesRandomKeyEncrypt = this.mSdkCipher.aesRandomKeyEncrypt(plainText);
                return aesRandomKeyEncrypt;
            } catch (SecurityKeyException sdkException) {
                i = sdkException.getErrorCode();
                throw sdkException;
            }
        } catch (Throwable th) {
            if (i != 0) {
                EventReporter.reportData(this.mContext, 8, 99, 21312, i, plainText);
            }
            throw th;
        }
    }

    /**
     * Counterpart of aesRandomKeyEncrypt, also fixed to the SDK cipher; decryptResponse sends
     * version 4 packages here.
     */
    public byte[] aesRandomKeyDecrypt(byte[] encData) throws SecurityKeyException {
        if (isEmpty(encData)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int i = 0;
        try {
            try {
                noticeNativeIfNeed();
                byte[] aesRandomKeyDecrypt = this.mSdkCipher.aesRandomKeyDecrypt(encData);
                return aesRandomKeyDecrypt;
            } catch (SecurityKeyException sdkException) {
                i = sdkException.getErrorCode();
                throw sdkException;
            }
        } catch (Throwable th) {
            if (i != 0) {
                EventReporter.reportData(this.mContext, 8, 99, 21313, i, encData);
            }
            throw th;
        }
    }

    /**
     * These helpers encrypt with the single-argument operations and encode with BASE64_FLAG, so
     * rsaDecryptString and aesDecryptString read the output back.
     */
    public String rsaEncryptToString(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return Base64.encodeToString(rsaEncrypt(plainText), BASE64_FLAG);
    }

    public String aesEncryptToString(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return Base64.encodeToString(aesEncrypt(plainText), BASE64_FLAG);
    }

    /**
     * Has no input check of its own, but sign rejects null or empty input with 102 before anything
     * is encoded.
     */
    public String signToString(byte[] plainText) throws SecurityKeyException {
        return Base64.encodeToString(sign(plainText), BASE64_FLAG);
    }

    /**
     * Same flow as aesEncrypt(byte[]), using the fast signature; failures are reported under
     * 21321.
     */
    public byte[] signFast(byte[] plainText) throws SecurityKeyException {
        if (isEmpty(plainText)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        ISecurityKeyCipher cipher = null;
        try {
            try {
                preWork((byte[]) null);
                cipher = this.mCipher;
                byte[] signFast = cipher.signFast(plainText);
                return signFast;
            } catch (SecurityKeyException platEx) {
                if (!needSwitchSdkCipher(null) && (cipher == this.mCipher || !isSDKCipher(this.mCipher))) {
                    errorCode = platEx.getErrorCode();
                    throw platEx;
                }
                byte[] signFast2 = this.mCipher.signFast(plainText);
                return signFast2;
            }
        } catch (Throwable th) {
            if (errorCode != 0) {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21321, errorCode);
            }
            throw th;
        }
    }

    /**
     * Unlike signatureVerify, every outcome is reported under 21322: a pass with status 1 and code
     * 0, and a false result or an exception with status 99. The cipher is chosen with select 1
     * (KEY_TYPE_EK), not the 4 used by signatureVerify.
     */
    public boolean signatureVerifyFast(byte[] plainText, byte[] signature) throws SecurityKeyException {
        if (isEmpty(plainText) || isEmpty(signature)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int errorCode = 0;
        boolean signatureVerifyFast;
        try {
            try {
                preWork(plainText);
                CryptoPackage pkg = CryptoPackage.parse(signature);
                ISecurityKeyCipher prep = getProperCipher(pkg, 1, "signatureVerifyFast");
                signatureVerifyFast = prep.signatureVerifyFast(plainText, signature);
            } catch (SecurityKeyException securityKeyException) {
                if ((securityKeyException.getErrorCode() == 152 || !isSoftMode(signature)) && !needSwitchSdkCipher(signature)) {
                    errorCode = securityKeyException.getErrorCode();
                    throw securityKeyException;
                }
                try {
                    signatureVerifyFast = this.mSdkCipher.signatureVerifyFast(plainText, signature);
                } catch (SecurityKeyException sdkException) {
                    errorCode = sdkException.getErrorCode();
                    throw sdkException;
                }
            }
        } catch (Throwable th) {
            // Throwables that never set errorCode, such as runtime exceptions, are reported with
            // 143, the same code as a failed verification.
            if (errorCode == 0) {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21322, 143);
            } else {
                EventReporter.report(this.mContext, getCurCipherMode(), 99, 21322, errorCode);
            }
            throw th;
        }
        // a failed verification is reported like an error, a passed one as success
        if (signatureVerifyFast) {
            EventReporter.report(this.mContext, getCurCipherMode(), 1, 21322, 0);
        } else {
            EventReporter.report(this.mContext, getCurCipherMode(), 99, 21322, 143);
        }
        return signatureVerifyFast;
    }

    public boolean needUpdateKey() {
        if (!isSupportTEE()) {
            return false;
        }
        // True only when the platform supports TEE and at least one of key types 1, 2 and 4 has
        // TEE key version 0. The versions are checked in that order, and checking stops at the
        // first 0.
        if (getTEEKeyVersion(1) == 0 || getTEEKeyVersion(2) == 0 || getTEEKeyVersion(4) == 0) {
            return true;
        }
        return false;
    }

    /**
     * This method and the two below it delegate to whichever cipher is current, so after a
     * fallback they act on the SDK cipher's settings and keys.
     */
    public boolean isAutoUpdateKey() {
        return this.mCipher.isAutoUpdateKey();
    }

    public boolean setAutoUpdateKey(boolean autoUpdateKey) {
        return this.mCipher.setAutoUpdateKey(autoUpdateKey);
    }

    public boolean updateKey() throws SecurityKeyException {
        noticeNativeIfNeed();
        return this.mCipher.updateKey();
    }

    public int getKeyVersion(int keyType) {
        int keyVersion = this.mCipher.getKeyVersion(keyType);
        // Example: in AUTO with the platform cipher current in mode 3 and reporting version 0,
        // mCipher becomes the SDK cipher for later calls and the SDK cipher's version is returned.
        // When mCipherMode is not AUTO, the 0 is returned as it is.
        if (keyVersion == 0 && (getCurCipherMode() == 2 || getCurCipherMode() == 3) && this.mCipherMode == 1) {
            this.mCipher = this.mSdkCipher;
            return this.mCipher.getKeyVersion(keyType);
        }
        return keyVersion;
    }

    /**
     * Reads the platform's TEE key version directly, regardless of mCipher; it is 0 when there is
     * no platform cipher.
     */
    private int getTEEKeyVersion(int keyType) {
        if (this.mPlatformCipher == null) {
            return 0;
        }
        return this.mPlatformCipher.getTEEKeyVersion(keyType);
    }

    /**
     * Allowed only while the current cipher is in mode 2 (TEE); any other mode gives error 152.
     */
    public byte[] exportKey(int extype) throws SecurityKeyException {
        if (getCurCipherMode() != 2) {
            throw new SecurityKeyException("operate mode not match", 152);
        }
        noticeNativeIfNeed();
        return this.mCipher.exportKey(extype);
    }

    public boolean storeKey(String storeKeyJson) throws SecurityKeyException {
        // Requires at least 32 characters (103 otherwise) and TEE support (152 otherwise). The key
        // is then stored through the platform cipher even when mCipher is the SDK cipher.
        if (storeKeyJson == null || storeKeyJson.length() < 32) {
            SdkLogger.fail("SecurityKey", "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        } else if (!isSupportTEE()) {
            SdkLogger.fail("SecurityKey", "storeKey failed: not support TEE");
            throw new SecurityKeyException("operate mode not match", 152);
        } else {
            return this.mPlatformCipher.storeKey(storeKeyJson);
        }
    }

    public String getUniqueId() {
        String uniqueId = this.mCipher.getUniqueId();
        // When the current cipher is in mode 2 or 3 and answers "Unknown", the id is asked for
        // again. In AUTO the question goes to the SDK cipher, which becomes current; otherwise the
        // same cipher is asked a second time. Any other answer, or any other mode, is returned
        // directly.
        if (uniqueId.equals("Unknown") && (getCurCipherMode() == 2 || getCurCipherMode() == 3)) {
            if (this.mCipherMode == 1) {
                this.mCipher = this.mSdkCipher;
            }
            return this.mCipher.getUniqueId();
        }
        return uniqueId;
    }

    public String getUpdateKeyParamsString() throws SecurityKeyException {
        String updateKeyParma;
        // Allowed only while the current cipher is in mode 1 or 2. The raw string is UTF-8
        // encoded, encrypted with the fixed key on the SDK cipher and encoded with BASE64_FLAG,
        // giving ukparam=<Base64>. A null string from the cipher yields null.
        if (getCurCipherMode() != 2 && getCurCipherMode() != 1) {
            throw new SecurityKeyException("operate mode not match", 152);
        }
        String updateKeyParma2 = this.mCipher.getUpdateKeyString();
        if (updateKeyParma2 == null) {
            updateKeyParma = null;
        } else {
            updateKeyParma = "ukparam=" + Base64.encodeToString(aesEncryptByFixed(updateKeyParma2.getBytes(Charset.forName("UTF-8"))), BASE64_FLAG);
        }
        return updateKeyParma;
    }

    /**
     * Needs a non-empty URL (602 otherwise) and the current cipher in mode 2 (152 otherwise); the
     * request then goes through the platform cipher. Example: .../update becomes
     * .../update?ukparam=..., while .../update? only gets ukparam=... appended.
     */
    public boolean updateKeyFromBusinessServer(String url) throws SecurityKeyException {
        if (TextUtils.isEmpty(url)) {
            SdkLogger.fail("SecurityKey", "updateKeyFromBusinessServer rootUrl is empty");
            throw new SecurityKeyException("Invalied url:" + url, 602);
        } else if (getCurCipherMode() != 2) {
            throw new SecurityKeyException("operate mode not match", 152);
        } else {
            noticeNativeIfNeed();
            String urlparam = getUpdateKeyParamsString();
            StringBuilder businessServerUrl = new StringBuilder(url);
            if (url.endsWith("?")) {
                businessServerUrl.append(urlparam);
            } else {
                businessServerUrl.append("?");
                businessServerUrl.append(urlparam);
            }
            return this.mPlatformCipher.updateKeyFromBusinessServer(businessServerUrl.toString());
        }
    }

    /**
     * Returns true, after making the SDK cipher current, only when mCipherMode is AUTO, the
     * current cipher is the platform one, and the data, if given, is a parsable package not in
     * mode 2. Null data, as passed by the encrypt and sign paths, skips the package test. A mode 2
     * package or data that fails to parse never causes a switch, and a switch stays for later
     * calls.
     */
    public boolean needSwitchSdkCipher(byte[] decData) {
        if (this.mCipherMode != 1) {
            return false;
        }
        if (decData != null) {
            try {
                if (CryptoPackage.parse(decData).getMode() == 2) {
                    return false;
                }
            } catch (SecurityKeyException err) {
                SdkLogger.error("SecurityKey", "Build Package Error: " + err.getMessage(), err);
                return false;
            }
        }
        if (!isPlatformCipher(this.mCipher)) {
            return false;
        }
        SdkLogger.warn("SecurityKey", "Switch to sdk cipher");
        this.mCipher = this.mSdkCipher;
        return true;
    }

    public byte[] getProtocolHeader(int pkgType) {
        int keyType;
        // Maps the package type to the key it needs: 5, 15, 16 and 17 to key type 1, 6 and 10 to
        // key type 2, and anything else to 0. Example: pkgType 10 checks getKeyVersion(2).
        switch (pkgType) {
            case 5:
                keyType = 1;
                break;
            case 6:
                keyType = 2;
                break;
            case 10:
                keyType = 2;
                break;
            case PKGTYPE_FAST_VERIFY:
                keyType = 1;
                break;
            case PKGTYPE_FIXED_AES_ENCRYPT:
                keyType = 1;
                break;
            case PKGTYPE_FAST_SIGN_SIGNED:
                keyType = 1;
                break;
            default:
                keyType = 0;
                break;
        }
        // A zero key version returns null without asking for a header. getKeyVersion may first
        // move mCipher to the SDK cipher, and then the header comes from it. Cipher errors are
        // logged and also yield null.
        if (getKeyVersion(keyType) == 0) {
            return null;
        }
        try {
            return this.mCipher.getProtocolHeader(pkgType);
        } catch (SecurityKeyException e) {
            SdkLogger.fail("SecurityKey", "getProtocolHeader:" + e.getErrorCode());
            return null;
        }
    }

    private static ISecurityKeyCipher getSDKCipher(Context context, boolean isSlim) {
        return null;
    }

    private static boolean detectPlatformSupported() {
        return false;
    }

    // falls back TEE -> SOFT -> SDK, or AUTO/SOFT -> SDK, when the requested mode cannot be set
    private static void setCipherModeByClientToken(SecurityKeyCipher cipher, int clientTokenMode) {
        try {
            cipher.setCipherMode(clientTokenMode);
            SdkLogger.debug("SecurityKey", "switch mode of cipher to " + modeToString(clientTokenMode));
        } catch (SecurityKeyException err) {
            // When setCipherMode rejects mode 2, mode 3 is tried and then mode 4. Modes 1 and 3 go
            // straight to 4 after their failure. For any other rejected mode, such as 5, the
            // failure is only logged and mCipherMode stays at its initial 1.
            if (clientTokenMode == 2) {
                SdkLogger.fail("SecurityKey", "setCipherModeByC failed to TEE, try soft. msg: " + err.getMessage());
                try {
                    cipher.setCipherMode(3);
                    SdkLogger.debug("SecurityKey", "switch mode of cipher to SOFT");
                } catch (SecurityKeyException err2) {
                    SdkLogger.fail("SecurityKey", "setCipherModeByC failed to Soft, try sdk. msg: " + err2.getMessage());
                    try {
                        cipher.setCipherMode(4);
                        SdkLogger.debug("SecurityKey", "switch mode of cipher to SDK");
                    } catch (SecurityKeyException err3) {
                        SdkLogger.error("SecurityKey", "setCipherModeByC failed to SDK", err3);
                    }
                }
            } else if (clientTokenMode == 3 || clientTokenMode == 1) {
                SdkLogger.fail("SecurityKey", "setCipherModeByC failed to " + clientTokenMode + ", try SDK. msg: " + err.getMessage());
                try {
                    cipher.setCipherMode(4);
                    SdkLogger.debug("SecurityKey", "switch mode of cipher to SDK");
                } catch (SecurityKeyException err4) {
                    SdkLogger.error("SecurityKey", "setCipherModeByC failed to SDK", err4);
                }
            } else {
                SdkLogger.error("SecurityKey", "setCipherModeByC failed to " + clientTokenMode, err);
            }
        }
    }

    /**
     * Loads the token with the caller's class name when hasDnsPrepend is set, and through the
     * legacy loader otherwise. It returns the token's cipher mode, or 7 when the token fails to
     * load or is rejected. As a side effect, it pushes settings from the token's config into
     * SDKCipherConfig.
     */
    private static int parseToken(Context context, String callerClassName, String protocalHeader, boolean hasDnsPrepend) {
        int clientSelectMode;
        String securityMode;
        int protectionMode = -1;
        int securityMode2 = -1;
        try {
            SecurityToken parser = null;
            if (hasDnsPrepend) {
                parser = SecurityToken.loadToken(context, callerClassName, protocalHeader);
            } else {
                parser = SecurityToken.loadTokenLegacy(context, protocalHeader);
            }
            clientSelectMode = parser.getCipherMode();
            // Class-scoped tokens are accepted only with cipher mode 4 (SDK). Any other mode makes
            // getInstance return null.
            if (hasDnsPrepend && clientSelectMode != 4) {
                SdkLogger.fail("SecurityKey", "invalid token for sdk " + clientSelectMode);
                return 7;
            }
            securityMode = parser.getSecurityModeName();
            byte[] configBytes = parser.getConfigBytes();
            // The config is optional JSON, read with the default charset, and missing keys leave
            // -1. If the JSON fails to parse, securityMode2 is reset to -1, but a
            // protectionThreadMode already read is kept.
            if (configBytes != null && configBytes.length >= 1) {
                try {
                    JSONObject json = new JSONObject(new String(configBytes));
                    if (json.has("protectionThreadMode")) {
                        protectionMode = json.getInt("protectionThreadMode");
                    }
                    if (json.has("securityMode")) {
                        securityMode2 = json.getInt("securityMode");
                    }
                } catch (JSONException err) {
                    SdkLogger.error("SecurityKey", "Error: " + err.getMessage(), err);
                    securityMode2 = -1;
                }
            }
            SdkLogger.debug("SecurityKey", "buildProtocolPackageForConstructor cipherMode=" + modeToString(clientSelectMode) + ",useSecurityMode=" + securityMode + ",protectionThreadModeFrom=" + protectionMode + "(" + SecurityToken.protectionModeName(protectionMode) + "),securityModeFromJson=" + securityMode2);
        } catch (SecurityKeyException err2) {
            SdkLogger.error("SecurityKey", "securityLevelProtocol error! msg=" + err2.getMessage(), err2);
            return 7;
        }
        // -1 means the token carried no protection mode. A mode from the token is applied only
        // when SDKCipherConfig.userConfigs has no setCurrentProtectionMode entry, so an explicit
        // user setting wins.
        if (protectionMode != -1) {
            if (SDKCipherConfig.userConfigs.get("setCurrentProtectionMode") == null) {
                SDKCipherConfig.setCurrentProtectionMode(protectionMode);
            }
        }
        // Runs on every successful parse, so SDKCipherConfig always receives the token's security
        // mode name, together with -1 when the config value is missing or unreadable.
        SDKCipherConfig.setSecurityMode(securityMode, securityMode2);
        return clientSelectMode;
    }

    public static String modeToString(int mode) {
        // Names modes 1 to 4; other values are logged and get the text Unkown, spelled as shown.
        switch (mode) {
            case 1:
                return "AUTO";
            case 2:
                return "TEE";
            case 3:
                return "SOFT";
            case 4:
                return "SDK";
            default:
                SdkLogger.fail("", "unknown mode:" + mode);
                return "Unkown";
        }
    }

    /**
     * Returns SDK_VERSION, the same string the constructor logs.
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
