/*
 * Checks whether an installed package carries one expected set of signatures. It hashes the
 * signatures with SHA-256 and compares the uppercase hex digest with a fixed string.
 */
package com.evmerel.cloud.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureChecker {

    public static boolean isValidSignature(String packageName, Context context) {
        // Any failure to read the package becomes the text "input is null", which never equals the
        // constant, so the result is false.
        return "BCC35D4D3606F154F0402AB7634E8490C0B244C2675C3C6238986987024F0C02"
                .equals(getSignatureHex(packageName, context));
    }

    /**
     * 用于获取包的签名信息（SHA-256摘要）
     */
    private static byte[] computeSha256(String packageName, Context context) {
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("SHA-256");

            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Signature[] signs = packageInfo.signatures;

            // All signatures go into one digest in array order, so a package with several signers
            // yields the hash of their concatenated bytes, not a hash of each one.
            for (Signature sign : signs) {
                messageDigest.update(sign.toByteArray());
            }
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取包签名摘要的十六进制字符串
     */
    private static String getSignatureHex(String packageName, Context context) {
        return toHexString(computeSha256(packageName, context));
    }

    /**
     * 从bytes转换成十六进制字符串
     */
    private static String toHexString(byte[] input) {

        if (null == input) {
            return "input is null";
        }

        String str = "";
        for (int i = 0; i < input.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes ff; single digits
            // are padded, so 0x0A gives 0a.
            String s = Integer.toHexString(input[i] & 0xFF);
            if (s.length() == 1) {
                str += "0" + s;
            } else {
                str += s;
            }
        }

        // Uppercased to match the case of the constant compared in isValidSignature.
        str = str.toUpperCase();

        return str;
    }

}
