package com.vivo.security.jni;

/**
 * Stand-in for the device maker's native security cryptor (com.vivo.security.jni), a JNI library
 * that holds the maker's keys inside native code and does the AES, Base64-cipher and "wave"
 * signing for the security SDK. No registry serves it and it cannot load on the JVM, and its keys
 * are not ours to invent. So the class tries to load the library and reports the result in
 * isLoadSoOK (SdkManager refuses to initialise when it is false); without the library every
 * operation throws IllegalStateException, which the callers turn into their own error codes.
 */
public final class SecurityCryptor {

    private static final String LIBRARY = "jnisgmain";

    /** Set by SdkManager only to make sure this class is loaded before isLoadSoOK is read. */
    public static boolean initClass = false;

    /** Whether the native library loaded. */
    public static boolean isLoadSoOK;

    static {
        boolean loaded;
        try {
            System.loadLibrary(LIBRARY);
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
        isLoadSoOK = loaded;
    }

    private SecurityCryptor() {
    }

    private static void checkLoaded() {
        if (!isLoadSoOK) {
            throw new IllegalStateException("native security library " + LIBRARY + " is not loaded");
        }
    }

    public static byte[] nativeAesEncrypt(byte[] data, int keyBits) {
        checkLoaded();
        return aesEncrypt(data, keyBits);
    }

    public static byte[] nativeAesDecrypt(byte[] data, int keyBits) {
        checkLoaded();
        return aesDecrypt(data, keyBits);
    }

    public static byte[] nativeBase64Encrypt(byte[] data) {
        checkLoaded();
        return base64Encrypt(data);
    }

    public static byte[] nativeBase64Decrypt(byte[] data) {
        checkLoaded();
        return base64Decrypt(data);
    }

    public static String nativeWaveStringNet(String data) {
        checkLoaded();
        return waveStringNet(data);
    }

    private static native byte[] aesEncrypt(byte[] data, int keyBits);

    private static native byte[] aesDecrypt(byte[] data, int keyBits);

    private static native byte[] base64Encrypt(byte[] data);

    private static native byte[] base64Decrypt(byte[] data);

    private static native String waveStringNet(String data);
}
