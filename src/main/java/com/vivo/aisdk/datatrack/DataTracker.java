/*
 * Reports SDK usage events through the vcode Tracker. init registers this SDK module with the
 * tracker once per process, and upload sends single events only after that registration has
 * happened. Both methods check, on every call, that statistics and network use are enabled in
 * SdkGlobalHolder and that the build is not an overseas one; if any check fails, they return
 * silently. One shared instance is reached through a holder class.
 */
package com.vivo.aisdk.datatrack;

import android.app.Application;

import androidx.annotation.Keep;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class DataTracker {
    private static final String TAG = "DataTracker";
    /**
     * Static, so the init state is shared process-wide. It is set only after registration returns,
     * so a throw during registration leaves it false and a later init can try again.
     */
    private static AtomicBoolean mHasInit = new AtomicBoolean(false);

    public static final String MODULE_ID = "S352";// 模块号 aisdk
    private static final String SDK_PACKAGE_NAME = "com.vivo.aisdk";

    public void init(Application app, String channelId, String appKey) {
        if (!SdkGlobalHolder.getInstance().isStat()) {
            LogUtils.d(TAG,
                    "isDataTrackEnable false, no init data tracker");
            return;
        }

        if (!SdkGlobalHolder.getInstance().isNetEnable()) {
            LogUtils.d(TAG,
                    "isNetEnable false, no init data tracker");
            return;
        }

        if (Utils.isOverseas()) {
            LogUtils.d(TAG,
                    "isOverseas product no init data tracker");
            return;
        }

        if (!mHasInit.get()) {
            LogUtils.i(TAG, "DataTracker init");
            // probe that the vcode sdk is present
            try {
                // Java rejects a catch for a checked exception that the try body cannot throw;
                // this throw, which never runs, keeps the ClassNotFoundException catch below
                // legal.
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                byte mode = TrackerConfig.MODE_SCREEN;
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "can not found vcode sdk");
                return;
            }
            // Registers under MODULE_ID with the caller's channel id and app key, naming this
            // SDK's package as the reporting package.
            ModuleInfo moduleInfo = new ModuleInfo(MODULE_ID, channelId, appKey,
                    SDK_PACKAGE_NAME, 1);
            TrackerConfig.initByComponent(app, false, moduleInfo);

            mHasInit.set(true);
        }
    }

    /**
     * 行为数据上报
     *
     * @param sEventId 事件ID
     * @param values   事件的扩展字段属性Key-Value
     */
    public void upload(String sEventId, Map<String, String> values) {
        if (!SdkGlobalHolder.getInstance().isStat()) {
            return;
        }

        if (!SdkGlobalHolder.getInstance().isNetEnable()) {
            return;
        }

        if (Utils.isOverseas()) {
            return;
        }

        // Events sent before a successful init are dropped without any log.
        if (mHasInit.get()) {
            LogUtils.d("VCode", "eventId: " + sEventId + " params="
                    + (values == null ? null : values.toString()));

            SingleEvent event = new SingleEvent(
                    DataTracker.MODULE_ID,
                    sEventId,
                    System.currentTimeMillis(),
                    0L,
                    values);
            Tracker.onSingleEvent(event);
        }
    }

    /**
     * The holder's static field is created when DataTrackerHolder is first loaded, on the first
     * call here, and JVM class initialization makes that creation thread-safe.
     */
    public static DataTracker getInstance() {
        return DataTrackerHolder.sDataTracker;
    }

    public static class DataTrackerHolder {
        private static final DataTracker sDataTracker = new DataTracker();

        private DataTrackerHolder() {
        }
    }
}
