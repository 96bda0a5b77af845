/*
 * Version-4 entry that serializes the key token, key version, key type, iv, salt, tag, extra,
 * payload, padding and trailer into one byte array, and parses the same layout back. toBytes
 * writes a 2-byte total length, an 8-byte CRC slot, the 2-byte version and then each field behind
 * its length prefix. It then fills in a CRC32 of everything after the first ten bytes and appends
 * the signature if one exists. parseBody walks the same layout through the source bytes held by
 * the base class, checking bounds before each copy. Encoded output is cached in the base class, so
 * later field changes do not reach an entry that is already encoded.
 */
package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import log2.Logger;

public class CryptoEntryV4 extends CryptoEntryBase {

    /**
     * iv, salt, tag and extra are each written behind a one-byte length prefix, and payload,
     * padding and trailer behind a four-byte one; the fields are public, so they can also be set
     * without the setters.
     */
    public byte[] iv;
    public byte[] salt;
    public byte[] tag;
    public byte[] extra;
    public byte[] payload;
    public byte[] padding;
    public byte[] trailer;

    /**
     * Leaves all fields null; iv, salt, tag and extra must be set before toBytes, which reads
     * their lengths without a null check, while a null payload, padding or trailer is treated as
     * empty.
     */
    public CryptoEntryV4() {
    }

    public CryptoEntryV4(byte[] arrayBytes, boolean signEnabled) throws SecurityKeyException {
        super(arrayBytes, signEnabled);
    }

    public CryptoEntryV4(boolean signEnabled) {
        super(signEnabled);
    }

