/*
 * Keeps the launcher running when a crash comes from a third-party widget provider, and contains
 * the damage by rebinding or blanking that provider's widgets. notifyException is the entry point:
 * isCustomWidgetException walks the stack (and its cause) and, through isCustomWidget, records the
 * matched provider in the static sCustomWidgetComponent and sCustomWidgetPackageName fields.
 * Crashes that do not match are passed to the saved crash handlers. Matched crashes are reported,
 * dispatched, and then enterSafeModeKeepLoop restarts the main looper forever.
 * processCustomWidgetException later uses a per-day crash count to choose between
 * reBindCustomWidget and updateCustomWidgetWithErrorView, and both rely on the recorded package
 * name.
 */
package app.crash.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.RemoteViews;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.suggest.widget.SugUiUpdateController;
import app.util3.AppWidgetUtils;
import app.util3.LauncherUtilities;
import crash.ExceptionDistributor;
import dispatch.ReportParam;
import sysutil.SystemServices;
import launcher.crashhook.CrashHookThread;
import log2.Logger;
import ffpm.ExceptionReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 负责处理自定义widget异常的捕获，并提供处理方法。
 */
public class CustomWidgetCrashHelper {

    private static final String TAG = "DetectCrash_DetectCore";
    /**
     * Upper bound of the per-day crash count; counts below it trigger a rebind, and reaching it
     * switches to the error view.
     */
    private static final int MAX_RELOAD_COUNT = 3;
    /**
     * Fallback module id for exception reports, used when the provider's metadata gives no id of
     * its own.
     */
    private static final String CORE_ID = "10015_16";
    /**
     * Together with the file and method names below, identifies the Choreographer doFrame frame
     * that marks a crash raised while drawing a frame.
     */
    private static final String FRAME_CLASS = "android.view.Choreographer";
    private static final String FRAME_FILE_NAME = "Choreographer.java";
    private static final String FRAME_METHOD_NAME = "doFrame";
    private static final String WIDGET_CRASH_EVENT_ID = "097|40|1|3431";

    /**
     * Set to true on the first entry into the keep-alive loop; no shown code resets it, so later
     * widget crashes never start a nested loop.
     */
    public static boolean sInSafeMode;
    /**
     * Refreshed on each rebind or error-view update from the host's ids whose provider package
     * matches sCustomWidgetPackageName.
     */
    public static int[] sCustomWidgetIds;
    /**
     * Written only by isCustomWidget when a stack frame matches an installed provider; the rebind,
     * error-view, count and upload paths read it.
     */
    public static String sCustomWidgetPackageName;
    public static ComponentName sCustomWidgetComponent;
    /**
     * The inner map normally holds a single date key, because a new date replaces the old one in
     * getCustomWidgetExceptionCount.
     */
    public static ArrayMap<String, ArrayMap<String, Integer>> sCustomWidgetExceptionMap; //[key1:packageName,<key2:date,val2:exceptionCount>]

    public static void rebindWidget(AppWidgetHost host) {
        reBindCustomWidget(host);
    }

    public static void errorWidgetUpdate(AppWidgetHost host) {
        updateCustomWidgetWithErrorView(host);
    }

    /**
     * 通过保活主线程保证桌面进程继续运行
     *
     * @param distributor 异常分发器
     */
    public static void enterSafeModeKeepLoop(ExceptionDistributor distributor) {
        // 准备进入安全模式和保活
        sInSafeMode = true;
        // The distributor is told first, so its safe-mode state is set before the looper resumes
        // and handles further messages.
        if (distributor != null) {
            distributor.enterSafeMode();
        }
        // Looper.loop only returns by throwing here, so this loop never exits; each crash is
        // handled and the main looper is restarted on the same thread.
        while (true) {
            try {
                Logger.d(TAG, "enterSafeModeKeepLoop loop the looper again");
                // start the loop again
                Looper.loop();
            } catch (Throwable e1) {
                Logger.e(TAG, "enterSafeModeKeepLoop, loop exception");
                // Checks for a frame-drawing crash before classification, so the distributor can
                // respond to a possible black screen even if the crash turns out to be the
                // launcher's own.
                maybeChoreographerException(e1, distributor);
                // sInSafeMode is already true, so notifyException will not call back into this
                // method and nest another loop.
                notifyException(e1, distributor);
            }
        }
    }

