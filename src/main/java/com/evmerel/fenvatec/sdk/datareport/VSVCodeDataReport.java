/*
 * Collects launcher usage and layout statistics and hands them to the Tracker library as single or
 * trace events. Reporting is gated by a user-experience flag that is read when the singleton is
 * built. Most public report methods test that gate on the caller's thread, then build a parameter
 * map with a fresh uuid on a shared background executor. They pass it to reportSingleEvent or
 * reportTraceEvent, which log and swallow any exception. A once-a-day snapshot of desktop screens,
 * folders, dock, settings and icon style is sent from start() through reportEventFirstExposure,
 * and per-package icon exposure runs on screen unlock. Daily flags are backed by a persisted
 * month_day key, and date or time broadcasts clear any flag whose key no longer matches today.
 */
package com.evmerel.fenvatec.sdk.datareport;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.android.quickstep.recents.vcode.RecentsReportHelper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.DataCollections;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.AppInfo;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.editmode.EditModeManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.settings.AnimSettingStore;
import com.evmerel.fenvatec.settings.icon.IconSettings;
import com.evmerel.fenvatec.smartshowicon.VSSmartShowIconManager;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.effect.MovingEffectManager;
import com.evmerel.fenvatec.ui.quadetix.tablayout.VSTabLayout;
import com.evmerel.fenvatec.ui.icon.VSAppIcon;
import com.evmerel.fenvatec.ui.menu.MovingEffects;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.ExecutorHolder;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <p/>
 * Desc: V code report
 */
