/*
 * Decodes Base64 text and decrypts it with AES under a shared static key, falling back to a
 * built-in key when none has been set. The path is decrypt to decryptBytes to padKey. The stream
 * helpers read or take the text, run it through decrypt and wrap the resulting plain text in an
 * in-memory stream. Failures are logged and turned into empty strings or null instead of being
 * thrown.
 */
package app.crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util3.LauncherUtilities;
import log2.Logger;

public class CryUtils {
    /**
     * Shared by every caller; ensureKey fills it only when it is still null, so a value assigned
     * here first is used instead.
     */
    public static String key;

    // Pads or truncates the key bytes to 24 bytes.
    public static byte[] padKey(String key2) throws Exception {
        // Twenty-four bytes make a 192-bit AES key. For example, a 5-byte key leaves bytes 5 to 23
        // as zero, and a 30-byte key keeps only its first 24 bytes.
        byte[] rawKey = new byte[24];
        // Uses the platform default charset, so the key bytes depend on it for non-ASCII keys.
        byte[] keys = key2.getBytes();
        if (rawKey.length > keys.length) {
            System.arraycopy(keys, 0, rawKey, 0, keys.length);
        } else {
            System.arraycopy(keys, 0, rawKey, 0, rawKey.length);
        }
        return rawKey;
    }

    public static String decrypt(String string) {
        if (string == null || string.equals("")) {
            return "";
        }
        try {
            // Flag 0 is Base64.DEFAULT. A bad Base64 string or failed decryption ends as "", so
            // callers cannot tell an error from empty plain text.
            byte[] cipher = decryptBytes(Base64.decode(string, 0));
            if (cipher == null) {
                return "";
            }
            return new String(cipher);
        } catch (Exception e) {
            Logger.error("CryUtils", "decrypt exception.");
            return "";
        }
    }

    public static byte[] decryptBytes(byte[] encrypted) {
        // Lazily installs the fallback key so the padKey call below never receives null.
        if (key == null) {
            ensureKey();
        }
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(padKey(key), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, skeySpec);
            byte[] cipherByte = cipher.doFinal(encrypted);
            return cipherByte;
        } catch (Exception e) {
            Logger.errorWithThrowable("CryUtils", "", e);
            // Null signals failure to decrypt, which maps it to "".
            return null;
        }
    }

    public static void ensureKey() {
        if (key == null) {
            key = "<AES_KEY_PLACEHOLDER>";
        }
    }

    public static InputStream decryptStream(InputStream InputStreamValue) {
        ByteArrayInputStream byteArrayInputStream;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            while (true) {
                // Buffers the whole input in 1024-byte chunks, since decryption needs the complete
                // Base64 text at once.
                int len = InputStreamValue.read(b);
                if (len == -1) {
                    break;
                }
                out.write(b, 0, len);
            }
            InputStreamValue.close();
            out.close();
            // decrypt swallows its own errors, so undecryptable content gives an empty stream.
            // Null is returned only when reading the input throws.
            String msg = decrypt(new String(out.toByteArray()));
            byteArrayInputStream = new ByteArrayInputStream(msg.getBytes());
        } catch (Exception e) {
            Logger.warnWithThrowable("CryUtils", "InputStream error:", e);
            LauncherUtilities.closeQuietly(null);
            byteArrayInputStream = null;
        } finally {
            // Runs on both paths, so the input is closed even when read fails partway.
            LauncherUtilities.closeQuietly(InputStreamValue);
        }
        return byteArrayInputStream;
    }

    public static InputStream decryptToStream(String encryString) {
        ByteArrayInputStream byteArrayInputStream;
        try {
            String msg = decrypt(encryString);
            // A null or invalid string yields an empty stream rather than null, because decrypt
            // returns "".
            byteArrayInputStream = new ByteArrayInputStream(msg.getBytes());
        } catch (Exception e) {
            Logger.warnWithThrowable("CryUtils", "InputStream error:", e);
            byteArrayInputStream = null;
        }
        return byteArrayInputStream;
    }
}
