package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import log2.Logger;

/**
 * The header of an encrypted package and the data it carries. The header starts with its own
 * length (2 bytes), the CRC32 of the rest of the header (8 bytes) and the protocol version
 * (2 bytes); then the key token, key version and key type, and in later versions the cipher
 * parameters (iv, salt, tag, extra) and three extra fields. The encrypted data (the body) follows
 * the header. Each protocol version parses the rest of its header in parseBody.
 *
 * A signed entry (signEnabled) carries a signature after the header; it can only be checked with
 * the signer's public key, which this program does not hold, so a signed entry fails to parse and
 * no entry is signed when encoded.
 */
public abstract class CryptoEntryBase implements CryptoEntry {
    private static final int HEADER_FIXED_LEN = 12;

    public boolean signEnabled;
    public byte[] sourceBytes;
    public byte[] body;
    public byte[] encodedBytes;
    public byte[] unsignedBytes;
    public int protocolVersion = -1;
    public String keyToken;
    public int keyVersion;
    public int keyType;
    public byte[] signature;

    public byte[] iv;
    public byte[] salt;
    public byte[] tag;
    public byte[] extra;
    public byte[] payload;
    public byte[] padding;
    public byte[] trailer;

    public CryptoEntryBase() {
    }

    public CryptoEntryBase(boolean signEnabled) {
        this.signEnabled = signEnabled;
    }

    /** Reads an entry from its encoded bytes: header checks, then the version's own fields. */
    public CryptoEntryBase(byte[] arrayBytes, boolean signEnabled) throws SecurityKeyException {
        this.signEnabled = signEnabled;
        if (arrayBytes == null || arrayBytes.length < HEADER_FIXED_LEN) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        int headerLen = ByteUtils.bytesToInt(new byte[]{arrayBytes[0], arrayBytes[1]});
        if (headerLen < HEADER_FIXED_LEN || headerLen > arrayBytes.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] crcBytes = new byte[8];
        System.arraycopy(arrayBytes, 2, crcBytes, 0, 8);
        CRC32 crc32 = new CRC32();
        crc32.update(arrayBytes, 10, headerLen - 10);
        if (crc32.getValue() != ByteUtils.bytesToLong(crcBytes)) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        if (signEnabled) {
            Logger.error("SecurityKey", "signed crypto entry: no key to verify its signature");
            throw new SecurityKeyException("crypto header problem", 150);
        }
        sourceBytes = new byte[headerLen];
        System.arraycopy(arrayBytes, 0, sourceBytes, 0, headerLen);
        body = new byte[arrayBytes.length - headerLen];
        System.arraycopy(arrayBytes, headerLen, body, 0, body.length);
        protocolVersion = ByteUtils.bytesToInt(new byte[]{arrayBytes[10], arrayBytes[11]});
        unsignedBytes = sourceBytes;
        encodedBytes = sourceBytes;
        parseBody();
    }

    /** The protocol version this class reads and writes. */
    public abstract int getSupportedVersion();

    /** Reads the fields after the fixed header from getSourceBytes(). */
    public abstract void parseBody() throws SecurityKeyException;

    /** The version read from the bytes, or this class's version for a new entry. */
    public int getProtocolVersion() {
        return protocolVersion >= 0 ? protocolVersion : getSupportedVersion();
    }

    /** The header bytes the entry was read from. */
    public byte[] getSourceBytes() {
        return sourceBytes;
    }

    public boolean isSignEnabled() {
        return signEnabled;
    }

    /**
     * Writes the common header (length, CRC, version, token, key version, key type); versions with
     * more header fields write their own. Throws when the key token is empty.
     */
    public byte[] toBytes() throws SecurityKeyException {
        if (getEncodedBytes() != null) {
            return getEncodedBytes();
        }
        if (!StringUtils.isNotEmpty(getKeyToken())) {
            throw new SecurityKeyException("keyToken must have value", 181);
        }
        byte[] token = new byte[0];
        try {
            token = getKeyToken().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
        int total = HEADER_FIXED_LEN + 1 + token.length + 2 + 1;
        byte[] result = new byte[total];
        System.arraycopy(ByteUtils.shortToBytes((short) total), 0, result, 0, 2);
        System.arraycopy(ByteUtils.shortToBytes((short) getSupportedVersion()), 0, result, 10, 2);
        result[12] = (byte) token.length;
        System.arraycopy(token, 0, result, 13, token.length);
        System.arraycopy(ByteUtils.shortToBytes((short) getKeyVersion()), 0, result, 13 + token.length, 2);
        result[15 + token.length] = (byte) getKeyType();
        CRC32 crc32 = new CRC32();
        crc32.update(result, 10, total - 10);
        System.arraycopy(ByteUtils.longToBytes(crc32.getValue()), 0, result, 2, 8);
        setUnsignedBytes(result);
        setEncodedBytes(result);
        return result;
    }

    /** The whole package: the encoded header (toBytes must have run) followed by the body. */
    public byte[] getEncoded() {
        byte[] header = getEncodedBytes();
        if (header == null) {
            return null;
        }
        byte[] data = body != null ? body : new byte[0];
        byte[] result = new byte[header.length + data.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(data, 0, result, header.length, data.length);
        return result;
    }

    public byte[] getEncodedBytes() {
        return encodedBytes;
    }

    public void setEncodedBytes(byte[] encodedBytes) {
        this.encodedBytes = encodedBytes;
    }

    public byte[] getUnsignedBytes() {
        return unsignedBytes;
    }

    public void setUnsignedBytes(byte[] unsignedBytes) {
        this.unsignedBytes = unsignedBytes;
    }

    /** No signing key exists here: an entry carries a signature only if one was read. */
    @Override
    public byte[] getSignature() {
        return signature;
    }

    @Override
    public EntryInfo getEntryInfo() {
        return new EntryInfoImpl(this);
    }

    @Override
    public String getKeyToken() {
        return keyToken;
    }

    public void setKeyToken(String keyToken) {
        this.keyToken = keyToken;
    }

    public void setToken(String token) {
        setKeyToken(token);
    }

    @Override
    public int getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    @Override
    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    /** The encrypted data after the header. */
    public byte[] getBody() {
        return body;
    }

    public void setPackageData(byte[] packageData) {
        this.body = packageData;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public byte[] getTag() {
        return tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPadding() {
        return padding;
    }

    public void setPadding(byte[] padding) {
        this.padding = padding;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }
}
