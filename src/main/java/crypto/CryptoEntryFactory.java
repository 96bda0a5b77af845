/*
 * Picks the concrete CryptoEntry class for a protocol version, either to build a new entry for
 * encoding or to parse serialized bytes. Parsing reads the version from its fixed header slot
 * before it chooses a class, so the chosen class's constructor handles the rest of the bytes.
 */
package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

public class CryptoEntryFactory {

    /**
     * @param intProtocolVerson 获取一个 CryptoEntry
     */
    public static CryptoEntry createEntry(int intProtocolVerson, boolean signEnabled) throws SecurityKeyException {
        // Only versions 1, 3 and 4 have classes; any other value, including 2, fails with error
        // code 180.
        switch (intProtocolVerson) {
            case 1:
                return new CryptoEntryV1(signEnabled);
            case 3:
                return new CryptoEntryV3(signEnabled);
            case 4:
                return new CryptoEntryV4(signEnabled);
            default:
                throw new SecurityKeyException("Unsupported protocol version for CryptoEntry:" + intProtocolVerson
                        + ": (This data is illegal ciphertext, please check!)", 180);
        }
    }

    /**
     * @param arrayBytes 将字节数组反序列化为 CryptoEntry 对象
     */
    public static CryptoEntry fromBytes(byte[] arrayBytes) throws SecurityKeyException {
        // Same as parseEntry with signEnabled set to true.
        return parseEntry(arrayBytes, true);
    }

    /**
     * @param arrayBytes 将字节数组反序列化为 CryptoEntry 对象
     * @param signEnabled Verify whether to open
     */
    public static CryptoEntry parseEntry(byte[] arrayBytes, boolean signEnabled) throws SecurityKeyException {
        byte[] protocolVersion = new byte[2];
        // Twelve bytes cover the 2-byte length, the 8-byte CRC slot and the 2-byte version;
        // anything shorter fails with code 150 before the version is read.
        if (arrayBytes.length < 12) {
            throw new SecurityKeyException("crypto header problem", 150);
        } else {
            System.arraycopy(arrayBytes, 10, protocolVersion, 0, 2);
        }
        //不做crc校验, 从指定offset取协议版本

        int version = ByteUtils.bytesToInt(protocolVersion);
        // The whole array, not just the body, is passed to the chosen constructor.
        switch (version) {
            case 1:
                return new CryptoEntryV1(arrayBytes, signEnabled);
            case 3:
                return new CryptoEntryV3(arrayBytes, signEnabled);
            case 4:
                return new CryptoEntryV4(arrayBytes, signEnabled);
            default:
                throw new SecurityKeyException("Unsupported protocol version for CryptoEntry:" + version
                        + ": (This data is illegal ciphertext, please check!)", 180);
        }
    }
}
