/*
 * Implements the secure-key cipher interface with no key behind it. Every encrypt, decrypt, sign,
 * verify, key update, key storage, export and protocol header method throws SecurityKeyException
 * with code 601 and "Not Supported.", so callers learn of the missing capability only by catching
 * it. The query methods return fixed answers instead: false for auto update and TEE support, the
 * unknown cipher mode, "0000" as the unique id, a null token and version 0 for every key type. No
 * state is kept, so every instance behaves the same.
 */
package securekey;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.ISecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

public class NullSecurityKeyCipher implements ISecurityKeyCipher {

    /**
     * Returns false and changes nothing; isAutoUpdateKey stays false whatever is passed here.
     */
    @Override
    public boolean setAutoUpdateKey(boolean autoUpdate) {
        return false;
    }

    @Override
    public boolean isAutoUpdateKey() {
        return false;
    }

    /**
     * This cipher has no key and no mode, so the mode it reports is the unknown one.
     */
    @Override
    public int getCurCipherMode() {
        return SecurityKeyCipher.SK_MODE_UNKNOWN;
    }

    /**
     * Throws even when asked for the mode that getCurCipherMode reports, so the mode can never
     * leave unknown.
     */
    @Override
    public boolean setCipherMode(int mode) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * Both key update paths and storeKey throw, so no key ever becomes available; the
     * cryptographic methods below fail the same way.
     */
    @Override
    public boolean updateKey() throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public boolean updateKeyFromBusinessServer(String businessName)
            throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public boolean storeKey(String updatekey) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }


    /**
     * Every overload, whether it takes a business name or a key id, throws code 601 before reading
     * its input, so null input gets the same exception.
     */
    @Override
    public byte[] aesEncrypt(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesEncryptByFixed(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesDecrypt(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesDecryptByFixed(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesRandomKeyEncrypt(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesRandomKeyDecrypt(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] rsaEncrypt(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] rsaDecrypt(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * Signing and verifying throw rather than returning a result, so a verification caller must
     * handle the exception instead of checking for false.
     */
    @Override
    public byte[] sign(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] signFast(byte[] input) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] sign(byte[] input, String purpose) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public boolean signatureVerify(byte[] input, byte[] signature) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public boolean signatureVerifyFast(byte[] input, byte[] signature) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * A fixed id, identical for every instance.
     */
    @Override
    public String getUniqueId() {
        return "0000";
    }

    @Override
    public String getUpdateKeyString() throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesEncrypt(byte[] plainText, String businessName)
            throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] rsaEncrypt(byte[] plainText, String businessName)
            throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] sign(byte[] input, int keyId) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] aesEncrypt(byte[] plainText, int keyId)
            throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] rsaEncrypt(byte[] plainText, int keyId)
            throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * Unlike the other queries this returns null, so callers that use the token must check for
     * null.
     */
    @Override
    public String getToken() {
        return null;
    }

    @Override
    public byte[] getProtocolHeader(int type) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] exportKey(int type) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * With no TEE support reported, the three version queries below all return 0 for any key type.
     */
    @Override
    public boolean isSupportTEE() {
        return false;
    }

    @Override
    public int getTEEKeyVersion(int keyType) {
        return 0;
    }

    @Override
    public int getSoftKeyVersion(int keyType) {
        return 0;
    }

    @Override
    public int getKeyVersion(int keyType) {
        return 0;
    }

}
