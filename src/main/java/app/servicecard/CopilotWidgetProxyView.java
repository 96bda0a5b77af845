/*
 * Sizes and places suggestion icons for a copilot widget and reports icon changes back through
 * widget events. The constructor reads fixed dimensions, then init computes the icon geometry and
 * creates an AiWidgetPresenter whose CopilotState holds the widget id and response ids.
 * showSuggestions takes a rank-keyed set of items and compares it with the icons already shown. It
 * adds views for new items, collects string tags for added, removed and recommended icons, and
 * sends them in a Bundle. bindItem recomputes the geometry after a style change and reapplies it
 * to the shown icons, while setActive and hasChanges request passive refreshes.
 */
package app.servicecard;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.vivo.assistant.vcorewdsdk.entity.ItemInfo;

import log2.Logger;

import app.oblalin.SuggestPageView;
import app.oblalin.IconLayoutMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.copilot.AieResponseState;
import app.copilot.CopilotState;
import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;

import app.collection.VersionedList;
import app.grid.IconFactory;
import app.iconmask.IconMaskData;
import app.iconmask.IconMaskParams;
import app.launcher.layout.LayoutMetrics;
import app.launcher.style.PelsaLiaManager;
import app.suggest.SuggestItemConverter;
import app.suggest.util.CopilotViews;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.util.JsonUtil;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import presenter3.AiWidgetPresenter;

public class CopilotWidgetProxyView implements SuggestPageView, IconLayoutMetrics {

    private static final String TAG = "copilotUpdateIcon";

    /**
     * The host widget view; the shown and new icon containers are looked up from it on each use,
     * and copilot events are sent through it.
     */
    public final LauncherAppWidgetView widgetView;
    public AiWidgetPresenter presenter;
    /**
     * The five final dimensions below are read once in the constructor and are the fixed inputs to
     * calculateLayoutParams.
     */
    public final int serviceWidth;
    public final int iconContentSize;
    public final int cellHeight;
    public final int baseMargin;
    public final int bottomOffset;
    /**
     * Set through setActive and read by hasChanges; starts false, so no refresh is requested until
     * the first activation.
     */
    public boolean active = false;
    /**
     * This field and the six after it are all derived in calculateLayoutParams and keep their
     * previous values if that method returns early for missing mask data.
     */
    public float iconContentRadius;
    public int iconSize;
    public float scale;
    public int iconMarginStart;
    public int iconTopMargin;
    public int serviceTopMargin;
    public int gapX;

    /**
     * The final dimension fields must be assigned before init runs, because calculateLayoutParams
     * reads them.
     */
    public CopilotWidgetProxyView(LauncherAppWidgetView widgetView) {
        this.widgetView = widgetView;
        final Resources resources = LauncherApplication.getInstance().getResources();
        serviceWidth = resources.getDimensionPixelSize(2131165976);
        iconContentSize = resources.getDimensionPixelSize(2131165979);
        cellHeight = resources.getDimensionPixelSize(2131165980);
        baseMargin = resources.getDimensionPixelSize(2131165978);
        bottomOffset = resources.getDimensionPixelSize(2131168697);
        init();
    }

    /**
     * Compares in reverse order, so sorting puts the icon with the larger start margin first;
     * equal margins compare as 0.
     */
    private int compareByMarginStart(ItemIcon itemIcon1, ItemIcon itemIcon2) {
        int iconIndex1 = getMarginStart2(itemIcon1);
        int iconIndex2 = getMarginStart2(itemIcon2);
        return Integer.compare(iconIndex2, iconIndex1);
    }

    /**
     * Filter used before describeEntry so that building the debug log string never dereferences a
     * null key or value.
     */
    public static boolean hasEntryKeyAndValue(Map.Entry<ItemInfo2, Integer> entry) {
        return entry.getKey() != null && entry.getValue() != null;
    }

    public static String describeEntry(Map.Entry<ItemInfo2, Integer> entry) {
        return entry.getKey().getTitle() + ": " + entry.getValue();
    }

    public static boolean hasValueAt(SparseArray<ItemInfo2> array, int index) {
        return array.valueAt(index) != null;
    }

