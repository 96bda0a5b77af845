/*
 * Stand-in for android.util.FtDeviceInfo, the device maker's device-information class in its
 * framework (not in Android's SDK and served by no registry). The device type comes from the
 * same system property the device sets, "phone" when it is missing.
 */
package android.util;

import android.os.SystemProperties;

public class FtDeviceInfo {

    /**
     * The device type: "phone", "foldable" or "tablet".
     */
    public static String getDeviceType() {
        return SystemProperties.get("ro.vivo.device.type", "phone");
    }
}
