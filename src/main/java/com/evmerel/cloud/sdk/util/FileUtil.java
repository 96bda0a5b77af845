/*
 * Computes a file's MD5 as a 32-character lowercase hex string. It returns null when the file is
 * missing, is a directory or cannot be read.
 */
package com.evmerel.cloud.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import vivo.util.VLog;

public class FileUtil {

    public static String getFileMd5(File file) {
        FileInputStream inputStream = null;
        // The file must not be null, because calling exists() on a null reference throws.
        if (!file.exists() || !file.isFile()) {
            VLog.w("FileUtil", "getFileMD5, file not exist, return");
            return null;
        }
        try {
            int len;
            byte buffer[] = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            // Reads 1 KiB at a time until read returns -1, giving the digest only the length
            // actually read each time.
            while ((len = inputStream.read(buffer, 0, 1024)) != -1)
                digest.update(buffer, 0, len);

            BigInteger bigInteger = new BigInteger(1, digest.digest());
            // BigInteger drops leading zeros, so the hex is left-padded to 32 characters.
            return String.format("%032x", bigInteger);
        } catch (Exception ex) {
            // Any failure, such as a read error, falls through to the null return below.
            ex.printStackTrace();
        } finally {
            if (null != inputStream)
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    VLog.e("FileUtil", "inputStream close IOException:", ex);
                }
        }

        return null;
    }
}
