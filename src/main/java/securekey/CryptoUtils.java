/*
 * Static helpers that hex-encode bytes in uppercase, render a SHA-256 digest as that hex, build a
 * one-entry JSON string and cap a byte array at 80 bytes. sha256Hex and buildJson log failures
 * under the "SecurityKey" tag instead of throwing.
 */
package securekey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import log2.Logger;

public class CryptoUtils {
    public static String toHex(byte[] input)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < input.length; ++i) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff". A single digit is padded, so 10 becomes "0a", and the final uppercasing
            // turns it into "0A".
            String hex = Integer.toHexString(input[i] & 0xFF);
            if (hex.length() == 1) {
                result.append("0");
            }
            result.append(hex);
        }
        return result.toString().toUpperCase();
    }

    public static String sha256Hex(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input);
            byte[] messageDigest = digest.digest();
            return toHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            Logger.e("SecurityKey", "Error: " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        // Reached only after a logged exception, so the caller gets an empty string instead of an
        // exception.
        return "";
    }

    public static String buildJson(String key, Object value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            Logger.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        // If put fails, the object is returned without the entry.
        return obj.toString();
    }

    public static byte[] truncateBytes(byte[] input) {
        // keep at most the first 80 bytes
        int maxBytes = 80;
        if (input == null || input.length <= maxBytes) {
            // Null and short arrays come back as the same reference, not a copy. A 100-byte input
            // yields a new array holding bytes 0 to 79.
            return input;
        }
        byte[] result = new byte[maxBytes];
        System.arraycopy(input, 0, result, 0, maxBytes);
        return result;
    }
}
