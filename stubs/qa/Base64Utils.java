/*
 * Stand-in for the Base64 codec of the bundled security-key SDK (seckeysdk), whose obfuscated
 * library gives it a name unrelated to what it does. It writes the form the
 * SDK uses for all its text (URL-safe alphabet, no padding, no line breaks: android's flag 11)
 * and reads that form as well as the standard alphabet, with or without padding.
 */
package qa;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Base64;

public final class Base64Utils {
    /** The SDK's error code for text that is no Base64. */
    public static final int ERROR_BASE64 = 184;

    private Base64Utils() {
    }

    public static String encode(byte[] input) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(input);
    }

    /** The bytes of the text; throws with code 184 when the text is no Base64. */
    public static byte[] decode(String input) throws SecurityKeyException {
        if (input == null) {
            throw new SecurityKeyException("base64 decode failed: null input", ERROR_BASE64);
        }
        String text = input.replaceAll("\\s", "").replace('+', '-').replace('/', '_');
        try {
            return Base64.getUrlDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new SecurityKeyException("base64 decode failed: " + e.getMessage(), ERROR_BASE64);
        }
    }
}