    public int getSupportedVersion() {
        return 4;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public byte[] getIv() {
        return this.iv;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getSalt() {
        return this.salt;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getTag() {
        return this.tag;
    }

    public byte[] getExtra() {
        return this.extra;
    }

    public void setPadding(byte[] padding) {
        this.padding = padding;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte[] getPadding() {
        return this.padding;
    }

    public byte[] getTrailer() {
        return this.trailer;
    }


    /**
     * 比 CryptoEntryV3 增加了 extra 字段
     */
    public byte[] toBytes() throws SecurityKeyException {
        // A previously encoded array is returned as is, so changes made afterwards through these
        // setters do not appear in the output.
        if (getEncodedBytes() != null) {
            return getEncodedBytes();
        }
        // A missing or empty key token stops encoding with code 181.
        if (StringUtils.isNotEmpty(getKeyToken())) {
            byte[] protocolVersion = ByteUtils.shortToBytes((short) getSupportedVersion());//2字节

            String token = getKeyToken();
            byte[] keyToken = new byte[0];
            try {
                keyToken = token.getBytes("UTF-8");//tokenLen * Byte
            } catch (UnsupportedEncodingException e) {
                Logger.error("SecurityKey", "Error: " + e.getMessage(), e);
            }
            // The prefix holds the UTF-8 byte length, not the character count, because it is taken
            // from the encoded array.
            byte[] keyTokenLen = new byte[]{(byte) keyToken.length};//1字节 ： 表示tokeLen的LEN

            byte[] keyVersion = ByteUtils.shortToBytes((short) getKeyVersion());//2字节
            byte[] keyType = new byte[]{(byte) getKeyType()};//1字节

            byte[] iv = getIv();
            byte[] iv_len = new byte[]{(byte) iv.length};//1字节

            byte[] salt = getSalt();
            byte[] salt_len = new byte[]{(byte) salt.length};//1字节

            byte[] tag = getTag();
            byte[] tag_len = new byte[]{(byte) tag.length};//1字节

            byte[] extra = getExtra();
            byte[] extra_len = new byte[]{(byte) extra.length};//1字节

            byte[] payload_len;
            // A null payload is replaced by an empty array in the field itself, so after encoding
            // getPayload returns an empty array rather than null; padding and trailer below behave
            // the same way.
            if (payload == null) {
                payload_len = ByteUtils.intToBytes(0);
                payload = new byte[0];
            } else {
                payload_len = ByteUtils.intToBytes(payload.length);
            }

            byte[] padding_len;
            if (padding == null) {
                padding_len = ByteUtils.intToBytes(0);
                padding = new byte[0];
            } else {
                padding_len = ByteUtils.intToBytes(padding.length);
            }

            byte[] trailer_len;
            if (trailer == null) {
                trailer_len = ByteUtils.intToBytes(0);
                trailer = new byte[0];
            } else {
                trailer_len = ByteUtils.intToBytes(trailer.length);
            }

            // The extra 10 reserves bytes 0-9 for the 2-byte length and the 8-byte CRC. Example:
            // token 3, iv 12, salt 16, tag 16, extra 0, payload 5, no padding or trailer gives
            // 2+10+1+3+2+1+1+12+1+16+1+16+1+0+4+5+4+0+4+0 = 84 bytes.
            int total = protocolVersion.length + 10 + keyTokenLen.length + keyToken.length + keyVersion.length + keyType.length + iv_len.length + iv.length +
                    salt_len.length + salt.length + tag_len.length + tag.length + extra_len.length + extra.length +
                    payload_len.length + payload.length + padding_len.length + padding.length + trailer_len.length + trailer.length;

            byte[] result = new byte[total];

            // The total is written as a short and excludes any signature appended later.
            System.arraycopy(ByteUtils.shortToBytes((short) total), 0, result, 0, 2);//长度
            System.arraycopy(protocolVersion, 0, result, 10, 2);//协议版本

            //ToKen & Version & 类型
            System.arraycopy(keyTokenLen, 0, result, 12, 1);//长度字段
            System.arraycopy(keyToken, 0, result, 13, keyToken.length);//内容
            // From here each offset is the fixed header size plus the lengths of the variable
            // fields already written; in the example the iv prefix lands at 3+16 = 19 and the iv
            // at 20-31.
            System.arraycopy(keyVersion, 0, result, keyToken.length + 13, 2);
            System.arraycopy(keyType, 0, result, keyToken.length + 15, 1);

            //iv
            System.arraycopy(iv_len, 0, result, keyToken.length + 16, 1);
            System.arraycopy(iv, 0, result, keyToken.length + 17, iv.length);
            //salt
            System.arraycopy(salt_len, 0, result, keyToken.length + 17 + iv.length, 1);
            System.arraycopy(salt, 0, result, keyToken.length + 18 + iv.length, salt.length);
            //tag
            System.arraycopy(tag_len, 0, result, keyToken.length + 18 + iv.length + salt.length, 1);
            System.arraycopy(tag, 0, result, keyToken.length + 19 + iv.length + salt.length, tag.length);
            //extra
            System.arraycopy(extra_len, 0, result, keyToken.length + 19 + iv.length + salt.length + tag.length, 1);
            System.arraycopy(extra, 0, result, keyToken.length + 20 + iv.length + salt.length + tag.length, extra.length);
            //payload
            System.arraycopy(payload_len, 0, result, keyToken.length + 20 + iv.length + salt.length + tag.length + extra.length, 4);
            // The payload, padding and trailer prefixes are four bytes, so each following offset
            // grows by 4 instead of 1; in the example the payload prefix sits at 67-70, the
            // payload at 71-75, and the trailer prefix ends at 83.
            System.arraycopy(payload, 0, result, keyToken.length + 24 + iv.length + salt.length + tag.length + extra.length, payload.length);
            //padding
            System.arraycopy(padding_len, 0, result, keyToken.length + 24 + iv.length + salt.length + tag.length + extra.length + payload.length, 4);
            System.arraycopy(padding, 0, result, keyToken.length + 28 + iv.length + salt.length + tag.length + extra.length + payload.length, padding.length);
            //trailer
            System.arraycopy(trailer_len, 0, result, keyToken.length + 28 + iv.length + salt.length + tag.length + extra.length + payload.length + padding.length, 4);
            System.arraycopy(trailer, 0, result, keyToken.length + 32 + iv.length + salt.length + tag.length + extra.length + payload.length + padding.length, trailer.length);

            //保存CRC
            byte[] forCrc = new byte[total - 10];
            // The CRC covers bytes 10 to total-1, which hold the version and every field, but not
            // the length or CRC slots and not the signature.
            System.arraycopy(result, 10, forCrc, 0, forCrc.length);
            CRC32 crc32 = new CRC32();
            crc32.update(forCrc);
            byte[] arrayBytes = ByteUtils.longToBytes(crc32.getValue());
            // The CRC32 value is written as an 8-byte long into bytes 2-9.
            System.arraycopy(arrayBytes, 0, result, 2, 8);
            // The unsigned form is recorded before any signature is added; the signed copy below
            // is a new array, so this one stays unsigned.
            setUnsignedBytes(result);


            // sign it
            byte[] signMsg = getSignature();
            // When a signature exists it is appended after the total bytes, so the length field at
            // bytes 0-1 still marks where the signature starts.
            if (signMsg != null) {
                byte[] signedResult = new byte[total + signMsg.length];
                System.arraycopy(result, 0, signedResult, 0, total);
                System.arraycopy(signMsg, 0, signedResult, total, signMsg.length);
                result = signedResult;
            }
            // Stores the final bytes, signed or not, as the cache that the start of this method
            // checks.
            setEncodedBytes(result);
            return result;
        } else {
            throw new SecurityKeyException("keyToken must have value", 181);
        }
    }


    @Override
    public void parseBody() throws SecurityKeyException {

        // Rejects bytes whose header version is not 4 with code 181 before any field is read.
        int j = getProtocolVersion();
        if (j != getSupportedVersion()) {
            throw new SecurityKeyException("Unsupported version of:" + j + " for this Header + " + String.valueOf(getClass()), 181);
        }
        byte[] source = getSourceBytes();
        byte[] b = new byte[1];
        // Each field is read the same way: make sure the array reaches the end of the field, copy
        // it, and fail with code 150 if it is too short.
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
        if (source.length < 15 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 15 + tokenLen, b, 0, b.length);
        }
        setKeyType(ByteUtils.bytesToInt(b));
        //****************************以上为Base字段的解析

        b = new byte[1];
        // Up to the key type the layout matches version 1; the iv length sits right after the key
        // type, at 16+tokenLen.
        if (source.length < 16 + tokenLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 16 + tokenLen, b, 0, b.length);
        }
        Integer ivLen = ByteUtils.bytesToInt(b);

        arrayBytes = new byte[ivLen];
        if (source.length < 17 + tokenLen + ivLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 17 + tokenLen, arrayBytes, 0, ivLen);
        }
        // Each copy lands in a fresh array, so setIv and the other setters get arrays that do not
        // share storage with the source bytes.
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
        if (source.length < 18 + tokenLen + ivLen + saltLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 18 + tokenLen + ivLen, arrayBytes, 0, saltLen);
        }
        //设置 salt 完成
        setSalt(arrayBytes);

        b = new byte[1];
        if (source.length < 18 + tokenLen + ivLen + saltLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 18 + tokenLen + ivLen + saltLen, b, 0, b.length);
        }
        //获得 tagLen 完成
        Integer tagLen = ByteUtils.bytesToInt(b);

