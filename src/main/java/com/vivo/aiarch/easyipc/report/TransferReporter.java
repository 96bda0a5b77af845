/*
 * Forwards events through EventTransfer from a single lazily created instance. report adds two
 * version keys to the given params, translates the event name through ReportConstants.ID_MAPPING,
 * and sends the event with the current time. Exceptions while sending are logged and not rethrown;
 * init has no setup to do.
 */
package com.vivo.aiarch.easyipc.report;

import android.app.Application;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.vcodetransfer.EventTransfer;

import java.util.Map;

/**
 * V-Code 埋点转发上报
 */
public class TransferReporter implements ReporterCallback {
    
    private static final String     MODULE_ID          = "F593";
    
    private static final String     VERSION_CODE_KEY   = "easyipc_version_code";
    
    private static final String     VERSION_NAME_KEY   = "easyipc_version_name";
    
    /**
     * 静态内部类单例
     */
    public static class InstanceHolder {
        
        private static final TransferReporter INSTANCE = new TransferReporter();
    
        public static TransferReporter getInstance() {
            return INSTANCE;
        }
    
        private InstanceHolder() {
        }
    }
    
    private TransferReporter() { }
    
    public static TransferReporter getInstance() {
        return InstanceHolder.getInstance();
    }
    
    @Override
    public void init(final Application application) {
    
    }
    
    @Override
    public void report(final String eventName, final Map<String, String> params) {
        // A null map is dropped silently, since the version keys could not be added to it.
        if (params == null) {
            return;
        }
        
        // Writes into the caller's map, so the params object passed in holds these two keys
        // afterwards.
        params.put(VERSION_CODE_KEY, Integer.toString(1026));
        params.put(VERSION_NAME_KEY, "1.0.2.6");
        
        // Null for any name outside ID_MAPPING, and that null is passed on to singleEvent
        // unchanged.
        final String eventId = ReportConstants.ID_MAPPING.get(eventName);
        try {
            EventTransfer.getInstance().singleEvent(MODULE_ID, eventId, System.currentTimeMillis(),
                    ReportConstants.DEFAULT_TIMEOUT, params);
        } catch (final Exception e) {
            EasyIpcLog.f("framework report :" + e.getMessage());
        }
    }

}
