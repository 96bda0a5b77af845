/*
 * Collects launcher failures and sends them as analytics events through VCodeDataReport, each a
 * fixed event id plus ReportParam key/value pairs. Helpers turn folders, shortcut items and
 * throwables into text that callers can put into those messages. The widget path adds the widget
 * package and version and can run through AppExecutors. Clone-user status for icon-click failures
 * is looked up through CloneAppManager, and record writes a failure to the log record instead of
 * reporting it.
 */
package app.grid;

import app.clone.CloneAppManager;
import app.uninstall2.AppExecutors;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import dispatch.ReportParam;

import app.util3.LauncherUtilities;

import log2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FailureReporter {
    /**
     * Puts each parameter in order, so a repeated key keeps its last value, and no parameters give
     * "{}". If put throws, the loop stops there and the partly filled object is still returned.
     */
    public static String toJson(ReportParam... params) {
        JSONObject reportJson = new JSONObject();
        try {
            for (ReportParam param : params) {
                reportJson.put(param.key, param.value);
            }
        } catch (JSONException e) {
            Logger.e("CoreFailureUtil", "createReportJson: " + e);
        }
        return reportJson.toString();
    }

    /**
     * A null folder or folder info gives a single space rather than JSON; otherwise the result
     * holds the title, order index and number of contents.
     */
    public static String folderReportJson(Folder folder) {
        if (folder == null || folder.getFolderInfo() == null) {
            return " ";
        }
        return toJson(ReportParam.of("folder_title", folder.getFolderInfo().getTitle()), ReportParam.of("folder_container", String.valueOf(folder.getFolderInfo().getOrderIndex())), ReportParam.of("folder_items_count", String.valueOf(folder.getFolderInfo().getContents().size())));
    }

    /**
     * Same keys and empty case as folderReportJson, read from an OriginFolder.
     */
    public static String originFolderReportJson(OriginFolder folder) {
        if (folder == null || folder.getFolderInfo() == null) {
            return " ";
        }
        return toJson(ReportParam.of("folder_title", folder.getFolderInfo().getTitle()), ReportParam.of("folder_container", String.valueOf(folder.getFolderInfo().getOrderIndex())), ReportParam.of("folder_items_count", String.valueOf(folder.getFolderInfo().getContents().size())));
    }

    /**
     * The JSON is prefixed with a space, so the empty and the filled result both start with one.
     * The cell coordinates go through ofInt and the other values as strings.
     */
    public static String itemReportJson(ShortcutItemInfo info) {
        if (info == null) {
            return " ";
        }
        return " " + toJson(ReportParam.of("title", info.getTitle().toString()), ReportParam.of("package_name", info.getPackageName3()), ReportParam.of("item_container", String.valueOf(info.getOrderIndex())), ReportParam.ofInt("cell_x", info.getCellX()), ReportParam.ofInt("cell_y", info.getCellY()));
    }

    /**
     * Gives one line without causes: an exception with two frames becomes
     * "java.lang.IllegalStateException: boom: A.run(A.java:10); B.call(B.java:20); ".
     */
    public static String stackTraceToString(Throwable e) {
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] stackTraces = e.getStackTrace();
        builder.append(e.toString());
        builder.append(": ");
        for (StackTraceElement stackTrace : stackTraces) {
            builder.append(stackTrace.toString());
            builder.append("; ");
        }
        return builder.toString();
    }

    /**
     * Sends an empty package, an empty shortcut id and no item, so is_clone is always "0".
     */
    public static void reportIconClickFailure(String applicationListPageIconClickFailure, String scenes) {
        reportIconClickFailureWithItem(applicationListPageIconClickFailure, scenes, "", "", null);
    }

    public static void reportIconClickFailureWithItem(String applicationListPageIconClickFailure, String scenes, String con_package, String shortcutId, ItemInfo2 info2) {
        boolean isCloneUserItem = false;
        // The chain short-circuits: isCloneUser is asked only when a clone user exists and the
        // item is non-null, and its answer then decides whether is_clone is "1".
        if (!CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance()) ? false : info2 == null ? false : CloneAppManager.getInstance().isCloneUser(LauncherApplication.getInstance(), info2.getUserHandle())) {
            isCloneUserItem = true;
        }
        // con_type is taken from the item, which is null when this is called through
        // reportIconClickFailure.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|35|1|10", ReportParam.of("icon_click_failure_msg", applicationListPageIconClickFailure), ReportParam.of("icon_click_failure_scenes", scenes), ReportParam.of("con_package", con_package), ReportParam.of("shortcut_id", shortcutId), ReportParam.of("con_type", String.valueOf(VCodeDataReport.getConType(info2))), ReportParam.of("is_clone", isCloneUserItem ? "1" : "0"));
    }

    /**
     * The caller decides the clone flag, and unlike the item variant no con_type is sent.
     */
    public static void reportIconClickFailureWithFlag(String applicationListPageIconClickFailure, String scenes, String con_package, String shortcutId, boolean isClone) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|35|1|10", ReportParam.of("icon_click_failure_msg", applicationListPageIconClickFailure), ReportParam.of("icon_click_failure_scenes", scenes), ReportParam.of("con_package", con_package), ReportParam.of("shortcut_id", shortcutId), ReportParam.of("is_clone", isClone ? "1" : "0"));
    }

    /**
     * Takes the widget name from the first source available: the host view's info, then a
     * LauncherAppWidgetInfo tag, then the host view title. Only the info branch adds a version.
     */
    public static void reportWidgetException(LauncherAppWidgetHostView hostView, Throwable throwable) {
        if (hostView.getInfo() != null) {
            String versionCodeString = LauncherUtilities.getLongVersionCodeString(hostView.getInfo().getPackageName3());
            StringBuilder sb = new StringBuilder();
            // Builds crash-style text: a newline, "Process: <package>, VersionCode: <code>", the
            // throwable's toString, then one "\t\tat <frame>" line per frame.
            sb.append("\n");
            sb.append("Process: " + hostView.getInfo().getPackageName3() + ", ");
            sb.append("VersionCode: " + versionCodeString + "\n");
            // threadName first holds the throwable's toString and is later replaced by the whole
            // text.
            String threadName = throwable.toString();
            sb.append(threadName).append("\n");
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null || stackTraceElements.length > 0) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    sb.append("\t\tat ");
                    sb.append(stackTraceElement.toString());
                    sb.append("\n");
                }
                threadName = sb.toString();
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|40|1|3431", ReportParam.of("exception_msg", threadName), ReportParam.of("widget_title", hostView.getInfo().getPackageName3()), ReportParam.of("widget_version_name", versionCodeString));
            }
            return;
        }
        // Without info, the message uses the single-line stackTraceToString form instead of the
        // multi-line text.
        Object tag = hostView.getTag();
        if (tag instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widgetItemInfo = (LauncherAppWidgetInfo) tag;
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|40|1|3431", ReportParam.of("exception_msg", stackTraceToString(throwable)), ReportParam.of("widget_title", widgetItemInfo.getPackageName3()));
            return;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|40|1|3431", ReportParam.of("exception_msg", stackTraceToString(throwable)), ReportParam.of("widget_title", hostView.getTitle()));
    }

    /**
     * This and the report methods below each send one fixed event id with the given strings as
     * values, without checks or formatting.
     */
    public static void reportAppPositionCheck(String msg, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|39|1|3441", ReportParam.of("app_position_check_scenes", scenes), ReportParam.of("position_report_msg", msg));
    }

    /**
     * Nothing is reported for a null host view. The host view is read only when the task runs, so
     * its info and tag at that moment decide the branch.
     */
    public static void reportWidgetExceptionAsync(LauncherAppWidgetHostView hostView, Throwable throwable) {
        if (hostView == null) {
            return;
        }
        AppExecutors.execute(() -> {
            reportWidgetException(hostView, throwable);
        });
    }

    public static void reportFolderOpenCloseFailure(String failureMessage, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|38|1|39", ReportParam.of("report_msg", failureMessage), ReportParam.of("folder_open_close_failure_scenes", scenes));
    }

    public static void reportCloudRestoreFailure(String cloudRestoreFailedReason) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|45|1|3443", ReportParam.of("cloud_restore_layout_failure", cloudRestoreFailedReason));
    }

    public static void reportEasyTransferFailure(String failedReason) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|44|1|3443", ReportParam.of("easy_transfer_layout_failure", failedReason));
    }

    public static void reportWidgetListLoadError(String failureMessage, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|40|2|3441", ReportParam.of("widgt_list_load_err_scenes", scenes), ReportParam.of("widgt_list_load_report_msg", failureMessage));
    }

    public static void reportLauncherLoadingError(String failureMessage, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|39|2|3441", ReportParam.of("launcher_loading_err_scenes", scenes), ReportParam.of("launcher_loading_err_msg", failureMessage));
    }

    public static void reportShortcutsError(String failureMessage, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|37|2|3441", ReportParam.of("shortcuts_err_scenes", scenes), ReportParam.of("shortcuts_err_report_msg ", failureMessage));
    }

    public static void reportFailure(String sendFrom, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|35|2|39", ReportParam.of("failure_scenes", scenes), ReportParam.of("failure_report_msg", sendFrom));
    }

    public static void reportCannotMoveToHibord(String errMsg, String scenes) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|43|1|3441", ReportParam.of("cannot_move_to_hibord_msg", errMsg), ReportParam.of("cannot_move_to_hibord_scenes", scenes));
    }

    /** Reports a failure event of the given scene, like an icon click failure without an item. */
    public static void report(String event, String scene) {
        reportIconClickFailure(event, scene);
    }

    /** The exception with its stack trace, as text for a failure record. */
    public static String getExceptionString(Exception e) {
        // Unlike stackTraceToString, printStackTrace writes one frame per line and includes causes
        // and suppressed exceptions.
        java.io.StringWriter writer = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Same text as getExceptionString.
     */
    public static String getStackInfo(Exception e) {
        return getExceptionString(e);
    }

    /** Writes a failure into the launcher's log record. */
    public static void record(String failure) {
        // Goes to the log record through Logger.errorAndRecord rather than to the analytics
        // events.
        Logger.errorAndRecord("Launcher.FailureReporter", failure, true);
    }
}
