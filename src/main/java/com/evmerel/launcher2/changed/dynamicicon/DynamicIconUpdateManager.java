/*
 * Keeps the icons of the packages that DynamicIconBase marks as dynamic (calendar, clock and
 * weather components) in step with the clock and with weather data broadcasts. One shared instance
 * is registered as a broadcast receiver, and onReceive turns each action into a runnable that is
 * posted to RequestChangedExecutor or scheduled through AppExecutors. Those runnables reload the
 * package's activity drawables in IconManager and match them by component against the items from
 * collectItems. For each match they store a fresh bitmap in a cloned attribute and rebind the icon
 * views. An item that cannot be redrawn at once is flagged fromDefault; the resume, blur and
 * onUpdateDynamicIcon passes later redraw only flagged items unless forced, and the static date
 * fields make calendar work run once per date change.
 */
package com.evmerel.launcher2.changed.dynamicicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import app.launcher.changed.ChangedManager;
import app.launcher.changed.RequestChangedExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import dynamic.CalendarIconManager;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;

import app.workspace.CellPresenter;

import app.servicecard.ServiceItemInfo;

import app.launcher.LauncherModel;

import app.collection.VersionedList;

import app.launcher.compat.LauncherAppsCompat2;

import app.uninstall2.AppExecutors;

import icon.IconProcessUtil;

import app.lormera.LauncherAppRequest;

import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;

import launcher.upslide.UpSlideServiceManager;

/**
 * Acts both as the broadcast receiver and as a Launcher lifecycle listener. Of the lifecycle
 * callbacks, only onActivityResumed does real work; the started and stopped callbacks only log,
 * and the rest are empty.
 */
public final class DynamicIconUpdateManager extends BroadcastReceiver implements Launcher.ActivityLifecycleListener {
    private static final String TAG = "Launcher.DynamicIconUpdateManager";

    /**
     * These hold the last date seen by onReceive: day of month, month counted 1 to 12, year, and
     * DAY_OF_WEEK (1 is Sunday through 7 is Saturday). They start at 0, so the first time
     * broadcast always differs from them and triggers the calendar update.
     */
    public static int currentDate = 0;
    public static int currentMonth = 0;
    public static int currentYear = 0;
    public static int currentWeek = 0;

    /**
     * 响应天气数据变更的延迟Runnable
     */
    public Runnable pendingWeatherRunnable;

    /**
     * An inner class.
     * Design as inner class to lazy initialize
     */
    public static class InstanceHolder {
        /**
         * The JVM builds this when InstanceHolder is first loaded, which happens on the first
         * getInstance call. Class initialisation runs once, so concurrent first calls still share
         * one instance.
         */
        public static DynamicIconUpdateManager instance = new DynamicIconUpdateManager();
    }

    /**
     * Get instance
     * @return instance
     */
    public static DynamicIconUpdateManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The constructor is private, so the holder's object is the only instance. registerReceiver
     * and unregisterReceiver both pass getInstance(), which lets the two calls pair up on the same
     * receiver.
     */
    private DynamicIconUpdateManager() {
    }

    /**
     * 刷新当前屏和Hotseat的图标
     */
    public void refreshPresenters() {
        // Only the workspace's current page and the hotseat are refreshed; other pages and
        // all-apps are left alone. A null launcher, workspace, layout or presenter ends that
        // branch silently.
        final Launcher launcher = Launcher.getInstance();
        if (null == launcher) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (null != workspace) {
            CellLayout cellLayout = workspace.getCurrentScreen();
            if (null != cellLayout) {
                // The cast assumes that the current page's presenter is a CellPresenter.
                CellPresenter cellPresenter = (CellPresenter) cellLayout.getPresenter();
                if (null != cellPresenter) {
                    cellPresenter.refreshItems();
                }
            }
        }
        Hotseat hotseat = launcher.getHotseat();
        if (null != hotseat) {
            HotseatCellLayout hotseatContent = hotseat.getContent();
            if (null != hotseatContent) {
                CellPresenter hotseatPresenter = hotseatContent.getPresenter();
                if (null != hotseatPresenter) {
                    hotseatPresenter.refreshItems();
                }
            }
        }
    }

