package com.vivo.aisdk.unifiedauth;

import java.security.SecureRandom;

/** Random one-time strings for signed requests. */
public class NonceUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNonce(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is one of 62, so 16 characters carry about 95 bits. Length 0 gives an
            // empty string, and a negative length throws.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
