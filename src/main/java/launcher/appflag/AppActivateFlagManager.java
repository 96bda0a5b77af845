/*
 * Tracks newly installed apps and decides whether their launcher icons carry an activate flag,
 * clearing the flag once usage statistics show the app has been opened. Components are added to a
 * shared static pending list. On Activity resume a check task is scheduled on the data worker
 * thread. It compares recent usage stats with each package's first install time and posts
 * UI-thread work that resets the icon flag and drops the component from the list. The white-list
 * item "appFlagSwitch" feeds switchEnabled, which isActivatable and shouldShowIcon consult.
 * Per-package flags can also be collected into a concurrent map and handed out once.
 */
package launcher.appflag;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.whitelist.WhiteListManager;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.collection.VersionedList;
import whitelist.WhiteListMap;

import log2.Logger;

import sysutil.SystemServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 新安装app管理类
 */
public final class AppActivateFlagManager implements WhiteListManager.WhiteListListener, Launcher.ActivityLifecycleListener {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed object.
     */
    private static volatile AppActivateFlagManager instance;
    /**
     * Components still waiting for their first launch after install; static and shared across
     * threads, with additions, removals and clearing synchronized on the singleton instance.
     */
    private static ArrayList<ComponentName> newInstalledApps = new ArrayList<>();
    /**
     * Content provider that getAppSource queries for a package's install source.
     */
    private static final Uri SOURCE_INFO_URI = Uri.parse("content://com.vivo.abe.configlist.provider/sourceinfo");

    /**
     * Built on the first call to getDefaultIcon and reused afterwards.
     */
    private Drawable defaultIcon = null;
    private UsageStatsManager usageStatsManager = null;
    /**
     * Wall-clock millis of the last Activity pause; -1 until then, which makes the check task look
     * back one day instead.
     */
    private long lastCheckTime = -1;

    /**
     * Set only by refreshSwitch; decides whether items with install type 1 may show a flag.
     */
    private boolean switchEnabled = false;  // 开关，默认关闭

    /**
     * Package name to activate flag, filled by collectActivateFlags; a later put for the same
     * package overwrites the earlier one.
     */
    private ConcurrentHashMap<String, Integer> pendingFlags = new ConcurrentHashMap<>();

    /**
     * Registers for changes to "appFlagSwitch" only when a white-list manager exists; otherwise no
     * registration happens.
     */
    private AppActivateFlagManager() {
        usageStatsManager = SystemServices.getUsageStatsManager();

        if (LauncherEnvironmentManager.getInstance().getWhiteListManager() != null) {
            LauncherEnvironmentManager.getInstance().getWhiteListManager().registerListener("appFlagSwitch", this);
        }
    }

    /**
     * The mood cube's item on the desktop, or null when it has none; kept current by the style
     * manager.
     */
    public volatile ItemInfo2 pelsaLiaItem;

    public void setPelsaLiaItem(ItemInfo2 item) {
        this.pelsaLiaItem = item;
    }

    public ItemInfo2 getPelsaLiaItem() {
        return pelsaLiaItem;
    }