        arrayBytes = new byte[tagLen];
        if (source.length < 19 + tokenLen + ivLen + saltLen + tagLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 19 + tokenLen + ivLen + saltLen, arrayBytes, 0, tagLen);
        }
        setTag(arrayBytes);
        //设置 tag 完成
        b = new byte[1];
        if (source.length < 19 + tokenLen + ivLen + saltLen + tagLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 19 + tokenLen + ivLen + saltLen + tagLen, b, 0, b.length);
        }
        //获得 extraLen 完成
        Integer extraLen = ByteUtils.bytesToInt(b);

        arrayBytes = new byte[extraLen];
        if (source.length < 20 + tokenLen + ivLen + saltLen + tagLen + extraLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 20 + tokenLen + ivLen + saltLen + tagLen, arrayBytes, 0, extraLen);
        }
        setExtra(arrayBytes);
        //设置 extra 完成

        b = new byte[4];
        if (source.length < 20 + tokenLen + ivLen + saltLen + tagLen + extraLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 20 + tokenLen + ivLen + saltLen + tagLen + extraLen, b, 0, b.length);
        }
        //获得 payloadLen 完成
        int payloadLen = ByteUtils.bytesToInt(b);

        // Four-byte lengths can be negative or very large, so this check rejects negatives and
        // compares by subtraction, which keeps a large payloadLen from overflowing an addition.
        if (payloadLen < 0 || source.length - (24 + tokenLen + ivLen + saltLen + tagLen + extraLen) < payloadLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            arrayBytes = new byte[payloadLen];
            System.arraycopy(source, 24 + tokenLen + ivLen + saltLen + tagLen + extraLen, arrayBytes, 0, payloadLen);
        }
        setPayload(arrayBytes);
        //设置 payload 完成

        b = new byte[4];
        // After the payload check the sum cannot exceed the array length, so adding payloadLen
        // here stays in range.
        if (source.length < 24 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 24 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen, b, 0, b.length);
        }
        //获得 paddingLen 完成
        int paddingLen = ByteUtils.bytesToInt(b);

        if (paddingLen < 0 || source.length - (28 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen) < paddingLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            arrayBytes = new byte[paddingLen];
            System.arraycopy(source, 28 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen, arrayBytes, 0, paddingLen);
        }
        //设置 padding 完成
        setPadding(arrayBytes);

        b = new byte[4];
        if (source.length < 28 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen + paddingLen + b.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(source, 28 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen + paddingLen, b, 0, b.length);
        }
        //获得 trailerLen 完成
        int trailerLen = ByteUtils.bytesToInt(b);

        // The same negative-and-subtraction guard applies to the trailer, the last field; in the
        // 84-byte example the trailer prefix at 80-83 reads 0 and the array ends there.
        if (trailerLen < 0 || source.length - (32 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen + paddingLen) < trailerLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            arrayBytes = new byte[trailerLen];
            // Bytes after the trailer, where toBytes places the signature, are neither read nor
            // rejected by this method.
            System.arraycopy(source, 32 + tokenLen + ivLen + saltLen + tagLen + extraLen + payloadLen + paddingLen, arrayBytes, 0, trailerLen);
        }
        //设置 trailer 完成
        setTrailer(arrayBytes);
    }
}
