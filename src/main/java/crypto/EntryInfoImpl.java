/*
 * Read-only EntryInfo view that forwards each getter to the wrapped entry on every call, so it
 * reflects later changes to that entry; a null entry is rejected at construction.
 */
package crypto;

public class EntryInfoImpl implements EntryInfo {
    public CryptoEntry entry;

    public EntryInfoImpl(CryptoEntry entry) {
        if (entry == null) throw new NullPointerException("CryptoEntry must not be null");
        this.entry = entry;
    }

    @Override
    public int getKeyType() {
        return entry.getKeyType();
    }

    @Override
    public String getKeyToken() {
        return entry.getKeyToken();
    }

    @Override
    public int getKeyVersion() {
        return entry.getKeyVersion();
    }

}
