package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import log2.Logger;

/** Makes and reads the messages of the security cipher on the crypto entries of each protocol version. */
public class CryptoFactory {

    /** A new message of the protocol version; a version without entry class gives a message without entry. */
    public static CryptoMessage create(int protocolVersion, boolean signEnabled) {
        try {
            return new CryptoMessage((CryptoEntryBase) CryptoEntryFactory.createEntry(protocolVersion, signEnabled));
        } catch (SecurityKeyException e) {
            Logger.error("SecurityKey", "create crypto message failed: " + e.getMessage(), e);
            return new CryptoMessage(null);
        }
    }

    /** Reads a message; bytes that are no valid entry give a message without header. */
    public static CryptoMessage parse(byte[] bytes, boolean signEnabled) {
        try {
            return new CryptoMessage((CryptoEntryBase) CryptoEntryFactory.parseEntry(bytes, signEnabled));
        } catch (SecurityKeyException e) {
            Logger.error("SecurityKey", "parse crypto message failed: " + e.getMessage(), e);
            return new CryptoMessage(null);
        }
    }
}
