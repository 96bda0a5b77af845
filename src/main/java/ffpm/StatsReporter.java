package ffpm;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.vivo.assistant.vcorewdsdk.entity.ItemInfo;

import app.uninstall2.AppExecutors;
import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;
import log2.Logger;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {


    /**
     * 上报建议插入桌面widget的异常
     *
     * @param info   Widget info
     * @param reason 异常原因
     */
    public static void reportOblaLin(ItemInfo info, String reason, String tag) {
        // A null info produces no report.
        if (info == null) {
            return;
        }
        // An icon the smart-show manager hides for the current user produces no report.
        if (SmartShowIconManager.getInstance().shouldHideIcon(LauncherApplication.getInstance(), info.getPackageName(), UserHandleCompat.getMyUser())) {
            return;
        }
        String infoStr = "info:pkg:" + info.getPackageName() + ",type:" + info.getType() + ",uniqueId:" + info.getUniqueId()
                + ",userId:" + info.getUserId() + ",userId:" + info.getTitle() + ",screenId:" + info.getScreenId()
                + ",widgetId:" + info.getWidgetId() + ",";

        Map<Integer, String> extras = new HashMap<>();
        extras.put(1, reason);
        extras.put(2, infoStr);
        // The serial is always "1", so the reason becomes tag + "_1".
        recordWidgetException(tag, Integer.toString(1),
                extras);
    }


    /**
     *
     * @param subType
     * @param reason_serial_code
     * @param extras
     */
    public static void recordWidgetException(String subType, String reason_serial_code,
                                       Map<Integer, String> extras) {
        FfpmEventBuilder builder = new FfpmEventBuilder(10015,
                FFPMCollectManager.appVersion, 3,
                1);

        builder.setSubType(subType);
            // The reason is subType + "_" + serial; for example, subtype "x" with serial "1" gives
            // "x_1".
            builder.setReason(subType + "_" + reason_serial_code);

        // Null or empty extras send the event with no data.
        if (extras != null && extras.size() > 0) {
            for (Map.Entry<Integer, String> entry : extras.entrySet()) {
                builder.setData(entry.getKey(), entry.getValue());
            }
        }
        builder.send();
        Logger.debug("SuggestFFPMCollector", "recordSugWidgetException, subType = " + subType + ", reason = " + reason_serial_code);

    }

    /**
     * 在后台线程上报建议widget的异常
     *
     * @param reason
     * @param info
     * @param subType
     */
    public static void reportWidgetAsync(String reason, ItemInfo info, String subType) {
        // Runs the whole check, including shouldHideIcon, on an executor thread, and the caller
        // returns at once.
        AppExecutors.execute(() -> { reportOblaLin(info,reason,subType);});
    }



    /**
     * Reports a suggest-widget event. Unlike reportOblaLin, a null info still sends the report,
     * with the reason only.
     *
     * @param reason  what happened
     * @param info    the widget it happened to, or null
     * @param subType event sub type; the reason sent is subType + "_1"
     */
    public static void reportEvent(String reason, ItemInfo info, String subType) {
        Map<Integer, String> extras = new HashMap<>();
        extras.put(1, reason);
        if (info != null) {
            extras.put(2, "info:pkg:" + info.getPackageName() + ",type:" + info.getType()
                    + ",widgetId:" + info.getWidgetId() + ",");
        }
        recordWidgetException(subType, Integer.toString(1), extras);
    }

    /**
     * Same as reportEvent.
     */
    public static void report(String reason, ItemInfo info, String subType) {
        reportEvent(reason, info, subType);
    }
}
