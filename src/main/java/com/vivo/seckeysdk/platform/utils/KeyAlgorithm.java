/*
 * Lists algorithms AES and RSA between NONE and END, with ordinals 0 to 3.
 */
package com.vivo.seckeysdk.platform.utils;

public enum KeyAlgorithm {
    NONE,
    AES,
    RSA,
    END;
}