    /**
     * Formats one entry as title and rank key for the debug log; hasValueAt must pass first
     * because the value is dereferenced.
     */
    public static String describeValueAt(SparseArray<ItemInfo2> array, int index) {
        return array.valueAt(index).getTitle() + " : " + array.keyAt(index);
    }

    /**
     * The three filter and describe pairs below format the added, deleted and changed diff maps
     * for logging; each describe prints both elements of the Integer[] value.
     */
    public static boolean isAddedEntryValid(Map.Entry<ItemInfo2, Integer[]> entry) {
        return entry.getKey() != null && entry.getValue() != null;
    }

    public static String describeAddedEntry(Map.Entry<ItemInfo2, Integer[]> entry) {
        return entry.getKey().getTitle() + ": " + entry.getValue()[0] + ","
                + entry.getValue()[1];
    }

    public static boolean isDeletedEntryValid(Map.Entry<ItemInfo2, Integer[]> entry) {
        return entry.getKey() != null && entry.getValue() != null;
    }

    public static String describeDeletedEntry(Map.Entry<ItemInfo2, Integer[]> entry) {
        return entry.getKey().getTitle() + ": " + entry.getValue()[0] + ","
                + entry.getValue()[1];
    }

    public static boolean isChangedEntryValid(Map.Entry<ItemInfo2, Integer[]> entry) {
        return entry.getKey() != null && entry.getValue() != null;
    }

    public static String describeChangedEntry(Map.Entry<ItemInfo2, Integer[]> entry) {
        return entry.getKey().getTitle() + ": " + entry.getValue()[0] + ","
                + entry.getValue()[1];
    }

    /**
     * Links presenter and state in both directions: the state gets the presenter as its response
     * target, and the presenter gets the state as its widget info.
     */
    public final void setupPresenter() {
        presenter = new AiWidgetPresenter(this);
        AieResponseState responseState = new CopilotState();
        // The widget id and type are set only when the parent is a LauncherAppWidgetHostView with
        // non-null info; otherwise the state keeps whatever id CopilotState starts with.
        if (widgetView.getParent() instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetInfo widgetInfo = ((LauncherAppWidgetHostView) widgetView.getParent()).getInfo();
            if (widgetInfo != null) {
                responseState.setWidgetId(widgetInfo.getWidgetId());
                responseState.setWidgetType(1);
            }
        }
        responseState.setResponse(presenter);
        presenter.setWidgetInfo(responseState);
    }

    // 服务图标占两个位置，普通图标占一个，合计须为两个位置
    public final boolean validateOldInfoList(HashMap<ItemInfo2, Integer> oldInfoMap) {
        boolean validateResult = false;
        int count = 0;
        if (oldInfoMap == null) {
            Logger.warn(TAG, "validateInfoList error, oldMap is null");
        } else {
            for (Map.Entry<ItemInfo2, Integer> entry : oldInfoMap.entrySet()) {
                ItemInfo2 itemInfo = entry.getKey();
                Integer integer = entry.getValue();
                if (itemInfo instanceof ShortcutServiceInfo) {
                    count += 2;
                } else {
                    count++;
                }
            }
            if (count != 2) {
                Logger.warn(TAG, "validateOldInfoList error, placeholder is false, placeholder = " + count);
            } else {
                validateResult = true;
            }
        }
        return validateResult;
    }

