/*
 * Keeps the last data-usage-exceeded report received by broadcast, stores it in a private
 * SharedPreferences file and decides whether the launcher should show a data-exhausted prompt. The
 * lazily created singleton loads the stored usage, threshold and type on a background executor.
 * registerReceiver must be called before onReceive gets any broadcast. onReceive handles each
 * intent on that executor: an excess broadcast overwrites the fields and preferences and reports
 * an event, while a date change clears both. shouldShowFlowWarning combines that state with the
 * Wi-Fi state and whether the launcher has been resumed.
 */
package com.evmerel.launcher2.foldernamerecommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import log2.Logger;

import app.uninstall2.AppExecutors;

import dispatch.ReportParam;

/**
 * 流量耗尽提示管理类，负责监听广播，
 * 并根据广播中的信息判断是否触发流量耗尽提示
 */
public final class FlowWarningManager extends BroadcastReceiver {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile FlowWarningManager instance;
    private static final String TAG = "FlowWarningManager";
    private static final String ACTION_DATA_USAGE_EXCESS = "com.iqoo.secure.action.DATA_USAGE_EXCESS";
    private static final String ACTION_DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    private static final String PERMISSION_DATA_USAGE_EXCESS = "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING";
    private static final String FLOW_WARNING_SP = "flow_warning_date";
    private static final String KEY_CUR_USAGE = "cur_usage";
    private static final String KEY_THRESHOLD = "threshold";
    private static final String KEY_TYPE = "type";
    public final Context context;
    /**
     * -1 in all three fields means no report is stored; type -1 keeps isDataUsageExceeded false.
     */
    public long curUsage = -1L;
    public long threshold = -1L;
    public int type = -1;
    /**
     * Assigned on a background thread, so it can still be null when the first broadcast arrives;
     * onReceive creates it in that case.
     */
    public SharedPreferences preferences;

    private FlowWarningManager() {
        context = LauncherApplication.getInstance();

        // Loading runs asynchronously, so for a short time after construction the fields still
        // hold -1.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // 初始化SharedPreferences
                preferences = context.getSharedPreferences(
                        FLOW_WARNING_SP, Context.MODE_PRIVATE);
                try {
                    curUsage = preferences.getLong(KEY_CUR_USAGE, -1);
                    threshold = preferences.getLong(KEY_THRESHOLD, -1);
                    type = preferences.getInt(KEY_TYPE, -1);
                    Logger.d(TAG, "new FlowWarningManager : "
                            + "mCurUsage = " + curUsage
                            + "mThreshold = " + threshold
                            + "mType = " + type);
                } catch (Exception e) {
                    Logger.e(TAG, "SharedPreferences getLong err" + e);
                }
            }
        });
    }

    /**
     * 获取FlowWarningManager的唯一实例（单例模式）
     */
    public static FlowWarningManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (FlowWarningManager.class) {
                if (instance == null) {
                    instance = new FlowWarningManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断当前流量使用情况是否超过阈值
     * 用于控制是否显示流量耗尽提示
     */
    public boolean isDataUsageExceeded() {
        // Only type 1 counts, and usage must be strictly above the threshold, e.g. 1200 over 1000
        // is true but 1000 against 1000 is false.
        return type == 1 && curUsage > threshold;
    }

    /**
     * 注册广播接收器，监听流量耗尽广播
     *
     */
    public void registerReceiver() {
        if (context == null) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DATA_USAGE_EXCESS); // 流量耗尽广播
            filter.addAction(ACTION_DATE_CHANGED); // 日期变化广播"android.intent.action.DATE_CHANGED"
            // Exported because the broadcast comes from another app; the permission argument
            // accepts only senders holding that permission.
            int flags = Context.RECEIVER_EXPORTED;
            context.registerReceiver(instance, filter, PERMISSION_DATA_USAGE_EXCESS, null, flags);
            Logger.d(TAG, "RegisterReceiver success!");
        } catch (Exception e) {
            Logger.e(TAG, "registerReceiver fail !" + e);
        }
    }

    /**
     * 广播接收器回调方法，处理流量耗尽广播
     *
     * @param context 上下文
     * @param intent 广播Intent
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        Logger.d(TAG, "intent =" + intent.toString());

        // Preference access and event reporting run on the executor rather than on the thread that
        // delivered the broadcast.
        AppExecutors.execute(new Runnable() {
            public void run() {
                if (null == preferences) {
                    Logger.d(TAG, "mSharedPreferences is null");
                    preferences = FlowWarningManager.this.context.getSharedPreferences(FLOW_WARNING_SP,
                            Context.MODE_PRIVATE);
                }

                if (ACTION_DATA_USAGE_EXCESS.equals(intent.getAction())) {
                    try {
                        // 获取广播参数
                        curUsage = intent.getLongExtra(KEY_CUR_USAGE, -1);
                        threshold = intent.getLongExtra(KEY_THRESHOLD, -1);
                        type = intent.getIntExtra(KEY_TYPE, -1);
                        Logger.d(TAG, "onReceive: mCurUsage = " + curUsage
                                + "mThreshold = " + threshold
                                + "type = " + type
                        );
                        // 更新SharedPreferences
                        preferences.edit()
                                .putLong(KEY_CUR_USAGE, curUsage)
                                .putLong(KEY_THRESHOLD, threshold)
                                .putInt(KEY_TYPE, type)
                                .apply();
                        // The stored values are reported together with the current wall-clock
                        // time.
                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("097|36|1|10",
                                ReportParam.of("cur_usage", String.valueOf(curUsage)),
                                ReportParam.of("threshold", String.valueOf(threshold)),
                                ReportParam.of("type", String.valueOf(type)),
                                ReportParam.of("flow_warn_time", String.valueOf(System.currentTimeMillis()))
                        );
                    } catch (Exception e) {
                        Logger.d(TAG, "err = " + e);
                    }
                } else if (ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    // A date change wipes both the stored file and the fields, so an exceeded
                    // state lasts until the next date change.
                    preferences.edit().clear().apply();
                    curUsage = -1;
                    threshold = -1;
                    type = -1;
                }
            }
        });
    }

    /**
     * 是否应该显示流量耗尽提示
     *
     * @return true显示，false不显示
     */
    public boolean shouldShowFlowWarning() {
        boolean result = false;
        Launcher launcher = Launcher.getInstance();
        if (isDataUsageExceeded() && launcher != null
                && !NetworkStateListener.getInstance().isWifiConnected()) {
            // Shown only when usage is exceeded, Wi-Fi is not connected, a launcher instance
            // exists and it has been resumed; any other case returns false.
            result = launcher.hasBeenResumed();
        }
        return result;
    }
}
