package com.evmerel.launcher2.sdk.datareport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The search page's usage events, sent through {@link VCodeDataReport} (and so only when the user
 * takes part in the user experience programme). Events carry whether the search runs in search
 * mode (true) or was started again from the typed keyword (false).
 */
public final class DataReportManager {
    static final String EVENT_SEARCH_SHOW = "097|global_search|show";
    static final String EVENT_FOLD_CLICK = "097|global_search|fold_click";

    private static volatile DataReportManager sInstance;

    private final Context context;
    /**
     * volatile, so a mode set on one thread is seen by reports built on another.
     */
    private volatile boolean searchMode;

    private DataReportManager(Context context) {
        this.context = context;
    }

    public static DataReportManager getInstance(Context context) {
        // Double-checked locking, which relies on sInstance being volatile.
        if (sInstance == null) {
            synchronized (DataReportManager.class) {
                if (sInstance == null) {
                    // The application context is kept so the singleton holds on to no activity.
                    // The context passed on later calls is not used.
                    sInstance = new DataReportManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /** The search page started to show. */
    public void reportSearchShow() {
        // false means the event waits for the tracker's next upload.
        VCodeDataReport.getInstance(context).reportEvent(EVENT_SEARCH_SHOW, false, baseParams());
    }

    /** A section's fold button was tapped; expanded is the state it was in when tapped. */
    public void reportFoldClick(Context context, int type, boolean expanded) {
        Map<String, String> params = baseParams();
        params.put("type", String.valueOf(type));
        // "action" names what the tap does, so expanded true gives "fold".
        params.put("action", expanded ? "fold" : "unfold");
        VCodeDataReport.getInstance(context).reportEvent(EVENT_FOLD_CLICK, false, params);
    }

    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("search_mode", searchMode ? "1" : "0");
        return params;
    }
}
