/*
 * Computes an upper-case hex SHA-256 digest over all signatures the package manager reports for a
 * package, and checks a package name plus such a digest against two fixed accepted values.
 * getSignatureSha256 chains digestSignatures into toHex, and isTrustedPackage compares the string
 * that call produced.
 */
package com.vivo.easytransfer.binder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SignatureVerifier {

    // SHA-256 签名值
    private static final String TRUSTED_SIGNATURE_HASH =
            "BCC35D4D3606F154F0402AB7634E8490C0B244C2675C3C6238986987024F0C02";
    private static final String TRUSTED_SIGNATURE_HASH_ALT =
            "FBB225BA96F7B3748C7A84B906F1E76C73AB304F6655EC688191E6C03C8243EF";

    //获取签名sha256值
    public static String getSignatureSha256(String pkgName, Context context) {
        // A lookup or algorithm failure yields null here, and toHex then returns a fixed message
        // string instead of hex.
        byte[] sha256Bytes = digestSignatures(pkgName, context);
        return toHex(sha256Bytes);
    }

    //对签名做SHA-256摘要
    private static byte[] digestSignatures(String pkgName, Context context) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
            //获取签名信息
            Signature[] signs = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES).signatures;
            // All signatures feed one digest in array order, so a package with two signatures
            // gives one hash over both byte arrays, not two hashes.
            for (Signature sign : signs) {
                //将签名信息转换成byte流
                algorithm.update(sign.toByteArray());
            }
            return algorithm.digest();
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    //byte转换成16进制
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "input is null";
        }
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF maps a negative byte into 0 to 255; for example byte -1 becomes
            // 255 and prints as "ff" rather than a sign-extended "ffffffff".
            String hex = Integer.toHexString(aByte & 0xFF);
            // Pads single digits so every byte takes exactly two characters, for example 0x0A
            // becomes "0a"; a 32-byte digest therefore gives 64 characters.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }

    public static boolean isTrustedPackage(String packageName, String signature) {
        // The match is case-sensitive, and toHex upper-cases its result, so output from
        // getSignatureSha256 compares directly with the constants.
        return packageName != null && packageName.startsWith("com.vivo.easyshare") &&
                (signature.equals(TRUSTED_SIGNATURE_HASH) || signature.equals(TRUSTED_SIGNATURE_HASH_ALT));
    }

    public SignatureVerifier() {
    }
}
