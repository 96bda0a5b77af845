package com.evmerel.launcher2.sdk.datareport;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;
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
import com.vivo.vcode.TrackerConfig;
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
 * gives ("097|18|11|13") are used as they are; the named report methods send the id that the
 * virtual-system launcher's VSVCodeDataReport or VivoDataReportHelper gives that event, and the
 * rest their own name.
 */
public class VCodeDataReport implements Launcher.ActivityLifecycleListener {
    private static final String TAG = "Launcher.VCodeDataReport";
    public static final String MODULE_ID = "097";
    private static final String PREFS_NAME = "vcode_data_report";
    private static final String KEY_USER_EXPERIENCE = "user_experience_enabled";
    private static final String KEY_FIRST_EXPOSURE = "first_exposure_reported";

    /**
     * One instance per process, made with the first context passed; double-checked locking relies
     * on volatile.
     */
    private static volatile VCodeDataReport sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    private String currentPage;
    private String durationText;

    private VCodeDataReport(Context context) {
        this.context = context;
        // With no context there are no prefs. The user then counts as taking part, nothing is
        // saved, and checkFirstExposureReported always answers false.
        this.prefs = context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
        // init V code trace, as the virtual-system launcher's VSVCodeDataReport does
        TrackerConfig.setIdentifier(MODULE_ID, 199);
        // Runs once per process, in the singleton's constructor, before any event is sent.
        TrackerConfig.init(context, false, null);
    }

