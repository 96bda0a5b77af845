/*
 * Collects launcher usage, layout and settings data and sends it as events through the
 * VivoDataReport analytics SDK. A single shared instance comes from getInstance, whose constructor
 * initializes the SDK. Daily snapshots start from onLauncherResume through reportDailyOnce. That
 * method, and the per-package exposure checks, avoid repeat reports in one day by pairing
 * in-memory boolean flags with SharedPreferences entries that hold a month_day key. The same
 * object is also a BroadcastReceiver: date and time broadcasts clear the daily flags, and the
 * user-present broadcast triggers an exposure scan of the tracked packages. Most public methods
 * build a string map on an AsyncExecutor thread and hand it to the SDK as a trace, single or
 * monitor event.
 */
package com.evmerel.launcher2.sdk.datareport;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import app.quadetix.QuadeTixManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.LauncherModel;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import app.util3.SpProxy;
import app.collection.VersionedList;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import app.remote.SolnoVexAppInfo;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import app.launcher.accessibility.TalkBackManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderCellLayout;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.google.android.material.tabs.TabLayout;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.util.CommonUtils;
import app.util3.LauncherUtilities;
import com.evmerel.launcher2.util.async.AsyncExecutor;
import com.evmerel.launcher2.util.device.DeviceUtil;
import log2.Logger;
import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton reporter that is also registered as a broadcast receiver and as a launcher state
 * listener, so one object holds the daily flags that all three roles read and write.
 */
