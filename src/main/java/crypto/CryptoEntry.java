/*
 * Accessors shared by every entry version: key type, key token, key version, signature and an
 * EntryInfo view.
 */
package crypto;

public interface CryptoEntry {

    int getKeyType();

    String getKeyToken();

    int getKeyVersion();

    byte[] getSignature();//签名

    EntryInfo getEntryInfo();

}
