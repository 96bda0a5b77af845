/*
 * Builds and sends the smart widget card's report events through `VCodeDataReport`, each field
 * passed as a `ReportParam` pair. The events cover loaded service lists, clicks, buttons, bubbles,
 * page type, exposures, load errors and load times. A single shared instance is reached via
 * `getInstance`. `reportWidgetItemsAsync` rejects an empty map with load error 7 and otherwise
 * runs the static `reportWidgetItems` on `AppExecutors`, which in turn sends load error 8 when no
 * entry passes its checks. Exposure entries accumulate in a copy-on-write set through
 * `addExposure` until `reportExposure` sends them as one event and clears the set.
 * `reportPageTypeAsync` keeps the last page type in a field and in `SpProxy`, so repeats are
 * skipped once the first exposure has been reported.
 */
package dispatch;

import android.text.TextUtils;
import android.util.SparseArray;

import app.copilot.AieResponseState;
import app.copilot.ResponseData2;
import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;
import app.servicecard.ServiceItemInfo;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.collection.VersionedSparseArray;
import app.launcher.LauncherModel;
import app.launcher.util.TaskRunner;
import app.uninstall2.AppExecutors;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LocalShortcutInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import app.util3.SpProxy;
import log2.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SugWidgetReporter {

    /**
     * Holds the shared instance, which is created when this nested class is first initialized, on
     * the first `getInstance` call or direct field access.
     */
    public static class WidgetInstanceHolder {
        public static volatile SugWidgetReporter instance = new SugWidgetReporter();
        public static SugWidgetReporter getInstance() {
            return instance;
        }
    }

    public static SugWidgetReporter getInstance() {
        return WidgetInstanceHolder.getInstance();
    }

    public SugWidgetReporter() {
    }

    /**
     * 取路径中最后一个 "/" 之后的部分，空输入返回空串
     */
    public static String getLastPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // `String.split` drops trailing empty strings, so "a/b/" yields "b" rather than an empty
        // segment. A path made only of slashes, such as "/", splits to a zero-length array, which
        // the next check turns into an empty string.
        String[] parts = path.split("/");
        if (parts.length < 1) {
            return "";
        }
        return parts[parts.length - 1];
    }

    /**
     * 上报智能卡片加载的服务列表
     * @param itemInfoMaps 智能卡片数据
     * @param traceId 请求标识
     */
    public static void reportWidgetItems(HashMap<Integer, ResponseData2> itemInfoMaps, String traceId) {
        // Read once for the whole pass. On a pad the launcher item cache is never searched, so
        // every service gets the short `info_list` entry without position fields.
        boolean isPad = LauncherEnvironmentManager.getInstance().isPad();

        // 智能服务卡位置
        String resId = null;
        String contId = null;
        // 服务位置
        String conPosOut = null;
        String screenNoOut = null;
        String folderScreenNo = null;
        String folderConPos = null;

        Object widgetProvider = null;
        int cardSize = -1;
        String contentId = null;
        int screenNo;
        int conType = 1; // 1-普通应用服务 10-应用卡片服务

        // Both sets hold `JSONObject`s, which do not override `equals`, so entries are never
        // merged as duplicates. Their `toString` output follows hash order, not the map's order.
        Set<JSONObject> appList = new HashSet<>();
        Set<JSONObject> infoList = new HashSet<>();
        Iterator<Map.Entry<Integer, ResponseData2>> iterator = itemInfoMaps.entrySet().iterator();
        // Counts entries whose widget passes both provider checks below. If it is still zero after
        // the loop, the whole report becomes load error 8.
        int index = 0;
        int localIndex;

        while (iterator.hasNext()) {
            Map.Entry<Integer, ResponseData2> entry = iterator.next();
            ResponseData2 responseData2 = entry.getValue();
            if (responseData2 == null) {
                continue;
            }
            // The value from `getResponseCount` is used as the widget id to look up, and is also
            // written as `jovi_con_id` for each service below. An entry with no matching widget is
            // skipped without counting.
            widgetProvider = SuggestWidgetsModel.getInstance().findWidgetById(responseData2.getResponseCount());
            if (widgetProvider == null){
                continue;
            }

            resId = responseData2.getResponseId();
            // A cloned copy is iterated, so later changes to the response's own array do not
            // affect this pass.
            SparseArray<ItemInfo2> widgets = responseData2.getWidgets().clone();

            if (!OblaLinUtils.isOblaLinProvider((ItemInfo2) widgetProvider)) {
                continue;
            }
            index++;
            int size = widgets.size();
            // Each key is used as the service's slot position; `keyAt` walks the keys in ascending
            // order.
            for (localIndex = 0; localIndex < size; localIndex++) {
                int key = widgets.keyAt(localIndex);
                ItemInfo2 itemInfo = widgets.get(key);
                if (itemInfo == null) {
                    continue;
                }
                int conPos = key;
                conType = (itemInfo instanceof ShortcutServiceInfo || itemInfo instanceof ServiceItemInfo) ? 10 : 1;

                // Content id and size depend on the item kind. A shortcut service gives its
                // service id and a fixed size of 21. Another service item gives its id and its own
                // card size. A plain app gives its flattened component name and no size (-1).
                // Anything else gives an empty id and no size.
                if (itemInfo instanceof ShortcutServiceInfo) {
                    ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
                    contentId = shortcutServiceInfo.getServiceId();
                    cardSize = 21;
                } else if (itemInfo instanceof ServiceItemInfo) {
                    ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo;
                    contentId = serviceItemInfo.getServiceId();
                    cardSize = serviceItemInfo.getCardSize();
                } else if (itemInfo.getComponent2() != null) {
                    contentId = ((ItemInfo2)itemInfo).getComponent2().flattenToString();
                    cardSize = -1;
                } else {
                    contentId = "";
                    cardSize = -1;
                }

                JSONObject obj = null;
                // The slot is written as its remainder by 4 followed by its quotient by 4. For
                // example, slot 6 gives 6 % 4 = 2 and 6 / 4 = 1, so "21".
                contId = conPos % 4 + "" + conPos/4;
                screenNo = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemPosition((ItemInfo2)widgetProvider) + 1;
                // This value is the widget's attribute type and priority joined as text, so type 3
                // and priority 12 give "312". It is written under `jovi_con_pos`, while the
                // `jovi_con_id` key carries the response count.
                String jovi_con_id = ((ItemInfo2)widgetProvider).getAttributeType() + "" +  ((ItemInfo2)widgetProvider).getPriority();

                try {
                    obj = new JSONObject();
                    obj.put("con_type", conType);
                    obj.put("con_pos", contId);
                    obj.put("con_pkg", itemInfo.getPackageName3());
                    obj.put("unique_id", contentId);
                    obj.put("jovi_screen_no", screenNo);
                    obj.put("jovi_con_pos", jovi_con_id);
                    obj.put("jovi_con_id", responseData2.getResponseCount());
                    // `size` is omitted whenever `cardSize` is -1, which is always the case for
                    // plain apps and empty-id items.
                    if (cardSize != -1) {
                        obj.put("size", cardSize);
                    }
                    appList.add(obj);
                } catch (Exception e) {
                    Logger.debug("SugWidgetDataReport", "reportContent e:" + e);
                }
                JSONObject object = null;
                ItemInfo2 oldItemInfo = null;

                // Looks in the launcher item cache for an item with the same component and user
                // handle as this service, and the first match in cache order wins. A service with
                // no component never matches, because the cached component must be non-null and
                // equal to it.
                if (!isPad) {
                    VersionedSparseArray<ItemInfo2> models = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
                    int mSize = models.size();
                    for (int i = 0; i < mSize; i++) {
                        final ItemInfo2 itemInfo2 = models.valueAt(i);
                        if (itemInfo2.getComponent2() != null && itemInfo2.getComponent2().equals(itemInfo.getComponent2())
                            && itemInfo2.getUserHandle() != null
                            && itemInfo2.getUserHandle().equals(itemInfo.getUserHandle())) {
                            oldItemInfo = itemInfo2;
                            break;
                        }
                    }
                }
                // The position fields are reset for each matched service, so values from an
                // earlier service cannot carry over. An `orderIndex` that is not -100, -101 or
                // non-negative leaves them all null.
                if (oldItemInfo != null) {
                    conPosOut = null;
                    screenNoOut = null;
                    folderScreenNo = null;
                    folderConPos = null;
                    long orderIndex = oldItemInfo.getOrderIndex();
                    int aOut = -1;

                    // 桌面上的项，-100 时屏幕序号加一
                    if (orderIndex == -101L || orderIndex == -100L) {
                        conPosOut = oldItemInfo.getAttributeType() + "" +  oldItemInfo.getPriority();
                        aOut = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemPosition((ItemInfo2)oldItemInfo);
                        aOut = orderIndex == -100L ? aOut + 1 : aOut;
                        screenNoOut = Integer.toString(aOut);
                    }

                    // A non-negative `orderIndex` is looked up as a folder id. The folder's own
                    // screen and slot fill `folder_screen_no` and `folder_con_pos`, while the
                    // item's position fills `screen_no` and `con_pos_out`.
                    if (orderIndex >= 0) { // 文件夹
                        long oldFolderId = orderIndex;
                        ItemInfo2 oldFolderInfo = LauncherModel.getInstance(LauncherApplication.getInstance()).findFolderById(oldFolderId);
                        // A missing folder is logged and leaves the folder fields null, but the
                        // item's own position is still computed and reported.
                        if (oldFolderInfo == null) {
                            Logger.error("SugWidgetDataReport", "folderInfo is null, id = " + oldFolderId);
                            aOut  = -1;
                            folderScreenNo = null;
                            folderConPos = null;
                        } else {
                            aOut = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemPosition((ItemInfo2)oldFolderInfo) + 1;
                            folderConPos = oldFolderInfo.getAttributeType() + "" + oldFolderInfo.getPriority();
                            folderScreenNo = Integer.toString(aOut);
                        }

                        // With a rank-based layout the page is rank / 9, so rank 20 gives page 2
                        // and `screen_no` "3". Otherwise the item's position comes from
                        // `getItemPosition`. In both cases one is added before the number is
                        // written.
                        if (LauncherEnvironmentManager.getInstance().isRankBasedLayout()) {
                            aOut = ((ItemInfo2)oldItemInfo).getAttribute().getRank() / 9;
                        } else {
                            aOut = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemPosition((ItemInfo2)oldItemInfo);
                        }
                        conPosOut = oldItemInfo.getAttributeType() + "" + oldItemInfo.getPriority();
                        screenNoOut = Integer.toString(aOut + 1);

                    }

                    // `JSONObject.put` with a null value removes the key, so any position field
                    // still null is simply absent from this entry.
                    try {
                        object = new JSONObject();
                        object.put("con_pos_out", conPosOut);
                        object.put("screen_no", screenNoOut);
                        object.put("folder_screen_no", folderScreenNo);
                        object.put("folder_con_pos", folderConPos);
                        object.put("con_pkg", oldItemInfo.getPackageName3());
                        object.put("unique_id", contentId);
                        object.put("jovi_uuid", resId);
                        infoList.add(object);
                    } catch (Exception e) {
                        Logger.debug("SugWidgetDataReport", "reportContent e:" + e);
                    }
                } else {
                    // Without a cache match, only package, content id and response id are reported
                    // for the service.
                    try {
                        object = new JSONObject();
                        object.put("con_pkg", itemInfo.getPackageName3());
                        object.put("unique_id", contentId);
                        object.put("jovi_uuid", resId);
                        infoList.add(object);
                    } catch (Exception e) {
                        Logger.debug("SugWidgetDataReport", "reportContent e:" + e);
                    }
                }
            }
        }

        // `app_list` and `info_list` go out together in one event, even if a qualifying widget
        // produced no entries. When no widget qualified, load error 8 is sent instead, with the
        // caller's `traceId`.
        if (index > 0) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|10048", ReportParam.of("app_list", appList.toString()), ReportParam.of("info_list", infoList.toString()));
        } else {
            getInstance().reportLoadError(8, traceId, null);
        }
    }

    /**
     * Collects exposure entries between reports. Being copy-on-write, the set can be iterated by
     * `toString` as a snapshot while other threads add to it. Duplicates are judged by
     * `JSONObject` identity.
     */
    public volatile CopyOnWriteArraySet<JSONObject> exposures = new CopyOnWriteArraySet<>();

    /**
     * 增加智能卡片服务曝光信息
     */
    public void addExposure(JSONObject obj) {
        if (exposures != null) {
            exposures.add(obj);
        }
    }

    /**
     * 获取智能卡片服务曝光信息
     */
    public Set<JSONObject> getExposures() {
        // Returns the live set, not a copy, so a caller that changes it changes what
        // `reportExposure` will send.
        return exposures;
    }

    /**
     * 将模糊类型映射为上报用的气泡类型，未知类型为0
     */
    public final int toBubbleType(int type) {
        // Types 22 and 23 both map to 1. Every unlisted type, such as 12, gives 0, which
        // `reportBubbleList` drops but `reportBubbleShow` still sends.
        switch (type) {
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
     * 上报智能卡片服务点击
     * @param item 被点击的服务项
     * @param isButton 是否为按钮点击
     * @param buttonName 按钮名称
     */
    public void reportWidgetClick(ItemInfo2 item, boolean isButton, String buttonName) {
        if (item == null) {
            Logger.debug("SugWidgetDataReport", "reportClickEvent  is null itemInf");

            return;
        }

        String contentId = null;
        int cardSize = -1;
        // Con type, content id and size follow the same item-kind rules as in `reportWidgetItems`.
        int conType = (item instanceof ShortcutServiceInfo || item instanceof ServiceItemInfo) ? 10 : 1;

        if (item instanceof ShortcutServiceInfo) {
            ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) item;
            contentId = shortcutServiceInfo.getServiceId();
            cardSize = 21;
        } else if (item instanceof ServiceItemInfo) {
            ServiceItemInfo serviceItemInfo = (ServiceItemInfo) item;
            contentId = serviceItemInfo.getServiceId();
            cardSize = serviceItemInfo.getCardSize();
        } else if (item.getComponent2() != null) {
            contentId = item.getComponent2().flattenToString();
            cardSize = -1;
        } else {
            contentId = "";
            cardSize = -1;
        }

        // The item's app widget id keys the widget state lookup. When no state exists, the miss is
        // logged and `jovi_uuid` is sent as an empty string.
        int conId = item.getAttribute().getAppWidgetId();
        String resId = "";
        AieResponseState aiWidgetInfo = SuggestWidgetsModel.getInstance().getWidgetStates().get(conId);
        if (aiWidgetInfo != null) {
            resId = aiWidgetInfo.getResponseId();
        } else {
            Logger.debug("SugWidgetDataReport", "reportClickEvent aiWidgetInfo is null itemInfo：" + item);
        }

        ArrayList<ReportParam> params = new ArrayList<>();
        params.add(ReportParam.of("con_type", conType));
        params.add(ReportParam.of("unique_id", contentId));
        params.add(ReportParam.of("con_pkg", item.getPackageName3()));
        params.add(ReportParam.of("jovi_uuid", resId));
        // A null title is sent as the literal text "null".
        params.add(ReportParam.of("con_name", item.getTitle() == null ? "null" : item.getTitle().toString()));
        params.add(ReportParam.of("jovi_con_id", conId));

        // `button_name` is added only when a size exists and the click came from a button. An
        // empty or null button name is sent as "-1".
        if (cardSize != -1) {
            params.add(ReportParam.of("size", cardSize));
            if (isButton) {
                params.add(ReportParam.of("button_name", TextUtils.isEmpty(buttonName) ? "-1" : buttonName));
            }
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventList("097|52|1|10", params);
    }

    /**
     * 上报智能卡片服务加载
     * @param itemInfoMaps 智能卡片数据
     * @param traceId 请求标识
     */
    public void reportWidgetItemsAsync(HashMap<Integer, ResponseData2> itemInfoMaps, String traceId) {
        // A null or empty map reports load error 7 at once on the calling thread. Otherwise the
        // building and sending run on an `AppExecutors` thread, which reads the same map later; it
        // is not copied here.
        if (itemInfoMaps == null || itemInfoMaps.size() == 0) {
            getInstance().reportLoadError(7, traceId, null);
            return;
        }
        AppExecutors.execute(() -> {
            reportWidgetItems(itemInfoMaps, traceId);
        });
    }

    /**
     * 上报气泡服务事件
     * @param bubbleType 气泡类型
     */
    public void reportBubbleShow(int bubbleType, ItemInfo2 itemInfo) {
        if (itemInfo == null) {
            return;
        }
        // An unlisted bubble type maps to 0 and is still sent as `bubble_type`.
        int showType = toBubbleType(bubbleType);

        int conType = 0;
        String contentId = null;
        if (itemInfo instanceof ShortcutServiceInfo) {
            ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
            contentId = shortcutServiceInfo.getServiceId();
        } else if (itemInfo instanceof ServiceItemInfo) {
            ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo;
            contentId = serviceItemInfo.getServiceId();
        } else if (itemInfo.getComponent2() != null) {
            contentId = itemInfo.getComponent2().flattenToString();
        } else {
            contentId = "";
        }

        // 服务场景
        String packageName = itemInfo.getPackageName3();
        // Con type is 10 for either service kind and 1 for everything else; no size is reported
        // for bubbles.
        conType = (itemInfo instanceof ShortcutServiceInfo || itemInfo instanceof ServiceItemInfo) ? 10 : 1;
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|7", ReportParam.of("bubble_type", showType), ReportParam.of("con_pkg", packageName),
            ReportParam.of("unique_id", contentId), ReportParam.of("con_type", conType));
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
        String contentId;

        // Builds a comma-separated list of mapped bubble types, skipping null entries and any
        // result outside 1..6. For example, blur types 6, 12 and 22 give "4,1".
        for (LocalShortcutInfo blurInfo : list) {
            if (blurInfo == null) {
                continue;
            }
            int type = blurInfo.getBlurType();
            int result = toBubbleType(type);
            if (result < 1 || result > 6) {
                continue;
            }
            if (bubbles.length() != 0) {
                bubbles.append(",");
            }
            bubbles.append(result);
        }
        // With no item from `getNotSuggestionItem`, only `bubble_type` is sent, and it may be an
        // empty string. Otherwise the item's package, content id and con type are added to the
        // same event.
        ItemInfo2 itemInfo = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
        if (itemInfo == null) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|11", ReportParam.of("bubble_type", bubbles.toString()));
            return;
        }

        if (itemInfo instanceof ShortcutServiceInfo) {
            ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
            contentId = shortcutServiceInfo.getServiceId();
        } else if (itemInfo instanceof ServiceItemInfo) {
            ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo;
            contentId = serviceItemInfo.getServiceId();
        } else if (itemInfo.getComponent2() != null) {
            contentId = itemInfo.getComponent2().flattenToString();
        } else {
            contentId = "";
        }

        // 服务场景
        String packageName = itemInfo.getPackageName3();
        int contype = (itemInfo instanceof ShortcutServiceInfo || itemInfo instanceof ServiceItemInfo) ? 10 : 1;
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|52|1|11", ReportParam.of("bubble_type", bubbles.toString()), ReportParam.of("con_pkg", packageName),
            ReportParam.of("unique_id", contentId), ReportParam.of("con_type", contype));
    }

    /**
     * 上报拆解类型
     */
    public void reportActionResponse(String action, String responseId) {
        // Nothing is sent unless both strings are non-null and non-empty.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(responseId)) {
            return;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
            .reportEvent("097|10071", ReportParam.of("action", action), ReportParam.of("responseId", responseId));
    }

    /**
     * 上报智能卡片服务按钮事件
     * @param itemInfo 服务项
     * @param idx 按钮索引
     */
    public void reportWidgetButton(ItemInfo2 itemInfo, int idx) {
        if (itemInfo == null) {
            return;
        }
        String packageName = itemInfo.getPackageName3();
        String contentId;
        int cardSize;
        if (itemInfo instanceof ShortcutServiceInfo) {
            ShortcutServiceInfo shortcutServiceInfo = (ShortcutServiceInfo) itemInfo;
            contentId = shortcutServiceInfo.getServiceId();
            cardSize = 21;
        } else if (itemInfo instanceof ServiceItemInfo) {
            ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo;
            contentId = serviceItemInfo.getServiceId();
            cardSize = serviceItemInfo.getCardSize();
        } else if (itemInfo.getComponent2() != null) {
            contentId = itemInfo.getComponent2().flattenToString();
            cardSize = -1;
        } else {
            contentId = "";
            cardSize = -1;
        }
        int conType = (itemInfo instanceof ShortcutServiceInfo || itemInfo instanceof ServiceItemInfo) ? 10 : 1;
        // The two calls differ only in whether `size` is included. The button index goes out as
        // text, so index 2 becomes "2".
        if (cardSize != -1) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|56|1|10", ReportParam.of("button_name", idx), ReportParam.of("con_type", conType),
                ReportParam.of("con_pkg", packageName), ReportParam.of("size", cardSize), ReportParam.of("unique_id", contentId));
        } else {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|56|1|10", ReportParam.of("button_name", idx), ReportParam.of("con_type", conType),
                ReportParam.of("con_pkg", packageName), ReportParam.of("unique_id", contentId));
        }
    }

    /**
     * 上报请求结果
     */
    public void reportRequestResult(String action, String requestId, int resultCode) {
        // Nothing is sent if either string is null or empty; `resultCode` goes out as decimal
        // text.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(requestId)) {
            return;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|10070",
            ReportParam.of("action", action), ReportParam.of("requestId", requestId), ReportParam.of("resultCode", resultCode));
    }

    /**
     * 上报页面类型
     */
    public void reportPageType(int type) {
        if (type != 1 && type != 2 && type != 3 && type != 4) { // 四种状态以外的，丢弃
            return;
        }
        // 记录页面类型
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|57|2|10", ReportParam.of("page_type", type));
    }

    /**
     * A value of -1 means not yet loaded. The first posted task fills it from `SpProxy`, and it
     * stays -1 if nothing was stored there. Within this class it is read and written only inside
     * tasks posted to `TaskRunner`.
     */
    public int lastPageType = -1;
    /**
     * 上报页面类型，线程池实现
     */
    public void reportPageTypeAsync(final int type) {
        // The first-exposure flag is read on the calling thread before posting, so the task uses
        // that earlier value rather than the flag's value when it runs.
        boolean firstReported = VCodeDataReport.getInstance(LauncherApplication.getInstance()).checkFirstExposureReported();

        // 已上报过且页面类型未变化时不再上报
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (lastPageType == -1) {
                    lastPageType = SpProxy.getVcodeOblaLinUiState(-1);
                }

                // A repeat of the stored type is skipped only after the first exposure has been
                // reported; before that, every call sends.
                if (firstReported && lastPageType == type) {
                    return;
                }
                // The type is stored in memory and in `SpProxy` before the 1..4 check. An
                // out-of-range type such as 5 is therefore remembered even though nothing is sent,
                // and a following type 1 is then not seen as a repeat.
                lastPageType = type;
                SpProxy.setVcodeOblaLinUiState(lastPageType);

                if (type != 1 && type != 2 && type != 3 && type != 4) { // 四种状态以外的，丢弃
                    return;
                }

                // 记录页面类型
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|57|1|7", ReportParam.of("page_type", type));
            }
        });
    }

    /**
     * 上报智能卡片服务曝光
     */
    public void reportExposure() {
        Logger.debug("SugWidgetDataReport", "reportSugWidgetExposure");

        // Sends the whole set as one `inf_list` string and then clears it, so the next report
        // starts empty. An empty set sends nothing and is left as is.
        if (exposures != null && exposures.size() > 0) {
            // 曝光上报
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|63|1|7", ReportParam.of("inf_list", exposures.toString()));
            exposures.clear();
        }
    }

    /**
     * 上报智能卡片服务加载错误码
     * @param code 错误码
     * @param traceId 请求标识
     * @param message 附加信息
     */
    public void reportLoadError(int code, String traceId, String message) {
        // The current time in milliseconds is sent as text. A null `traceId` or message becomes an
        // empty string through `ReportParam.of`.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|10069", ReportParam.of("timestamp", String.valueOf(System.currentTimeMillis())),
            ReportParam.of("jovi_uuid", traceId), ReportParam.of("extra", message),
            ReportParam.of("errorcode", code));
    }

    /**
     * 上报加载时长
     * @param requestDuration 请求耗时
     * @param onBindRemoteViewsDuration 渲染总耗时
     * @param traceId 请求标识
     * @param widgetCount 卡片数量
     */
    public void reportLoadTime(long requestDuration, long onBindRemoteViewsDuration, String traceId, int widgetCount) {
        // A zero count returns early, which also keeps the division below from dividing by zero.
        // The rendering duration is an integer average per widget, so 900 ms over 4 widgets gives
        // 225.
        if (widgetCount == 0) {
            Logger.debug("SugWidgetDataReport", "reportWidgetLoadTime 0");
            return;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|10049",
            ReportParam.of("request_duration", Long.toString(requestDuration)), ReportParam.of("rendering_duration", Long.toString(onBindRemoteViewsDuration / widgetCount)),
            ReportParam.of("jovi_ct", Integer.toString(widgetCount)), ReportParam.of("jovi_uuid", traceId));
    }

}