public class VivoDataReportHelper extends BroadcastReceiver implements Launcher.LauncherStateListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile VivoDataReportHelper instance = null;
    /**
     * Context captured from the first getInstance call; the receiver is registered and
     * unregistered on this same context.
     */
    private Context context;
    private String lastReportDate = "";
    /**
     * In-memory copy of whether the full daily snapshot has run for the current date key. Once
     * true, isDailyReported skips the preference read; resetDailyReported clears it when the
     * stored key no longer matches today.
     */
    private boolean dailyReported = false;
    /**
     * Per-package exposure flags that follow the same pattern as dailyReported, each with its own
     * preference key. reportSupsEvent sets them, and reportAppStoreExposure and
     * reportFolderAppExposures read them to skip packages already reported today.
     */
    private boolean appStoreReported = false;
    private boolean walletReported = false;
    private boolean gameReported = false;
    private boolean browserReported = false;
    private boolean videoPlayerReported = false;
    /**
     * SDK handle obtained once in the constructor; every report method sends through it.
     */
    private VivoDataReport dataReport;

    /**
     * Private so that getInstance is the only way to build the helper. The SDK is initialized with
     * the application context rather than the given context.
     */
    private VivoDataReportHelper(Context context) {
        this.context = context;
        VivoDataReport.setDebug(false);
        dataReport = VivoDataReport.getInstance();
        dataReport.init(context.getApplicationContext());
        // Identifier set passed to the SDK as given; it is applied once, at construction.
        dataReport.setIdentifiers(63);
        Logger.d("VivoDataReportHelper", "init...");
    }

    /**
     * Clears the daily flag only when the stored key differs from today, so a date broadcast on
     * the same day leaves an already-sent snapshot marked as done.
     */
    private void resetDailyReported() {
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("reported_time", "0");
        Logger.d("VivoDataReportHelper", "reported date: " + reportedTime + ", date: " + currentDateKey());
        // A stored key equal to today means the snapshot already ran on this date, so the flag and
        // the preference stay as they are.
        if (reportedTime.equals(currentDateKey())) {
            return;
        }
        dailyReported = false;
        // Writing "0" means that even a later isDailyReported call that re-reads preferences sees
        // no match for today.
        getPreferences().edit().putString("reported_time", "0").apply();
        Logger.d("VivoDataReportHelper", "resetReported..");
    }

    /**
     * Same pattern as resetDailyReported, but for the flag shared by both app store packages.
     */
    private void resetAppStoreReported() {
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("app_store_reported_time", "0");
        Logger.d("VivoDataReportHelper", "app store reported date: " + reportedTime + ", date: " + currentDateKey());
        if (reportedTime.equals(currentDateKey())) {
            return;
        }
        appStoreReported = false;
        getPreferences().edit().putString("app_store_reported_time", "0").apply();
        Logger.d("VivoDataReportHelper", "resetReported..");
    }

    /**
     * Same reset rule for the wallet flag: it is cleared only when the stored key is not today's
     * key.
     */
    private void resetWalletReported() {
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("wallet_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            return;
        }
        walletReported = false;
        getPreferences().edit().putString("wallet_reported_time", "0").apply();
    }

    /**
     * Same reset rule for the game flag and its preference key.
     */
    private void resetGameReported() {
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("game_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            return;
        }
        gameReported = false;
        getPreferences().edit().putString("game_reported_time", "0").apply();
    }

    /**
     * Same reset rule for the browser flag and its preference key.
     */
    private void resetBrowserReported() {
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("browser_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            return;
        }
        browserReported = false;
        getPreferences().edit().putString("browser_reported_time", "0").apply();
    }

    /**
     * Same reset rule for the video player flag and its preference key.
     */
    private void resetVideoPlayerReported() {
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("video_player_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            return;
        }
        videoPlayerReported = false;
        getPreferences().edit().putString("video_player_reported_time", "0").apply();
    }

    /**
     * Sends two single events that list installed apps and app data, both built by
     * ReportDataBuilder from the application context; it runs as part of the daily snapshot.
     */
    private void reportAppListEvents() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // One timestamp serves as both time arguments of both events, so the pair shares
                // the same time.
                String date = String.valueOf(System.currentTimeMillis());
                Map<String, String> params = new HashMap<>();
                addTableType(params);
                params.put("app_list", ReportDataBuilder.buildAppList(LauncherApplication.getContext()));
                SingleEvent event = new SingleEvent("00025|097", date, date, params);
                dataReport.onSingleDelayEvent(event);

                // A fresh map is built for the second event instead of reusing the first, so the
                // first event's app_list value is not replaced after it has been queued.
                params = new HashMap<>();
                addTableType(params);
                params.put("app_list", ReportDataBuilder.buildAppDataList(LauncherApplication.getContext()));
                event = new SingleEvent("00026|097", date, date, params);
                dataReport.onSingleDelayEvent(event);
            }
        });
    }

    /** The item of the list with the given id, or null. */
    private static ItemInfo2 findItemById(VersionedList<ItemInfo2> items, long id) {
        // Linear scan over the whole list; null entries are skipped and the first item with a
        // matching id wins. An empty list or an id that is absent gives null.
        for (int i = 0, n = items.size(); i < n; i++) {
            ItemInfo2 item = items.get(i);
            if (item != null && item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    // Key of the current day, e.g. "3_14"; used to report at most once a day.
    private static String currentDateKey() {
        // Calendar months count from zero, hence the plus one; the key holds month and day only.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Lazily creates the singleton. A context passed after the first call is ignored, because the
     * instance keeps the context it was built with.
     */
    public static VivoDataReportHelper getInstance(Context context) {
        // The outer null check avoids taking the lock on every call; the inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (VivoDataReportHelper.class) {
                if (instance == null) {
                    instance = new VivoDataReportHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks for icons of one package on the folder page that is showing and sends a sups exposure
     * event for each match. Pages other than the current one are not scanned.
     */
    private void reportFolderAppExposure(FolderPagedView paged, String pkg) {
        // getChildAt returns the current page's layout; anything other than a FolderCellLayout,
        // null included, fails instanceof and the method does nothing.
        View cellLayout = paged.getChildAt(paged.getCurrentPage());
        if (cellLayout instanceof FolderCellLayout) {
            FolderCellLayout folderCellLayout = (FolderCellLayout) cellLayout;
            for (int i = 0, count = folderCellLayout.getChildCount(); i < count; i++) {
                View cell = folderCellLayout.getChildAt(i);
                // Icons placed directly in the cell layout are checked here. Only app and shortcut
                // items are compared by package; other item kinds on the page are ignored.
                if (cell instanceof ItemIcon) {
                    ItemInfo2 item = ((ItemIcon) cell).getPresenter().getInfo();
                    if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
                        String packageName = item.getPackageName();
                        if (pkg.equals(packageName)) {
                            // Sent with the non-ons mode. Through reportSupsEvent this also sets
                            // the package's daily flag and stores today's key, so later scans that
                            // day skip it.
                            reportSupsEvent("001|003|02|097", false, item.getPackageName(), item.getAttributes().getNotificationCount());
                        }
                    }
                } else if (cell instanceof ShortcutAndWidgetContainer) {
                    ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) cell;
                    for (int j = 0, size = container.getChildCount(); j < size; j++) {
                        View view = container.getChildAt(j);
                        if (view instanceof ItemIcon) {
                            ItemInfo2 item = ((ItemIcon) view).getPresenter().getInfo();
                            if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
                                String packageName = item.getPackageName();
                                if (pkg.equals(packageName)) {
                                    reportSupsEvent("001|003|02|097", false, item.getPackageName(), item.getAttributes().getNotificationCount());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the hotseat and the workspace page that is showing for icons of the given package and
     * reports each match. The same package can be reported once from the hotseat and again from
     * the page.
     */
    private void reportAppExposure(String pkg) {
        // Launcher.getLauncher() and its hotseat are dereferenced without a check, so this must
        // only run while the launcher exists.
        ShortcutAndWidgetContainer container = Launcher.getLauncher().getHotseat().getContent().getShortcutAndWidgetContainer();
        if (container != null) {
            for (int i = 0, count = container.getChildCount(); i < count; i++) {
                View cell = container.getChildAt(i);
                // Only AppIcon views count; any item whose info is null is skipped before the
                // package is compared.
                if (cell instanceof AppIcon) {
                    ItemInfo2 item = ((AppIcon) cell).getPresenter().getInfo();
                    if (item != null) {
                        String packageName = item.getPackageName();
                        if (pkg.equals(packageName)) {
                            reportSupsEvent("001|003|02|097", false, item.getPackageName(), item.getAttributes().getNotificationCount());
                        }
                    }
                }
            }
        }
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        // The child at the current page index is cast straight to CellLayout; a null result skips
        // the scan, but a child of another type would throw ClassCastException.
        CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        if (cellLayout != null && cellLayout.getShortcutAndWidgetContainer() != null) {
            for (int j = 0, count = cellLayout.getShortcutAndWidgetContainer().getChildCount(); j < count; j++) {
                View cell = cellLayout.getShortcutAndWidgetContainer().getChildAt(j);
                if (cell instanceof AppIcon) {
                    ItemInfo2 item = ((AppIcon) cell).getPresenter().getInfo();
                    if (item != null) {
                        String packageName = item.getPackageName();
                        if (pkg.equals(packageName)) {
                            reportSupsEvent("001|003|02|097", false, item.getPackageName(), item.getAttributes().getNotificationCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an exposure event for the checked package only if SmartShowIconManager says its icon
     * is shown; otherwise nothing is queued.
     */
    private void reportWalletExposure() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (SmartShowIconManager.getInstance().isIconShown("com.vivo.wallet", LauncherApplication.getContext())) {
                    String date = String.valueOf(System.currentTimeMillis());
                    Map<String, String> params = new HashMap<>();
                    params.put("app_package", "com.vivo.wallet");
                    addTableType(params);
                    SingleEvent event = new SingleEvent("00013|097", date, date, params);
                    dataReport.onSingleDelayEvent(event);
                }
            }
        });
    }

    /**
     * Sends the icon style switch state, 1 for enabled and 0 for disabled, and skips devices where
     * DeviceUtil reports the icon style as unsupported.
     */
    private void reportIconStyleSwitch() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceUtil.isIconStyleSupported()) {
                    return;
                }
                Logger.d("VivoDataReportHelper", "reportIconStyleSwitchStatusEvent eventid = 00014|097");
                String date = String.valueOf(System.currentTimeMillis());
                Map<String, String> params = new HashMap<>();
                params.put("status", String.valueOf(LauncherEnvironmentManager.getInstance().isIconStyleEnabled() ? 1 : 0));
                SingleEvent event = new SingleEvent("00014|097", date, date, params);
                dataReport.onSingleDelayEvent(event);
            }
        });
    }

    /**
     * Runs every reset in turn; each one compares its own preference key with today and clears
     * only the flags whose stored key is stale.
     */
    private void resetAllReported() {
        resetDailyReported();
        resetAppStoreReported();
        resetWalletReported();
        resetGameReported();
        resetBrowserReported();
        resetVideoPlayerReported();
    }

    /**
     * Registers this singleton for date, time, time zone, the custom midnight action and
     * user-present broadcasts; onReceive handles all of them.
     */
    public void registerDateReceiver() {
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction("com.evmerel.launcher.MIDNIGHT");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);

            // Registration uses the static instance rather than this; if it is still null, nothing
            // is registered.
            if (instance != null) {
                this.context.registerReceiver(instance, intentFilter);
            }
        } catch (IllegalArgumentException e) {
            Logger.e("VivoDataReportHelper", "registReceiver e: " + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || "com.evmerel.launcher.MIDNIGHT".equals(action)) {
            // A clock or date change may move the date key, so each flag is rechecked against the
            // new key and cleared if its stored key no longer matches.
            resetAllReported();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // Unlocking the device counts as an exposure moment; reportAppStoreExposure returns
            // early while the workspace is translated, but the announcement below is still sent.
            reportAppStoreExposure();
            TalkBackManager.getInstance().sendAnnouncement(context.getString(R.string.speech_enter_launcher));
        }
    }

    /**
     * Returns true as soon as the in-memory flag is set. Otherwise it reads the stored key and
     * caches true when that key equals today, so later calls skip the preference read.
     */
    public boolean isDailyReported() {
        // Once the flag is set it stays set until resetDailyReported clears it, even if the date
        // changes without a broadcast.
        if (dailyReported) return true;
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            dailyReported = true;
        }
        return dailyReported;
    }

    /**
     * Same cached check as isDailyReported, using the app store preference key that
     * reportSupsEvent writes.
     */
    public boolean isAppStoreReported() {
        if (appStoreReported) return appStoreReported;
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("app_store_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            appStoreReported = true;
        }
        return appStoreReported;
    }

    /**
     * Same cached check for the wallet key.
     */
    public boolean isWalletReported() {
        if (walletReported) return walletReported;
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("wallet_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            walletReported = true;
        }
        return walletReported;
    }

    /**
     * Same cached check for the game key.
     */
    public boolean isGameReported() {
        if (gameReported) return gameReported;
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("game_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            gameReported = true;
        }
        return gameReported;
    }

    /**
     * Same cached check for the browser key.
     */
    public boolean isBrowserReported() {
        if (browserReported) return browserReported;
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("browser_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            browserReported = true;
        }
        return browserReported;
    }

    /**
     * Same cached check for the video player key.
     */
    public boolean isVideoPlayerReported() {
        if (videoPlayerReported) return videoPlayerReported;
        SharedPreferences preferences = getPreferences();
        String reportedTime = preferences.getString("video_player_reported_time", "0");
        if (reportedTime.equals(currentDateKey())) {
            videoPlayerReported = true;
        }
        return videoPlayerReported;
    }

    /**
     * Sends the full daily snapshot at most once per date key. It is called from onLauncherResume,
     * so every resume after the first one on a given day returns at the check below.
     */
    public void reportDailyOnce() {
        if (isDailyReported()) {
            Logger.d("VivoDataReportHelper", "has reported, return!");
            return;
        }

        // The flag and the preference are set before any work is scheduled, so a second resume
        // that comes before the background task has run still counts as already reported.
        dailyReported = true;
        SharedPreferences preferences = getPreferences();
        String key = currentDateKey();
        preferences.edit().putString("reported_time", key).apply();

        // Each report method called here posts its own AsyncExecutor task, so this task only
        // queues them; they run in their own order and a failure in one does not stop the others.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reportDesktopAppIcons();
                reportFolderIcons();
                reportDockIcons();
                reportSettings();
                reportWalletExposure();
                reportIconStyleSwitch();
                reportAppListEvents();
            }
        });
    }

    /**
     * All daily keys live in the launcher's shared preferences from LauncherUtilities, resolved
     * from the application context on each call.
     */
    public SharedPreferences getPreferences() {
        return LauncherUtilities.prefs(LauncherApplication.getContext());
    }

    /**
     * Builds one immediate single event per workspace page that lists every model item found on
     * that page, with its position, span, package and a type code.
     */
    public void reportDesktopAppIcons() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDesktopAppIconEvent  ");
                LauncherModel provider = LauncherModel.getInstance(LauncherApplication.getContext());
                if (null == provider) {
                    return;
                }

                // getAllItems holds every item in the model, folder contents included. Items whose
                // screen id gives no page index are still grouped under whatever getPageIndex
                // returns for them.
                VersionedList<ItemInfo2> items = provider.getAllItems();
                Map<Long, Set<JSONObject>> screenIconInfos = new HashMap<>();
                int itemCount = items.size();
                try {
                    for (int i = 0; i < itemCount; i++) {
                        ItemInfo2 item = items.get(i);
                        JSONObject appObject = new JSONObject();
                        Set<JSONObject> records;
                        long screenId = item.getLocation().getScreenId();
                        // A negative screen id is logged and skipped. Any other item reaches
                        // getPageIndex, which needs the launcher and its workspace to exist.
                        if (screenId < 0) {
                            Logger.w("VivoDataReportHelper", "error screen id");
                            continue;
                        }

                        // Records are grouped by page index rather than screen id, so screen_no
                        // follows the order in which pages are shown.
                        long screenIndex = Launcher.getLauncher().getWorkspace().getPageIndex(screenId);
                        if (screenIconInfos.containsKey(screenIndex)) {
                            records = screenIconInfos.get(screenIndex);
                        } else {
                            records = new HashSet<>();
                            screenIconInfos.put(screenIndex, records);
                        }

                        // Position joins cellX and cellY as text with no separator; cellX 1 and
                        // cellY 2 give "12".
                        appObject.put("con_pos", "" + item.getCellX() + item.getCellY());
                        appObject.put("spanX", item.getSpanX());
                        appObject.put("spanY", item.getSpanY());
                        appObject.put("app_package", item.getPackageName());
                        if (item instanceof LauncherAppWidgetInfo) {
                            appObject.put("con_name", ((LauncherAppWidgetInfo) item).getTitle());
                            appObject.put("con_type", String.valueOf(4));
                        } else if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
                            appObject.put("con_name", item.getAttributes().getTitle());
                            // Type code: the hybrid package gives 2, item type 30 or 32 gives 1,
                            // item type 31 gives 7, and anything else gives 3. For example, an app
                            // of item type 31 outside the hybrid package gets "7".
                            appObject.put("con_type",
                                    ("com.vivo.hybrid".equals(item.getPackageName())) ? String.valueOf(2) :
                                            item.getItemType() == 30 || item.getItemType() == 32 ? String.valueOf(1)  :
                                                    item.getItemType() == 31 ?  String.valueOf(7) : String.valueOf(3));
                        } else if (item instanceof FolderInfo) {
                            appObject.put("con_name", item.getTitle());
                            appObject.put("con_type", String.valueOf(5));
                        } else if (item.getAttributes() != null && item.getAttributes().componentId <= -2000) {
                            ItemInfo2 llItem = item;
                            appObject.put("con_name", String.valueOf(llItem.getTitle()));
                            appObject.put("con_type", String.valueOf(6));
                            // bag_type is set only when the title equals one of the two component
                            // string resources; it is added as a number here.
                            if ((LauncherApplication.getContext().getString(R.string.component_camera)).equals(String.valueOf(llItem.getTitle()))) {
                                appObject.put("bag_type", 1);
                            }
                            if ((LauncherApplication.getContext().getString(R.string.component_twins)).equals(String.valueOf(llItem.getTitle()))) {
                                appObject.put("bag_type", 2);
                            }
                            int spanX = llItem.getSpanX();
                            int spanY = llItem.getSpanY();
                            // Shape 1 when wider than tall, otherwise 2; a span of 2x1 gives 1,
                            // and 2x2 or 1x2 gives 2.
                            int mShape = spanX > spanY ? 1 : 2;
                            appObject.put("shape", mShape);
                        }
                        // An item that matches none of the branches is still added, carrying only
                        // its position, spans and package.
                        records.add(appObject);
                    }

                    // One map is reused for every page; each page overwrites screen_no and
                    // app_list before its event is built.
                    Map<String, String> choice = new HashMap<>();
                    addDesktopType(choice);
                    String date = String.valueOf(System.currentTimeMillis());
                    for (Map.Entry<Long, Set<JSONObject>> entry : screenIconInfos.entrySet()) {
                        // Page indexes start at zero but screen_no starts at one; page index 0 is
                        // sent as "1".
                        choice.put("screen_no", String.valueOf(1 + entry.getKey()));
                        choice.put("app_list", entry.getValue().toString());
                        SingleEvent event = new SingleEvent("00001|097", date, date, choice);
                        // These page events go through the immediate path, while the other daily
                        // snapshot events use the delayed one.
                        dataReport.onSingleImmediateEvent(event);
                    }
                } catch (Exception e) {
                    Logger.d("VivoDataReportHelper", "reportDesktopAppIconEvent", e);
                }
            }
        });
    }

    /**
     * Reports the apps and shortcuts inside folders, grouped first by folder and then by page
     * inside the folder, with one delayed event per folder page.
     */
    public void reportFolderIcons() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportFolderIconEvent  ");
                LauncherModel provider = LauncherModel.getInstance(LauncherApplication.getContext());
                if (null == provider) {
                    return;
                }

                VersionedList<ItemInfo2> items = provider.getAllItems();

                Map<String, String> choice = new HashMap<>();
                Map<Long, Map<Long, Set<JSONObject>>> screenIconInfos = new HashMap<>();
                Map<Long, Map<String, String>> screenFolderInfos = new HashMap<>();
                int itemCount = items.size();
                try {
                    for (int i = 0; i < itemCount; i++) {
                        ItemInfo2 item = items.get(i);
                        JSONObject appObject = new JSONObject();
                        Map<Long, Set<JSONObject>> screenSet;

                        // Only app and shortcut items are collected; folders, widgets and other
                        // items in the model are skipped.
                        if ((item instanceof AppInfo || item instanceof ShortcutItemInfo)) {
                            if (item.getScreenId() < 0) {
                                Logger.w("VivoDataReportHelper", "error screen id");
                                continue;
                            }

                            // A negative container means the item is not in a folder, so it is
                            // skipped; a non-negative container is used as the folder's item id.
                            long folderId = item.getContainer();
                            if (folderId < 0) {
                                Logger.d("VivoDataReportHelper", "app in desktop, continue");
                                continue;
                            }
                            // The first time a folder id is seen, the folder's own item is looked
                            // up and its name, position, page index and id are stored for all of
                            // that folder's events.
                            if (screenIconInfos.containsKey(folderId)) {
                                screenSet = screenIconInfos.get(folderId);
                            } else {
                                screenSet = new HashMap<>();
                                screenIconInfos.put(folderId, screenSet);
                                // The lookup scans the whole model again for each new folder; if
                                // the id is not found, no folder details are stored for that
                                // folder.
                                ItemInfo2 folderItem = findItemById(provider.getAllItems(), folderId);
                                if (null != folderItem) {
                                    if (!screenFolderInfos.containsKey(folderId)) {
                                        Map<String, String> folderInfos = new HashMap<>();
                                        folderInfos.put("folder_name", String.valueOf(folderItem.getAttributes().getTitle()));
                                        folderInfos.put("folder_pos", "" + folderItem.getCellX() + folderItem.getCellY());
                                        long folderScreenIndex = Launcher.getLauncher().getWorkspace().getPageIndex(folderItem.getScreenId());
                                        // Unlike the desktop event, this screen_no is the raw page
                                        // index, so the first workspace page is sent as "0".
                                        folderInfos.put("screen_no", String.valueOf(folderScreenIndex));
                                        folderInfos.put("folder_id", String.valueOf(folderId));
                                        screenFolderInfos.put(folderId, folderInfos);
                                    }
                                }
                            }

                            Set<JSONObject> infos;
                            // page of the folder the app is on
                            long pageId = (item.getAttributes().getRank() / 9);
                            // With integer division, ranks 0 to 8 fall on page 0, ranks 9 to 17 on
                            // page 1, and rank 20 on page 2.
                            if (screenSet.containsKey(pageId)) {
                                infos = screenSet.get(pageId);
                            } else {
                                infos = new HashSet<>();
                                screenSet.put(pageId, infos);
                            }

                            appObject.put("con_name", item.getAttributes().getTitle());
                            // Here item types 30, 31 and 32 all give type code 1, unlike the
                            // desktop snapshot, which codes 31 as 7.
                            appObject.put("con_type", ("com.vivo.hybrid".equals(item.getPackageName())) ? String.valueOf(2) :
                                    item.getItemType() == 30 || item.getItemType() == 31 || item.getItemType() == 32 ? String.valueOf(1)  :
                                            String.valueOf(3));
                            appObject.put("app_package", item.getPackageName());
                            infos.add(appObject);
                        }
                    }

                    Map<String, String> folderChoice = new HashMap<>();
                    String date = String.valueOf(System.currentTimeMillis());
                    // Loops folder by folder and then page by page; each page gets one event whose
                    // inscreen_no is the page number inside the folder.
                    for (Map.Entry<Long, Map<Long, Set<JSONObject>>> eachScreen : screenIconInfos.entrySet()) {
                        Map<Long, Set<JSONObject>> folderIconInfos = eachScreen.getValue();
                        Map<String, String> folderInfos = screenFolderInfos.get(eachScreen.getKey());
                        for (Map.Entry<Long, Set<JSONObject>> entry : folderIconInfos.entrySet()) {
                            folderChoice.put("inscreen_no", String.valueOf(entry.getKey()));
                            folderChoice.put("app_list", entry.getValue().toString());
                            // Folder details are merged in after the page values, and the table
                            // type is added after them.
                            folderChoice.putAll(folderInfos);
                            addTableType(folderChoice);
                            Logger.d("VivoDataReportHelper", "reportFolderIconEvent: " + folderChoice.toString());
                            SingleEvent event = new SingleEvent("00002|097", date, date, folderChoice);
                            dataReport.onSingleDelayEvent(event);
                        }
                    }
                } catch (Exception e) {
                    Logger.d("VivoDataReportHelper", "", e);
                }
            }
        });
    }

    /**
     * Sends one delayed event that lists the apps, shortcuts and folders that getHotseatItems
     * returns and whose container is -101.
     */
    public void reportDockIcons() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDockIconEvent  ");
                LauncherModel provider = LauncherModel.getInstance(LauncherApplication.getContext());
                if (null == provider) {
                    return;
                }
                VersionedList<ItemInfo2> dockItems = provider.getHotseatItems();
                Set<JSONObject> appList = new HashSet<>();

                int itemCount = dockItems.size();
                Logger.d("VivoDataReportHelper", "reportDockIconEvent hotseat size = " + itemCount);
                try {
                    for (int i = 0; i < itemCount; i++) {
                        ItemInfo2 item = dockItems.get(i);
                        JSONObject appObject;
                        // Null slots in the hotseat list are skipped before any field is read.
                        if (null == item) {
                            continue;
                        }

                        // Only items whose container is exactly -101 are kept; anything else in
                        // the list is skipped.
                        if (item.getContainer() != -101L) {
                            Logger.d("VivoDataReportHelper", "app in desktop, continue");
                            continue;
                        }

                        if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
                            appObject = new JSONObject();
                            appObject.put("con_name", item.getAttributes().getTitle());
                            // Same type coding as the folder event: the hybrid package gives 2,
                            // item types 30 to 32 give 1, and anything else gives 3.
                            appObject.put("con_type", ("com.vivo.hybrid".equals(item.getPackageName())) ? String.valueOf(2) :
                                    item.getItemType() == 30 || item.getItemType() == 31 || item.getItemType() == 32 ? String.valueOf(1)  :
                                            String.valueOf(3));
                            appObject.put("app_package", item.getPackageName());
                        } else if (item instanceof FolderInfo) {
                            appObject = new JSONObject();
                            appObject.put("con_name", item.getAttributes().getTitle());
                            appObject.put("con_type", String.valueOf(5));
                            appObject.put("app_package", item.getPackageName());
                        } else {
                            continue;
                        }
                        appList.add(appObject);
                    }

                    // If nothing qualified, no event is sent at all, rather than an event with an
                    // empty list.
                    if (appList.isEmpty()) {
                        return;
                    }

                    Map<String, String> choice = new HashMap<>();
                    choice.put("app_list", appList.toString());
                    String date = String.valueOf(System.currentTimeMillis());
                    addTableType(choice);
                    SingleEvent event = new SingleEvent("00003|097", date, date, choice);
                    dataReport.onSingleDelayEvent(event);
                } catch (Exception e) {
                    Logger.d("VivoDataReportHelper", "reportDockIconEvent", e);
                }
            }
        });
    }

    /**
     * Sends the launcher settings snapshot as one event and then five more events for call flash,
     * status bar, drawer ranking, wallpaper style and draw-under state, all with the same
     * timestamp.
     */
    public void reportSettings() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportSettingsEvent...");
                ContentResolver cr = LauncherApplication.getContext().getContentResolver();

                Map<String, String> choice = new HashMap<>();
                // Each system setting is read with a default for when it is missing, and every
                // flag is reduced to 1 when the stored value is 1 and to 0 otherwise.
                int mirafen = Settings.System.getInt(cr, "mirafen_enabled", 1);
                choice.put("smart_screen", String.valueOf(mirafen == 1 ? 1 : 0));

                mirafen = Settings.System.getInt(cr, "launcher_mirafen_enabled_two", 1);
                choice.put("smart_screen",String.valueOf(mirafen == 1 ? 1 : 0));

                int infiniteScrollingEnable = Settings.System.getInt(cr, "launcher_infinite_scrolling_enable", 0);
                choice.put("loop_screen", String.valueOf(infiniteScrollingEnable == 1 ? 1 : 0));

                infiniteScrollingEnable = Settings.System.getInt(cr, "launcher_infinite_scrolling_enable_two", 0);
                choice.put("loop_screen", String.valueOf(infiniteScrollingEnable == 1 ? 1 : 0));

                // The default for the replace-icon setting comes from FancyDrawableManager, so a
                // device with no stored value reports that default.
                int iconReplace = Settings.System.getInt(cr, "pref_replace_icon", FancyDrawableManager.getInstance().getDefaultReplaceIconValue());
                choice.put("icon_wallpaper", String.valueOf(iconReplace == 1 ? 1 : 0));

                int changeLauncherBackEnable = Settings.System.getInt(cr, "change_launcher_wallpaper_enable", 1);
                choice.put("theme_wallpaper", String.valueOf(changeLauncherBackEnable == 1 ? 1 : 0));

                int dynamicIconEnable = Settings.System.getInt(cr, "launcher_dynamic_enable", 0);
                choice.put("dynamic_icon", String.valueOf(dynamicIconEnable == 1 ? 1 : 0));

                // layout_type is added only when both sizes are known; a 4 by 6 layout gives
                // "4X6", and -1 in either slot leaves the key out.
                int[] ints = CommonUtils.getLayoutSize(LauncherApplication.getContext());
                if (ints[0] != -1 && ints[1] != -1) {
                    choice.put("layout_type", ints[0] + "X" + ints[1]);
                }
                Launcher launcher = Launcher.getLauncher();
                // screen_num counts the workspace's child views and is left out when the launcher
                // or its workspace does not exist yet.
                if (launcher != null && launcher.getWorkspace() != null) {
                    choice.put("screen_num", String.valueOf(Launcher.getLauncher().getWorkspace().getChildCount()));
                }
                // The scroll effect of the desktop in use; each desktop stores its own.
                int movingEffect = LauncherEnvironmentManager.getInstance().isSecondDesktop()
                        ? SpProxy.getLauncherTwoScrollEffect(0) : SpProxy.getLauncherScrollEffect(0);
                // The scroll effect is read from the key of the desktop in use, with 0 as the
                // default.
                choice.put("moving_effect", String.valueOf(movingEffect));
                boolean autoCoverEnable = LauncherEnvironmentManager.getInstance().isAutoCoverEnabled();
                choice.put("anto_cover", String.valueOf( autoCoverEnable ? 1 : 0 ));
                boolean mLockScreenFullControlEnable = LauncherEnvironmentManager.getInstance().isLockScreenFullControlEnabled();
                choice.put("lock_type", String.valueOf( mLockScreenFullControlEnable ? 1 : 0 ));
                boolean autoIconEnable = LauncherEnvironmentManager.getInstance().isAutoIconEnabled();
                choice.put("auto_icon", String.valueOf(autoIconEnable ? 1 : 0));

                // The same timestamp is used for all six events sent below.
                String date = String.valueOf(System.currentTimeMillis());
                SingleEvent event = new SingleEvent("00004|097", date, date, choice);
                dataReport.onSingleDelayEvent(event);

                Map<String, String> callFlash = new HashMap<>();
                callFlash.put("type", String.valueOf(LauncherEnvironmentManager.getInstance().getCallFlashType()));
                event = new SingleEvent("00019|097", date, date, callFlash);
                dataReport.onSingleDelayEvent(event);

                Map<String, String> statusBar = new HashMap<>();
                statusBar.put("type", String.valueOf(LauncherEnvironmentManager.getInstance().getStatusBarType()));
                event = new SingleEvent("00020|097", date, date, statusBar);
                dataReport.onSingleDelayEvent(event);

                Map<String, String> ranking = new HashMap<>();
                int rankType = LauncherEnvironmentManager.getInstance().getDrawerSortType();
                // Sort type 0 is sent as rank_rule 1 and type 1 as rank_rule 2; any other type
                // leaves rank_rule out, and the event still carries table_type.
                switch (rankType) {
                    case 0:
                        ranking.put("rank_rule", String.valueOf(1));
                        break;
                    case 1:
                        ranking.put("rank_rule", String.valueOf(2));
                        break;
                }
                addTableType(ranking);
                event = new SingleEvent("00021|097", date, date, ranking);
                dataReport.onSingleDelayEvent(event);

                Map<String, String> wallapaper = new HashMap<>();
                // The wallpaper style is looked up for the last deform type, so the value sent
                // depends on that stored type.
                int lastType = LauncherEnvironmentManager.getInstance().getDeformLastType();
                int wallapaperStyle = LauncherEnvironmentManager.getInstance().getDeformWallpaperStyle(lastType);
                addTableType(wallapaper);
                wallapaper.put("wallpaper_style", String.valueOf(wallapaperStyle));
                event = new SingleEvent("00022|097", date, date, wallapaper);
                dataReport.onSingleDelayEvent(event);

                Map<String, String> drawUnder = new HashMap<>();
                addTableType(drawUnder);
                // ReportDataBuilder writes the draw-under state and mode into the map; the table
                // type is added before it.
                ReportDataBuilder.putDrawUnderInfo(drawUnder, DeviceUtil.getDrawUnderState(), DeviceUtil.getDrawUnderMode());
                event = new SingleEvent("00027|097", date, date, drawUnder);
                dataReport.onSingleDelayEvent(event);
            }
        });
    }

    /**
     * Nothing is reported while the launcher is on the mirafen. Each tracked package is scanned
     * only until its own daily flag is set.
     */
    public void reportAppStoreExposure() {
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isWorkspaceTranslated()) {
            Logger.d("VivoDataReportHelper", "reportAppStoreExposureEvent: is on Mirafen, return.");
            return;
        }
        // Both app store packages are scanned in this call, because the shared flag is checked
        // once before either scan runs.
        if (!isAppStoreReported()) {
            reportAppExposure("com.evmerel.appstore");
            reportAppExposure("com.vivo.appstore");
        }

        // Each later package is scanned only while its own flag is unset; the scans report through
        // reportSupsEvent, which sets that flag.
        if (!isWalletReported()) {
            reportAppExposure("com.vivo.wallet");
        }

        if (!isGameReported()) {
            reportAppExposure("com.vivo.game");
        }

        if (!isBrowserReported()) {
            reportAppExposure("com.vivo.browser");
        }

        if (!isVideoPlayerReported()) {
            reportAppExposure("com.android.VideoPlayer");
        }
    }

    /**
     * Each resume tries the daily snapshot unless data reporting is disabled in the environment;
     * reportDailyOnce itself stops repeats within one day.
     */
    @Override
    public void onLauncherResume() {
        if (!LauncherEnvironmentManager.getInstance().isDataReportDisabled()) {
            reportDailyOnce();
        }
    }

    /**
     * The listener's other lifecycle callbacks need no data, so they are empty.
     */
    @Override
    public void onLauncherPause() {

    }

    @Override
    public void onLauncherStop() {

    }

    @Override
    public void onLauncherStart() {

    }

    @Override
    public void onLauncherDestroy() {

    }

    @Override
    public void onLauncherNewIntent() {

    }

    @Override
    public void onLauncherWindowFocusChanged() {

    }

    /**
     * Sends the icon angle chosen when the icon style settings are closed, as a delayed trace
     * event with mode 1.
     */
    public void reportExitIconStyle(final int angle) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportExitIconStyleSettings ");
                Map<String, String> data = new HashMap<>();
                data.put("angle_value", String.valueOf(angle));
                TraceEvent traceEvent = new TraceEvent("006|002|30|097", 1, data);
                dataReport.onTraceDelayEvent(traceEvent);
            }
        });
    }

    /**
     * Sends which bottom button was clicked and how, both as integer strings.
     */
    public void reportBottomButtonEvent(final int clickType, final int btnName) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportBottomButtonEvent: eventid = 023|001|01|097");
                Map<String, String> data = new HashMap<>();
                data.put("click_type", String.valueOf(clickType));
                data.put("btn_name", String.valueOf(btnName));
                TraceEvent traceEvent = new TraceEvent("023|001|01|097", 1, data);
                dataReport.onTraceDelayEvent(traceEvent);
            }
        });
    }

    /**
     * Reports a single desktop item as a trace event with the same item description as the daily
     * desktop snapshot, but with the package under con_package.
     */
    public void reportDesktopAppIcon(final ItemInfo2 item) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject appObject = new JSONObject();
                    Map<String, String> popupdata = new HashMap<>();
                    // Items with a negative screen id are logged and dropped, so nothing is sent
                    // for them.
                    long screenId = item.getLocation().getScreenId();
                    if (screenId < 0) {
                        Logger.w("VivoDataReportHelper", "error screen id");
                        return;
                    }
                    // The page index is narrowed to int and sent one-based, like the daily desktop
                    // event.
                    int screenIndex = (int) Launcher.getLauncher().getWorkspace().getPageIndex(screenId);
                    popupdata.put("screen_no", String.valueOf(1 + screenIndex));

                    appObject.put("con_pos", "" + item.getCellX() + item.getCellY());
                    appObject.put("con_package", item.getPackageName());
                    if (item instanceof LauncherAppWidgetInfo) {
                        appObject.put("con_name", ((LauncherAppWidgetInfo) item).getTitle());
                        appObject.put("con_type", String.valueOf(4));
                    } else if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
                        appObject.put("con_name", item.getAttributes().getTitle());
                        // Type codes here treat 30, 31 and 32 all as 1, which differs from the
                        // daily snapshot's use of 7 for 31.
                        appObject.put("con_type",
                                ("com.vivo.hybrid".equals(item.getPackageName())) ? String.valueOf(2) :
                                        item.getItemType() == 30 || item.getItemType() == 31 || item.getItemType() == 32 ? String.valueOf(1)  :
                                                String.valueOf(3));
                    } else if (item instanceof FolderInfo) {
                        appObject.put("con_name", item.getTitle());
                        appObject.put("con_type", String.valueOf(5));
                    } else if (item.getAttributes() != null && item.getAttributes().componentId <= -2000) {
                        ItemInfo2 llItem = item;
                        appObject.put("con_name", String.valueOf(llItem.getTitle()));
                        appObject.put("con_type", String.valueOf(6));
                        if ((LauncherApplication.getContext().getString(R.string.component_camera)).equals(String.valueOf(llItem.getTitle()))) {
                            // Unlike the daily snapshot, bag_type and shape are stored as strings
                            // here.
                            appObject.put("bag_type", String.valueOf(1));
                        }
                        if ((LauncherApplication.getContext().getString(R.string.component_twins)).equals(String.valueOf(llItem.getTitle()))) {
                            appObject.put("bag_type", String.valueOf(2));
                        }
                        int spanX = llItem.getSpanX();
                        int spanY = llItem.getSpanY();
                        String mShape = spanX > spanY ? String.valueOf(1) : String.valueOf(2);
                        appObject.put("shape", mShape);
                    }
                    // The table type is added to the outer map, not to the JSON object that
                    // describes the item.
                    addTableType(popupdata);

                    // The item's JSON is sent as a single object string under app_list, not as a
                    // list.
                    popupdata.put("app_list", appObject.toString());

                    TraceEvent event = new TraceEvent("018|001|01|097", 2, popupdata);
                    dataReport.onTraceDelayEvent(event);
                } catch (Exception e) {
                    Logger.d("VivoDataReportHelper", "reportDesktopAppIconEvent", e);
                }
            }
        });
    }

    /**
     * Reports a drag of an item together with the caller's action code; the icon type code depends
     * on the item type.
     */
    public void reportDragOver(final ItemInfo2 item, final int actionType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDragOverEvent: " + String.valueOf(item));
                Logger.d("VivoDataReportHelper", "action_type: " + actionType);
                Map<String, String> choice = new HashMap<>();
                // Item types 30, 31, 32, 40 and 41 map to icon_type 1, type 10 to 3 and type 20 to
                // 2; any other type leaves icon_type out.
                switch (item.getItemType()) {
                    case 30:
                    case 31:
                    case 32:
                    case 40:
                    case 41:
                        choice.put("icon_type", String.valueOf(1));
                        break;
                    case 10:
                        choice.put("icon_type", String.valueOf(3));
                        break;
                    case 20:
                        choice.put("icon_type", String.valueOf(2));
                        break;
                }
                choice.put("action_type", String.valueOf(actionType));
                addTableType(choice);
                String date = String.valueOf(System.currentTimeMillis());
                SingleEvent event = new SingleEvent("00006|097", date, date, choice);
                dataReport.onSingleDelayEvent(event);
            }
        });

    }

    /**
     * Reports a click event with no parameters; immediate sends it at once instead of with the
     * next batch.
     */
    public void reportClickEvent(final String eventId, final boolean immediate) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportClickEvent: eventid = " + eventId);
                // The event carries no parameters, only the id and mode 2.
                TraceEvent event = new TraceEvent(eventId, 2, null);
                if (immediate) {
                    dataReport.onTraceImediateEvent(event);
                } else {
                    dataReport.onTraceDelayEvent(event);
                }
            }
        });
    }

    /**
     * Sends a fixed trace event with no parameters when an item is dropped on the thumbnail
     * target.
     */
    public void reportDropToThumb() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDropToThumb: eventid = 023|002|302|097");
                TraceEvent event = new TraceEvent("023|002|302|097", 2, null);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Uses the serial executor, so install reports run one at a time in the order they were
     * posted.
     */
    public void reportInstallShortcut(final ShortcutInfo shortcutInfo) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> shortcutJson = new HashMap<>();
                    // A null title is sent as an empty string, so shortcut_name is always present.
                    shortcutJson.put("shortcut_name", shortcutInfo.getTitle() != null ? shortcutInfo.getTitle().toString() : "");
                    shortcutJson.put("source_package", shortcutInfo.getPackageName());
                    addTableType(shortcutJson);

                    Logger.d("VivoDataReportHelper", "shortcutInfo=" + shortcutJson.toString());
                    String date = String.valueOf(System.currentTimeMillis());
                    SingleEvent event = new SingleEvent("00012|097", date, date, shortcutJson);
                    dataReport.onSingleDelayEvent(event);
                } catch (Exception ex) {
                    Logger.d("VivoDataReportHelper", "reportInstallShortcut ex=" + ex.toString());
                }
            }
        });
    }

    /**
     * Reports a click on a recommended app at its position; the entry's type decides which fields
     * are sent.
     */
    public void reportClickFavoriteApp(final SolnoVexAppInfo favoriteInfo) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> favoriteJson = new HashMap<>();
                    favoriteJson.put("app_pos", String.valueOf(favoriteInfo.getPosition()));
                    // Type 0 entries send package, version and extra; every other type is sent
                    // with the package "find_more" and no version or extra.
                    if (favoriteInfo.getType() == 0) {
                        favoriteJson.put("app_package", favoriteInfo.getPackageName());
                        favoriteJson.put("CP", String.valueOf(favoriteInfo.getVersion()));
                        favoriteJson.put("CPDPS", favoriteInfo.getExtra());
                    } else {
                        favoriteJson.put("app_package", "find_more");
                    }

                    TraceEvent event = new TraceEvent("011|001|01|097", 2, favoriteJson);
                    dataReport.onTraceDelayEvent(event);
                } catch (Exception ex) {
                    Logger.d("VivoDataReportHelper", "reportClickFavoriteApp ex=" + ex.toString());
                }
            }
        });
    }

    /**
     * Like reportClickFavoriteApp, but the caller chooses the event id and mode and may add a
     * button name.
     */
    public void reportAppCardEvent(final SolnoVexAppInfo favoriteInfo, final String btnName, final String eventId, final int mode) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> favoriteJson = new HashMap<>();
                    favoriteJson.put("app_pos", String.valueOf(favoriteInfo.getPosition()));
                    if (favoriteInfo.getType() == 0) {
                        favoriteJson.put("app_package", favoriteInfo.getPackageName());
                        favoriteJson.put("CP", String.valueOf(favoriteInfo.getVersion()));
                        favoriteJson.put("CPDPS", favoriteInfo.getExtra());
                        if (eventId != "012|002|01|097") {
                            favoriteJson.put("btn_name", btnName);
                        }
                    } else {
                        favoriteJson.put("app_package", "find_more");
                        if (eventId != "012|002|01|097") {
                            favoriteJson.put("btn_name", favoriteInfo.getTitle());
                        }
                    }

                    // The caller's mode is passed straight to the trace event.
                    TraceEvent event = new TraceEvent(eventId, mode, favoriteJson);
                    dataReport.onTraceDelayEvent(event);
                } catch (Exception ex) {
                    Logger.d("VivoDataReportHelper", "reportAppCard ex=" + ex.toString());
                }
            }
        });
    }

    /**
     * Sends one trace event listing every exposed recommended app as JSON; a null or empty list
     * only logs.
     */
    public void reportExposedRecommendApps(final List<SolnoVexAppInfo> exposedApps) {
        if (exposedApps != null && exposedApps.size() > 0) {
            AsyncExecutor.executeSerial(new Runnable() {
                @Override
                public void run() {
                    try {
                        Set<JSONObject> exposedInfos = new HashSet<JSONObject>();

                        // Each app becomes its own JSON object, numbers kept as numbers; the
                        // objects go into a set, so the order of the text sent is not tied to list
                        // order.
                        for (SolnoVexAppInfo fInfo : exposedApps) {
                            JSONObject favoriteJson = new JSONObject();
                            favoriteJson.put("app_pos", fInfo.getPosition());
                            if (fInfo.getType() == 0) {
                                favoriteJson.put("app_package", fInfo.getPackageName());
                                favoriteJson.put("CP", fInfo.getVersion());
                                favoriteJson.put("CPDPS", fInfo.getExtra());
                            }
                            else {
                                favoriteJson.put("app_package", "find_more");
                            }
                            exposedInfos.add(favoriteJson);
                        }
                        // The set's toString gives one bracketed string of all objects, sent under
                        // exposed_apps.
                        Map<String, String> favoriteJson = new HashMap<>();
                        favoriteJson.put("exposed_apps", exposedInfos.toString());

                        Logger.d("VivoDataReportHelper", "exposedInfos=" + favoriteJson.toString());

                        TraceEvent event = new TraceEvent("011|001|02|097", 1, favoriteJson);
                        dataReport.onTraceDelayEvent(event);
                    } catch (Exception ex) {
                        Logger.d("VivoDataReportHelper", "reportExposedRecommendApps ex=" + ex.toString());
                    }
                }
            });
        } else {
            Logger.d("VivoDataReportHelper", "reportExposedApps exposed apps is none.");
        }
    }

    /**
     * Summarizes an app recommendation response: how many commercial entries were filled, split
     * into apps and games, plus a result code and a request id.
     */
    public void reportCPDFavoriteApps(final List<SolnoVexAppInfo> exposedCpdApps, final Boolean requestResult) {
        if (exposedCpdApps != null) {
            AsyncExecutor.executeSerial(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject postInfo = new JSONObject();
                        boolean hasCPApp = false;
                        int resultCode = 3;
                        // An empty list skips the loop and goes straight to the result code, which
                        // then depends only on requestResult.
                        int listSize = exposedCpdApps.size();
                        int fillApp = 0;
                        int fillGame = 0;
                        if (listSize > 0) {
                            for (SolnoVexAppInfo fInfo : exposedCpdApps) {
                                // The type comes from the first character of the version's text; a
                                // version of 512 gives type 5. A non-digit first character throws,
                                // the outer catch logs it, and nothing is sent.
                                String cpStr = String.valueOf(fInfo.getVersion());
                                int cpType = -1;
                                if (TextUtils.isEmpty(cpStr)){
                                    continue;
                                } else {
                                    cpType = Integer.parseInt(cpStr.substring(0, 1));
                                }

                                // only commercial entries (types 2, 5 and 6) are counted
                                if (cpType == 2 || cpType == 5 || cpType == 6) {
                                    String psData = fInfo.getExtra();
                                    // The request id is the fourth comma-separated field of the
                                    // extra string, taken from the first counted entry that has at
                                    // least four fields; later entries do not replace it.
                                    if (psData != null && !postInfo.has("req_id")) {
                                        String[] tempPsArr = psData.split(",");
                                        if (tempPsArr != null && tempPsArr.length >= 4) {
                                            postInfo.put("req_id", tempPsArr[3]);
                                        }
                                    }
                                    hasCPApp = true;
                                    // category2 of 0 counts as an app and any other value as a
                                    // game; one app and one game give fill_pos_num 2.
                                    if (fInfo.getCategory2() == 0) {
                                        fillApp +=1;
                                    } else {
                                        fillGame += 1;
                                    }
                                }
                            }
                        }

                        // The result code is 1 when any entry was counted, otherwise 2 when the
                        // request failed or the list was not empty, and otherwise it stays 3.
                        if (hasCPApp) {
                            resultCode = 1;
                        } else if (!requestResult || exposedCpdApps.size() > 0) {
                            resultCode = 2;
                        }
                        // Page name and request_list are fixed values; only the counts and the
                        // result code change between calls.
                        postInfo.put("page", "cloud_folder_apprecommend");
                        postInfo.put("result_code", resultCode);
                        postInfo.put("request_list", 15);
                        postInfo.put("fill_app", fillApp);
                        postInfo.put("fill_game", fillGame);
                        postInfo.put("fill_pos_num", fillApp + fillGame);

                        Map<String, String> cpdExpInfos = new HashMap<>();
                        cpdExpInfos.put("exposed_cpd_apps", postInfo.toString());

                        Logger.d("VivoDataReportHelper", "exposed_cpd_Infos=" + cpdExpInfos.toString());

                        TraceEvent event = new TraceEvent("018|001|46|097", 1, cpdExpInfos);
                        dataReport.onTraceDelayEvent(event);
                    } catch (Exception ex) {
                        Logger.w("VivoDataReportHelper", "reportCPDFavoriteApp failed: " + ex);
                    }
                }
            });
        }
    }

    /**
     * Writes table_type "2" when the second desktop is active and "1" otherwise, using the
     * environment manager's state at the time of the call.
     */
    public void addTableType(Map<String, String> data) {
        int switchState = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 1 : 0;
        String tabType = switchState == 0 ? String.valueOf(1) :
                switchState == 1 ? String.valueOf(2) : String.valueOf(-1);
        data.put("table_type", tabType);
    }

    /**
     * Sends a switch change with likeicon_status 1 for on and 0 for off under the given event id,
     * through the serial executor.
     */
    public void reportFavoriteSwitch(final boolean isChecked, final String switchId) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                Map<String, String> favoriteSwitchJson = new HashMap<>();
                favoriteSwitchJson.put("likeicon_status", String.valueOf(isChecked ? 1 : 0));
                TraceEvent event = new TraceEvent(switchId, 1, favoriteSwitchJson);
                Logger.d("VivoDataReportHelper", "reportFavoriteSwitch: eventId=" + switchId + "; value= " + favoriteSwitchJson.get("likeicon_status"));
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Reports an uninstall from the menu with the affected packages, their type codes and their
     * count.
     */
    public void reportAppUninstallMenu(final boolean folder, final List<ItemInfo2> items) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportAppUninstallMenuEvent: eventid = 009|004|131|097");
                Map<String, String> choice = new HashMap<>();
                TraceEvent event;
                // A single item of type 20 or 21 is reported at once with type code 5 and count 1,
                // skipping the list building below.
                if (1 == items.size() && (21 == items.get(0).getItemType() || 20 == items.get(0).getItemType())) {
                    choice.put("app_package", items.get(0).getPackageName());
                    choice.put("app_type", String.valueOf(5));
                    choice.put("delete_num", String.valueOf(1));
                    event = new TraceEvent("009|004|131|097", 1, choice);
                    dataReport.onTraceDelayEvent(event);
                    return;
                }
                // Packages and distinct type codes are each joined with "|", and the trailing
                // separator is removed afterwards.
                StringBuilder applist = new StringBuilder();
                StringBuilder apptype = new StringBuilder();
                for (ItemInfo2 item : items) {
                    switch (item.getItemType()) {
                        case 20:
                        case 21:
                            // Because every code is one digit, indexOf works as a "seen already"
                            // test; items of types 30, 40 and 30 (not hybrid) give app_type "1|3".
                            if (-1 == apptype.indexOf(String.valueOf(5))) {
                                apptype.append(5);
                                apptype.append("|");
                            }
                            break;
                        case 30:
                            if (-1 == apptype.indexOf(String.valueOf(1))) {
                                apptype.append(1);
                                apptype.append("|");
                            }
                            break;
                        case 31:
                            if (-1 == apptype.indexOf(String.valueOf(2))) {
                                apptype.append(2);
                                apptype.append("|");
                            }
                            break;
                        case 32:
                            if (-1 == apptype.indexOf(String.valueOf(6))) {
                                apptype.append(6);
                                apptype.append("|");
                            }
                            break;
                        case 40:
                        case 41:
                        case 42:
                            if ("com.vivo.hybrid".equals(item.getPackageName())) {
                                if (-1 == apptype.indexOf(String.valueOf(4))) {
                                    apptype.append(4);
                                    apptype.append("|");
                                }
                            } else {
                                if (-1 == apptype.indexOf(String.valueOf(3))) {
                                    apptype.append(3);
                                    apptype.append("|");
                                }
                            }
                            break;
                    }
                    applist.append(item.getPackageName());
                    applist.append("|");
                }
                // An empty list leaves both builders empty, so the event carries empty strings and
                // delete_num 0.
                if (applist.length() > 0) {
                    applist.deleteCharAt(applist.length() - 1);
                }
                if (apptype.length() > 0) {
                    apptype.deleteCharAt(apptype.length() - 1);
                }
                choice.put("app_package", applist.toString());
                // For a folder the collected type codes are ignored and app_type is always "3".
                choice.put("app_type", folder ? String.valueOf(3) : apptype.toString());
                choice.put("delete_num", String.valueOf(items.size()));
                event = new TraceEvent("009|004|131|097", 1, choice);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Unregisters the singleton from the stored context; an IllegalArgumentException, for a
     * receiver that was never registered, is logged and swallowed.
     */
    public void unregisterDateReceiver() {

        if (instance != null) {
            try {
                context.unregisterReceiver(instance);
                Logger.dr("VivoDataReportHelper", "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.e("VivoDataReportHelper", "unregistReceiver failed.");
            }
        } else {
            Logger.dr("VivoDataReportHelper", "unregistReceiver failed because mInstance is null", true);
        }
    }

    /**
     * Sends the number of items removed when the uninstall button is clicked.
     */
    public void reportUninstallClick(final int deleteNum) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportUninstallClick: eventid = 024|001|01|097");
                Map<String, String> choice = new HashMap<>();
                choice.put("delete_num", String.valueOf(deleteNum));
                TraceEvent event = new TraceEvent("024|001|01|097", 2, choice);
                dataReport.onTraceDelayEvent(event);
            }
        });

    }

    /**
     * Clicks on apps and shortcuts go through reportSupsEvent, so only the tracked packages are
     * reported, and a click also marks that package as reported today.
     */
    public void reportAppIconClick(ItemInfo2 item) {
        if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
            // The badge notification count is sent as sups_num, widened to long.
            int totalRequestCount = item.getAttributes().getNotificationCount();
            getInstance(LauncherApplication.getContext())
                    .reportSupsEvent("001|003|01|097", true,
                            item.getPackageName(), Long.valueOf(totalRequestCount));
        }
    }

    /**
     * Sends the package shown in the app dialog, in posting order on the serial executor.
     */
    public void reportAppDialogPackage(final String pkgName) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "appDialog Pkg = " + pkgName);
                Map<String, String> obj = new HashMap<>();
                obj.put("app_package", pkgName);
                TraceEvent event = new TraceEvent("018|001|02|097", 1, obj);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends the dialog button pressed and the state of its checkbox as the caller gives them.
     */
    public void reportAppDialogButton(final String button, final String checkStatus) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "AppDialog button = " + button + " checkStatus = " + checkStatus);
                Map<String, String> obj = new HashMap<>();
                obj.put("btn_name", button);
                obj.put("tips_status", checkStatus);
                TraceEvent event = new TraceEvent("018|002|01|097", 2, obj);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Negative screen numbers are dropped before anything is posted; zero and above are sent as
     * text.
     */
    public void reportScreenEvent(final String eventId, final int screenNo) {
        if (screenNo < 0) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("screen_no", "" + screenNo);
                TraceEvent event = new TraceEvent(eventId, 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends ons_type 2 for true and 1 for false; only the one event id checked below also gets
     * table_type.
     */
    public void reportOnsTypeEvent(final String eventId, final boolean isOnsType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("ons_type", isOnsType ? "2" : "1");
                if ("002|001|02|097".equals(eventId)) {
                    int currentTableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
                    eventJson.put("table_type", String.valueOf(currentTableType));
                }
                TraceEvent event = new TraceEvent(eventId, 1, eventJson);
                // Sets the SDK's intercept-pierce option on this event only.
                event.setInterceptPierce(true);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Copies the caller's map before adding table_type, so the caller's map is not changed; a null
     * map would fail on the worker thread.
     */
    public void reportMappedEvent(final String eventId, final boolean isOnsType, final Map<String, String> eventJson) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> mapEventJson = new HashMap<>(eventJson);
                addTableType(mapEventJson);
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, mapEventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends a single key and value pair under the event id; the boolean picks mode 2 when true and
     * 1 when false.
     */
    public void reportWidgetExposure(final String eventId, final boolean isOnsType, final String keyName, final int value) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put(keyName, String.valueOf(value));
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Two key and value pairs; if both keys are equal the second value replaces the first.
     */
    public void reportIntPairEvent(final String eventId, final boolean isOnsType, final String keyName0, final int value0, final String keyName1, final int value1) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put(keyName0, String.valueOf(value0));
                eventJson.put(keyName1, String.valueOf(value1));
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Only the six tracked packages are reported; any other package, or an empty one, is dropped
     * with no event and no flag change.
     */
    public void reportSupsEvent(final String eventId, final boolean isOnsType, final String pkgName, final long totalCount) {
        // The table type is read on the calling thread and captured, so a desktop switch before
        // the task runs does not change it.
        int currentTableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        if ("com.evmerel.appstore".equals(pkgName) || "com.vivo.appstore".equals(pkgName)
                || "com.vivo.wallet".equals(pkgName) || "com.vivo.game".equals(pkgName)
                || "com.vivo.browser".equals(pkgName) || "com.android.VideoPlayer".equals(pkgName)) {
            SharedPreferences preferences = getPreferences();
            String key = currentDateKey();
            // The package's flag and its preference key are set at once on the calling thread,
            // before the event is queued, so a scan that follows straight away already sees it as
            // reported.
            if ("com.evmerel.appstore".equals(pkgName) || "com.vivo.appstore".equals(pkgName)) {
                appStoreReported = true;
                preferences.edit().putString("app_store_reported_time", key).apply();
            } else if ("com.vivo.wallet".equals(pkgName)) {
                walletReported = true;
                preferences.edit().putString("wallet_reported_time", key).apply();
            } else if ("com.vivo.game".equals(pkgName)) {
                gameReported = true;
                preferences.edit().putString("game_reported_time", key).apply();
            } else if ("com.vivo.browser".equals(pkgName)) {
                browserReported = true;
                preferences.edit().putString("browser_reported_time", key).apply();
            } else if ("com.android.VideoPlayer".equals(pkgName)) {
                videoPlayerReported = true;
                preferences.edit().putString("video_player_reported_time", key).apply();
            }
            // The event carries the package, the count and the captured table type.
            final int tableType = currentTableType;
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                    Map<String, String> cardsObj = new HashMap<>();
                    cardsObj.put("app_package", pkgName);
                    cardsObj.put("sups_num", String.valueOf(totalCount));
                    cardsObj.put("table_type", String.valueOf(tableType));
                    TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, cardsObj);
                    dataReport.onTraceDelayEvent(event);
                }
            });
        }
    }

    /** A setting changed: sends the event with the table type as its only value. */
    public void reportStateEvent(String eventId, boolean isOnsType) {
        reportTraceWithFlag(eventId, isOnsType, true);
    }

    /**
     * Sends a trace event whose only possible value is table_type; with addTableType false the map
     * is sent empty, not null.
     */
    public void reportTraceWithFlag(final String eventId, final boolean flag, final boolean addTableType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                if (addTableType) {
                    addTableType(eventJson);
                }
                TraceEvent event = new TraceEvent(eventId, flag ? 2 : 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends one package pair and one value pair, always adding table_type.
     */
    public void reportAppStringEvent(final String eventId, final boolean isOnsType, final String pkgKey, final String pkgName, final String valueKey, final String value) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> cardsObj = new HashMap<>();
                cardsObj.put(pkgKey, pkgName);
                cardsObj.put(valueKey, value);
                addTableType(cardsObj);
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, cardsObj);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Same as the overload above, except that the caller decides whether table_type is added.
     */
    public void reportAppStringEvent(final String eventId, final boolean isOnsType, final String pkgKey, final String pkgName, final String valueKey, final String value, final boolean addTableType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> cardsObj = new HashMap<>();
                cardsObj.put(pkgKey, pkgName);
                cardsObj.put(valueKey, value);
                if (addTableType) {
                    addTableType(cardsObj);
                }
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, cardsObj);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends a string pair and an integer pair, always adding table_type.
     */
    public void reportAppValueEvent(final String eventId, final boolean isOnsType, final String keyName0, final String valueName0, final String keyName1, final int valueName1) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> cardsObj = new HashMap<>();
                cardsObj.put(keyName0, valueName0);
                cardsObj.put(keyName1, String.valueOf(valueName1));
                addTableType(cardsObj);
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, cardsObj);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Same as the overload above, but table_type is optional.
     */
    public void reportAppValueEvent(final String eventId, final boolean isOnsType, final String keyName0, final String valueName0, final String keyName1, final int valueName1, final boolean addTableType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> cardsObj = new HashMap<>();
                cardsObj.put(keyName0, valueName0);
                cardsObj.put(keyName1, String.valueOf(valueName1));
                if (addTableType) {
                    addTableType(cardsObj);
                }
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, cardsObj);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * For the one event id checked below, the table type comes from the system desktop setting and
     * a page type is added; every other id gets the environment table type.
     */
    public void reportAppDetailEvent(final String eventId, final boolean isOnsType, final boolean isFromeItemInfoType, final String valueKey, final int value) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                if (eventId.equals("027|001|02|097")) {
                    addDesktopType(eventJson);
                    // Any value other than 2 takes the page type from the drawer's selected tab:
                    // tab 0 gives 1, tab 1 gives 2, and no tab or any other tab leaves page_type
                    // out.
                    if (value != 2) {
                        int tabPos = -1;
                        if (null != Launcher.getLauncher() && null != Launcher.getLauncher().getDrawerPanel()) {
                            TabLayout tabLayout = Launcher.getLauncher().getDrawerPanel().getTabLayout();
                            if (tabLayout != null) {
                                tabPos = tabLayout.getSelectedTabPosition();
                            }
                        }
                        if (tabPos == 0) {
                            eventJson.put("page_type", String.valueOf(1));
                        } else if (tabPos == 1) {
                            eventJson.put("page_type", String.valueOf(2));
                        }
                    } else {
                        // A value of 2 always sends page_type 1 without looking at the drawer.
                        String pageId = String.valueOf(1);
                        eventJson.put("page_type", pageId);
                    }
                } else {
                    addTableType(eventJson);
                }
                // The caller's key is written last, so it replaces any same-named entry set above.
                eventJson.put(valueKey, String.valueOf(value));
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends the caller's map as a single delayed event stamped with the current time.
     */
    public void reportMappedTraceEvent(final String eventId, final Map<String, String> traceInfo) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String time = String.valueOf(System.currentTimeMillis());
                SingleEvent event = new SingleEvent(eventId, time, time, traceInfo);
                dataReport.onSingleDelayEvent(event);
            }
        });
    }

    /**
     * Reports a click on an item with its name, package, page type and source.
     */
    public void reportFromTypeClick(final ItemInfo2 item) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = 027|002|01|097");
                Map<String, String> eventJson = new HashMap<>();
                addTableType(eventJson);
                // The item's title is converted with toString, so it must be non-null.
                eventJson.put("con_name", item.getTitle().toString());
                eventJson.put("con_package", item.getPackageName());
                String fromType;
                // In QuadeTix mode the page type is always 1 and the source is 2; otherwise the
                // page type follows the drawer tab and the source is 1.
                if (LauncherApplication.isQuadeTixMode()) {
                    String pageType = String.valueOf(1);
                    eventJson.put("page_type", pageType);
                    fromType = String.valueOf(2);
                } else {
                    int tabPos = -1;
                    if (null != Launcher.getLauncher() && null != Launcher.getLauncher().getDrawerPanel()) {
                        TabLayout tabLayout = Launcher.getLauncher().getDrawerPanel().getTabLayout();
                        if (tabLayout != null) {
                            tabPos = tabLayout.getSelectedTabPosition();
                        }
                    }
                    if (tabPos == 0) {
                        eventJson.put("page_type", String.valueOf(1));
                    } else if (tabPos == 1) {
                        eventJson.put("page_type", String.valueOf(2));
                    }
                    fromType = String.valueOf(1);
                }
                eventJson.put("from_type", fromType);
                TraceEvent event = new TraceEvent("027|002|01|097", 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Only the five listed event ids carry table_type; every other id is sent with null
     * parameters.
     */
    public void reportPageEnterEvent(final String eventId, final boolean isOnsType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                TraceEvent event;
                if ("001|002|50|097".equals(eventId) || "004|001|01|097".equals(eventId)
                        || "001|001|50|097".equals(eventId)
                        || "001|001|01|097".equals(eventId)
                        || "004|005|02|097".equals(eventId)) {
                    int currentTableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
                    Map<String, String> eventJson = new HashMap<>();
                    eventJson.put("table_type", String.valueOf(currentTableType));
                    event = new TraceEvent(eventId, isOnsType ? 2 : 1, eventJson);
                } else {
                    event = new TraceEvent(eventId, isOnsType ? 2 : 1, null);
                }

                dataReport.onTraceDelayEvent(event);

            }
        });
    }

    /**
     * Sends the chosen desktop style number as text under "style".
     */
    public void reportDesktopStyleClick(final String eventId, final int style) {

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDesktopStyleClickEvent eventid = " + eventId);
                Map<String, String> desktopStyleInfo = new HashMap<>();
                desktopStyleInfo.put("style", style + "");
                TraceEvent event = new TraceEvent(eventId, 1, desktopStyleInfo);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends a layout change as a type code; restore always gives 0, and only the four listed from
     * and to pairs give codes 1 to 4.
     */
    public void reportLayoutTypeClick(final String eventId, final int fromPos, final int toPos, final boolean restore) {
        // Captured on the calling thread, so the table type reflects the desktop at the time of
        // the click.
        int currentTableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportLayoutTypeClickEvent eventid = " + eventId);
                Map<String, String> layoutInfo = new HashMap<>();
                int layoutType = -1;
                // A restore takes priority over the positions; for example, from 5 to 7 without
                // restore gives layout_type 4.
                if (restore) {
                    layoutType = 0;
                } else if (fromPos == 4 && toPos == 5) {
                    layoutType = 1;
                } else if (fromPos == 4 && toPos == 6) {
                    layoutType = 2;
                } else if (fromPos == 5 && toPos == 6) {
                    layoutType = 3;
                } else if (fromPos == 5 && toPos == 7) {
                    layoutType = 4;
                }
                // Any other pair, such as 4 to 7, gives -1, and the event is not sent.
                if (layoutType == -1) {
                    Logger.d("VivoDataReportHelper", "reportLayoutTypeClickEvent layoutType = " + layoutType);
                    return;
                }
                layoutInfo.put("layout_type", layoutType + "");
                layoutInfo.put("table_type", String.valueOf(currentTableType));
                TraceEvent event = new TraceEvent(eventId, 1, layoutInfo);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Reports an app data error with package, code and app type.
     */
    public void reportAppDataError(final String packageName, final int errorCode, final String appType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper",
                        "reportAppDataErrorEvent: " + packageName + ",  error_code: " + errorCode + ", app_type: " + appType);
                Map<String, String> errorInfo = new HashMap<>();
                errorInfo.put("app_package", packageName);
                errorInfo.put("error_code", String.valueOf(errorCode));
                errorInfo.put("app_type", appType);
                addTableType(errorInfo);
                String date = String.valueOf(System.currentTimeMillis());
                SingleEvent event = new SingleEvent("00011|097", date, date, errorInfo);
                // Sent through the SDK's monitor path, unlike the trace and single events
                // elsewhere.
                dataReport.onMonitorDelayEvent(event);
            }
        });
    }

    /**
     * An empty or null widget name is logged and nothing is queued.
     */
    public void reportAppWidgetListClick(final String eventId, final CharSequence widgetName) {
        if (TextUtils.isEmpty(widgetName)) {
            Logger.d("VivoDataReportHelper", "reportAppWidgetListClickEvent,but appwidgetName == null!");
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("pendant_name", widgetName.toString());
                TraceEvent event = new TraceEvent(eventId, 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * An empty or null title stops here; otherwise the title, the caller's page type and the table
     * type captured on this thread are sent.
     */
    public void reportTitleClick(final String eventId, final CharSequence title, final int pageType) {
        if (TextUtils.isEmpty(title)) {
            Logger.d("VivoDataReportHelper", "title is null");
            return;
        }

        int currentTableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("con_name", title.toString());
                eventJson.put("con_type", pageType+"");
                eventJson.put("table_type", String.valueOf(currentTableType));
                TraceEvent event = new TraceEvent(eventId, 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends the names and packages listed on the drawer page or in QuadeTix mode, chosen by the
     * caller's fromPage.
     */
    public void reportWidgetListEvents(final String eventId, final int fromPage) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                VersionedList<AppInfo> appInfos = new VersionedList<>();
                List<AppWidgetProviderInfo> pendantInfos = Collections.emptyList();
                int tabPos = -1;
                // fromPage 2 takes all apps from QuadeTixManager and is treated as tab 0; fromPage
                // 1 reads the drawer tab; any other value leaves both sources empty.
                if (fromPage == 2) {
                    appInfos = QuadeTixManager.getInstance().getAllAppsList();
                    tabPos = 0;
                } else if (fromPage == 1) {
                    if (null != Launcher.getLauncher() && null != Launcher.getLauncher().getDrawerPanel()) {
                        TabLayout tabLayout = Launcher.getLauncher().getDrawerPanel().getTabLayout();
                        if (tabLayout != null) {
                            tabPos = tabLayout.getSelectedTabPosition();
                        }
                    }
                    // Tab 0 lists the model's app items and tab 1 lists the installed widget
                    // providers from AppWidgetManager.
                    if (tabPos == 0) {
                        LauncherModel provider = LauncherModel.getInstance(LauncherApplication.getContext());
                        if (null != provider) {
                            appInfos = provider.getAllAppItems();
                        }
                    } else if (tabPos == 1) {
                        pendantInfos = AppWidgetManager.getInstance(LauncherApplication.getContext()).getInstalledProviders();
                    }
                }

                Set<JSONObject> names = new HashSet<>();
                Set<JSONObject> pakcages = new HashSet<>();
                // The size is taken from the app list, so it is used only by the tab 0 loop; the
                // tab 1 loop walks the provider list itself.
                int widgetListSize = appInfos.size();
                try {
                    Map<String, String> cardsObj = new HashMap<>();
                    // Each tab returns without sending when its list is empty; when the tab is
                    // neither 0 nor 1 the event is still sent, with "[]" for both lists and no
                    // page_type.
                    if (tabPos == 0) {
                        for (int i = 0; i < widgetListSize; i++) {
                            JSONObject name = new JSONObject();
                            JSONObject pakcage = new JSONObject();
                            AppInfo info = appInfos.get(i);
                            name.put("con_name", info.getLabel());
                            pakcage.put("con_package", info.getPackageName());
                            names.add(name);
                            pakcages.add(pakcage);
                        }
                        if (names.isEmpty()) {
                            return;
                        }
                        String pageType = String.valueOf(1);
                        cardsObj.put("page_type", pageType);
                    } else if (tabPos == 1) {
                        for (AppWidgetProviderInfo pInfo : pendantInfos) {
                            JSONObject name = new JSONObject();
                            JSONObject pakcage = new JSONObject();
                            name.put("con_name", pInfo.loadLabel(LauncherApplication.getContext().getPackageManager()));
                            pakcage.put("con_package", pInfo.provider.getPackageName());
                            names.add(name);
                            pakcages.add(pakcage);
                        }
                        if (names.isEmpty()) {
                            return;
                        }
                        String pageType = String.valueOf(2);
                        cardsObj.put("page_type", pageType);
                    }
                    // Names and packages are sent as two separate JSON-set strings, so an entry in
                    // one is not paired by position with an entry in the other.
                    cardsObj.put("con_name", names.toString());
                    cardsObj.put("con_package", pakcages.toString());
                    cardsObj.put("from_type", String.valueOf(fromPage));
                    addTableType(cardsObj);

                    TraceEvent event = new TraceEvent(eventId, 1, cardsObj);
                    dataReport.onTraceDelayEvent(event);
                } catch (Exception e) {
                    Logger.d("VivoDataReportHelper", "", e);
                }
            }
        });
    }

    /**
     * Nothing is queued for an empty or null app name.
     */
    public void reportAppNameEvent(final String eventId, final String appName) {
        if (!TextUtils.isEmpty(appName)) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                    Map<String, String> cardsObj = new HashMap<>();
                    cardsObj.put("app_name", appName);
                    addTableType(cardsObj);
                    TraceEvent event = new TraceEvent(eventId, 1, cardsObj);
                    dataReport.onTraceDelayEvent(event);
                }
            });
        }
    }

    /**
     * icon_type is "1" for non-system icons and "0" for system ones.
     */
    public void reportDialogIconClick(final String eventId, final boolean isSystem) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDialogClickEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("icon_type", !isSystem ? "1" : "0");
                TraceEvent event = new TraceEvent(eventId, 2, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends ons_type and icon type; only the one event id checked below also gets table_type.
     */
    public void reportDialogClick(final String eventId, final boolean isOnsType, final int iconType) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportDialogClickEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("ons_type", isOnsType ? "2" : "1");
                eventJson.put("icon_type", "" + iconType);
                if ("002|002|01|097".equals(eventId)) {
                    int currentTableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
                    eventJson.put("table_type", String.valueOf(currentTableType));
                }
                TraceEvent event = new TraceEvent(eventId, 2, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Posted to AsyncExecutor's handler instead of the executor, and the caller's effectType is
     * used directly as the event mode.
     */
    public void reportDesktopStyleClickDelayed(final String eventId, final int effectType) {
        AsyncExecutor.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportStateChangeEvent: " + eventId);
                TraceEvent event = new TraceEvent(eventId, effectType, null);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends icon_type 1 when normal icons are applied and 0 otherwise.
     */
    public void reportLayoutTypeApply(final String eventId, final boolean normalIcon) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportLayoutTypeApplyEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                eventJson.put("icon_type", "" + (normalIcon ? 1 : 0));
                TraceEvent event = new TraceEvent(eventId, 2, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * The table type is captured on the calling thread and added to a copy of the caller's map.
     */
    public void reportEntranceEvent(final String eventId, final boolean isOnsType, final Map<String, String> keyPair) {
        int tableType = LauncherEnvironmentManager.getInstance().isSecondDesktop() ? 2 : 1;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                // The copy keeps the caller's map unchanged; table_type replaces any table_type
                // the caller put in it.
                Map<String, String> eventJson = new HashMap<>(keyPair);
                Launcher launcher = Launcher.getLauncher();
                // This build has no entrance controller, so from_entrance is left out, as it was
                // whenever the controller was missing.
                eventJson.put("table_type", String.valueOf(tableType));
                TraceEvent event = new TraceEvent(eventId, isOnsType ? 2 : 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Same per-package checks as reportAppStoreExposure, but the scan covers only the folder page
     * that is showing.
     */
    public void reportFolderAppExposures(FolderPagedView folderView) {
        if (!isAppStoreReported()) {
            reportFolderAppExposure(folderView, "com.evmerel.appstore");
            reportFolderAppExposure(folderView, "com.vivo.appstore");
        }

        if (!isWalletReported()) {
            reportFolderAppExposure(folderView, "com.vivo.wallet");
        }

        if (!isGameReported()) {
            reportFolderAppExposure(folderView, "com.vivo.game");
        }

        if (!isBrowserReported()) {
            reportFolderAppExposure(folderView, "com.vivo.browser");
        }

        if (!isVideoPlayerReported()) {
            reportFolderAppExposure(folderView, "com.android.VideoPlayer");
        }
    }

    /**
     * Sends a single event with no parameters, stamped with the current time.
     */
    public void reportStateChange(final String eventId) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportStateChangeEvent: " + eventId);
                String date = String.valueOf(System.currentTimeMillis());
                SingleEvent event = new SingleEvent(eventId, date, date, null);
                dataReport.onSingleDelayEvent(event);

            }
        });
    }

    /**
     * Reads the table type from the system setting rather than the environment manager: a stored 1
     * gives "2", while 0 or a missing setting gives "1".
     */
    public void addDesktopType(Map<String, String> data) {
        int isHiSceenEnable = Settings.System.getInt(LauncherApplication.getContext().getContentResolver(),
                "current_desktop_type", 0);
        int desktopType = isHiSceenEnable == 1 ? 2 : 1;
        data.put("table_type", String.valueOf(desktopType));
    }

    /**
     * Sends a parameterless trace event with mode 1 on the serial executor.
     */
    public void reportInterceptEvent(final boolean aThrough, final String eventId) {
        AsyncExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                TraceEvent event = new TraceEvent(eventId, 1, null);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }

    /**
     * Sends a single event whose only value is table_type.
     */
    public void reportStateChangeWithDate(final String eventId, final boolean infinityStatus) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportStateChangeEvent: " + eventId);
                String date = String.valueOf(System.currentTimeMillis());
                Map<String, String> infJson = new HashMap<>();
                addTableType(infJson);
                SingleEvent event = new SingleEvent(eventId, date, date, infJson);
                dataReport.onSingleDelayEvent(event);

            }
        });
    }

    /**
     * Sends one integer value and table_type as a single event with the current timestamp.
     */
    public void reportStateChangeWithValue(final String eventId, final String keyName, final int value) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "reportStateChangeEvent: " + eventId);
                String date = String.valueOf(System.currentTimeMillis());
                Map<String, String> infJson = new HashMap<>();
                infJson.put(keyName, String.valueOf(value));
                addTableType(infJson);
                SingleEvent event = new SingleEvent(eventId, date, date, infJson);
                dataReport.onSingleDelayEvent(event);

            }
        });
    }

    /**
     * Reports an app package action with drag position, move or add type and source.
     */
    public void reportAppPackageEvent(final String eventId, final String appPageckage, final String appName, final int fromPos, final boolean isMove) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("VivoDataReportHelper", "onTraceDelayEvent eventid = " + eventId);
                Map<String, String> eventJson = new HashMap<>();
                addTableType(eventJson);
                eventJson.put("con_name", appPageckage);
                eventJson.put("con_package", appName);
                eventJson.put("drag", String.valueOf(fromPos));
                eventJson.put("con_type", isMove ? String.valueOf(2) : String.valueOf(1));
                // The source is 1 outside QuadeTix mode and 2 inside it, read when the task runs
                // rather than when it is posted.
                eventJson.put("from_type", !LauncherApplication.isQuadeTixMode()  ?
                        String.valueOf(1) : String.valueOf(2));
                Logger.d("VivoDataReportHelper", appPageckage + ", " + appName);
                TraceEvent event = new TraceEvent(eventId, 1, eventJson);
                dataReport.onTraceDelayEvent(event);
            }
        });
    }
}
