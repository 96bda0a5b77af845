package app.util3;

import android.os.Trace;

import log2.Logger;

public class TraceHelper {
    public static boolean traceEnabled = false;
    public static TraceHelper instance = new TraceHelper();
    /** The same shared tracer under the names the callers use. */
    public static final TraceHelper INSTANCE = instance;
    public static final TraceHelper sInstance = instance;
    public static final TraceHelper sTracer = instance;
    public static final TraceHelper traceInstance = instance;
    public static final TraceHelper defaultTrace = instance;
    public static final TraceHelper resultTracer = instance;
    public static final TraceHelper perfTracer = instance;
    public static final TraceHelper TRACE = instance;

    public static TraceHelper getInstance() {
        return instance;
    }

    /** Trace sections gated on Logger.isLoggable, like beginTrace and endTrace. */
    public static void beginSection(String tag) {
        beginTrace(tag);
    }

    public static void endSection() {
        endTrace();
    }

    public static void begin(String tag) {
        beginTrace(tag);
    }

    public static void end() {
        endTrace();
    }

    /** Start and end of a named stage, e.g. "open_origin_folder_start" / "..._end". */
    public void onStart(String tag) {
        beginTraceWithResult(tag);
    }

    public void onEnd(String tag) {
        endTraceInstance();
    }

    /** Performance traces of the icon redraws, gated on traceEnabled. */
    public static final class PerfTracer {
        private PerfTracer() {
        }

        public static void begin(String tag) {
            instance.beginTraceWithResult(tag);
        }

        public static void end() {
            instance.endTraceInstance();
        }
    }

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