    @Override
    public void showSuggestions(String responseId, SparseArray<ItemInfo2> infos) {
        final FrameLayout removeContainer = CopilotViews.getCopilotShownIconContainer(widgetView);
        final FrameLayout addContainer = CopilotViews.getCopilotNewIconContainer(widgetView);
        // Only the shown container is checked here. If the new-icon container is null, the add
        // helpers return null and addIconAndSetTag returns an empty tag, which is still put in the
        // add list.
        if (removeContainer == null || getPresenter() == null || !(getPresenter().getWidgetInfo() instanceof CopilotState)) {
            Logger.warn(TAG, "updateRecommendationIcons is null!");
            return;
        }
        final CopilotState widgetState = (CopilotState) getPresenter().getWidgetInfo();
        // Each new item is registered in the widget state and also appended to the shared shortcut
        // and icon lists of SuggestWidgetsModel before any icon views change.
        widgetState.addWidgets(infos, true);
        VersionedList<ItemInfo2> allShortcut = SuggestWidgetsModel.getInstance().getShortcuts();
        CopyOnWriteArrayList<ItemInfo2> allIconInfoList = SuggestWidgetsModel.getInstance().getIconList();
        for (int i = 0; i < infos.size(); i++) {
            final ItemInfo2 addInfo = infos.valueAt(i);
            allShortcut.add(addInfo);
            allIconInfoList.add(addInfo);
        }
        widgetView.sendCopilotEvent(607, null);
        // Old items are read from the currently shown icons and indexed by descending start
        // margin, so they can be compared with the new rank keys.
        HashMap<ItemInfo2, Integer> oldInfoMap = buildIconInfoMap(removeContainer);
        String mapToLogString = oldInfoMap.entrySet().stream()
                .filter(CopilotWidgetProxyView::hasEntryKeyAndValue)
                .map(CopilotWidgetProxyView::describeEntry)
                .collect(Collectors.joining(" / "));
        String sparseArrayToString =
                Arrays.toString(IntStream.range(0, infos.size())
                        .filter(i -> hasValueAt(infos, i))
                        .mapToObj(i -> describeValueAt(infos, i))
                        .toArray());
        Logger.debug(TAG, "CopilotWidget old ItemInfo: " + mapToLogString + " new ItemInfo: " + sparseArrayToString);
        ArrayList<String> addIcons = new ArrayList<>();
        ArrayList<String> removedIcons = new ArrayList<>();
        ArrayList<String> newRecommendIcons = new ArrayList<>();
        // The current response id is captured before resetResponseIds, so the id sent in the
        // Bundle and used as the cache key is the one held before the reset.
        String responseIdGenerate = widgetState.getResponseId();
        widgetState.resetResponseIds();
        int copilotWidgetId = widgetState.getWidgetId();
        // 旧数据不为空但数量不符合预期时，全部移除
        if (!oldInfoMap.isEmpty() && !validateOldInfoList(oldInfoMap)) {
            for (Map.Entry<ItemInfo2, Integer> entry : oldInfoMap.entrySet()) {
                ItemInfo2 oldInfo = entry.getKey();
                View icon = oldInfo.getItemIcon();
                if (icon != null) {
                    Object tag = icon.getTag();
                    if (tag instanceof String) {
                        removedIcons.add((String) tag);
                    }
                }
            }
            oldInfoMap.clear();
        }
        if (oldInfoMap.isEmpty()) {
            Logger.debug(TAG, " add icon view in first loading content");
            // First load, or after the clear above: every non-null new item gets an icon, placed
            // by its SparseArray key used as the rank.
            for (int i = 0; i < infos.size(); i++) {
                ItemInfo2 newInfo = infos.valueAt(i);
                int rank = infos.keyAt(i);
                if (newInfo != null) {
                    final String tag = addIconAndSetTag(newInfo, addContainer, rank);
                    addIcons.add(tag);
                }
            }
        } else {
            Map<ItemInfo2, Integer[]> addedItems = null;
            Map<ItemInfo2, Integer[]> deletedItems = null;
            Map<ItemInfo2, Integer[]> changedItems = null;
            // The new items are turned into an item-to-rank map of the same shape as oldInfoMap so
            // that the diff helpers can compare the two.
            HashMap<ItemInfo2, Integer> newInsightItem = new HashMap<>();
            for (int i = 0; i < infos.size(); i++) {
                newInsightItem.put(infos.valueAt(i), infos.keyAt(i));
            }
            addedItems = OblaLinUtils.diffAddedItems(oldInfoMap, newInsightItem);  // 新增项,新索引
            deletedItems = OblaLinUtils.diffRemovedItems(oldInfoMap, newInsightItem); // 删除项，旧索引
            changedItems = OblaLinUtils.diffChangedItems(oldInfoMap, newInsightItem); // 变化项
            // Each of these three flags is true when its diff map has entries, and each gates one
            // of the loops below.
            boolean addedEmpty = !addedItems.isEmpty();
            boolean deletedEmpty = !deletedItems.isEmpty();
            boolean changedEmpty = !changedItems.isEmpty();
            String addedItemInfo = addedItems.entrySet().stream()
                    .filter(CopilotWidgetProxyView::isAddedEntryValid)
                    .map(CopilotWidgetProxyView::describeAddedEntry)
                    .collect(Collectors.joining(" / "));
            String deletedItemInfo = deletedItems.entrySet().stream()
                    .filter(CopilotWidgetProxyView::isDeletedEntryValid)
                    .map(CopilotWidgetProxyView::describeDeletedEntry)
                    .collect(Collectors.joining(" / "));
            String changedItemInfo = changedItems.entrySet().stream()
                    .filter(CopilotWidgetProxyView::isChangedEntryValid)
                    .map(CopilotWidgetProxyView::describeChangedEntry)
                    .collect(Collectors.joining(" / "));
            Logger.debug(TAG, "CopilotWidget Added ItemInfo: " + addedItemInfo + " deleted ItemInfo: " + deletedItemInfo + "changed ItemInfo: " + changedItemInfo);
            if (addedEmpty) {
                for (Map.Entry<ItemInfo2, Integer[]> entry : addedItems.entrySet()) {
                    ItemInfo2 newInfo = entry.getKey();
                    // Added icons start fully transparent (alpha 0), so they are created invisible
                    // here.
                    int rank = entry.getValue()[1];
                    if (newInfo != null) {
                        final String tag = addIconAndSetTag(newInfo, addContainer, rank);
                        addIcons.add(tag);
                        ItemIcon icon = newInfo.getItemIcon();
                        if (icon != null) {
                            icon.setAlpha(0f);
                        }
                    }
                }
            }
            if (deletedEmpty) {
                for (Map.Entry<ItemInfo2, Integer[]> entry : deletedItems.entrySet()) {
                    ItemInfo2 oldInfo = entry.getKey();
                    // Deleted items are not removed from the view here; only their string tags are
                    // collected for the event Bundle.
                    int rank = entry.getValue()[0];
                    if (oldInfo != null) {
                        Object tag = oldInfo.getItemIcon().getTag();
                        if (tag instanceof String) {
                            removedIcons.add((String) tag);
                        }
                    }
                }
            }
            // Changed items are only logged as an error; no icon views are touched for them.
            if (changedEmpty) {
                Logger.warn(TAG, "error! have changed data!");
            }
        }
        // Looks up each rank key from 0 to size minus one, and collects the tags of the icons
        // already attached to those items, old or just added.
        for (int i = 0; i < infos.size(); i++) {
            ItemInfo2 newInfo = infos.get(i);
            if (newInfo != null && newInfo.getItemIcon() != null) {
                final Object tag = newInfo.getItemIcon().getTag();
                if (tag instanceof String) {
                    newRecommendIcons.add((String) tag);
                }
            }
        }
        // The Bundle carries the response id, the widget id and the three tag lists that were
        // built above, and is sent as event 600.
        Bundle bundle = new Bundle();
        bundle.putString("response_id_from_host", responseIdGenerate);
        bundle.putInt("copilot_update_widget_id", copilotWidgetId);
        bundle.putStringArrayList("copilot_update_add_list", addIcons);
        bundle.putStringArrayList("copilot_update_delete_list", removedIcons);
        bundle.putStringArrayList("copilot_update_recommend_list", newRecommendIcons);
        widgetView.sendCopilotEvent(600, bundle);
        final ConcurrentHashMap<String, SparseArray<ItemInfo2>> iconInfosWidgetMap = widgetState.getWidgetsByKey();
        //如果数量大于 4 则出现异常，直接清理缓存，只保留新数据
        if (iconInfosWidgetMap.size() == 5) {
            iconInfosWidgetMap.clear();
            Logger.warn(TAG, "too many send data without response, so clear it! Just remain newest");
        }
        iconInfosWidgetMap.put(responseIdGenerate, infos);
        Logger.debug(TAG, "step 4 : CopilotWidgetInfo really updateRecommendationIcons: "
                + " ,widgetId: " + widgetState.getWidgetId() + " ,responseId: " + responseIdGenerate);
    }

