/*
 * Keeps a process-wide cache of system state that callers read through plain getters: child mode,
 * free-form mode, screen refresh rate, super power saving, status bar expansion, device
 * provisioning, two SystemUI capability flags and the XSpace state. getInstance hands out one
 * shared instance, and create must run before the getters mean anything. create seeds each value
 * once, then registers content observers and a broadcast receiver that rewrite the fields as
 * settings or broadcasts change. The SystemUI flags and the XSpace state are filled by tasks on
 * BackgroundExecutor, so they keep their defaults until those tasks finish. destroy unregisters
 * the receiver and every content observer.
 */
package com.android.quickstep.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.os.PowerManager;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.systemui.shared.system.BackgroundExecutor;
import app.util3.SystemPropertyUtils;
import com.evmerel.launcher2.util.DeviceUtils;

public class VivoUpdateMonitor extends BroadcastReceiver {
    private static final String TAG = "VivoUpdateMonitor";
    private static VivoUpdateMonitor sInstance;
    /**
     * 1 means provisioned; any other value, including the 0 read when the setting is absent, means
     * not yet.
     */
    private int mDeviceProvision = 0;
    public static final String ACTION_SUPER_POWER_SAVING_SETTINGS_CHANGED
            = "intent.action.super_power_save_send";
    public static final String VIVO_CHILDREN_MODE_ENABLE = "vivo_children_mode_enable";
    public static final String FREEFORM_EXTERNAL_MODE = "smartmultiwindow_freeform_external_mode";
    public static final String VIVO_SCREEN_REFRESH_RATE_MODE = "vivo_screen_refresh_rate_mode";
    private Context mContext;
    private boolean mFreeFormModeOn;
    private boolean mIsChildModeOn;
    private boolean mIsSpsOn;
    private boolean mIsStatusBarExpanded;
    private boolean mIsSysUINotifyQsCenterOneWindow;
    private boolean mIsXSpaceEnable;
    private int mScreenRefreshRate;
    private ContentObserver mDeviceProvisionContentObserver;
    private static final String SYSTEM_USER_KEY = "device_provisioned";
    private static final String SECONDARY_USER_KEY = "setup_wizard_has_run";
    private boolean mSupportHomeOverviewState = false;
    private static final String NAVBAR_SYSUI_INTERFACE_VERSION = "navbar.launcher.interface.version";
    private static final int SUPPORT_SYSUI_STATE_HOME_OVERVIEW = 1;
    private static final String SYSTEMUI_PKG = "com.android.systemui";
    private static final String NOTIFY_QSCENTER_ONE_WINDOW_SUPPORT = "notification_qscenter_one_window_support";

