/*
 * Computes lowercase hex digests: SHA-256 of a file read in 8 KB chunks, and a digest of a byte
 * array under a named algorithm. hashToLong derives a number from part of a hex hash string.
 * toHexString renders every digest as two characters per byte.
 */
package com.vivo.upgradelibrary.common.utils;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
  public static String sha256OfFilePath(String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return null;
    }

    return sha256OfFile(new File(filePath));
  }

  /**
   * file must be non-null. Returns null for a missing path, a directory, an unopenable file, an
   * unavailable algorithm or a read error. Once the stream is open, it is closed on every exit
   * path.
   */
  public static String sha256OfFile(File file) {
    if (!file.isFile()) {
      return null;
    }

    FileInputStream in;
    try {
      in = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return null;
    }

    MessageDigest digester;
    try {
      digester = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      try {
        in.close();
      } catch (IOException e1) {

      }
      return null;
    }

    byte[] bytes = new byte[8192];
    int byteCount;
    try {
      while ((byteCount = in.read(bytes)) > 0) {
        digester.update(bytes, 0, byteCount);
      }
      return toHexString(digester.digest());
    } catch (IOException e) {
      LogUtils.error("Sha256Utils", "get sha256 exception:" + e);
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  // Sums the two 8-digit hex halves of hash[8..24) and keeps the low 32 bits
  public static long hashToLong(String hash) {
    // Hashes shorter than 24 characters fall back to System.nanoTime, so the result is not
    // repeatable then. Example: a hex window 0000000100000002 gives high 1 and low 2, so the
    // result is 3. A non-hex character in the window throws NumberFormatException.
    if (TextUtils.isEmpty(hash) || hash.length() < 24) {
      return System.nanoTime();
    }

    long high = 0;
    long low = 0;
    String hex = hash.substring(8, 24);
    for (int i = 0; i < 8; i++) {
      high = high * 16 + (long) Integer.parseInt(hex.substring(i, i + 1), 16);
    }
    for (int i = 8; i < hex.length(); i++) {
      low = low * 16 + (long) Integer.parseInt(hex.substring(i, i + 1), 16);
    }

    return (high + low) & 0x00000000FFFFFFFFL;
  }

  /**
   * input must be non-null; the result is null only when the algorithm name is unknown.
   */
  public static String digestWithAlgorithm(String algorithm, byte[] input) {
    MessageDigest digester;
    try {
      digester = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
    digester.update(input, 0, input.length);

    return toHexString(digester.digest());
  }

  private static String toHexString(byte[] data) {
    int size = data.length;
    char[] ret = new char[size * 2];
    char[] s = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c','d', 'e', 'f'};
    for (int i = 0; i < size; ++i) {
      byte b = data[i];
      // Masking with 0xF after the shift removes sign extension, so byte -1 (0xFF) becomes "ff"
      // rather than an out-of-range index.
      ret[i * 2] = s[(b >> 4) & 0xF];
      ret[i * 2 + 1] = s[b & 0xF];
    }

    return new String(ret);
  }


}
