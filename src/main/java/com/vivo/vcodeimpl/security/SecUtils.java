package com.vivo.vcodeimpl.security;

/**
 * Keys of the tracker's report encryption.
 *
 * A report sent with protocol version 4 carries the key its payload was encrypted with, wrapped
 * with the report server's public key, so that only the server can read it. This program holds
 * no key of the server (see crypto.EncryptUtil, whose report encryption fails for the same
 * reason), so no wrapped key can be given: asking for one fails, and no report goes out with an
 * unprotected key.
 */
public final class SecUtils {
    private SecUtils() {
    }

    /** The payload key wrapped for the report server; fails, as the server's key is missing. */
    public static String getEncodeKey() {
        // The method never returns normally, so every caller gets this unchecked exception and
        // must handle it.
        throw new IllegalStateException("no report server key to wrap the payload key with");
    }
}
