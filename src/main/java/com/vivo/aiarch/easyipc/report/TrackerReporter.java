/*
 * Sends events through the Tracker library from a single lazily created instance. init registers a
 * ModuleInfo built from the constants below and the app's package name, and each report call wraps
 * the event name and params in a SingleEvent stamped with the current time. Exceptions thrown
 * while sending are logged, not rethrown, so a failed report does not reach the caller.
 */
package com.vivo.aiarch.easyipc.report;

import android.app.Application;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;

import java.util.Map;

/**
 * V-Code sdk 埋点上报
 */

public class TrackerReporter implements ReporterCallback {
    
    private static final String     MODULE_ID          = "S470";
    
    private static final String     VERSION_NAME       = "1.0.2.6";
    
    /**
     * Evaluates to the string "1026", matching the version used by TransferReporter.
     */
    private static final String     VERSION_CODE       = Integer.toString(1026);
    
    private static final int        PRODUCT_TYPE       = 1;
    
    /**
     * 静态内部类单例
     */
    public static class InstanceHolder {
        
        private static final TrackerReporter INSTANCE = new TrackerReporter();
    
        public static TrackerReporter getInstance() {
            return INSTANCE;
        }
    
        private InstanceHolder() {
        }
    }
    
    public static TrackerReporter getInstance() {
        return TrackerReporter.InstanceHolder.getInstance();
    }
    
    private TrackerReporter() { }
    
    @Override
    public void init(final Application application) {
        TrackerConfig.initByComponent(application, false, new ModuleInfo(MODULE_ID, VERSION_CODE, VERSION_NAME,
                application.getPackageName(), PRODUCT_TYPE));
    }
    
    /**
     * The current time is taken here, at send time, not when the params were collected.
     */
    @Override
    public void report(final String eventName, final Map<String, String> params) {
        try {
            Tracker.onSingleEvent(new SingleEvent(MODULE_ID, eventName, System.currentTimeMillis(), ReportConstants.DEFAULT_TIMEOUT, params));
        } catch (final Exception e) {
            EasyIpcLog.f("sdk report : " + e.getMessage());
        }
    }
    
}
