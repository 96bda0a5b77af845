/*
 * Tracks whether each widget package is active (1) or dormant (2), keeping a per-package cache in
 * memory and a copy in system settings under a key made from a fixed prefix plus the package name.
 * setWidgetAppActive filters the request and posts it to a dedicated looper thread. There,
 * handleActiveStatus either writes the new status at once or schedules a delayed dormant message,
 * which ActiveStatusHandler applies later. setWidgetAppActive and ActiveStatusHandler touch the
 * cache only on that looper. Activation is written immediately, while deactivation waits 10
 * seconds and is cancelled by any activation in between.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.launcher3.util.Executors;

import java.util.HashMap;

import app.util3.LauncherUtilities;
import log2.Logger;
import widget2.WidgetsModel;

public final class WidgetActiveShareManager {
    /**
     * Set once through double-checked locking in getInstance; it is volatile so that other threads
     * see a fully built instance.
     */
    public static volatile WidgetActiveShareManager sActiveShareManager;
    public Context mContext;
    /**
     * Each instance starts its own foreground looper thread, and all status work runs there in
     * posting order.
     */
    public Handler mHandler = new ActiveStatusHandler(Executors.createAndStartNewForegroundLooper("UpdateWidgetStatusThread"));
    public HashMap<String, Integer> mWidgetAppActiveStatus = new HashMap<>();

    /**
     * Keeps the application context when one is available so the singleton does not hold a
     * short-lived context; otherwise it falls back to the given context.
     */
    public WidgetActiveShareManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            this.mContext = applicationContext;
        } else {
            this.mContext = context;
        }
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static WidgetActiveShareManager getInstance(Context context) {
        if (sActiveShareManager == null) {
            synchronized (WidgetActiveShareManager.class) {
                if (sActiveShareManager == null) {
                    sActiveShareManager = new WidgetActiveShareManager(context);
                }
            }
        }
        return sActiveShareManager;
    }

    public void setWidgetAppActive(final String widgetPkgName, final boolean active) {
        Logger.d("WidgetActiveShareManager", "handleWidgetAppActive, active = " + active + ", pkgName = " + widgetPkgName);
        if (TextUtils.isEmpty(widgetPkgName)) {
            Logger.e("WidgetActiveShareManager", "handleWidgetAppActive with invalid pkgName");
            return;
        }
        // The package lookup and the system-app check run on the handler thread, not on the
        // caller's thread.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                String appPkgName = WidgetsModel.getInstance().getAppPkgName(widgetPkgName);
                if (TextUtils.isEmpty(appPkgName)) {
                    Logger.d("WidgetActiveShareManager", "handleWidgetAppActive, no appPkgName for " + widgetPkgName);
                } else if (LauncherUtilities.isSystemApp(appPkgName)) {
                    Logger.d("WidgetActiveShareManager", "handleWidgetAppActive, " + appPkgName + " is system app for " + widgetPkgName);
                } else {
                    // 1 = active, 2 = dormant
                    handleActiveStatus(widgetPkgName, active ? 1 : 2);
                }
            }
        });
    }

    /**
     * Returns -1 for an empty name or a missing context, and 2 (dormant) when nothing has been
     * stored yet, so a package that has never been seen reads as dormant.
     */
    public final int getWidgetActiveStatusFromSettings(String widgetPkgName) {
        if (TextUtils.isEmpty(widgetPkgName)) {
            Logger.e("WidgetActiveShareManager", "getWidgetActiveStatusFromSettings with null widgetPackageName");
            return -1;
        } else if (this.mContext == null) {
            Logger.e("WidgetActiveShareManager", "getWidgetActiveStatusFromSettings with null mContext");
            return -1;
        } else {
            int i = Settings.System.getInt(this.mContext.getContentResolver(), "BBKLauncher2.WidgetAppStatus" + widgetPkgName, 2);
            Logger.d("WidgetActiveShareManager", "getWidgetActiveStatusFromSettings for " + widgetPkgName + ", result = " + i);
            return i;
        }
    }

    public final void setWidgetActiveStatusToSettings(String widgetPkgName, int i) {
        if (this.mContext == null) {
            Logger.e("WidgetActiveShareManager", "setWidgetActiveStatusToSettings with null mContext");
            return;
        }
        Settings.System.putInt(this.mContext.getContentResolver(), "BBKLauncher2.WidgetAppStatus" + widgetPkgName, i);
        Logger.d("WidgetActiveShareManager", "setWidgetActiveStatusToSettings for " + widgetPkgName + ", status = " + i);
    }

    /**
     * The first status seen for a package is stored at once, whatever it is. A repeated status
     * only cancels pending dormancy when it is active. A change to active is stored at once, and a
     * change to dormant is deferred. Example: the cache holds 1 and a call with 2 posts a delayed
     * message; a call with 1 within 10 seconds then takes the equal-status branch and removes that
     * message.
     */
    public final void handleActiveStatus(String widgetPkgName, int i) {
        if (this.mWidgetAppActiveStatus == null) {
            Logger.d("WidgetActiveShareManager", "handleWidgetAppActiveStatus, reinit mWidgetAppActiveStatus");
            this.mWidgetAppActiveStatus = new HashMap<>();
        }
        Integer num = this.mWidgetAppActiveStatus.get(widgetPkgName);
        if (num == null) {
            Logger.d("WidgetActiveShareManager", "handleWidgetAppActiveStatus, init " + widgetPkgName + " with status = " + i);
            cacheAndSaveStatus(widgetPkgName, i);
            return;
        }
        // This value is read only for the mismatch log; the decision below uses the cached value.
        int widgetActiveStatusFromSettings = getWidgetActiveStatusFromSettings(widgetPkgName);
        if (num.intValue() != widgetActiveStatusFromSettings) {
            Logger.d("WidgetActiveShareManager", "handleWidgetAppActiveStatus, memory status mismatch with db status, memStatus = " + num + " dbStatus = " + widgetActiveStatusFromSettings);
        }
        if (num.intValue() == i) {
            Logger.d("WidgetActiveShareManager", "handleWidgetAppActiveStatus, both " + i + " and just return");
            if (i == 1) {
                Logger.d("WidgetActiveShareManager", "handleWidgetAppActiveStatus, remove dormant messages");
                // Interning yields the same String instance that was stored as message.obj, which
                // matters because removeMessages matches obj by identity.
                this.mHandler.removeMessages(1, widgetPkgName.intern());
            }
        } else if (i == 1) {
            cacheAndSaveStatus(widgetPkgName, i);
            this.mHandler.removeMessages(1, widgetPkgName.intern());
        } else if (i == 2) {
            // the dormant state is only applied after a delay
            Message message = Message.obtain();
            message.what = 1;
            message.obj = widgetPkgName.intern();
            this.mHandler.sendMessageDelayed(message, 10000);
        }
    }

    /**
     * Memory is updated before settings, so the cache holds the new status even when the settings
     * write is skipped for a null context.
     */
    public final void cacheAndSaveStatus(String widgetPkgName, int i) {
        this.mWidgetAppActiveStatus.put(widgetPkgName, Integer.valueOf(i));
        setWidgetActiveStatusToSettings(widgetPkgName, i);
    }

    public class ActiveStatusHandler extends Handler {
        public ActiveStatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages with any other code, or with an obj that is not a String, are ignored.
            if (message.what == 1 && (message.obj instanceof String)) {
                String widgetPkgName = (String) message.obj;
                // If settings already hold dormant, the in-memory cache is left unchanged.
                if (2 == WidgetActiveShareManager.this.getWidgetActiveStatusFromSettings(widgetPkgName)) {
                    Logger.d("WidgetActiveShareManager", "handleMessage, same status and just return");
                    return;
                }
                WidgetActiveShareManager.this.mWidgetAppActiveStatus.put(widgetPkgName, 2);
                WidgetActiveShareManager.this.setWidgetActiveStatusToSettings(widgetPkgName, 2);
                Logger.d("WidgetActiveShareManager", "set dormant state for " + widgetPkgName);
            }
        }
    }
}