public class VSVCodeDataReport extends BroadcastReceiver
        implements FenvaTecLauncher.LifecycleListener {

    private static final String TAG = "VSVCodeDataReport";

    /**
     * Created lazily by getInstance; volatile so that the unsynchronized first null check in
     * double-checked locking sees a fully constructed object.
     */
    private static volatile VSVCodeDataReport instance;

    /**
     * Context from the call that built the singleton; later getInstance calls never replace it. It
     * reads the user-experience setting, is the context the receiver registers and unregisters
     * with, and is handed to the recents helper.
     */
    private Context context;

    /**
     * Gate tested by the report methods before scheduling work. It is read once at construction
     * from the system setting and later changed by setUserExperienceEnabled, or by direct writes,
     * since the field is public.
     */
    public boolean userExperienceEnabled;
    private String lastDate = "";
    // first open reported
    private boolean firstExposureReported = false;
    /**
     * True once the app-store exposure was reported today. Both app-store package names in
     * reportAppSupplementEvent set it, and resetAppStoreReported clears it when the persisted date
     * is no longer today.
     */
    private boolean appStoreReported = false;

    /**
     * Daily flag for the wallet package, kept in step with the persisted wallet date.
     */
    private boolean walletReported = false;

    /**
     * Daily flag for the game package, kept in step with the persisted game date.
     */
    private boolean gameReported = false;

    /**
     * Daily flag for the browser package, kept in step with the persisted browser date.
     */
    private boolean browserReported = false;

    /**
     * Daily flag for the video player package, kept in step with the persisted video player date.
     */
    private boolean videoPlayerReported = false;

    /**
     * Private, so the only instance comes from getInstance. The Tracker is configured here, before
     * any event can be sent: the identifier comes from the module_id string resource, and init
     * receives the application instance rather than the passed context.
     */
    private VSVCodeDataReport(Context context) {
        this.context = context;
        // init V code trace
        TrackerConfig.setIdentifier(context.getApplicationContext().getString(R.string.module_id),
                199);
        TrackerConfig.init(LauncherApplication.getInstance(), false);

        // Only a stored value of exactly 1 enables reporting; a missing setting reads as 0, so
        // reporting starts off unless the setting is 1.
        userExperienceEnabled = Settings.System
                .getInt(this.context.getContentResolver(), "user_experience_improve_plan", 0) == 1;
        Logger.info(TAG, "init...mUserExperience is "
                + userExperienceEnabled);
    }

    /**
     * Clears the in-memory flag only when the persisted date differs from today. The date is then
     * stored as "0", which can never equal a month_day key, so isAppStoreReported returns false
     * until a report writes today's key again. Example: stored "3_7", today "3_8": the flag is
     * cleared and "0" is stored.
     */
    private void resetAppStoreReported() {
        String reportedDate = DeviceUtils.getAppStoreDate("0");
        Logger.info(TAG, "app store reported date: " + reportedDate
                + ", date: " + getTodayKey());
        if (reportedDate.equals(getTodayKey())) {
            return;
        }

        appStoreReported = false;
        DeviceUtils.setAppStoreDate("0");
        Logger.info(TAG, "resetReported..");
    }

    /**
     * Same rule as resetAppStoreReported, applied to the wallet flag and its persisted date.
     */
    private void resetWalletReported() {
        String reportedDate = DeviceUtils.getWalletDate("0");
        if (reportedDate.equals(getTodayKey())) {
            return;
        }

        walletReported = false;
        DeviceUtils.setWalletDate("0");
    }

    /**
     * Same rule as resetAppStoreReported, applied to the game flag and its persisted date.
     */
    private void resetGameReported() {
        String reportedDate = DeviceUtils.getGameDate("0");
        if (reportedDate.equals(getTodayKey())) {
            return;
        }

        gameReported = false;
        DeviceUtils.setGameDate("0");
    }

    /**
     * Same rule as resetAppStoreReported, applied to the browser flag and its persisted date.
     */
    private void resetBrowserReported() {
        String reportedDate = DeviceUtils.getBrowserDate("0");
        if (reportedDate.equals(getTodayKey())) {
            return;
        }

        browserReported = false;
        DeviceUtils.setBrowserDate("0");
    }

    /**
     * Same rule as resetAppStoreReported, applied to the video player flag and its persisted date.
     */
    private void resetVideoPlayerReported() {
        String reportedDate = DeviceUtils.getVideoPlayerDate("0");
        if (reportedDate.equals(getTodayKey())) {
            return;
        }

        videoPlayerReported = false;
        DeviceUtils.setVideoPlayerDate("0");
    }

    /**
     * Builds a month_day key from the default time zone. Calendar months start at 0, hence the +1.
     * Example: March 7 has month 2, so the key is 2 + 1 = 3 and day 7, giving "3_7". The key
     * carries no year, and it always contains "_", so it never equals the "0" the reset methods
     * store.
     */
    private static String getTodayKey() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return (calendar.get(Calendar.MONTH) + 1) + "_"
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The unsynchronized check skips the class lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each building an instance. The
     * context argument matters only to the call that constructs the object.
     */
    public static VSVCodeDataReport getInstance(Context context) {
        if (instance == null) {
            synchronized (VSVCodeDataReport.class) {
                if (instance == null) {
                    instance = new VSVCodeDataReport(context);
                }
            }
        }
        return instance;
    }

    /**
     * Report single event
     */
    private void reportSingleEvent(SingleEvent event) {
        // Any Exception from the Tracker call is logged, so it never escapes the background task
        // that built the event; that event is dropped.
        try {
            Tracker.onSingleEvent(event);
        } catch (Exception e) {
            Logger.error(TAG, "onSingleEvent e: ", e);
        }
    }

    /**
     * Report trace event
     */
    private void reportTraceEvent(TraceEvent event) {
        // Same guard as reportSingleEvent, applied to trace events.
        try {
            Tracker.onTraceEvent(event);
        } catch (Exception e) {
            Logger.error(TAG, "onTraceEvent e: ", e);
        }
    }

    /**
     * Runs on the calling thread because it walks live views: first the hotseat's icons, then the
     * icons on the workspace page now showing. Every VSAppIcon whose package matches sends one
     * supplement event with its sort value as sups_num. A package with icons in both places, or
     * twice on the page, reports more than once. Icons on other workspace pages are not examined.
     */
    private void reportPackageIconExposure(String packageName) {

        if (!userExperienceEnabled) {
            return;
        }
        {
            ShortcutAndWidgetContainer shortcutContainer = FenvaTecLauncher
                    .getInstance().getHotseat().getContent().getShortcutAndWidgetContainer();
            if (null != shortcutContainer) {
                for (int j = 0; j < shortcutContainer.getChildCount(); j++) {
                    View view = shortcutContainer.getChildAt(j);
                    if (!(view instanceof VSAppIcon)) {
                        continue;
                    }
                    VSAppIcon shortcut = (VSAppIcon) view;
                    ItemInfo itemInfo = shortcut.getPresenter().getInfo();
                    // Icons whose item info is null are skipped. reportAppSupplementEvent ignores
                    // package names outside its tracked six, and for a tracked one it sets the
                    // matching daily flag.
                    if (itemInfo != null && packageName.equals(itemInfo.getPackageName())) {
                        reportAppSupplementEvent(
                                "001|003|02|097",
                                false,
                                itemInfo.getPackageName(),
                                (long) itemInfo.getComponentInfo().getSortValue()
                        );
                    }
                }
            }
            FenvaTecWorkspace workspace = FenvaTecLauncher
                    .getInstance().getWorkspace();
            // Only the child at getCurrentPage() is scanned, cast to VSCellLayout; nothing on this
            // side is reported if it is null.
            VSCellLayout cellLayout = (VSCellLayout) workspace.getChildAt(workspace.
                    getCurrentPage());
            if (null != cellLayout) {
                shortcutContainer = cellLayout.getShortcutAndWidgetContainer();
                if (null != shortcutContainer) {
                    for (int j = 0; j < shortcutContainer.getChildCount(); j++) {
                        View view = shortcutContainer.getChildAt(j);
                        if (!(view instanceof VSAppIcon)) {
                            continue;
                        }
                        VSAppIcon shortcut = (VSAppIcon) view;
                        ItemInfo itemInfo = shortcut.getPresenter().getInfo();
                        if (itemInfo != null && packageName.equals(itemInfo.getPackageName())) {
                            reportAppSupplementEvent(
                                    "001|003|02|097",
                                    false,
                                    itemInfo.getPackageName(),
                                    (long) itemInfo.getComponentInfo().getSortValue()
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Report wallet exposure event
     */
    private void reportWalletExposure() {
        // Sends the wallet exposure only when the smart-show manager says the wallet icon should
        // show. That check runs later on the background executor, after the gate has been tested
        // on the caller's thread. It is called from the daily snapshot in
        // reportEventFirstExposure.
        if (!userExperienceEnabled) {
            return;
        }
        final String walletPackage = "com.vivo.wallet";
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                VSSmartShowIconManager manager = VSSmartShowIconManager.getInstance();
                if (manager.shouldShowWalletIcon(walletPackage, LauncherApplication.getInstance())) {
                    long now = System.currentTimeMillis();
                    Map<String, String> params = new HashMap<>();
                    // Each event built in a task gets its own random uuid.
                    params.put("uuid", UUID.randomUUID().toString());
                    params.put("app_package", walletPackage);
                    addTableType(params);
                    // Start and end times are the same instant, taken once just before the map is
                    // built.
                    SingleEvent event = new SingleEvent("097",
                            "00013|097", now, now, params);
                    reportSingleEvent(event);
                }
            }
        });
    }

    /**
     * Reports whether the new icon style is on (status 1) or off (status 0), with no table_type.
     * The support check runs inside the task, so a device without icon style support still
     * schedules the task, which then returns without sending.
     */
    private void reportIconStyleSwitchEvent() {

        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                if (!DisplayUtils.isIconStyleSupported()) {
                    return;
                }
                Logger.info(TAG,
                        "reportIconStyleSwitchStatusEvent eventid = 00014|097");
                long now = System.currentTimeMillis();
                int status = ((IconSettings.getInstance().isNewIconStyle()) ? 1 : 0);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("status", String.valueOf(status));
                SingleEvent event = new SingleEvent("097",
                        "00014|097", now, now, params);
                reportSingleEvent(event);
            }
        });

    }

    /**
     * Called from onReceive on any date, time, time-zone or midnight broadcast. Each reset
     * compares its own persisted date with today and leaves its flag alone when the day has not
     * changed. So a clock change within the same day keeps that day's reports marked as sent.
     */
    private void resetAllReportDates() {
        resetReportedDate();
        resetAppStoreReported();
        resetWalletReported();
        resetGameReported();
        resetBrowserReported();
        resetVideoPlayerReported();
    }

    /**
     * Same rule for the first-exposure flag: clearing it lets the next start() send the daily
     * snapshot again.
     */
    private void resetReportedDate() {
        String reportedDate = DeviceUtils.getReportedDate("0");
        Logger.info(TAG, "reported date: " + reportedDate
                + ", date: " + getTodayKey());
        if (reportedDate.equals(getTodayKey())) {
            return;
        }

        firstExposureReported = false;
        DeviceUtils.setReportedDate("0");
        Logger.info(TAG, "resetReported..");
    }

    /**
     * Register the date change receiver
     */
    public void registerDateReceiver() {
        // Registers the singleton for date, time, time-zone, the launcher's midnight action and
        // user-present broadcasts, using the context stored at construction. An
        // IllegalArgumentException from registration is logged and otherwise ignored.
        // unregisterDateReceiver undoes this with the same context.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction("com.evmerel.launcher.MIDNIGHT");
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (null != instance) {
                context.registerReceiver(instance, filter);
            }
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "registReceiver e: ", e);
        }
    }

    /**
     * Trace event carrying the uninstall count as a decimal string. The count is captured as a
     * final int, so the task reports the value passed at call time.
     */
    public void reportUninstallClick(final int deleteNum) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportUninstallClick: eventid = 024|001|01|097");
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("delete_num", String.valueOf(deleteNum));
                TraceEvent event = new TraceEvent("097",
                        "024|001|01|097", params);
                reportTraceEvent(event);
            }
        });
    }


    /**
     * Sends click_type and btn_name as decimal strings, passed through unchanged from the caller.
     */
    public void reportBottomButtonEvent(final int clickType, final int btnName) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportBottomButtonEvent: eventid = 023|001|01|097");
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("click_type", String.valueOf(clickType));
                params.put("btn_name", String.valueOf(btnName));
                TraceEvent event = new TraceEvent("097",
                        "023|001|01|097", params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Describes one desktop item as a JSON object with position, package, name and a con_type code
     * chosen by item class. It sends that object as app_list of a trace event, together with the
     * item's 1-based screen number. Any exception while building, JSON errors included, is logged
     * and the event is dropped.
     */
    public void reportDesktopAppIconEvent(final ItemInfo info) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    Map<String, String> params = new HashMap<>();
                    long screenId = info.getContainerInfo().getId();
                    // Items whose container id is negative are logged as an error and not
                    // reported.
                    if (screenId < 0) {
                        Logger.debug(TAG, "error screen id");
                        return;
                    }
                    long screenIndex = FenvaTecLauncher.getInstance().getWorkspace()
                            .getScreenIndex(screenId);
                    // screen_no is 1-based: screen index 0 is sent as "1".
                    params.put("screen_no", String.valueOf(screenIndex + 1));
                    // con_pos is cellX followed by cellY with no separator: cellX 2 and cellY 3
                    // give "23".
                    jsonObject.put("con_pos",
                            "" + info.getCellX() + info.getCellY());
                    jsonObject.put("con_package", info.getPackageName());
                    // Classes are tested in this order, so the first match wins. An item of none
                    // of these classes keeps only con_pos and con_package.
                    if (info instanceof AllWidgetInfo) {
                        jsonObject.put("con_name", ((AllWidgetInfo) info).getTitle());
                        jsonObject.put("con_type", String.valueOf(4));
                    } else if (info instanceof DownloadInfo || info instanceof AppInfo) {
                        jsonObject.put("con_name", info.getComponentInfo().getLabel());
                        // For apps, the hybrid package name gives con_type 2, item types 30, 31 or
                        // 32 give 1, and any other type gives 3. Example: item type 31 with any
                        // other package gives "1", and type 40 gives "3".
                        String conType = ("com.vivo.hybrid".equals(info.getPackageName())) ?
                                String.valueOf(2)
                                : (info.getItemType() == 30
                                        || info.getItemType() == 31
                                        || info.getItemType() == 32)
                                ? String.valueOf(1) : String.valueOf(3);
                        jsonObject.put("con_type", conType);
                    } else if (info instanceof FolderInfo) {
                        jsonObject.put("con_name", info.getTitle());
                        jsonObject.put("con_type", String.valueOf(5));
                    } else if (info instanceof ComponentInfo) {
                        final ComponentInfo componentInfo = (ComponentInfo) info;
                        // Only components with a special type at or below -2000 get a name, type 6
                        // and shape; others send position and package only. bag_type is 1 for the
                        // camera component name, 2 for the twins name, and absent otherwise. shape
                        // is 1 when wider than tall (spanX 2, spanY 1) and 2 otherwise, squares
                        // included.
                        if (componentInfo.getSpecialType() <= -2000) {
                            jsonObject.put("con_name", componentInfo.getComponentName());
                            jsonObject.put("con_type", String.valueOf(6));
                            if (LauncherApplication.getInstance().getString(R.string.component_camera)
                                    .equals(componentInfo.getComponentName())) {
                                jsonObject.put("bag_type", String.valueOf(1));
                            }
                            if (LauncherApplication.getInstance().getString(R.string.component_twins)
                                    .equals(componentInfo.getComponentName())) {
                                jsonObject.put("bag_type", String.valueOf(2));
                            }
                            jsonObject.put("shape",
                                    (componentInfo.getSpanX() > componentInfo.getSpanY()) ?
                                            String.valueOf(1)
                                            : String.valueOf(2));
                        }
                    }
                    params.put("uuid", UUID.randomUUID().toString());
                    params.put("app_list", jsonObject.toString());
                    addTableType(params);
                    String eventId = "018|001|01|097";
                    TraceEvent event = new TraceEvent("097",
                            eventId, params);
                    reportTraceEvent(event);
                } catch (Exception e) {
                    Logger.info(TAG, "reportDesktopAppIconEvent", e);
                }
            }
        });
    }


    /**
     * Single event for a drag that ends, carrying the caller's action_type and the item's
     * icon_type code.
     */
    public void reportDragOverEvent(final ItemInfo info, final int action_type) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportDragOverEvent: " + info);
                Logger.info(TAG, "action_type: " + action_type);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                int icon_type = 0;
                // Item types 30, 31, 32, 40 and 41 give icon_type 1, type 20 gives 2, and type 10
                // gives 3. Any other type leaves icon_type out of the map rather than sending the
                // initial 0.
                switch (info.getItemType()) {
                    case 30:
                    case 31:
                    case 32:
                    case 40:
                    case 41: {
                        icon_type = 1;
                        params.put("icon_type", String.valueOf(icon_type));
                        break;
                    }
                    case 20: {
                        icon_type = 2;
                        params.put("icon_type", String.valueOf(icon_type));
                        break;
                    }
                    case 10: {
                        icon_type = 3;
                        params.put("icon_type", String.valueOf(icon_type));
                        break;
                    }
                    default:
                        break;
                }
                long now = System.currentTimeMillis();
                params.put("action_type", String.valueOf(action_type));
                addTableType(params);
                SingleEvent event = new SingleEvent("097",
                        "00006|097", now, now, params);
                reportSingleEvent(event);
            }
        });

    }

    /**
     * Scheduled through executeDelayed rather than execute. Unlike most reports it adds no uuid
     * and uses the SingleEvent constructor without the "097" argument. A null title becomes an
     * empty shortcut_name, and any exception is logged and the event dropped.
     */
    public void reportInstallShortcut(final AppInfo appInfo) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    String shortcutName = "";
                    if (appInfo.getTitle() != null) {
                        shortcutName = appInfo.getTitle().toString();
                    }
                    params.put("shortcut_name", shortcutName);
                    params.put("source_package", appInfo.getPackageName());

                    addTableType(params);
                    Logger.info(TAG, "shortcutInfo=" + params.toString());
                    long now = System.currentTimeMillis();
                    SingleEvent event = new SingleEvent("00012|097", now,
                            now, params);
                    reportSingleEvent(event);
                } catch (Exception e) {
                    Logger.info(TAG, "reportInstallShortcut ex=", e);
                }
            }
        });
    }

    /**
     * 关键状态
     */
    public void reportStateChangeEvent(final String eventId) {
        // Sends the given event id as a single event that carries only a uuid and no table_type;
        // reportStateChangeWithFlag is the same with table_type added.
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportStateChangeEvent: " + eventId);
                long now = System.currentTimeMillis();
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                SingleEvent event = new SingleEvent("097", eventId,
                        now, now, params);
                reportSingleEvent(event);
            }
        });
    }

    /**
     * 普通延迟上报
     */
    public void reportTraceDelayEvent(final String eventId, final int screenNo) {
        // Negative screen numbers are dropped on the caller's thread before anything is scheduled.
        // Other values are sent in screen_no exactly as given, with no +1 shift.
        if (!userExperienceEnabled) {
            return;
        }
        if (screenNo < 0) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("screen_no", "" + screenNo);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Maps the layout choice to a layout_type code and sends it with table_type.
     */
    public void reportLayoutTypeClickEvent(final String eventId, final int oldType,
                                           final int newType, final boolean isApply) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportLayoutTypeClickEvent eventid = " + eventId);
                // isApply overrides the type pair and always gives 0. Otherwise only four
                // transitions count: 4 to 5 gives 1, 4 to 6 gives 2, 5 to 6 gives 3, and 5 to 7
                // gives 4. Any other pair, such as 6 to 7 or 5 to 4, stays at -1, which is logged
                // and sends nothing.
                int layoutType = -1;
                if (isApply) {
                    layoutType = 0;
                } else if (oldType == 4 && newType == 5) {
                    layoutType = 1;
                } else if (oldType == 4 && newType == 6) {
                    layoutType = 2;
                } else if (oldType == 5 && newType == 6) {
                    layoutType = 3;
                } else if (oldType == 5 && newType == 7) {
                    layoutType = 4;
                }
                if (layoutType == -1) {
                    Logger.info(TAG, "reportLayoutTypeClickEvent layoutType = "
                            + layoutType);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("layout_type", "" + layoutType);
                addTableType(params);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * A null or empty title is rejected before scheduling. title.toString() runs later on the
     * background thread, so a mutable CharSequence is read when the task runs, not at the call.
     */
    public void reportTitledEvent(final String eventId, final CharSequence title,
                                  final int conType) {
        if (!userExperienceEnabled) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            Logger.info(TAG, "title is null");
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("con_name", title.toString());
                params.put("con_type", "" + conType);
                addTableType(params);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * AppName ,单key
     */
    public void reportAppNameEvent(final String eventId, final String appName) {
        // Null or empty names are dropped on the caller's thread; a kept name goes into app_name
        // along with table_type.
        if (!userExperienceEnabled) {
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("app_name", appName);
                addTableType(params);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * table_type is put before the caller's values, but none of the caller's keys can clash with
     * it. conName and packageName are stored as given, since a HashMap accepts null values.
     */
    public void reportDragEvent(final String eventId, final String conName,
                                final String packageName, final int drag) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                addTableType(params);
                params.put("con_name", conName);
                params.put("con_package", packageName);
                params.put("drag", String.valueOf(drag));
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * The caller's map is copied when the task runs, not when this is called, so changes made in
     * between are reported. Because a copy is used, the caller's map never gains the uuid, and a
     * uuid entry already in extra is replaced.
     */
    public void reportSingleMapEvent(final String eventId,
                                     final Map<String, String> extra) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                Map<String, String> params = new HashMap<>(extra);
                params.put("uuid", UUID.randomUUID().toString());
                SingleEvent event = new SingleEvent("097", eventId,
                        now, now, params);
                reportSingleEvent(event);
            }
        });
    }

    public void reportEventIfTracked(final String eventId, boolean trace) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                // Only these five event ids get table_type; any other id is sent with a uuid
                // alone.
                if ("001|002|50|097".equals(eventId) ||
                        "004|001|01|097".equals(eventId) ||
                        "001|001|50|097".equals(eventId) ||
                        "001|001|01|097".equals(eventId) ||
                        "004|005|02|097".equals(eventId)) {
                    addTableType(params);
                }
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * One caller-chosen key whose int value is sent as a decimal string, with no table_type. The
     * key is put after the uuid, so a key named "uuid" would replace the generated one.
     */
    public void reportKeyValueEvent(final String eventId,
                                    final boolean trace, final String key,
                                    final int value) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put(key, String.valueOf(value));
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }


    /**
     * Only six package names are reported; null, empty or other names return without effect. For a
     * tracked name, the daily flag is set and today's key persisted on the calling thread before
     * the event is scheduled. So the matching is...Reported method returns true at once, and
     * reportWalletExposureAndOthers skips that package for the rest of the day. Both app-store
     * names share one flag.
     */
    public void reportAppSupplementEvent(final String eventId,
                                         final boolean trace,
                                         final String packageName, final long supsNum) {
        if (!userExperienceEnabled) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if ("com.evmerel.appstore".equals(packageName)
                || "com.vivo.appstore".equals(packageName)
                || "com.vivo.wallet".equals(packageName)
                || "com.vivo.game".equals(packageName)
                || "com.vivo.browser".equals(packageName)
                || "com.android.VideoPlayer".equals(packageName)) {

            String todayKey = getTodayKey();
            if ("com.evmerel.appstore".equals(packageName)
                    || "com.vivo.appstore".equals(packageName)) {
                appStoreReported = true;
                DeviceUtils.setAppStoreDate(todayKey);
            } else if ("com.vivo.wallet".equals(packageName)) {
                walletReported = true;
                DeviceUtils.setWalletDate(todayKey);
            } else if ("com.vivo.game".equals(packageName)) {
                gameReported = true;
                DeviceUtils.setGameDate(todayKey);
            } else if ("com.vivo.browser".equals(packageName)) {
                browserReported = true;
                DeviceUtils.setBrowserDate(todayKey);
            } else if ("com.android.VideoPlayer".equals(packageName)) {
                videoPlayerReported = true;
                DeviceUtils.setVideoPlayerDate(todayKey);
            }
            ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                    Map<String, String> params = new HashMap<>();
                    params.put("uuid", UUID.randomUUID().toString());
                    params.put("app_package", packageName);
                    // sups_num is whatever number the caller passed; the exposure scan and
                    // reportWorkspaceIconAdded both pass the item's sort value.
                    params.put("sups_num", String.valueOf(supsNum));
                    addTableType(params);
                    TraceEvent event = new TraceEvent("097", eventId,
                            params);
                    reportTraceEvent(event);
                }
            });
        }
    }


    /**
     * Two caller-chosen keys, the second with an int value as a decimal string, plus uuid and
     * table_type. Keys are put in order, so if key1 equals key2 the second value wins.
     */
    public void reportTwoKeyEvent(final String eventId,
                                  final boolean trace,
                                  final String key1, final String value1,
                                  final String key2, final int value2) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put(key1, value1);
                params.put(key2, String.valueOf(value2));
                addTableType(params);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Same as reportTwoKeyEvent except that table_type is added only when addTableType is true.
     * The boolean parameter shadows only the name as a variable; addTableType(params) still calls
     * the method, because Java resolves method names separately.
     */
    public void reportTwoKeyConditionalEvent(final String eventId,
                                             final boolean trace,
                                             final String key1, final String value1,
                                             final String key2, final int value2,
                                             final boolean addTableType) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put(key1, value1);
                params.put(key2, String.valueOf(value2));
                if (addTableType) {
                    addTableType(params);
                }
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Like reportTwoKeyEvent, but both values are strings and are sent unchanged.
     */
    public void reportTwoStringEvent(final String eventId,
                                     final boolean trace,
                                     final String key1, final String value1,
                                     final String key2, final String value2) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put(key1, value1);
                params.put(key2, value2);
                addTableType(params);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * String-valued variant with optional table_type, following the same rule as
     * reportTwoKeyConditionalEvent.
     */
    public void reportTwoStringConditionalEvent(final String eventId,
                                                final boolean trace,
                                                final String key1, final String value1,
                                                final String key2, final String value2,
                                                final boolean addTableType) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put(key1, value1);
                params.put(key2, value2);
                if (addTableType) {
                    addTableType(params);
                }
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Starts from a copy of extra made inside the task, then sets uuid, from_entrance and
     * table_type, overwriting those keys if extra has them. from_entrance is 1 when
     * EditModeManager reports entry from the entrance at the time the task runs, and 2 otherwise.
     * table_type is written directly with the same "2" that addTableType uses.
     */
    public void reportFromEntranceEvent(final String eventId,
                                        final boolean trace,
                                        final Map<String, String> extra) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>(extra);
                params.put("uuid", UUID.randomUUID().toString());
                params.put("from_entrance", (EditModeManager.getInstance().isFromEntrance())
                        ? String.valueOf(1) : String.valueOf(2));
                params.put("table_type", String.valueOf(2));
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * A trace event that carries only a uuid, plus table_type when addTableType is true.
     */
    public void reportFlagEvent(final String eventId,
                                final boolean trace,
                                final boolean addTableType) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                if (addTableType) {
                    addTableType(params);
                }
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Every table_type in this class is "2", whether set here or directly; an existing table_type
     * entry is replaced.
     */
    public void addTableType(Map<String, String> params) {
        params.put("table_type", String.valueOf(2));
    }


    /**
     * Affects only calls made afterward. Tasks already scheduled have passed the gate and still
     * send.
     */
    public void setUserExperienceEnabled(boolean isEnabled) {
        userExperienceEnabled = isEnabled;
    }

    /**
     * 卸载
     * 软件click_sum
     */
    public void reportAppUninstallMenuEvent(final boolean isMultiSelect, final List<ItemInfo> packages) {

        // A lone item of type 20, 21 or 50 is reported by itself with app_type 5 and delete_num 1.
        // Every other list goes through the loop, which joins package names with "|" and collects
        // each app_type code once, in first-seen order. isMultiSelect replaces that type list with
        // "3", while delete_num stays the list size.
        if (!userExperienceEnabled) {
            return;
        }

        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportAppUninstallMenuEvent: eventid = 009|004|131|097");
                Map<String, String> params = new HashMap<>();
                TraceEvent event;
                // The size is tested first, so an empty list never reaches get(0) and takes the
                // loop branch instead.
                if (1 == packages.size() && (21 == packages.get(0).getItemType()
                        || 20 == packages.get(0).getItemType()
                        || 50 == packages.get(0).getItemType())) {
                    params.put("app_package", packages.get(0).getPackageName());
                    params.put("app_type", String.valueOf(5));
                    params.put("delete_num", String.valueOf(1));
                    event = new TraceEvent("097",
                            "009|004|131|097", params);
                } else {
                    StringBuilder packageNames = new StringBuilder();
                    StringBuilder app_types = new StringBuilder();
                    // Type codes: 30 gives 1, 31 gives 2, and 40 to 42 give 4 for the hybrid
                    // package and 3 otherwise. Types 20, 21 and 50 give 5, and 32 gives 6. Other
                    // types add no code, but their package is still joined. The indexOf test works
                    // because every code is one digit. Example: types 30, 40 and 30 build "1|3|",
                    // trimmed below to "1|3".
                    for (ItemInfo packageInfo : packages) {
                        int appType = 0;
                        switch (packageInfo.getItemType()) {
                            case 30:
                                appType = 1;
                                if (-1 == app_types.indexOf(String.valueOf(appType))) {
                                    app_types.append(appType);
                                    app_types.append("|");
                                }
                                break;
                            case 31:
                                appType = 2;
                                if (-1 == app_types.indexOf(String.valueOf(appType))) {
                                    app_types.append(appType);
                                    app_types.append("|");
                                }
                                break;
                            case 40:
                            case 41:
                            case 42:
                                if ("com.vivo.hybrid".equals(packageInfo.getPackageName())) {
                                    appType = 4;
                                    if (-1 == app_types.indexOf(String.valueOf(appType))) {
                                        app_types.append(appType);
                                        app_types.append("|");
                                    }
                                } else {
                                    appType = 3;
                                    if (-1 == app_types.indexOf(String.valueOf(appType))) {
                                        app_types.append(appType);
                                        app_types.append("|");
                                    }
                                }
                                break;
                            case 20:
                            case 21:
                            case 50:
                                appType = 5;
                                if (-1 == app_types.indexOf(String.valueOf(appType))) {
                                    app_types.append(appType);
                                    app_types.append("|");
                                }
                                break;

                            case 32:
                                appType = 6;
                                if (-1 == app_types.indexOf(String.valueOf(appType))) {
                                    app_types.append(appType);
                                    app_types.append("|");
                                }
                                break;
                            default:
                                break;
                        }

                        packageNames.append(packageInfo.getPackageName());
                        packageNames.append("|");
                    }

                    // Strips the trailing "|". An empty package list, or items whose types all hit
                    // the default case, leave a builder empty, and an empty builder is kept as is.
                    if (packageNames.length() > 0) {
                        packageNames.deleteCharAt(packageNames.length() - 1);
                    }
                    if (app_types.length() > 0) {
                        app_types.deleteCharAt(app_types.length() - 1);
                    }

                    params.put("app_package", packageNames.toString());
                    params.put("app_type", isMultiSelect ? String.valueOf(3) : app_types.toString());
                    params.put("delete_num", String.valueOf(packages.size()));
                    event = new TraceEvent("097",
                            "009|004|131|097", params);
                }
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Lifecycle hook. The daily snapshot is skipped on the launcher's first launch; otherwise it
     * is sent at most once a day, because reportEventFirstExposure checks the persisted date.
     */
    @Override
    public void start() {
        Logger.info(TAG, "onActivityStarted");
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isFirstLaunch()) {
            reportEventFirstExposure();
        }
    }

    public void reportWorkspaceIconAdded(ItemInfo itemInfo) {
        if (!userExperienceEnabled) {
            return;
        }
        // Only app and download items qualify, and their component sort value is passed as
        // sups_num. Packages outside reportAppSupplementEvent's six are dropped there, while a
        // tracked one also marks its daily flag.
        if (itemInfo instanceof DownloadInfo || itemInfo instanceof AppInfo) {
            int screenId = itemInfo.getComponentInfo().getSortValue();
            getInstance(LauncherApplication.getInstance()).reportAppSupplementEvent(
                    "001|003|01|097",
                    true,
                    itemInfo.getPackageName(),
                    (long) screenId
            );
        }
    }

    /**
     * icon_type is 0 when isName is true and 1 otherwise, the reverse of the mapping in
     * reportLayoutTypeApplyEvent.
     */
    public void reportDialogClickEvent(final String eventId,
                                       final boolean isName) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportDialogClickEvent eventid = " + eventId);
                int icon = isName ? 0 : 1;
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("icon_type", "" + icon);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * These lifecycle callbacks do no reporting; start() is the only one that acts.
     */
    @Override
    public void resume() {
    }

    /**
     * Reports an item opened from the drawer. The tab is read on the background thread when the
     * task runs: tab 0 gives page_type 1 and tab 1 gives 2. Any other position sends no page_type,
     * as does a missing launcher, drawer or tab layout, which leaves the -1 default. from_type is
     * always 1.
     */
    public void reportTabPageEvent(final ItemInfo info) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onTraceDelayEvent eventid = 027|002|01|097");
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                addTableType(params);
                params.put("con_name", info.getTitle().toString());
                params.put("con_package", info.getPackageName());
                int currentTab = -1;
                if (FenvaTecLauncher.getInstance() != null
                        && FenvaTecLauncher.getInstance().getDrawerContainer() != null) {
                    VSTabLayout tabLayout = FenvaTecLauncher.getInstance()
                            .getDrawerContainer().getTabLayout();
                    if (tabLayout != null) {
                        currentTab = tabLayout.getCurrentPos();
                    }
                }
                if (currentTab == 0) {
                    params.put("page_type", String.valueOf(1));
                } else if (currentTab == 1) {
                    params.put("page_type", String.valueOf(2));
                }
                params.put("from_type", String.valueOf(1));
                TraceEvent event = new TraceEvent("097", "027|002|01|097",
                        params);
                reportTraceEvent(event);
            }
        });

    }

    /**
     * icon_type is 1 when applied and 0 otherwise; the event has a uuid but no table_type.
     */
    public void reportLayoutTypeApplyEvent(final String eventId,
                                           final boolean isApply) {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportLayoutTypeApplyEvent eventid = " + eventId);
                int icon = isApply ? 1 : 0;
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                params.put("icon_type", "" + icon);
                TraceEvent event = new TraceEvent("097", eventId,
                        params);
                reportTraceEvent(event);
            }
        });
    }

    @Override
    public void pause() {
    }

    /**
     * 关键状态加入抽屉标识
     */
    public void reportStateChangeWithFlag(final String eventId, final boolean trace) {
        // Differs from reportStateChangeEvent only by the added table_type entry.
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportStateChangeEvent: " + eventId);
                long now = System.currentTimeMillis();
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                addTableType(params);
                SingleEvent event = new SingleEvent("097", eventId,
                        now, now, params);
                reportSingleEvent(event);
            }
        });
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void attachWindow() {
    }

    @Override
    public void detachWindow() {
    }

    /**
     * unregisterDateReceiver
     */
    public void unregisterDateReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged as a notice. So calling this twice, or before registerDateReceiver, only
        // writes a log line.
        if (null != instance) {
            try {
                context.unregisterReceiver(instance);
                Logger.print(TAG, "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.notice(TAG, "unregistReceiver failed.");
            }
        } else {
            Logger.print(TAG, "unregistReceiver failed because mInstance is null", true);
        }
    }

    /**
     * Builds one JSON object per desktop item and groups the objects by screen index. It then
     * sends one 00001 single event per screen, with the 1-based screen number and the set's text
     * as app_list. All events share one timestamp, and an exception anywhere stops the remaining
     * items and screens.
     */
    public void reportDesktopIconsEvent() {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportDesktopAppIconEvent  ");
                AppDataManager appDataManager = AppDataManager.getInstance(LauncherApplication.getInstance());
                if (null != appDataManager) {
                    DataCollections.ItemList<ItemInfo> desktopList = appDataManager.getDesktopList();
                    Map<Long, Set<JSONObject>> screenList = new HashMap<>();
                    final int size = desktopList.size();
                    try {
                        for (int i = 0; i < size; i++) {
                            ItemInfo info = desktopList.get(i);
                            JSONObject jsonObject = new JSONObject();
                            long screenId = info.getContainerInfo().getId();
                            // Items with a negative container id are logged and left off every
                            // screen.
                            if (screenId < 0) {
                                Logger.debug(TAG, "error screen id");
                                continue;
                            }
                            Set<JSONObject> desktopApps;
                            long screenIndex = FenvaTecLauncher.getInstance().getWorkspace()
                                    .getScreenIndex(screenId);
                            // Screens are keyed by index, not id, and HashMap iteration decides
                            // the order in which the per-screen events go out.
                            if (screenList.containsKey(screenIndex)) {
                                desktopApps = screenList.get(screenIndex);
                            } else {
                                desktopApps = new HashSet<>();
                                screenList.put(screenIndex, desktopApps);
                            }
                            // Same fields as reportDesktopAppIconEvent, with spanX and spanY added
                            // and app_package in place of con_package. Here bag_type and shape are
                            // JSON numbers, while that method stores them as strings.
                            jsonObject.put("con_pos",
                                    "" + info.getCellX() + info.getCellY());
                            jsonObject.put("spanX", info.getSpanX());
                            jsonObject.put("spanY", info.getSpanY());
                            jsonObject.put("app_package", info.getPackageName());
                            if (info instanceof AllWidgetInfo) {
                                jsonObject.put("con_name", ((AllWidgetInfo) info).getTitle());
                                jsonObject.put("con_type", String.valueOf(4));

                            } else if (info instanceof DownloadInfo || info instanceof AppInfo) {
                                jsonObject.put("con_name", info.getComponentInfo().getLabel());
                                String conType = ("com.vivo.hybrid".equals(info.getPackageName())) ?
                                        String.valueOf(2)
                                        : (info.getItemType() == 30
                                        || info.getItemType() == 31
                                        || info.getItemType() == 32)
                                        ? String.valueOf(1) : String.valueOf(3);
                                jsonObject.put("con_type", conType);
                            } else if (info instanceof FolderInfo) {
                                jsonObject.put("con_name", info.getTitle());
                                jsonObject.put("con_type", String.valueOf(5));
                            } else if (info instanceof ComponentInfo) {
                                final ComponentInfo componentInfo = (ComponentInfo) info;
                                if (componentInfo.getSpecialType() <= -2000) {
                                    jsonObject.put("con_name", componentInfo.getComponentName());
                                    jsonObject.put("con_type", String.valueOf(6));
                                    Map<String, String> bags = new HashMap<>();
                                    if (LauncherApplication.getInstance().getString(R.string.component_camera)
                                            .equals(componentInfo.getComponentName())) {
                                        jsonObject.put("bag_type", 1);
                                    }
                                    if (LauncherApplication.getInstance().getString(R.string.component_twins)
                                            .equals(componentInfo.getComponentName())) {
                                        jsonObject.put("bag_type", 2);
                                    }
                                    if (componentInfo.getSpanX() > componentInfo.getSpanY()) {
                                        jsonObject.put("shape", 1);
                                    } else {
                                        jsonObject.put("shape", 2);
                                    }
                                }

                            }
                            // A HashSet keeps no order, so app_list lists items in no fixed order;
                            // its toString() puts the objects' JSON text, comma-separated, inside
                            // square brackets.
                            desktopApps.add(jsonObject);
                        }

                        // One map serves every screen; each pass overwrites uuid, screen_no,
                        // app_list and table_type before the event is built.
                        Map<String, String> params = new HashMap<>();
                        long now = System.currentTimeMillis();
                        for (Map.Entry<Long, Set<JSONObject>> entry : screenList.entrySet()) {
                            params.put("uuid", UUID.randomUUID().toString());
                            params.put("screen_no", String.valueOf(entry.getKey() + 1));
                            params.put("app_list", entry.getValue().toString());
                            addTableType(params);
                            SingleEvent event = new SingleEvent("097",
                                    "00001|097", now, now, params);
                            reportSingleEvent(event);
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "reportDesktopAppIconEvent", e);
                    }
                }
            }
        });

    }

    /**
     * Reports the contents of desktop folders. App and download items with a non-negative
     * container value are grouped first by that container, looked up as the folder's id, and then
     * by inner pages of nine ranks. One 00002 single event goes out per folder page, carrying that
     * page's items plus the folder's name, position and screen index.
     */
    public void reportFolderIconEvent() {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportFolderIconEvent  ");
                AppDataManager appDataManager = AppDataManager.getInstance(LauncherApplication.getInstance());
                if (null != appDataManager) {
                    DataCollections.ItemList<ItemInfo> desktopList = appDataManager.getDesktopList();
                    Map<Long, Map<Long, Set<JSONObject>>> folderInScreen
                            = new HashMap<>();
                    Map<String, String> params = new HashMap<>();
                    Map<Long, Map<String, String>> folder_pos = new HashMap<>();
                    final int size = desktopList.size();
                    try {
                        for (int i = 0; i < size; i++) {
                            ItemInfo info = desktopList.get(i);
                            JSONObject jsonObject = new JSONObject();
                            if (info instanceof DownloadInfo || info instanceof AppInfo) {
                                // Items with a negative screen id are skipped, and so are items
                                // whose container type is negative.
                                if (info.getScreenId() < 0) {
                                    Logger.debug(TAG, "error screen id");
                                    continue;
                                }
                                long container = info.getContainerType();
                                if (container < 0) {
                                    Logger.info(TAG, "app in desktop, continue");
                                    continue;
                                }
                                Map<Long, Set<JSONObject>> screenList;
                                if (folderInScreen.containsKey(container)) {
                                    screenList = folderInScreen.get(container);
                                } else {
                                    screenList = new HashMap<>();
                                    folderInScreen.put(container, screenList);
                                    // Folder details are looked up only when a container is first
                                    // seen; if no desktop item has that id, folder_pos gets no
                                    // entry for it.
                                    ItemInfo folderInfo = appDataManager.getDesktopList().findById(container);
                                    if (folderInfo != null && !folder_pos.containsKey(container)) {
                                        Map<String, String> folderInfos = new HashMap<>();
                                        folderInfos.put("folder_name",
                                                folderInfo.getComponentInfo().getLabel());
                                        folderInfos.put("folder_pos", "" + folderInfo.getCellX()
                                                + folderInfo.getCellY());
                                        // screen_no here is the raw screen index with no +1,
                                        // unlike the 1-based value in reportDesktopIconsEvent.
                                        folderInfos.put("screen_no",
                                                String.valueOf(FenvaTecLauncher.getInstance().getWorkspace().getScreenIndex(folderInfo.getScreenId())));
                                        folder_pos.put(container, folderInfos);
                                    }
                                }
                                // Integer division splits a folder into pages of nine ranks: ranks
                                // 0 to 8 are page 0, and rank 10 is page 1.
                                long page = info.getComponentInfo().getRank() / 9;
                                Set<JSONObject> desktopApps;
                                if (screenList.containsKey(page)) {
                                    desktopApps = screenList.get(page);
                                } else {
                                    desktopApps = new HashSet<>();
                                    screenList.put(page, desktopApps);
                                }
                                jsonObject.put("con_name", info.getComponentInfo().getLabel());
                                String conType = ("com.vivo.hybrid".equals(info.getPackageName())) ?
                                        String.valueOf(2)
                                        : (info.getItemType() == 30
                                        || info.getItemType() == 31
                                        || info.getItemType() == 32)
                                        ? String.valueOf(1) : String.valueOf(3);
                                jsonObject.put("con_type", conType);
                                jsonObject.put("app_package", info.getPackageName());

                                desktopApps.add(jsonObject);
                            }
                        }

                        // tempMap is shared by every event. Each pass overwrites uuid, inscreen_no
                        // and app_list and then copies in the folder's three fields; inscreen_no
                        // is the 0-based page.
                        Map<String, String> tempMap = new HashMap<>();
                        long now = System.currentTimeMillis();
                        for (Map.Entry<Long, Map<Long, Set<JSONObject>>> screenEntry : folderInScreen.entrySet()) {
                            Map<Long, Set<JSONObject>> screens = screenEntry.getValue();
                            Map<String, String> folderInfo = folder_pos.get(screenEntry.getKey());
                            for (Map.Entry<Long, Set<JSONObject>> entry : screens.entrySet()) {
                                tempMap.put("uuid", UUID.randomUUID().toString());
                                tempMap.put("inscreen_no", String.valueOf(entry.getKey()));
                                tempMap.put("app_list", entry.getValue().toString());
                                tempMap.putAll(folderInfo);
                                addTableType(tempMap);
                                SingleEvent event = new SingleEvent("097",
                                        "00002|097", now, now, tempMap);
                                reportSingleEvent(event);
                            }
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "", e);
                    }
                }
            }
        });
    }

    /**
     * Collects hotseat apps, download items and folders into one set and sends it as a single
     * 00003 event. Null entries, entries outside the hotseat container and items of other classes
     * are skipped. Nothing is sent when the set ends up empty.
     */
    public void reportDockIconEvent() {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportDockIconEvent  ");
                AppDataManager appDataManager = AppDataManager.getInstance(LauncherApplication.getInstance());
                if (null != appDataManager) {
                    DataCollections.DataList<ItemInfo> hotseatLists = appDataManager.getHotseatList();
                    Set<JSONObject> folderInHotseat = new HashSet<>();
                    final int size = hotseatLists.size();
                    Logger.info(TAG, "reportDockIconEvent hotseat size = " + size);
                    try {
                        for (int i = 0; i < size; i++) {
                            ItemInfo info = hotseatLists.get(i);
                            if (null == info) {
                                continue;
                            }
                            JSONObject jsonObject;
                            long container = info.getContainerType();
                            // -101 is the hotseat container
                            if (container != -101L) {
                                Logger.info(TAG, "app in desktop, continue");
                                continue;
                            }
                            if (info instanceof DownloadInfo || info instanceof AppInfo) {
                                jsonObject = new JSONObject();
                                jsonObject.put("con_name", info.getComponentInfo().getLabel());
                                String conType = ("com.vivo.hybrid".equals(info.getPackageName())) ?
                                        String.valueOf(2)
                                        : (info.getItemType() == 30
                                        || info.getItemType() == 31
                                        || info.getItemType() == 32)
                                        ? String.valueOf(1) : String.valueOf(3);
                                jsonObject.put("con_type", conType);
                                jsonObject.put("app_package", info.getPackageName());
                            } else if (info instanceof FolderInfo) {
                                jsonObject = new JSONObject();
                                // Folders take their name from the component label and always
                                // report con_type 5.
                                jsonObject.put("con_name", info.getComponentInfo().getLabel());
                                jsonObject.put("con_type", String.valueOf(5));
                                jsonObject.put("app_package", info.getPackageName());
                            } else {
                                continue;
                            }
                            folderInHotseat.add(jsonObject);
                        }
                        if (folderInHotseat.isEmpty()) {
                            return;
                        }
                        long now = System.currentTimeMillis();
                        Map<String, String> params = new HashMap<>();
                        params.put("uuid", UUID.randomUUID().toString());
                        params.put("app_list", folderInHotseat.toString());
                        addTableType(params);
                        SingleEvent event = new SingleEvent("097",
                                "00003|097", now, now, params);
                        reportSingleEvent(event);
                    } catch (Exception e) {
                        Logger.info(TAG, "reportDockIconEvent", e);
                    }
                }
            }
        });
    }

    /**
     * 配置设置统计
     */
    public void reportSettingsEvent() {
        // Sends four single events with one shared timestamp: the main settings snapshot (00004),
        // the first and second animation types (00019 and 00020) and the app rank rule (00021).
        // Only the first carries a uuid, and only the last carries table_type.
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportSettingsEvent...");
                ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                // smart_screen is always reported as 0.
                params.put("smart_screen", String.valueOf(0));
                // Both switches report 1 only for a stored value of exactly 1, and 0 when the
                // setting is missing.
                params.put("loop_screen",
                        String.valueOf(Settings.System.getInt(resolver,
                                "launcher_infinite_scrolling_enable", 0) == 1 ? 1 : 0));
                params.put("theme_wallpaper",
                        String.valueOf(Settings.System.getInt(resolver,
                                "change_launcher_wallpaper_enable", 0) == 1 ? 1 : 0));
                // layout_type joins the two grid values with "X", so {4, 6} gives "4X6". It is
                // left out if either value is -1.
                int[] designRow = DeviceUtils2.getDesktopGrid();
                if (designRow[0] != -1 && designRow[1] != -1) {
                    params.put("layout_type", designRow[0] + "X" + designRow[1]);
                }
                if (FenvaTecLauncher.getInstance() != null
                        && FenvaTecLauncher.getInstance().getWorkspace() != null) {
                    // screen_num is the workspace child count when the task runs. It is absent if
                    // the launcher or its workspace does not exist.
                    params.put("screen_num",
                            String.valueOf(FenvaTecLauncher.getInstance().getWorkspace().getChildCount()));
                }
                int moveEffect = MovingEffectManager.getInstance().getEffectIndex();
                // The effect index is range-checked before indexing the table, so an index outside
                // it omits moving_effect instead of throwing.
                if (moveEffect >= 0 && moveEffect < MovingEffects.MOVING_EFFECTS.length) {
                    params.put("moving_effect",
                            String.valueOf(MovingEffects.MOVING_EFFECTS[moveEffect]));
                }
                params.put("anto_cover",
                        String.valueOf((FenvaTecLauncherEnvironmentManager
                                .getInstance().isAutoCover()) ? 1 : 0));
                params.put("lock_type",
                        String.valueOf(FenvaTecLauncherEnvironmentManager
                                .getInstance().isLockTypeEnabled() ? 1 : 0));
                params.put("auto_icon",
                        String.valueOf(FenvaTecLauncherEnvironmentManager
                                .getInstance().isAutoIconEnabled() ? 1 : 0));
                long now = System.currentTimeMillis();
                SingleEvent event = new SingleEvent("097",
                        "00004|097", now, now, params);
                reportSingleEvent(event);

                // Each later event starts from a fresh map, so keys from the previous event are
                // not carried over.
                params = new HashMap<>();
                params.put("type", String.valueOf(AnimSettingStore.getInstance().getFirstAnimType()));
                event = new SingleEvent("097",
                        "00019|097", now, now, params);
                reportSingleEvent(event);

                params = new HashMap<>();
                params.put("type", String.valueOf(AnimSettingStore.getInstance().getSecondAnimType()));
                event = new SingleEvent("097",
                        "00020|097", now, now, params);
                reportSingleEvent(event);

                params = new HashMap<>();
                // Rank rule 0 is reported as 1 and rule 1 as 2. Any other value still sends the
                // event, with only table_type.
                int rankRule = DeviceUtils.getRankRule();
                if (rankRule == 0) {
                    params.put("rank_rule", String.valueOf(1));
                } else if (rankRule == 1) {
                    params.put("rank_rule", String.valueOf(2));
                }
                addTableType(params);
                event = new SingleEvent("097",
                        "00021|097", now, now, params);
                reportSingleEvent(event);

            }
        });
    }

    /**
     * Once true, the flag is returned without reading storage. Otherwise the persisted date is
     * read, and the flag turns true only when it equals today's key. This method never sets the
     * flag back to false; only resetReportedDate does.
     */
    public boolean isFirstExposureReported() {
        if (firstExposureReported) {
            return firstExposureReported;
        }

        String reportedDate = DeviceUtils.getReportedDate("0");

        if (reportedDate.equals(getTodayKey())) {
            firstExposureReported = true;
        }

        return firstExposureReported;
    }

    /**
     * Same lazy daily check for the app-store flag, which both app-store package names share.
     */
    public boolean isAppStoreReported() {
        if (appStoreReported) {
            return appStoreReported;
        }

        String reportedDate = DeviceUtils.getAppStoreDate("0");

        if (reportedDate.equals(getTodayKey())) {
            appStoreReported = true;
        }

        return appStoreReported;
    }

    /**
     * Date, time, time-zone and midnight actions clear stale daily flags. User-present runs the
     * per-package exposure scan and, when the overview panel exists and is hidden, speaks the
     * enter-launcher announcement. Registered through the two-argument registerReceiver, this runs
     * on the main thread, where the view walk in reportPackageIconExposure takes place.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || "com.evmerel.launcher.MIDNIGHT".equals(action)) {
            resetAllReportDates();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            reportWalletExposureAndOthers();
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            // The announcement depends only on the overview panel, not on userExperienceEnabled;
            // reportWalletExposureAndOthers tests that gate itself.
            if (launcher != null && launcher.getOverviewPanel() != null
                    && launcher.getOverviewPanel().getVisibility() != View.VISIBLE) {
                SpeechAnnouncer.getInstance().announce(context.getString(R.string.speech_enter_launcher));
            }
        }
    }

    /**
     * Lazy daily check for the wallet flag, following the same rule as isFirstExposureReported.
     */
    public boolean isWalletReported() {
        if (walletReported) {
            return walletReported;
        }

        String reportedDate = DeviceUtils.getWalletDate("0");

        if (reportedDate.equals(getTodayKey())) {
            walletReported = true;
        }

        return walletReported;
    }

    /**
     * Lazy daily check for the game flag, following the same rule as isFirstExposureReported.
     */
    public boolean isGameReported() {
        if (gameReported) {
            return gameReported;
        }

        String reportedDate = DeviceUtils.getGameDate("0");

        if (reportedDate.equals(getTodayKey())) {
            gameReported = true;
        }

        return gameReported;
    }

    /**
     * Lazy daily check for the browser flag, following the same rule as isFirstExposureReported.
     */
    public boolean isBrowserReported() {
        if (browserReported) {
            return browserReported;
        }

        String reportedDate = DeviceUtils.getBrowserDate("0");

        if (reportedDate.equals(getTodayKey())) {
            browserReported = true;
        }

        return browserReported;
    }

    /**
     * Lazy daily check for the video player flag, following the same rule as
     * isFirstExposureReported.
     */
    public boolean isVideoPlayerReported() {
        if (videoPlayerReported) {
            return videoPlayerReported;
        }

        String reportedDate = DeviceUtils.getVideoPlayerDate("0");

        if (reportedDate.equals(getTodayKey())) {
            videoPlayerReported = true;
        }

        return videoPlayerReported;
    }

    /**
     * This method has no gate of its own. The report methods of this class that it triggers each
     * test userExperienceEnabled, so with reporting off only the date is recorded, and the
     * snapshot is not sent later that day.
     */
    public void reportEventFirstExposure() {
        Logger.info(TAG, "reportEventFirstExposure");
        if (isFirstExposureReported()) {
            Logger.info(TAG, "has reported, return!");
            return;
        }

        // The flag and today's date are set before the task is scheduled, so a second call on the
        // same day returns early even while the first snapshot is still being sent.
        firstExposureReported = true;
        DeviceUtils.setReportedDate(getTodayKey());

        // first open
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {

                // The six report methods of this class called here each schedule their own task on
                // the executor and return at once.
                reportDesktopIconsEvent();

                reportFolderIconEvent();

                reportDockIconEvent();
                // 配置设置统计事件
                reportSettingsEvent();

                reportWalletExposure();
                // 图标样式开关状态
                reportIconStyleSwitchEvent();

                // The recents helper receives the context stored at construction.
                RecentsReportHelper.getInstance(context).reportDayEvent();
            }
        });
    }

    /**
     * Trace event carrying only a uuid, with no table_type.
     */
    public void reportDropToThumb() {
        if (!userExperienceEnabled) {
            return;
        }
        ExecutorHolder.BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "reportDropToThumb: eventid = 023|002|302|097");
                Map<String, String> params = new HashMap<>();
                params.put("uuid", UUID.randomUUID().toString());
                TraceEvent event = new TraceEvent("097",
                        "023|002|302|097", params);
                reportTraceEvent(event);
            }
        });
    }

    /**
     * Report wallet exposure event and so on
     */
    public void reportWalletExposureAndOthers() {
        // Skipped entirely while the workspace is translated. Each package group is scanned only
        // while its daily flag is unset. A match in reportPackageIconExposure sets the flag
        // through reportAppSupplementEvent, so later unlocks that day skip it. If no icon is found
        // the flag stays unset, and the next unlock scans again.
        if (!userExperienceEnabled) {
            return;
        }

        if (null != FenvaTecLauncher.getInstance()
                && FenvaTecLauncher.getInstance().isWorkspaceTranslated()) {
            Logger.info(TAG, "reportAppStoreExposureEvent: is on Mirafen, return.");
            return;
        }

        if (!isAppStoreReported()) {
            // Both app-store names are scanned, because a match on either one sets the shared
            // app-store flag.
            reportPackageIconExposure("com.evmerel.appstore");
            reportPackageIconExposure("com.vivo.appstore");
        }

        if (!isWalletReported()) {
            reportPackageIconExposure("com.vivo.wallet");
        }

        if (!isGameReported()) {
            reportPackageIconExposure("com.vivo.game");
        }

        if (!isBrowserReported()) {
            reportPackageIconExposure("com.vivo.browser");
        }

        if (!isVideoPlayerReported()) {
            reportPackageIconExposure("com.android.VideoPlayer");
        }
    }

}
