/*
 * Picks a singleton ReporterCallback by StatReporter type code and returns null for any other
 * code, so callers must check the result before use.
 */
package com.vivo.aiarch.easyipc.report;

public class ReporterFactory {
    
    public static ReporterCallback getReporter(final int type) {
        if (type == StatReporter.TYPE_TRACKER) {
            return TrackerReporter.getInstance();
        } else if (type == StatReporter.TYPE_TRANSFER) {
            return TransferReporter.getInstance();
        }
        return null;
    }
}
