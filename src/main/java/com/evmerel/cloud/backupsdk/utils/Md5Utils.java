/*
 * Computes MD5 digests of byte arrays, files and strings, normally rendered as 32-character
 * lowercase hex. The byte and file variants format through BigInteger and left-pad with zeros,
 * while stringMD5 formats through byteArrayToHex.
 */
package com.evmerel.cloud.backupsdk.utils;

import com.sp.sdk.log.SdkLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final String TAG = "Md5Utils";

    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte is sign-extended to int, but masking after the shift keeps only the high
            // nibble; for example (byte) 0xAB gives 'a' then 'b'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        return new String(resultCharArray);
    }

    public static String getByteMd5(byte[] content) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(content);
            byte[] resultByteArray = digester.digest();
            BigInteger bigInt = new BigInteger(1, resultByteArray);
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0f prints 31
            // characters; the loop pads it back to 32.
            StringBuilder md5Sum = new StringBuilder(bigInt.toString(16));
            while (md5Sum.length() < 32) {
                md5Sum.insert(0, "0");
            }
            return md5Sum.toString();
        } catch (NoSuchAlgorithmException e) {
            SdkLog.e(TAG, "getByteMd5 e = " + e);
        }
        // Reached only when MD5 is unavailable; it returns the decimal hashCode of the content
        // decoded with the default charset, not a hex digest.
        return String.valueOf((new String(content)).hashCode());
    }

    public static String getFileMd5(String filePath) {
        File f = new File(filePath);
        // Returns null for a path that does not name a regular file.
        if (!f.isFile()) {
            return null;
        }
        return getFileMd5(f);
    }

    public static String getFileMd5(File file) {
        MessageDigest digester;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Feeds the file into the digest in 1024-byte reads; any exception, including an
            // unreadable file, returns null, and the stream is closed in finally.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digester.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digester.digest());
            StringBuilder md5Sum = new StringBuilder(bigInt.toString(16));
            while (md5Sum.length() < 32) {
                md5Sum.insert(0, "0");
            }
            return md5Sum.toString();

        } catch (Exception e) {
            SdkLog.e(TAG, "getFileMd5: e = " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String stringMD5(String origin) {
        // Null input returns an empty string, while a missing MD5 algorithm returns null; the
        // string is encoded with the platform default charset.
        if (origin == null) {
            return "";
        }
        String result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(origin.getBytes());
            result = byteArrayToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            result = null;
        }
        return result;
    }
}
