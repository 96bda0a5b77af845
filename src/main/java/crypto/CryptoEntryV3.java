/*
 * Parses the body of a version-3 crypto header out of the inherited source bytes and stores each
 * field through the base class setters. Reading starts at offset 12 and runs in a fixed order: a
 * one-byte token length, then the token, a two-byte key version and a one-byte key type. After
 * those come the IV, the salt and the tag, each behind a one-byte length. Each field's end offset
 * depends on every earlier length, so the reads must stay in this order.
 */
package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;

import log2.Logger;

public class CryptoEntryV3 extends CryptoEntryBase {


    /**
     * Hands the raw header bytes and the signing flag to the base constructor, which may throw
     * SecurityKeyException.
     */
    public CryptoEntryV3(byte[] arrayBytes, boolean signEnabled) throws SecurityKeyException {
        super(arrayBytes, signEnabled);
    }

    public CryptoEntryV3(boolean signEnabled) {
        super(signEnabled);
    }

    /**
     * parseBody accepts only this value, so subclasses can override it to claim another version.
     */
    public int getSupportedVersion() {
        return 3;
    }

    @Override
    public void parseBody() throws SecurityKeyException {
        int j = getProtocolVersion();
        // A version mismatch throws code 181 before any byte of the body is read.
        if (j != getSupportedVersion()) {
            throw new SecurityKeyException("Unsupported version of:" + j + " for this Header + " + String.valueOf(getClass()), 181);
        }
        byte[] source = getSourceBytes();
        byte[] b = new byte[1];
        // Every bounds check compares the source length with the end offset of the next field and
        // throws code 150 if the field would run past the array.
        if (source.length < 12 + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 12, b, 0, b.length);
        }
        Integer tokenLen = ByteUtils.bytesToInt(b);

        byte[] arrayBytes = new byte[tokenLen];
        if (source.length < 13 + tokenLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 13, arrayBytes, 0, tokenLen);
        }
        try {
            // If UTF-8 were unsupported, the error is only logged, the key token stays unset and
            // parsing goes on.
            setKeyToken(new String(arrayBytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
        // The key version is the two bytes right after the token, at offset 13 + tokenLen.
        b = new byte[2];
        if (source.length < 13 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 13 + tokenLen, b, 0, b.length);
        }
        setKeyVersion(ByteUtils.bytesToInt(b));

        b = new byte[1];
        if (source.length < 15 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 15 + tokenLen, b, 0, b.length);
        }
        setKeyType(ByteUtils.bytesToInt(b));
        //****************************以上为Base字段的解析

        b = new byte[1];
        if (source.length < 16 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 16 + tokenLen, b, 0, b.length);
        }
        Integer ivLen = ByteUtils.bytesToInt(b);

        arrayBytes = new byte[ivLen];
        // The IV starts at 17 + tokenLen, just after its length byte at 16 + tokenLen.
        if (source.length < tokenLen + 17 + ivLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, tokenLen + 17, arrayBytes, 0, ivLen);
        }
        setIv(arrayBytes);
        //设置 iv 完成
        b = new byte[1];
        if (source.length < 17 + tokenLen + ivLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 17 + tokenLen + ivLen, b, 0, b.length);
        }
        Integer saltLen = ByteUtils.bytesToInt(b);

        arrayBytes = new byte[saltLen];
        // With tokenLen 4 and ivLen 12, the salt length byte sits at 33 and the salt starts at 34.
        if (source.length < tokenLen + 18 + ivLen + saltLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, tokenLen + 18 + ivLen, arrayBytes, 0, saltLen);
        }
        //设置 salt 完成
        setSalt(arrayBytes);
        //获得 tagLen 完成
        b = new byte[1];
        if (source.length < 18 + tokenLen + ivLen + saltLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 18 + tokenLen + ivLen + saltLen, b, 0, b.length);
        }
        Integer tagLen = ByteUtils.bytesToInt(b);

        arrayBytes = new byte[tagLen];
        // Continuing that example with saltLen 16 and tagLen 16, the tag spans offsets 51 to 66,
        // so the source needs at least 67 bytes; any later bytes are not read.
        if (source.length < tokenLen + 19 + ivLen + saltLen + tagLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, tokenLen + 19 + ivLen + saltLen, arrayBytes, 0, tagLen);
        }
        setTag(arrayBytes);
        //设置 tag 完成

    }
}
