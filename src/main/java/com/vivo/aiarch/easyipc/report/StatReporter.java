package com.vivo.aiarch.easyipc.report;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

/**
 * 埋点入口：init选择上报方式，begin开始一条事件，report上报一次调用结果
 */
public class StatReporter extends AbstractReporter {

    public static final int TYPE_TRACKER = 0;
    public static final int TYPE_TRANSFER = 1;

    private static volatile ReporterCallback sReporter;
    private static boolean sDebug;

    private StatReporter(@NonNull String eventName) {
        super(eventName);
        // Takes the reporter set at this moment, so an event begun before init holds null.
        setListener(sReporter);
    }

    /**
     * Apps that carry the V-Code SDK report through its Tracker; the others forward their events
     * to the V-Code service through EventTransfer.
     */
    public static void init(Application application, boolean debug) {
        sDebug = debug;
        int type;
        try {
            // Only checks that the class is present, without initialising it. A LinkageError also
            // counts as absent.
            Class.forName("com.vivo.vcode.Tracker", false, StatReporter.class.getClassLoader());
            type = TYPE_TRACKER;
        } catch (ClassNotFoundException | LinkageError e) {
            type = TYPE_TRANSFER;
        }
        // May be null. Then init is skipped and sReporter becomes null.
        ReporterCallback reporter = ReporterFactory.getReporter(type);
        if (reporter != null) {
            try {
                reporter.init(application);
            } catch (Exception e) {
                EasyIpcLog.error("StatReporter init error", e);
            }
        }
        // Published only after init has finished, so begin never hands out an uninitialised
        // reporter.
        sReporter = reporter;
    }

    public static StatReporter begin(@NonNull String eventName) {
        return new StatReporter(eventName);
    }

    public StatReporter put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public void report() {
        if (sDebug) {
            // Debug mode only adds a log line; the event is reported either way.
            EasyIpcLog.debug("report " + eventName + " " + params);
        }
        super.report();
    }

    /**
     * One send result as event S470|10005: code, description and detail.
     */
    public static void report(int code, String desc, String detail) {
        begin(ReportConstants.EVENT_ID_THIRD)
                .put(ReportConstants.KEY_CODE, Integer.toString(code))
                .put(ReportConstants.KEY_DESC, desc)
                .put(ReportConstants.KEY_DETAIL, detail)
                .report();
    }

    public static void report(int code, String desc, Throwable tr) {
        // A null throwable gives a null detail; otherwise the full stack trace is sent.
        report(code, desc, tr == null ? null : Log.getStackTraceString(tr));
    }
}
