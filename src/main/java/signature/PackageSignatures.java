/*
 * Reads a package's signing certificates from the package manager and reduces them to a lowercase
 * hex SHA-256 string.
 */
package signature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util2.VipcLog;

public class PackageSignatures {
    /**
     * Returns "" when the package is not found or has no signatures. With several signatures, each
     * is digested and the hex of the last one is kept.
     */
    public static String getAppSignature(Context context, String packageName) {
        String signatureStr = "";

        Signature[] signatures = getSignatures(context, packageName);
        if (signatures != null) {
            for (int i = 0, len = signatures.length; i < len; i++) {
                signatureStr = digestSignature(signatures[i], "SHA-256");
            }
        }
        return signatureStr;
    }


    public static String digestSignature(Signature signature, String algo) {
        byte[] cert = signature.toByteArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algo);
            byte[] publicKey = messageDigest.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the low
                // two. Byte 0x0A gives "10a" and then "0a", so a SHA-256 digest yields 64
                // characters.
                String appendString = Integer.toHexString((0xFF & aPublicKey) | 0x100);
                hexString.append(appendString.substring(1, 3));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            VipcLog.error("SecureSignUtil", "getSignatureString exception : " + e);
            // This text, not an exception, reaches the caller when the algorithm is unavailable.
            return "error!";
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("PackageManagerGetSignatures")
    public static Signature[] getSignatures(Context context, String packageName) {
        PackageInfo packageInfo;
        PackageManager pkgMgr = context.getPackageManager();
        try {
            // GET_SIGNATURES returns the package's signing certificates. A missing package is
            // logged and gives null.
            packageInfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            VipcLog.error("SecureSignUtil", "getSignatures2 exception : " + e);
        }
        return null;
    }
}
