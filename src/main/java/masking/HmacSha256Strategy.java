package masking;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replaces the value with the lowercase hex HMAC-SHA256 of it. The key is drawn at random once per
 * process and never leaves it, so equal values give equal replacements within one run while the
 * value itself cannot be recovered. Null and empty values are returned unchanged; when no HMAC is
 * available the value is hidden completely.
 */
public class HmacSha256Strategy extends MaskStrategy {
    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    @Override
    public String mask(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            // A new Mac per call keeps calls from sharing one Mac, which is not thread-safe.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // 32 digest bytes give 64 hex characters.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, then low; masking with 0xF drops the sign of negative bytes,
                // so byte 0xAB gives "ab".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
