package com.evmerel.launcher2.util;

import android.content.Context;

import com.evmerel.launcher2.sdk.datareport.DataReportManager;

/**
 * What happens each time the pull-down search starts to show: the opening is counted for the
 * usage report.
 */
public final class SearchShowHelper {

    private SearchShowHelper() {
    }

    public static void onSearchShow(Context context) {
        // The context must not be null; its application context is passed on, not the caller's.
        DataReportManager.getInstance(context.getApplicationContext()).reportSearchShow();
    }
}
