package com.android.quickstep.vcode;

import app.launcher.util.TaskRunner;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.vivo.identifier.IdentifierManager;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import log2.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Sends recents usage events to the tracker under module id "097". Each event first passes the
 * user-experience and data-report checks in reportSingleEvent or reportTraceEvent.
 */
public class RecentsReportHelper {
    public static final String EVENT_ID_STATE_PRIVACY_SWITCHER = "097|10012";
    public static final String EVENT_ID_CLICK_PRIVACY_SWITCHER = "097|10011";
    public static final String EVENT_ID_STATE_BLUR_SWITCHER = "097|10010";
    public static final String EVENT_ID_CLICK_BLUR_SWITCHER = "097|10009";
    public static final String EVENT_ID_STATE_LAYOUT_MODE = "097|10008";
    public static final String EVENT_ID_CLICK_CHANGE_LAYOUT_MODE = "097|10007";
    public static final String EVENT_ID_CLICK_TASK_LOCK = "097|10006";
    public static final String EVENT_ID_ENTER_RECENTS = "097|10005";
    public static final String EVENT_ID_SLIDE_UP_REMOVE = "097|10003";
    public static final String EVENT_ID_SLIDE_DOWN_LOCK = "097|10017";
    public static final String EVENT_ID_CLICK_TASK_MORE_MENU = "097|10014";
    public static final String EVENT_ID_CLICK_TASK = "097|10001";
    public static final String EVENT_ID_CLICK_CLEAN_ALL = "097|10002";
    public static final String EVENT_ID_STATE_BLUR_PACKAGES = "097|10013";
    public static final String EVENT_ID_CLICK_TASK_SPLIT_SCREEN = "097|10016";
    public static final String EVENT_ID_CLICK_TASK_PIN = "097|10021";
    public static final String EVENT_ID_STATE_PIN = "097|10020";
    public static final String EVENT_ID_CLICK_PIN_SWITCHER = "097|10019";

    private static final String TAG = "RecentsReportHelper";
    /**
     * Volatile, so double-checked locking in getInstance never hands out a partly built instance.
     */
    private static volatile RecentsReportHelper sInstance;

    private static final boolean DEBUG = false;
    private static final String VCODE_MODULE_ID = "097";
    private static final String VCODE_UUID = "uuid";
    /**
     * The "from" parameter carries "0" for launcher and "1" for app; the lock flags use "0" and
     * "1" the same way.
     */
    private static final String FROM_LAUNCHER = "0";
    private static final String FROM_APP = "1";
    private static final String UNLOCK = "0";
    private static final String ISLOCKED = "1";

    public static final int LAYOUT_MODE_GRID = 0;
    public static final int LAYOUT_MODE_PAGE = 1;

    private Context mContext;

