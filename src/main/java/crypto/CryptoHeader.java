package crypto;

/**
 * The header of a crypto message as the security cipher reads it: the key token is the package
 * (app id) that encrypted the data and the key type is the encryption type.
 */
public class CryptoHeader {
    public final EntryInfo info;

    public CryptoHeader(EntryInfo info) {
        this.info = info;
    }

    public String getPackageName() {
        return info.getKeyToken();
    }

    public int getKeyVersion() {
        return info.getKeyVersion();
    }

    public int getEncryptType() {
        return info.getKeyType();
    }
}
