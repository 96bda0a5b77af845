package com.vivo.patcher.v2;

/**
 * Stand-in for the exception of the device maker's native APK patcher (PatcherV2): thrown when
 * the channel info of the old APK cannot be carried into the patched one.
 */
public class UnsupportedChannelException extends Exception {

    public UnsupportedChannelException(String message) {
        super(message);
    }
}
