/*
 * The key type, token and version of an entry, without its signature or bytes.
 */
package crypto;

public interface EntryInfo {
    int getKeyType();

    String getKeyToken();

    int getKeyVersion();
}
