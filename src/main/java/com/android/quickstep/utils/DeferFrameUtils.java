/*
 * Picks how many frames to defer for a package, choosing among four fixed counts from feature
 * flags, the package name and whether content is HDR.
 */
package com.android.quickstep.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class DeferFrameUtils {
    private static final int DEFER_FRAME_COUNT_FOR_HDR = 7;

    private static final ArrayList<String> DEFER_FRAME_PACKAGES = new ArrayList<>(2);

    static {
        DEFER_FRAME_PACKAGES.add("com.vivo.gallery");
        DEFER_FRAME_PACKAGES.add("com.android.VideoPlayer");
    }

    /**
     * Checks run in order, so a listed package under IS_MTK_PLATFORM gets 7 whatever isHdr is;
     * with no flags set, isHdr true gives 4 and false gives 2.
     */
    public static int getDeferFrameCount(String packageName, boolean isHdr) {
        if (FeatureUtils.IS_MTK_PLATFORM && !TextUtils.isEmpty(packageName)
                && DEFER_FRAME_PACKAGES.contains(packageName)) {
            return DEFER_FRAME_COUNT_FOR_HDR;
        }
        if (FeatureUtils.FEATURE_DEFER_PRODUCT) {
            return 5;
        } else {
            return isHdr || FeatureUtils.FEATURE_DEFER_FRAME ? 4 : 2;
        }
    }
}