    /**
     * 获取自定义widget的id
     *
     * @param host widgetHost
     * @return 自定义widget的id数组
     */
    public static int[] getCustomAppWidgetIds(AppWidgetHost host) {
        long timeStart = System.currentTimeMillis();
        AppWidgetManager widgetManager = SystemServices.getAppWidgetManager();
        // Without the manager, no provider can be resolved, so an empty array is returned; callers
        // then skip their updateAppWidget step.
        if (widgetManager == null) {
            Logger.e(TAG, "getCustomAppWidgetIds, widgetManager is null");
            return new int[0];
        }
        List<Integer> list = new ArrayList<>();
        AppWidgetHost localHost = host;
        int[] allWidgetIds = localHost.getAppWidgetIds();
        for (int i = 0; i < allWidgetIds.length; i++) {
            int rawId = allWidgetIds[i];
            AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(rawId);
            // Ids whose provider has gone (uninstalled or unbound) have no provider info and are
            // skipped rather than failing the whole scan.
            if (appWidgetInfo == null || appWidgetInfo.provider == null) {
                Logger.e(TAG, "getCustomAppWidgetIds, invalid appWidgetInfo");
                continue;
            }
            // Requires sCustomWidgetPackageName to be set, since equals is called on it; only ids
            // whose provider package matches exactly are kept.
            if (sCustomWidgetPackageName.equals(appWidgetInfo.provider.getPackageName())) {
                Logger.d(TAG, "getCustomAppWidgetIds, widgetId = " + rawId + " appWidgetInfo = " + appWidgetInfo);
                list.add(rawId);
            }
        }
        long timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "getCustomAppWidgetIds cost " + (timeEnd - timeStart) + " ms");
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Returns the crash count for the current provider on the given day and increments it as a
     * side effect. Example: on day D the first call gives 1, then 2, then 3, and every later call
     * stays at 3. On a new day E, D is dropped and the count restarts at 1.
     */
    public static int getCustomWidgetExceptionCount(String key2) {
        int exceptionCount = 0;
        if (sCustomWidgetExceptionMap == null) {
            sCustomWidgetExceptionMap = new ArrayMap<>();
        }
        ArrayMap<String, Integer> val1 = sCustomWidgetExceptionMap.get(sCustomWidgetPackageName);
        if (val1 == null) {
            ArrayMap<String, Integer> exceptionDateMap = new ArrayMap<>();
            exceptionDateMap.put(key2, 1);
            sCustomWidgetExceptionMap.put(sCustomWidgetPackageName, exceptionDateMap);
            exceptionCount = 1;
            Logger.d(TAG, "getCustomWidgetExceptionCount, exceptionCount1 = " + exceptionCount
                    + " mCustomWidgetExceptionMap = " + sCustomWidgetExceptionMap.toString());
        } else {
            if (val1.containsKey(key2)) {
                exceptionCount = val1.get(key2);
                Logger.d(TAG, "getCustomWidgetExceptionCount, exceptionCount2 = " + exceptionCount);
                // The count stops at MAX_RELOAD_COUNT, so repeated crashes cannot overflow it, and
                // the caller keeps getting the error-view branch.
                if (exceptionCount < MAX_RELOAD_COUNT) {
                    val1.put(key2, ++exceptionCount);
                    Logger.d(TAG, "getCustomWidgetExceptionCount, mCustomWidgetExceptionMap = " + sCustomWidgetExceptionMap.toString());
                }
            } else {
                // The package's map already holds a single older date. Removing index 0 discards
                // it, so only today's count survives.
                val1.removeAt(0);
                exceptionCount = 1;
                Logger.d(TAG, "getCustomWidgetExceptionCount, exceptionCount3 = " + exceptionCount);
                val1.put(key2, exceptionCount);
                Logger.d(TAG, "getCustomWidgetExceptionCount, mCustomWidgetExceptionMap = " + sCustomWidgetExceptionMap.toString());
            }
        }
        return exceptionCount;
    }

    /**
     * 获取上报异常所用的组件号
     *
     * @return core id
     */
    public static String getWidgetCoreId() {
        // 默认为小部件组件对应的ID
        String coreId = CORE_ID;
        // Without a recorded component there is no metadata to read, and the default CORE_ID is
        // used.
        if (sCustomWidgetComponent != null) {
            String tempCoreId = LauncherUtilities.getWidgetMetaData(sCustomWidgetComponent)
                    .getString("ffpm_widget_core_id", "");
            if (!TextUtils.isEmpty(tempCoreId)) {
                coreId = tempCoreId;
            }
        }
        return coreId;
    }

