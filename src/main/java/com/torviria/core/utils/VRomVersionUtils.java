/*
 * Works out the ROM version that version-dependent code should compare against.
 * getMergedRomVersion reads a limit from the app's manifest meta-data and merges it with the
 * device version from VReflectionUtils. It caches the result in a static field, and
 * isRomVersionMerged reports whether that manifest value or setMergedRomVersion supplied it. When
 * the meta-data is missing, empty or unparseable, the device version alone is cached.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class VRomVersionUtils {
    private static final String TAG = "VRomVersionUtils";
    private static float sMergedRomVersion = -1;
    private static boolean isRomVersionMerged;

    public static float getCurrentRomVersion() {
        return VReflectionUtils.getRomVersion();
    }

    public static float getMergedRomVersion(Context context) {
        // -1 marks the cache as empty. Any other value, including a 0 from a failed device lookup,
        // is returned without reading the manifest again.
        if (sMergedRomVersion != -1) {
            return sMergedRomVersion;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                Object tempVersion = metaData.get("torviria.version.limit");
                if (tempVersion != null) {
                    String version = tempVersion.toString();
                    if (!TextUtils.isEmpty(version)) {
                        // A limit of -1 becomes Float.MAX_VALUE, so every version check passes.
                        // Otherwise the larger value wins: a limit of 13.0 on a 12.0 device gives
                        // 13.0.
                        if (Float.parseFloat(version) == -1) {
                            sMergedRomVersion = Float.MAX_VALUE;
                        } else {
                            sMergedRomVersion = Math.max(Float.parseFloat(version), getCurrentRomVersion());
                        }
                        isRomVersionMerged = true;
                        VLogUtils.i("getMergedRomVersion sMergedRomVersion : " + sMergedRomVersion);
                        return sMergedRomVersion;
                    }
                }
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getMergedRomVersion error = ", e);
        }
        // A limit that does not parse throws, is logged, and ends up here like a missing one.
        isRomVersionMerged = false;
        return sMergedRomVersion = getCurrentRomVersion();
    }

    public static boolean isRom12_0() {
        // The version must equal 12.0 exactly, so 12.5 does not match.
        return VReflectionUtils.getRomVersion() == 12.0f;
    }

    public static boolean isRom13_0() {
        return VReflectionUtils.getRomVersion() == 13.0f;
    }

    public static boolean isRomVersionMerged() {
        return isRomVersionMerged;
    }

    public static void setMergedRomVersion(float mergedRomVersion) {
        // Passing -1 empties the cache, so the next getMergedRomVersion call works the value out
        // again even though this method has set the merged flag.
        VRomVersionUtils.sMergedRomVersion = mergedRomVersion;
        isRomVersionMerged = true;
    }
}
