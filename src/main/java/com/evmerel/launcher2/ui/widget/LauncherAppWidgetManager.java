/*
 * Coordinates the launcher's app widgets: it owns the widget host and its listening state, places
 * new widgets on workspace pages, folders or the overflow icon, and recolours widgets against the
 * wallpaper. New widgets come from a user pick (handleAddItemClick, addToPage, addWidgetToPage),
 * from an accepted broadcast (onReceive, addAppWidget), or from bind and configure activity
 * results (handleActivityResult, completeActivityResult, then completeAdd or
 * completeWidgetFromActivityResult). The result paths share pendingInfo, whose order index picks
 * the target container, and the static pendingWidgetInfos queue that addPendingWidgets drains.
 * init creates the host before listening.
 */
package com.evmerel.launcher2.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;
import workspace.WorkspacePresenter;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.launcher.base.ResponsibilityChainManager;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.ScreenLayoutOps;
import app.launcher.LauncherModel;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.HeavyWorker;
import app.crypto.SettingsProviderCall;
import app.collection.VersionedList;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.toast.ToastUtil;
import app.uninstall2.AppExecutors;
import app.widget.LauncherWidgetHost;
import app.widget.PendingAddWidgetInfo;
import app.widget.AppWidgetResizeFrame;
import anim.UnLockAnimManager;
import app.workspace.CellPresenter;
import compat.reflection.IntentReflection;
import sysutil.SystemServices;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import launcher.message.AppListMessage;
import launcher.message.LauncherMessage;
import launcher.util.BitmapUtils;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Widget管理类
 */
public class LauncherAppWidgetManager extends BroadcastReceiver {
    private static final String TAG = "LauncherAppWidgetManager";


    /**
     * Activity results that arrive while the workspace reports a pending bind are parked here by
     * completeActivityResult and replayed in insertion order by addPendingWidgets. The list is
     * static, so every instance shares it.
     */
    public static ArrayList<PendingWidgetResult> pendingWidgetInfos =
            new ArrayList<>();
    /**
     * Written on the HeavyWorker thread by register and unregister and read there again before
     * each attempt; volatile makes each write visible to the next task, whichever thread runs it.
     */
    public volatile boolean receiverRegistered;
    /**
     * The widget waiting for a bind or configure result. Its order index is read as the target
     * container by getTargetWorkspace and the result handlers, and completeAdd sets it to null
     * afterwards, so a second completion with no new pending info finds no target workspace.
     */
    public LauncherAppWidgetInfo pendingInfo = new LauncherAppWidgetInfo();
    /**
     * Created lazily by makeAppWidgetHostIfNeeded and replaced when the environment's host id
     * changes. Most methods check it for null, but addHostView and startWidgetListening call it
     * directly.
     */
    public LauncherWidgetHost appWidgetHost;
    /**
     * Set by init only after startListening returns without throwing; stopWidgetListening and
     * destroySelf clear it. startWidgetListening does not set it, so after resetWidgetListening
     * isInitialized reports false.
     */
    public boolean hasInit = false;
    /**
     * True while a configure activity is being launched or is open; completeActivityResult and
     * resetWidgetListening clear it.
     */
    public boolean configuring = false;

