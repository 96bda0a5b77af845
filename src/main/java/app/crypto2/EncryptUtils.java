/*
 * Encrypts and decrypts strings through the security key SDK's transmit-only cipher. The cipher is
 * built fresh on each call from the application context and a fixed key string. Both methods
 * return the input unchanged when the cipher throws, and the error is only logged, so a caller
 * cannot tell a failure from success by the return type alone.
 */
package app.crypto2;

import com.evmerel.launcher2.LauncherApplication;
import com.vivo.seckeysdk.SecurityKeyCipher;

import log2.Logger;

/**
 * 加密、解密工具类
 */
public class EncryptUtils {

    /**
     * 对text进行解密
     *
     * @param text 存储的格式化的json
     * @return 返回解密后的json
     */
    public static String decryptString(String text) {
        String result = text;

        try {
            LauncherApplication context = LauncherApplication.getInstance();
            SecurityKeyCipher cipher = SecurityKeyCipher.getInstanceForTransmitOnly(context,
                    "AAAAfQAAAABeRaaEAAEAAAAEDmZvckNvbnN0cnVjdG9yEWNvbS5iYmsubGF1bmNoZXIyEE1BQ1FXMzFDY3l0bnluYnIJRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjEsInNlY3VyaXR5TW9kZSI6MjU1fQA");
            // If decryptResponse throws, result still holds the input text. A null returned by it
            // is passed straight to the caller, unlike in encryptString.
            result = cipher.decryptResponse(text);
        } catch (Exception e) {
            Logger.e("Launcher.EncryptUtils", "getDecryptResource error ", e);
        }

        return result;
    }

    /**
     * 对text进行加密
     *
     * @param text 存储的格式化的json
     * @return 返回加密后的json
     */
    public static String encryptString(String text) {
        String result = text;

        try {
            LauncherApplication context = LauncherApplication.getInstance();
            SecurityKeyCipher cipher = SecurityKeyCipher.getInstanceForTransmitOnly(context,
                    "AAAAfQAAAABeRaaEAAEAAAAEDmZvckNvbnN0cnVjdG9yEWNvbS5iYmsubGF1bmNoZXIyEE1BQ1FXMzFDY3l0bnluYnIJRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjEsInNlY3VyaXR5TW9kZSI6MjU1fQA");
            // A null from the cipher is replaced by the input below, as an exception is, so the
            // caller gets the plain text back rather than null.
            result = cipher.toSecurityJsonLiterally(text, 6);
        } catch (Exception e) {
            result = text;
            Logger.e("Launcher.EncryptUtils", "getEncryptString error ", e);
        }
        if (result == null) {
            result = text;
        }

        return result;
    }

}
