package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

public class VNightModeUtils {

    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        // Only the night bits of uiMode count, so an undefined night mode reads as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
