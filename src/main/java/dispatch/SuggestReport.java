/*
 * Sends copilot report events through `VCodeDataReport`: card button clicks, service exposures and
 * bubble events. Button and exposure events go as string maps via `reportMappedEvent`. Bubble
 * events use `ReportParam` pairs and always carry `mod_type` "copilot". A single shared instance
 * comes from `getInstance`. When no item is given, a con type taken from the bubble info's suggest
 * type is sent in its place.
 */
package dispatch;

import app.copilot.ShortcutServiceInfo;
import app.suggest.widget.SugWidgetRefreshControl;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LocalShortcutInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestReport {

    /**
     * Holds the shared instance, created when this nested class is first initialized.
     */
    public static class InstanceHolder {
        public static volatile SuggestReport instance = new SuggestReport();
        public static SuggestReport getInstance() {
            return instance;
        }
    }

    public static SuggestReport getInstance() {
        return InstanceHolder.getInstance();
    }

    public SuggestReport() {
    }

    /**
     * 将模糊类型映射为上报用的气泡类型，未知类型为0
     */
    public int toBubbleType(int type) {
        // Unlike `SugWidgetReporter.toBubbleType`, type 12 also maps here, to 3, the same value as
        // type 24.
        switch (type) {
            case 12:
                return 3;
            case 6:
                return 4;
            case 22:
            case 23:
                return 1;
            case 24:
                return 3;
            case 15:
                return 5;
            case 16:
                return 6;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 智能卡片服务按钮点击上报
     * @param mime_type 类型
     * @param unique_id    服务id
     * @param button    按钮索引
     */
    public void reportButtonClick(String mime_type, String unique_id, int button) {
        // A null `mime_type` or `unique_id` goes into the `HashMap` as a null value, since
        // `HashMap` accepts null values; the button index is stored as text.
        Map<String, String> maps = new HashMap<>();
        maps.put("type", mime_type);
        maps.put("button", String.valueOf(button));
        maps.put("serverid", unique_id);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedEvent("097|10064", maps);
    }

    /**
     * 智能卡片服务曝光上报
     * @param mime_type 类型
     * @param unique_id    服务id
     */
    public void reportServerEvent(String mime_type, String unique_id) {
        // Same map shape as `reportButtonClick`, without the button entry.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("type", mime_type);
        maps.put("serverid", unique_id);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedEvent("097|10063", maps);
    }

    /**
     * 上报气泡服务事件
     * @param bubbleType 气泡类型
     * @param itemInfo 服务项，可为空
     * @param blurAnimController 气泡信息，可为空
     */
    public void reportBubbleEvent(int bubbleType, ItemInfo2 itemInfo, LocalShortcutInfo blurAnimController) {
        int showType = toBubbleType(bubbleType);

        int conType = 0;
        String contentId = null;
        // Only the four listed suggest types set a con type. Any other or missing type leaves 0,
        // which the no-item path treats as sending no `con_type`.
        if (blurAnimController != null && blurAnimController.getSuggestType() != null) {
            String type = blurAnimController.getSuggestType();
            if ("superx".equals(type)) {
                // 超级碰一碰
                conType = 15;
            } else if ("double_order".equals(type)) {
                // 双订单
                conType = 16;
            } else if ("no_suggest_app".equals(type)) {
                // 无服务，应用推荐
                conType = 1;
            } else if ("no_suggest_service".equals(type)) {
                // 无服务，服务推荐
                conType = 10;
            }
        }
        // With no item, the event carries just the bubble type, the optional con type and
        // `mod_type`, and no package or content id.
        if (itemInfo == null) {
            // 无服务场景
            if (conType != 0) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|7", ReportParam.of("bubble_type", showType), ReportParam.of("con_type", conType), ReportParam.of("mod_type", "copilot"));
            } else {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|7", ReportParam.of("bubble_type", showType), ReportParam.of("mod_type", "copilot"));
            }
            return;
        }
        // Here only `ShortcutServiceInfo` counts as a service. Other items get their component
        // name or an empty id and con type 1, and the con type taken from the suggest type is not
        // used on this path.
        if (itemInfo instanceof ShortcutServiceInfo) {
            ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
            contentId = shortcutServiceInfo.getServiceId();
        } else if (itemInfo.getComponent2() != null) {
            contentId = itemInfo.getComponent2().flattenToString();
        } else {
            contentId = "";
        }

        // 服务场景
        String packageName = itemInfo.getPackageName3();
        int contype = (itemInfo instanceof ShortcutServiceInfo) ? 10 : 1;
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|7", ReportParam.of("bubble_type", showType), ReportParam.of("con_pkg", packageName),
            ReportParam.of("unique_id", contentId), ReportParam.of("con_type", contype), ReportParam.of("mod_type", "copilot"));
    }

    /**
     * 上报气泡列表事件
     * @param list 气泡列表
     */
    public void reportBubbleList(List<LocalShortcutInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        StringBuilder bubbles = new StringBuilder();
        int conType = 0;
        String contentId = null;
        // Each non-null entry may overwrite the con type. The last entry with a listed suggest
        // type therefore decides it, even if that entry's bubble type is dropped from the list
        // below.
        for (LocalShortcutInfo blurInfo : list) {
            if (blurInfo != null) {
                if (blurInfo.getSuggestType() != null) {
                    String type = blurInfo.getSuggestType();
                    if ("superx".equals(type)) {
                        // 超级碰一碰
                        conType = 15;
                    } else if ("double_order".equals(type)) {
                        // 双订单
                        conType = 16;
                    } else if ("no_suggest_app".equals(type)) {
                        // 无服务，应用推荐
                        conType = 1;
                    } else if ("no_suggest_service".equals(type)) {
                        // 无服务，服务推荐
                        conType = 10;
                    }
                }
                int type = blurInfo.getBlurType();
                int result = toBubbleType(type);
                // Results outside 1..6 are skipped, so for example blur types 12, 6 and 7 give
                // "3,4".
                if (result < 1 || result > 6) {
                    continue;
                }
                if (bubbles.length() != 0) {
                    bubbles.append(",");
                }
                bubbles.append(result);
            }
        }
        // As in `reportBubbleEvent`, the con type taken from the suggest type is sent only when
        // `getNotSuggestionItem` returns null.
        ItemInfo2 itemInfo = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
        if (itemInfo == null) {
            // 无服务场景
            if (conType != 0) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|11", ReportParam.of("bubble_type", bubbles.toString()), ReportParam.of("con_type", conType), ReportParam.of("mod_type", "copilot"));
            } else {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|11", ReportParam.of("bubble_type", bubbles.toString()), ReportParam.of("mod_type", "copilot"));
            }
            return;
        }

        if (itemInfo instanceof ShortcutServiceInfo) {
            ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
            contentId = shortcutServiceInfo.getServiceId();
        } else if (itemInfo.getComponent2() != null) {
            contentId = itemInfo.getComponent2().flattenToString();
        } else {
            contentId = "";
        }

        // 服务场景
        String packageName = itemInfo.getPackageName3();
        // Con type is 10 only for a shortcut service; any other item, including other service
        // kinds, reports 1.
        int contype = (itemInfo instanceof ShortcutServiceInfo) ? 10 : 1;
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|11", ReportParam.of("bubble_type", bubbles.toString()), ReportParam.of("con_pkg", packageName),
                ReportParam.of("unique_id", contentId), ReportParam.of("con_type", contype), ReportParam.of("mod_type", "copilot"));
    }
}
