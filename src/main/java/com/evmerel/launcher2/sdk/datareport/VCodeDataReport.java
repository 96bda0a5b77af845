package com.evmerel.launcher2.sdk.datareport;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drag.DragObject;
import android.content.ComponentName;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import app.servicecard.ServiceItemInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import dispatch.ReportParam;
import log2.Logger;

/**
 * The launcher's usage report: every report call becomes one VCode event (module MODULE_ID) with
 * its values as the event's parameters, handed to the VCode tracker. Events are sent only while
 * the user takes part in the user-experience plan (getUserExperienceEnabled). Event ids the caller
 * gives ("097|18|11|13") are used as they are; the named report methods send their own name as
 * the event id.
 */
public class VCodeDataReport implements Launcher.ActivityLifecycleListener {
    private static final String TAG = "Launcher.VCodeDataReport";
    public static final String MODULE_ID = "097";
    private static final String PREFS_NAME = "vcode_data_report";
    private static final String KEY_USER_EXPERIENCE = "user_experience_enabled";
    private static final String KEY_FIRST_EXPOSURE = "first_exposure_reported";

    private static volatile VCodeDataReport sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    private String currentPage;
    private String durationText;

    private VCodeDataReport(Context context) {
        this.context = context;
        this.prefs = context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    public static VCodeDataReport getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VCodeDataReport.class) {
                if (sInstance == null) {
                    Context app = context != null ? context.getApplicationContext() : LauncherApplication.getInstance();
                    sInstance = new VCodeDataReport(app != null ? app : context);
                }
            }
        }
        return sInstance;
    }

    private static VCodeDataReport get() {
        return getInstance(LauncherApplication.getInstance());
    }

    // ---- sending ----

    /** Hands one event to the VCode tracker, now or with the next batch; false when not sent. */
    public boolean send(String eventId, boolean immediate, Map<String, String> params) {
        if (!getUserExperienceEnabled()) {
            return false;
        }
        Logger.d(TAG, "report " + eventId + (immediate ? " now " : " ") + params);
        SingleEvent event = new SingleEvent(MODULE_ID, eventId, System.currentTimeMillis(), 0L, params);
        Tracker.onSingleEvent(event);
        if (immediate) {
            Tracker.manualReport();
        }
        return true;
    }

    /** Hands one trace (funnel) event to the VCode tracker. */
    public void sendTrace(String eventId, Map<String, String> params) {
        if (!getUserExperienceEnabled()) {
            return;
        }
        Logger.d(TAG, "trace " + eventId + " " + params);
        Tracker.onTraceEvent(new TraceEvent(MODULE_ID, eventId, params));
    }

    private static void put(Map<String, String> params, ReportParam param) {
        if (param != null) {
            params.put(param.key, param.value);
        }
    }

    private static void putItem(Map<String, String> params, ItemInfo2 info) {
        if (info == null) {
            return;
        }
        params.put("con_type", String.valueOf(getConType(info)));
        params.put("con_name", String.valueOf(info.getTitle()));
    }

    // ---- the general report calls ----

    public void reportEvent(String eventId, ReportParam... params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (ReportParam p : params) {
                put(map, p);
            }
        }
        send(eventId, false, map);
    }

    public void reportEvent(String eventId, boolean immediate) {
        send(eventId, immediate, new HashMap<String, String>());
    }

    public void reportEvent(String eventId, boolean immediate, Map<String, String> params) {
        send(eventId, immediate, params != null ? new HashMap<>(params) : new HashMap<String, String>());
    }

    /** An event with two key and value pairs; the last argument asks for an immediate upload. */
    public void reportEvent(String eventId, boolean immediate, String key, Object value, String key2, Object value2,
            boolean uploadNow) {
        Map<String, String> map = new HashMap<>();
        map.put(key, String.valueOf(value));
        map.put(key2, String.valueOf(value2));
        send(eventId, immediate || uploadNow, map);
    }

    // ---- the item types the reports name ----

    /** The report type of an item: its item type, or -1 for none. */
    public static int getConType(ItemInfo2 info) {
        return info != null ? info.getType() : -1;
    }

    public static int getIconType(ItemInfo2 info) {
        return getConType(info);
    }

    public static int getAppType(ItemInfo2 info) {
        return getConType(info);
    }

    public static int getReportType(ItemInfo2 info) {
        return getConType(info);
    }

    // ---- the user's choice and page state ----

    public boolean getUserExperienceEnabled() {
        return prefs == null || prefs.getBoolean(KEY_USER_EXPERIENCE, true);
    }

    public void setUserExperienceEnabled(boolean enabled) {
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_USER_EXPERIENCE, enabled).apply();
        }
    }

    /** True once the first exposure was reported; the first call marks it. */
    public boolean checkFirstExposureReported() {
        if (prefs == null) {
            return false;
        }
        boolean reported = prefs.getBoolean(KEY_FIRST_EXPOSURE, false);
        if (!reported) {
            prefs.edit().putBoolean(KEY_FIRST_EXPOSURE, true).apply();
        }
        return reported;
    }

    /** The page name reported for a widget detail view: its class name. */
    public String getPageName(Object detailView) {
        return detailView != null ? detailView.getClass().getSimpleName() : currentPage;
    }

    public String getWidgetDetailTitle(Object detail) {
        return detail != null ? String.valueOf(detail) : currentPage;
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void setDurationText(Object duration) {
        durationText = String.valueOf(duration);
    }

    public void reportPageView(String page) {
        currentPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        send("reportPageView", false, map);
    }

    public void reportPageDuration(Object duration) {
        durationText = String.valueOf(duration);
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(currentPage));
        map.put("duration", durationText);
        send("reportPageDuration", false, map);
    }

    public void reportPageSwitch() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(currentPage));
        map.put("duration", String.valueOf(durationText));
        send("reportPageSwitch", false, map);
    }

    // ---- the launcher's lifecycle: the time on the home screen is reported as its page time ----

    private ComponentName homeComponent() {
        return new ComponentName(context, Launcher.class);
    }

    @Override
    public void onActivityAttachedToWindow() {
        Logger.d(TAG, "launcher attached");
    }

    @Override
    public void onActivityDetachedFromWindow() {
        Logger.d(TAG, "launcher detached");
    }

    @Override
    public void onActivityStarted() {
        currentPage = Launcher.class.getSimpleName();
    }

    @Override
    public void onActivityResumed() {
        if (context != null && getUserExperienceEnabled()) {
            Tracker.onResume(homeComponent());
        }
    }

    @Override
    public void onActivityPaused() {
        if (context != null && getUserExperienceEnabled()) {
            Tracker.onPause(homeComponent());
        }
    }

    @Override
    public void onActivityStopped() {
        if (getUserExperienceEnabled()) {
            Tracker.manualReport();
        }
    }

    @Override
    public void onActivityDestroy() {
        Tracker.onExit();
    }

    public void recordAppOrWidgetClick() {
        Map<String, String> params = new HashMap<>();
        send("recordAppOrWidgetClick", false, params);
    }

    public void recordRemoteAnimationStart() {
        Map<String, String> params = new HashMap<>();
        send("recordRemoteAnimationStart", false, params);
    }

    public void recordRemoteWindowAnimStart() {
        Map<String, String> params = new HashMap<>();
        send("recordRemoteWindowAnimStart", false, params);
    }

    public void recordWindowAnimStart() {
        Map<String, String> params = new HashMap<>();
        send("recordWindowAnimStart", false, params);
    }

    public void registerDateReceivers() {
        Map<String, String> params = new HashMap<>();
        send("registerDateReceivers", false, params);
    }

    public void report(String arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        send(arg0, false, params);
    }

    public void reportAddDesktopSwitch(String arg0, Object arg1, String arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportAddDesktopSwitch", false, params);
    }

    public void reportAppDataError(String arg0, Object arg1, String arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportAppDataError", false, params);
    }

    /**
     * The XSpace was opened by the dock swipe: "2" when the swipe entered it directly, "1" when it
     * only revealed the dock slide.
     */
    public void reportOpenFenvaTec(String openType) {
        Map<String, String> params = new HashMap<>();
        params.put("open_type", String.valueOf(openType));
        send("reportOpenFenvaTec", false, params);
    }

    public void reportAppDialog(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("reportAppDialog", false, params);
    }

    public void reportAppDialogButton(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportAppDialogButton", false, params);
    }

    public void reportAppNameEvent(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        send(arg0, false, params);
    }

    public void reportAppShortcutLaunch(ItemInfo2 arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportAppShortcutLaunch", false, params);
    }

    public void reportAppStart(Object arg0, Object arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportAppStart", false, params);
    }

    public void reportAppStoreExposure() {
        Map<String, String> params = new HashMap<>();
        send("reportAppStoreExposure", false, params);
    }

    public void reportAppUninstallMenu(Object arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportAppUninstallMenu", false, params);
    }

    public void reportBottomButtonClick(Object arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportBottomButtonClick", false, params);
    }

    public void reportBubbleItemClick(ItemInfo2 arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        params.put("arg1", String.valueOf(arg1));
        send("reportBubbleItemClick", false, params);
    }

    public void reportClickEvent(String arg0, boolean arg1) {
        Map<String, String> params = new HashMap<>();
        send(arg0, arg1, params);
    }

    public void reportClickEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        params.put("arg5", String.valueOf(arg5));
        params.put("arg6", String.valueOf(arg6));
        send(arg0, false, params);
    }

    public void reportDesktopAppClick(ItemInfo2 arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportDesktopAppClick", false, params);
    }

    public void reportDesktopAppIcon(ItemInfo2 arg0, String arg1) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        params.put("arg1", String.valueOf(arg1));
        send("reportDesktopAppIcon", false, params);
    }

    public void reportDesktopItemPosition(ItemInfo2 arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportDesktopItemPosition", false, params);
    }

    public void reportDesktopList(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportDesktopList", false, params);
    }

    public void reportDesktopRemove(ItemInfo2 arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportDesktopRemove", false, params);
    }

    public void reportDesktopStyleClick(String arg0, Object arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportDesktopStyleClick", false, params);
    }

    public void reportDesktopStyleEvent(Object arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportDesktopStyleEvent", false, params);
    }

    public void reportDialogClick(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportDialogClick", false, params);
    }

    public void reportDialogClick(String arg0, Object arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportDialogClick", false, params);
    }

    public void reportDialogClickWithIcon(String arg0, Object arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportDialogClickWithIcon", false, params);
    }

    public void reportDialogExposure(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportDialogExposure", false, params);
    }

    public static void reportDragAction(Object arg0, Object arg1, String arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        get().send("reportDragAction", false, params);
    }

    public static void reportDragDrop(Object arg0, Object arg1, String arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        get().send("reportDragDrop", false, params);
    }

    public void reportDragEvent(String arg0, Object arg1, String arg2, Object arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put(arg2, String.valueOf(arg3));
        send(arg0, false, params);
    }

    public void reportDragOver(ItemInfo2 arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        params.put("arg1", String.valueOf(arg1));
        send("reportDragOver", false, params);
    }

    public void reportDrawerOpen() {
        Map<String, String> params = new HashMap<>();
        send("reportDrawerOpen", false, params);
    }

    public void reportDropToThumb() {
        Map<String, String> params = new HashMap<>();
        send("reportDropToThumb", false, params);
    }

    public void reportEventList(String arg0, List<ReportParam> arg1) {
        Map<String, String> params = new HashMap<>();
        if (arg1 != null) {
            for (ReportParam p : arg1) {
                put(params, p);
            }
        }
        send(arg0, false, params);
    }

    public void reportEventWithFlagOnly(String arg0, boolean arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg2", String.valueOf(arg2));
        send(arg0, arg1, params);
    }

    public void reportEventWithKey(String arg0, boolean arg1, String arg2, Object arg3) {
        Map<String, String> params = new HashMap<>();
        params.put(arg2, String.valueOf(arg3));
        send(arg0, arg1, params);
    }

    public void reportEventWithTwoKeys(String arg0, boolean arg1, String arg2, Object arg3, String arg4, Object arg5) {
        Map<String, String> params = new HashMap<>();
        params.put(arg2, String.valueOf(arg3));
        params.put(arg4, String.valueOf(arg5));
        send(arg0, arg1, params);
    }

    public void reportEventWithUser(String arg0, boolean arg1) {
        Map<String, String> params = new HashMap<>();
        send(arg0, arg1, params);
    }

    public void reportExitIconStyle(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("reportExitIconStyle", false, params);
    }

    public void reportFolderDissolve(FolderInfo arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        params.put("arg1", String.valueOf(arg1));
        send("reportFolderDissolve", false, params);
    }

    public void reportFrameDetector(Object arg0, String arg1, String arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportFrameDetector", false, params);
    }

    public void reportItemRemove(ItemInfo2 arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportItemRemove", false, params);
    }

    public void reportLayoutType(String arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("reportLayoutType", false, params);
    }

    public void reportLayoutTypeClick(String arg0, Object arg1, Object arg2, Object arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        send("reportLayoutTypeClick", false, params);
    }

    public void reportMappedEvent(String arg0, Map<String, String> arg1) {
        Map<String, String> params = new HashMap<>();
        if (arg1 != null) {
            params.putAll(arg1);
        }
        send(arg0, false, params);
    }

    public void reportMappedEvent(String arg0, boolean arg1, Map<String, String> arg2) {
        Map<String, String> params = new HashMap<>();
        if (arg2 != null) {
            params.putAll(arg2);
        }
        send(arg0, arg1, params);
    }

    public void reportMappedTraceEvent(String arg0, boolean arg1, Map<String, String> arg2) {
        Map<String, String> params = new HashMap<>();
        if (arg2 != null) {
            params.putAll(arg2);
        }
        sendTrace(arg0, params);
    }

    public void reportOnsClick(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportOnsClick", false, params);
    }

    public void reportPackageAdded(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportPackageAdded", false, params);
    }

    public void reportParam(String arg0, String arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put(arg1, String.valueOf(arg2));
        send(arg0, false, params);
    }

    public void reportParams(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        params.put("arg5", String.valueOf(arg5));
        send(arg0, false, params);
    }

    public void reportPelsaLiaExit() {
        Map<String, String> params = new HashMap<>();
        send("reportPelsaLiaExit", false, params);
    }

    public void reportPelsaLiaReinstallEvent(String arg0) {
        Map<String, String> params = new HashMap<>();
        send(arg0, false, params);
    }

    public void reportScreenEvent(String arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        send(arg0, false, params);
    }

    public void reportSettingChange(String arg0, Object arg1, Object arg2, String arg3, Object arg4) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        send("reportSettingChange", false, params);
    }

    public void reportShortcutInstall(ShortcutItemInfo arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportShortcutInstall", false, params);
    }

    public void reportShortcutPermission(Object arg0, Object arg1, Object arg2, String arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        send("reportShortcutPermission", false, params);
    }

    public void reportSingleEvent(String arg0, Map<String, String> arg1) {
        Map<String, String> params = new HashMap<>();
        if (arg1 != null) {
            params.putAll(arg1);
        }
        send(arg0, false, params);
    }

    public void reportSingleEvent(String arg0, String arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put(arg1, String.valueOf(arg2));
        send(arg0, false, params);
    }

    public void reportSingleEvent(String arg0, boolean arg1, String arg2, Object arg3, String arg4, String arg5) {
        Map<String, String> params = new HashMap<>();
        params.put(arg2, String.valueOf(arg3));
        params.put(arg4, String.valueOf(arg5));
        send(arg0, arg1, params);
    }

    public void reportStateChangeWithValue(String arg0, String arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportStateChangeWithValue", false, params);
    }

    public void reportStateEvent(String arg0, boolean arg1) {
        Map<String, String> params = new HashMap<>();
        send(arg0, arg1, params);
    }

    public void reportStyleAndTitleChange(String arg0, Object arg1, String arg2, String arg3, String arg4) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        send("reportStyleAndTitleChange", false, params);
    }

    public void reportStyleAndTitleExposure() {
        Map<String, String> params = new HashMap<>();
        send("reportStyleAndTitleExposure", false, params);
    }

    public void reportSwitchEvent(String arg0, String arg1, Object arg2, String arg3, Object arg4) {
        Map<String, String> params = new HashMap<>();
        params.put(arg1, String.valueOf(arg2));
        params.put(arg3, String.valueOf(arg4));
        send(arg0, false, params);
    }

    public void reportSystemColorClick(Object arg0, String arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportSystemColorClick", false, params);
    }

    public void reportSystemStyleClick(String arg0, String arg1, String arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        send("reportSystemStyleClick", false, params);
    }

    public void reportSystemStyleExposure() {
        Map<String, String> params = new HashMap<>();
        send("reportSystemStyleExposure", false, params);
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        sendTrace(arg0, params);
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        sendTrace(arg0, params);
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        sendTrace(arg0, params);
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        params.put("arg5", String.valueOf(arg5));
        sendTrace(arg0, params);
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        Map<String, String> params = new HashMap<>();
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        params.put("arg5", String.valueOf(arg5));
        params.put("arg6", String.valueOf(arg6));
        sendTrace(arg0, params);
    }

    public static boolean reportTransparentWindowException(Object arg0, Object arg1, Object arg2) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        return get().send("reportTransparentWindowException", false, params);
    }

    public void reportUninstallClick(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("reportUninstallClick", false, params);
    }

    public void reportWallpaperInfo() {
        Map<String, String> params = new HashMap<>();
        send("reportWallpaperInfo", false, params);
    }

    public void reportWidgetAdd(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("reportWidgetAdd", false, params);
    }

    public void reportWidgetClick(Object arg0, String arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportWidgetClick", false, params);
    }

    public void reportWidgetCutover(Object arg0, Object arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportWidgetCutover", false, params);
    }

    public void reportWidgetDrawerOpen() {
        Map<String, String> params = new HashMap<>();
        send("reportWidgetDrawerOpen", false, params);
    }

    public static void reportWidgetExposure(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        get().send("reportWidgetExposure", false, params);
    }

    public void reportWidgetInfo(ItemInfo2 arg0) {
        Map<String, String> params = new HashMap<>();
        putItem(params, arg0);
        send("reportWidgetInfo", false, params);
    }

    public void reportWidgetRemove(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("reportWidgetRemove", false, params);
    }

    public void reportWidgetResult(String arg0, String arg1, String arg2, String arg3, String arg4) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        send("reportWidgetResult", false, params);
    }

    public void reportWidgetSearch(String arg0, String arg1, String arg2, String arg3, String arg4) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        params.put("arg4", String.valueOf(arg4));
        send("reportWidgetSearch", false, params);
    }

    public void reportWidgetSlide(Object arg0, String arg1) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        send("reportWidgetSlide", false, params);
    }

    public static void reportWidgetViewShow(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        get().send("reportWidgetViewShow", false, params);
    }

    public void startLaunchTiming(Object arg0) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        send("startLaunchTiming", false, params);
    }

    public void updateFolderMorphRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        send("updateFolderMorphRecord", false, params);
    }

    public void updateMorphFolderRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        send("updateMorphFolderRecord", false, params);
    }

    public void updateMorphIconRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        send("updateMorphIconRecord", false, params);
    }

    public void updateMorphRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        Map<String, String> params = new HashMap<>();
        params.put("arg0", String.valueOf(arg0));
        params.put("arg1", String.valueOf(arg1));
        params.put("arg2", String.valueOf(arg2));
        params.put("arg3", String.valueOf(arg3));
        send("updateMorphRecord", false, params);
    }
}
