/*
 * Keeps the launcher's all-apps list and delivers it to a UI adapter. setAppsInternal runs on the
 * all-apps loading thread while holding LOCK. It indexes the apps by user key and holds aside
 * entries of type 31. It sorts the ordinary entries by title or by usage frequency; under the
 * classification choice it also moves recent apps to the front and builds usage-ranked groups. It
 * then re-inserts the held entries, assigns positions and section starts, and posts the result to
 * the callback on the UI thread, possibly after a running open or gesture-exit animation. search
 * runs a SearchTask on the same thread under the same lock, and its result is built from the items
 * that setApps produced. appItems, componentToAppMap, groups, sectionCounts and sectionNames are
 * shared state, and the work queued on the loading thread rewrites them in place.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.ComponentName;
import android.os.Trace;
import android.text.TextUtils;

import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.vivo.aisdk.scenesys.model.base.AppUsageBean;

import allapps.controller.AllAppSuggestionsManager;
import app.collection.VersionedList;
import app.launcher.AllAppLoadingThread;
import app.launcher.LauncherModel;
import app.ui.UiThreadHelper2;
import app.workspace.AppsUsageDataPresenter;
import foldername.FolderNameManager;
import app.util3.AllAppGroupTitleComparator;
import app.util3.AppTitleComparator;
import app.util3.ComponentUserKey;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import launcher.transition.LauncherTransitionController;
import log2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class RegularAllAppsList {
    private static final String TAG = "RegularAllAppsList";
    /**
     * Static, so it is shared by every instance; both the setApps runnable and SearchTask hold it
     * while they read or rewrite appItems.
     */
    public static final Object LOCK = new Object();
    /**
     * Fallback group key returned by getGroupNameForItem when no title can be found;
     * moveOtherGroupToEnd relies on this exact string to place that group last.
     */
    private static final String ALL_APP_GROUP_OTHER = "all_app_group_other";
    /**
     * Rebuilt from scratch on each setApps run. Two AppInfos with the same user key keep only the
     * later one, and the map's hash order is the starting order of the items before any sort.
     */
    public final HashMap<ComponentUserKey, AppInfo> componentToAppMap = new HashMap<>();
    public AdapterCallback callback;
    /**
     * The full list behind the drawer. Sorts, section insertion and recent-app moves change it in
     * place, and searches read it as their source.
     */
    public List<AdapterItem> appItems = new ArrayList<>();
    /**
     * Filled only by classifyApps, as one group per category, sorted by usage.
     */
    public List<AppGroup> groups = new ArrayList<>();
    /**
     * Section names indexed by appIndex. More than 30 names turns on per-section counting in
     * setApps and the ranking done in updateSectionIndex.
     */
    public List<String> appNames = new ArrayList<>(30);
    /**
     * Maps an appIndex to the section name already shown. updateSectionIndex adds to it but never
     * removes from it.
     */
    public Map<Integer, String> sectionNames = new LinkedHashMap<>(30);
    /**
     * Number of built items per appIndex. It is cleared and refilled in setApps only when
     * needRefreshSection is set, and updateSectionIndex reads it.
     */
    public Map<Integer, Integer> sectionCounts = new LinkedHashMap<>(30);
    /**
     * setApps work is posted under this tag and search work under mSearchTag, so the two kinds of
     * queued work carry different tags.
     */
    public final String mTag = new String("RegularAllAppsList");
    private final String mSearchTag = new String("RegularAllAppsListSearch");
    /**
     * Refreshed from the all-apps container on each updateAdapterItems call; every delivery
     * runnable clears its needs-update flag after handing items to the callback.
     */
    public AllAppsPresenter presenter = null;

    /**
     * A null argument leaves the matching collection empty; non-null ones are copied into this
     * instance's own containers.
     */
    public RegularAllAppsList(List<String> apps, Map<Integer, String> sectionNames) {
        if (null != apps) {
            appNames.addAll(apps);
        }
        if (null != sectionNames) {
            this.sectionNames.putAll(sectionNames);
        }
    }

    /**
     * Receiver of list updates. Every call this class makes on it is posted to the UI thread,
     * either through UiThreadHelper2 or through Launcher.runOnUiThread.
     */
    public interface AdapterCallback {
        void onAppsUpdated(List<String> sectionName);

        void onAdapterItemsUpdated(boolean notifyDataChanged, List<AdapterItem> items,
                                   Map<Integer, Integer> sectionMap, boolean forceRefresh, boolean notUpdateAppIcon);

        void onDataChanged();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * One row of the adapter. position is set here, then rewritten by insertSectionItems and again
     * by buildItemsList to the item's index in the list it is delivered in.
     */
    public static class AdapterItem {
        static final int TYPE_APPS_UPDATE = 1;
        static final int UNINITIALIZED = -1;
        public int type;
        public int position;
        public String sectionName = null;

        public AppInfo appInfo;
        // 应用在原始名字数组中的索引
        public int appIndex = UNINITIALIZED;

        /**
         * The caller supplies the position, the wrapped AppInfo and the appIndex. setAppsInternal
         * passes -1 as the appIndex, which buildItemsList later replaces.
         */
        public static AdapterItem createItem(int position, AppInfo appInfo, int appIndex) {
            final AdapterItem item = new AdapterItem();
            item.type = TYPE_APPS_UPDATE;
            item.position = position;
            item.appInfo = appInfo;
            item.appIndex = appIndex;
            return item;
        }

        public AppInfo getAppInfo() {
            return appInfo;
        }

        /**
         * Equality looks only at the wrapped AppInfo and ignores position and section. The HashSet
         * built in SearchTask therefore holds at most one item per AppInfo.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof AdapterItem)) {
                return false;
            }
            AdapterItem other = (AdapterItem) object;
            return this.getAppInfo().equals(other.getAppInfo());
        }

        /**
         * Hashes the same single field that equals compares, so the two stay consistent in
         * hash-based collections.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getAppInfo());
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder()
                    .append("AdapterItem [position:").append(position)
                    .append(", sectionName: ").append(sectionName)
                    .append(", appIndex: ").append(appIndex)
                    .append(",appInfo:").append(appInfo == null ? "" : appInfo.toString())
                    .append("]");
            return sb.toString();
        }
    }

    /**
     * Orders by getLastUpdateTime, newest first. For example, with item1 at 1000 and item2 at
     * 2000, Long.compare(2000, 1000) is positive, so item2 sorts ahead.
     */
    public static int compareItemsByLastUsed(AdapterItem item1, AdapterItem item2) {
        long lastUsed1 = item1.getAppInfo().getLastUpdateTime();
        long lastUsed2 = item2.getAppInfo().getLastUpdateTime();
        return Long.compare(lastUsed2, lastUsed1);
    }

    /**
     * Deferred delivery handed to the transition controller. itemsChanged fills the callback's
     * first flag, while notifyDataChanged only decides whether onDataChanged follows. The
     * presenter flag is cleared only when a callback is set.
     */
    private void postAdapterUpdate(final boolean itemsChanged, final List<AdapterItem> items,
                                   final Map<Integer, Integer> sectionMap, final boolean forceRefresh, final boolean notUpdateAppIcon,
                                   final boolean notifyDataChanged) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdapterItemsUpdated(itemsChanged, items, sectionMap, forceRefresh, notUpdateAppIcon);
                    if (presenter != null) {
                        presenter.setNeedsUpdate(false);
                    }
                }

                if (notifyDataChanged && callback != null) {
                    callback.onDataChanged();
                }
            }
        };

        UiThreadHelper2.getInstance().runOnUi(r);
    }

    /**
     * Same delivery as postAdapterUpdate, registered as the end callback of the home-gesture exit
     * animation.
     */
    private void postAdapterUpdateAfterAnim(final boolean itemsChanged, final List<AdapterItem> items,
                                            final Map<Integer, Integer> sectionMap, final boolean forceRefresh, final boolean notUpdateAppIcon,
                                            final boolean notifyDataChanged) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdapterItemsUpdated(itemsChanged, items, sectionMap, forceRefresh, notUpdateAppIcon);
                    if (presenter != null) {
                        presenter.setNeedsUpdate(false);
                    }
                }

                if (notifyDataChanged && callback != null) {
                    callback.onDataChanged();
                }
            }
        };

        UiThreadHelper2.getInstance().runOnUi(r);
    }

    /**
     * Package names are gathered in appItems order, skipping empty ones and keeping duplicates,
     * and sent as a single request. With no items, no request is made and an empty map is
     * returned. classifyApps looks up the result by package name.
     */
    public Map<String, String> fetchGroupNames(String functionTag) {
        Map<String, String> groupNames = new HashMap<>();

        List<String> allAppNames = new ArrayList<>();
        if (appItems != null && appItems.size() > 0) {
            for (AdapterItem item : appItems) {
                ItemInfo2 appInfo = item.getAppInfo();
                if (appInfo != null) {
                    String pkgName = appInfo.getAttribute().getPackageName();
                    if (!TextUtils.isEmpty(pkgName)) {
                        allAppNames.add(pkgName);
                    }
                }
            }
            groupNames = AllAppSuggestionsManager.getInstance().getAppCategory(allAppNames, functionTag);
        }

        return groupNames;
    }

    /**
     * Label for trace sections only. The numbers match the sort choices tested in setAppsInternal:
     * 0 for title, 1 for frequency, 2 for classification.
     */
    public final String sortModeName(int choice) {
        if (choice == 0) {
            return "AZ_SORT";
        } else if (choice == 1) {
            return "FREQ_SORT";
        } else if (choice == 2) {
            return "CLASS_SORT";
        } else {
            return "Other_SORT";
        }
    }

    public List<AppGroup> getClassificationGroups() {
        return groups;
    }

    /**
     * Fallback chain used when the suggestion service gives no category. System and restricted
     * packages get the system-app title. Other packages with an attribute name other than "NONE"
     * try the classification title and then the per-package title. A null item, or a chain that
     * ends in null, yields ALL_APP_GROUP_OTHER.
     */
    public final String getGroupNameForItem(AdapterItem item) {
        String classificationName = null;
        ItemInfo2 appInfo = item != null ? item.getAppInfo() : null;
        if (appInfo != null) {
            String pkgName = appInfo.getAttribute().getPackageName();
            if (LauncherUtilities.isSystemApp(pkgName)
                    || LauncherSpecialConstants.restrictedPackages.contains(pkgName)) {
                classificationName = FolderNameManager.getInstance().getSysAppAllAppTitle(pkgName);
            } else {
                if (!"NONE".equals(appInfo.getAttributeName())) {
                    classificationName = FolderNameManager.getInstance().
                            getClassificationAllAppTitle(appInfo.getAttributeName());
                    if (classificationName == null) {
                        classificationName = FolderNameManager.getInstance().getTitleByPackageName(pkgName);
                    }
                } else {
                    classificationName = FolderNameManager.getInstance().getTitleByPackageName(pkgName);
                }
            }
        }
        if (classificationName != null) {
            return classificationName;
        } else {
            return ALL_APP_GROUP_OTHER;
        }

    }

    /**
     * Rebuilds groups from appItems. Each item goes to its service-provided category, or to the
     * local fallback when that is missing or empty. Each group's usage is the sum of its apps'
     * counts, and groups are sorted by that sum, or by title when there is no usage data at all.
     * The other group is then moved last. groups is cleared first, so an empty appItems returns an
     * empty list.
     */
    public final List<AppGroup> classifyApps() {
        groups.clear();
        Map<String, List<AdapterItem>> mAppTagsMap = new HashMap<>();
        if (appItems == null || appItems.size() == 0) {
            return groups;
        }
        ArrayList<AppUsageBean> appUsageBeans = AppsUsageDataPresenter.getInstance().getUsageBeans();
        // When the presenter has no usage data, the cached usage list is appended instead, so the
        // later checks see the merged data.
        if (appUsageBeans == null || appUsageBeans.size() == 0) {
            Logger.e(TAG, "favoriteAppsList is null");
            List<AppUsageBean> appUsageDataCache = SpProxy.getAppsUsageData();
            if (appUsageDataCache.isEmpty()) {
                Logger.e(TAG, "appUsageDataCache is empty!");
            }

            if (appUsageBeans == null) {
                appUsageBeans = new ArrayList<>();
            }
            appUsageBeans.addAll(appUsageDataCache);
        }
        Map<String, Integer> pkgAppUsageBeansMap = new HashMap<>();
        // A package listed more than once keeps the count of its last entry.
        for (AppUsageBean appUsageBean : appUsageBeans) {
            pkgAppUsageBeansMap.put(appUsageBean.getPkgName(), appUsageBean.getCount());
        }
        Map<String, String> groupNames = fetchGroupNames("initGroupAdapterItems");
        for (AdapterItem item : appItems) {
            String groupName;
            ItemInfo2 appInfo = null;
            // The assignment inside the condition also records appInfo, so the package lookup runs
            // only for a non-null item with non-null info.
            if (groupNames != null && item != null && null != (appInfo = item.getAppInfo())) {
                groupName = groupNames.get(appInfo.getAttribute().getPackageName());
            } else {
                groupName = null;
            }
            if (TextUtils.isEmpty(groupName)) {
                Logger.warn(TAG, "initGroupAdapterItems groupDescName =" + groupName);
                groupName = getGroupNameForItem(item);
            }
            // The first item of a category creates its list; later items are appended, which keeps
            // each group in appItems order.
            if (!mAppTagsMap.containsKey(groupName) || mAppTagsMap.get(groupName) == null) {
                List<AdapterItem> items = new ArrayList<>();
                items.add(item);
                mAppTagsMap.put(groupName, items);
            } else {
                mAppTagsMap.get(groupName).add(item);
            }
        }
        // Groups come out of the HashMap in hash order. That order survives only among groups the
        // sort that follows treats as equal.
        for (Map.Entry<String, List<AdapterItem>> entry : mAppTagsMap.entrySet()) {
            AppGroup appGroup = new AppGroup();
            appGroup.setSectionName(entry.getKey());
            appGroup.setApps(entry.getValue());
            accumulateGroupUsage(pkgAppUsageBeansMap, appGroup);
            groups.add(appGroup);

        }
        // This size is checked after the cache merge, so title order is used only when both the
        // presenter and the cache had nothing.
        if (appUsageBeans.size() == 0) {
            //第一次使用没有使用频率按名称排序
            groups.sort(AllAppGroupTitleComparator.getInstance());
        } else {
            //按分类应用的使用频率排序，占比高的在前显示
            groups.sort((group1, group2) -> compareGroupsByCount(group1, group2));
        }
        moveOtherGroupToEnd();
        return groups;
    }

    /**
     * Descending by usage. For example, a group with 12 sorts ahead of a group with 5.
     */
    public static int compareGroupsByCount(AppGroup group1, AppGroup group2) {
        return Integer.compare(group2.getUsageCount(), group1.getUsageCount());
    }

    /**
     * Adds the counts of the group's apps that appear in the usage map; apps without an entry add
     * nothing. For example, a=3, b missing and c=4 give 7. A null group or group list leaves the
     * stored count unchanged.
     */
    public final void accumulateGroupUsage(Map<String, Integer> pkgAppUsageBeansMap, AppGroup appGroup) {
        if (appGroup != null && appGroup.getApps() != null) {
            int appGroupCount = 0;
            for (AdapterItem item : appGroup.getApps()) {
                String packageName = item.getAppInfo().getPackageName3();
                if (!TextUtils.isEmpty(packageName) && pkgAppUsageBeansMap.get(packageName) != null) {
                    Integer appUsageCount = pkgAppUsageBeansMap.get(packageName);
                    if (appUsageCount != null) {
                        appGroupCount += appUsageCount;
                    } else {
                        return;
                    }

                }
            }
            appGroup.setUsageCount(appGroupCount);
        }
    }

    /**
     * One section of the classification view. Its apps list holds the same AdapterItem objects
     * that appItems holds.
     */
    public static class AppGroup {

        public String sectionName;
        public List<AdapterItem> apps;
        public int usageCount;

        public List<AdapterItem> getApps() {
            return apps;
        }

        public String getSectionName() {
            return sectionName;
        }

        public int getUsageCount() {
            return usageCount;
        }

        public void setApps(List<AdapterItem> apps) {
            this.apps = apps;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        public void setUsageCount(int usageCount) {
            this.usageCount = usageCount;
        }
    }

    /**
     * Walks the source list, and after each app whose package has a held section entry it inserts
     * an item for that entry. The new item copies the app's appIndex and section name, and
     * positions are renumbered to run without gaps. For example, [A, B] with an entry for A
     * becomes [A(0), S(1), B(2)]. Each app of the same package gets its own copy.
     */
    public final void insertSectionItems(List<AdapterItem> source, Map<String, AppInfo> sections) {
        // With no held entries, the list and its positions are left as they are.
        if (sections.size() == 0) {
            return;
        }
        final int sourceSize = source.size();
        final int sectionSize = sections.size();
        List<AdapterItem> combined = new ArrayList<>(sectionSize + sourceSize);
        int position = 0;
        for (int i = 0; i < sourceSize; i++) {
            AdapterItem normal = source.get(i);
            normal.position = position;
            combined.add(normal);
            position++;
            AppInfo sectionInfo = sections.get(normal.appInfo.getPackageName3());
            if (sectionInfo != null) {
                AdapterItem sectionItem = AdapterItem.createItem(position, sectionInfo, normal.appIndex);
                sectionItem.sectionName = normal.sectionName;
                combined.add(sectionItem);
                position++;
            }
        }
        // The contents are replaced in place, so the caller's list reference (appItems) sees the
        // new order.
        source.clear();
        source.addAll(combined);
    }

    public final void moveOtherGroupToEnd() {
        // Walks backwards and appends before removing. Index i still points to the original when
        // it is removed, and the appended copy lies beyond the indexes still to visit. For
        // example, [Other, X, Y] becomes [Other, X, Y, Other] and then [X, Y, Other].
        for (int i = groups.size() - 1; i >= 0; i--) {
            AppGroup appGroup = groups.get(i);
            if (appGroup != null && appGroup.getSectionName().equals(ALL_APP_GROUP_OTHER)) {
                groups.add(appGroup);
                groups.remove(i);
            }
        }
    }

    /**
     * 释放分类视图所使用的资源
     */
    public void releaseClassificationView() {
        Logger.d(TAG, "releaseClassificationView");
        // The groups are cleared before the views, so a later classifyApps starts from an empty
        // list.
        if (groups != null) {
            groups.clear();
        }
        // Each step of the launcher-to-layout chain is checked, so the view cleanup is skipped
        // when any part of it is missing.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null
                && Launcher.getInstance().getDrawerContainer().getAppContainerView() != null && Launcher.getInstance().
                getDrawerContainer().getAppContainerView().getClassificationLl() != null) {
            Launcher.getInstance().getDrawerContainer().getAppContainerView().
                    getClassificationLl().removeAllViews();
        }
        // Detaches icons still parented by a FlowLayout from the model's view list. The loop
        // begins at index 1, so the first entry is not visited.
        VersionedList<AppInfo> apps = LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList();
        for (int index = 1; index < apps.size(); index++) {
            AppInfo appInfo = apps.get(index);
            if (appInfo != null && appInfo.getAppIcon() instanceof AllAppIcon) {
                // For such an icon, the layout's own view list is cleared, the icon is removed
                // from the layout, and the AppInfo drops both its icon and item view references.
                if (appInfo.getAppIcon().getParent() instanceof FlowLayout) {
                    if (((FlowLayout) appInfo.getAppIcon().getParent()).getAllViews() != null) {
                        ((FlowLayout) appInfo.getAppIcon().getParent()).getAllViews().clear();
                    }
                    ((FlowLayout) appInfo.getAppIcon().getParent()).removeView(appInfo.getAppIcon());
                    appInfo.setAppIcon(null);
                    appInfo.setItemView(null);
                }
            }
        }
    }

    /**
     * Posts with no delay, and lets the app icons be updated.
     */
    public void setApps(List<AppInfo> apps, boolean isInSearchModel, boolean isSwitchIconUpdate) {
        setAppsInternal(apps, isInSearchModel, isSwitchIconUpdate, 0L, false);
    }

    /**
     * Same as setApps, with the work posted after the given delay in milliseconds.
     */
    public void setAppsWithDelay(List<AppInfo> apps, boolean isInSearchModel, boolean isSwitchIconUpdate, long delay) {
        setAppsInternal(apps, isInSearchModel, isSwitchIconUpdate, delay, false);
    }

    /**
     * The sort choice is read here on the calling thread, but the rebuild runs later on the
     * loading thread under LOCK. A choice change in between is seen only by the next call.
     */
    public void setAppsInternal(List<AppInfo> apps, boolean isInSearchModel,
                                boolean isSwitchIconUpdate, long delay, boolean notUpdateAppIcon) {
        final int choice = LauncherEnvironmentManager.getInstance().getSortChoice();
        Logger.dWithCallers(TAG, "setApps--->"
                + "choice:" + choice + ",isInSearchModel:" + isInSearchModel + ",isSwitchIconUpdate:" + isSwitchIconUpdate + ",delay:" + delay + ",notUpdateAppIcon:" + notUpdateAppIcon);
        Runnable runnable = new Runnable() {
            boolean switchIconUpdate = isSwitchIconUpdate;

            @Override
            public void run() {
                synchronized (LOCK) {

                    Launcher launcher = Launcher.getInstance();

                    // The map is cleared before the null check, so null apps leave
                    // componentToAppMap empty, leave appItems as it was, and send no callback.
                    componentToAppMap.clear();
                    if (apps == null) {
                        Logger.e(TAG, "setApps apps is null");
                        return;
                    }

                    String traceTag = sortModeName(choice);
                    Trace.traceBegin(8L, "Regular_setApps_" + traceTag);
                    // Duplicate user keys collapse to the last AppInfo here, before any item is
                    // made.
                    for (final AppInfo info : apps) {
                        componentToAppMap.put(info.getUserKey(), info);
                    }
                    Logger.d(TAG, "setApps mComponentToAppMap apps size: "
                            + componentToAppMap.size() + ",traceTag:" + traceTag);
                    // The items start in the HashMap's iteration order; only the sorts that follow
                    // give them a set order.
                    List<AppInfo> nonSectionInfoList = new ArrayList<>(componentToAppMap.values());
                    Map<String, AppInfo> sections = new HashMap<>();
                    appItems.clear();
                    final int size = nonSectionInfoList.size();
                    boolean needRefreshSection = false;
                    int itemIndex = 0;
                    // 过滤掉sectionInfo
                    for (int index = 0; index < size; index++) {
                        AppInfo info = nonSectionInfoList.get(index);
                        // Entries of type 31 are held aside, keyed by package name, and
                        // re-inserted after their app by insertSectionItems; all other entries
                        // become items.
                        if (info.getType() == 31) {
                            sections.put(info.getPackageName3(), info);
                        } else {
                            // Items made here carry appIndex -1 and no section name, so
                            // buildItemsList files them under "#" with index 0.
                            appItems.add(AdapterItem.createItem(itemIndex, info, -1));
                            itemIndex++;
                        }
                    }

                    // Sort the apps.
                    if (choice == 0 || (launcher != null && launcher.isMenuState())) {
                        try {
                            Collections.sort(appItems, AppTitleComparator.getInstance());
                        } catch (Exception e) {
                            Logger.e(TAG, "Collections.sort error:", e);
                        }
                    } else if (choice == 1 && (launcher == null || !launcher.isMenuState())) {
                        frequencySort();
                    }

                    boolean useHierarchicalItems = false;

                    // The classification path sorts by frequency, re-inserts the held entries,
                    // moves apps updated in the last day to the front, and then builds groups from
                    // that order.
                    if (choice == 2 && (launcher == null || !launcher.isMenuState())) {
                        frequencySort();
                        // insert 之前排序使用 frequencySort
                        insertSectionItems(appItems, sections);
                        //最近下载的应用放第一位
                        moveRecentAppsToFront();
                        classifyApps();
                        // Passed as forceRefresh when the items are delivered.
                        useHierarchicalItems = true;
                    } else {
                        insertSectionItems(appItems, sections);
                    }

                    final List<AdapterItem> items = new ArrayList<>(appItems.size());
                    final Map<Integer, Integer> sectionMap = new HashMap<>(30);

                    // Counting per section is turned on only when there are more than 30 section
                    // names, matching the threshold in updateSectionIndex.
                    if (appNames.size() > 30) {
                        needRefreshSection = true;
                    }
                    // Cleared so that buildItemsList counts only this run's items.
                    sectionCounts.clear();

                    Logger.d(TAG, "setApps need refreshSection " + needRefreshSection);
                    buildItemsList(appItems, items, sectionMap, needRefreshSection);

                    Logger.d(TAG, "setApps mAdapterItems apps size: " + appItems.size());

                    // Outside search mode the new list is delivered with notifyDataChanged true.
                    // In search mode only onDataChanged is posted, and the rebuilt appItems waits
                    // for the next search to read it.
                    if (!isInSearchModel) {
                        updateAdapterItems(true, items, sectionMap, false, useHierarchicalItems, notUpdateAppIcon);
                    } else {
                        UiThreadHelper2.getInstance().runOnUi(() -> {
                            if (callback != null) {
                                callback.onDataChanged();
                            }
                        });
                    }

                    // Runs after buildItemsList, because updateSectionIndex ranks sections by the
                    // counts just collected.
                    if (needRefreshSection) {
                        updateSectionIndex();
                    }
                    Trace.traceEnd(8L);
                }
            }
        };

        AllAppLoadingThread.getInstance().postDelayedReplacingTag(runnable, mTag, delay);
    }

    /**
     * Sorts the half-open range [from, to) and silently ignores a null or empty list or an invalid
     * range. A partial range sorts a subList view, which writes through to the list; for example,
     * from=2 and to=5 reorders indexes 2 to 4 only.
     */
    public final <T> void sortRange(List<T> list, Comparator<? super T> c, int from, int to) {
        if (list == null || list.size() <= 0 || from < 0 || from >= to || to > list.size()) {
            return;
        }
        if (from == 0 && to == list.size()) {
            Collections.sort(list, c);
        } else {
            Collections.sort(list.subList(from, to), c);
        }
    }

    /**
     * Moves items whose last update time is no more than one day (86,400,000 ms) before now to the
     * front, newest first. Other items keep their relative order. For example, with now =
     * 100,000,000 and an update at 20,000,000, the difference of 80,000,000 is within a day, so
     * the item moves. An update time later than now also counts as recent.
     */
    public final void moveRecentAppsToFront() {
        final long currentTime = System.currentTimeMillis();
        final long dayLengthInMs = 24 * 60 * 60 * 1000L;

        List<AdapterItem> recentApps = new ArrayList<>();

        ListIterator<AdapterItem> iterator = appItems.listIterator();
        while (iterator.hasNext()) {
            AdapterItem item = iterator.next();
            if (currentTime - item.getAppInfo().getLastUpdateTime() <= dayLengthInMs) {
                recentApps.add(item);
                iterator.remove();
            }
        }

        recentApps.sort(RegularAllAppsList::compareItemsByLastUsed);

        appItems.addAll(0, recentApps);
    }

    /**
     * Shortcut for search results; app icons are always allowed to update.
     */
    public final void updateAdapterItemsSimple(boolean notifyDataChanged, List<AdapterItem> items,
                                          Map<Integer, Integer> sectionMap, boolean itemsChanged, boolean forceRefresh) {
        updateAdapterItems(notifyDataChanged, items, sectionMap, itemsChanged, forceRefresh, false);
    }

    /**
     * Picks one of three delivery routes. Delivery waits for the transition controller when an
     * open animation is running or an app launch was interrupted. It waits for the gesture helper
     * when a home-gesture exit is running. Each wait needs the presenter to report a pending
     * update, the launcher to be outside the all-apps state and a process other than the one
     * isQuadeTixProcess checks for. Otherwise the items are posted to the UI thread at once.
     */
    public final void updateAdapterItems(boolean notifyDataChanged, List<AdapterItem> items,
                                    Map<Integer, Integer> sectionMap, boolean itemsChanged, boolean forceRefresh, boolean notUpdateAppIcon) {

        boolean isanimrunning = false;
        if (LauncherTransitionController.getInstance() != null) {
            if (LauncherTransitionController.getInstance().isOpenAnimRunning() || LauncherTransitionController.getInstance().isAppLaunchInterrupted()) {
                isanimrunning = true;
            }
        }
        Launcher launcher = Launcher.getInstance();
        boolean isDelayedRefresh = false;
        boolean isGestureExitAppRunning = false;
        if (null != launcher) {
            if (VivoLauncherHelper.INSTANCE.get(launcher) != null && VivoLauncherHelper.INSTANCE.get(launcher).isHomeGestureExitAppRunning()) {
                isGestureExitAppRunning = true;
            }
            DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
            if (drawerContainerView != null) {
                AllAppsContainerView mAllAppsContainerView = drawerContainerView.getAppContainerView();
                if (null != mAllAppsContainerView) {
                    // The presenter field is reassigned on each call, so the delivery runnables
                    // clear the flag on whichever presenter was found last.
                    presenter = (AllAppsPresenter) mAllAppsContainerView.getPresenter();
                    if (null != presenter) {
                        isDelayedRefresh = presenter.isNeedsUpdate();
                    } else {
                        Logger.d(TAG, "updateAdapterItems: mAllAppsPresenter is null");
                    }
                }
            }
        }
        Logger.d(TAG, "onUpdateAdapterItem "
                + " isanimrunning=" + isanimrunning
                + ", isDelayedRefresh=" + isDelayedRefresh
                + ", isGestureExitAppRunning=" + isGestureExitAppRunning);
        // Both flags must hold: an animation is running and the presenter has a pending update.
        // Without a pending update, the list is delivered straight away even during an animation.
        if (LauncherTransitionController.getInstance() != null && launcher != null && !launcher.isAllAppsState() && !LauncherApplication.isQuadeTixProcess() && (isanimrunning && isDelayedRefresh)) {
            LauncherTransitionController.getInstance().setIconUpdateListener(() -> postAdapterUpdate(itemsChanged, items, sectionMap, forceRefresh, notUpdateAppIcon, notifyDataChanged));
        } else if (launcher != null && VivoLauncherHelper.INSTANCE.get(launcher) != null && !launcher.isAllAppsState() && !LauncherApplication.isQuadeTixProcess() && (isGestureExitAppRunning && isDelayedRefresh)) {
            VivoLauncherHelper.INSTANCE.get(launcher).setAnimEndCallBack(() -> postAdapterUpdateAfterAnim(itemsChanged, items, sectionMap, forceRefresh, notUpdateAppIcon, notifyDataChanged));
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAdapterItemsUpdated(itemsChanged, items, sectionMap, forceRefresh, notUpdateAppIcon);
                        if (presenter != null) {
                            presenter.setNeedsUpdate(false);
                        }
                    }

                    if (notifyDataChanged && callback != null) {
                        callback.onDataChanged();
                    }
                }
            };
            UiThreadHelper2.getInstance().runOnUi(r);
        }
    }

    /**
     * Keeps index 0 and the 29 most used other section indexes. Ranks run by count, descending,
     * with the lower index first on ties; for example, index 5 with 9, index 2 with 9 and index 7
     * with 4 rank as 2, 5, 7. Only if a chosen index is not yet in sectionNames are all chosen
     * names added and sent in index order.
     */
    public final void updateSectionIndex() {
        int size = appNames.size();
        if (size <= 30) {
            return;
        }
        List<SectionSortEntry> entries = new ArrayList<>();
        // Index 0 is left out of the ranking because it is always kept, through totalArray[0]
        // below.
        for (int appIndex = 1; appIndex < size; appIndex++) {
            SectionSortEntry entry = new SectionSortEntry();
            entry.index = appIndex;
            Integer rawCount = sectionCounts.get(appIndex);
            entry.count = rawCount == null ? 0 : rawCount;
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<SectionSortEntry>() {
            @Override
            public int compare(SectionSortEntry o1, SectionSortEntry o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                }
                int countDiff = o2.count - o1.count;
                if (countDiff != 0) {
                    return countDiff;
                }
                return o1.index - o2.index;
            }
        });
        List<SectionSortEntry> result = new ArrayList<>(30);

        final int[] totalArray = new int[size];
        totalArray[0] = 1;
        boolean needRefreshSection = false;
        // size is above 30, so entries holds at least 30 items and the reads at index i - 1 (up to
        // 28) stay in range.
        for (int i = 1; i < 30; i++) {
            int index = entries.get(i - 1).index;
            totalArray[index] = 1;
            if (!sectionNames.containsKey(index)) {
                needRefreshSection = true;
            }
        }
        List<String> sectionName = new ArrayList<>(30);
        if (needRefreshSection) {
            for (int i = 0; i < size; i++) {
                if (totalArray[i] == 1) {
                    String name = appNames.get(i);
                    sectionNames.put(i, name);
                    sectionName.add(name);
                }
            }

            notifyAppsUpdated(sectionName);
        }
    }

    /**
     * Posted through the Launcher's UI-thread runner. Without a Launcher instance the names are
     * not delivered, and only a log line is written.
     */
    public final void notifyAppsUpdated(final List<String> sectionName) {
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAppsUpdated(sectionName);
                    }
                }
            });
        } else {
            Logger.d(TAG, "Launcher is null onAppsUpdated error");
        }
    }

    /**
     * Pairs a section index with its item count for the ranking in updateSectionIndex.
     */
    public static class SectionSortEntry {
        public int index;
        public int count;
    }

    /**
     * The clearing runs as a task on the loading thread, not on the caller's thread.
     */
    public void clearCaches() {
        AllAppLoadingThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (appItems != null) {
                    appItems.clear();
                }
                if (componentToAppMap != null) {
                    componentToAppMap.clear();
                }
                if (groups != null) {
                    groups.clear();
                }
            }
        });
    }

    /**
     * Copies appItems into adapterItems and changes each item in place. The position becomes the
     * item's output index. An item with neither appIndex nor section name becomes "#" with index
     * 0. sectionMap records the first position of each appIndex, and sectionCounts is filled when
     * asked. For example, two fresh items both become "#" and 0, giving sectionMap {0: 0} and,
     * when counting, sectionCounts {0: 2}.
     */
    public final void buildItemsList(List<AdapterItem> appItems, List<AdapterItem> adapterItems,
                                Map<Integer, Integer> sectionMap, boolean needRefreshSection) {
        int len = appItems.size();
        for (int i = 0; i < len; i++) {
            AdapterItem item = appItems.get(i);
            // The items are the same objects that appItems holds, so building a search result also
            // rewrites their positions in the full list.
            item.position = i;
            int index = item.appIndex;
            if (index == AdapterItem.UNINITIALIZED && TextUtils.isEmpty(item.sectionName)) {
                item.sectionName = "#";
                item.appIndex = 0;
                index = 0;
            }
            // Items with an index but no section name, or a name but no index, are listed without
            // a section entry or count.
            if (item.appIndex != AdapterItem.UNINITIALIZED && !TextUtils.isEmpty(item.sectionName)) {
                if (!sectionMap.containsKey(index)) {
                    sectionMap.put(index, i);
                }
                if (needRefreshSection) {
                    Integer count = sectionCounts.get(item.appIndex);
                    if (count == null) {
                        count = 1;
                    } else {
                        count = count + 1;
                    }
                    sectionCounts.put(item.appIndex, count);
                }
            }
            adapterItems.add(item);
        }
    }

    /**
     * Runs one search of the app list while holding LOCK. An empty query shows the full list
     * again; any other query asks the shortcut search service, and its answer (or, when it matches
     * no installed app, a local title match) becomes the list shown.
     */
    private static class SearchTask implements Runnable {

        //查询关键字
        String mQuery;

        /** The list searched and updated. */
        final RegularAllAppsList mAdapter;

        public SearchTask(RegularAllAppsList adapter, String query) {
            mQuery = query;
            mAdapter = adapter;
        }

        /**
         * The empty-query path delivers the full list at once with itemsChanged false. A non-empty
         * query delivers from the search service's callback with itemsChanged true. Both paths
         * pass forceRefresh true only when the shortcut search mode is 2.
         */
        @Override
        public void run() {
            synchronized (LOCK) {
                // The trace section ends on the empty-query return or in the search callback.
                Trace.traceBegin(8L, "Regular_doSearch_" + mQuery);
                final Map<Integer, Integer> sectionMap = new HashMap<>(30);
                final boolean forceRefresh = LauncherEnvironmentManager.getInstance().getShortcutSearchMode() == 2;
                if (TextUtils.isEmpty(mQuery)) {
                    List<AdapterItem> results = new ArrayList<>(mAdapter.appItems.size());
                    // The full list is rebuilt without section counting, so sectionCounts stays as
                    // the last setApps left it.
                    mAdapter.buildItemsList(mAdapter.appItems, results, sectionMap, false);
                    Logger.d(TAG, "doSearch null search result " + results.size());
                    mAdapter.updateAdapterItemsSimple(false, results, sectionMap, false, forceRefresh);
                    Trace.traceEnd(8L);
                    return;
                }
                final String query = mQuery;
                launcher.search.SearchShortCutAndWidgetManager.getInstance().searchShortCuts(query, searchData -> {
                    // Matches come back as a HashSet, so items with equal AppInfo merge into a
                    // single entry.
                    java.util.HashSet<AdapterItem> found = AppSearchMatcher.getInstance()
                            .matchPackages(searchData, mAdapter.appItems);
                    // Local title matching is used only when the service matched no installed app.
                    if (found.size() == 0) {
                        found = AppSearchMatcher.getInstance().filterByQuery(query, mAdapter.appItems);
                    }
                    List<AdapterItem> results = new ArrayList<>(found.size());
                    // The result follows the set's iteration order, not the order of appItems.
                    mAdapter.buildItemsList(new ArrayList<>(found), results, sectionMap, false);
                    Logger.d(TAG, "doSearch not null search result " + results.size());
                    mAdapter.updateAdapterItemsSimple(false, results, sectionMap, true, forceRefresh);
                    Trace.traceEnd(8L);
                });
            }
        }
    }

    /**
     * Posted under the search tag with no delay; the task takes LOCK before it reads appItems.
     */
    public void search(String query) {
        Logger.dWithCallers(TAG, "doSearch keyword query:" + query);
        AllAppLoadingThread.getInstance().postDelayedReplacingTag(new SearchTask(this, query), mSearchTag, 0L);
    }

    /**
     * Places apps found in the usage data first, by count descending, sorted by title within each
     * count, followed by the rest sorted by title. For example, a=5, b=9, c=5 and d unused give b,
     * then a and c by title, then d. With no usage data from the presenter or the cache, appItems
     * is left as it was.
     */
    public final void frequencySort() {
        ArrayList<AppUsageBean> appUsageBeans = AppsUsageDataPresenter.getInstance().getUsageBeans();
        if (appUsageBeans == null || appUsageBeans.size() == 0) {
            Logger.e(TAG, "frequencySort appUsageBeans is null");
            List<AppUsageBean> appUsageDataCache = SpProxy.getAppsUsageData();
            if (appUsageDataCache.isEmpty()) {
                Logger.e(TAG, "appUsageDataCache is empty!");
                return;
            }

            if (appUsageBeans == null) {
                appUsageBeans = new ArrayList<>();
            }
            appUsageBeans.addAll(appUsageDataCache);
        }

        List<AppUsageBean> favoriteAppsList = new ArrayList<>(appUsageBeans);

        if (favoriteAppsList.size() <= 0) {
            sortRange(appItems, AppTitleComparator.getInstance(), 0, appItems.size());
            return;
        }

        Logger.d(TAG, "favoriteAppsList: " + favoriteAppsList.size());
        // 将AppItem按ComponentName存入map
        Map<ComponentName, AdapterItem> nameToItemMap = new HashMap<>();
        Map<String, ComponentName> pkgNameMap = new HashMap<>();
        List<AdapterItem> remainingApps = new ArrayList<AdapterItem>();
        for (int index = 0; index < appItems.size(); index++) {
            ItemInfo2 appInfo = appItems.get(index).appInfo;
            // An item with null info ends the sort early, leaving appItems in its previous order.
            if (appInfo == null) {
                Logger.d(TAG, "appInfo is null");
                return;
            }
            // Items without a component cannot be matched to usage data, so they go straight to
            // the title-sorted remainder.
            if (appInfo.getComponent2() == null) {
                Logger.d(TAG, "getTargetComponent is null");
                remainingApps.add(appItems.get(index));
            } else {
                nameToItemMap.put(appInfo.getComponent2(), appItems.get(index));
                // Links a package to a component so usage entries, which carry only package names,
                // can find their item; the last component seen for a package wins.
                pkgNameMap.put(appInfo.getComponent2().getPackageName(), appInfo.getComponent2());
            }
        }
        // 使用次数为key，value为按AppTitleComparator排序的应用
        TreeMap<Integer, Map<AdapterItem, String>> nameSortedHotItems =
                new TreeMap<Integer, Map<AdapterItem, String>>();
        // 处理常用应用，按使用次数及首字母排序
        for (AppUsageBean usageCount : favoriteAppsList) {
            Logger.d(TAG, "AppUsagesData pkgName = " + usageCount.getPkgName() + ",   count = " + usageCount.getCount());
            String pkgName = usageCount.getPkgName();
            // A usage entry for a package not in the list finds no component, so no item is found
            // and the entry is skipped.
            ComponentName name = pkgNameMap.get(pkgName);
            AdapterItem item = nameToItemMap.get(name);
            if (item != null) {
                int hotness = usageCount.getCount();
                Map<AdapterItem, String> namedItems;
                // Items are grouped by usage count, and each group is a TreeMap ordered by the
                // title comparator.
                if (nameSortedHotItems.containsKey(hotness)) {
                    namedItems = nameSortedHotItems.get(hotness);
                } else {
                    namedItems = new TreeMap<AdapterItem, String>(AppTitleComparator.getInstance());
                    nameSortedHotItems.put(hotness, namedItems);
                }
                namedItems.put(item, pkgName);
                // The placed item is removed from the lookup, so it is not added to the remainder,
                // and a later entry for the same package finds nothing. The first entry for a
                // package decides its count.
                nameToItemMap.remove(pkgNameMap.get(pkgName));
            }
        }

        Iterator<Map.Entry<ComponentName, AdapterItem>> it = nameToItemMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ComponentName, AdapterItem> termItem = it.next();
            remainingApps.add(termItem.getValue());
        }
        // Items left unplaced, with or without a component, are sorted by title as one block.
        sortRange(remainingApps, AppTitleComparator.getInstance(), 0, remainingApps.size());

        // Cleared only after all items have been taken into the buckets and the remainder, so
        // nothing is lost when the list is refilled.
        appItems.clear();
        // nameSortedHotItems 按使用次数从小到大排序，因此从末尾遍历到开头
        Set<Map.Entry<Integer, Map<AdapterItem, String>>> entrySet = nameSortedHotItems.descendingMap().entrySet();
        for (Map.Entry<Integer, Map<AdapterItem, String>> entry : entrySet) {
            Set<AdapterItem> itemSet = entry.getValue().keySet();
            appItems.addAll(itemSet);
        }
        appItems.addAll(remainingApps);
    }

    /**
     * Returns the live list, not a copy, so callers see every later rebuild and can change it.
     */
    public List<AdapterItem> getAppItems() {
        return appItems;
    }
}
