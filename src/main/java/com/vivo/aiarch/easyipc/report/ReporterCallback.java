package com.vivo.aiarch.easyipc.report;

import android.app.Application;

import java.util.Map;

/**
 * Where StatReporter hands its events.
 */
public interface ReporterCallback {

    /**
     * Called once from StatReporter.init. An exception it throws is logged, and the callback is
     * still kept.
     */
    void init(Application application);

    void report(String eventName, Map<String, String> params);
}
