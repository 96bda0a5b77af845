/*
 * Turns one suggestion response into launcher widget state, then refreshes the widgets on the
 * launcher's main handler. startUpdate runs on the SuggestUpdateThread handler thread. There,
 * parseResponseData builds fresh maps of screens, widget states and service infos, plus shortcut
 * and icon lists, and swaps them into the SuggestWidgetsModel singleton. If parsing was not
 * stopped, a runnable posted to the update handler passes the refresh on to the Launcher handler,
 * where tryToUpdateWidget asks each widget presenter to redraw its icons and reports timing. The
 * cancelled and paused flags are checked during parsing and refreshing, and release removes the
 * task from the shared task list.
 */
package com.evmerel.launcher2.oblalin.thread;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.assistant.vcorewdsdk.entity.ItemInfo;
import com.vivo.assistant.vcorewdsdk.entity.ResponseData;
import com.vivo.assistant.vcorewdsdk.entity.ScreenInfo;
import com.vivo.assistant.vcorewdsdk.entity.ServiceInfo;
import com.vivo.assistant.vcorewdsdk.entity.WidgetInfo;

import app.collection.VersionedList;
import app.copilot.AieResponseState;
import app.copilot.CopilotState;
import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;
import app.servicecard.ServiceItemInfo;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugUiUpdateController;
import app.suggest.widget.SugWidgetRefreshControl;
import app.util3.TraceHelper;
import dispatch.SugWidgetReporter;
import log2.Logger;
import presenter3.AiWidgetPresenter;
import ffpm.StatsReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: 更新桌面UI信息任务
 */

public class SuggestUpdateTask {
    private static final String TAG = "SugUiUpdateTask";

    /**
     * Set by cancel, which also releases the task, and reset by startUpdate. It is checked before
     * each item while parsing and before each widget while refreshing.
     */
    public boolean cancelled;
    /**
     * True while no update is running: it starts true, is cleared by startUpdate and is set back
     * by release.
     */
    public boolean finished;
    /**
     * Set by pause and reset by startUpdate. Like cancelled, it stops parsing and refreshing, but
     * it does not release the task.
     */
    public boolean paused;
    /**
     * Comes from the message's arg1. The load-time report is skipped only when both this value and
     * the elapsed time are zero or less.
     */
    public int updateType;
    /**
     * Set to null by release; parseResponseData returns at once when it is null.
     */
    public ResponseData responseData;
    /**
     * Caller id sent with every report and written onto each parsed widget state; setResponseId
     * keeps it from being null.
     */
    public String responseId;

    public SuggestUpdateTask(ResponseData data) {
        responseId = "";
        updateType = 0;
        cancelled = false;
        finished = true;
        paused = false;
        responseData = data;
    }

    public void setUpdateType(int type) {
        updateType = type;
    }

