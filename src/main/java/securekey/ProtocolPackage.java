/*
 * Holds the fields of a protocol package and converts it to and from the byte form handled by
 * CryptoEntryFactory. parse reads an entry from bytes, rejects it when any required part is
 * missing, and copies the parts into a new package. encode writes the same fields into a fresh
 * entry made with type 4 and returns its encoded bytes. Field names differ between the two sides:
 * aad is the entry's salt, gmac its tag, eccPubKey its extra, and the three extra fields are its
 * payload, padding and trailer.
 */
package securekey;

import android.text.TextUtils;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import crypto.CryptoEntryBase;
import crypto.CryptoEntryFactory;
import crypto.EntryInfo;
import log2.Logger;

public class ProtocolPackage {
    public String token;
    public int packageType;
    public byte[] packageData;
    public byte[] iv;
    public byte[] aad;
    public byte[] gmac;
    public int keyVersion;

    public byte[] eccPubKey;
    /**
     * The constructor leaves these three fields null until parse or a setter fills them, and
     * encode skips any that are still null.
     */
    public byte[] extraFieldOne;
    public byte[] extraFieldTwo;
    public byte[] extraFieldThree;

    /**
     * keyType is stored as packageType and packageDate as packageData. Arrays are kept by
     * reference, and the getters return those same arrays.
     */
    public ProtocolPackage(String token, int keyVersion, int keyType, byte[] packageDate, byte[] iv, byte[] aad, byte[] gmac, byte[] eccPub) {
        this.token = token;
        this.packageType = keyType;
        this.packageData = packageDate;
        this.iv = iv;
        this.aad = aad;
        this.gmac = gmac;
        this.keyVersion = keyVersion;
        this.eccPubKey = eccPub;
    }

    public static ProtocolPackage parse(byte[] bytes) throws SecurityKeyException {
        CryptoEntryBase head = (CryptoEntryBase) CryptoEntryFactory.fromBytes(bytes);
        if (head == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 head is null!");
            throw new SecurityKeyException("crypto header problem", 150);
        }

        EntryInfo entryInfo = head.getEntryInfo();
        if (entryInfo == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 head is null!");
            throw new SecurityKeyException("crypto header problem", 150);
        }

        // The key token becomes the package token and must be non-empty. Every check here fails
        // with code 150, except a missing body, which uses 151.
        String packageName = entryInfo.getKeyToken();
        if (TextUtils.isEmpty(packageName)) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 packageName is empty!");
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] body = head.getBody();
        if (body == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 body is null!");
            throw new SecurityKeyException("crypto body problem", 151);
        }
        byte[] iv = head.getIv();
        if (iv == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 IV is null!");
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] aad = head.getSalt();
        if (aad == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 AAD is null!");
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] gmac = head.getTag();
        if (gmac == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 GMAC is null!");
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] eccPubKey = head.getExtra();
        if (eccPubKey == null) {
            Logger.e("SecurityKey", "buildProtocolPackageV4 eccPubKey is null!");
            throw new SecurityKeyException("crypto header problem", 150);
        }

        int keyVersion = entryInfo.getKeyVersion();
        int keyType = entryInfo.getKeyType();
        ProtocolPackage pPackage = new ProtocolPackage(packageName, keyVersion, keyType, body, iv, aad, gmac, eccPubKey);

        // These three parts are copied without a null check; encode sets each of them on the entry
        // only when it is non-null.
        pPackage.setExtraFieldOne(head.getPayload());
        pPackage.setExtraFieldTwo(head.getPadding());
        pPackage.setExtraFieldThree(head.getTrailer());

        return pPackage;
    }

    public void setExtraFieldOne(byte[] extraFieldOne) {
        this.extraFieldOne = extraFieldOne;
    }

    public byte[] getPackageData() {
        return packageData;
    }

    public void setExtraFieldTwo(byte[] extraFieldTwo) {
        this.extraFieldTwo = extraFieldTwo;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setExtraFieldThree(byte[] extraFieldThree) {
        this.extraFieldThree = extraFieldThree;
    }

    public byte[] getAad() {
        return aad;
    }

    public byte[] getGmac() {
        return gmac;
    }

    public byte[] getEccPubKey() {
        return eccPubKey;
    }

    public byte[] encode() throws SecurityKeyException {
        CryptoEntryBase entry = (CryptoEntryBase)CryptoEntryFactory.createEntry(4, false);
        entry.setToken(token);
        entry.setKeyVersion(keyVersion);
        entry.setKeyType(packageType);
        entry.setPackageData(packageData);
        entry.setIv(iv);
        entry.setSalt(aad);
        entry.setTag(gmac);
        entry.setExtra(eccPubKey);
        if (extraFieldOne != null) {
            entry.setPayload(extraFieldOne);
        }
        if (extraFieldTwo != null) {
            entry.setPadding(extraFieldTwo);
        }
        if (extraFieldThree != null) {
            entry.setTrailer(extraFieldThree);
        }
        // The array returned by toBytes is not used; the result is read afterwards through
        // getEncoded.
        entry.toBytes();
        return entry.getEncoded();
    }

    @Override
    public String toString() {
        StringBuffer info = new StringBuffer();
        info.append("ProtocolPackageV4 keyVersion " + keyVersion + ",");
        info.append("package token " + token + ",");
        info.append("package type " + packageType + ",");
        // Only the version, token, type and data length are printed; the IV, AAD, GMAC and key
        // material stay out of the text.
        info.append("package data len= " + packageData.length + ",");
        return info.toString();
    }
}
