package com.vivo.vipc.internal.crypt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.utils.ISecurityKeyCipher;

import java.nio.charset.StandardCharsets;

import security.SecurityKeyCipherFactory;
import util2.VipcLog;

/**
 * Encrypts and decrypts the database columns that vipc keeps secret. It uses the device's
 * security-key cipher with its fixed key, so the same text always gives the same cipher text (the
 * where clauses compare encrypted literals). Without that cipher nothing is encrypted or
 * decrypted: the result is null, never the clear text.
 */
public final class CipherHolder {

    private static final String TAG = "CipherHolder";

    /**
     * volatile for the double-checked lazy creation in getCipher.
     */
    private static volatile ISecurityKeyCipher sCipher;

    private CipherHolder() {
    }

    private static ISecurityKeyCipher getCipher(Context context) {
        if (sCipher == null) {
            synchronized (CipherHolder.class) {
                // A null context leaves the cipher unset, so a later call with a context can still
                // create it.
                if (sCipher == null && context != null) {
                    // The application context is preferred so the cached cipher does not hold on
                    // to a shorter-lived context.
                    sCipher = SecurityKeyCipherFactory.getCipher(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sCipher;
    }

    /**
     * Base64 of the fixed-key AES cipher text; empty stays empty; null when the cipher is missing
     * or fails.
     */
    public static String encrypt(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            // Null and empty come back unchanged. A failure also gives null, so a null result
            // cannot tell a null input from a failure.
            return value;
        }
        ISecurityKeyCipher cipher = getCipher(context);
        if (cipher == null) {
            VipcLog.error(TAG, "encrypt: no security key cipher on this device");
            return null;
        }
        try {
            byte[] data = cipher.aesEncryptByFixed(value.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line, so equal inputs give identical strings for
            // where-clause comparison.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            VipcLog.error(TAG, "encrypt error", e);
            return null;
        }
    }

    /**
     * The clear text of a value written by encrypt; null when the cipher is missing or fails.
     */
    public static String decrypt(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        ISecurityKeyCipher cipher = getCipher(context);
        if (cipher == null) {
            VipcLog.error(TAG, "decrypt: no security key cipher on this device");
            return null;
        }
        try {
            // A malformed Base64 string throws IllegalArgumentException, which is caught below and
            // gives null.
            byte[] data = cipher.aesDecryptByFixed(Base64.decode(value, Base64.NO_WRAP));
            // Decoded as UTF-8, matching how encrypt turned the text into bytes.
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            VipcLog.error(TAG, "decrypt error", e);
            return null;
        }
    }
}