    /**
     * A null id becomes an empty string, so reports and logs never receive null.
     */
    public void setResponseId(String responseId) {
        if (responseId == null) {
            responseId = "";
        }
        this.responseId = responseId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Runs on the update thread. It resets the flags, clears the shared request-again flag and
     * then parses synchronously; the widget refresh itself is deferred to the launcher's main
     * handler.
     */
    public void startUpdate() {
        final long startTime = System.currentTimeMillis();
        finished = false;
        cancelled = false;
        paused = false;
        TraceHelper.beginTrace("SUG_PARSER");
        // Cleared before parsing so that a true value left over from an earlier run cannot abort
        // this one; only a request-again raised during this parse stops it.
        SuggestUpdateThread.setShouldRequestAgain(false);
        parseResponseData();
        // When parsing stopped for a pause or cancel, the model's collections were not replaced
        // and no refresh is posted; the stop is reported with code 4.
        if (paused || cancelled) {
            Logger.debug(TAG, "startUpdate: parse stop , mPause = "
                    + paused + " , mCancel = " + cancelled);
            SugWidgetReporter.getInstance().reportLoadError(4, responseId, null);
            return;
        }
        // When a new request was signalled during parsing, this result is abandoned and a fresh
        // refresh is requested with needService set to 2, reported with code 10.
        if (SuggestUpdateThread.shouldRequestAgain()) {
            Logger.debug(TAG, "startUpdate: parse stop , ShouldRequestAgain ");
            Map<String, Object> extras = new HashMap<String, Object>() {
                {
                    put("needService", 2);
                }
            };
            SugWidgetRefreshControl.getInstance().requestRefreshWithExtras(extras);
            SugWidgetReporter.getInstance().reportLoadError(10, responseId, null);
            return;
        }
        TraceHelper.endTrace();
        // Posted to the update handler rather than run inline, so the choice of launcher queue is
        // made after any messages already waiting on this thread.
        SuggestUpdateThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Without a launcher instance or its handler, the refresh is dropped and reported
                // with code 5.
                if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
                    SugWidgetReporter.getInstance().reportLoadError(5, peekResponseId(SuggestUpdateTask.this), null);
                } else {
                    // While the launcher is loading, the refresh goes to the front of its main
                    // queue; otherwise it waits its turn in normal order.
                    if (LauncherEnvironmentManager.getInstance().isLoading()) {
                        Launcher.getInstance().getHandler().postAtFrontOfQueue(() -> updateInLoading(startTime));
                    } else {
                        Launcher.getInstance().getHandler().post(() -> updateWidget(startTime));
                    }
                }
                // Runs on both branches, after the refresh has been posted but before it has run.
                SugUiUpdateController.getInstance().decrementPendingCount();
            }
            private void updateWidget(long start) {
                tryToUpdateWidget("UPDATE_WIDGET", start);
            }
            private void updateInLoading(long start) {
                tryToUpdateWidget("UPDATE_WIDGET_IN_LOADING", start);
            }
        });
    }

    public static String peekResponseId(SuggestUpdateTask t) {
        return t.responseId;
    }

    public String getResponseId() {
        return responseId;
    }

    /**
     * Unlike pause, cancel also releases the task: the response is dropped and the task leaves the
     * shared list, so a later restartAll will not run it again.
     */
    public void cancel() {
        cancelled = true;
        release();
    }

    public void pause() {
        paused = true;
    }

    /**
     * Walks the model's widget states, which parseResponseData has just replaced, and has each
     * presenter refresh its recommendation icons; entries with no state or no presenter are
     * skipped. It returns false as soon as a cancel or pause is seen, so widgets later in the map
     * are not refreshed, while earlier ones keep their new icons.
     */
    public boolean reallyUpdateWidgets() {
        Logger.debug(TAG, "reallyUpdateWidgets is called.");
        SuggestWidgetsModel model = SuggestWidgetsModel.getInstance();
        for (Map.Entry<Integer, AieResponseState> entry : model.getWidgetStates().entrySet()) {
            if (cancelled || paused) {
                Logger.debug(TAG, "reallyUpdateWidgets is called.mCancel:" + cancelled
                        + ",mPause:" + paused);
                return false;
            }
            AieResponseState appWidget = entry.getValue();
            if (appWidget == null) {
                continue;
            }
            AiWidgetPresenter presenter = appWidget.getResponse();
            if (presenter == null) {
                continue;
            }
            Logger.debug("copilotUpdateIcon", "step 3 path A updateWidgets call by launcher receive aie response ,"
                    + "widgetId: " + appWidget.getWidgetId() + " ,responseId: " + appWidget.getResponseId());
            presenter.updateRecommendationIcons();
        }
        return true;
    }

    /**
     * Runs on the launcher handler. After a complete refresh, the task is released and the timing
     * and item reports are sent. An interrupted refresh is reported with code 6, and the task
     * stays in the shared list.
     */
    public void tryToUpdateWidget(String trace, long startTime) {
        TraceHelper.beginTrace(trace);
        boolean isReallyUpdate = reallyUpdateWidgets();
        TraceHelper.endTrace();
        Logger.debug(TAG, "tryToUpdateWidget: isReallyUpdate= " + isReallyUpdate);
        if (isReallyUpdate) {
            release();
            long end = System.currentTimeMillis();
            long loadTime = end - startTime;
            // Example: with updateType 0 and a refresh that starts and ends in the same
            // millisecond, loadTime is 0, so no load-time report is sent.
            if (updateType > 0 || loadTime > 0) {
                SugWidgetReporter.getInstance().reportLoadTime(updateType, loadTime, responseId,
                        SuggestWidgetsModel.getInstance().getWidgetStates().size());
            }
            SugWidgetReporter.getInstance().reportWidgetItemsAsync(OblaLinUtils.copyWidgetMap(SuggestWidgetsModel.getInstance().getWidgetStates()), responseId);
        } else {
            SugWidgetReporter.getInstance().reportLoadError(6, responseId, null);
        }
    }

    /**
     * Marks the task finished, drops the response and removes the task from the shared list; the
     * cancelled and paused flags are left unchanged.
     */
    public final void release() {
        finished = true;
        responseData = null;
        SuggestUpdateThread.removeTask(this);
    }

    /**
     * Builds the key used both when filling the service map and when looking up a service for an
     * item. Null or empty parts become empty strings, so package "com.a" with no service id gives
     * "com.a///".
     */
    public final String buildServiceKey(String packageName, String serviceId) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "";
        }
        return packageName + "///" + serviceId;
    }

    /**
     * Key for the duplicate check, made from package, user, type and uniqueId. A null item gives
     * an empty string, but a null field inside an item is joined as the text "null", unlike in
     * buildServiceKey.
     */
    public final String itemKey(ItemInfo info) {
        if (info == null) {
            return "";
        }
        return info.getPackageName() + "///" + info.getUserId() + "///" + info.getType() + "///" + info.getUniqueId();
    }

    /**
     * All model collections are built in local variables and installed only at the end. An early
     * return (no data, no screen list, pause, cancel or request-again) therefore leaves the
     * model's collections as they were, although widget states processed before the stop keep the
     * items already set on them.
     */
    public final void parseResponseData() {
        Logger.debug(TAG, "setAieResponseData is called. responseId = " + responseId);
        if (responseData == null) {
            Logger.debug(TAG, "parseResponseData: response data is null");
            return;
        }
        final ConcurrentHashMap<Integer, ScreenInfo> screenInfoMap = new ConcurrentHashMap<>();
        final ConcurrentHashMap<Integer, AieResponseState> widgetsMap = new ConcurrentHashMap<>();
        final ConcurrentHashMap<String, ServiceInfo> serviceInfoMap = new ConcurrentHashMap<>();
        final VersionedList<ItemInfo2> shortCutMap = new VersionedList<>();
        final CopyOnWriteArrayList<ItemInfo2> iconMap = new CopyOnWriteArrayList<>();
        // Cleared for each widget, so duplicates are filtered only within one widget's item list.
        HashSet<String> duplicateCheck = new HashSet<>();
        List<ServiceInfo> responseDataServiceInfoList = responseData.getServiceInfoList();
        // A later service with the same package and service id replaces the earlier one in the
        // map.
        if (responseDataServiceInfoList != null) {
            for (ServiceInfo serviceInfo : responseDataServiceInfoList) {
                if (serviceInfo == null) {
                    continue;
                }
                String key = buildServiceKey(serviceInfo.getPkgName(), serviceInfo.getServiceId());
                serviceInfoMap.put(key, serviceInfo);
                Logger.debug(TAG, "parseResponseData: add serviceKey = " + key);
            }
        }
        Logger.debug(TAG, "parseResponseData: serviceMap size = " + serviceInfoMap.size());
        List<ScreenInfo> screenInfoList = responseData.getScreenInfoList();
        // With no screen list, nothing is installed in the model, not even the service map just
        // built.
        if (screenInfoList == null) {
            Logger.debug(TAG, "parseResponseData: screenInfoList is null , id = " + responseId);
            return;
        }
        Logger.debug(TAG, "setAieResponseData screenSize:" + screenInfoList.size());
        for (ScreenInfo screenInfo : screenInfoList) {
            int screenId = screenInfo.getScreenId();
            Logger.debug(TAG, "setAieResponseData screenId:" + screenId);
            screenInfoMap.put(screenId, screenInfo);

            List<WidgetInfo> widgetInfoList = screenInfo.getWidgetInfoList();
            if (widgetInfoList == null) {
                continue;
            }
            Logger.debug(TAG, "setAieResponseData widgetInfoList:" + widgetInfoList.size());

            for (WidgetInfo widgetInfo : widgetInfoList) {
                if (widgetInfo == null) {
                    continue;
                }
                int widgetId = widgetInfo.getWidgetId();
                Logger.debug(TAG, "setAieResponseData widgetId:" + widgetId);
                // Only widgets the model already knows, and that carry a response state, are
                // processed; unknown widget ids are skipped and left out of the new widget-state
                // map.
                LauncherAppWidgetInfo appWidgetInfo = SuggestWidgetsModel.getInstance().findWidgetById(widgetId);
                if (appWidgetInfo == null) {
                    Logger.warn(TAG, "appWidgetInfo == null");
                    continue;
                }
                AieResponseState aiWidgetInfo = appWidgetInfo.getListener();
                if (aiWidgetInfo == null) {
                    Logger.warn(TAG, "aiWidgetInfo == null");
                    continue;
                }
                // The state is added to the map before its item list is checked, so a widget with
                // a null item list is still in the new map but keeps its old items.
                widgetsMap.put(widgetId, aiWidgetInfo);
                List<ItemInfo> infoList = widgetInfo.getItemInfoList();
                if (infoList == null) {
                    Logger.warn(TAG, "infoList == null");
                    continue;
                }
                Logger.debug(TAG, "setAieResponseData infoList:" + infoList.size());
                // occupyCount starts at -1 so the first type 1 or type 2 item gets slot 0. It
                // advances for every such item, including ones dropped later, so slot ids can have
                // gaps. widgetPosition counts the cells taken so far.
                int occupyCount = -1;
                int widgetPosition = 0;
                SparseArray<ItemInfo2> widgets = new SparseArray<>();
                duplicateCheck.clear();
                for (ItemInfo item : infoList) {
                    Logger.debug(TAG, "setAieResponseData itemInfo: " + item.getTitle()
                            + " ,pkg: " + item.getPackageName() + " ,widgetType:" + item.getWidgetType()
                            + " ,type: " + item.getType() + " ,uniqueId: " + item.getUniqueId());
                    // Checked for each item, so a pause or cancel takes effect in the middle of a
                    // widget. Items already visited keep the slot, screen and widget ids written
                    // onto them.
                    if (paused || cancelled) {
                        Logger.debug(TAG, "parseResponseData: force return , mPause = "
                                + paused + " ,mCancel = " + cancelled);
                        //退出循环，停止加载请求
                        return;
                    }
                    if (SuggestUpdateThread.shouldRequestAgain()) {
                        Logger.debug(TAG, "parseResponseData: force return , ShouldRequestAgain ");
                        //退出循环，停止加载请求
                        return;
                    }
                    // Only types 1 and 2 are placed; an item of any other type is ignored and
                    // takes no position.
                    if (item.getType() == 1 || item.getType() == 2) {
                        occupyCount++;
                        // Slot ids are rewritten only for widget type 1; other widgets keep the
                        // slot sent in the response.
                        if (widgetInfo.getWidgetType() == 1) {
                            item.setSlotId(occupyCount);
                        }
                        item.setScreenId(screenId);
                        item.setWidgetId(widgetId);
                        ServiceInfo service = null;
                        // A type-2 item looks up its service by package and uniqueId, so a match
                        // needs the item's uniqueId to equal the service's serviceId; otherwise
                        // service stays null.
                        if (item.getType() == 2) {
                            String key = buildServiceKey(item.getPackageName(), item.getUniqueId());
                            Logger.debug(TAG, "parseResponseData: loading service = " + key);
                            service = serviceInfoMap.get(key);
                        }
                        // An existing launcher item that matches this entry is reused; a new one
                        // is converted from the item and service only when nothing matches.
                        ItemInfo2 appWidget = OblaLinUtils.findMatchingItem(aiWidgetInfo, item, service);
                        String serviceId = "";
                        if (appWidget == null) {
                            //创建新的ItemInfo2
                            appWidget = OblaLinUtils.commInfoToLauncherInfo(item, service);
                            if (appWidget instanceof ServiceItemInfo) {
                                serviceId = ((ServiceItemInfo) appWidget).getServiceId();
                            } else if (appWidget instanceof ShortcutServiceInfo) {
                                serviceId = ((ShortcutServiceInfo) appWidget).getServiceId();
                            }
                            Logger.debug(TAG, "parseResponseData: create info, packageName = "
                                    + item.getPackageName() + ", uniqueId = " + (item.getUniqueId() == null ? "null" : item.getUniqueId())
                                    + ", user = " + item.getUserId() + (!TextUtils.isEmpty(serviceId) ?
                                    " ,ServiceId = " + serviceId : "launcherInfo is not null : " + (appWidget != null)));
                        } else {
                            //复用已有的ItemInfo2
                            if (appWidget instanceof ServiceItemInfo) {
                                serviceId = ((ServiceItemInfo) appWidget).getServiceId();
                            } else if (appWidget instanceof ShortcutServiceInfo) {
                                serviceId = ((ShortcutServiceInfo) appWidget).getServiceId();
                            }
                            Logger.debug(TAG, "parseResponseData: find exist info, componentName = "
                                    + appWidget.getComponent2() + ", user = " + appWidget.getUserHandle()
                                    + (TextUtils.isEmpty(serviceId) ?
                                    "launcherInfo is not null" : " ,ServiceId = " + serviceId));
                        }
                        // When conversion fails, the item is skipped without advancing
                        // widgetPosition, so the widget's total can fall short and be erased by
                        // the check after the loop.
                        if (appWidget == null) {
                            boolean isEnableShare = OblaLinUtils.isEasyShareEnabled();
                            Logger.debug(TAG, "parseResponseData: parseResponseData: create info failed, current parse skipped. packageName = "
                                    + item.getPackageName() + " ,isEasyShare = " + isEnableShare);
                            //非EasyShare时上报解析失败
                            if (!isEnableShare) {
                                StatsReporter.report("SugWidgetParseResponseData", item, "10015_27");
                            }
                            continue;
                        }
                        widgets.append(widgetPosition, appWidget);
                        if (widgetInfo.getWidgetType() == 0) {
                            shortCutMap.add(appWidget);
                            iconMap.add(appWidget);
                        }
                        // 重复的内容过滤
                        String key = itemKey(item);
                        // A duplicate does not advance widgetPosition, so the next accepted item
                        // is stored at the same position and replaces it in widgets.
                        if (duplicateCheck.contains(key)) {
                            Logger.debug(TAG, "parseResponseData: duplicate check failed, item = " + key + " already exist");
                            continue;
                        }
                        duplicateCheck.add(key);

                        // Cell cost per item: a type-2 service card with card size 22 takes 4
                        // cells, any other type-2 item takes 2, and a type-1 item takes 1.
                        // Example: two icons plus one size-22 card give 1 + 1 + 4 = 6.
                        if (item.getType() == 2) {
                            if (appWidget instanceof ServiceItemInfo) {
                                widgetPosition += ((ServiceItemInfo) appWidget).getCardSize() == 22 ? 4 : 2;
                            } else {
                                widgetPosition += 2;
                            }
                        } else {
                            widgetPosition++;
                        }
                    }
                }
                // A total that does not fill the layout discards every item of this widget: an
                // OblaLin provider widget needs exactly 8 cells, and a Copilot provider widget
                // needs 0 or 2. Example: the total of 6 above is erased on an OblaLin widget,
                // while two icons, a size-22 card and two more icons give 8 and are kept.
                if (OblaLinUtils.isOblaLinProvider(appWidgetInfo) && widgetPosition != 8
                        || OblaLinUtils.isCopilotProvider(appWidgetInfo) && widgetPosition != 2 && widgetPosition != 0) {
                    Logger.debug(TAG, "parseResponseData: occupyCount abnormal, erase all data. current count = "
                            + widgetPosition + " ,widgetId = " + widgetId);
                    widgets.clear();
                }
                // The state is still updated when widgets was cleared, so the emptied array is
                // what gets passed to it.
                aiWidgetInfo.updateFromWidgetInfo(widgetInfo);
                aiWidgetInfo.setWidgets(widgets);
                if (aiWidgetInfo instanceof CopilotState) {
                    ((CopilotState) aiWidgetInfo).addWidgets(widgets, false);
                }
                // Records this response on the state; reallyUpdateWidgets logs the id when it
                // refreshes the widget.
                aiWidgetInfo.setResponseId(responseId);
                Logger.debug("copilotUpdateIcon", aiWidgetInfo.getWidgetId() + " setResponseId： " + responseId);
                Logger.debug(TAG, "parseResponseData: widget parse success, widgetId = " + widgetId);
            }
        }

        // 根据响应更新对应的屏幕信息
        SuggestWidgetsModel.getInstance().setScreenInfos(screenInfoMap);

        // 根据响应更新卡片状态
        SuggestWidgetsModel.getInstance().setWidgetStates(widgetsMap);

        // 根据响应更新服务卡片的ServiceInfo
        SuggestWidgetsModel.getInstance().setServiceInfos(serviceInfoMap);

        // 根据响应更新图标集合
        SuggestWidgetsModel.getInstance().setShortcuts(shortCutMap);

        // 根据响应更新图标列表
        SuggestWidgetsModel.getInstance().setIconList(iconMap);
    }
}
