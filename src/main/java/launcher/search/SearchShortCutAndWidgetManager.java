/*
 * Keeps the on-device search service in step with the launcher's shortcuts and widgets, and runs
 * searches against it. One shared instance holds the connection flag, the pending shortcut
 * additions and removals, the last published widget entries and the pending search callbacks.
 * Public entry points hand work to small task and listener classes, which call back through the
 * static accessor methods. When not connected, they first init the client and act once the service
 * reports connected. Shortcut changes are batched in 30-second windows while search is enabled,
 * and close resets the state and shuts the client down.
 */
package launcher.search;

import android.appwidget.AppWidgetProviderInfo;
import android.text.TextUtils;

import app.collection.VersionedList;
import app.grid.WidgetCountUtils;
import app.uninstall2.AppExecutors;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;

import log2.Logger;

import searchdata.SearchData;
import searchdata.SearchDataAttribute;
import searchdata.SearchDataItem;

import opensearch.OpenSearchClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class SearchShortCutAndWidgetManager {
    private static final String TAG = "Launcher.SearchShortCutAndWidgetManager";
    private static final int THIRTY_SECOND = 30000;
    /**
     * Static switch read by shortcut add and remove. When true, changes are batched and flushed
     * later; when false, each change goes to the client at once.
     */
    public static boolean searchEnabled = true;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager
     * to other threads.
     */
    public static volatile SearchShortCutAndWidgetManager instance;
    /**
     * Shortcuts removed during the current batching window. flushPendingChanges sends their
     * descriptions and then clears this list.
     */
    public List<ShortcutItemInfo> pendingRemovals;
    /**
     * True from the first batched change until its delayed flush starts. While it is true, further
     * changes only join the pending lists.
     */
    public boolean flushScheduled = false;
    /**
     * Shortcuts added during the current batching window, converted to beans at flush time.
     */
    public List<ShortcutItemInfo> pendingShortCuts;
    public String packageName;
    /**
     * Held around client init in the initial load and in widget updates, and around closeSearch in
     * close, so those calls do not interleave.
     */
    public Object lock = new Object();
    /**
     * Set true by the service listeners on connection and false by close. The search and update
     * paths check it to choose between calling the client and initializing it first.
     */
    public boolean connected;
    /**
     * Pending shortcut search callback, cleared after its one answer.
     */
    public SearchCallback searchCallback;
    public WidgetSearchCallback widgetSearchCallback;
    /**
     * Widget entries last sent to the client. Newly built entries are compared against it so
     * unchanged updates can be skipped, and close empties it.
     */
    public List<WidgetSearchEntry> widgetEntries;
    /**
     * Last key handed out by nextWidgetItemKey, so keys only increase.
     */
    private long lastWidgetItemKey;


    /**
     * One listener serves both shortcut and widget searches; a result or error of the widget type
     * (75) goes to the widget callback, one of the shortcut type (0) to the shortcut callback, and
     * one tied to no type (-1) to both. Each callback gets its answer once and is then cleared.
     */
    public OpenSearchClient.SearchListener searchListener = new OpenSearchClient.SearchListener() {
        // Only logs; no pending callback is answered here.
        @Override
        public void onSearchFailed(String s, String s1, int i) {
            Logger.d(TAG, "onServerError s =" + s + ","
                    + "s1 =" + s1 + ", i =" + i);
        }

        @Override
        public void onSearchSucceeded(String s, int i, String s1, SearchData searchData) {
            Logger.d(TAG, "onSuccess s =" + s + ","
                    + "s1 =" + s1 + ", searchData =" + searchData);
            // A result goes to the search of its type, so a pending search of the other kind keeps
            // waiting for its own.
            if (searchCallback != null && i != 75) {
                searchCallback.onSearchResult(searchData);
                searchCallback = null;
            }

            if (widgetSearchCallback != null && i != 0) {
                widgetSearchCallback.onSearchResult(searchData);
                widgetSearchCallback = null;
            }
        }

        // Only logs; no pending callback is answered here.
        @Override
        public void onSearchResult(String s, String s1, String s2) {
            Logger.d(TAG, "onServerSuccess s =" + s + ","
                    + "s1 =" + s1 + ", s2 =" + s2);
        }

        @Override
        public void onSearchError(String s, int i, String s1, int i1) {
            Logger.d(TAG, "onError s =" + s + ","
                    + "s1 =" + s1 + ", i1 =" + i1);
            // On error the pending callback of its type gets null, the same signal used when the
            // service is not connected.
            if (searchCallback != null && i != 75) {
                searchCallback.onSearchResult(null);
                searchCallback = null;
            }

            if (widgetSearchCallback != null && i != 0) {
                widgetSearchCallback.onSearchResult(null);
                widgetSearchCallback = null;
            }
        }
    };

    /**
     * Copy-on-write lists let executor threads iterate the pending and widget lists while other
     * threads add to or clear them.
     */
    public SearchShortCutAndWidgetManager() {
        this.packageName = LauncherApplication.getInstance().getPackageName();
        this.widgetEntries = new CopyOnWriteArrayList<>();
        this.pendingShortCuts = new CopyOnWriteArrayList();
        this.pendingRemovals = new CopyOnWriteArrayList();
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check,
     * inside the class lock, stops two racing callers from each building an instance.
     */
    public static SearchShortCutAndWidgetManager getInstance() {
        if (instance == null) {
            synchronized (SearchShortCutAndWidgetManager.class) {
                if (instance == null) {
                    instance = new SearchShortCutAndWidgetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static accessors and forwarders through which the task and listener classes in this package
     * read and change the manager's state.
     */
    public static boolean isConnected(SearchShortCutAndWidgetManager manager) {
        return manager.connected;
    }

    /**
     * Returns the value just set, not the previous one.
     */
    public static boolean setConnected(SearchShortCutAndWidgetManager manager, boolean connected) {
        manager.connected = connected;
        return connected;
    }

    public static void runInitShortCuts(SearchShortCutAndWidgetManager manager, VersionedList shortCuts) {
        manager.addInitialShortCuts(shortCuts);
    }

    public static void runUpdateWidgetEntries(SearchShortCutAndWidgetManager manager, List capWidgets,
                                              List uncapWidgets) {
        manager.updateWidgetEntries(capWidgets, uncapWidgets);
    }

    public static Object getLock(SearchShortCutAndWidgetManager manager) {
        return manager.lock;
    }

    public static boolean isSearchEnabled() {
        return searchEnabled;
    }

    public static boolean isFlushScheduled(SearchShortCutAndWidgetManager manager) {
        return manager.flushScheduled;
    }

    public static boolean setFlushScheduled(SearchShortCutAndWidgetManager manager, boolean scheduled) {
        manager.flushScheduled = scheduled;
        return scheduled;
    }

    /**
     * Returns the live pending list, so callers add to it directly.
     */
    public static List getPendingShortCuts(SearchShortCutAndWidgetManager manager) {
        return manager.pendingShortCuts;
    }

    public static void runFlushPending(SearchShortCutAndWidgetManager manager) {
        manager.flushPendingChanges();
    }

    public static SearchShortCutBean convertShortCut(SearchShortCutAndWidgetManager manager,
                                                     ShortcutItemInfo shortCut) {
        return manager.toSearchBean(shortCut);
    }

    public static void runAddSingleShortCut(SearchShortCutAndWidgetManager manager,
                                            SearchShortCutBean shortCutBean) {
        manager.addSingleShortCut(shortCutBean);
    }

    public static String getPackageName6(SearchShortCutAndWidgetManager manager) {
        return manager.packageName;
    }

    public static OpenSearchClient.SearchListener getSearchListener(SearchShortCutAndWidgetManager manager) {
        return manager.searchListener;
    }

    /**
     * 搜索快捷方式
     */
    public void searchShortCuts(String word, SearchCallback callback) {
        // The callback is stored before the search starts so that the shared listener finds it
        // when the answer arrives. A second search before then replaces it, and the first callback
        // is not answered.
        searchCallback = callback;
        Logger.d(TAG, "search isConnected =" + connected);
        if (connected) {
            // Searches under type 0, which the shared listener keeps away from the widget
            // callback.
            OpenSearchClient.getInstance().startSearch(0, word, null, null);
        } else {
            // Without a connection the caller gets null at once, the same value an error reports.
            if (searchCallback != null) {
                searchCallback.onSearchResult(null);
                searchCallback = null;
            }
        }
    }

    /**
     * 小部件搜索
     */
    public void searchWidgets(String word, WidgetSearchCallback callback) {
        // Same pattern as the shortcut search but under type 75; without a connection the widget
        // callback gets null at once.
        widgetSearchCallback = callback;
        if (connected) {
            OpenSearchClient.getInstance().startSearch(75, word, null, null);
        } else {
            if (widgetSearchCallback != null) {
                widgetSearchCallback.onSearchResult(null);
                widgetSearchCallback = null;
            }
        }

    }

    /**
     * 初始化所有数据
     */
    public void initShortCutManager(VersionedList<ShortcutItemInfo> shortCuts) {
        Logger.d(TAG, "initShortCutManager isConnected =" + connected);
        // When not connected, init runs under the lock and InitSearchListener adds the list once
        // the service connects. When connected, the add runs directly on an executor.
        if (!connected) {
            synchronized (lock) {
                OpenSearchClient.getInstance().init(LauncherApplication.getInstance(), packageName, new InitSearchListener(this, shortCuts));
                // The shared listener is set right after init so that search answers reach the
                // pending callbacks.
                OpenSearchClient.getInstance().setSearchListener(searchListener);
            }
        } else {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    addInitialShortCuts(shortCuts);
                }
            });
        }
    }

    /**
     * 开启快捷方式搜索模块
     */
    public final void addInitialShortCuts(VersionedList<ShortcutItemInfo> shortCuts) {
        // A null or empty list adds nothing and sends nothing to the client.
        if (shortCuts == null) {
            return;
        }
        if (shortCuts.isEmpty()) {
            return;
        }
        Logger.d(TAG, "init search");
        // All shortcuts go into one SearchData, so a list of 12 shortcuts becomes a single
        // addSearchData call. Any shortcut with an empty description is dropped later by
        // toSearchItem.
        List<SearchShortCutBean> smartBeans = new ArrayList<>();
        for (int i = 0; i < shortCuts.size(); i++) {
            smartBeans.add(toSearchBean(shortCuts.get(i)));
        }
        Logger.d(TAG, "init search: " + smartBeans.size());
        addShortCutsToSearch(smartBeans);
    }

    /**
     * The description becomes the bean id and so the search item key. The item id and title are
     * turned into strings by concatenation, so a null title becomes the text null. The intent is
     * stored as its URI string.
     */
    public final SearchShortCutBean toSearchBean(ShortcutItemInfo shortcutItemInfo) {
        SearchShortCutBean shortCutBean = new SearchShortCutBean();
        shortCutBean.id = shortcutItemInfo.getDescription();
        shortCutBean.intent = shortcutItemInfo.getIntent().toUri(0);
        shortCutBean.launcherId = shortcutItemInfo.getItemId() + "";
        shortCutBean.name = shortcutItemInfo.getTitle() + "";
        shortCutBean.pkg = shortcutItemInfo.getPackageName3();
        shortCutBean.type = shortcutItemInfo.getType();
        return shortCutBean;
    }

    /**
     * Builds one SearchData under type 76 with an item for each bean that has an id, then sends it
     * in one call. Any exception is logged, and the batch is not sent.
     */
    public final void addShortCutsToSearch(List<SearchShortCutBean> shortCutBeanList) {
        try {
            SearchData searchData =
                    new SearchData(packageName, 76);
            for (SearchShortCutBean shortCutBean : shortCutBeanList) {
                SearchDataItem item = toSearchItem(shortCutBean);
                if (item != null) {
                    searchData.addItem(item);
                }
            }
            OpenSearchClient.getInstance().addSearchData(searchData);
            Logger.d(TAG, "add shortcut list search: " + searchData.toString());
        } catch (Exception e) {
            Logger.e(TAG, "addShortCutData", e);
        }
    }

    /**
     * Works like addShortCutsToSearch for a single bean, but a bean without an id sends nothing
     * and logs a warning instead.
     */
    public final void addSingleShortCut(SearchShortCutBean shortCutBean) {
        try {
            SearchData searchData =
                    new SearchData(packageName, 76);
            SearchDataItem item = toSearchItem(shortCutBean);
            if (item != null) {
                searchData.addItem(item);
                OpenSearchClient.getInstance().addSearchData(searchData);
            } else {
                Logger.w(TAG, "addShortCutData item == null" + shortCutBean.toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "addShortCutData2", e);
        }
    }

    /**
     * Returns null when the id is empty, and callers use that to skip the item. The id keys both
     * the item and its smart_id attribute. The name is the only attribute added with flag 1; the
     * others get 0.
     */
    public final SearchDataItem toSearchItem(SearchShortCutBean shortCutBean) {
        if (TextUtils.isEmpty(shortCutBean.id)) {
            return null;
        }
        SearchDataItem dataItem = new SearchDataItem(shortCutBean.id);
        dataItem.addAttribute(new SearchDataAttribute("smart_id",
                shortCutBean.id, 0));
        dataItem.addAttribute(new SearchDataAttribute("smart_name",
                shortCutBean.name, 1));
        dataItem.addAttribute(new SearchDataAttribute("smart_intent",
                shortCutBean.intent, 0));
        dataItem.addAttribute(new SearchDataAttribute("smart_pkg",
                shortCutBean.pkg, 0));
        dataItem.addAttribute(new SearchDataAttribute("smart_launcher_id",
                shortCutBean.launcherId, 0));
        return dataItem;
    }

    /**
     * The item key is the current time in milliseconds, raised past the last key handed out so
     * entries built within the same millisecond still get distinct keys.
     */
    public final SearchDataItem buildWidgetItem(WidgetSearchEntry entry) {
        SearchDataItem dataItem = new SearchDataItem(nextWidgetItemKey() + "");
        // cmp_name is the only widget attribute with flag 1, in line with smart_name for
        // shortcuts.
        dataItem.addAttribute(new SearchDataAttribute("cmp_name",
                entry.name, 1));
        dataItem.addAttribute(new SearchDataAttribute("cmp_count",
                entry.count, 0));
        dataItem.addAttribute(new SearchDataAttribute("cmp_component",
                entry.component, 0));
        dataItem.addAttribute(new SearchDataAttribute("cmp_parentName",
                entry.parentName, 0));
        dataItem.addAttribute(new SearchDataAttribute("cmp_type",
                entry.type, 0));
        dataItem.addAttribute(new SearchDataAttribute("cmp_url",
                entry.url, 0));
        dataItem.addAttribute(new SearchDataAttribute("cmp_deeplink",
                entry.deeplink, 0));
        dataItem.addAttribute(new SearchDataAttribute("cmp_pkg",
                entry.pkg, 0));
        return dataItem;
    }

    /**
     * Synchronized so that concurrent builders do not read the same last key. If the last key was
     * 1000 and the clock still reads 1000, the next key is 1001; if the clock reads 1005, the next
     * key is 1005.
     */
    private synchronized long nextWidgetItemKey() {
        long key = Math.max(System.currentTimeMillis(), lastWidgetItemKey + 1);
        lastWidgetItemKey = key;
        return key;
    }

    /**
     * The work runs on an executor, where AddShortCutTask chooses between batching, adding at once
     * and connecting first.
     */
    public void addShortCut(ShortcutItemInfo shortCut) {
        AppExecutors.execute(new AddShortCutTask(this, shortCut));
    }

    /**
     * Sends all pending additions in one batch, and the descriptions of all pending removals in
     * one addSearchKeywords call under type 76. Each list is cleared after its send.
     */
    public final void flushPendingChanges() {
        if (pendingShortCuts.size() > 0) {
            List<SearchShortCutBean> shortCuts = new ArrayList<>();
            for (int i = 0; i < pendingShortCuts.size(); i++) {
                shortCuts.add(toSearchBean(pendingShortCuts.get(i)));
            }
            addShortCutsToSearch(shortCuts);
            pendingShortCuts.clear();
        }
        if (pendingRemovals.size() > 0) {
            ArrayList<String> ids = new ArrayList<>();
            for (ShortcutItemInfo item : pendingRemovals) {
                // Removals are identified by description, the same value used as the item id when
                // adding.
                ids.add(item.getDescription());
            }
            OpenSearchClient.getInstance().addSearchKeywords(
                    76, ids);
            pendingRemovals.clear();
        }
    }

    /**
     * 更新搜索中的小部件数据
     */
    public void postWidgetUpdate(final List<WidgetInfo2> capWidgets,
                                 final List<WidgetInfo2> uncapWidgets) {
        // Runs on an executor, where UpdateWidgetsTask connects first if needed.
        AppExecutors.execute(new UpdateWidgetsTask(this, capWidgets, uncapWidgets));
    }

    public final void updateWidgetEntries(List<WidgetInfo2> capWidgets,
                                          List<WidgetInfo2> uncapWidgets) {
        // An empty first list ends the update even when the second list has widgets, so the
        // published entries stay as they are.
        if (capWidgets.isEmpty()) {
            return;
        }

        try {
            List<WidgetInfo2> allWidgets = new ArrayList<>();
            allWidgets.addAll(capWidgets);
            // Both lists are merged before grouping, so widgets with the same title from either
            // list fall into one group.
            allWidgets.addAll(uncapWidgets);

            // Widgets are grouped by their title, and groups with an empty key are
            // skipped. Each group yields one parent entry at the head plus one child entry for
            // each provider that is not a count widget.
            Map<String, List<WidgetInfo2>> widgetsMap = allWidgets.stream()
                    .collect(Collectors.groupingBy(w -> String.valueOf(w.getTitle())));
            List<WidgetSearchEntry> entries = new ArrayList<>();

            for (Map.Entry<String, List<WidgetInfo2>> entry : widgetsMap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                // String.valueOf turns a null title into the text null, so only a title that is
                // itself empty is skipped here.
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }

                // totalCount sums the provider counts of the kept widgets. countWidgets collects
                // the providers for which WidgetCountUtils.isNightVariant is true, and their
                // number is later subtracted from that total.
                int totalCount = 0;
                List<WidgetInfo2> widgetList = entry.getValue();
                List<AppWidgetProviderInfo> countWidgets = new ArrayList<>();
                WidgetInfo2 widgetTop = null;

                for (WidgetInfo2 widget : widgetList) {
                    // A widget with layout type 1, an empty package name or the hidden flag adds
                    // nothing to the group.
                    if (widget.getLayoutType() == 1) {
                        continue;
                    }

                    if (TextUtils.isEmpty(widget.getPackageName2())) {
                        continue;
                    }

                    if (widget.isHidden()) {
                        continue;
                    }

                    totalCount = totalCount + widget.getProviderCount();
                    // The kept widget with the lowest layout type heads the group; on a tie, the
                    // first one seen stays.
                    if (widgetTop == null
                            || widget.getLayoutType() < widgetTop.getLayoutType()) {
                        widgetTop = widget;
                    }

                    List<AppWidgetProviderInfo> providerList = widget.getProviders();
                    for (AppWidgetProviderInfo provider : providerList) {
                        if (provider == null) {
                            continue;
                        }

                        // Night-variant providers are only counted and get no entry of their own.
                        boolean isCountWidget = WidgetCountUtils.isNightVariant(provider);
                        if (isCountWidget) {
                            countWidgets.add(provider);
                            continue;
                        }

                        WidgetSearchEntry searchEntry = new WidgetSearchEntry();
                        searchEntry.type = "1";
                        // For launcher provider info, the url is the preview path that
                        // WidgetMenuModel maps to its component; other providers use the component
                        // string.
                        if(provider instanceof LauncherAppWidgetProviderInfo){
                            LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) provider;
                            searchEntry.url = (String) WidgetMenuModel.getInstance().getPreviewPaths().get(info.getProvider());
                        }else{
                            searchEntry.url = provider.provider == null ? "" :
                                    provider.provider.toString();
                        }
                        searchEntry.parentName = widget.getTitle() + "";
                        searchEntry.component = provider.provider == null ? "" :
                                provider.provider.toString();
                        searchEntry.count = "0";
                        searchEntry.name = provider.label;

                        // Child entries get cmpType 1 in their deeplink, with the widget's package
                        // as mainPkg and the provider's own package and class name.
                        searchEntry.deeplink = buildOriginUri(widget.getPackageName2(),
                                provider.provider.getPackageName(), provider.provider.getClassName(),
                                1);
                        entries.add(searchEntry);
                    }
                }

                // A group whose widgets were all skipped has no head and so no parent entry. It
                // has no child entries either, since children come only from kept widgets.
                if (widgetTop != null) {
                    WidgetSearchEntry entry2 = new WidgetSearchEntry();
                    entry2.name = widgetTop.getTitle() + "";
                    // Three kept widgets with provider counts 2, 1 and 1 give a totalCount of 4;
                    // with one night-variant provider, the count is 3. The floor of 0 keeps the
                    // count from going negative.
                    entry2.count = Math.max(totalCount - countWidgets.size(), 0) + "";
                    // Without a component name, the component comes from the binding's provider.
                    if (widgetTop.getComponentName() == null) {
                        entry2.component =
                                widgetTop.getBinding().getProvider().toString();
                    } else {
                        entry2.component = widgetTop.getComponentName().toString();
                    }
                    // The parent deeplink uses cmpType 0 and the head's package as both pkg and
                    // mainPkg.
                    entry2.deeplink = buildOriginUri(widgetTop.getPackageName2(),
                            widgetTop.getPackageName2(),
                            widgetTop.getBinding().getProvider().getClassName(),
                            0);
                    entry2.type = "0";
                    entry2.parentName = widgetTop.getTitle() + "";
                    entry2.pkg = widgetTop.getPackageName2();
                    if(widgetTop.getBinding().getProviderInfo() instanceof LauncherAppWidgetProviderInfo){
                        entry2.url = (String) WidgetMenuModel.getInstance().getPreviewPaths().get(widgetTop.getBinding().getProvider());
                    }else{
                        entry2.url = "";
                    }

                    // Parents collect at the front in reverse group order, and children stay in
                    // group order behind them. Groups A then B give B, A, then A's children, then
                    // B's children.
                    entries.add(0, entry2);
                }
            }

            // If the entries are unchanged, judged by size plus mutual containment, nothing is
            // sent to the client.
            if (!hasWidgetChanges(widgetEntries, entries)) {
                return;
            }

            // When nothing has been published yet, the entries are sent straight away. Otherwise
            // the old widget data is deleted first, and the new entries are sent only if that
            // delete returns true.
            if (widgetEntries == null || widgetEntries.size() == 0) {
                addWidgetsToSearch(entries);
                Logger.d(TAG, "init widget search: " + entries.size());
            } else {
                if (isWidgetSearchReady()) {
                    addWidgetsToSearch(entries);
                    Logger.d(TAG, "add widget search: " + entries.size());
                }
            }
        } catch (Exception e) {
            // An exception here ends the update with only a warning, and the published entries
            // stay unchanged.
            Logger.w(TAG, "addSearchWidgetData :" + e.getMessage());
        }
    }

    /**
     * Joins the parameters with double ampersands into a fixed-scheme origin URI ending in
     * locType=1, and the values are not encoded. mainPkg a, pkg b, className C and cmpType 1 give
     * the query pkg=b&&classname=C&&cmpType=1&&mainPkg=a&&locType=1.
     */
    public final String buildOriginUri(String mainPkg, String pkg, String className, int cmpType) {
        return "vivo://com.evmerel.launcher2/origin?pkg=" + pkg + "&&classname=" + className +
                "&&cmpType=" + cmpType + "&&mainPkg=" + mainPkg + "&&locType=1";
    }

    /**
     * Reports a change when the sizes differ or either list holds an entry the other lacks, judged
     * by WidgetSearchEntry equality; order does not matter.
     */
    public final boolean hasWidgetChanges(List<WidgetSearchEntry> orignalAllValues,
            List<WidgetSearchEntry> newValues) {
        if (orignalAllValues.size() != newValues.size()) return true;
        return !(orignalAllValues.containsAll(newValues) && newValues.containsAll( orignalAllValues));
    }

    /**
     * Deletes all search data of type 75, the type that widget entries are added under, and
     * returns the client's result. A false result stops the update before the new entries are
     * sent.
     */
    public final boolean isWidgetSearchReady() {
        return OpenSearchClient.getInstance()
                .deleteAllSearchData(75);
    }

    /**
     * The published list is replaced before sending, so it holds the new entries even if the send
     * then fails and only logs a warning.
     */
    public final void addWidgetsToSearch(List<WidgetSearchEntry> entries) {
        widgetEntries.clear();
        widgetEntries.addAll(entries);

        try {
            SearchData searchData = new SearchData(packageName,
                    75);
            for (WidgetSearchEntry entry : entries) {
                // Each entry gets a fresh key from buildWidgetItem, so sending the same entries
                // again gives different item keys.
                searchData.addItem(buildWidgetItem(entry));
            }

            OpenSearchClient.getInstance().addSearchData(searchData);
        } catch (Exception e) {
            Logger.w(TAG, "addWidgetData", e);
        }
    }

    /**
     * Mirrors the batching in AddShortCutTask but runs on the caller's thread. While search is
     * enabled, the first removal of a window schedules a flush 30 seconds later and the rest only
     * join pendingRemovals. Otherwise the description is sent at once with addSearchKeyword under
     * type 76.
     */
    public void removeShortCut(ShortcutItemInfo shortCut) {
        if (searchEnabled) {
            if (flushScheduled) {
                pendingRemovals.add(shortCut);
            } else {
                flushScheduled = true;
                pendingRemovals.add(shortCut);
                AppExecutors.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag first lets removals made during the flush open a new
                        // window.
                        flushScheduled = false;
                        flushPendingChanges();
                    }
                }, THIRTY_SECOND);
            }
        } else {
            OpenSearchClient.getInstance()
                    .addSearchKeyword(76, shortCut.getDescription());
        }
    }

    /**
     * Receives the data of a shortcut search, or null when not connected or when the search
     * reports an error.
     */
    public interface SearchCallback {
        void onSearchResult(SearchData searchData);
    }

    /**
     * Receives the data of a widget search, or null when not connected or when the search reports
     * an error.
     */
    public interface WidgetSearchCallback {
        void onSearchResult(SearchData searchData);
    }

    /**
     * Marks the manager disconnected and drops the pending changes and the published widget list
     * at once. closeSearch itself runs later on an executor under the lock, so it cannot overlap
     * an init that holds the lock. The next entry point that checks the flag inits the client
     * again.
     */
    public void close() {
        Logger.d(TAG, "close");
        connected = false;
        clearPending();
        OpenSearchClient.getInstance().removeSearchListener(searchListener);
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    OpenSearchClient.getInstance().closeSearch();
                }
            }
        });
    }

    /**
     * Pending changes dropped here are never sent. After this, the next widget update counts as a
     * first publish and skips the delete step.
     */
    public void clearPending() {
        pendingRemovals.clear();
        pendingShortCuts.clear();
        widgetEntries.clear();
    }

    /**
     * Same as addShortCut, under a second spelling.
     */
    public void addShortcut(ShortcutItemInfo shortCut) {
        addShortCut(shortCut);
    }

    /**
     * Same as removeShortCut, under a second spelling.
     */
    public void removeShortcut(ShortcutItemInfo shortCut) {
        removeShortCut(shortCut);
    }
}