    /**
     * Tells the package named in setPackage that a requested widget was placed, passing the
     * caller's uuid back with the new widget id. The work runs on AppExecutors, so the caller does
     * not wait for the broadcast to be sent.
     */
    public static void sendAddWidgetResultBroadcast(String uuid, int widgetId) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty uuid means nobody asked for a reply, so nothing is sent.
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                Intent intent = new Intent("com.evmerel.launcher2.intent.action.ADD_WIDGET_RESULT");
                intent.setPackage("com.evmerel.theme");
                intent.putExtra("uuid", uuid);
                // Only successful additions reach this method, so the result code is fixed at 0.
                intent.putExtra("resultCode", 0);
                intent.putExtra("widgetId", widgetId);
                // The background flag is read by reflection with 0 as the fallback; where the
                // constant cannot be resolved, no flag is added and the intent is sent unchanged.
                intent.addFlags(
                    IntentReflection.getIntConstant(Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
                LauncherApplication.getInstance().sendBroadcast(intent);
            }
        });
    }

    /**
     * LauncherActivityViewView configure
     *
     * @param appWidgetProviderInfo info
     * @param appWidgetId           id
     */
    public static void startConfigureActivitySafely(AppWidgetProviderInfo appWidgetProviderInfo,
                                                    int appWidgetId) {
        // Static and independent of the host. With no Launcher instance there is no activity to
        // start for a result, so the call does nothing.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        try {
            Logger.debug(TAG, "startActivityViewConfigureActivitySafely "
                    + appWidgetProviderInfo + "; " + appWidgetId);
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setComponent(appWidgetProviderInfo.configure);
            // The configure component comes straight from the provider info; the result returns to
            // Launcher under request code 2003. A missing activity shows a toast, and any other
            // failure is only logged.
            launcher.startActivityForResult(intent, 2003);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Picks the widgets and special items whose screen id matches from the model's two lists and
     * passes only those to recolorAppWidgets. A null entry is skipped, and an entry already
     * collected (by equals) is not added twice.
     */
    public void recolorWidgetsOfScreen(long screenId) {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedList<LauncherAppWidgetInfo> appWidgets = model.getWidgetsList();
        VersionedList<LauncherActivityViewInfo> launcherActivityViewInfos = model.getSpecialItems();
        VersionedList<LauncherAppWidgetInfo> appWidgetsOnThisScreen = new VersionedList<LauncherAppWidgetInfo>();
        VersionedList<LauncherActivityViewInfo> launcherActivityViewInfosOnThisScreen =
                new VersionedList<LauncherActivityViewInfo>();
        for (int i = 0; i < appWidgets.size(); i++) {
            LauncherAppWidgetInfo launcherAppWidgetInfo = appWidgets.get(i);
            if (launcherAppWidgetInfo != null && launcherAppWidgetInfo.getScreenId() == screenId
                    && !appWidgetsOnThisScreen.contains(launcherAppWidgetInfo)) {
                appWidgetsOnThisScreen.add(launcherAppWidgetInfo);
            }
        }
        for (int i = 0; i < launcherActivityViewInfos.size(); i++) {
            LauncherActivityViewInfo lavInfo = launcherActivityViewInfos.get(i);
            if (lavInfo != null && lavInfo.getScreenId() == screenId
                    && !launcherActivityViewInfosOnThisScreen.contains(lavInfo)) {
                launcherActivityViewInfosOnThisScreen.add(lavInfo);
            }
        }
        recolorAppWidgets(appWidgetsOnThisScreen, launcherActivityViewInfosOnThisScreen);
    }

    /**
     * 适配Widget颜色
     */
    public final void recolorAppWidgets(VersionedList<LauncherAppWidgetInfo> appWidgets,
                                        VersionedList<LauncherActivityViewInfo> launcherActivityViewInfos) {
        // Recolouring runs on HeavyWorker because it reads the wallpaper bitmap and samples it per
        // widget. Both lists are read from the worker thread, so callers should not change them
        // after passing them in.
        Logger.debug("Launcher.RecolorWidget", "recolor app widget");
        // 适配Widget颜色,放在子线程
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                long beginTimeRecolor = System.currentTimeMillis();
                Logger.debug("Launcher.RecolorWidget", "recolorAppWidget...start...");
                Launcher launcher = Launcher.getInstance();
                if (launcher == null) {
                    Logger.warn("Launcher.RecolorWidget", "recolor app widget return.");
                    return;
                }

                Trace.traceBegin(8L, "recolorWidget");
                Logger.debug("Launcher.RecolorWidget", "appWidgets size: " + appWidgets.size()
                        + ", launcherActivityViewInfos size:" + launcherActivityViewInfos.size());
                LauncherWallpaperManager lWM = LauncherWallpaperManager.getInstance();
                // The global title-shadow style. It is appended to every widget's colour string
                // and sent per widget id in colors_suggest_new.
                String colorSuggest = lWM.getTitleShadowStyle();
                HashMap<Integer, String> colorChangeToMap = new HashMap<Integer, String>();
                HashMap<Integer, String> colorChangeToMapSupportShadow = new HashMap<Integer, String>();
                HashMap<Integer, String> colorSuggestToMap = new HashMap<Integer, String>();
                ArrayList<ComponentName> colorChangeWidgetList = new ArrayList<ComponentName>();
                String colorChangeToWhole;
                // One colour for the whole screen, taken from the wallpaper manager's
                // white-background state: black text on a white background, white otherwise.
                if (LauncherWallpaperManager.getInstance().isWhiteBackgroundState()) {
                    colorChangeToWhole = "black";
                } else {
                    colorChangeToWhole = "white";
                }
                Bitmap wallpaperBitmap = lWM.getWallpaperBitmap();

                // The bitmap is normalised once, before the loop, so every widget rectangle is
                // sampled against the same bitmap.
                wallpaperBitmap = lWM.checkWallpaperBitmapSize(wallpaperBitmap);
                for (int i = 0; i < appWidgets.size(); i++) {
                    LauncherAppWidgetInfo launcherAppWidgetInfo = appWidgets.get(i);
                    if (launcherAppWidgetInfo == null || launcherAppWidgetInfo.getProvider() == null) {
                        Logger.debug(TAG, "recolorAppWidget launcherAppWidgetInfo == null");
                        continue;
                    }
                    // getWidgetRect returns an empty Rect rather than null when there is no
                    // workspace, so in practice this null check does not skip widgets.
                    Rect wallpaperRect = getWidgetRect(launcherAppWidgetInfo);
                    if (wallpaperRect == null) {
                        continue;
                    }
                    String wallpaperColorStyle = lWM.getColorStyleOfRect(wallpaperBitmap, wallpaperRect);
                    String colorSuggestNew;
                    // The shadow suffix depends on the colour under this widget only. For example,
                    // whole colour white over a region reported as very white or very black gives
                    // white_have_shadow, and anything else gives white_no_shadow.
                    if (BitmapUtils.isVeryWhiteOrVeryBlack(wallpaperColorStyle)) {
                        colorSuggestNew = colorChangeToWhole + "_have_shadow";
                    } else {
                        colorSuggestNew = colorChangeToWhole + "_no_shadow";
                    }
                    // If the launcher starts loading or pauses partway through, the whole task
                    // returns. Widgets already updated keep their new attribute, and no
                    // colour-change broadcast or special-item pass takes place.
                    if (LauncherEnvironmentManager.getInstance().isLoading()
                            || (PelsaLiaManager.getInstance().isLauncherPaused())) {
                        Logger.warn(TAG, "launcher is loading");
                        return;
                    }
                    // Stored form is the shadow string, a dash, then the global style, for example
                    // white_no_shadow-X for style X. This combined string is what is compared with
                    // the saved attribute.
                    String colorSuggestChangeTo = colorSuggestNew + "-" + colorSuggest;
                    // The attribute is cloned, changed and written back only when the combined
                    // string differs, so repeated recolours with the same wallpaper cause no
                    // writes. A live view, if present, gets the same style at once.
                    if (!colorSuggestChangeTo.equals(launcherAppWidgetInfo.getAttribute().getAppWidgetColor())) {
                        ItemAttribute newAttr = launcherAppWidgetInfo.getAttribute().clone();
                        newAttr.setAppWidgetColor(colorSuggestChangeTo);
                        launcherAppWidgetInfo.updateLocationAndAttribute(
                                LauncherApplication.getInstance(), null, newAttr);

                        if ((launcherAppWidgetInfo.getHostView() != null)
                                && (launcherAppWidgetInfo.getHostView().getLauncherAppWidgetView() != null)) {
                            launcherAppWidgetInfo.getHostView().getLauncherAppWidgetView()
                                    .setColorStyle(colorSuggestChangeTo);
                        }
                    }
                    // These maps are filled even when nothing changed, because the broadcast below
                    // always carries the full colour set for every widget that has a rectangle.
                    colorChangeToMapSupportShadow.put(launcherAppWidgetInfo.getWidgetId(), colorSuggestNew);
                    colorSuggestToMap.put(launcherAppWidgetInfo.getWidgetId(), colorSuggest);
                    Logger.debug("LauncherAppWidgetManager", "recolorAppWidget colorChangeToMapSupportShadow ="
                            + colorChangeToMapSupportShadow + ", colorSuggestToMap = " + colorSuggestToMap);
                    // This per-widget colour follows the region's own brightness (very white or
                    // normal white gives black), unlike colorChangeToWhole, which follows the
                    // global background state.
                    boolean isnormalOrVeryWhite = BitmapUtils.isVeryWhiteOrNormalWhite(wallpaperColorStyle);
                    String colorChangeTo;
                    if (isnormalOrVeryWhite) {
                        colorChangeTo = "black";
                    } else {
                        colorChangeTo = "white";
                    }

                    colorChangeToMap.put(launcherAppWidgetInfo.getWidgetId(), colorChangeTo);
                    // Providers are collected once each, so a provider with several widget
                    // instances receives one targeted broadcast carrying all of their ids.
                    if (!colorChangeWidgetList.contains(launcherAppWidgetInfo.getProvider())) {
                        colorChangeWidgetList.add(launcherAppWidgetInfo.getProvider());
                    }
                    Logger.info2("Launcher.RecolorDebug",
                            "ComponentName:" + launcherAppWidgetInfo.getProvider() + ";id:"
                                    + launcherAppWidgetInfo.getWidgetId() + ";wallpaperColorStyle: "
                                    + wallpaperColorStyle + ";colorSuggest:" + colorSuggestChangeTo
                                    + ";colorChangeTo = " + colorChangeTo);
                }
                Trace.traceEnd(8L);
                Trace.traceBegin(8L, "recolorW_notify_" + colorChangeWidgetList.size());
                // One intent carries all the maps keyed by widget id; each receiver looks up its
                // own ids.
                Intent coloChangeIntent = new Intent("com.widget.color.changed");
                coloChangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                coloChangeIntent.putExtra("colors", colorChangeToMap);
                coloChangeIntent.putExtra("color_whole", colorChangeToWhole);
                coloChangeIntent.putExtra("is_recolor_support_shadow", true);
                coloChangeIntent.putExtra("colors_support_shadow",
                        colorChangeToMapSupportShadow);
                coloChangeIntent.putExtra("colors_suggest_new", colorSuggestToMap);
                // With the feature enabled, the same intent is re-targeted with setComponent on
                // each pass and sent once per provider; otherwise a single implicit broadcast is
                // sent.
                if (LauncherUtilities.FeatureSupport.isEnabled()) {
                    if (Logger.isLoggable) {
                        Logger.debug("Launcher.RecolorWidget", "mColorChangeToMap is " + colorChangeToMap
                                + ",colorChangeWidgetList is " + colorChangeWidgetList);
                    }
                    for (ComponentName name : colorChangeWidgetList) {
                        coloChangeIntent.setComponent(name);
                        LauncherApplication.getInstance().sendBroadcast(coloChangeIntent);
                    }
                } else {
                    LauncherApplication.getInstance().sendBroadcast(coloChangeIntent);
                }
                Trace.traceEnd(8L);
                Logger.debug("Launcher.RecolorWidget", "recolorAppWidget...end..."
                        + "spendtime = " + (System.currentTimeMillis() - beginTimeRecolor));
                Trace.traceBegin(8L, "recolorW_virtual_" + launcherActivityViewInfos.size());
                // Special items get only the shadow form with no global-style suffix, and they are
                // updated only when that value changes.
                for (int i = 0; i < launcherActivityViewInfos.size(); i++) {
                    LauncherActivityViewInfo lavInfo = launcherActivityViewInfos.get(i);
                    if (lavInfo == null) {
                        Logger.debug(TAG, "recolorAppWidget launcherActivityViewInfo == null");
                        continue;
                    }
                    Logger.debug("Launcher.RecolorWidget", "launcherActivityViewInfo cn: "
                            + lavInfo.getAttribute().getComponentName());
                    Rect wallpaperRect = getWidgetRect(lavInfo);
                    if (wallpaperRect == null) {
                        continue;
                    }
                    String wallpaperColorStyle = lWM.getColorStyleOfRect(wallpaperBitmap, wallpaperRect);
                    String colorChangeTo;
                    if (BitmapUtils.isVeryWhiteOrVeryBlack(wallpaperColorStyle)) {
                        colorChangeTo = colorChangeToWhole + "_have_shadow";
                    } else {
                        colorChangeTo = colorChangeToWhole + "_no_shadow";
                    }

                    if (colorChangeTo.equals(lavInfo.getAttribute().getAppWidgetColor())) {
                        Logger.debug(TAG, "launcherActivityViewInfo widgetId " + lavInfo.getAppWidgetId()
                                + " not change!");
                    } else {
                        // Changed special items are added to the same map that already holds the
                        // widget entries, keyed by their own ids, and the whole accumulated map is
                        // passed to the virtual display manager on each change.
                        colorChangeToMapSupportShadow.put(lavInfo.getAppWidgetId(), colorChangeTo);
                        Logger.debug(TAG, "recolorAppWidget launcherActivityViewInfo colorChangeToMapSupportShadow ="
                                + colorChangeToMapSupportShadow);
                        ItemAttribute newAttr = lavInfo.getAttribute().clone();
                        newAttr.setAppWidgetColor(colorChangeTo);
                        lavInfo.updateLocationAndAttribute(LauncherApplication.getInstance(), null, newAttr);

                        // 更新虚拟应用
                        VirtualDisplayManager.getInstance().updateWidgetColors(lavInfo,
                                colorChangeToMapSupportShadow, null);
                    }
                }
                Trace.traceEnd(8L);
            }
        });
    }

    /**
     * registerWidgetAddReceiver
     *
     * @param context the ctx
     */
    public final void registerWidgetAddReceiver(final Context context) {
        // Registration runs on HeavyWorker and is skipped when the flag says the receiver is
        // already registered, so repeated init calls do not register twice.
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                if (!receiverRegistered) {
                    try {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("vivo.intent.action.WIDGET_ADD");
                        // The receiver is exported but accepts only senders holding
                        // WRITE_SECURE_SETTINGS. onReceive checks the caller and widget against
                        // allow-lists as well.
                        context.registerReceiver(LauncherAppWidgetManager.this, intentFilter,
                                android.Manifest.permission.WRITE_SECURE_SETTINGS, null, Context.RECEIVER_EXPORTED);
                        receiverRegistered = true;
                    } catch (Exception e) {
                        Logger.warn(TAG, "register exception.");
                        // The flag stays false after a failed registration, so a later call tries
                        // again.
                        receiverRegistered = false;
                    }
                }
            }
        });
    }

    /**
     * Frees an allocated id with the host; without a host there is nothing to free.
     */
    public void deleteAppWidgetId(int id) {
        if (appWidgetHost != null) {
            appWidgetHost.deleteAppWidgetId(id);
        }
    }

    /**
     * resetWidgetListening
     *
     * @param from 调用方
     */
    public void resetWidgetListening(String from) {
        // Stopping and restarting makes the host rebind its views. The configuring flag is cleared
        // because a reset ends any configure flow still marked open.
        Logger.debug(TAG, "resetWidgetListening...msg = " + from);
        stopWidgetListening(from);
        startWidgetListening(from);
        configuring = false;
    }

    /** A package changed: widgets that no longer resolve are removed and the rest recoloured. */
    public void refreshWidgets(Context context) {
        // The removal request goes first, then a recolour of the model's full widget and
        // special-item lists.
        removeInvalidWidgets(context);
        recolorAllWidgets();
    }

    /** A widget was just added: the host listens again so the new view gets its first update. */
    public void notifyWidgetAdded(long itemId) {
        resetWidgetListening("notifyWidgetAdded " + itemId);
    }

    public void setConfiguring(boolean configuring) {
        this.configuring = configuring;
    }

    /**
     * addHostView
     *
     * @param hostView the view
     */
    public void addHostView(LauncherAppWidgetHostView hostView) {
        // Requires the host to exist, meaning init or startWidgetListening has already run.
        appWidgetHost.setHostView(hostView);
    }

    public void setPendingInfo(LauncherAppWidgetInfo pendingInfo) {
        this.pendingInfo = pendingInfo;
    }

    /**
     * Starts the provider's configure activity through the host rather than with a plain intent.
     * Nothing happens without a Launcher or a host.
     */
    public void startWidgetConfigureActivity(int appWidgetId) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || appWidgetHost == null) {
            return;
        }

        try {
            // Launch over to configure widget, if needed
            configuring = true;
            Bundle options = new Bundle();
            // This option key lets the configure activity start from the background.
            options.putBoolean("android.pendingIntent.backgroundActivityAllowed", true);
            // Request code 2002 is the code completeActivityResult handles as a configure result.
            appWidgetHost.startAppWidgetConfigureActivityForResult(launcher, appWidgetId,
                    0, 2002, options);
        } catch (ActivityNotFoundException e) {
            configuring = false;
            Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            configuring = false;
            Logger.errorWithThrowable(TAG, "startAppWidgetConfigureActivitySafely "
                    + "error ", e);
        }
    }

    public void startWidgetListening(String from) {
        // Makes sure a host with the current host id exists before listening. Exceptions are not
        // caught here; init catches them.
        makeAppWidgetHostIfNeeded(from);
        appWidgetHost.startListening();
    }

    /**
     * stopSimpleModeWidgetListening
     */
    public void stopSimpleModeWidgetListening(String stopFrom) {
        // Same stop as stopWidgetListening, but hasInit is left as it is, so a later init still
        // returns early.
        Logger.debug(TAG, "stopSimpleModeWidgetListening,msg = " + stopFrom);

        TraceHelper.instance.beginTraceWithResult("stopSimpleModeWidgetListening");
        try {
            if (appWidgetHost != null) {
                appWidgetHost.stopListening();
            } else {
                Logger.warn(TAG,
                        "stopSimpleModeWidgetListening try to stopListening but mAppWidgetHost == null");
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "stopSimpleModeWidgetListening error ", e);
        }
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * stopWidgetListening
     */
    public final void stopWidgetListening(String stopFrom) {
        Logger.debug(TAG, "stopWidgetListening,msg = " + stopFrom);

        TraceHelper.instance.beginTraceWithResult("stopWidgetListening");
        try {
            if (appWidgetHost != null) {
                appWidgetHost.stopListening();
                // Cleared only after a successful stop, so init will start listening again.
                hasInit = false;
            } else {
                Logger.warn(TAG, "try to stopListening but mAppWidgetHost == null");
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "stopWidgetListening error ", e);
        }
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * unregisterWidgetAddReceiver
     *
     * @param context the ctx
     */
    public final void unregisterWidgetAddReceiver(final Context context) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                // Runs on HeavyWorker after any pending registration task, so an unregister queued
                // after a register sees the updated flag.
                if (receiverRegistered) {
                    try {
                        context.unregisterReceiver(LauncherAppWidgetManager.this);
                        receiverRegistered = false;
                    } catch (Exception e) {
                        Logger.warn(TAG, "unregister exception.");
                        // The flag is cleared even when unregisterReceiver throws, so a later
                        // registration is not blocked.
                        receiverRegistered = false;
                    }
                }
            }
        });
    }

    public void addAppWidget(LauncherAppWidgetInfo launcherAppWidgetInfo, String from) {
        // Places a widget at the first free cell from the current page onward, adding one page if
        // needed. Any menu-hand state is closed first so the widget appears on a visible
        // workspace.
        if (Launcher.getInstance() == null || Launcher.getInstance().getWorkspace() == null) {
            Logger.debug(TAG, "launcher or workSpace is null so return");
            return;
        }

        boolean isOrderScreen;
        int childCount;

        Workspace workspace = Launcher.getInstance().getWorkspace();

        if (Launcher.getInstance().isMenuHandState()) {
            if (workspace.isCustomPage()) {
                workspace.showCustomPage();
            }
            Launcher.getInstance().setState(Launcher.LauncherState.WORKSPACE, null);
        }
        // Suggest or copilot widgets are flagged for a forced refresh so the first add shows
        // current content.
        if (OblaLinUtils.isSuggestOrCopilot(launcherAppWidgetInfo)) {
            // 首次添加，也需要刷新
            SugWidgetRefreshControl.getInstance().setNeedForceRefresh(true);
        }
        if (launcherAppWidgetInfo != null) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportWidgetRemove(launcherAppWidgetInfo.getProviderInfo());
        } else {
            Logger.debug(TAG, "addAppWidget VCodeDataReport launcherAppWidgetInfo is null");
        }
        // 能放得下就直接放，否则新建一屏再放
        if (tryPlaceWidget(workspace, launcherAppWidgetInfo)) {
            // On success tryPlaceWidget has already written screen and cell into the widget's
            // location, so the presenter adds it there.
            workspace.getPresenter().addWidgetItem(launcherAppWidgetInfo, false, false);
        } else {
            // The widget's order index decides which page limit applies: a non-negative index
            // selects the limit for order screens.
            isOrderScreen = launcherAppWidgetInfo.getOrderIndex() >= 0;
            int maxWorkspaceCount = LauncherEnvironmentManager.getInstance().getMaxWorkspaceCount(isOrderScreen);
            boolean hasCustomPage = workspace.isCustomPage();
            childCount = workspace.getChildCount();
            if (childCount < maxWorkspaceCount) {
                // New screen ids come from the settings provider so they stay unique across the
                // stored layout.
                Bundle generateScreendBundle = SettingsProviderCall.callSettings(
                    Launcher.getInstance().getContentResolver(),
                    "generate_new_screen_id");
                long screenIdNew = generateScreendBundle.getLong("value");
                // The new page goes before a custom page if there is one. For example, five
                // children with a custom page give insert position 4, so the custom page stays
                // last.
                int insertPosition = hasCustomPage ? childCount - 1 : childCount;
                workspace.addScreen(screenIdNew, insertPosition);
                // Placement is retried once on the new page; if it still fails, or the page limit
                // was already reached, the widget is not added.
                if (tryPlaceWidget(workspace, launcherAppWidgetInfo)) {
                    workspace.getPresenter().addWidgetItem(launcherAppWidgetInfo, false, false);
                    // The new screen's own item info is also added, so the page is stored along
                    // with the widget.
                    workspace.getScreenLayout(screenIdNew).getPresenter().getItemInfo()
                        .add(Launcher.getInstance());
                }
            }
        }
    }

    /**
     * Finds room for the widget from the current page on and writes the screen and cell found
     * into its location; false when no page has room.
     */
    private static boolean tryPlaceWidget(Workspace workspace, LauncherAppWidgetInfo widgetInfo) {
        // Placement needs the presenter's findAvailableCell, which exists only on
        // WorkspacePresenter; any other presenter or a null widget means no room.
        if (widgetInfo == null || !(workspace.getPresenter() instanceof WorkspacePresenter)) {
            return false;
        }
        WorkspacePresenter presenter = (WorkspacePresenter) workspace.getPresenter();
        // The search runs from the current page to the last page index. For example, current page
        // 2 of 5 pages searches pages 2 to 4, and earlier pages are never tried.
        return presenter.findAvailableCell(widgetInfo.getLocation(), 0, workspace.getCurrentPage(),
                presenter.getScreenCount() - 1);
    }

    public void handleAddItemClick(PendingAddWidgetInfo pendingInfo, AppWidgetProviderInfo info,
                                   String uuid) {
        // Pages are tried in order from the current page; the first page whose addToPage returns
        // true gets the widget.
        Workspace workspace = Launcher.getInstance().getWorkspace();
        boolean added = false;
        int pageNumStart = workspace.getCurrentPage();
        int pageNumEnd = workspace.getChildCount();
        //遍历各个屏 看能否放下
        for (int i = pageNumStart; i < pageNumEnd; i++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
            // allowedIsOtherScreen is true here, so addToPage delays the real add until the scroll
            // to that page has had time to run.
            boolean result = addToPage(cellLayout, i, true, pendingInfo, info, false, uuid);
            if (result) {
                added = true;
                break;
            }
        }
        // 所有屏都放不下，添加新屏放在最后一屏
        if (!added) {
            // Only when no page had room and the page count is below the non-order limit is a page
            // appended.
            if (workspace.getChildCount() < LauncherEnvironmentManager.getInstance().getMaxWorkspaceCount(false)) {
                CellLayout cellLayout = workspace.addNewScreen();
                Logger.debug(TAG, "handleAddItemClick addNewWorkspaceScreen screenId: "
                        + workspace.getCurrentScreenId());
                // The new page is already the target, so false makes addToPage run the add at
                // once.
                addToPage(cellLayout, workspace.getChildCount() - 1, false, pendingInfo, info, false, uuid);
            } else {
                Logger.debug(TAG, "handleAddItemClick reach max child count!: "
                        + LauncherEnvironmentManager.getInstance().getMaxWorkspaceCount(false));
                // At the page limit the user is told by a toast and nothing is added.
                ToastUtil.showToast(LauncherApplication.getInstance(),
                        2131887864);
            }
        }
    }

    public final boolean addToPage(CellLayout cellLayout, final int pageNum, boolean allowedIsOtherScreen,
                                   PendingAddWidgetInfo pendingInfo, AppWidgetProviderInfo info,
                                   final boolean addByDrag, final String uuid) {
        // Returns true when a cell was found and the add was run or scheduled, false when inputs
        // are missing, the presenter is not a CellPresenter, there is no Launcher, or no cell
        // fits.
        if (pendingInfo == null || info == null || cellLayout == null) {
            Logger.logError(TAG, "handleAddItemClick PendingAddWidgetInfo is null or AppWidgetProviderInfo is null!");
            return false;
        }

        ScreenLayoutOps cellPresenter = cellLayout.getPresenter();
        if (!(cellPresenter instanceof CellPresenter)) {
            return false;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "addToPage: launcher is null");
            return false;
        }

        int[] cellView = new int[]{0, 0};
        int[] result = new int[2];
        final Workspace workspace = launcher.getWorkspace();
        final CellPresenter listenCellPresenter = (CellPresenter) cellPresenter;

        // The provider's minimum span is used, so the widget takes the smallest size it allows.
        final int[] span = RegionPointUtil.getMinSpan(info);
        boolean result2;
        // When dragging, the target area is only checked; otherwise findCellForSpan writes the
        // first free cell into result.
        if (addByDrag) {
            result2 = cellLayout.isAreaAvailable(result, span[0], span[1]);
        } else {
            result2 = cellLayout.findCellForSpan(result, span[0], span[1]);
        }
        Logger.debug(TAG, "addToPage: pageNum: " + pageNum + " result[0]: " + result[0]
                + " result[1]: " + result[1] + " result: " + result2 + " screenId: "
                + listenCellPresenter.getScreenId());
        // A layout whose screen id is -201 does not accept the widget.
        if (listenCellPresenter.getScreenId() == -201L) {
            Logger.warn(TAG, "addToPage add item to empty screen id");
            return false;
        }
        if (result2) {
            final int newPageIndex = workspace.indexOfScreen(listenCellPresenter.getScreenId());
            int pageCurrent = workspace.getCurrentPage();
            // The delay grows by 140 ms per page between the current page and the target. For
            // example, target page 3 seen from page 1 gives the default snap duration plus 280 ms,
            // and 200 ms more from the all-apps state.
            int animDuration = PagedView.defaultSnapDuration
                    + (newPageIndex - pageCurrent) * 140;
            Logger.debug(TAG, "snapToPage index: " + newPageIndex + " current: "
                    + pageCurrent + " animDuration: " + animDuration
                    + " PagedView.PAGE_SNAP_ANIMATION_DURATION: "
                    + PagedView.defaultSnapDuration);

            // From the all-apps state the scroll starts 200 ms later, and that delay is added to
            // the wait before the add.
            final int snapToPageRealDelay = launcher.isAllAppsState()
                    ? 200 : 0;
            if (!addByDrag) {
                workspace.scrollToScreenDelayed(listenCellPresenter.getScreenId(),
                        newPageIndex, snapToPageRealDelay);
                animDuration += snapToPageRealDelay;
            }
            final int[] finalResult = result;
            Runnable task = () -> addWidgetToPage(pendingInfo,
                    workspace, cellLayout, listenCellPresenter, finalResult, span, info, uuid, addByDrag);
            // The add runs at once for a page the caller already targets; otherwise it is posted
            // after animDuration so it lands once the page has scrolled into view.
            if (!allowedIsOtherScreen) {
                task.run();
            } else if (launcher.getHandler() != null) {
                launcher.getHandler().postDelayed(task, animDuration);
            }
            return true;
        }
        return false;
    }

    public static void addWidgetToPage(PendingAddWidgetInfo pendingInfo, Workspace workspace,
                                       CellLayout cellLayout, CellPresenter cellPresenter,
                                       int[] result, int[] span, AppWidgetProviderInfo info,
                                       String uuid, boolean addByDrag) {
        try {
            Launcher launcher = Launcher.getInstance();
            // Builds the stored widget from the pending pick, persists its location, adds its
            // view, and recolours it. Everything is inside a Throwable catch because this often
            // runs as a posted task, where an uncaught error would end the process.
            LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo();
            widgetInfo.setPreviewBitmap(pendingInfo.getPreviewBitmap());
            widgetInfo.setProviderInfo(pendingInfo.getProviderInfo());
            widgetInfo.applyFrom(widgetInfo, pendingInfo);
            // The copy constructor gives a separate object from the one filled by applyFrom, and
            // that copy is what gets stored and added.
            LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(widgetInfo);
            if (OblaLinUtils.isSuggestOrCopilot(launcherAppWidgetInfo)) {
                // 首次添加，也需要刷新
                SugWidgetRefreshControl.getInstance().setNeedForceRefresh(true);
            }

            if (launcherAppWidgetInfo.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
                // Item type 20 is set when the provider info is the launcher's own subclass.
                launcherAppWidgetInfo.setItemType(20);
            }
            // The replacement check may return a different instance, so the result is reassigned
            // before the view is created from it.
            launcherAppWidgetInfo = WidgetPackageManager.getInstance().checkWidgetInstalledAndReplace(launcherAppWidgetInfo);

            View hostView = IconFactory.createDefaultItemIcon(launcherAppWidgetInfo);

            // A clone is edited and passed to updateLocationInModel, so the location stays
            // unchanged until the model write.
            ItemLocation itemLocation = launcherAppWidgetInfo.getLocation().clone();
            if (OblaLinUtils.isSuggestOrCopilot(launcherAppWidgetInfo)) {
                itemLocation.setModified(System.currentTimeMillis());
                long ts = itemLocation.getModified();
                int aiWidgetScreenIndex = workspace == null ? -1 : workspace.indexOfChild(cellLayout);
                long atScreenId = cellLayout == null ? -1 : cellLayout.getScreenId();
                Logger.debug(TAG, "addToPage Ai recommend page:" + aiWidgetScreenIndex
                        + ",screenId:" + atScreenId + ",current time:" + ts);
            }
            // The container is the workspace presenter's container id and the cell comes from the
            // result of addToPage. For example, result {1,2} with span {2,2} stores cell (1,2)
            // spanning 2 by 2.
            itemLocation.setContainer(workspace.getPresenter().getIdAsContainerId());
            itemLocation.setScreen(cellPresenter.getScreenId());
            itemLocation.setCellX(result[0]);
            itemLocation.setCellY(result[1]);
            itemLocation.setSpanX(span[0]);
            itemLocation.setSpanY(span[1]);
            launcherAppWidgetInfo.updateLocationInModel(LauncherApplication.getInstance(), itemLocation);

            // For this one package the host view is sized to the span straight away.
            if ("de.bmw.connected.mobile20.cn".equals(
                    launcherAppWidgetInfo.getPackageName3())
                    && hostView instanceof LauncherAppWidgetHostView && launcher != null) {
                // BMW widget resize span size
                AppWidgetResizeFrame.applyWidgetSize(
                        ((LauncherAppWidgetHostView) hostView).getLauncherAppWidgetView(),
                        launcher, span[0], span[1]);
            }

            // The item is added to the presenter after its location is written, so the view is
            // laid out at the saved cell.
            workspace.getPresenter().addWidgetItem(launcherAppWidgetInfo, true, false);
            int appWidgetId = launcherAppWidgetInfo.getAttribute().getAppWidgetId();
            // A result broadcast goes out only for widget components; the uuid check in
            // sendAddWidgetResultBroadcast drops it when no reply was asked for.
            if (AppWidgetUtils.isWidgetComponent(info)) {
                sendAddWidgetResultBroadcast(uuid, appWidgetId);
            }

            if (hostView != null) {
                hostView.requestLayout();
            }

            final AppWidgetProviderInfo providerInfo = launcherAppWidgetInfo.getProviderInfo();
            // A widget with a configure activity is not added to the collection yet; the configure
            // result path completes it.
            if (providerInfo != null && providerInfo.configure != null) {
                Logger.debug(TAG, "add appWidget has configure, so need not addSelfToCollection");
            } else {
                launcherAppWidgetInfo.addItem(LauncherApplication.getInstance());
            }

            // A tap-to-add widget gets the appear animation. A dropped widget is reset to full
            // alpha, scale 1 and visible instead, since the drag may have left it scaled or
            // hidden.
            if (!addByDrag) {
                // The widget is added to workspace, so animate its appearing
                if (launcher != null && launcher.getDragLayer() != null) {
                    launcher.getDragLayer().animateWidgetAppear(hostView);
                }
            } else if (hostView != null) {
                hostView.setAlpha(1.0f);
                hostView.setScaleX(1.0f);
                hostView.setScaleY(1.0f);
                if (hostView.getVisibility() != View.VISIBLE) {
                    hostView.setVisibility(View.VISIBLE);
                }
            }

            // Only the new widget is recoloured, through the host's own colour update, instead of
            // running a full recolour pass.
            if (launcher != null && launcher.getAppWidgetHost() != null) {
                LauncherWidgetHost launcherWidgetHost = ((LauncherWidgetHost) launcher.getAppWidgetHost());
                VersionedList<LauncherAppWidgetInfo> widgetInfoList = new VersionedList<LauncherAppWidgetInfo>();
                widgetInfoList.add(launcherAppWidgetInfo);
                launcherWidgetHost.updateWidgetColors(widgetInfoList);
            }
        } catch (Throwable err) {
            Logger.errorWithThrowable(TAG, "runnable error!", err);
        }
    }

    /**
     * removeInvalidWidgets
     *
     * @param mContext ctx
     */
    public void removeInvalidWidgets(Context mContext) {
        // Collects widgets whose id no longer resolves to a provider and asks the workspace to
        // remove them in one message.
        ArrayList<ItemInfo2> widgetsToRemove = new ArrayList<>();
        VersionedList<LauncherAppWidgetInfo> currentWidgets =
                LauncherModel.getInstance(mContext).getWidgetsList();
        if (currentWidgets == null) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        boolean needShowNotification = false;
        for (int i = 0; i < currentWidgets.size(); i++) {
            final LauncherAppWidgetInfo launcherAppWidgetInfo = currentWidgets.get(i);
            if (launcherAppWidgetInfo != null) {
                // Ids equal to -1001 are skipped and never looked up.
                if (launcherAppWidgetInfo.getWidgetId() == -1001) {
                    Logger.debug(TAG, "AppWidgetId = APPWIDGET_ID_DOWNLOAD !");
                    continue;
                }
                AppWidgetProviderInfo providerInfo
                        = appWidgetManager.getAppWidgetInfo(launcherAppWidgetInfo.getWidgetId());
                // A null provider means the bound id has no provider behind it anymore.
                if (providerInfo == null) {
                    if (Logger.isLoggable) {
                        Logger.debug(TAG, "the info isn't avaliable + " + launcherAppWidgetInfo.toString());
                    }
                    // Hidden widgets and ids still listed among the loader's widget-id map values
                    // are kept, so they are not deleted while the loader still uses them.
                    boolean disabledBySafeMode = launcherAppWidgetInfo.isHidden();
                    Logger.debug(TAG, "the info isn't avaliable isDisabledBySafeMode:" + disabledBySafeMode);
                    // 检查一下是否包含在同步列表中
                    if (disabledBySafeMode || LauncherLoadManager.getInstance(LauncherApplication.getInstance())
                            .getWidgetIdMap().containsValue(launcherAppWidgetInfo.getWidgetId())) {
                        continue;
                    }
                    widgetsToRemove.add(currentWidgets.get(i));
                    needShowNotification = true;
                }
            } else {
                if (Logger.isLoggable) {
                    Logger.logError(TAG, "appWidgetInfo is null !!!!!! ");
                }
            }
        }
        // Message type 23 goes to the workspace through the responsibility chain with refresh
        // turned off. It is sent only when at least one widget was collected.
        if (needShowNotification) {
            AppListMessage message = new AppListMessage(23,
                    LauncherMessage.Target.WORKSPACE);
            if (!widgetsToRemove.isEmpty()) {
                message.setItems(widgetsToRemove);
                message.setNeedRefresh(false);
                message.setCaller("LauncherAppWidgetManager-handleAppRemove-1");
                ResponsibilityChainManager.getInstance().sendRequest(message);
            }
        }
    }

    /**
     * Finishes a bind or configure result against pendingInfo, not against the fields saved in
     * info, which supply only the request code, data and container. The overflow container is
     * handled on its own path first.
     */
    public final boolean completeAdd(PendingWidgetResult info) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || appWidgetHost == null) {
            return false;
        }
        boolean result = false;
        Logger.debug(TAG, "completeAdd args: " + info.requestCode
                + ",container:" + info.container);
        // Container -107 is handled by the overflow icon instead of a workspace.
        if (info.container == -107L) {
            return completeAddToOverFlow(info, launcher);
        }
        Workspace workspace = getTargetWorkspace();
        if (workspace == null) {
            return false;
        }
        switch (info.requestCode) {
            case 2001:
                // Request 2001 binds the returned id. A missing extra gives -1, which is passed on
                // unchanged.
                int appWidgetId = info.data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                workspace.bindWidget(SystemServices.getAppWidgetManager(), appWidgetId, pendingInfo,
                        true);
                result = true;
                break;
            case 2002:
                // Request 2002 restores a widget that has been configured, using the id from the
                // result data.
                int appWidgetId2 = info.data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                workspace.restoreWidget(SystemServices.getAppWidgetManager(), appWidgetId2,
                        pendingInfo, true);
                result = true;
                break;
        }
        // pendingInfo is cleared after any request code, including ones that matched no case.
        pendingInfo = null;
        return result;
    }

    /**
     * Same request-code handling as completeAdd, with the overflow icon in place of the workspace,
     * and pendingInfo cleared the same way.
     */
    public final boolean completeAddToOverFlow(PendingWidgetResult info, Launcher launcher) {
        OverFlowContainerIconView overFlow = launcher.getOverflowIcon();
        if (overFlow == null) {
            return false;
        }
        int appWidgetId;
        boolean result = false;
        switch (info.requestCode) {
            case 2001:
                appWidgetId = info.data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                overFlow.bindWidget(SystemServices.getAppWidgetManager(), appWidgetId, pendingInfo,
                        true);
                result = true;
                break;
            case 2002:
                appWidgetId = info.data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                overFlow.restoreWidget(SystemServices.getAppWidgetManager(), appWidgetId, pendingInfo,
                        true);
                result = true;
                break;
        }
        pendingInfo = null;
        return result;
    }

    /**
     * OK restores the widget into the overflow icon and shows its layout. Cancel hides the drawer
     * and frees the allocated id. Any other result code only ends the drag.
     */
    public final void completeOverFlowResult(int resultCode, int appWidgetId, Launcher launcher) {
        OverFlowContainerIconView overFlow = launcher.getOverflowIcon();
        DragLayer dragLayer = launcher.getDragLayer();
        if (overFlow == null || dragLayer == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            overFlow.restoreWidget(SystemServices.getAppWidgetManager(), appWidgetId, pendingInfo, true);
            overFlow.showWidgetLayout();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            overFlow.hideDrawer(false, true, null);
            appWidgetHost.deleteAppWidgetId(appWidgetId);
        }
        // The drag view is finished in every case that got past the null checks, so a drag shadow
        // is not left on screen.
        dragLayer.finishDragView(null, null);
    }


    /**
     * With no pendingInfo the container defaults to -100, the value getTargetWorkspace maps to the
     * main workspace, but getTargetWorkspace itself returns null without pendingInfo, so the
     * method then returns early.
     */
    public final void completeWidgetFromActivityResult(final int resultCode, int appWidgetId) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || appWidgetHost == null) {
            return;
        }
        long addToContainer = pendingInfo != null ? pendingInfo.getOrderIndex()
                : -100L;
        Logger.debug(TAG, "completeWidgetFromActivityResult resultCode: "
                + resultCode + ", appWidgetId: " + appWidgetId
                + ",addToContainer:" + addToContainer);
        if (addToContainer == -107L) {
            completeOverFlowResult(resultCode, appWidgetId, launcher);
            return;
        }
        Workspace workspace = getTargetWorkspace();
        DragLayer dragLayer = launcher.getDragLayer();
        if (workspace == null || dragLayer == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            workspace.restoreWidget(SystemServices.getAppWidgetManager(), appWidgetId, pendingInfo, true);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel the workspace stops taking input when it is in workspace state, the
            // placeholder item is deleted from storage, and the allocated widget id is freed.
            if (launcher.isWorkspaceState2()) {
                workspace.setInteractive(false);
            }
            final ItemInfo2 deleteItem = pendingInfo;

            if (deleteItem != null) {
                deleteItem.deleteItem(LauncherApplication.getInstance());
            }
            appWidgetHost.deleteAppWidgetId(appWidgetId);
        }
        dragLayer.finishDragView(null, null);
    }

    /**
     * Undoes init: the receiver is unregistered on the worker thread and the host stops listening
     * now.
     */
    public void destroySelf(Context context) {
        Logger.debug(TAG, "LauncherappwidgetManager destroySelf...");
        unregisterWidgetAddReceiver(context);
        stopWidgetListening("LauncherAppWidgetManager destroySelf");
        hasInit = false;
    }

    public AppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive is called.");
        // Only the widget-add action is handled. The caller component, widget class and widget
        // package must each pass an allow-list, and exactly one installed provider must match
        // before anything is added.
        if ("vivo.intent.action.WIDGET_ADD".equals(intent.getAction())) {
            try {
                // 1. 校验调用包名
                String packageName = intent.getStringExtra("packageName");
                String className = intent.getStringExtra("className");
                Logger.debug(TAG, "onReceive packageName = " + packageName + ", className = " + className);

                String widgetPackageName = intent.getStringExtra("widgetPackageName");
                String widgetClassName = intent.getStringExtra("widgetClassName");
                Logger.debug(TAG, "onReceive widgetPackageName = " + widgetPackageName
                        + ", widgetClassName = " + widgetClassName);
                // Only empty strings are rejected here. A missing extra is null, and the
                // ComponentName constructor then throws; the catch below logs it.
                if ("".equals(packageName) || "".equals(className) || "".equals(widgetPackageName)
                        || "".equals(widgetClassName)) {
                    if (Logger.isLoggable) {
                        Logger.debug(TAG, " the argument of ACTION_WIDGET_ADD intent is illegal !");
                    }
                    return;
                }

                // In simple style only widgets in the clock-widget set may be added; any other
                // widget gets a toast and is dropped.
                if (LauncherEnvironmentManager.getInstance().isSimpleStyle() &&
                        !LauncherSpecialConstants.clockWidgets.contains(
                                new ComponentName(widgetPackageName, widgetClassName))) {
                    ToastUtil.showToast(LauncherApplication.getContext(),
                            2131887256);
                    Logger.debug(TAG, "onReceive  SimpleStyle");
                    return;
                }

                // The first name is the requesting component, checked below against the
                // demo-activity list; the second is the widget provider.
                final ComponentName componentName_ADD = new ComponentName(packageName, className);
                final ComponentName componentName = new ComponentName(widgetPackageName, widgetClassName);

                // 2.校验调用包名的组件是否在桌面支持列表中
                if (!LauncherSpecialConstants.isNewFeatureDemoActivity(componentName_ADD)) {
                    if (Logger.isLoggable) {
                        Logger.debug(TAG, packageName + " can not add widget to launcher !");
                    }
                    return;
                }

                // 3.校验Widget组件是否在支持列表中
                if (!LauncherSpecialConstants.isWidgetProviderClass(widgetClassName)) {
                    Logger.debug(TAG, widgetClassName + " can not add widget to launcher ");
                    return;
                }
                // 4. 校验Widget所在的包名是否在支持列表中
                if (!LauncherSpecialConstants.isWidgetHostPackage(widgetPackageName)) {
                    Logger.debug(TAG, widgetPackageName + " can not add widget to launcher ");
                    return;
                }

                // Installed providers are filtered by exact component match, with duplicates by
                // equals removed.
                List<AppWidgetProviderInfo> appWidgetProviders = new ArrayList<>();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
                List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
                for (AppWidgetProviderInfo info : providers) {
                    if (info.provider.equals(componentName) && !appWidgetProviders.contains(info)) {
                        appWidgetProviders.add(info);
                    }
                }

                // 判断一下是否具有唯一性
                if (appWidgetProviders.size() != 1) {
                    // Zero matches or more than one match both stop here, so the add happens only
                    // when exactly one provider matches.
                    return;
                }
                AppWidgetProviderInfo info = appWidgetProviders.get(0);
                if (info == null) {
                    return;
                }
                // The same conversion as addWidgetToPage, but the widget is then placed by
                // addAppWidget, which finds its own cell.
                PendingAddWidgetInfo pendingInfo = new PendingAddWidgetInfo(info,
                        null, null);

                LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo();
                widgetInfo.setPreviewBitmap(pendingInfo.getPreviewBitmap());
                widgetInfo.setProviderInfo(pendingInfo.getProviderInfo());
                widgetInfo.applyFrom(widgetInfo, pendingInfo);

                LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(widgetInfo);
                addAppWidget(launcherAppWidgetInfo, "Broadcast");
            } catch (Exception e) {
                Logger.warnWithThrowable(TAG, "onReceive exception. e = ", e);
            }
        }
    }

    public final Workspace getTargetWorkspace() {
        // The order index of pendingInfo is read as a container id. -100 selects the main
        // workspace. Any other value matches only an open custom panel whose folder item id is
        // equal to it and which is a Folder; otherwise null.
        if (pendingInfo == null) {
            return null;
        }
        Workspace workspace = null;
        long addToContainer = pendingInfo.getOrderIndex();
        if (addToContainer == -100L) {
            workspace = Launcher.getInstance().getWorkspace();
        } else {
            LauncherPanel custom = Launcher.getInstance().getCustomLayoutContainer2();
            if (custom != null && custom.isOpen() && custom.getFolderInfo() != null) {
                if (custom.getFolderInfo().getItemId() == addToContainer) {
                    if (custom instanceof Folder) {
                        workspace = ((Folder) custom).getFolderPagedView();
                    }
                }
            }
        }
        return workspace;
    }

    /**
     * get wallpaperRect surrounding widget
     *
     * @param itemInfo ItemInfo2
     * @return wallpaperRect
     */
    public Rect getWidgetRect(ItemInfo2 itemInfo) {
        // Returns the widget's area on screen in pixels for wallpaper sampling. It never returns
        // null: an empty rect when there is no workspace, the full screen when the page layout is
        // missing.
        Rect wallpaperRect = new Rect();
        if (Launcher.getInstance() == null || Launcher.getInstance().getWorkspace() == null) {
            return wallpaperRect;
        }
        Workspace workspace = Launcher.getInstance().getWorkspace();
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        final int screenWidth = env.getScreenWidth();
        final int screenHeight = env.getScreenHeight();
        long screenId = itemInfo.getScreenId();
        int pageNum = workspace.indexOfScreen(screenId);
        CellLayout cl = workspace.getScreenLayout(screenId);
        if (cl == null) {
            wallpaperRect.set(0, 0, screenWidth, screenHeight);
            Logger.debug("Launcher.RecolorWidget", "cl==null,return rect = " + wallpaperRect);
            return wallpaperRect;
        }
        // The rect starts relative to the cell layout, built from the item's attribute type,
        // priority and span.
        RegionPointUtil.getCellSpanRect(cl, itemInfo.getAttributeType(), itemInfo.getPriority(),
                itemInfo.getSpanX(),
                itemInfo.getSpanY(), wallpaperRect);
        Logger.debug("Launcher.RecolorWidget", "cl.cellToRect,now rect = " + wallpaperRect + " "
                + itemInfo.getComponent2());

        // Shifting by the page's centre offset and the layout's top gives screen coordinates for
        // the page.
        int clRelativeOffsetX = workspace.getPageCenterOffset(pageNum);
        int clRelativeOffsetY = cl.getTop();
        wallpaperRect.offset(clRelativeOffsetX, clRelativeOffsetY);
        Logger.debug("Launcher.RecolorWidget", "now,rect is relative to workspace = " + wallpaperRect
                + ";clRelativeOffsetX=" + clRelativeOffsetX + ";clRelativeOffsetY=" + clRelativeOffsetY);

        // fix wallpaperRect when it is off screen
        if (wallpaperRect.left < 0 && wallpaperRect.right > 0) {
            // The left edge is clamped only when the rect crosses it. For example, left -20 and
            // right 300 become 0 to 300, while a rect lying fully left of the screen keeps its
            // negative values.
            wallpaperRect.left = 0;
        }
        // Right and bottom are capped at the screen size; for example, right 1200 on a 1080-wide
        // screen becomes 1080.
        if (wallpaperRect.right > screenWidth) {
            wallpaperRect.right = screenWidth;
        }
        if (wallpaperRect.top < 0) {
            wallpaperRect.top = 0;
        }
        if (wallpaperRect.bottom > screenHeight) {
            wallpaperRect.bottom = screenHeight;
        }
        Logger.debug("Launcher.RecolorWidget", "final ,rect is relative to wallpaper = "
                + wallpaperRect);
        return wallpaperRect;
    }

    public boolean handleActivityResult(Launcher launcher, final int requestCode, final int resultCode,
                                        final Intent data) {
        // Routes a bind or configure result to the overflow icon or the target workspace. Returns
        // false when no handler applies, so the caller can handle the result itself.
        if (launcher == null || appWidgetHost == null) {
            return false;
        }
        long addToContainer = pendingInfo != null ? pendingInfo.getOrderIndex()
                : -100L;
        Logger.debug(TAG, "handleActivityResult:" + requestCode + ",resultCode: "
                + resultCode + ",addToContainer: " + addToContainer);
        if (addToContainer == -107L) {
            return completeOverFlowActivityResult(launcher, requestCode, resultCode, data);
        }
        Workspace workspace = getTargetWorkspace();
        DragLayer dragLayer = launcher.getDragLayer();
        if (workspace == null || dragLayer == null) {
            return false;
        }
        // The pending widget id is read and then cleared, so a result is matched to an id only
        // once.
        int appWidgetId = workspace.getPendingAddWidgetId();
        workspace.clearPendingAddWidgetId();
        return completeActivityResult(workspace, requestCode, resultCode, data, appWidgetId, dragLayer);
    }

    public final boolean completeOverFlowActivityResult(Launcher launcher,
                                                        final int requestCode, final int resultCode, final Intent data) {
        // Same as the workspace route, but the pending id is taken from the overflow icon. The
        // workspace is still passed for its binding-pending check.
        OverFlowContainerIconView overFlow = launcher.getOverflowIcon();
        Workspace workspace = launcher.getWorkspace();
        DragLayer dragLayer = launcher.getDragLayer();
        if (overFlow == null || dragLayer == null || workspace == null) {
            return false;
        }
        int appWidgetId = overFlow.getPendingAddWidgetId();
        overFlow.clearPendingAddWidgetId();
        return completeActivityResult(workspace, requestCode, resultCode, data, appWidgetId, dragLayer);
    }

    public final boolean completeActivityResult(Workspace workspace,
                                                final int requestCode, final int resultCode, final Intent data,
                                                int appWidgetId, DragLayer dragLayer) {
        // While the workspace is still binding, results are queued instead of completed, and
        // addPendingWidgets replays them later.
        boolean waitingForCallback = workspace.isBindingPending();
        PendingWidgetResult info = new PendingWidgetResult();
        int returnedWidgetId = -1;
        // The snapshot is filled only for RESULT_OK, and only that case dereferences pendingInfo,
        // so a successful result requires a pending widget.
        if (resultCode == Activity.RESULT_OK) {
            info.requestCode = requestCode;
            info.data = data;
            info.container = pendingInfo.getOrderIndex();
            info.screenId = pendingInfo.getScreenId();
            info.cellX = pendingInfo.getAttributeType();
            info.cellY = pendingInfo.getPriority();
        }
        // Any result ends the configure flow, whatever the request code.
        configuring = false;
        switch (requestCode) {
            case 2001:
                // A bind result returns true even when cancelled, meaning it was handled, though
                // nothing is added.
                if (resultCode == Activity.RESULT_OK) {
                    if (waitingForCallback) {
                        pendingWidgetInfos.add(info);
                    } else {
                        completeAdd(info);
                    }
                }
                return true;
            case 2002:
                // The id in the result data wins when present. For example, data holding 57 with a
                // stored id of 12 uses 57; data without the extra gives -1, so 12 is kept.
                if (data != null) {
                    returnedWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                }
                if (returnedWidgetId >= 0) {
                    appWidgetId = returnedWidgetId;
                }
                // A valid id with any result other than cancel counts as success. Otherwise the
                // cancel path runs, which deletes the placeholder item and frees the id.
                if (appWidgetId >= 0 && resultCode != Activity.RESULT_CANCELED) {
                    if (waitingForCallback) {
                        pendingWidgetInfos.add(info);
                    } else {
                        completeWidgetFromActivityResult(resultCode, appWidgetId);
                    }
                } else {
                    if (Logger.isLoggable) {
                        Logger.logError(TAG, "Error: appWidgetId (EXTRA_APPWIDGET_ID) was not "
                                + "returned from the \\widget configuration activity.");
                    }
                    completeWidgetFromActivityResult(Activity.RESULT_CANCELED, appWidgetId);
                }
                // The drag view is finished here as well, so it ends even when completion was
                // queued.
                dragLayer.finishDragView(null, null);
                return true;
        }
        // Request codes other than 2001 and 2002 are left to the caller.
        return false;
    }

    /**
     * Allow resumeMotion
     * @param allowBySystemWindow allowBySystemWindow
     * @param motionTypeForFullWindow motionTypeForFullWindow
     * @return boolean
     */
    public boolean shouldAllowMotionResume(final boolean allowBySystemWindow,
                                           final int motionTypeForFullWindow) {
        // Without the system-window permission this check does not apply and motion may resume.
        // With it, the launcher and workspace must exist, and the motion type then decides.
        if (allowBySystemWindow) {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return false;
            }
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return false;
            }
            // Motion type 0 is allowed at once, before the loading, paging, drag and lock checks.
            if (motionTypeForFullWindow == 0) {
                return true;
            }
            if (launcher.isWorkspaceLoading() || workspace.isPageMoving()) {
                return false;
            }
            // While drag is enabled only motion type 1 is allowed.
            if (launcher.isDragEnabled() && motionTypeForFullWindow != 1) {
                return false;
            }
            // Motion type 4 is refused while the system reports itself locked.
            if (motionTypeForFullWindow == 4
                    && UnLockAnimManager.getInstance().isSystemLocked()) {
                if (Logger.isLoggable) {
                    Logger.info2(TAG, "motion_window_resume, keyGuard locked, disallow");
                }
                return false;
            }
        }
        return true;
    }

    public boolean isInitialized() {
        return hasInit;
    }

    /**
     * Runs only until hasInit is set. If startListening throws, hasInit stays false so the next
     * init tries again.
     */
    public void init() {
        Logger.info2(TAG, "init...mHasInit = " + hasInit);
        if (hasInit) {
            return;
        }
        try {
            startWidgetListening("LauncherAppwidgetManager init");
            hasInit = true;
        } catch (Exception e) {
            hasInit = false;
            Logger.warnWithThrowable(TAG, "init...startWidgetListening failed,excepiton = ", e);
        }

        // The receiver is registered whether or not listening started; its flag makes repeated
        // calls harmless.
        registerWidgetAddReceiver(LauncherApplication.getInstance());
    }

    public boolean isConfiguring() {
        return configuring;
    }

    public void addPendingWidgets() {
        // Entries are completed in the order they were queued, and the static list is then cleared
        // even if some completions returned false.
        for (int i = 0; i < pendingWidgetInfos.size(); ++i) {
            PendingWidgetResult widgetInfo = pendingWidgetInfos.get(i);
            completeAdd(widgetInfo);
        }
        pendingWidgetInfos.clear();
    }

    public final void makeAppWidgetHostIfNeeded(String from) {
        // The host must match the environment's current host id. A mismatch replaces the reference
        // with a new host, and the caller then starts listening on that one.
        int currentWidgetHostId = LauncherEnvironmentManager.getInstance().getWidgetHostId();
        Logger.debug(TAG, "makeAppWidgetHostIfNeeded" + " msg:" + from + ", widgetHostId:"
                + currentWidgetHostId + ",mAppWidgetHost:" + appWidgetHost);
        if (appWidgetHost == null) {
            appWidgetHost = new LauncherWidgetHost(currentWidgetHostId);
        } else {
            int hostId = appWidgetHost.getCurrentHostId();
            Logger.debug(TAG, "makeAppWidgetHostIfNeeded hostId:" + hostId);
            if (hostId != currentWidgetHostId) {
                // 如果当前ID与已经保存的不一致，创建新的Host
                appWidgetHost = new LauncherWidgetHost(currentWidgetHostId);
            }
        }
    }

    /**
     * 适配Widget颜色
     */
    public void recolorAllWidgets() {
        // Recolours every widget and special item in the model, not only those on one screen.
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        recolorAppWidgets(model.getWidgetsList(), model.getSpecialItems());
    }

    /**
     * Snapshot of one activity result and its pending placement, kept in pendingWidgetInfos until
     * addPendingWidgets passes it to completeAdd.
     */
    public static class PendingWidgetResult {
        public int requestCode;
        public Intent data;
        public long container;
        public long screenId;
        /**
         * completeActivityResult fills cellX with pendingInfo's attribute type and cellY with its
         * priority.
         */
        public int cellX;
        public int cellY;
    }
}
