/*
 * Routes event reports to the single, trace and data stores, choosing for each call whether to run
 * on the current thread or hand the work to VCodeThreadPool. Reporting by module goes through
 * reportEvent, which stops when the network is down and otherwise runs reportNow against all three
 * stores. The immediate and delayed methods each forward one event to its own store. The thread
 * choice is made from the current thread's name, so the pools' naming schemes are part of the
 * contract.
 */
package com.vivo.vcodeimpl.core;

import android.text.TextUtils;

import app.tracker.report.SingleEventReporter;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import debug.DebugLogger;
import trace.TraceEventStore;
import upload.EventUploader;

public final class EventReporter {
    private EventReporter() {}
    private static final String TAG = RuleUtil.genTag(EventReporter.class);

    /**
     * Backed by ReporterHolder, so the JVM's class initialisation creates the one instance the
     * first time this is called.
     */
    public static EventReporter getInstance() {
        return ReporterHolder.get();
    }

    /**
     * Asks the single, data and trace stores, in that order, to report moduleId from the database;
     * it makes no network or thread check of its own, so callers must do those first.
     */
    private void reportNow(String moduleId) {
        LogUtil.d(TAG, "start report "+moduleId);
        SingleEventReporter.getInstance().reportFromDb(moduleId, true);
        EventUploader.getInstance().reportFromDatabase(moduleId, true);
        TraceEventStore.getInstance().reportFromDb(moduleId, true);
    }

    /**
     * processPending runs on the caller's thread right after reportEvent returns. That may be
     * before the report handed to the pool has run, and it also happens when reportEvent returned
     * early because the network was down.
     */
    public void reportPending() {
        String moduleId = ModuleIdManager.getSelfModuleId();
        reportEvent(moduleId);
        TraceEventStore.getInstance().processPending(moduleId);
    }

    public void reportEvent(String moduleId) {
        // With no network, nothing is queued here for a later attempt.
        if (!NetworkUtils.isAvailable()) {
            LogUtil.i(TAG, "network unavailable! do not upload!");
            return;
        }

        String threadName = Thread.currentThread().getName();
        // IoThreadPool names its threads with this prefix, so a call already on an IO thread
        // reports inline without a second hop; any other thread, including one with an empty name,
        // hands the work to VCodeThreadPool.
        if (!TextUtils.isEmpty(threadName) && threadName.contains(IoThreadPool.getInstance().getThreadNamePrefix())) {
            reportNow(moduleId);
        } else {

            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    reportNow(moduleId);
                }
            });
        }
    }



    public void reportSingleImmediate(final SingleEvent event) {
        String tName = Thread.currentThread().getName();
        // Only threads whose name starts with TrackerCore are moved onto VCodeThreadPool; every
        // other thread, including the pool's own, reports inline.
        if (tName.startsWith("TrackerCore")){
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    SingleEventReporter.getInstance().reportImmediate(event);

                }
            });
        } else {
            SingleEventReporter.getInstance().reportImmediate(event);

        }
    }

    public void reportTraceImmediate(TraceDbEntity entity) {
        DebugLogger.debug(TAG, "onTraceImmediateEvent eventId: " + entity.getEventId());
        String tName = Thread.currentThread().getName();
        // The opposite test to reportSingleImmediate: only a thread already named VCodeThreadPool
        // reports inline, and every other caller is moved onto that pool.
        if (!tName.startsWith("VCodeThreadPool")){
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    TraceEventStore.getInstance().reportImmediate(entity);
                }
            });
        } else {
            TraceEventStore.getInstance().reportImmediate(entity);
        }
    }

    /**
     * Always submitted to VCodeThreadPool whatever the calling thread, unlike the immediate
     * variants.
     */
    public void reportSingleDelayed(final SingleEvent event) {
        DebugLogger.debug(TAG, "doSingleDelayEvent: moduleId = " + event.getModuleId() + "-" + event.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                SingleEventReporter.getInstance().onSingleEvent(event);
            }
        });
    }

    public void reportTraceDelayed(TraceDbEntity entity) {
        DebugLogger.debug(TAG, "onTraceDelayEvent eventId: " + entity.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                TraceEventStore.getInstance().onTraceEvent(entity);
            }
        });
    }

    public void reportDataImmediate(final DataEvent event) {
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                EventUploader.getInstance().handleImmediateEvent(event);
            }
        });
    }
    /**
     * Passes false as the second argument to handleDelayedEvent; like the other delayed methods,
     * it always goes through the pool.
     */
    public void reportFileDelayed(final DataEvent event) {
        DebugLogger.debug(TAG, "onFileDelayEvent: eventId = " + event.getModuleId() + "-" + event.getEventId());
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                EventUploader.getInstance().handleDelayedEvent(event, false);
            }
        });
    }

    public static class ReporterHolder {
        private static final EventReporter INSTANCE = new EventReporter();

        public static EventReporter get() {
            return ReporterHolder.INSTANCE;
        }
    }
}
