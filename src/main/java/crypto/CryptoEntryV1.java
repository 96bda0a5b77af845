/*
 * Version-1 entry whose body holds only the key token, key version and key type after the 12-byte
 * header. parseBody reads these fields from the source bytes kept by the base class and checks
 * that the array is long enough before each copy.
 */
package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;

import log2.Logger;

public class CryptoEntryV1 extends CryptoEntryBase {
    public CryptoEntryV1(byte[] arrayBytes, boolean signEnabled) throws SecurityKeyException {
        super(arrayBytes, signEnabled);
    }

    public CryptoEntryV1(boolean signEnabled) {
        super(signEnabled);
    }

    public int getSupportedVersion() {
        return 1;
    }

    @Override
    public void parseBody() throws SecurityKeyException {
        // Rejects bytes whose header version is not 1 with code 181, before any body field is
        // read.
        int j = getProtocolVersion();
        if (j != getSupportedVersion()) {
            throw new SecurityKeyException("Unsupported version of:" + j + " for this Header + " + String.valueOf(getClass()), 181);
        }
        byte[] source = getSourceBytes();
        byte[] b = new byte[1];
        // Each field follows the same pattern: check that the array reaches the field's end, then
        // copy; a short array fails with code 150.
        if (source.length < 12 + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 12, b, 0, b.length);
        }
        Integer tokenLen = ByteUtils.bytesToInt(b);
        byte[] arrayBytes = new byte[tokenLen];
        // The token has a variable length, so every later offset is shifted by tokenLen.
        if (source.length < 13 + tokenLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 13, arrayBytes, 0, tokenLen);
        }
        try {
            setKeyToken(new String(arrayBytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
        b = new byte[2];
        if (source.length < 13 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 13 + tokenLen, b, 0, b.length);
        }
        setKeyVersion(ByteUtils.bytesToInt(b));

        b = new byte[1];
        // Layout for a 2-byte token: length at 12, token at 13-14, key version at 15-16 and key
        // type at 17, so at least 18 bytes are needed.
        if (source.length < 15 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 15 + tokenLen, b, 0, b.length);
        }
        setKeyType(ByteUtils.bytesToInt(b));
    }

}