    @Override
    public boolean hasChanges() {
        // Returns true and requests a passive refresh only while active; when inactive it does
        // nothing and returns false.
        if (active) {
            SugWidgetRefreshControl.getInstance().refreshPassiveRequests();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void bindItem(IconStyleInfo iconStyleParameterInfo) {
        // A null style is replaced with one built from the current desktop state, so the geometry
        // is always recomputed.
        if (iconStyleParameterInfo == null) {
            iconStyleParameterInfo = PelsaLiaManager.getInstance().createDesktopInfo();
            Logger.warn("CopilotWidgetProxyView", " onIconStyleChanged : iconStyleParameterInfo is null, recreate by current state");
        }
        IconMaskParams iconMaskParams = new IconMaskParams(1, 1,
                iconStyleParameterInfo.getIconSize(), iconStyleParameterInfo.getIconStyle(),
                LayoutMetrics.currentLayoutType(), iconStyleParameterInfo.getIconShape(),
                iconStyleParameterInfo.getTitleShow() == 1);
        // The geometry must be recomputed before adaptChildIconsDirectly, which copies the new
        // sizes and margins onto the existing icons.
        this.calculateLayoutParams(iconMaskParams);
        adaptChildIconsDirectly();
    }

    @Override
    public int getGapX() {
        return gapX;
    }

    @Override
    public float getIconContentRadius() {
        return iconContentRadius;
    }

    @Override
    public int getIconContentSize() {
        return iconContentSize;
    }

    @Override
    public int getIconSize() {
        return iconSize;
    }

    @Override
    public AiWidgetPresenter getPresenter() {
        return presenter;
    }

    /**
     * Only SquareIcon children are adjusted. ShortcutServiceIcon children take the service width
     * and service top margin, other children take iconSize and iconTopMargin, and all of them take
     * iconSize as height.
     */
    public final void adaptChildIconsDirectly() {
        final ViewGroup shownContainer = CopilotViews.getCopilotShownIconContainer(widgetView);
        if (shownContainer == null) {
            return;
        }
        final int serviceIconWidth = serviceWidth - iconMarginStart * 2;
        final int childCount = shownContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = shownContainer.getChildAt(i);
            if (child instanceof SquareIcon) {
                SquareIcon itemIcon = (SquareIcon) child;
                ViewGroup.LayoutParams params = itemIcon.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) params;
                    if (child instanceof ShortcutServiceIcon) {
                        childParams.topMargin = serviceTopMargin;
                        childParams.width = serviceIconWidth;
                    } else {
                        childParams.topMargin = iconTopMargin;
                        childParams.width = this.iconSize;
                    }
                    childParams.height = this.iconSize;
                    // The side margin follows the gravity that was set when the icon was added:
                    // START|TOP gets a start margin, END|TOP gets an end margin, and any other
                    // gravity keeps its old margins.
                    if (childParams.gravity == (Gravity.START | Gravity.TOP)) {
                        childParams.setMarginStart(iconMarginStart);
                    } else if (childParams.gravity == (Gravity.END | Gravity.TOP)) {
                        childParams.setMarginEnd(iconMarginStart);
                    }
                    itemIcon.setLayoutParams(childParams);
                }
                final ItemInfo2 itemInfo = itemIcon.getInfo();
                if (itemInfo != null) {
                    Logger.debug(TAG, "adapterChildIconDirectly itemInfo is: " + itemInfo.getTitle());
                    // Rebinding the info lets each icon redraw with the style that was just
                    // recomputed.
                    itemIcon.bindInfo(itemInfo);
                }
            }
        }
    }

    /**
     * Rank 0 is pinned to the top-start corner and any other rank to the top-end corner, so two
     * plain icons sit at opposite ends of the widget.
     */
    public final void adaptIconParamsByRank(FrameLayout.LayoutParams params, int rank) {
        if (params == null) {
            Logger.warn(TAG, "adapterIconParamsByRank error");
            return;
        }
        params.width = getIconSize();
        params.height = getIconSize();
        params.topMargin = iconTopMargin;
        if (rank == 0) {
            params.setMarginStart(iconMarginStart);
            // Integer.MIN_VALUE is the framework's marker for an unset relative margin, so only
            // the margin on the gravity side applies.
            params.setMarginEnd(Integer.MIN_VALUE);
            params.gravity = Gravity.START | Gravity.TOP;
        } else {
            params.setMarginEnd(iconMarginStart);
            params.setMarginStart(Integer.MIN_VALUE);
            params.gravity = Gravity.END | Gravity.TOP;
        }
    }

    /**
     * A service icon spans the widget width minus iconMarginStart on both sides, matching
     * getServiceIconWidth, and is pinned top-start.
     */
    public final void adaptServiceParams(FrameLayout.LayoutParams params) {
        if (params == null) {
            Logger.warn(TAG, "adapterServiceParams error");
            return;
        }
        params.width = serviceWidth - iconMarginStart * 2;
        params.height = getIconSize();
        params.topMargin = serviceTopMargin;
        params.setMarginStart(iconMarginStart);
        params.setMarginEnd(iconMarginStart);
        params.gravity = Gravity.START | Gravity.TOP;
    }

    /**
     * Picks the service or plain icon builder by the info type, then tags the view with its
     * identity hash, an underscore and the JSON of the converted item with its slot set to rank.
     * The same tag string is returned for the event lists, or an empty string if no view was
     * created.
     */
    public final String addIconAndSetTag(ItemInfo2 info, FrameLayout parent, int rank) {
        ItemIcon iconView;
        if (info instanceof ShortcutServiceInfo) {
            iconView = addShortcutIcon(parent, (ShortcutServiceInfo) info);
        } else {
            iconView = addItemIcon(parent, info, rank);
        }
        // 给新icon设置tag
        ItemInfo itemInfo = OblaLinUtils.buildItemInfo(info, true);
        itemInfo.setSlotId(rank);
        String json = JsonUtil.toJson(SuggestItemConverter.toSuggestItemInfo(itemInfo));
        String tag = "";
        if (iconView != null) {
            tag = iconView.hashCode() + "_" + json;
            iconView.setTag(tag);
            Logger.debug(TAG, "addIconAndSetTag : " + tag);
        }
        return tag;
    }

    /**
     * The params are created at iconSize and then fully set by adaptIconParamsByRank, before the
     * icon is added to the container.
     */
    public final ItemIcon addItemIcon(FrameLayout container, ItemInfo2 newInfo, int rank) {
        if (newInfo == null || container == null) {
            Logger.warn(TAG, "addItemIcon error");
            return null;
        }
        Logger.debug(TAG, "addItemIcon : " + newInfo.getTitle());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getIconSize(), getIconSize());
        adaptIconParamsByRank(params, rank);
        ItemIcon newIcon = IconFactory.createSuggestIcon(newInfo, this);
        container.addView(newIcon, params);
        return newIcon;
    }

    @Override
    public void setActive(boolean active) {
        boolean isActiveBefore = this.active;
        this.active = active;
        if (!isActiveBefore && active) {
            SugWidgetRefreshControl.getInstance().refreshPassiveRequests();
        }
    }

    public final ItemIcon addShortcutIcon(FrameLayout container, ShortcutServiceInfo newInfo) {
        if (newInfo == null || container == null) {
            Logger.warn(TAG, "addShortCutIcon error");
            return null;
        }
        Logger.debug(TAG, "addItemIcon : " + newInfo.getTitle());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getIconSize(), getIconSize());
        adaptServiceParams(params);
        ShortcutServiceIcon newIcon = IconFactory.createShortcutServiceIcon(newInfo, this);
        container.addView(newIcon, params);
        return newIcon;
    }

    /**
     * Example with mask width 100 and paddings 10 and 10: contentRatio is 0.8, and iconContentSize
     * 48 gives iconSize round(48.5 / 0.8) = 61. With baseMargin 16, iconMarginStart is 16 - (13 /
     * 2) = 10 using integer division, and serviceWidth 300 gives gapX 300 - 122 - 20 = 158.
     */
    public void calculateLayoutParams(IconMaskParams iconMaskParams) {
        if (iconMaskParams == null) {
            // A null argument falls back to params built with (1, 1). maskToCalcParams is used
            // only for its icon width and height in the layout type 1 branch.
            iconMaskParams = new IconMaskParams(1, 1);
        }
        IconMaskParams maskToCalcParams = new IconMaskParams(2, 2,
                iconMaskParams.rowCount, iconMaskParams.columnCount, iconMaskParams.gridMode,
                iconMaskParams.iconStyle, iconMaskParams.isLandscape);
        IconMaskData descCellIconMaskCfg = LauncherConfig.getInstance().getIconMaskData(iconMaskParams.rowCount,
                LayoutMetrics.currentLayoutType(),
                iconMaskParams.columnCount,
                iconMaskParams.iconStyle,
                iconMaskParams.isLandscape);
        if (descCellIconMaskCfg == null) {
            Logger.error("CopilotWidgetProxyView", "calculateLayoutParams, squareIconMask is null");
            return;
        }
        float iconWidth = (float) descCellIconMaskCfg.getWidth();
        float iconContentWidth = iconWidth - descCellIconMaskCfg.mPaddingLeft
                - descCellIconMaskCfg.mPaddingRight;
        float contentRatio = iconContentWidth / iconWidth;
        int iconTopFringe = 0;
        // Example for layout type 1 with mask icon width and height 200 and serviceWidth 300: (100
        // - 75) * 0.78 * 300 / 200 = 29.25, which rounds to 29. Other layout types use baseMargin.
        if (LayoutMetrics.currentLayoutType() == 1) {
            float height = maskToCalcParams.iconHeight * 0.5f;
            float edgeRatio = 0.375f;
            float paddingScale = 0.78f;
            iconTopFringe = Math.round(
                    (height - maskToCalcParams.iconWidth * edgeRatio) * paddingScale * serviceWidth / maskToCalcParams.iconWidth);
        } else {
            iconTopFringe = baseMargin;
        }
        iconSize = Math.round((iconContentSize + 0.5f) / contentRatio);
        // A scale above 1 makes (1 - scale) negative. For example, cellHeight 60 over 48 gives
        // 1.25, and with iconSize 61 the subtraction adds (int)(7.625) = 7 to the fringe before
        // bottomOffset is taken off.
        scale = cellHeight / (float) iconContentSize;
        iconMarginStart = baseMargin - (iconSize - iconContentSize) / 2;
        iconTopMargin = iconTopFringe - (iconSize - iconContentSize) / 2;
        serviceTopMargin = iconTopFringe - (int) (iconSize * (1 - scale) / 2) - bottomOffset;
        gapX = serviceWidth - iconSize * 2 - iconMarginStart * 2;
        // The cell dimension is scaled by iconContentSize over the mask's content width, so the
        // radius follows the actual content size.
        iconContentRadius = LauncherUtilities.getCellDimension(
                iconMaskParams.iconStyle,
                iconMaskParams.rowCount,
                LauncherUtilities.getLauncherIndexLimit(),
                iconMaskParams.columnCount) * iconContentSize / iconContentWidth;
    }

    /**
     * Indexes the shown icons from 0 upward, largest start margin first. List.sort is stable, so
     * icons with equal margins keep their child order, and a duplicate info key keeps the later
     * index.
     */
    public final HashMap<ItemInfo2, Integer> buildIconInfoMap(ViewGroup container) {
        List<ItemIcon> itemIcons = new ArrayList<>();
        final HashMap<ItemInfo2, Integer> itemInfoMap = new HashMap<>();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ItemIcon) {
                itemIcons.add((ItemIcon) child);
            }
        }
        itemIcons.sort((itemIcon1, itemIcon2) -> compareByMarginStart(itemIcon1, itemIcon2));
        for (int i = 0; i < itemIcons.size(); i++) {
            itemInfoMap.put(itemIcons.get(i).getInfo(), i);
        }
        return itemInfoMap;
    }

    public float getScale() {
        return this.scale;
    }

    public int getServiceIconWidth() {
        return serviceWidth - iconMarginStart * 2;
    }

    /**
     * Returns 0 for a null view or for layout params that carry no margins.
     */
    public final int getMarginStart2(View child) {
        int startMargin = 0;
        if (child != null) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                startMargin = ((ViewGroup.MarginLayoutParams) params).getMarginStart();
            }
        }
        return startMargin;
    }

    /**
     * Geometry is computed before the presenter is set up; setupPresenter reads widgetView's
     * parent at that moment to decide whether a widget id is set.
     */
    public final void init() {
        calculateLayoutParams(null);
        setupPresenter();
    }
}
