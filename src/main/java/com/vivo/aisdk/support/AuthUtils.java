package com.vivo.aisdk.support;

import android.content.Context;

import com.vivo.aisdk.AISdkConstant;

/**
 * The SDK's certification of the app that uses it. The check is done by the device maker's native
 * verifier, which this build does not carry; without it the SDK reports that the verifier could
 * not be loaded, and so stays uncertified (only 1 certifies).
 */
public class AuthUtils {
    private static final String TAG = "AuthUtils";

    /**
     * The context is not read. Callers must treat every result other than 1, this one included, as
     * uncertified.
     */
    public static int verifySdk(Context context) {
        LogUtils.e(TAG, "verifySdk: the native verifier is not available");
        return AISdkConstant.ResultCode.ERROR_SDK_INIT_VERITY_LOAD_ERROR;
    }
}
