package com.vivo.aisdk.datatrack;

import java.util.Map;

/** Sends the SDK's usage reports through DataTracker. */
public class DataTrackerHelper {
    /** The report event of one api request, under the SDK's module id. */
    public static final String EVENT_API_REQUEST = DataTracker.MODULE_ID + "|api_request";

    /**
     * Pass the map from ApiRequestTrackEventParams.getMapParams().
     */
    public static void trackApiRequestEvent(Map<String, String> params) {
        DataTracker.getInstance().upload(EVENT_API_REQUEST, params);
    }
}
