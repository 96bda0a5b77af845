package com.vivo.analytics;

/**
 * Told the outcome of each upload the tracker of one app key makes.
 */
public interface Callback {

    /**
     * @param success    whether the server accepted the events
     * @param eventCount how many events the upload carried
     */
    void onReportResult(boolean success, int eventCount);
}