    /**
     * The Layout Mode.
     */
    @IntDef(value = {LAYOUT_MODE_GRID, LAYOUT_MODE_PAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LAYOUT_MODE {
    }

    /**
     * Supplies the device identifiers used by the tracker.
     */
    public static class RecentIIdentifier implements IIdentifier {
        /**
         * Only the OAID, VAID and AAID getters return values; every other identifier is reported
         * as null.
         */
        private RecentIIdentifier() {
        }

        @Override
        public String getEmmcid() {
            return null;
        }

        @Override
        public String getAsid() {
            return null;
        }

        @Override
        public String getGuid() {
            return null;
        }

        @Override
        public String getDid() {
            return null;
        }

        @Override
        public String getSN() {
            return null;
        }

        @Override
        public String getOaid() {
            return IdentifierManager.getOAID(LauncherApplication.getInstance());
        }

        @Override
        public String getVaid() {
            return IdentifierManager.getVAID(LauncherApplication.getInstance());
        }

        @Override
        public String getAaid() {
            return IdentifierManager.getAAID(LauncherApplication.getInstance());
        }

        @Override
        public String getGaid() {
            return null;
        }
    }

    private RecentsReportHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to whichever Activity
        // first called getInstance.
        mContext = context.getApplicationContext();
        try {
            // The tracker is switched off first and only switched back on by initVCode when data
            // reporting is supported. If the check throws, it stays off.
            TrackerConfig.setTrackerEnable(false);
            if (LauncherEnvironmentManager.getInstance().isDataReportSupported()) {
                initVCode();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "TrackerConfig init error:", e);
        }
        // Registered once for the life of the singleton and never unregistered. Each change to the
        // lock-to-app setting sends a pin switcher click event.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.LOCK_TO_APP_ENABLED),
                false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        reportClickPinSwitcher();
                    }
                });
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static RecentsReportHelper getInstance(Context context) {
        // Only the first call's context is used; later calls get the existing instance whatever
        // context they pass.
        if (sInstance == null) {
            synchronized (RecentsReportHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecentsReportHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * init vcode
     */
    public void initVCode() {
        Logger.info(TAG, "initVCode");
        TrackerConfig.setTrackerEnable(true);
        TrackerConfig.init(LauncherApplication.getInstance(), DEBUG, new RecentIIdentifier());
    }


    /**
     * Report the packages in the privacy list
     */
    public void reportBlurPackages() {
        List<String> blurPackages = WhiteListHelper.getInstance(mContext).getAllPrivacyPkgs();

        // When the list is null nothing is sent. An empty list is still sent, with an empty
        // "blur_apps" value.
        if (blurPackages != null) {
            // A list of "a" and "b" becomes "a#b", with no trailing separator, unlike the lists in
            // reportEnterRecents.
            String blurList = TextUtils.join("#", blurPackages);
            reportSingleEvent(EVENT_ID_STATE_BLUR_PACKAGES, VMap.$("blur_apps", blurList));
        }
    }

    /**
     * report Click Blur Switcher
     *
     * @param enabled the switcher state
     */
    public void reportClickBlurSwitcher(boolean enabled) {
        // Runs on the TaskRunner so the caller's thread does no report work; the same pattern is
        // used by the other click reports.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportSingleEvent(EVENT_ID_CLICK_BLUR_SWITCHER, VMap.$("sw_st", enabled));
            }
        });
    }

    /**
     * report Click Change Layout Mode
     *
     * @param layoutMode the layout mode
     */
    public void reportClickChangeLayoutMode(@LAYOUT_MODE int layoutMode) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Sent as a trace event, unlike the other clicks, which go out as single events.
                reportTraceEvent(EVENT_ID_CLICK_CHANGE_LAYOUT_MODE, VMap.$("status", layoutMode));
            }
        });
    }

    /**
     * report Click Clean All
     *
     * @param fromLauncher whether the click comes from the launcher
     */
    public void reportClickCleanAll(boolean fromLauncher) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportSingleEvent(EVENT_ID_CLICK_CLEAN_ALL,
                        VMap.$("from", fromLauncher ? FROM_LAUNCHER : FROM_APP));
            }
        });
    }

    /**
     * Report Click the pin switcher
     */
    public void reportClickPinSwitcher() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The pinning state is read when the task runs, not when the setting changed, so
                // fast toggles may report the same value twice.
                reportSingleEvent(EVENT_ID_CLICK_PIN_SWITCHER,
                        VMap.$("sw_st", ActivityManagerWrapper.getInstance().isScreenPinningEnabled()));
            }
        });
    }


    /**
     * Report click privacy switcher
     *
     * @param privacy the privacy
     */
    public void reportClickPrivacySwitcher(boolean privacy) {
        // Runs on the calling thread, unlike the other click reports.
        reportSingleEvent(EVENT_ID_CLICK_PRIVACY_SWITCHER,
                VMap.$("sw_st", privacy));
    }

    /**
     * report Click Task Lock
     *
     * @param pkgName the pkg name
     * @param isLock  the lock state
     */
    public void reportClickTaskLock(String pkgName, boolean isLock) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Sends "lock" as "1" or "0" and "click" as the integer 1 turned into "1".
                reportSingleEvent(EVENT_ID_CLICK_TASK_LOCK,
                        VMap.$("pkgname", pkgName)
                                .p("click", 1)
                                .p("lock", isLock ? ISLOCKED : UNLOCK));
            }
        });
    }

    /**
     * report Click Task More Menu
     *
     * @param pkgName the pkg name
     * @param isLock  the lock state
     */
    public void reportClickTaskMoreMenu(String pkgName, boolean isLock) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportSingleEvent(EVENT_ID_CLICK_TASK_MORE_MENU,
                        VMap.$("pkgname", pkgName)
                                .p("is_lock", isLock ? ISLOCKED : UNLOCK));
            }
        });
    }

    /**
     * Report the click on the task pin option
     *
     * @param pkgName  the pkg name
     * @param isLocked the is locked
     */
    public void reportClickTaskPin(String pkgName, boolean isLocked) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportSingleEvent(EVENT_ID_CLICK_TASK_PIN,
                        VMap.$("pkgname", pkgName)
                                .p("is_lock", isLocked ? ISLOCKED : UNLOCK));
            }
        });
    }

    /**
     * report Click Task Split Screen
     *
     * @param pkgName  the pkg name
     * @param isLocked the is locked
     */
    public void reportClickTaskSplitScreen(String pkgName, boolean isLocked) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportSingleEvent(EVENT_ID_CLICK_TASK_SPLIT_SCREEN,
                        VMap.$("pkgname", pkgName)
                                .p("is_lock", isLocked ? ISLOCKED : UNLOCK));
            }
        });
    }

    /**
     * report Click TaskView
     *
     * @param position     the card position
     * @param packageName  the package name
     * @param fromLauncher whether the click comes from the launcher
     * @param isLock       the lock state
     */
    public void reportClickTaskView(int position, String packageName, boolean fromLauncher, boolean isLock) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // "card_position" joins position and package with a colon, e.g. 2 and "pkg" give
                // "2:pkg".
                reportSingleEvent(EVENT_ID_CLICK_TASK,
                        VMap.$("card_position", position + ":" + packageName)
                                .p("from", fromLauncher ? FROM_LAUNCHER : FROM_APP)
                                .p("is_lock", isLock ? ISLOCKED : UNLOCK));
            }
        });
    }

    /**
     * Report the daily state events
     */
    public void reportDayEvent() {
        // All five daily state reports run in order inside a single background task.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "reportDayEvent");
                reportStateLayoutMode();
                reportStateBlurSwitcher();
                reportStatePrivacySwitcher();
                reportBlurPackages();
                reportStatePin();
            }
        });
    }

    /**
     * report Enter Recents
     *
     * @param fromLauncher whether recents is entered from the launcher
     * @param tasks        the tasks
     */
    public void reportEnterRecents(boolean fromLauncher, ArrayList<Task> tasks) {
        // Building the lists happens on the calling thread; only the send is queued. Any exception
        // is logged, and nothing is sent then.
        try {
            ArrayList<String> currentRunningAppList = new ArrayList<>();
            Collection<String> speedUpWhiteList = WhiteListHelper.getInstance(mContext).getSpeedUpWhiteList();
            String lockAppList = "";
            String unLockAppList = "";
            String hideLockAppList = "";
            // If either input is null, all three lists go out as empty strings.
            if (tasks != null && speedUpWhiteList != null) {
                for (Task task : tasks) {
                    // Tasks without a key or package name are left out. Duplicate packages stay in
                    // and show up twice.
                    if (task.key != null && task.key.getPackageName() != null) {
                        currentRunningAppList.add(task.key.getPackageName());
                    }
                }
                List<String> lockList = new ArrayList<>(currentRunningAppList);
                // lockList holds the running packages that are also in the speed-up white list.
                lockList.retainAll(speedUpWhiteList);

                for (String str : lockList) {
                    // Each entry is put in front, so the output is in reverse order with a
                    // trailing "#". For "a" then "b" the result is "b#a#".
                    lockAppList = str + "#" + lockAppList;
                }
                // unLockList holds the running packages that are not in the white list.
                List<String> unLockList = currentRunningAppList.stream()
                        .filter((String pkg) -> !lockList.contains(pkg))
                        .collect(Collectors.toList());

                for (String str : unLockList) {
                    unLockAppList = str + "#" + unLockAppList;
                }
                // hideLockList holds white-listed packages that are not running, e.g. a white list
                // {a,c} with running {a,b} gives "c#".
                List<String> hideLockList =
                        speedUpWhiteList.stream().filter((String pkg) -> !lockList.contains(pkg))
                                .collect(Collectors.toList());

                for (String str : hideLockList) {
                    hideLockAppList = str + "#" + hideLockAppList;
                }
            }
            // Effectively final copies are needed so the anonymous Runnable can capture them.
            String finalLockAppList = lockAppList;
            String finalUnLockAppList = unLockAppList;
            String finalHideLockAppList = hideLockAppList;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    reportSingleEvent(EVENT_ID_ENTER_RECENTS,
                            VMap.$("from", fromLauncher ? FROM_LAUNCHER : FROM_APP)
                                    .p("lock_app_list", finalLockAppList)
                                    .p("unlock_app_list", finalUnLockAppList)
                                    .p("hide_lock_app_list", finalHideLockAppList));
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "reportEnterRecents: " + e);
        }

    }

    /**
     * report Single Event
     *
     * @param collectId the collect id
     * @param attr      the attr
     */
    public void reportSingleEvent(String collectId, HashMap<String, String> attr) {
        // The user-experience switch and device support are checked on every send, so turning the
        // switch off stops reports at once. A null map is dropped only after these checks.
        if (VCodeDataReport.getInstance(mContext).getUserExperienceEnabled()
                && LauncherEnvironmentManager.getInstance().isDataReportSupported()) {
            if (attr == null) return;
            // Adds a fresh random "uuid" to the caller's map, changing it. Any "uuid" key the
            // caller set is replaced.
            attr.put(VCODE_UUID, UUID.randomUUID().toString());
            final SingleEvent event = new SingleEvent(VCODE_MODULE_ID, collectId,
                    System.currentTimeMillis(), 0L, attr);
            Tracker.onSingleEvent(event);
        }
    }

    /**
     * report Slide Task DownLock
     *
     * @param pkgName  the pkg name
     * @param isLocked the is locked
     */
    public void reportSlideTaskDownLock(String pkgName, boolean isLocked) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportSingleEvent(EVENT_ID_SLIDE_DOWN_LOCK,
                        VMap.$("pkgname", pkgName)
                                .p("lock", isLocked ? ISLOCKED : UNLOCK));
            }
        });
    }

    /**
     * report Slide Task UpRemove
     *
     * @param position     the card position
     * @param pkgName      the pkg name
     * @param isLocked     the is locked
     * @param fromLauncher whether the slide happens in the launcher
     */
    public void reportSlideTaskUpRemove(int position, String pkgName, boolean isLocked, boolean fromLauncher) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // "card_inf" joins position, package and lock flag with "#", e.g. 3, "pkg", locked
                // gives "3#pkg#1".
                reportSingleEvent(EVENT_ID_SLIDE_UP_REMOVE, VMap.$("card_inf", position + "#" + pkgName + "#" + (isLocked ? ISLOCKED : UNLOCK))
                        .p("from", fromLauncher ? FROM_LAUNCHER : FROM_APP));
            }
        });
    }

    /**
     * report State Blur Switcher
     */
    public void reportStateBlurSwitcher() {
        // Reads "recent_privacy_setting" and reports true when it has never been set.
        reportSingleEvent(EVENT_ID_STATE_BLUR_SWITCHER, VMap.$("sw_st",
                mContext.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE)
                        .getBoolean("recent_privacy_setting", true)));
    }

    /**
     * report State Layout Mode
     */
    public void reportStateLayoutMode() {
        // stored layout mode 4 is reported as the grid layout
        reportSingleEvent(EVENT_ID_STATE_LAYOUT_MODE, VMap.$("status", RecentsPreferences.getInstance(mContext).getLayoutMode() == 4 ? LAYOUT_MODE_GRID : LAYOUT_MODE_PAGE));
    }

    /**
     * Report the state of the pin
     */
    public void reportStatePin() {
        // Unlike reportClickPinSwitcher, this runs on the calling thread; reportDayEvent calls it
        // from its background task.
        reportSingleEvent(EVENT_ID_STATE_PIN,
                VMap.$("sw_st", ActivityManagerWrapper.getInstance().isScreenPinningEnabled()));
    }

    /**
     * report State Privacy Switcher
     */
    public void reportStatePrivacySwitcher() {
        // Reads a different key than reportStateBlurSwitcher, "recent_dynamic_privacy_setting" in
        // the same preferences file, and also reports true when it is unset.
        reportSingleEvent(EVENT_ID_STATE_PRIVACY_SWITCHER, VMap.$("sw_st",
                mContext.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("recent_dynamic_privacy_setting", true)));
    }

    /**
     * report Trace Event
     *
     * @param collectId the collect id
     * @param attr      the attr
     */
    public void reportTraceEvent(String collectId, HashMap<String, String> attr) {
        if (VCodeDataReport.getInstance(mContext).getUserExperienceEnabled()
                && LauncherEnvironmentManager.getInstance().isDataReportSupported()) {
            if (attr == null) return;
            // Changes the caller's map and overwrites any existing "uuid" key, just as
            // reportSingleEvent does.
            attr.put(VCODE_UUID, UUID.randomUUID().toString());
            final TraceEvent event = new TraceEvent(VCODE_MODULE_ID, collectId, attr);
            Tracker.onTraceEvent(event);
        }
    }


    /**
     * Map of event parameters with chained puts.
     */
    public static class VMap extends HashMap<String, String> {


        /**
         * Private, so maps are only created through the static $ factories.
         */
        private VMap() {
        }

        /**
         * Creates a map holding one entry.
         *
         * @param k the key
         * @param v the value
         * @return the new map
         */
        public static VMap $(String k, String v) {
            return new VMap().p(k, v);
        }

        /**
         * Puts an entry.
         *
         * @param k the key
         * @param v the value
         * @return this map
         */
        public VMap p(String k, String v) {
            put(k, v);
            return this;
        }

        /**
         * Creates a map holding one entry.
         *
         * @param k the key
         * @param v the value
         * @return the new map
         */
        public static VMap $(String k, int v) {
            return new VMap().p(k, v);
        }

        /**
         * Puts an entry with the value as a string.
         *
         * @param k the key
         * @param v the value
         * @return this map
         */
        public VMap p(String k, int v) {
            put(k, String.valueOf(v));
            return this;
        }

        /**
         * Creates a map holding one entry.
         *
         * @param k the key
         * @param v the value
         * @return the new map
         */
        public static VMap $(String k, boolean v) {
            return new VMap().p(k, v);
        }

        /**
         * Puts an entry with the value stored as 1 or 0.
         *
         * @param k the key
         * @param v the value
         * @return this map
         */
        public VMap p(String k, boolean v) {
            // true is stored as "1" and false as "0".
            return p(k, v ? 1 : 0);
        }
    }
}
