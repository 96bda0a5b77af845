/*
 * Declares six cipher operations that map byte arrays, strings or a String-to-String parameter map
 * to values of the same type, each allowed to throw any Exception.
 */
package com.vivo.aisdk.base;

import java.util.Map;

public interface ISecurityCipher {
    byte[] aesDecryptBinary(byte[] data) throws Exception;

    String aesDecryptResponse(String response) throws Exception;

    byte[] aesEncryptBinary(byte[] data) throws Exception;

    Map<String, String> aesEncryptPostParams(Map<String, String> params) throws Exception;

    String aesEncryptUrl(String url) throws Exception;

    byte[] nativeBase64Encrypt(byte[] data) throws Exception;
}