    /**
     * Notify QuadeTix Update.
     *
     * @param pkgName The package name of changed App
     * @param user The user
     */
    public void notifyQuadeTixUpdate(String pkgName, UserHandleCompat user) {
        // Any exception from the launcher call is logged and swallowed, so the executor runnables
        // that end with this notification are not aborted by it.
        try {
            Launcher launcher = Launcher.getInstance();
            if (null != launcher) {
                Logger.d(TAG, "notifyQuadeTixUpdateDynamicIcon " + pkgName);
                // A null user falls back to the current process user before its handle is passed
                // on.
                if (null == user) {
                    user = UserHandleCompat.getMyUser();
                }
                launcher.notifyAppIconUpdate(pkgName, user.getUserHandle());
            } else {
                Logger.d(TAG, "launcher = null");
            }
        } catch (Exception e) {
            Logger.e(TAG, "notifyQuadeTixUpdateDynamicIcon e : ", e);
        }
    }

    /**
     * resume时更新桌面和所有应用里的动态图标
     *
     * @param forceUpdate Force update.
     */
    public void updateAppsOnResume(boolean forceUpdate) {
        Logger.d(TAG, "onResumeUpdateAppsDynamicIcon");
        // An item qualifies when its package is dynamic and it is either flagged fromDefault (an
        // update that was deferred) or forceUpdate is true. Example: a clock tick during workspace
        // loading sets fromDefault; the next resume with forceUpdate false posts that item's
        // redraw and clears the flag, so the following resume skips it.
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());

        // 更新桌面动态图标
        VersionedList<AppInfo> appItems = model.getAppItems();
        for (int i = 0; i < appItems.size(); i++) {
            final AppInfo appInfo = appItems.get(i);
            if (appInfo == null) {
                continue;
            }
            if (DynamicIconBase.isDynamicPackage(appInfo.getPackageName3())
                    && (appInfo.isFromDefault() || forceUpdate)) {
                ItemIcon oldIcon = appInfo.getItemIcon();
                if (oldIcon instanceof AppIcon) {
                    Logger.d(TAG, "onResumeUpdateAppsDynamicIcon update icon change, item : " + appInfo.getTitle());
                    ((AppIcon) oldIcon).postIconUpdate(appInfo, appInfo.getAttribute());
                    // The flag is cleared only when the icon was an AppIcon and an update was
                    // posted. Items without such an icon stay flagged and are retried on later
                    // passes.
                    appInfo.setFromDefault(false);
                }
            }
        }

