package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * An encrypted message of the security cipher: a crypto entry (header) and the encrypted body.
 * A message read from bytes that are no valid entry has no header. pack() encodes a new message;
 * toBytes() then gives header and body together.
 */
public class CryptoMessage {
    public final CryptoEntryBase entry;

    public CryptoMessage(CryptoEntryBase entry) {
        this.entry = entry;
    }

    /** The header, or null when the bytes held no valid entry. */
    public CryptoHeader getHeader() {
        return entry != null ? new CryptoHeader(entry.getEntryInfo()) : null;
    }

    public byte[] getBody() {
        return entry != null ? entry.getBody() : null;
    }

    public void setBody(byte[] body) {
        entry.setPackageData(body);
    }

    public void setKeyVersion(int keyVersion) {
        entry.setKeyVersion(keyVersion);
    }

    public void setEncryptType(int encryptType) {
        entry.setKeyType(encryptType);
    }

    public void setPackageName(String packageName) {
        entry.setKeyToken(packageName);
    }

    /** Encodes the header; throws when a header field is missing. */
    public void pack() throws SecurityKeyException {
        entry.toBytes();
    }

    /** The packed message (header then body), or null before pack() succeeded. */
    public byte[] toBytes() {
        return entry != null ? entry.getEncoded() : null;
    }
}