    public static VCodeDataReport getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VCodeDataReport.class) {
                if (sInstance == null) {
                    // A null context falls back to the application instance, and a null
                    // application context falls back to the context given.
                    Context app = context != null ? context.getApplicationContext() : LauncherApplication.getInstance();
                    sInstance = new VCodeDataReport(app != null ? app : context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Used by the static report methods, which have no context of their own.
     */
    private static VCodeDataReport get() {
        return getInstance(LauncherApplication.getInstance());
    }

    // ---- sending ----

    /** Hands one event to the VCode tracker, now or with the next batch; false when not sent. */
    public boolean send(String eventId, boolean immediate, Map<String, String> params) {
        // Read on every call, so switching the plan off stops the very next event.
        if (!getUserExperienceEnabled()) {
            return false;
        }
        Logger.d(TAG, "report " + eventId + (immediate ? " now " : " ") + params);
        // The time is taken when the event is sent, not when the action happened; the duration
        // field is 0.
        SingleEvent event = new SingleEvent(MODULE_ID, eventId, System.currentTimeMillis(), 0L, params);
        Tracker.onSingleEvent(event);
        // immediate asks the tracker to upload right after queueing. Otherwise the event waits for
        // a later upload, such as the one onActivityStopped asks for.
        if (immediate) {
            Tracker.manualReport();
        }
        return true;
    }

    /** Hands one trace (funnel) event to the VCode tracker. */
    public void sendTrace(String eventId, Map<String, String> params) {
        // Same opt-in check as send; trace events are never uploaded immediately here.
        if (!getUserExperienceEnabled()) {
            return;
        }
        Logger.d(TAG, "trace " + eventId + " " + params);
        Tracker.onTraceEvent(new TraceEvent(MODULE_ID, eventId, params));
    }

    private static void put(Map<String, String> params, ReportParam param) {
        // A null param is skipped, and a repeated key keeps the later value.
        if (param != null) {
            params.put(param.key, param.value);
        }
    }

    private static void putItem(Map<String, String> params, ItemInfo2 info) {
        if (info == null) {
            return;
        }
        // These keys are added after args and never clash with its "argN" keys.
        params.put("con_type", String.valueOf(getConType(info)));
        params.put("con_name", String.valueOf(info.getTitle()));
    }

    /** The values as the parameters "arg<first>", "arg<first + 1>"... */
    private static Map<String, String> args(int first, Object... values) {
        Map<String, String> params = new HashMap<>();
        // For example, args(1, "home", 3, null) gives {"arg1": "home", "arg2": "3", "arg3":
        // "null"}.
        for (int i = 0; i < values.length; i++) {
            params.put("arg" + (first + i), String.valueOf(values[i]));
        }
        return params;
    }

    /** The parameters of the given pairs: key, value, key, value... (the keys are strings). */
    private static Map<String, String> pairs(Object... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Keys must be Strings or the cast throws, and an odd count drops the last key. For
        // example, pairs("page", null) gives {"page": "null"}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return params;
    }

    /** The item's type and name, then the further values as "arg1", "arg2"... */
    private static Map<String, String> item(ItemInfo2 info, Object... values) {
        Map<String, String> params = args(1, values);
        putItem(params, info);
        return params;
    }

    /** A copy of the given parameters, empty for none. */
    private static Map<String, String> copy(Map<String, String> params) {
        // The event gets its own map, so later changes the caller makes to params do not reach it.
        return params != null ? new HashMap<>(params) : new HashMap<String, String>();
    }

    // ---- the general report calls ----

    public void reportEvent(String eventId, ReportParam... params) {
        // A null array sends the event with no parameters.
        reportEventList(eventId, params != null ? Arrays.asList(params) : null);
    }

    public void reportEvent(String eventId, boolean immediate) {
        send(eventId, immediate, new HashMap<String, String>());
    }

    public void reportEvent(String eventId, boolean immediate, Map<String, String> params) {
        send(eventId, immediate, copy(params));
    }

    /** An event with two key and value pairs; the last argument asks for an immediate upload. */
    public void reportEvent(String eventId, boolean immediate, String key, Object value, String key2, Object value2,
            boolean uploadNow) {
        // Either flag asks for an immediate upload.
        send(eventId, immediate || uploadNow, pairs(key, value, key2, value2));
    }

    // ---- the item types the reports name ----

    /** The report type of an item: its item type, or -1 for none. */
    public static int getConType(ItemInfo2 info) {
        // -1 marks a missing item; every type getter below returns this same value.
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
        // True until the user turns it off; always true when there are no prefs.
        return prefs == null || prefs.getBoolean(KEY_USER_EXPERIENCE, true);
    }

    public void setUserExperienceEnabled(boolean enabled) {
        if (prefs != null) {
            // apply saves in the background, but the next getUserExperienceEnabled already reads
            // the new value.
            prefs.edit().putBoolean(KEY_USER_EXPERIENCE, enabled).apply();
        }
    }

    /** True once the first exposure was reported; the first call marks it. */
    public boolean checkFirstExposureReported() {
        if (prefs == null) {
            return false;
        }
        // Only the first call on a device answers false; every later call answers true.
        boolean reported = prefs.getBoolean(KEY_FIRST_EXPOSURE, false);
        if (!reported) {
            prefs.edit().putBoolean(KEY_FIRST_EXPOSURE, true).apply();
        }
        return reported;
    }

    /** The page name reported for a widget detail view: its class name. */
    public String getPageName(Object detailView) {
        // With no view the current page name is used, and it may still be null.
        return detailView != null ? detailView.getClass().getSimpleName() : currentPage;
    }

    public String getWidgetDetailTitle(Object detail) {
        // Uses the detail's toString, or the current page when there is no detail.
        return detail != null ? String.valueOf(detail) : currentPage;
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void setDurationText(Object duration) {
        durationText = String.valueOf(duration);
    }

    public void reportPageView(String page) {
        // The page is stored first so later duration and switch reports name it.
        currentPage = page;
        send("reportPageView", false, pairs("page", page));
    }

    public void reportPageDuration(Object duration) {
        // Kept so reportPageSwitch can repeat the last duration.
        durationText = String.valueOf(duration);
        send("reportPageDuration", false, pairs("page", currentPage, "duration", durationText));
    }

    public void reportPageSwitch() {
        // Either value may still be unset and is then sent as the text "null".
        send("reportPageSwitch", false, pairs("page", currentPage, "duration", durationText));
    }

    // ---- the launcher's lifecycle: the time on the home screen is reported as its page time ----

    private ComponentName homeComponent() {
        // Needs a context; the resume and pause calls below check for one first.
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
        // Every start resets the page to the launcher's, replacing any page set before.
        currentPage = Launcher.class.getSimpleName();
    }

    @Override
    public void onActivityResumed() {
        // Resume and pause reach the tracker only while the user takes part.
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
        // Stopping the home screen uploads what the tracker holds.
        if (getUserExperienceEnabled()) {
            Tracker.manualReport();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Called whatever the user's choice, unlike the calls above.
        Tracker.onExit();
    }

    public void recordAppOrWidgetClick() {
        send("recordAppOrWidgetClick", false, new HashMap<String, String>());
    }

    public void recordRemoteAnimationStart() {
        send("recordRemoteAnimationStart", false, new HashMap<String, String>());
    }

    public void recordRemoteWindowAnimStart() {
        send("recordRemoteWindowAnimStart", false, new HashMap<String, String>());
    }

    public void recordWindowAnimStart() {
        send("recordWindowAnimStart", false, new HashMap<String, String>());
    }

    /** The date, midnight and unlock receivers of the usage report (VivoDataReportHelper's). */
    public void registerDateReceivers() {
        VivoDataReportHelper.getInstance(context).registerDateReceiver();
    }

    public void report(String arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        // The event id is the first argument; the other four are sent as arg1 to arg4.
        send(arg0, false, args(1, arg1, arg2, arg3, arg4));
    }

    public void reportAddDesktopSwitch(String arg0, Object arg1, String arg2) {
        // The first value is sent as arg0; for example, ("on", 2, "x") gives arg0 "on", arg1 "2",
        // arg2 "x".
        send("reportAddDesktopSwitch", false, args(0, arg0, arg1, arg2));
    }

    public void reportAppDataError(String arg0, Object arg1, String arg2) {
        send("00011|097", false, args(0, arg0, arg1, arg2));
    }

    /**
     * The XSpace was opened by the dock swipe: "2" when the swipe entered it directly, "1" when it
     * only revealed the dock slide.
     */
    public void reportOpenFenvaTec(String openType) {
        send("reportOpenFenvaTec", false, pairs("open_type", openType));
    }

    public void reportAppDialog(Object arg0) {
        send("018|001|02|097", false, args(0, arg0));
    }

    public void reportAppDialogButton(String arg0, Object arg1) {
        send("018|002|01|097", false, args(0, arg0, arg1));
    }

    public void reportAppNameEvent(String arg0, Object arg1) {
        send(arg0, false, args(1, arg1));
    }

    public void reportAppShortcutLaunch(ItemInfo2 arg0) {
        send("reportAppShortcutLaunch", false, item(arg0));
    }

    public void reportAppStart(Object arg0, Object arg1, Object arg2) {
        send("reportAppStart", false, args(0, arg0, arg1, arg2));
    }

    public void reportAppStoreExposure() {
        send("001|003|02|097", false, new HashMap<String, String>());
    }

    public void reportAppUninstallMenu(Object arg0, Object arg1) {
        send("009|004|131|097", false, args(0, arg0, arg1));
    }

    public void reportBottomButtonClick(Object arg0, Object arg1) {
        send("023|001|01|097", false, args(0, arg0, arg1));
    }

    public void reportBubbleItemClick(ItemInfo2 arg0, Object arg1) {
        send("reportBubbleItemClick", false, item(arg0, arg1));
    }

    /**
     * The boolean is the immediate flag; the event carries no parameters.
     */
    public void reportClickEvent(String arg0, boolean arg1) {
        send(arg0, arg1, new HashMap<String, String>());
    }

    public void reportClickEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        send(arg0, false, args(1, arg1, arg2, arg3, arg4, arg5, arg6));
    }

    public void reportDesktopAppClick(ItemInfo2 arg0) {
        send("reportDesktopAppClick", false, item(arg0));
    }

    public void reportDesktopAppIcon(ItemInfo2 arg0, String arg1) {
        send("018|001|01|097", false, item(arg0, arg1));
    }

    public void reportDesktopItemPosition(ItemInfo2 arg0) {
        send("reportDesktopItemPosition", false, item(arg0));
    }

    public void reportDesktopList(String arg0, Object arg1) {
        send(arg0, false, args(1, arg1));
    }

    public void reportDesktopRemove(ItemInfo2 arg0) {
        send("reportDesktopRemove", false, item(arg0));
    }

    public void reportDesktopStyleClick(String arg0, Object arg1, Object arg2) {
        send(arg0, false, args(1, arg1, arg2));
    }

    public void reportDesktopStyleEvent(Object arg0, Object arg1) {
        send("reportDesktopStyleEvent", false, args(0, arg0, arg1));
    }

    public void reportDialogClick(String arg0, Object arg1) {
        send(arg0, false, args(1, arg1));
    }

    public void reportDialogClick(String arg0, Object arg1, Object arg2) {
        send(arg0, false, args(1, arg1, arg2));
    }

    public void reportDialogClickWithIcon(String arg0, Object arg1, Object arg2) {
        send(arg0, false, args(1, arg1, arg2));
    }

    public void reportDialogExposure(String arg0, Object arg1) {
        send(arg0, false, args(1, arg1));
    }

    /**
     * Static, so it reaches the instance through the application context.
     */
    public static void reportDragAction(Object arg0, Object arg1, String arg2) {
        get().send("reportDragAction", false, args(0, arg0, arg1, arg2));
    }

    public static void reportDragDrop(Object arg0, Object arg1, String arg2) {
        get().send("reportDragDrop", false, args(0, arg0, arg1, arg2));
    }

    public void reportDragEvent(String arg0, Object arg1, String arg2, Object arg3) {
        // arg1's value goes under "arg1" and arg3's value under the key arg2. If arg2 is "arg1",
        // arg3's value wins.
        send(arg0, false, pairs("arg1", arg1, arg2, arg3));
    }

    public void reportDragOver(ItemInfo2 arg0, Object arg1) {
        send("00006|097", false, item(arg0, arg1));
    }

    public void reportDrawerOpen() {
        send("reportDrawerOpen", false, new HashMap<String, String>());
    }

    public void reportDropToThumb() {
        send("023|002|302|097", false, new HashMap<String, String>());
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
        // The value is sent as "arg2", and there is no "arg1".
        send(arg0, arg1, args(2, arg2));
    }

    public void reportEventWithKey(String arg0, boolean arg1, String arg2, Object arg3) {
        send(arg0, arg1, pairs(arg2, arg3));
    }

    public void reportEventWithTwoKeys(String arg0, boolean arg1, String arg2, Object arg3, String arg4, Object arg5) {
        send(arg0, arg1, pairs(arg2, arg3, arg4, arg5));
    }

    public void reportEventWithUser(String arg0, boolean arg1) {
        send(arg0, arg1, new HashMap<String, String>());
    }

    public void reportExitIconStyle(Object arg0) {
        send("006|002|30|097", false, args(0, arg0));
    }

    public void reportFolderDissolve(FolderInfo arg0, Object arg1) {
        send("reportFolderDissolve", false, item(arg0, arg1));
    }

    public void reportFrameDetector(Object arg0, String arg1, String arg2) {
        send("reportFrameDetector", false, args(0, arg0, arg1, arg2));
    }

    public void reportItemRemove(ItemInfo2 arg0) {
        send("reportItemRemove", false, item(arg0));
    }

    public void reportLayoutType(String arg0) {
        send("reportLayoutType", false, args(0, arg0));
    }

    public void reportLayoutTypeClick(String arg0, Object arg1, Object arg2, Object arg3) {
        send(arg0, false, args(1, arg1, arg2, arg3));
    }

    public void reportMappedEvent(String arg0, Map<String, String> arg1) {
        send(arg0, false, copy(arg1));
    }

    public void reportMappedEvent(String arg0, boolean arg1, Map<String, String> arg2) {
        send(arg0, arg1, copy(arg2));
    }

    public void reportMappedTraceEvent(String arg0, boolean arg1, Map<String, String> arg2) {
        sendTrace(arg0, copy(arg2));
    }

    public void reportOnsClick(String arg0, Object arg1) {
        send(arg0, false, args(1, arg1));
    }

    public void reportPackageAdded(String arg0, Object arg1) {
        send("reportPackageAdded", false, args(0, arg0, arg1));
    }

    public void reportParam(String arg0, String arg1, Object arg2) {
        send(arg0, false, pairs(arg1, arg2));
    }

    public void reportParams(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        send(arg0, false, args(1, arg1, arg2, arg3, arg4, arg5));
    }

    public void reportPelsaLiaExit() {
        send("reportPelsaLiaExit", false, new HashMap<String, String>());
    }

    public void reportPelsaLiaReinstallEvent(String arg0) {
        send(arg0, false, new HashMap<String, String>());
    }

    public void reportScreenEvent(String arg0, Object arg1) {
        send(arg0, false, args(1, arg1));
    }

    public void reportSettingChange(String arg0, Object arg1, Object arg2, String arg3, Object arg4) {
        send(arg0, false, args(1, arg1, arg2, arg3, arg4));
    }

    public void reportShortcutInstall(ShortcutItemInfo arg0) {
        send("00012|097", false, item(arg0));
    }

    public void reportShortcutPermission(Object arg0, Object arg1, Object arg2, String arg3) {
        send("reportShortcutPermission", false, args(0, arg0, arg1, arg2, arg3));
    }

    public void reportSingleEvent(String arg0, Map<String, String> arg1) {
        send(arg0, false, copy(arg1));
    }

    public void reportSingleEvent(String arg0, String arg1, Object arg2) {
        send(arg0, false, pairs(arg1, arg2));
    }

    public void reportSingleEvent(String arg0, boolean arg1, String arg2, Object arg3, String arg4, String arg5) {
        send(arg0, arg1, pairs(arg2, arg3, arg4, arg5));
    }

    public void reportStateChangeWithValue(String arg0, String arg1, Object arg2) {
        send(arg0, false, args(1, arg1, arg2));
    }

    public void reportStateEvent(String arg0, boolean arg1) {
        send(arg0, arg1, new HashMap<String, String>());
    }

    public void reportStyleAndTitleChange(String arg0, Object arg1, String arg2, String arg3, String arg4) {
        send("reportStyleAndTitleChange", false, args(0, arg0, arg1, arg2, arg3, arg4));
    }

    public void reportStyleAndTitleExposure() {
        send("reportStyleAndTitleExposure", false, new HashMap<String, String>());
    }

    public void reportSwitchEvent(String arg0, String arg1, Object arg2, String arg3, Object arg4) {
        send(arg0, false, pairs(arg1, arg2, arg3, arg4));
    }

    public void reportSystemColorClick(Object arg0, String arg1) {
        send("reportSystemColorClick", false, args(0, arg0, arg1));
    }

    public void reportSystemStyleClick(String arg0, String arg1, String arg2) {
        send("reportSystemStyleClick", false, args(0, arg0, arg1, arg2));
    }

    public void reportSystemStyleExposure() {
        send("reportSystemStyleExposure", false, new HashMap<String, String>());
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2) {
        sendTrace(arg0, args(1, arg1, arg2));
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3) {
        sendTrace(arg0, args(1, arg1, arg2, arg3));
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        sendTrace(arg0, args(1, arg1, arg2, arg3, arg4));
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        sendTrace(arg0, args(1, arg1, arg2, arg3, arg4, arg5));
    }

    public void reportTraceEvent(String arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        sendTrace(arg0, args(1, arg1, arg2, arg3, arg4, arg5, arg6));
    }

    public static boolean reportTransparentWindowException(Object arg0, Object arg1, Object arg2) {
        // True only when the event was handed to the tracker; false while the user does not take
        // part.
        return get().send("reportTransparentWindowException", false, args(0, arg0, arg1, arg2));
    }

    public void reportUninstallClick(Object arg0) {
        send("024|001|01|097", false, args(0, arg0));
    }

    public void reportWallpaperInfo() {
        send("reportWallpaperInfo", false, new HashMap<String, String>());
    }

    public void reportWidgetAdd(Object arg0) {
        send("reportWidgetAdd", false, args(0, arg0));
    }

    public void reportWidgetClick(Object arg0, String arg1) {
        send("reportWidgetClick", false, args(0, arg0, arg1));
    }

    public void reportWidgetCutover(Object arg0, Object arg1) {
        send("reportWidgetCutover", false, args(0, arg0, arg1));
    }

    public void reportWidgetDrawerOpen() {
        send("reportWidgetDrawerOpen", false, new HashMap<String, String>());
    }

    public static void reportWidgetExposure(Object arg0) {
        get().send("reportWidgetExposure", false, args(0, arg0));
    }

    public void reportWidgetInfo(ItemInfo2 arg0) {
        send("reportWidgetInfo", false, item(arg0));
    }

    public void reportWidgetRemove(Object arg0) {
        send("reportWidgetRemove", false, args(0, arg0));
    }

    public void reportWidgetResult(String arg0, String arg1, String arg2, String arg3, String arg4) {
        send("reportWidgetResult", false, args(0, arg0, arg1, arg2, arg3, arg4));
    }

    public void reportWidgetSearch(String arg0, String arg1, String arg2, String arg3, String arg4) {
        send("reportWidgetSearch", false, args(0, arg0, arg1, arg2, arg3, arg4));
    }

    public void reportWidgetSlide(Object arg0, String arg1) {
        send("reportWidgetSlide", false, args(0, arg0, arg1));
    }

    public static void reportWidgetViewShow(Object arg0) {
        get().send("reportWidgetViewShow", false, args(0, arg0));
    }

    public void startLaunchTiming(Object arg0) {
        send("startLaunchTiming", false, args(0, arg0));
    }

    public void updateFolderMorphRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        send("updateFolderMorphRecord", false, args(0, arg0, arg1, arg2, arg3));
    }

    public void updateMorphFolderRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        send("updateMorphFolderRecord", false, args(0, arg0, arg1, arg2, arg3));
    }

    public void updateMorphIconRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        send("updateMorphIconRecord", false, args(0, arg0, arg1, arg2, arg3));
    }

    public void updateMorphRecord(Object arg0, Object arg1, Object arg2, String arg3) {
        send("updateMorphRecord", false, args(0, arg0, arg1, arg2, arg3));
    }
}
