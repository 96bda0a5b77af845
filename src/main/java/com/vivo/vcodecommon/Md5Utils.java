/*
 * Computes MD5 digests of files and byte arrays as 32-character lowercase hex strings, and folds
 * such a hex digest into a 32-bit number. Both digest paths pass their raw bytes through
 * toCharsString. calculateMdFiveHash chains calculateMdFive into hashMd5, so a file that cannot be
 * read yields a time-based value rather than null.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcodecommon.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5相关的方法
 *
 */
public class Md5Utils {

    /**
     * 计算文件的md5值
     *
     * @param file 输入的文件
     * @return 该文件的md5值
     */
    public static String calculateMdFive(File file) {
        // Directories and missing paths return null before any stream is opened, so callers must
        // treat null as "no digest".
        if (file == null || !file.isFile()) {
            return null;
        }

        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The stream is already open at this point, so it is closed before giving up.
            IoUtil.closeQuietly(in);
            return null;
        }

        int len;
        byte[] buffer = new byte[1024 * 8];
        try {
            // Reads in 8 KB chunks until read returns -1; an empty file leaves the digest
            // untouched and yields the MD5 of zero bytes.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            // A read failure is not reported as null but rethrown unchecked; the finally block
            // still closes the stream.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            IoUtil.closeQuietly(in);
        }

        return toCharsString(digest.digest());
    }

    /**
     * 计算文件的md5值
     *
     * @param pathname 文件的路径
     * @return 该文件的md5值
     */
    public static String calculateMdFive(String pathname) {
        if (TextUtils.isEmpty(pathname)) {
            return null;
        }
        return calculateMdFive(new File(pathname));
    }

    /**
     * 计算文件md5的hash值
     *
     * @param filePath 文件的路径
     * @return 该文件的md5的hash值
     */
    public static String calculateMdFiveHash(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // If the file cannot be hashed, calculateMdFive returns null and hashMd5 then falls back
        // to System.nanoTime(), so the result is not stable across calls.
        return Long.toString(hashMd5(calculateMdFive(new File(filePath))));
    }

    /**
     * 获取字节的md5值
     *
     * @param data 传入的字节数组
     * @return 该字节数组的md5值
     */
    public static String getMd5FromBytes(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // data must be non-null; a null array fails on data.length with NullPointerException.
        digest.update(data, 0, data.length);
        return toCharsString(digest.digest());
    }

    /**
     * 计算md5的hash值，如果error,返回System.nanoTime()
     *
     * @param key 字符串
     * @return 计算后的hash value
     */
    public static long hashMd5(String key) {
        // A 32-character MD5 hex string passes; anything shorter than 24 characters cannot supply
        // the 16 hex digits read below.
        if (TextUtils.isEmpty(key) || key.length() < 24) {
            return System.nanoTime();
        }
        // Characters 8 to 23 are split into two 8-digit hex numbers, each at most 0xFFFFFFFF; a
        // non-hex character there makes Integer.parseInt throw NumberFormatException.
        String subKey = key.substring(8, 24);

        long hash32af = 0;
        for (int i = 0; i < 8; i++) {
            hash32af = hash32af * 16 + (long) Integer.parseInt(subKey.substring(i, i + 1), 16);
        }
        long hash32b = 0;
        for (int i = 8; i < subKey.length(); i++) {
            hash32b = hash32b * 16 + (long) Integer.parseInt(subKey.substring(i, i + 1), 16);
        }
        // The sum can need 33 bits, so it is masked back to 32: halves 00000001 and 00000002 give
        // 3, while ffffffff and ffffffff give 0x1FFFFFFFE, masked to 0xFFFFFFFE.
        return (hash32af + hash32b) & 0xFFFFFFFFL;
    }

    /**
     * 转化为十六进制字符串
     *
     * @param bytes 字节
     * @return 转换后的字符串
     */
    private static String toCharsString(byte[] bytes) {
        final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f'};
        int length = bytes.length;
        char[] chars = new char[length * 2];
        int k = 0;
        for (int i = 0; i < length; i++) {
            byte b = bytes[i];
            // Masking after the shift drops the sign extension of negative bytes: byte -1 (0xFF)
            // gives index 15 twice, "ff", and 0x3A gives "3a".
            chars[k++] = DIGITS[(b >> 4) & 0x0F];
            chars[k++] = DIGITS[b & 0x0F];
        }
        return new String(chars);
    }
}