    /**
     * Double-checked locking: the unsynchronized read is the fast path, and the second check
     * inside the lock stops two threads from each creating an instance.
     */
    public static AppActivateFlagManager getInstance() {
        if (null == instance) {
            synchronized (AppActivateFlagManager.class) {
                if (null == instance) {
                    instance = new AppActivateFlagManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the "source" column of the first matching row, or "" when there is no row or the
     * query throws; the cursor is closed in every case.
     */
    public static String getAppSource(Context context, String pkgName) {
        String appSource = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SOURCE_INFO_URI, new String[]{"packageName", "source"},
                    "packageName = ?", new String[] {pkgName}, null);
            if (null != cursor && cursor.moveToNext()) {
                appSource = cursor.getString(cursor.getColumnIndexOrThrow("source"));
            }
        } catch (Exception e) {
            Logger.error("Launcher.AppActivateFlagManager", "queryAppSource ： ", e);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        return appSource;
    }

    /**
     * A null context or app does nothing. With ignoreMax, only the activate flag is zeroed and the
     * install type is left alone. Otherwise install type becomes 0 when the source matches the
     * fixed installer package or the attribute is already loaded, and 1 in all other cases.
     */
    public static void applyActivateFlag(Context context, AppInfo appInfo, boolean ignoreMax) {
        if (context == null || appInfo == null) {
            return;
        }
        if (ignoreMax) {
            appInfo.getAttribute().setActivateFlag(0);
        } else {
            String appSource = getAppSource(context, appInfo.getPackageName3());
            if ((null != appSource && appSource.equals("com.vivo.easyshare")) || appInfo.getAttribute().isLoaded()) {  // 安装来源是快传，或已加载过
                appInfo.getAttribute().setInstallType(0);
            } else {  // 非快传，未加载过
                appInfo.getAttribute().setInstallType(1);
            }
        }
    }

    private static ArrayList getNewInstalledApps() {
        return newInstalledApps;
    }

    private static AppActivateFlagManager peekInstance() {
        return instance;
    }

    /**
     * Duplicates are ignored, so each component appears at most once in the pending list.
     */
    public void addNewInstalledApp(ComponentName app) {
        synchronized (instance) {
            if (!getNewInstalledApps().contains(app)) {
                getNewInstalledApps().add(app);
            }
        }
    }

    /**
     * Snapshots the activate flag of each non-null app in the model into pendingFlags, keyed by
     * package name; apps sharing a package leave only the last one's flag.
     */
    public void collectActivateFlags(Context context) {
        if (context == null) {
            return;
        }
        VersionedList<AppInfo> apps = LauncherModel.getInstance(context).getAppItems();
        for (int index = 0, size = apps.size(); index < size; ++index) {
            AppInfo app = apps.get(index);
            if (app != null) {
                pendingFlags.put(app.getPackageName3(), app.getAttribute().getActivateFlag());
            }
        }
    }

    public void clearNewInstalledApps() {
        synchronized (instance) {
            getNewInstalledApps().clear();
        }
    }

    /**
     * Builds once: a bitmap sized from the icon_selected_width dimension, filled with a rounded
     * rectangle of corner radius 180 px (60 * 3.0) in the easyswitch_icon_bg colour.
     */
    public Drawable getDefaultIcon() {
        if (defaultIcon == null) {
            Resources res = LauncherApplication.getInstance().getResources();
            int width = res.getDimensionPixelSize(R.dimen.icon_selected_width);
            int height = res.getDimensionPixelSize(R.dimen.icon_selected_width);
            Bitmap defaultBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int bgColor = res.getColor(R.color.easyswitch_icon_bg, null);
            float radius = 60 * 3.0f;
            Canvas canvas = new Canvas();
            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(bgColor);
            canvas.setBitmap(defaultBg);
            canvas.drawRoundRect(0, 0, width, height, radius, radius, bgPaint);
            defaultIcon = new CopyableBitmapDrawable(res, defaultBg);
        }
        return defaultIcon;
    }

    /**
     * Hands the collected flags out once: copies into a new map and empties pendingFlags, so a
     * second call without another collection returns an immutable empty map.
     */
    public Map<String, Integer> takeActivateFlags() {
        if (pendingFlags.isEmpty()) {
            return Collections.emptyMap();
        }
        HashMap<String, Integer> flags = new HashMap<>();
        flags.putAll(pendingFlags);
        pendingFlags.clear();
        return flags;
    }

    public void refreshSwitch() {
        WhiteListMap appFlagSwitch = LauncherEnvironmentManager.getInstance().getWhiteListManager()
                .findWhiteListItem("appFlagSwitch");
        // Enabled only when the item exists and its "switch" value is exactly "true"; a missing
        // item or any other value disables it.
        switchEnabled = appFlagSwitch != null && "true".equals(appFlagSwitch.getValue("switch"));
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    /**
     * Synchronized like the other list changes, since the check task's UI posts also remove
     * entries.
     */
    public void removeNewInstalledApp(ComponentName app) {
        synchronized (instance) {
            getNewInstalledApps().remove(app);
        }
    }

    /**
     * Same rules as isActivatable, applied to plain values. For example, kind 1 with the switch on
     * and count 2 passes, kind 1 with the switch off never passes, and any other kind needs count
     * 1. Item type 31 always hides the icon, and nothing shows unless isAnimDisabled returns true.
     */
    public boolean shouldShowIcon(int attributeKind, int itemType, int attributeCount) {
        boolean isShow = attributeKind != 1 && attributeCount == 1;
        if (attributeKind == 1
                && AppActivateFlagManager.getInstance().isSwitchEnabled()) {
            isShow = attributeCount == 2;
        } else if (attributeKind == 1
                && !AppActivateFlagManager.getInstance().isSwitchEnabled()) {
            isShow = false;
        }
        if (itemType == 31) {
            isShow = false;
        }
        if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Null, order index -120, and, in drawer style, an unavailable AppInfo return false at once.
     * Install type 1 then needs the switch on and attribute count 2; any other type needs count 1.
     * Item type 31, order index -101, or isAnimDisabled returning false all force false. Example:
     * type 1, switch on, count 1 gives false.
     */
    public boolean isActivatable(ItemInfo2 itemInfo) {
        if (itemInfo == null) return false;
        if (itemInfo.getOrderIndex() == -120L) {
            return false;
        }
        if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            if (itemInfo instanceof AppInfo && !((AppInfo) itemInfo).isAvailable()) {
                return false;
            }
        }
        boolean isShow = itemInfo.getInstallType() != 1 && itemInfo.getAttributeCount() == 1;
        if (itemInfo.getInstallType() == 1
                && AppActivateFlagManager.getInstance().isSwitchEnabled()) {
            isShow = itemInfo.getAttributeCount() == 2;
        } else if (itemInfo.getInstallType() == 1
                && !AppActivateFlagManager.getInstance().isSwitchEnabled()) {
            isShow = false;
        }
        if (itemInfo.getType() == 31) {
            isShow = false;
        }
        if (itemInfo.getOrderIndex() == -101L) {
            isShow = false;
        }
        if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Re-applies flags using the current switchEnabled; refreshSwitch is not called here.
     */
    @Override
    public void onItemChanged(WhiteListMap whiteListMap) {
        Logger.d("Launcher.AppActivateFlagManager", "need changed app activate flag.");
        updateItemFlags();
    }

    /**
     * Does nothing without a running Launcher that has a handler. Each cached AppInfo with install
     * type 1 and a nonzero attribute count gets a cloned attribute, adjusted when the switch is
     * on, and the icon update is posted to the UI handler; the item's own attribute stays
     * untouched.
     */
    private void updateItemFlags() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        int count = model.getItemCache().size();
        boolean showNum = AppActivateFlagManager.getInstance().isSwitchEnabled();
        for (int i = 0; i < count; ++i) {
            ItemInfo2 item = model.getItemCache().valueAt(i);
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;
                int attributeKind = appInfo.getInstallType();
                int attributeCount = appInfo.getAttributeCount();
                if (attributeKind == 1 && attributeCount != 0) {
                    final ItemAttribute attribute = appInfo.getAttribute().clone();
                    if (showNum) {
                        long order = appInfo.getOrderIndex();
                        // Example: order 5 with count 1 becomes flag 2, and order -3 with count 2
                        // becomes flag 1; every other combination keeps the cloned flag.
                        if (order >= 0 && attributeCount == 1) {
                            attribute.setActivateFlag(2);
                        } else if (order < 0 && attributeCount == 2) {
                            attribute.setActivateFlag(1);
                        }
                    }
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The icon is read when the runnable runs on the handler's thread, so
                            // an icon that is gone by then is skipped.
                            if (appInfo.getItemIcon() != null) {
                                appInfo.getItemIcon().canAcceptDrop(appInfo, attribute);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    /**
     * Dropping the list on destroy means apps still pending lose tracking for the rest of the
     * process unless added again.
     */
    @Override
    public void onActivityDestroy() {
        clearNewInstalledApps();
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityPaused() {
        // Marks the start of the next check window, so only usage after this pause counts.
        lastCheckTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed() {
        // Skipped while the environment is loading or no Launcher exists; otherwise the check is
        // rescheduled on every resume.
        if (Launcher.getInstance() == null || LauncherEnvironmentManager.getInstance().isLoading()) {
            return;
        }
        registerCheckTask();
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityStopped() {
    }

    /**
     * Items without a component are ignored. Icon reset and persistence always run on the main
     * thread: directly when already there, otherwise through runOnUiThread, and not at all when no
     * Launcher exists.
     */
    public void applyItemFlag(final ItemInfo2 item) {
        if (item == null) {
            return;
        }
        if (item.getComponent2() == null) {
            return;
        }
        if (LauncherUtilities.isMainThread()) {
            resetIconFlag(item);
            persistItemFlag(item);
        } else {
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetIconFlag(item);
                        persistItemFlag(item);
                    }
                });
            }
        }
    }

    /**
     * Acts only in drawer style and only for AppInfo. An unavailable app is redirected to the
     * model's entry with the same component and user. An available app whose icon matches its
     * presenter info only has its icon reset. Otherwise a clone with flag 0 (when the count is
     * nonzero) is written through updateAllAppAttribute.
     */
    public void persistItemFlag(ItemInfo2 item) {
        if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;
                if (!appInfo.isAvailable()) {
                    final AppInfo app = LauncherModel.getInstance(LauncherApplication.getInstance()).findAppItem(appInfo.getComponent2(), appInfo.getAttribute().getUser());
                    if (app != null) {
                        resetIconFlag(app);
                    }
                } else {
                    if (appInfo.getItemIcon() != null && ((AppIcon) appInfo.getItemIcon()).matchesPresenterInfo(appInfo, appInfo.getAttribute())) {
                        resetIconFlag(appInfo);
                    } else {
                        int attributeCount = item.getAttributeCount();
                        ItemAttribute attribute = item.getAttribute().clone();
                        if (attributeCount != 0) {
                            attribute.setActivateFlag(0);
                        }
                        appInfo.updateAllAppAttribute(LauncherApplication.getInstance(), attribute);
                    }
                }
            }
        }
    }

    /**
     * Hands a clone with flag 0 to the icon's canAcceptDrop without changing the item's own
     * attribute; a count of 0 skips everything.
     */
    private void resetIconFlag(ItemInfo2 item) {
        int attributeCount = item.getAttributeCount();
        if (attributeCount != 0) {
            ItemAttribute attribute = item.getAttribute().clone();
            attribute.setActivateFlag(0);
            ItemIcon icon = item.getItemIcon();
            if (icon != null) {
                icon.canAcceptDrop(item, attribute);
            }
        }
    }

    /**
     * Runs on the data worker thread. It finds packages used since the last check and opened after
     * install, then posts UI work for each matching pending component that clears its flag and
     * removes it from the pending list.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (getNewInstalledApps().isEmpty()) {
                Logger.d("Launcher.AppActivateFlagManager", "mNewInstalledApps is empty");
            } else if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                // First pass with no recorded pause: the window starts one day before now.
                if (lastCheckTime == -1) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    lastCheckTime = cal.getTimeInMillis();
                }
                // Local copies keep the time window fixed for the whole pass and let UI-thread
                // removals from the shared list proceed while this loop iterates its snapshot.
                long mLastCheckTime = lastCheckTime;
                final ArrayList<ComponentName> list = new ArrayList<ComponentName>();
                list.addAll(getNewInstalledApps());
                long now = System.currentTimeMillis();
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, mLastCheckTime, now);
                // With no stats the pass ends and every component stays pending until the next
                // resume.
                if (null == stats || stats.isEmpty()) {
                    return;
                }
                for (UsageStats usageStats : stats) {
                    // Entries whose last use is at or before the window start are skipped.
                    if (usageStats.getLastTimeUsed() <= mLastCheckTime) {
                        continue;
                    }
                    try {
                        PackageInfo packageInfo = Launcher.getInstance().getPackageManager().getPackageInfo(usageStats.getPackageName(), 0);
                        // getPackageInfo throws for an unknown package; the catch below logs it
                        // and moves on to the next stats entry.
                        if (packageInfo.firstInstallTime > usageStats.getLastTimeUsed()) {// 未被打开过
                            continue;
                        }
                        // Matches on package name only, so every pending component of that package
                        // gets its own UI post.
                        for (int index = list.size() - 1; index >= 0; --index) {
                            final ComponentName componentName = list.get(index);
                            if (componentName != null) {
                                if (componentName.getPackageName().equals(usageStats.getPackageName())) {
                                    Launcher.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
                                            int count = model.getItemCache().size();
                                            for (int i = 0; i < count; ++i) {
                                                ItemInfo2 item = model.getItemCache().valueAt(i);
                                                if (item instanceof AppInfo) {
                                                    final AppInfo appInfo = (AppInfo) item;
                                                    // A component leaves the pending list only when its
                                                    // item passes isActivatable; otherwise it stays for
                                                    // a later check.
                                                    if (componentName.equals(appInfo.getComponent2()) && isActivatable(appInfo)) {
                                                        applyItemFlag(appInfo);
                                                        synchronized (AppActivateFlagManager.peekInstance()) {
                                                            getNewInstalledApps().remove(componentName);
                                                        }
                                                    }
                                                }
                                            }
                                            // In drawer style the all-apps list is scanned as
                                            // well, and matches are persisted through
                                            // persistItemFlag.
                                            if (LauncherEnvironmentManager.getInstance().isDrawerStyle()) {
                                                VersionedList<AppInfo> apps = model.getAllAppViewItemList();
                                                for (int i = 0, size = apps.size(); i < size; ++i) {
                                                    AppInfo appInfo = apps.get(i);
                                                    if (appInfo != null && componentName.equals(appInfo.getComponent2()) && isActivatable(appInfo)) {
                                                        persistItemFlag(appInfo);
                                                        synchronized (AppActivateFlagManager.peekInstance()) {
                                                            getNewInstalledApps().remove(componentName);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("Launcher.AppActivateFlagManager", "exception : ", e);
                    }
                }
            }
        }
    };

    public void registerCheckTask() {
        // Cancelling first keeps at most one check queued on the worker thread, however often
        // resume fires.
        DataWorkerThread.getInstance().cancelCallback(checkRunnable);
        DataWorkerThread.getInstance().post(checkRunnable);
    }

    // The names other callers use.

    public static String getInstallerPackageName(Context context, String pkgName) {
        // Returns the same source value as getAppSource.
        return getAppSource(context, pkgName);
    }

    public static String getActivatedPackageFlag(Context context, String pkgName) {
        // Returns the same source value as getAppSource.
        return getAppSource(context, pkgName);
    }

    public boolean shouldShowActivateFlag(ItemInfo2 itemInfo) {
        // Same result as isActivatable.
        return isActivatable(itemInfo);
    }

    /**
     * The collected flags, left in place (takeActivateFlags hands them out and clears them).
     */
    public Map<String, Integer> getActivateFlags() {
        // Copies the current map without clearing it, unlike takeActivateFlags.
        return new HashMap<>(pendingFlags);
    }
}