    /**
     * 判断packageName是否属于已安装的widget提供方，是则记录该widget。
     *
     * @param packageName packageName
     * @return 是否是自定义widget
     */
    public static boolean isCustomWidget(String packageName, List<AppWidgetProviderInfo> customWidgetProviders) {
        // Matches by substring: a frame package such as a.b.widget.ui contains the provider
        // package a.b.widget and matches. The first matching provider wins, and it is recorded in
        // the static fields as a side effect.
        if (TextUtils.isEmpty(packageName)) {
            Logger.e(TAG, "isCustomWidget, packageName is null");
            return false;
        }
        if (customWidgetProviders == null || customWidgetProviders.size() == 0) {
            Logger.e(TAG, "isCustomWidget, appWidgetProviderInfos is null");
            return false;
        }
        long timeStart = System.currentTimeMillis();
        for (AppWidgetProviderInfo appWidgetProviderInfo : customWidgetProviders) {
            if (appWidgetProviderInfo == null || appWidgetProviderInfo.provider == null) {
                continue;
            }
            String pkgName = appWidgetProviderInfo.provider.getPackageName();
            // contains rather than equals also lets frames from subpackages of the provider match.
            if (packageName.contains(pkgName)) {
                sCustomWidgetComponent = appWidgetProviderInfo.provider;
                sCustomWidgetPackageName = sCustomWidgetComponent.getPackageName();
                long timeEnd = System.currentTimeMillis();
                Logger.d(TAG, "isCustomWidget success for " + sCustomWidgetPackageName
                        + " cost " + (timeEnd - timeStart) + " ms");
                return true;
            }
        }
        long timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "isCustomWidget fail cost " + (timeEnd - timeStart) + " ms");
        return false;
    }

    /**
     * 获取自定义widget的异常。如果是三方自定义widget的栈有异常则直接返回true。
     *
     * @param ex 异常
     * @return 是否是自定义widget异常
     */
    public static boolean isCustomWidgetException(Throwable ex) {
        long timeStart = System.currentTimeMillis();
        if (ex == null) {
            Logger.e(TAG, "isCustomWidgetException, throwable is null");
            return false;
        }
        String packageName = null;
        // Frames are checked top-down: the thrown exception's own frames come first, then its
        // cause's frames appended after them. The first frame that decides either way ends the
        // scan.
        StackTraceElement[] syncStackTraceElements = ex.getStackTrace();
        if (syncStackTraceElements == null || syncStackTraceElements.length == 0) {
            Logger.e(TAG, "isCustomWidgetException, stackTraceElement is empty");
            return false;
        }
        Throwable asyncTh = ex.getCause();
        StackTraceElement[] asyncStackTraceElements = null;
        if (asyncTh != null) {
            asyncStackTraceElements = asyncTh.getStackTrace();
        }
        StackTraceElement[] stackTraceElements;
        if (asyncStackTraceElements != null && asyncStackTraceElements.length > 0) {
            // The direct cause's frames are appended so that crashes rethrown from a handler can
            // still reveal the widget code that failed; deeper causes are not inspected.
            stackTraceElements = new StackTraceElement[syncStackTraceElements.length + asyncStackTraceElements.length];
            System.arraycopy(syncStackTraceElements, 0, stackTraceElements, 0, syncStackTraceElements.length);
            System.arraycopy(asyncStackTraceElements, 0, stackTraceElements,
                    syncStackTraceElements.length, asyncStackTraceElements.length);
        } else {
            stackTraceElements = syncStackTraceElements;
        }

        // 当前所有已安装的小部件
        List<AppWidgetProviderInfo> appWidgetProviders = SystemServices.getAppWidgetManager().getInstalledProviders();
        for (StackTraceElement element : stackTraceElements) {
            String className = element.getClassName();
            if (className != null) {
                // Strips the simple class name and keeps the package. A class name without a dot
                // (default package) gives an empty package. packageName keeps the value from the
                // previous frame when getClassName is null.
                int lastDot = className.lastIndexOf(".");
                packageName = lastDot >= 0 ? className.substring(0, lastDot) : "";
            }
            // 对桌面进程且不是小部件进程的崩溃直接返回false
            if (packageName != null && packageName.contains("com.evmerel.launcher2")
                    && !packageName.contains("com.evmerel.launcher2.oblalin")
                    && !packageName.contains("com.evmerel.launcher2.aiecomm")) {
                long timeEnd = System.currentTimeMillis();
                Logger.d(TAG, "isCustomWidgetException, launcher crash cost " + (timeEnd - timeStart) + " ms");
                return false;
            }
            // This call also records the matched provider's component and package name, which
            // later steps rely on.
            if (isCustomWidget(packageName, appWidgetProviders)) {
                long timeEnd = System.currentTimeMillis();
                Logger.d(TAG, "isCustomWidgetException, " + sCustomWidgetPackageName
                        + " crash cost " + (timeEnd - timeStart) + " ms");
                return true;
            }
        }
        long timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "isCustomWidgetException cost " + (timeEnd - timeStart) + " ms");
        return false;
    }

    /**
     * 供其他模块依赖判断是否处于安全模式中
     *
     * @return 是否是在安全模式中
     */
    public static boolean isInSafeMode2() {
        return sInSafeMode;
    }

    /**
     * 处理可能Choreographer发起避免黑屏
     *
     * @param ex 异常信息
     * @param distributor 异常分发器
     */
    public static void maybeChoreographerException(Throwable ex, ExceptionDistributor distributor) {
        if (ex == null || distributor == null) {
            Logger.e(TAG, "maybeChoreographerException, invalid throwable or distributer");
            return;
        }
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        if (stackTraceElements == null) {
            return;
        }
        // Scans from the outermost caller inward, at most 20 frames. Example: with 50 frames,
        // indices 49 down to 30 are checked, and at index 29 the distance reaches 21, so the scan
        // stops.
        for (int i = stackTraceElements.length - 1; i > -1; i--) {
            if ((stackTraceElements.length - i) > 20) {
                return;
            }
            StackTraceElement frame = stackTraceElements[i];
            if (FRAME_CLASS.equals(frame.getClassName()) && FRAME_FILE_NAME.equals(frame.getFileName())
                    && FRAME_METHOD_NAME.equals(frame.getMethodName())) {
                // Only the first matching frame is reported, once per exception.
                distributor.mayBeBlackScreen(ex);
                return;
            }
        }
    }

    /**
     * 判断异常，如果是自定义widget异常则保活处理
     *
     * @param ex 异常
     * @param distributor 异常分发器
     */
    public static void notifyException(Throwable ex, ExceptionDistributor distributor) {
        Logger.d(TAG, "notifyException, throwable = " + ex + " distributer = " + distributor
                + " isInSafeMode() = " + isInSafeMode2());
        // Non-widget crashes go to the saved pre-handler first, then the saved default handler,
        // both with the current thread, so the launcher still crashes and reports as it would
        // without this helper.
        if (!isCustomWidgetException(ex)) {
            // 保证桌面异常能正常崩溃
            Logger.d(TAG, "notifyException, launcher crash and let it handle as usual");
            if (CrashHookThread.getSavedPreHandler() != null) {
                CrashHookThread.getSavedPreHandler().uncaughtException(Thread.currentThread(), ex);
            }
            if (CrashHookThread.getSavedDefaultHandler() != null) {
                CrashHookThread.getSavedDefaultHandler().uncaughtException(Thread.currentThread(), ex);
            }
            return;
        }
        // Uploading runs before dispatch, so the provider recorded by isCustomWidgetException is
        // still the one reported.
        uploadCustomWidgetExceptionStackTrace(ex);
        if (distributor != null) {
            // 以主线程的名义分发异常
            distributor.onUncaughtException(Looper.getMainLooper().getThread(), ex, isInSafeMode2());
        }
        // The first widget crash enters the loop and does not return. Later crashes, caught inside
        // that loop, return here instead.
        if (!isInSafeMode2()) {
            enterSafeModeKeepLoop(distributor);
        }
    }

    /**
     * 处理自定义widget的异常
     *
     * @param host widgetHost
     */
    public static void processCustomWidgetException(AppWidgetHost host) {
        long startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(sCustomWidgetPackageName)) {
            Logger.e(TAG, "processCustomWidgetException, mCustomWidgetPackageName is null");
            return;
        }
        // The key is the local date as yyyy-MM-dd, so counts reset when the calendar day changes.
        Date date = new Date(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault(Locale.Category.FORMAT));
        String dateString = sdf.format(date);
        Logger.d(TAG, "processCustomWidgetException, dateString = " + dateString);
        if (TextUtils.isEmpty(dateString)) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        // 获取当前异常计数
        int exceptionCount = getCustomWidgetExceptionCount(dateString);

        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // With the count sequence 1, 2, 3, the first two crashes of a day rebind the
                    // widgets and the third or later shows the error view.
                    if (exceptionCount < MAX_RELOAD_COUNT) {
                        // 重绑自定义widget
                        rebindWidget(host);
                        long timeEnd = System.currentTimeMillis();
                        Logger.d(TAG, "processCustomWidgetException rebind cost " + (timeEnd - startTime) + " ms");
                    } else {
                        // 加载错误页
                        errorWidgetUpdate(host);
                        long timeEnd = System.currentTimeMillis();
                        Logger.d(TAG, "processCustomWidgetException cost " + (timeEnd - startTime) + " ms");
                    }
                }
            });
        }
    }

    /**
     * 处理重绑自定义widget
     *
     * @param host widgetHost
     */
    public static void reBindCustomWidget(AppWidgetHost host) {
        long timeStart = System.currentTimeMillis();
        // The ids are needed first so that their RemoteViews can be cleared before the host views
        // are torn down and rebuilt.
        sCustomWidgetIds = getCustomAppWidgetIds(host);
        // 清空自定义widget的RemoteViews
        AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        if (appWidgetManager != null && sCustomWidgetIds != null && sCustomWidgetIds.length > 0) {
            Logger.d(TAG, "reBindCustomWidget, mCustomWidgetIds.length = " + sCustomWidgetIds.length);
            // Passing null RemoteViews drops the cached content of every matching widget.
            appWidgetManager.updateAppWidget(sCustomWidgetIds, null);
        }

        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        if (model == null) {
            Logger.e(TAG, "reBindCustomWidget, launcherModel is null");
            return;
        }

        VersionedList<LauncherAppWidgetInfo> appWidgets = model.getWidgetsList();
        if (appWidgets == null || appWidgets.isEmpty()) {
            Logger.e(TAG, "reBindCustomWidget, appWidgets is null");
            return;
        }

        Launcher launcher = Launcher.getInstance();
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.e(TAG, "reBindCustomWidget, workSpace is null");
            return;
        }

        // 删除自定义widget的小部件
        ArrayList<LauncherAppWidgetInfo> reBindAppWidgets = null;
        boolean bDeleteFlag = false;
        for (int i = 0; i < appWidgets.size(); i++) {
            LauncherAppWidgetInfo appWidgetInfo = appWidgets.get(i);
            Logger.d(TAG, "reBindCustomWidget, appWidgetId = " + appWidgetInfo.getAttribute().getAppWidgetId());
            // Only model items from the crashing provider's package are torn down; other widgets
            // stay in place.
            if (!sCustomWidgetPackageName.equals(appWidgetInfo.getPackageName3())) {
                continue;
            }
            LauncherAppWidgetHostView hostView = appWidgetInfo.getHostView();
            if (hostView == null) {
                Logger.e(TAG, "reBindCustomWidget, hostView is null");
                continue;
            }
            // The host view is detached from the item and removed from its screen's CellLayout, so
            // the rebind below creates a fresh view.
            appWidgetInfo.setHostView(null);
            CellLayout cellLayout = workspace.getCellLayoutById(appWidgetInfo.getScreenId());
            if (cellLayout != null) {
                cellLayout.removeView(hostView);
            }
            bDeleteFlag = true;
            if (reBindAppWidgets == null) {
                reBindAppWidgets = new ArrayList<>();
            }
            reBindAppWidgets.add(appWidgetInfo);
        }

        long timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "reBindCustomWidget step1 cost " + (timeEnd - timeStart) + " ms");
        // 重新加载自定义widget的小部件
        if (bDeleteFlag && reBindAppWidgets != null) {
            // Step two: each collected item is deleted and recycled before being added again
            // through the workspace presenter.
            for (LauncherAppWidgetInfo appWidget : reBindAppWidgets) {
                // The presenter is checked inside the loop, and the method returns as soon as it
                // is missing.
                if (workspace.getPresenter() == null) {
                    Logger.e(TAG, "reBindCustomWidget, workspace presenter is null");
                    return;
                }

                appWidget.deleteItem(LauncherApplication.getInstance());
                appWidget.onRecycle();
                // 重绑小部件
                Logger.d(TAG, "reBindCustomWidget, bindAppWidget for " + appWidget.getProvider());
                boolean result = workspace.getPresenter().addWidgetItem(appWidget, true, false);
                Logger.d(TAG, "reBindCustomWidget, result = " + result);
            }
        }
        timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "reBindCustomWidget total cost " + (timeEnd - timeStart) + " ms");
    }

    /**
     * 清除自定义widget的计数
     */
    public static void clearCustomWidgetExceptionCount() {
        if (sCustomWidgetExceptionMap != null) {
            // Removes the entry for the provider package held by AppWidgetUtils.oblaLinProvider,
            // not for sCustomWidgetPackageName, so counts of other providers are kept.
            sCustomWidgetExceptionMap.remove(AppWidgetUtils.oblaLinProvider.getPackageName());
        }
    }

    /**
     * 加载自定义widget的错误页
     *
     * @param host widgetHost
     */
    public static void updateCustomWidgetWithErrorView(AppWidgetHost host) {
        long timeStart = System.currentTimeMillis();
        if (TextUtils.isEmpty(sCustomWidgetPackageName)) {
            Logger.e(TAG, "updateCustomWidgetWithErrorView, mCustomWidgetPackageName is null");
            return;
        }
        // 获取自定义widget的id
        sCustomWidgetIds = getCustomAppWidgetIds(host);
        // The error RemoteViews uses the layout appwidget_error with the widget provider's
        // package.
        RemoteViews errorView = new RemoteViews(sCustomWidgetPackageName, R.layout.appwidget_error);
        AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        if (appWidgetManager != null && sCustomWidgetIds != null && sCustomWidgetIds.length > 0) {
            Logger.d(TAG, "updateCustomWidgetWithErrorView, mCustomWidgetIds.length = " + sCustomWidgetIds.length);
            // Every matching widget gets the error view, and the suggestion UI controller is told
            // the same ids are in the error state.
            appWidgetManager.updateAppWidget(sCustomWidgetIds, errorView);
            SugUiUpdateController.getInstance().showErrorState(sCustomWidgetIds);
        }
        long timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "updateCustomWidgetWithErrorView cost " + (timeEnd - timeStart) + " ms");
    }

    /**
     * 上报自定义widget的异常堆栈信息
     *
     * @param ex 异常
     */
    public static void uploadCustomWidgetExceptionStackTrace(Throwable ex) {
        long startTime = System.currentTimeMillis();

        String versionCode;
        StackTraceElement[] stackTraceElements = null;

        if (ex == null) {
            Logger.e(TAG, "uploadCustomWidgetExceptionStackTrace, throwable is null");
            return;
        }
        // Only the exception's own frames are written out; the cause merged during detection is
        // not part of the report.
        stackTraceElements = ex.getStackTrace();
        if (stackTraceElements == null || stackTraceElements.length == 0) {
            Logger.e(TAG, "uploadCustomWidgetExceptionStackTrace, stackTraceElement is empty");
            return;
        }

        // The version code is read for the recorded provider package, so isCustomWidget must have
        // run first.
        versionCode = LauncherUtilities.getLongVersionCodeString(sCustomWidgetPackageName);

        // Builds a crash-log style text: a leading newline, a line with process and version, the
        // exception's toString, then one tab-indented "at" line per frame.
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("Process: ").append(sCustomWidgetPackageName).append(", ");
        sb.append("VersionCode: ").append(versionCode).append("\n");
        sb.append(ex.toString()).append("\n");
        for (StackTraceElement element : stackTraceElements) {
            sb.append("\t\tat ").append(element.toString()).append("\n");
        }
        String exceptionStr = sb.toString();
        // The same text is sent twice: as an analytics event with the package and version, and to
        // the exception reporter under the provider's core id from getWidgetCoreId.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(WIDGET_CRASH_EVENT_ID,
                                                                                  ReportParam.of("exception_msg",
                                                                                                 exceptionStr),
                                                                                  ReportParam.of("widget_title",
                                                                                                 sCustomWidgetPackageName),
                                                                                  ReportParam.of("widget_version_name",
                                                                                                 versionCode));
        String moduleType = getWidgetCoreId();
        ExceptionReporter.reportSubtypeException(exceptionStr, moduleType);
        Logger.d(TAG, "moduleType " + moduleType + ",sCustomWidgetComponent " + sCustomWidgetComponent);

        long timeEnd = System.currentTimeMillis();
        Logger.d(TAG, "uploadCustomWidgetExceptionStackTrace cost " + (timeEnd - startTime) + " ms");
    }
}