    /**
     * Built with a null handler, so onChange runs on whatever thread delivers it; create also
     * calls it directly to seed the value. Only the exact string "true" counts as on, so a missing
     * setting (null) reads as off.
     */
    private ContentObserver mChildModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mIsChildModeOn = "true".equals(Settings.System.getString(mContext.getContentResolver(),
                    VIVO_CHILDREN_MODE_ENABLE));
            LogUtils.i(TAG, "mChildModeObserver: mIsChildModeOn=" + mIsChildModeOn);
        }
    };

    private ContentObserver mFreeFormModeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only the exact value 1 turns free-form on; a missing setting reads 0 and so off.
            mFreeFormModeOn = Settings.System.getInt(mContext.getContentResolver(),
                    FREEFORM_EXTERNAL_MODE, 0) == 1;
            LogUtils.i(TAG, "mFreeFormModeObserver: mFreeFormModeOn=" + mFreeFormModeOn);
        }
    };

    private ContentObserver mScreenRefreshRateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Stored as the raw integer from the Global table, 0 when absent; no meaning is given
            // to it here.
            mScreenRefreshRate = Settings.Global.getInt(mContext.getContentResolver(),
                    VIVO_SCREEN_REFRESH_RATE_MODE, 0);
            LogUtils.i(TAG, "ScreenRefreshRateObserver: mScreenRefreshRate=" + mScreenRefreshRate);
        }
    };

    private ContentObserver mXSpaceObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Re-queries the provider on a background thread instead of reading a setting, so the
            // XSpace flag updates after a short delay.
            checkXSpaceEnable();
        }
    };

    private VivoUpdateMonitor(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    private void checkDeviceProvision() {
        // The system user reads device_provisioned from the Global table; other users read
        // setup_wizard_has_run from the System table.
        final String name = isSystemUser() ? SYSTEM_USER_KEY : SECONDARY_USER_KEY;
        updateDeviceProvision(name);
        // Watching only starts while not yet provisioned. The observer runs on the main looper and
        // unregisters itself once the value reaches 1.
        if (mDeviceProvision != 1) {
            mDeviceProvisionContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    updateDeviceProvision(name);
                    if (mDeviceProvision == 1) {
                        clearDeviceProvisionContentObserver();
                    }
                }
            };
            // The URI must come from the same table that updateDeviceProvision reads, or changes
            // would never be seen.
            mContext.getContentResolver().registerContentObserver(
                    SYSTEM_USER_KEY.equals(name) ? Settings.Global.getUriFor(name)
                            : Settings.System.getUriFor(name), false, mDeviceProvisionContentObserver);
        }
        LogUtils.i(TAG, "checkDeviceProvision: name=" + name + ",mDeviceProvision = " +
                mDeviceProvision);
    }

    private void checkSystemUIInterfaceVersion() {
        BackgroundExecutor.get().submit(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = RecentsUtils.getMetaData(mContext, SYSTEMUI_PKG);
                // With no bundle back, both capability flags keep their default of false.
                if (bundle != null) {
                    // Bundle.getInt returns 0 for a missing key, so an absent key reads as
                    // unsupported; both keys use the same threshold of 1.
                    mSupportHomeOverviewState = bundle
                            .getInt(NAVBAR_SYSUI_INTERFACE_VERSION)
                            >= SUPPORT_SYSUI_STATE_HOME_OVERVIEW;
                    mIsSysUINotifyQsCenterOneWindow = bundle.getInt(NOTIFY_QSCENTER_ONE_WINDOW_SUPPORT) >= SUPPORT_SYSUI_STATE_HOME_OVERVIEW;
                }
            }
        });
    }

    private void checkXSpaceEnable() {
        BackgroundExecutor.get().submit(new Runnable() {

            @Override
            public void run() {
                try {
                    final Uri xSpaceCloneFuncUri = Uri.parse("content://com.vivo.xspace.dataprovider");
                    // Any exception from the provider call is caught and logged, leaving
                    // mIsXSpaceEnable as it was.
                    final Bundle bundle = mContext.getContentResolver().call(
                            xSpaceCloneFuncUri,
                            "method_xspace_func_enable",
                            null, null);
                    if (bundle != null) {
                        mIsXSpaceEnable = bundle.getInt("xspace_state_func_enable", 0) > 0;
                        // Once enabled, the observer is dropped and later changes are no longer
                        // watched.
                        if (mIsXSpaceEnable) {
                            mContext.getContentResolver().unregisterContentObserver(mXSpaceObserver);
                        }
                        // The recents task list is invalidated whenever the provider answers,
                        // whether the feature is on or off, so tasks are rebuilt with the new
                        // state.
                        RecentsModel recentsModel = RecentsModel.INSTANCE.get(mContext);
                        recentsModel.invalidateTasks();
                    }
                    LogUtils.i(TAG, "checkXSpaceEnable: mIsXSpaceEnable=" + mIsXSpaceEnable);
                } catch (Exception e) {
                    LogUtils.d(TAG, "checkXSpaceEnable,error" + e);
                }

            }
        });
    }

    private void clearDeviceProvisionContentObserver() {
        // The null check makes repeated calls harmless; this runs from the observer itself,
        // checkAndUpdateDeviceProvision and destroy.
        if (mDeviceProvisionContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mDeviceProvisionContentObserver);
            mDeviceProvisionContentObserver = null;
        }
    }

    public static VivoUpdateMonitor getInstance(Context context) {
        // Double-checked creation: only the first caller's context is used, and later contexts are
        // ignored.
        if (sInstance == null) {
            synchronized (VivoUpdateMonitor.class) {
                if (sInstance == null) {
                    sInstance = new VivoUpdateMonitor(context);
                }
            }
        }
        return sInstance;
    }

    private void handleIconRadiusChanged(Context context) {
        // Clearing the icon cache makes recents load icons again with the new corner radius, and
        // the hybrid icons are redrawn to match.
        final RecentsModel recentsModel = RecentsModel.INSTANCE.get(context);
        recentsModel.clearIconCache();
        MiniProgrammerUtils.getInstance(mContext).redrawAllHybridIcon();
    }

    private void handleStatusBarStateChanged(Intent intent) {
        // On one-window devices, the state is taken when SystemUI declared support, or when the
        // tag is "status_bar". Other devices take it only from broadcasts with no tag. In both
        // cases, "expand" sets true, and any other or missing state sets false.
        if (DeviceUtils.isOneWindowDevice()) {
            if (mIsSysUINotifyQsCenterOneWindow || TextUtils.equals("status_bar", intent.getStringExtra("tag"))) {
                mIsStatusBarExpanded = "expand".equals(intent.getStringExtra("state"));
                LogUtils.i(TAG, "handleStatusBarStateChanged - expand: " + mIsStatusBarExpanded);
            }
        } else if (TextUtils.isEmpty(intent.getStringExtra("tag"))) {
            mIsStatusBarExpanded = "expand".equals(intent.getStringExtra("state"));
            LogUtils.i(TAG, "handleStatusBarStateChanged - expand: " + mIsStatusBarExpanded);
        }
    }

    private boolean isSystemUser() {
        return android.os.Process.myUserHandle().isSystem();
    }

    private void updateDeviceProvision(String name) {
        if (SYSTEM_USER_KEY.equals(name)) {
            mDeviceProvision = Settings.Global.getInt(
                    mContext.getContentResolver(), name, 0);
        } else {
            mDeviceProvision = Settings.System.getInt(
                    mContext.getContentResolver(), name, 0);
        }
    }

    public void checkAndUpdateDeviceProvision() {
        // Lets a caller mark provisioning as done directly; the value is forced to 1 and the
        // pending observer is removed.
        if (mDeviceProvision != 1) {
            mDeviceProvision = 1;
            clearDeviceProvisionContentObserver();
        }
    }

    public void create() {
        // Only the property value "on" counts; an unset property gives "" and reads as off.
        mIsSpsOn = "on".equals(SystemPropertyUtils.get("sys.super_power_save", ""));
        // Calling onChange directly loads the current values before the observers are registered.
        mChildModeObserver.onChange(true);
        mFreeFormModeObserver.onChange(true);
        mScreenRefreshRateObserver.onChange(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SUPER_POWER_SAVING_SETTINGS_CHANGED);
        intentFilter.addAction("vivo.intent.action.ICON_RADUIS_CHANGE");
        intentFilter.addAction("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
        mContext.registerReceiver(this, intentFilter);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(VIVO_CHILDREN_MODE_ENABLE),
                true, mChildModeObserver);
        mContext.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor(FREEFORM_EXTERNAL_MODE), true,
                        mFreeFormModeObserver);
        mContext.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor(VIVO_SCREEN_REFRESH_RATE_MODE),
                        true, mScreenRefreshRateObserver);
        // Registering for this authority may throw; the failure is ignored, and XSpace then gets
        // only the single check at the end of create.
        try {
            Uri mXSpaceEnableUri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_func_enable_state");
            mContext.getContentResolver().registerContentObserver(mXSpaceEnableUri, true, mXSpaceObserver);
        } catch (Exception e) {
            // just ignore
        }
        // These run after the observers are in place. The last two return at once and fill their
        // fields later on a background thread.
        checkDeviceProvision();
        checkSystemUIInterfaceVersion();
        checkXSpaceEnable();
    }

    public void destroy() {
        Utilities.unregisterReceiverSafely(mContext, this);
        mContext.getContentResolver().unregisterContentObserver(mChildModeObserver);
        mContext.getContentResolver().unregisterContentObserver(mFreeFormModeObserver);
        mContext.getContentResolver().unregisterContentObserver(mScreenRefreshRateObserver);
        try {
            mContext.getContentResolver().unregisterContentObserver(mXSpaceObserver);
        } catch (Exception e) {
            // just ignore
        }
        clearDeviceProvisionContentObserver();
    }

    /**
     * @return whether the device is hot enough that split screen and small windows are held back:
     * the platform's thermal status is severe or worse.
     */
    public boolean isHeightTempProtect() {
        // A missing PowerManager makes this return false.
        PowerManager powerManager = mContext.getSystemService(PowerManager.class);
        return powerManager != null
                && powerManager.getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_SEVERE;
    }

    public int getScreenRefreshRate() {
        return mScreenRefreshRate;
    }

    public boolean isChildModeOn() {
        return mIsChildModeOn;
    }

    public boolean isDeviceProvisioned() {
        // True only when the value is exactly 1.
        return mDeviceProvision == 1;
    }

    public boolean isFreeFormModeOn() {
        return mFreeFormModeOn;
    }

    public boolean isSpsOn() {
        return mIsSpsOn;
    }

    public boolean isStatusBarExpanded() {
        return mIsStatusBarExpanded;
    }

    public boolean isSupportHomeOverviewState() {
        return mSupportHomeOverviewState;
    }

    public boolean isXSpaceEnable() {
        return mIsXSpaceEnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with a null or empty action is dropped before any matching.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        LogUtils.i(TAG, "onReceive, action = " + action);
        // c starts at 65535, which no case below matches, so unknown actions fall through to
        // default. Each hash match is confirmed with equals, so a colliding hash cannot select the
        // wrong branch.
        char c = 65535;
        switch (action.hashCode()) {
            case -1986632218:
                if (action.equals(ACTION_SUPER_POWER_SAVING_SETTINGS_CHANGED)) {
                    c = 0;
                    break;
                }
                break;
            case -831796473:
                if (action.equals("vivo.intent.action.ICON_RADUIS_CHANGE")) {
                    c = 1;
                    break;
                }
                break;
            case 322866005:
                if (action.equals("vivo.intent.action.STATUS_BAR_STATE_CHANGED")) {
                    c = 2;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                // Only "entered" turns super power saving on; any other value or a missing extra
                // turns it off.
                mIsSpsOn = "entered".equals(intent.getStringExtra("sps_action"));
                return;
            case 1:
                handleIconRadiusChanged(context);
                return;
            case 2:
                handleStatusBarStateChanged(intent);
                return;
            default:
                return;
        }
    }
}
