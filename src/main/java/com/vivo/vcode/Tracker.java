/*
 * Turns app calls for account sign-in and sign-out, page resume and pause, data, public, single
 * and trace events, manual upload, exit and process kill into calls on the tracker returned by
 * TrackerServices.getTracker(). Event methods first fill an empty module id from
 * TrackerConfig.getModuleId(), which TrackerConfig.init sets. They then check the module and event
 * ids with RuleUtil before queuing a task. Each task looks the tracker up only when it runs, so
 * work queued while none is available is dropped rather than retried. The WebView overloads
 * instead attach a fresh report bridge to the given view on the caller's thread.
 */
package com.vivo.vcode;

import android.content.ComponentName;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import app.cache.util.EventParamUtil;

import tracker2.BackgroundExecutor;

import tracker.TrackerServices;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import webbridge.ReportJsBridge;
import webbridge.ReportWebBridge;

/**
 * Static facade over the tracker service; each call validates on the caller's thread, then hands
 * work to BackgroundExecutor, so reporting never blocks the caller and rejected input is only
 * logged, never thrown.
 */
@Keep
public final class Tracker {
    private static final String TAG = RuleUtil.genTag(Tracker.class);
    public static final String OPERATION_TYPE = "vcode_operation_type";
    public static final String TYPE_CACHE = "1";
    public static final String TYPE_BATCH = "2";

    public static final String TIME_EXC = "_time_exc";
    public static final String TIME_EXC_VALUE = "1";

    private Tracker() {
    }

    public static boolean isEventEnabled(String moduleId, String eventName, boolean defaultValue) {
        return defaultValue;
    }

