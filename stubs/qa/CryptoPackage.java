/*
 * Stand-in for the package reader of the bundled security-key SDK (seckeysdk), whose obfuscated
 * library gives it a name unrelated to what it does. A package is the
 * SDK's sealed data: a crypto entry header (read by the program's crypto.CryptoEntryFactory) and
 * the body after it. The reader gives the key version the package was sealed with, its body and
 * the cipher mode it belongs to.
 */
package qa;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import crypto.CryptoEntryBase;
import crypto.CryptoEntryFactory;

public final class CryptoPackage {
    private final CryptoEntryBase entry;

    private CryptoPackage(CryptoEntryBase entry) {
        this.entry = entry;
    }

    /**
     * Reads the header of a package; a damaged or unknown header fails with the entry's codes
     * (150 header, 180 protocol version). Signed headers cannot be checked here and fail too.
     */
    public static CryptoPackage parse(byte[] data) throws SecurityKeyException {
        if (data == null) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        return new CryptoPackage((CryptoEntryBase) CryptoEntryFactory.parseEntry(data, false));
    }

    /**
     * The cipher mode of the package. The entry headers carry no mode, and this program has no
     * platform (TEE or soft) cipher that could have sealed one, so every package it reads is an
     * sdk package (SK_MODE_SDK).
     */
    public int getMode() {
        return SecurityKeyCipher.SK_MODE_SDK;
    }

    /** The version of the key the package was sealed with. */
    public int getVersion() {
        return entry.getKeyVersion();
    }

    /** The body after the header, still sealed. */
    public byte[] getData() {
        return entry.getBody();
    }
}