        // 更新桌面所有应用里的图标
        if (LauncherEnvironmentManager.getInstance().isDynamicAllAppsEnabled()) {
            VersionedList<AppInfo> allItems =
                    LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList();
            for (int i = 0; i < allItems.size(); i++) {
                final AppInfo appInfo = allItems.get(i);
                if (appInfo == null) {
                    continue;
                }
                if (DynamicIconBase.isDynamicPackage(appInfo.getPackageName3())
                        && (appInfo.isFromDefault() || forceUpdate)) {
                    ItemIcon oldIcon = appInfo.getItemIcon();
                    if (oldIcon instanceof AppIcon) {
                        AppIcon oldAppIcon = (AppIcon) oldIcon;
                        // The redraw is posted only if the icon still matches this info and
                        // attribute. Otherwise the item stays flagged for a later pass.
                        if (oldAppIcon.matchesPresenterInfo(appInfo, appInfo.getAttribute())) {
                            Logger.d(TAG, "onResumeUpdateAppsDynamicIcon update allapp icon change, item : "
                                    + appInfo.getTitle());
                            oldAppIcon.postIconUpdate(appInfo, appInfo.getAttribute());
                            appInfo.setFromDefault(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether a blur view covers the home screen.
     */
    private boolean blurShowing = false;

    /**
     * While a blur covers the home screen its dynamic icons cannot be seen; once it goes away the
     * first screen's dynamic icons are refreshed so they catch up.
     */
    public void setBlurShowing(boolean showing) {
        // Only a change from showing to hidden triggers the forced first-screen refresh. Repeated
        // calls with false, or any call with true, only record the state.
        boolean wasShowing = blurShowing;
        blurShowing = showing;
        if (wasShowing && !showing) {
            onUpdateDynamicIcon(true, true);
        }
    }

    /**
     * update dynamic icon in workspace and all apps.
     */
    public void onUpdateDynamicIcon(boolean isForceRefresh, boolean isFirstScreen) {
        // Items are split into two disjoint sets: first-screen items, which are hotseat items or
        // desktop items on the page at index 0, and all others. A call with isFirstScreen true
        // touches only the first set. A call with false touches only the second set plus all-apps.
        // Calling both covers every item once.
        Logger.d(TAG, "onUpdateDynamicIcon   " + "isForceRefresh: " + isForceRefresh + ", isFirstScreen: " + isFirstScreen);
        if (Launcher.getInstance() == null || Launcher.getInstance().getWorkspace() == null) {
            return;
        }
        LauncherModel model =
                LauncherModel.getInstance(LauncherApplication.getInstance());
        // The id of the workspace page at index 0 defines the first screen, not the page currently
        // shown.
        long screenId = Launcher.getInstance().getWorkspace().getScreenIdAt(0);
        Logger.d(TAG, "screenId : " + screenId);
        VersionedList<AppInfo> appItems = model.getAppItems();
        for (int i = 0; i < appItems.size(); i++) {
            final AppInfo appInfo = appItems.get(i);
            if (appInfo == null) {
                continue;
            }
            if (DynamicIconBase.isDynamicPackage(appInfo.getPackageName3())) {
                if (isFirstScreen) {
                    Logger.d(TAG, "screenId getContainer: " + appInfo.getOrderIndex() + ", getScreenId: " + appInfo.getScreenId());
                    // -101: Hotseat, -100: 桌面
                    if (appInfo.getOrderIndex() != -101L
                            && !(appInfo.getOrderIndex() == -100L
                                        && appInfo.getScreenId() == screenId)) {
                        continue;
                    }
                    // Unless the refresh is forced, only items whose update was deferred are
                    // redrawn.
                    if (!appInfo.isFromDefault() && !isForceRefresh) {
                        continue;
                    }
                    ItemIcon oldIcon = appInfo.getItemIcon();
                    if (oldIcon instanceof AppIcon) {
                        Logger.d(TAG, "onUpdateDynamicIcon update icon change, item : " + appInfo.getTitle());
                        ((AppIcon) oldIcon).postIconUpdate(appInfo, appInfo.getAttribute());
                        appInfo.setFromDefault(false);
                    }
                } else {
                    // Because && binds tighter than ||, this reads as (neither hotseat nor
                    // desktop, or desktop on another page) and (flagged or forced). This is the
                    // exact complement of the first-screen test above, restricted to items that
                    // need work.
                    if ((appInfo.getOrderIndex() != -101L && appInfo.getOrderIndex() != -100L
                            || appInfo.getOrderIndex() == -100L && appInfo.getScreenId() != screenId)
                            && (appInfo.isFromDefault() || isForceRefresh)) {
                        ItemIcon oldIcon = appInfo.getItemIcon();
                        if (oldIcon instanceof AppIcon) {
                            Logger.d(TAG, "onUpdateDynamicIcon update icon change, item : " + appInfo.getTitle());
                            ((AppIcon) oldIcon).postIconUpdate(appInfo, appInfo.getAttribute());
                            appInfo.setFromDefault(false);
                        }
                    }
                }
            }
        }

        // 更新桌面所有应用里的图标
        if (LauncherEnvironmentManager.getInstance().isDynamicAllAppsEnabled()) {
            // All-apps icons are refreshed only in the non-first-screen pass, so a
            // first-screen-only call never touches them.
            if (!isFirstScreen) {
                VersionedList<AppInfo> allItems =
                        LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList();
                for (int i = 0; i < allItems.size(); i++) {
                    final AppInfo appInfo = allItems.get(i);
                    if (appInfo == null) {
                        continue;
                    }
                    if (DynamicIconBase.isDynamicPackage(appInfo.getPackageName3())
                            && (appInfo.isFromDefault() || isForceRefresh)) {
                        ItemIcon oldIcon = appInfo.getItemIcon();
                        if (oldIcon instanceof AppIcon) {
                            AppIcon oldAppIcon = (AppIcon) oldIcon;
                            if (oldAppIcon.matchesPresenterInfo(appInfo, appInfo.getAttribute())) {
                                Logger.d(TAG, "onUpdateDynamicIcon update allapp icon change, item : " + appInfo.getTitle());
                                oldAppIcon.postIconUpdate(appInfo, appInfo.getAttribute());
                                appInfo.setFromDefault(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules the weather icon refresh. It runs with no delay when the launcher has been resumed
     * and no app transition animation is running. Otherwise it waits the recents duration plus 500
     * ms, so the icons change after the animation.
     */
    public final void prepareDynamicWeatherIcon(final Context context) {
        if (Launcher.getInstance() == null) {
            return;
        }
        long delay;
        if (Launcher.getInstance().hasBeenResumed() && !LauncherTransitionController.getInstance().isAppTranAnim()) {
            delay = 0;
        } else {
            delay = UpSlideServiceManager.getInstance().getRecentsDuration() + 500;
        }
        Logger.d(TAG, "prepareDynamicWeatherIcon delay " + delay + ", appTranAnim:" + LauncherTransitionController.getInstance().isAppTranAnim());

        // The previously scheduled runnable is cancelled before a new one is stored. A burst of
        // weather broadcasts therefore collapses into the last one, which runs once after its
        // delay.
        RequestChangedExecutor.getInstance().removeCallbacks(pendingWeatherRunnable);
        pendingWeatherRunnable = new Runnable() {
            @Override
            public void run() {
                // Order matters here: the calendar manager is refreshed, then each activity's
                // drawable is reloaded in IconManager, and only then does updateDynamicWeatherIcon
                // read those drawables through getDrawable. An empty or null activity list only
                // logs, and no icons change.
                CalendarIconManager.getInstance(LauncherApplication.getInstance()).refresh();
                LauncherAppsCompat2 launcherApps =
                        LauncherAppsCompat2.getInstance(context);

                final String packageName = DynamicIconBase.WEATHER_COMPONENT.getPackageName();
                List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(packageName,
                        UserHandleCompat.getMyUser());

                if (activityInfos != null && !activityInfos.isEmpty()) {
                    Logger.d(TAG, "prepareDynamicWeatherIcon packageName:" + packageName + ",activityInfos size " + activityInfos.size());

                    for (LauncherActivityInfo activityInfo : activityInfos) {
                        IconManager.getInstance().updateIconDrawable(activityInfo);
                    }

                    updateDynamicWeatherIcon(activityInfos);
                    notifyQuadeTixUpdate(packageName, UserHandleCompat.getMyUser());
                } else {
                    Logger.d(TAG, "prepareDynamicWeatherIcon activityInfos is null");
                }
            }
        };
        // The delay computed above is applied here: 0 when the launcher is resumed and idle,
        // recents duration plus 500 ms otherwise.
        RequestChangedExecutor.getInstance().postDelayed(pendingWeatherRunnable, delay);
    }

    /**
     * register BroadcastReceiver
     *
     * @param context The context.
     */
    public void registerReceiver(final Context context) {
        // The filter covers the date, midnight, time, timezone and per-minute tick actions, which
        // drive calendar and clock icons, plus two weather actions handled by
        // prepareDynamicWeatherIcon. ACTION_TIME_TICK is delivered only to receivers registered at
        // runtime like this one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.evmerel.launcher.MIDNIGHT");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);

        //监听天气数据变更的广播
        filter.addAction("com.vivo.weather.data.change");
        filter.addAction("com.vivo.weather.ACTION_LBSCHANGE");

        // Registration uses the exported flag, so broadcasts sent by other apps, such as the
        // weather actions, can be delivered to this receiver.
        context.registerReceiver(getInstance(), filter,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * unregister BroadcastReceiver
     *
     * @param context
     */
    public void unregisterReceiver(final Context context) {
        try {
            // Unregistering a receiver that is not registered throws. The exception is logged and
            // swallowed, so an extra call does not propagate an error.
            context.unregisterReceiver(getInstance());
        } catch (Exception e) {
            Logger.e(TAG, "error", e);
        }
    }

    /**
     * Works like updateDynamicWeatherIcon, with the same delay rule as prepareDynamicWeatherIcon,
     * but runs through AppExecutors.schedule. How each match is redrawn depends on the slider mode
     * and whether the workspace is loading. The work is every activity times every collected item,
     * and an item listed more than once is updated once per listing.
     */
    public final void updateDynamicClockIcon(final List<LauncherActivityInfo> activityInfos) {
        if (Launcher.getInstance() == null) {
            return;
        }
        long delay;
        if (Launcher.getInstance().hasBeenResumed() && !LauncherTransitionController.getInstance().isAppTranAnim()) {
            delay = 0;
        } else {
            delay = UpSlideServiceManager.getInstance().getRecentsDuration() + 500;
        }
        Logger.d(TAG, "updateDynamicClockIcon delay " + delay + ", appTranAnim: " + LauncherTransitionController.getInstance().isAppTranAnim());
        AppExecutors.schedule(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() != null) {
                    try {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateDynamicClockIcon");
                        final List<AppInfo> apps = collectItems();
                        final int appCount = apps.size();
                        Logger.d(TAG, "updateDynamicIcon app count:" + apps.size() + ",activityInfosSize:" + activityInfos.size());

                        for (LauncherActivityInfo info : activityInfos) {
                            for (int i = 0; i < appCount; i++) {
                                ItemInfo2 item = apps.get(i);
                                if (item != null
                                        && item.getComponent2() != null
                                        && item.getComponent2().equals(info.getComponentName())
                                        && item.getItemIcon() != null
                                        && item.getAttribute() != null) {

                                    // The new bitmap goes into a clone that is then handed to
                                    // updateAttributeInModel, rather than being written into the
                                    // item's current attribute object in place.
                                    ItemAttribute attribute = item.getAttribute().clone();
                                    Drawable iconDrawable = IconManager.getInstance().getDrawable(item);
                                    Bitmap bitmap;
                                    // A BitmapDrawable's own bitmap is reused; any other drawable
                                    // is rendered into a new bitmap by drawableToBitmap.
                                    if (iconDrawable instanceof BitmapDrawable) {
                                        bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                                    } else {
                                        bitmap = IconProcessUtil.drawableToBitmap(iconDrawable);
                                    }
                                    attribute.setIconBitmap2(bitmap);
                                    item.updateAttributeInModel(Launcher.getInstance(),
                                            attribute);

                                    // In slider-down mode the icon is rebound at once, even while
                                    // the workspace is loading.
                                    if (LauncherEnvironmentManager.getInstance().getWorkspaceParams().isSliderDown()) {
                                        //直接处理
                                        if (Launcher.getInstance() != null) {
                                            updateItemIcon(item);
                                        }
                                    } else {
                                        //非直接处理方式
                                        if (Launcher.getInstance() != null
                                                && Launcher.getInstance().isWorkspaceLoading()) {
                                            // While the workspace is loading, the view is not
                                            // rebound; the fromDefault flag makes the next resume
                                            // or onUpdateDynamicIcon pass redraw it.
                                            item.setFromDefault(true);
                                        } else {
                                            if (Launcher.getInstance() != null) {
                                                updateItemIcon(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } catch (Exception e) {
                        // An exception stops matching for the remaining items and activities of
                        // this run and is only logged.
                        Logger.e(TAG, "updateDynamicIcon exception:" + e);
                    }
                }
            }
        }, (int)delay);
    }

    /**
     * Runs synchronously on the caller's thread, which is the executor thread in both callers.
     * Unlike the clock path, it has no delay and no workspace-loading check, and every match is
     * rebound through updateItemIcon.
     */
    public final void updateDynamicWeatherIcon(final List<LauncherActivityInfo> activityInfos) {
        if (Launcher.getInstance() == null) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateDynamicWeatherIcon");
        try {
            final List<AppInfo> apps = collectItems();
            final int appCount = apps.size();
            Logger.d(TAG, "updateDynamicWeatherIcon app count:" + apps.size());

            for (LauncherActivityInfo info : activityInfos) {
                for (int i = 0; i < appCount; i++) {
                    ItemInfo2 item = apps.get(i);

                    if (item != null
                            && item.getComponent2() != null
                            && item.getComponent2().equals(info.getComponentName())
                            && item.getItemIcon() != null
                            && item.getAttribute() != null) {

                        // This is the same clone, bitmap and model-update sequence as the clock
                        // path, so the model stores the drawable that IconManager has just
                        // reloaded.
                        ItemAttribute attribute = item.getAttribute().clone();
                        Drawable iconDrawable = IconManager.getInstance().getDrawable(item);
                        Bitmap bitmap;
                        if (iconDrawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                        } else {
                            bitmap = IconProcessUtil.drawableToBitmap(iconDrawable);
                        }
                        attribute.setIconBitmap2(bitmap);
                        item.updateAttributeInModel(Launcher.getInstance(), attribute);

                        updateItemIcon(item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "updateDynamicIcon exception:" + e);
        }
        // traceEnd sits outside the try block, so the trace section is closed even after an
        // exception.
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * update packageName activity drawable
     *
     * @param context
     * @param packageName
     */
    public void updateDynamicWeatherIconEx(final Context context, final String packageName) {
        // Packages that are not dynamic are ignored. Unlike prepareDynamicWeatherIcon, this posts
        // without delay or cancellation, skips the calendar refresh, and sends no QuadeTix
        // notification.
        Logger.d(TAG, "updateDynamicWeatherIconEx: " + packageName);
        if (!DynamicIconBase.isDynamicPackage(packageName)) {
            return;
        }
        //异步更新
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LauncherAppsCompat2 launcherApps =
                        LauncherAppsCompat2.getInstance(context);
                List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(packageName,
                        UserHandleCompat.getMyUser());

                // If the package has no launchable activities for the current user, nothing is
                // updated.
                if (activityInfos != null && !activityInfos.isEmpty()) {
                    Logger.d(TAG, "updateDynamicWeatherIconEx: " + packageName + ",activityInfosSize:" + activityInfos.size());

                    for (LauncherActivityInfo activityInfo : activityInfos) {
                        IconManager.getInstance().updateIconDrawable(activityInfo);
                    }

                    updateDynamicWeatherIcon(activityInfos);
                }
            }
        };
        RequestChangedExecutor.getInstance().post(runnable);
    }

    /**
     * Builds a new list from three sources: workspace app items, all-apps items when dynamic
     * all-apps is enabled, and suggestion shortcuts. Null entries from the model lists are copied
     * as they are, and the same component can appear in several sources, so callers check for null
     * and may update one component more than once.
     */
    public final List<AppInfo> collectItems() {
        List<AppInfo> allItems = new ArrayList<>();
        // The launcher instance is read without a null check. Every caller checks
        // Launcher.getInstance() before calling.
        LauncherModel model =
                LauncherModel.getInstance(Launcher.getInstance().getApplicationContext());
        VersionedList<AppInfo> appItems = model.getAppItems();
        final int appItemsCount = appItems.size();
        for (int i = 0; i < appItemsCount; i++) {
            AppInfo item = appItems.get(i);
            allItems.add(item);
        }

        // 桌面所有应用里的图标
        if (LauncherEnvironmentManager.getInstance().isDynamicAllAppsEnabled()) {
            if (Launcher.getInstance() != null) {
                VersionedList<AppInfo> allAppItems = LauncherModel.getInstance(
                        Launcher.getInstance().getApplicationContext()).getAllAppItems();
                final int allAppItemsCount = allAppItems.size();
                for (int i = 0; i < allAppItemsCount; i++) {
                    AppInfo item = allAppItems.get(i);
                    allItems.add(item);
                }
            }
        }

        VersionedList<ItemInfo2> shortcuts = SuggestWidgetsModel.getInstance().getShortcuts();
        if (shortcuts != null) {
            for (int i = 0; i < shortcuts.size(); i++) {
                ItemInfo2 info = shortcuts.get(i);
                // These two type checks run before the AppInfo test, so an item of either type is
                // left out even if it is also an AppInfo.
                if (info instanceof ShortcutServiceInfo) {
                    continue;
                }
                if (info instanceof ServiceItemInfo) {
                    continue;
                }
                if (info instanceof AppInfo) {
                    allItems.add((AppInfo) info);
                }
            }
        }
        return allItems;
    }

    public void updateItemIcon(final ItemInfo2 item) {
        ComponentName componentName = null;
        // The component is taken from the info currently bound to the icon's presenter. It stays
        // null when the icon, presenter or info is missing.
        if (item.getItemIcon() != null && item.getItemIcon().getPresenter() != null
                && item.getItemIcon().getPresenter().getInfo() != null) {
            componentName = item.getItemIcon().getPresenter().getInfo().getComponent2();
        }
        // The views are rebound only when the icon still shows this item's component. If it shows
        // another component or has no bound info, nothing is redrawn. The item's own component
        // must be non-null; both callers check this first.
        if (item.getComponent2().equals(componentName)) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateDynamicUI_" + item.getTitle());
            Logger.d(TAG, "updateItemIcon componentName equals");
            item.getItemIcon().onBindInfo(item, item.getAttribute());
            // The second icon view is rebound only when hotseat icon support is enabled and the
            // item has such a view.
            if (LauncherEnvironmentManager.getInstance().isHotseatIconSupported()) {
                if (item.getIconView() != null) {
                    item.getIconView().onBindInfo(item, item.getAttribute());
                }
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    @Override
    public void onActivityStarted() {
        Logger.d(TAG, "onActivityStarted");
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityStopped() {
        Logger.d(TAG, "onActivityStopped");
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityResumed() {
        // A non-forced pass, so only items flagged fromDefault by a deferred update are redrawn on
        // resume.
        updateAppsOnResume(false);
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.d(TAG, "onReceive action: " + action);

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "DynamicOnReceive_" + action);
        // For time actions, the calendar icon is updated only when the date changes, and the clock
        // icon on every matching broadcast unless skipped below. Weather actions go to the else
        // branch.
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || "com.evmerel.launcher.MIDNIGHT".equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {

            final Runnable dateRunnable = new Runnable() {
                @Override
                public void run() {
                    LauncherAppsCompat2 launcherApps =
                            LauncherAppsCompat2.getInstance(context);
                    final String packageName = DynamicIconBase.CALENDAR_COMPONENT.getPackageName();
                    List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(packageName,
                            UserHandleCompat.getMyUser());

                    // A request carrying the calendar package, the current user and each of its
                    // activities is handed to ChangedManager to process, and then the QuadeTix
                    // update is sent.
                    LauncherAppRequest request = new LauncherAppRequest(2);
                    request.setPackageName(packageName);
                    request.setUser(UserHandleCompat.getMyUser());

                    for (LauncherActivityInfo activityInfo : activityInfos) {
                        request.addActivity(activityInfo);
                    }

                    ChangedManager.getInstance(context).handleChangedRequest(request);
                    notifyQuadeTixUpdate(packageName, UserHandleCompat.getMyUser());
                }
            };

            final Calendar cal = Calendar.getInstance(Locale.getDefault());

            final int currentYearTemp = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 stores months 1 to 12. Example: March
            // gives 2 + 1 = 3.
            final int currentMonthTemp = cal.get(Calendar.MONTH) + 1;
            final int currentDateTemp = cal.get(Calendar.DATE);
            final int currentWeekTemp = cal.get(Calendar.DAY_OF_WEEK);
            Logger.d(TAG, "onReceive CURRENT_DATE = " + currentDate + ", " +
                    "currentDateTemp = " + currentDateTemp + ", CURRENT_MONTH = " + currentMonth + ", " +
                    "currentMonthTemp = " + currentMonthTemp + ", CURRENT_YEAR = " + currentYear +
                    ", currentYearTemp = " + currentYearTemp
                    + ", CURRENT_WEEK = " + currentWeek + ", currentWeekTemp = " + currentWeekTemp);

            // Example: a minute tick at 10:01 on the same day leaves all four values equal, so no
            // calendar work is posted. The first broadcast after midnight changes the date and day
            // of week, so the fields are updated and dateRunnable is posted once.
            if (currentDateTemp != currentDate || currentMonthTemp != currentMonth
                    || currentYearTemp != currentYear || currentWeekTemp != currentWeek) {

                if (currentWeekTemp != currentWeek) {
                    currentWeek = currentWeekTemp;
                }
                if (currentDateTemp != currentDate) {
                    currentDate = currentDateTemp;
                }
                if (currentMonthTemp != currentMonth) {
                    currentMonth = currentMonthTemp;
                }
                if (currentYearTemp != currentYear) {
                    currentYear = currentYearTemp;
                }
                // The static fields are updated before the runnable is posted, so a second
                // broadcast arriving before it runs sees the new date and does not post again.
                RequestChangedExecutor.getInstance().post(dateRunnable);
            }

            // The clock refresh is skipped when there is no launcher or the workspace is loading.
            // traceEnd is called before the early return to close the section opened above.
            if (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading()) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                Logger.dd(TAG, " launcher is stop, do not need to refresh clock icon.");
                return;
            }

            final Runnable clockRunnable = new Runnable() {
                @Override
                public void run() {
                    LauncherAppsCompat2 launcherApps =
                            LauncherAppsCompat2.getInstance(context);

                    final String packageName = DynamicIconBase.CLOCK_COMPONENT.getPackageName();
                    List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(packageName,
                            UserHandleCompat.getMyUser());

                    if (activityInfos != null && !activityInfos.isEmpty()) {
                        Logger.d(TAG, "dynamicClockIcon packageName:" + packageName + ",activityInfos size " + activityInfos.size());

                        // The drawables are reloaded before updateDynamicClockIcon reads them
                        // through IconManager.getDrawable.
                        for (LauncherActivityInfo activityInfo : activityInfos) {
                            IconManager.getInstance().updateIconDrawable(activityInfo);
                        }

                        updateDynamicClockIcon(activityInfos);
                        notifyQuadeTixUpdate(packageName, UserHandleCompat.getMyUser());
                    }
                }
            };
            DynamicClockIcon dynamicClockIcon = DynamicClockIcon.getInstance(DynamicIconBase.CLOCK_COMPONENT);
            // In slider-down mode, the clock runnable is posted only while DynamicClockIcon
            // reports no dynamic icon. In the other mode it is posted on every time broadcast,
            // including each minute tick.
            if (LauncherEnvironmentManager.getInstance().getWorkspaceParams().isSliderDown()) {
                if (!dynamicClockIcon.hasDynamicIcon()) {
                    //异步处理
                    RequestChangedExecutor.getInstance().post(clockRunnable);
                }
            } else {
                //异步处理
                RequestChangedExecutor.getInstance().post(clockRunnable);
            }
        } else if ("com.vivo.weather.data.change".equals(action)
                 || "com.vivo.weather.ACTION_LBSCHANGE".equals(action)) {

            //更新动态天气图标
            prepareDynamicWeatherIcon(context);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * 设置图标状态
     *
     * @param hasBeenResumed true:appIn,  false:appOut
     */
    public void applyIconState(boolean hasBeenResumed) {
        // Keeps the default of not preserving eye-protection mode.
        applyIconStateWithMode(hasBeenResumed, false);
    }

    /**
     * 设置图标状态
     *
     * @param hasBeenResumed    true:appIn,  false:appOut
     * @param keepEyeProtection 保持护眼模式
     */
    public void applyIconStateWithMode(boolean hasBeenResumed, boolean keepEyeProtection) {
        // 6: appIn, 7: appOut
        int targetIconMode = hasBeenResumed ? 6 : 7;
        // Every CellLayout page of the workspace gets the mode together with the eye-protection
        // flag. The hotseat gets the mode through applyIconMode without that flag. All-apps is
        // notified only when dynamic all-apps is enabled and the launcher is currently in all-apps
        // state.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            ViewGroup workspace = launcher.getWorkspace();
            if (workspace != null) {
                int pageCount = workspace.getChildCount();
                for (int i = 0; i < pageCount; i++) {
                    View view = workspace.getChildAt(i);
                    if (view instanceof CellLayout) {
                        ((CellPresenter) ((CellLayout) view).getPresenter()).setIconMode(targetIconMode, keepEyeProtection);
                    }
                }
            }

            Hotseat hotseat = launcher.getHotseat();
            if (null != hotseat) {
                HotseatCellLayout hotseatContent = hotseat.getContent();
                if (null != hotseatContent) {
                    CellPresenter hotseatPresenter = hotseatContent.getPresenter();
                    if (null != hotseatPresenter) {
                        hotseatPresenter.applyIconMode(targetIconMode);
                    }
                }
            }

            if (LauncherEnvironmentManager.getInstance().isDynamicAllAppsEnabled()) {
                if (launcher.isAllAppsState()) {
                    if (launcher.getDrawerContainer() != null) {
                        AllAppsContainerView allAppsContainerView =
                                launcher.getDrawerContainer().getAppContainerView();
                        if (allAppsContainerView != null) {
                            AllAppsPresenter presenter = (AllAppsPresenter) allAppsContainerView.getPresenter();
                            if (presenter != null) {
                                // Only the mode value is passed here; the eye-protection flag does
                                // not reach all-apps.
                                presenter.notifyDynamicClockIconChanged(targetIconMode);
                            }
                        }
                    }
                }
            }
        }
    }

}