    /**
     * 手动上传埋点事件
     */
    public static void manualReport() {
        // The tracker is fetched inside the task, not on the caller's thread; if it is null when
        // the task runs, the upload request is discarded without any log line.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    tracker.manualReport();
                }
            }
        });
    }

    /**
     * 单次登陆
     *
     * @param id id
     * @param type 登陆方式枚举
     */

    public static void onAccountSignIn(final String id, final int type) {
        // Ids must be non-null and at most 63 characters: a 63-character id passes, while a
        // 64-character one is logged and dropped before anything is queued.
        if (id == null || id.length() >= 64) {
            LogUtil.e(TAG, "onAc invalid id: " + id);
            return;
        }
        // Accepted types run from 0 through 9998 inclusive; -1 or 9999 are rejected here.
        if (type < 0 || type >= 9999) {
            LogUtil.e(TAG, "onAc invalid type: " + type);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    // All three timestamps are read when the task runs, not when onAccountSignIn
                    // was called, so a backlog in the executor shifts them. Wall-clock time is
                    // paired with uptime, which stops in deep sleep, and elapsed realtime, which
                    // counts it.
                    tracker.onAccountSignIn(id, type, System.currentTimeMillis(),
                            SystemClock.uptimeMillis(), SystemClock.elapsedRealtime());
                }
            }
        });
    }

    /**
     * 设置用户标识
     *
     * @param id 标识
     */
    public static void setUserTag(String id) {
        // Runs synchronously on the caller's thread and does no validation here, unlike the entry
        // points that queue work.
        EventParamUtil.setUserTag(id);
    }

    /**
     * 退出登录
     */

    public static void onAccountSignOut() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    // As with sign-in, the three clocks are sampled at execution time on the
                    // background thread.
                    tracker.onAccountSignOut(System.currentTimeMillis(),
                            SystemClock.uptimeMillis(), SystemClock.elapsedRealtime());
                }
            }
        });
    }

    /**
     * 事件上报接口
     *
     * @param event 事件
     */

    public static void onDataEvent(final DataEvent event) {
        // Within this class only onDataEvent consults the global switch, and it reads it on the
        // caller's thread. So TrackerConfig.setTrackerEnable(false) stops new data events at once,
        // even before that setter's own background task runs.
        if (!TrackerConfig.isTrackerEnabled()) {
            LogUtil.e(TAG, "tracker not enable!");
            return;
        }

        // Data must be present, a file name must be set, and the array length must pass RuleUtil's
        // size rule; every one of these failures produces the same log line.
        if (event == null || event.getData() == null || event.getFileName() == null
                || !RuleUtil.isLegalFileSize(event.getData().length)) {
            LogUtil.e(TAG, "onDataEvent data is invalid!");
            return;
        }
        String moduleId = event.getModuleId();
        // A null or empty module id is replaced on the caller's own event object with the app's
        // id. Before TrackerConfig.init that id is null, so the event then depends on how
        // isLegalModuleId treats null.
        if (TextUtils.isEmpty(moduleId)) {
            event.setModuleId(TrackerConfig.getModuleId());
            moduleId = event.getModuleId();
        }

        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "onDataEvent invalid moduleId:" + moduleId);
            return;
        }
        String eventId = event.getEventId();
        if (!RuleUtil.isLegalEventId(eventId)) {
            LogUtil.e(TAG, "onDataEvent invalid eventId:" + eventId);
            return;
        }
        // The task holds the same event instance, so whatever the caller changes on it after this
        // call, but before the task runs, is what gets reported.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    // Full event contents reach the log only in sensitive test mode.
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "dataEvent:" + event);
                    }
                    tracker.onDataEvent(event);
                }
            }
        });
    }

    /**
     * 退出接口
     */
    public static void onExit() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    tracker.onExit();
                }
            }
        });
    }

    /**
     * 关闭进程接口
     */

    public static void onKillProcess() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The tracker is used through its IKillProcess type here; it is looked up like the
                // others, and a null result skips the call.
                IKillProcess process = TrackerServices.getTracker();
                if (process != null) {
                    process.onKillProcess();
                }
            }
        });
    }

    /**
     * @param componentName 指定页面
     */
    public static void onPause(ComponentName componentName) {
        // Timestamps are taken on the caller's thread at call time; the three-argument overload
        // then validates and queues them.
        onPause(componentName, System.currentTimeMillis(), SystemClock.uptimeMillis());
    }

    /**
     * public 事件
     *
     * @param event 埋点事件
     */
    public static void onPublicEvent(final PublicEvent event) {
        if (event == null) {
            LogUtil.e(TAG, "invalid parameters onPublicEvent");
            return;
        }

        String moduleId = event.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            event.setModuleId(TrackerConfig.getModuleId());
            moduleId = event.getModuleId();
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "onPublicEvent invalid moduleId:" + moduleId);
            return;
        }
        String eventId = event.getEventId();
        if (!RuleUtil.isLegalEventId(eventId)) {
            LogUtil.e(TAG, "onPublicEvent invalid eventId:" + eventId);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "publicEvent:" + event);
                    }
                    // The public event is delivered through the single-event path as a new
                    // SingleEvent carrying its module id, event id, two zero numeric fields and
                    // its params. When both params and control are null, the params argument is
                    // null.
                    tracker.onSingleEvent(event.getParams() == null && event.getControl() == null ?
                            new SingleEvent(event.getModuleId(), event.getEventId(),
                                    0, 0, null) :
                            new SingleEvent(event.getModuleId(), event.getEventId(),
                                    0, 0, event.getParams()));
                }
            }
        });
    }

    /**
     * @param componentName 页面
     */
    public static void onResume(ComponentName componentName) {
        // Same as onPause: both clocks are read now, before the validating overload runs.
        onResume(componentName, System.currentTimeMillis(), SystemClock.uptimeMillis());
    }

    /**
     * 单个事件
     *
     * @param event 单个事件
     */
    public static void onSingleEvent(final SingleEvent event) {
        if (event == null) {
            LogUtil.e(TAG, "invalid parameters onSingleEvent");
            return;
        }

        String moduleId = event.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            event.setModuleId(TrackerConfig.getModuleId());
            moduleId = event.getModuleId();
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "onSingleEvent invalid moduleId:" + moduleId);
            return;
        }
        String eventId = event.getEventId();
        if (!RuleUtil.isLegalEventId(eventId)) {
            LogUtil.e(TAG, "onSingleEvent invalid eventId:" + eventId);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "singleEvent:" + event);
                    }
                    // The caller's own SingleEvent instance is passed on, including any module id
                    // filled in above.
                    tracker.onSingleEvent(event);
                }
            }
        });
    }

    /**
     * trace 事件上报
     *
     * @param event trace 事件
     */
    public static void onTraceEvent(final TraceEvent event) {
        if (event == null) {
            LogUtil.e(TAG, "event is null onTraceEvent");
            return;
        }

        String moduleId = event.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            event.setModuleId(TrackerConfig.getModuleId());
            moduleId = event.getModuleId();
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "onTraceEvent invalid moduleId:" + moduleId);
            return;
        }
        String eventId = event.getEventId();
        if (!RuleUtil.isLegalEventId(eventId)) {
            LogUtil.e(TAG, "onTraceEvent invalid eventId:" + eventId);
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = TrackerServices.getTracker();
                if (tracker != null) {
                    // Unlike data, public and single events, trace events are not logged here,
                    // even in sensitive test mode.
                    tracker.onTraceEvent(event);
                }
            }
        });
    }

    /**
     * 为 WebView 注册上报桥
     *
     * @param webview WebView
     */

    public static void registerWebview(WebView webview) {
        // A new bridge instance is created on each call and attached to the view; Tracker keeps no
        // reference to it.
        ReportWebBridge reportWebBridge = new ReportWebBridge();
        reportWebBridge.attachWebView(webview);
    }

    /**
     * @param componentName 指定page
     * @param time 时间
     * @param time2 时间2
     */
    public static void onPause(final ComponentName componentName, final long time,
            final long time2) {
        // A null page or a non-positive time ends the call silently, with no log line, unlike the
        // id checks elsewhere; for example, time2 == 0 returns at once.
        if (componentName == null || time <= 0 || time2 <= 0) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from looking up or calling the tracker is caught and its message
                // logged, so a failure stays inside this task. onPause and onResume are the only
                // tasks in this class wrapped this way.
                try {
                    ITracker tracker = TrackerServices.getTracker();
                    if (tracker != null) {
                        tracker.onPause(componentName, time, time2);
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "onPause error " + e.getMessage());
                }
            }
        });
    }

    /**
     * @param componentName 组件名称
     * @param time 时间
     * @param time2 时间2
     */
    public static void onResume(final ComponentName componentName, final long time,
            final long time2) {
        // Same rules as onPause: a null component or a time of zero or less ends the call without
        // logging.
        if (componentName == null || time <= 0 || time2 <= 0) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ITracker tracker = TrackerServices.getTracker();
                    if (tracker != null) {
                        tracker.onResume(componentName, time, time2);
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "onResume error " + e.getMessage());
                }
            }
        });
    }

    /**
     * 为 vivo v5 WebView 注册上报桥
     *
     * @param webview WebView
     */
    public static void registerWebview(com.vivo.v5.webkit.WebView webview) {
        // The alternative WebView class gets the JS bridge type instead, again as a fresh instance
        // per call.
        ReportJsBridge reportJsBridge = new ReportJsBridge();
        reportJsBridge.attachWebView(webview);
    }
}
