/*
 * Installs a process-wide default uncaught-exception handler in front of whichever handler was in
 * place before it. A crash counts as the SDK's own when tracking is enabled and the crash's stack
 * text contains one of the SDK package prefixes. If such a crash happens off the process main
 * thread, it is logged and swallowed, and once too many happen in a day the SDK's background work
 * is stopped. If it happens on the main thread, it triggers the process-kill hook. Every crash
 * that is not swallowed, including one whose inspection itself fails, ends in the previous
 * handler. init must run before any exception arrives, and onAnotherDay, once registered, resets
 * the daily count and restarts the SDK's work.
 */
package com.vivo.vcodeimpl.event.exception;

import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.Keep;

import tracker2.BackgroundExecutor;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigLoader;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import app.quality.QualityManager;
import app.date.AnotherDayManager;
import killprocess.ProcessKillHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class VCodeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler, AnotherDayListener {
    private static final int AIE_CRASH_COUNT = 30;
    private static final String ANDROID_DEFAULT = "com.android.internal.os.RuntimeInit";
    private static final int CRASH_COUNT = 10;
    private static final int CRASH_DAY = 4;
    /**
     * The handler that was the default before init; every crash that is not swallowed is handed on
     * to it, so it must be set before uncaughtException can run.
     */
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler;
    private static final String TAG = RuleUtil.genTag(VCodeUncaughtExceptionHandler.class);
    /**
     * Substrings searched for anywhere in the stack text, including exception messages; any hit
     * marks the crash as the SDK's own.
     */
    private static final ArrayList<String> mFilterList = new ArrayList<>(4);
    /**
     * Messages whose presence in the stack text makes a crash skip the SDK handling and go
     * straight to the previous handler.
     */
    private static final ArrayList<String> mCrashList = new ArrayList<>(2);
    /**
     * Daily limit of swallowed crashes: 30 for an AIE package and 10 otherwise, set by init and 0
     * until init runs.
     */
    private int appCrashCount;
    /**
     * Number of consecutive days on which the limit was reached; onAnotherDay clears it after a
     * day that ended below the limit.
     */
    private final AtomicInteger mCrashDay = new AtomicInteger(0);
    private final AtomicInteger mCrashCount = new AtomicInteger(0);
    /**
     * While true, the SDK's own crashes off the main thread are swallowed; it becomes false when
     * the limit is reached on a fourth counted day, and nothing in this class sets it back to
     * true.
     */
    private boolean mIsCatch = true;

    /**
     * The JVM creates the instance once, thread-safely, when this holder class is first loaded.
     */
    public static class InstanceHolder {
        private static final VCodeUncaughtExceptionHandler sInstance = new VCodeUncaughtExceptionHandler();

        public static VCodeUncaughtExceptionHandler getInstance() {
            return sInstance;
        }
    }

    static {
        mFilterList.add("com.vivo.vcodeimpl.");
        mFilterList.add("com.vivo.vcodecommon.");
        mFilterList.add("com.vivo.vcode.");
        mFilterList.add("com.vivo.vcodetransfer.");
        mCrashList.add("The method has deprecated. Please use setPowerModule(int)");
    }

    private VCodeUncaughtExceptionHandler() {
    }

    public static VCodeUncaughtExceptionHandler getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Counts one swallowed crash, and the count stops at the limit, so later crashes that day
     * change nothing. Example with limit 10: the tenth crash raises mCrashDay to 1 and stops the
     * SDK work. If the limit is reached again on the three following days, the fourth time
     * mCrashDay becomes 4, which is not below 4. Both counters then reset and mIsCatch turns
     * false, with no further stop.
     */
    private void incrementCrashCount() {
        if (this.mCrashCount.get() >= this.appCrashCount) {
            return;
        }
        if (this.mCrashCount.incrementAndGet() >= this.appCrashCount) {
            if (this.mCrashDay.incrementAndGet() < 4) {
                stopVCodeAbility();
            } else {
                this.mCrashDay.set(0);
                this.mCrashCount.set(0);
                this.mIsCatch = false;
            }
        }
    }

    /**
     * Judges the calling thread, not t, because on Android the main thread's tid equals the
     * process pid. t is used only for the null check, where a null t counts as the main thread,
     * and for the log text.
     */
    private boolean isInMainThread(Thread t) {
        if (t != null && Process.myPid() != Process.myTid()) {
            LogUtil.i(TAG, StringUtil.concat("Ignore the exception in ", t.getName(), "[pid:", Integer.valueOf(Process.myPid()), ", tid:", Integer.valueOf(Process.myTid()), "]"));
            return false;
        }
        return true;
    }

    /**
     * True when the text from getStackTrace contains any entry of mFilterList; a null thread, a
     * null throwable or empty text gives false.
     */
    private boolean isMyIssue(Thread t, Throwable e) {
        String stackStr;
        if (t == null || e == null || (stackStr = getStackTrace(e)) == null || TextUtils.isEmpty(stackStr)) {
            return false;
        }
        Iterator<String> it = mFilterList.iterator();
        while (it.hasNext()) {
            String regex = it.next();
            if (stackStr.contains(regex)) {
                LogUtil.d(TAG, "I care");
                return true;
            }
        }
        return false;
    }

    /**
     * True when the stack text contains any message from mCrashList; null input or empty text
     * gives false, so the crash keeps the normal SDK handling.
     */
    private boolean isNotCatch(Thread t, Throwable e) {
        if (t == null || e == null) {
            return false;
        }
        String stackStr = getStackTrace(e);
        if (TextUtils.isEmpty(stackStr)) {
            return false;
        }
        Iterator<String> it = mCrashList.iterator();
        while (it.hasNext()) {
            String regex = it.next();
            if (stackStr.contains(regex)) {
                return true;
            }
        }
        LogUtil.d(TAG, "I care");
        return false;
    }

    /**
     * Queued on the SDK thread pool, so it runs asynchronously; it starts again the executor,
     * config loading and report scheduling that stopVCodeAbility shut down.
     */
    private void reStartVCodeAbility() {
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(VCodeUncaughtExceptionHandler.TAG, " restart VCode");
                BackgroundExecutor.getInstance().start();
                ModuleConfig vcodeConfig = ConfigManager.getInstance().getModuleConfig(ModuleIdManager.getSelfModuleId());
                // Quality tracking is enabled unless the SDK's own module config exists and its
                // quality switch is "0".
                QualityManager.getInstance().setEnabled(vcodeConfig == null || !"0".equals(vcodeConfig.getModule().getQualitySwitch()));
                ConfigLoader.getInstance().load(TrackerConfigImpl.getInstance().getContext(), true);
                ConfigLoader.getInstance().start();
                EventReportManager.getInstance().registerScheduler();
                QualityManager.getInstance().onReStartVCode(ModuleIdManager.getSelfModuleId());
            }
        });
    }

    /**
     * Queued on the SDK thread pool, so the crash handler returns without waiting for the shutdown
     * steps.
     */
    private void stopVCodeAbility() {
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(VCodeUncaughtExceptionHandler.TAG, " stop VCode");
                BackgroundExecutor.getInstance().stop();
                QualityManager.getInstance().setEnabled(false);
                ConfigLoader.getInstance().stop();
                EventReportManager.getInstance().unregisterScheduler();
                QualityManager.getInstance().onStopVCode(ModuleIdManager.getSelfModuleId());
            }
        });
    }

    /**
     * Builds the text that isMyIssue and isNotCatch search: the throwable's toString, then one
     * tab-and-"at" line per frame. Suppressed throwables and the direct cause add only their
     * toString, without frames, and deeper causes are not followed. A filter entry must therefore
     * appear in one of those parts to match. Returns null for a null throwable.
     */
    public String getStackTrace(Throwable t) {
        if (t != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(t);
            sb.append("\n");
            StackTraceElement[] elements = t.getStackTrace();
            for (StackTraceElement element : elements) {
                sb.append("	at ");
                sb.append(element);
                sb.append("\n");
            }
            if (t.getSuppressed().length > 0) {
                sb.append("\n");
                sb.append("Suppressed: ");
                sb.append("\n");
                Throwable[] suppressed = t.getSuppressed();
                int length2 = suppressed.length;
                for (int i = 0; i < length2; i++) {
                    Throwable suppressedT = suppressed[i];
                    sb.append("	");
                    sb.append(suppressedT);
                }
            }
            Throwable cause = t.getCause();
            if (cause != null) {
                sb.append("\n");
                sb.append("Caused by: ");
                sb.append("\n");
                sb.append("	");
                sb.append(cause);
                sb.append("\n");
            }
            return sb.toString();
        }
        return null;
    }

    public void init() {
        // Recorded before replacing it, so unswallowed crashes still reach whatever was installed
        // first.
        sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Only logs a host-installed handler; the replacement happens either way.
        if (!sDefaultUncaughtExceptionHandler.toString().startsWith(ANDROID_DEFAULT)) {
            LogUtil.i(TAG, "Host has self UncaughtExceptionHandler:" + sDefaultUncaughtExceptionHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.appCrashCount = SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext()) ? 30 : 10;
        LogUtil.d(TAG, "VCodeUncaughtExceptionHandler init end");
    }

    /**
     * Runs at each day change once registered. It always queues a restart, even when nothing was
     * stopped. mCrashDay survives only when yesterday reached the limit and crashes are still
     * being caught, so it counts consecutive days at the limit.
     */
    @Override
    public void onAnotherDay(String openId) {
        LogUtil.i(TAG, " anotherDay ,reset crash data");
        int crashCount = this.mCrashCount.get();
        this.mCrashCount.set(0);
        reStartVCodeAbility();
        if (crashCount < this.appCrashCount) {
            this.mCrashDay.set(0);
        } else if (!this.mIsCatch) {
            this.mCrashDay.set(0);
        }
    }

    /**
     * onAnotherDay runs only after this call, because init does not register the listener.
     */
    public void registerAnotherDayListener() {
        AnotherDayManager.getSharedInstance().registerListener(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // All three checks must pass for the SDK handling; otherwise the crash goes straight
            // to the previous handler.
            if (TrackerConfigImpl.getInstance().isTrackerEnabled() && isMyIssue(t, e) && !isNotCatch(t, e)) {
                LogUtil.e(TAG, StringUtil.concat("uncaughtException : t = ", t), e);
                // Own crashes off the main thread are swallowed and counted instead of killing the host
                if (!isInMainThread(t) && this.mIsCatch) {
                    incrementCrashCount();
                    return;
                }
                // Reached for a main-thread crash, or for any own crash once mIsCatch is false;
                // after the kill hook the crash still reaches the previous handler below.
                ProcessKillHandler.getInstance().onKillProcess();
            }
        } catch (Throwable e1) {
            // A failure while inspecting the crash is only logged, so the original exception still
            // reaches the previous handler.
            LogUtil.e(TAG, "uncaughtException handle error", e1);
        }
        // Every path that does not return early ends here with the original thread and throwable.
        sDefaultUncaughtExceptionHandler.uncaughtException(t, e);
    }
}
