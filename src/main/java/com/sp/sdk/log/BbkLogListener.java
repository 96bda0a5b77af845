/*
 * onBbkLogChanged copies the result of isBbkLogOn into SdkLog's debug flag and leaves the verbose
 * flag untouched.
 */
package com.sp.sdk.log;

public class BbkLogListener {

    public void onBbkLogChanged() {
        SdkLog.CAN_LOG_D = isBbkLogOn();
    }

    // Logging is always enabled.
    public static boolean isBbkLogOn() {
        return true;
    }

}
