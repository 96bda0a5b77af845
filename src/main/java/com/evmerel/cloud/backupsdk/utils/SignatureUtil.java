package com.evmerel.cloud.backupsdk.utils;

import android.content.Context;

import com.evmerel.cloud.sdk.util.SignatureChecker;

public class SignatureUtil {

    /**
     * Whether the package is signed with the cloud service's certificate; a null package never is.
     */
    public static boolean isIncludePassport(Context context, String packageName) {
        // The null checks run first, so SignatureChecker never gets a null package or context.
        return packageName != null && context != null && SignatureChecker.isValidSignature(packageName, context);
    }
}
