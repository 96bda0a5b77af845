package app.util3;

import android.os.Trace;

import log2.Logger;

public class TraceHelper {
    public static boolean traceEnabled = false;
    public static TraceHelper instance = new TraceHelper();

    /**
     * These static variants are gated on Logger.isLoggable; the instance methods below are gated
     * on traceEnabled.
     */
    public static void beginTrace(String tag) {
        if (Logger.isLoggable) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, tag);
        }
    }

    public static void endTrace() {
        if (Logger.isLoggable) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Record start event of bench mark.
     */
    public Object beginTraceWithResult(String tag) {
        // The return value is always null. Each call should be paired with endTraceInstance under
        // the same flag, or the trace sections are left unbalanced.
        if (traceEnabled) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, tag);
        }
        return null;
    }

    /**
     * Record end event of bench mark.
     */
    public void endTraceInstance() {
        if (traceEnabled) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }
}
