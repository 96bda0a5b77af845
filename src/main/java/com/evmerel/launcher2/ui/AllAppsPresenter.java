/*
 * Presents the all-apps drawer: it receives launcher messages through handleItem, turns add,
 * delete, update and clone requests into model changes, and rebuilds the grid. Most paths end by
 * calling endDrag, which snapshots the app list and hands it to dataManager. This presenter is
 * registered as dataManager's callback, so rebuilt items come back through onAdapterItemsUpdated.
 * That method swaps adapterItems and sectionPositions, notifies gridAdapter and restores any
 * savedState that the add or delete path captured beforehand. Drag begins in onItemAdded,
 * continues through beginDragShared and onDragStart, and ends in onDropCompleted, which hides the
 * container.
 */
package com.evmerel.launcher2.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.changed.ChangedManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.launcher.contract.DragHandler;
import app.quadetix.QuadeTixManager;
import calendar.icon.DynamicIconBase;
import app.iconcache.IconCache;
import app.util3.LocaleIndexer;
import log2.Logger;
import app.launcher.LauncherModel;
import app.lormera.LauncherAppRequest;
import app.workspace.AllAppIconPresenter;
import app.workspace.AllAppsContainerPresenter;
import app.workspace.IconPresenter;
import compat.reflection.UserUtils;
import launcher.message.AddIconRequest;
import launcher.message.AppListMessage;
import launcher.message.HashMessage;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import launcher.message.ThemeStyle;
import launcher.message.UserMessage;
import app.launcher.base.ResponsibilityItem;
import allapps.controller.AllAppSuggestionsManager;
import sysutil.SystemServices;
import app.toast.ToastUtil;
import app.drawer.SingletonTouchListener;
import app.uninstall2.PresenterView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllAppsGridAdapter;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList.AdapterCallback;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList.AdapterItem;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AllAppsPresenter extends ResponsibilityItem implements DragHandler, AdapterCallback {

    private static final String TAG = "AbstractAllAppsPresenter";

    /**
     * Used for model lookups, resources and toasts; also passed to the adapter and the icon update
     * calls.
     */
    public Context context;

    /**
     * The view every refresh, visibility change and slide-bar update goes to; several paths only
     * act when it is an AllAppsContainerView.
     */
    public AbstractAllAppsContainerView containerView;

    /**
     * The items currently bound to gridAdapter. onAdapterItemsUpdated replaces the contents but
     * never the list object, so callers of getAdapterItems keep seeing the live list.
     */
    public List<AdapterItem> adapterItems = new ArrayList<>();

    /**
     * Maps a section index in sectionLabels to the first adapter position of that section.
     * Sections with no apps may have no key, which getAdapterItemAtPosition works around.
     */
    public Map<Integer, Integer> sectionPositions = new HashMap<>();

    /**
     * Every section label, with "#" first; getAdapterItemAtPosition uses it to turn a label into
     * an index for sectionPositions.
     */
    public List<String> sectionLabels = new ArrayList<String>(30);

    /**
     * The labels shown in the index bar: at most 30 from the constructor, later replaced wholesale
     * by onAppsUpdated.
     */
    public List<String> sectionIndexLabels = new ArrayList<String>(30);

    /**
     * Set to true by the first move into ALL_APPS or ALL_APPS_DRAG and never reset here; until
     * then the bind request pre-shows the container.
     */
    public boolean hasShowed = false;

    /**
     * Remembers whether the last result was a search, so endDrag and setDragMode rebuild in the
     * same mode.
     */
    public boolean searchResult = false;

    public AllAppsGridAdapter gridAdapter;

    public RegularAllAppsList dataManager;

    public SingletonTouchListener touchListener;

    /**
     * Scroll state captured just before a model change and applied once by the next
     * onAdapterItemsUpdated, then dropped.
     */
    public Parcelable savedState;

    public AllAppsPresenter(Context context, AbstractAllAppsContainerView containerView) {
        this.context = context;
        this.containerView = containerView;

        // Builds the section tables from the locale buckets. The first and last bucket labels are
        // skipped and "#" takes slot 0. For example, 40 labels give "#" plus indexes 1..38 in
        // sectionLabels (39 entries), while sectionIndexLabels and the map get "#" plus indexes
        // 1..29 (30 entries).
        List<String> labels = LocaleIndexer.getInstance().getBucketLabels();
        if (labels != null) {
            sectionLabels = new ArrayList<>(labels.size() - 1);
            sectionLabels.add("#");
            sectionIndexLabels.add("#");
            Map<Integer, String> map = new LinkedHashMap<>();
            map.put(0, "#");
            final int labelCount = labels.size();
            for (int i = 1; i < labelCount - 1; i++) {
                String label = labels.get(i);
                sectionLabels.add(label);
                if (i < 30) {
                    sectionIndexLabels.add(label);
                    map.put(i, label);
                }
            }
            Logger.d(TAG, "labels size " + sectionLabels.size() +
                    ", sections size " + sectionIndexLabels.size());
            // dataManager is only created when labels exist; methods that call it directly assume
            // this branch ran.
            dataManager = new RegularAllAppsList(sectionLabels, map);
            dataManager.setCallback(this);
        }
        gridAdapter = new AllAppsGridAdapter(context);
        gridAdapter.setAllAppsView(this);
        touchListener = SingletonTouchListener.getInstance();
    }

    @Override
    public boolean canHandle(LauncherMessage request) {
        // Accepts every message; handleItem then filters by type and returns false for anything it
        // does not act on.
        return true;
    }


    @Override
    public boolean handleItem(LauncherMessage request) {

        // Dispatches on the message type; each branch checks the concrete message class before
        // casting and logs a mismatch instead of throwing.
        switch (request.getType()) {
            case 3: {
                if (request.getType() == 3) {
                    Logger.d(TAG, "receive Request.BIND_ALLAPPS......");
                }
                // The bind path only works on the concrete container, since it changes alpha and
                // visibility directly.
                if (!(containerView instanceof AllAppsContainerView)) {
                    return false;
                }
                final Launcher launcher = Launcher.getInstance();
                final AllAppsContainerView container = (AllAppsContainerView)containerView;
                if (container == null || launcher == null) {
                    return false;
                }

                // Rebuilds the grid from the current model before the drawer is first shown.
                endDrag();

                // Before the first real show, the container is made visible at alpha 0. After 1000
                // ms it goes back to alpha 1 and INVISIBLE, unless the launcher has meanwhile
                // entered ALL_APPS or ALL_APPS_DRAG, in which case it is left as is.
                if (!hasShowed) {
                    container.setAlpha(0);
                    container.setVisibility(View.VISIBLE);
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "mHasShowed: " + getHasShowed(AllAppsPresenter.this));
                            if ((launcher.getState() != Launcher.LauncherState.ALL_APPS) &&
                                    (launcher.getState() != Launcher.LauncherState.ALL_APPS_DRAG)) {
                                container.setAlpha(1);
                                container.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 1000);
                }
                // Always returns false here, so the bind message is not reported as consumed.
                return false;
            }
            case 40:
                if (!(request instanceof StateChangeMessage)) {
                    Logger.e(TAG, "operation type disMatch request type, operation is CHANGE_STATE, while request is: " + request);
                    return false;
                }
                StateChangeMessage stateChangeRequest = (StateChangeMessage) request;
                handleAllAppsViewStateChange(stateChangeRequest.getNewState(), stateChangeRequest.getOldState());
                break;

            case 22:
                Logger.d(TAG, "Allapp update icon.");
                if (!(request instanceof HashMessage)) {
                    Logger.e(TAG, "operation type disMatch request type, operation is UPDATE_ICON, while request is: " + request);
                    return false;
                }
                HashMessage updateRequest = (HashMessage) request;
                Logger.d(TAG, "updateRequest.isIsUpdateAllApp :: " + updateRequest.isUpdateAllApp());
                // Only updates flagged for all apps are applied; others are left for other
                // handlers by returning false.
                if (!updateRequest.isUpdateAllApp()) {
                    Logger.w(TAG, "isIsUpdateAllApp false, return.");
                    return false;
                }
                return updateItemsInAllApp(updateRequest.getItemMap());


            case 23: {
                if (!(request instanceof AppListMessage)) {
                    Logger.e(TAG, "operation type disMatch request type, operation is DELETE_ICON, while request is: " + request);
                    return false;
                }
                AppListMessage deleteRequest = (AppListMessage) request;
                ArrayList<ItemInfo2> deleteInfos = deleteRequest.getItemList();
                Logger.d(TAG, "DELETE_ICON deleteRequest anim: " + deleteRequest.isAnimated() + ", caller : " + deleteRequest.getCaller());
                return deleteIcons(deleteInfos, deleteRequest.isAnimated());

            }
            case 30: {

                if (!(request instanceof AppListMessage)) {
                    Logger.e(TAG, "operation type disMatch request type, operation is DELETE_ICON, while request is: " + request);
                    return false;
                }
                AppListMessage removeRequest = (AppListMessage) request;
                // Only when the message asks for a check are stale entries removed and missing
                // activities re-requested for that package and user; either way the message counts
                // as handled.
                if (removeRequest.needCheck()) {
                    String packageName = removeRequest.getSource();
                    UserHandleCompat userHandle = removeRequest.getUser();

                    checkAppUseless(packageName, userHandle);
                }

                return true;
            }

            case 29: {

                if (!(request instanceof UserMessage)) {
                    Logger.e(TAG, "operation type disMatch request type, operation is ADD_CLONE_ICON, while request is: " + request);
                    return false;
                }
                UserMessage addRequest = (UserMessage) request;
                String packageName = addRequest.getSource();

                UserHandleCompat user = addRequest.getItem();

                Logger.d(TAG, "ADD_CLONE_ICON allapp : packageName : " + packageName);

                // A second clone of the same package is refused. A missing main app or a failed
                // clone also returns true, so the message still counts as handled.
                ItemInfo2 itemInfo = LauncherModel.getInstance(context).findCloneApp(packageName, true);
                if (itemInfo != null) {
                    Logger.w(TAG, "handleCloneAppAdd package name is " + packageName + ", already exists." + "So return.");
                    return true;
                }

                AppInfo originItemInfo = LauncherModel.getInstance(context).

                        findMainApp(packageName, true);
                if (originItemInfo == null) {
                    Logger.e(TAG, "handleCloneAppAdd package name is " + packageName + ", can not find main appInfo." + "So return.");
                    return true;
                }
                AppInfo cloneInfo = originItemInfo.createCloneInfoBasic(context, user);
                if (cloneInfo == null) {
                    Logger.e(TAG, "handleCloneAppAdd package name is " + packageName + "," + " make clone app failed." + "So return.");
                    return true;
                }
                LauncherModel.getInstance(context).addAllAppItem(cloneInfo);
                // The scroll position is saved before the rebuild so onAdapterItemsUpdated can
                // restore it after reinserting items.
                savedState = gridAdapter.getLayoutManager() != null ? gridAdapter.getLayoutManager().onSaveInstanceState() : null;
                endDrag();
                return true;
            }
            case 21: {
                Logger.d(TAG, "Allapp add icon");

                if (!(request instanceof AddIconRequest)) {
                    return false;
                }
                savedState = gridAdapter.getLayoutManager() != null ? gridAdapter.getLayoutManager().onSaveInstanceState() : null;
                AddIconRequest addRequest = (AddIconRequest) request;

                VersionedList<ItemInfo2> addInfos = addRequest.getItemList();

                // Every entry is cast to AppInfo, so this path expects only app items in an add
                // request.
                for (int i = 0, cnt = addInfos.size(); i < cnt; i++) {
                    AppInfo info = (AppInfo) addInfos.get(i);
                    LauncherModel.getInstance(LauncherApplication.getInstance()).addAllAppItem(info);
                }
                endDrag();
                return true;
            }
            case 42: {
                if (!(request instanceof ThemeStyle)) {
                    break;
                }
                // The message falls through to the break below, so the wallpaper notice never
                // reports the message as consumed.
                notifyChildWallpaperChanged((ThemeStyle) request);
            }
            break;

            case 41:
                // Re-layout only matters while the drawer is showing; otherwise the next bind or
                // open rebuilds anyway.
                if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsShowing()) {
                    endDrag();
                    containerView.refreshView();
                }
                break;

            default:
        }
        return false;
    }

    @Override
    public void setDragMode(final int dragMode) {
        Logger.d(TAG, "delayHandleAppsUpdate");
        // Same rebuild as endDrag, but passes the drag mode and lets dataManager delay applying
        // it.
        List<AppInfo> apps = collectAppInfos();
        dataManager.setAppsWithDelay(apps, searchResult, false, dragMode);
    }

    @Override
    public void onAdapterItemsUpdated(boolean isSearchResult, List<AdapterItem> items,
                                      Map<Integer, Integer> sections, boolean resetScrollBar, boolean isDelay) {
        // Records the search mode even when items is null, so a later endDrag rebuilds in the mode
        // last reported.
        Logger.d(TAG, "isSearchResult " + isSearchResult + ", adapterItems " + ((items != null) ? items.size() : " is null"));
        searchResult = isSearchResult;
        if (items == null) {
            return;
        }
        containerView.updateSlideState(isSearchResult, items.size());

        // Old rows are removed and the adapter told before the new ones are added. For example, 50
        // old and 48 new items give notifyItemRangeRemoved(0, 50) and then
        // notifyItemRangeInserted(0, 48), so the adapter never sees both sets at once.
        int oldItemCount = adapterItems.size();
        if (oldItemCount > 0) {
            adapterItems.clear();
            gridAdapter.notifyItemRangeRemoved(0, oldItemCount);
        }
        adapterItems.addAll(items);

        // Apply the counts array to the section indexer
        sectionPositions.clear();
        sectionPositions.putAll(sections);

        containerView.onAllAppsReady();

        int itemCount = adapterItems.size();
        // With items present, suggestions are hidden. An empty list shows suggestions only when it
        // came from a search, so a search with no matches shows them while an empty normal list
        // does not.
        if (itemCount > 0) {
            gridAdapter.setHideSuggestions(true);
            gridAdapter.notifyItemRangeInserted(0, itemCount);
        } else {
            if (isSearchResult) {
                gridAdapter.setHideSuggestions(false);
            } else {
                gridAdapter.setHideSuggestions(true);
            }
        }
        // Restored after the insert so the layout manager has rows to scroll to; savedState is
        // cleared either way so a stale position is never applied twice.
        if (savedState != null && gridAdapter.getLayoutManager() != null) {
            gridAdapter.getLayoutManager().onRestoreInstanceState(savedState);
        }
        savedState = null;
    }

    /**
     * Static accessor the delayed bind runnable uses to log the flag.
     */
    public static boolean getHasShowed(AllAppsPresenter allAppsPresenter) {
        return allAppsPresenter.hasShowed;
    }

    public final boolean checkAppUseless(String packageName, UserHandleCompat user) {
        Logger.d(TAG, "checkAppUseless pkg:" + packageName + ", user : " + user);
        // Removes entries the model reports as no longer needed for the package and user, then
        // collects activities the model reports as missing and sends them through ChangedManager
        // as one request. The result reflects only the removal step.
        ArrayList<ItemInfo2> uselessInfos = LauncherModel.getInstance(LauncherApplication.getInstance()).getNeedRemoveAllAppItems(packageName, user);
        boolean removeTask = deleteIcons(uselessInfos, false);
        LauncherAppRequest checkRequest = new LauncherAppRequest(1);
        checkRequest.setPackageName(packageName);
        checkRequest.setUser(user);

        List<LauncherActivityInfo> missInfos = LauncherModel.getInstance(LauncherApplication.getInstance()).getNeedAddAllAppItems(packageName, user);
        // The request is sent only when at least one activity is missing; a null or empty list
        // sends nothing.
        if ((missInfos != null) && !missInfos.isEmpty()) {
            Logger.d(TAG, "checkAppUseless activityInfos size : " + missInfos.size());
            for (LauncherActivityInfo info : missInfos) {
                checkRequest.addActivity(info);
            }
            Logger.d(TAG, "checkAppUseless will add miss icon by check.");
            ChangedManager.getInstance(LauncherApplication.getInstance()).handleChangedRequest(checkRequest);
        }
        return removeTask;
    }

    public void onPresenterReset() {
    }

    /**
     * 判断是否为可拖动类型
     */
    @Override
    public boolean accept(InfoItemView dragItem) {

        // Only app icons can be dragged out of all apps; null items and any other view, such as
        // folders, are refused.
        boolean flag = false;
        if (dragItem == null) {
            flag = false;
            Logger.w("Launcher.Drag", "all app view supportDrag dragItem is null.");
            return flag;
        }
        if (dragItem.getItemView() instanceof AppIcon) {
            Logger.d("Launcher.Drag", " supportDrag  true");
            return true;
        } else {
            Logger.d("Launcher.Drag", "supportDrag false");
            return false;
        }
    }

    /**
     * 删除Icon
     */
    public final boolean deleteIcons(ArrayList<ItemInfo2> deleteInfos, boolean isAnimated) {
        Logger.d(TAG, "deleteIcons...");
        // Null or empty input counts as a full success, because nothing was left undeleted.
        if (deleteInfos == null || deleteInfos.isEmpty()) {
            Logger.e(TAG, "delete icons with an empty data");
            return true;
        }

        // Deleted entries are removed from the caller's list, so afterwards it holds only what was
        // skipped. That is why the result is deleteInfos.isEmpty(): true only when every entry was
        // handled.
        boolean needRefresh = false;
        for (Iterator<ItemInfo2> iterator = deleteInfos.iterator(); iterator.hasNext(); ) {
            ItemInfo2 deleteInfo = iterator.next();
            //检查info是否可用
            if ((deleteInfo instanceof AppInfo) && !((AppInfo) deleteInfo).isAvailable()) {
                Logger.d(TAG, "deleteIcons... continue! deleteInfo=" + deleteInfo.toString());
                continue;
            }
            int itemType = deleteInfo.getType();
            Logger.d(TAG, "deleteIcons... title:" + deleteInfo.getTitle() + ", itemType:" + itemType);
            // Only item types 30 and 31 are removed from the model; entries of any other type stay
            // in the list and also make the result false.
            if (itemType == 30 || itemType == 31) {
                Logger.d(TAG, "deleteIcons");
                LauncherModel.getInstance(context).deleteItemsFromAllApps(deleteInfo);
                iterator.remove();
                needRefresh = true;
            }
        }
        Logger.d(TAG, "deleteIcons end");
        // Rebuilds once after the loop rather than per item, and only if something was deleted,
        // saving the scroll position first.
        if (needRefresh) {
            savedState = gridAdapter.getLayoutManager() != null ? gridAdapter.getLayoutManager().onSaveInstanceState() : null;
            endDrag();
        }
        return deleteInfos.isEmpty();
    }

    @Override
    public void onDataChanged() {
        // The search box is cleared only while the container is not INVISIBLE; GONE and VISIBLE
        // both clear it.
        if (containerView.getVisibility() != View.INVISIBLE) {
            containerView.clearSearchBox();
        }
    }

    public void filterApps(String key) {
        dataManager.search(key);
    }

    public ArrayList<AdapterItem> getAdapterItemAtPosition(int position) {
        // Turns an index-bar position into the matching section's items. The label is looked up in
        // sectionLabels to find its section index. The items run from that section's start up to
        // the next section that has a start, or to the end of the list. Returns null when the
        // label is unknown, the section has no start, or a position is out of range.
        String section = sectionIndexLabels.get(position);

        int index = -1;
        for (int i = 0, size = sectionLabels.size(); i < size; i++) {
            if (sectionLabels.get(i).equals(section)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            Logger.d(TAG, "section error");
            return null;
        }

        Logger.d(TAG, "getAdapterItemAtPosition at index = " + index);

        Integer sectionStart = sectionPositions.get(index);
        Integer sectionEnd = sectionPositions.get(index + 1);
        // The next section may have no position, so look further ahead for the section end
        if (sectionStart == null) {
            return null;
        }
        // Skips empty sections. For example, with sectionPositions {0:0, 1:5, 3:12}, index 1 finds
        // no key 2, steps on, finds 12 at key 3, and returns items 5 to 11. For index 3, no later
        // key exists, the loop runs until index reaches the item count, and the end becomes
        // adapterItems.size().
        while ((sectionEnd == null) && (index < adapterItems.size())) {
            ++index;
            sectionEnd = sectionPositions.get(index + 1);
        }
        if (sectionEnd == null) {
            sectionEnd = adapterItems.size();
        }
        ArrayList<AdapterItem> infos;
        try {
            infos = new ArrayList<>();
            for (int i = sectionStart; i < sectionEnd; i++) {
                final AdapterItem adapterItem = adapterItems.get(i);
                infos.add(adapterItem);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.dt(TAG, "getAdapterItemAtPosition error: ", e);
            infos = null;
        }

        return infos;
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityStopped() {
    }

    public List<AdapterItem> getAdapterItems() {
        return adapterItems;
    }

    public AllAppsGridAdapter getGridAdapter() {
        return gridAdapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return gridAdapter.getLayoutManager();
    }

    public int findItemPosition(ItemInfo2 info) {
        if (info == null) {
            return -1;
        }

        // Matches on the intent's component and then on item type, so an entry and its clone with
        // the same component stay apart; info must have a non-null intent.
        ComponentName compName = info.getIntent().getComponent();
        if (compName == null) {
            return -1;
        }
        int itemType = info.getType();

        Logger.d(TAG, "match appInfo: " + compName + ", itemType " + itemType);

        for (AdapterItem item : adapterItems) {
            AppInfo itemInfo = item.appInfo;
            if (itemInfo == null || itemInfo.getIntent() == null) {
                continue;
            }

            ComponentName cn = itemInfo.getIntent().getComponent();
            if (cn != null && compName.equals(cn)) {
                itemType = info.getType();
            } else {
                continue;
            }
            if (itemType != itemInfo.getType()) {
                continue;
            }

            // Returns the matched item's stored position plus one (stored position 4 gives 5); -1
            // means no match or no component.
            return item.position + 1;
        }
        return -1;
    }

    /**
     * 刷新全部应用
     */
    @Override
    public void endDrag() {
        Logger.d(TAG, "handleAppsUpdate");
        // Despite the name, this is the general full rebuild: it snapshots the model's app list
        // and asks dataManager to rebuild it in the current search mode, with the result coming
        // back through onAdapterItemsUpdated.
        final List<AppInfo> apps = collectAppInfos();
        dataManager.setApps(apps, searchResult, false);
    }

    public String getSectionLabel(int position) {
        // Positions at or past the label count give null instead of throwing.
        if (sectionIndexLabels != null && position < sectionIndexLabels.size()) {
            return sectionIndexLabels.get(position);
        }
        return null;
    }

    public void handleAppIconRoundUpdate(Context context) {
        Logger.d(TAG, "handleAppIconRoundUpdate");
        // Walks the shared app list from the end. Each app gets a new bitmap, written into the
        // model only when one was produced, and the grid is rebuilt once at the end.
        VersionedList<AppInfo> apps = QuadeTixManager.getInstance().getAllAppsList();
        LauncherAppsCompat2 mLauncherApps = LauncherAppsCompat2.getInstance(context);
        // Reloads system services before any icon is read; the per-app lookups below depend on
        // this.
        SystemServices.reloadServices();
        int N = apps.size();
        for (int pos = N - 1; pos >= 0; --pos) {
            ItemInfo2 info = apps.get(pos);
            if (info == null) {
                continue;
            }
            boolean isIconPack = DynamicIconBase.isDynamicIcon(info.getComponent2());
            Bitmap bitmap = null;
            // Dynamic icons are drawn fresh; if none can be made, the package's default icon is
            // used instead.
            if (isIconPack) {
                DynamicIconBase dynamicIcon = DynamicIconBase.createDynamicIcon(info.getComponent2(), context);

                if (dynamicIcon != null) {
                    bitmap = dynamicIcon.getDynamicBitmap(context);
                }

                if (bitmap == null) {
                    // 找不到dynamic icon, 则使用默认bitmap
                    String pkg = info.getPackageName3();
                    bitmap = IconManager.getInstance().getAppDefaultIcon(pkg);
                }
            } else {
                UserHandleCompat user;
                ItemInfo2 itemInfo2 = info;
                // Type 31 items are resolved against the clone user id and all others against the
                // current user; the activity's icon cache entry is refreshed before the bitmap is
                // read.
                if ((itemInfo2.getType() == 31)) {
                    user = UserHandleCompat.fromUserHandle(
                            UserUtils.getUserHandle(CloneAppManager.getInstance().getCloneUserId(context)));
                } else {
                    user = UserHandleCompat.myUserHandle();
                }
                LauncherActivityWrapper activityInfo = mLauncherApps.getLauncherActivityInfo(info.getAttribute().getComponentName(), user);
                if (activityInfo != null) {
                    IconCache.getInstance().updateActivityIcon(activityInfo.getActivityInfo());
                    bitmap = IconManager.getInstance().getBitmap(itemInfo2);
                }
            }
            if (bitmap != null) {
                // The new bitmap is set on a clone of the attribute and then passed to
                // updateAttributeInModel, so the model receives it through that call.
                ItemAttribute attr = info.getAttribute().clone();
                attr.setIconBitmap2(bitmap);
                info.updateAttributeInModel(context, attr);
            }
        }
        endDrag();
    }

    public final void handleLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Entering either all-apps state marks the drawer as shown. LAYOUT_SWITCH hides a visible
        // drawer, and WORKSPACE after ALL_APPS toggles it with a first argument that depends on
        // whether it is still visible and not fully transparent.
        switch (newState) {
            case ALL_APPS:
                hasShowed = true;
                break;
            case ALL_APPS_DRAG:
                hasShowed = true;
                break;
            case LAYOUT_SWITCH:
                final DrawerContainerView drawer = Launcher.getInstance().
                        getDrawerContainer();
                if (drawer != null && drawer.getVisibility() == View.VISIBLE) {
                    drawer.setVisibility(View.GONE);
                }
                break;
            case WORKSPACE:
                Logger.d(TAG, "handleLauncherStateChanged mAllAppsView.close(true)");
                if (oldState == Launcher.LauncherState.ALL_APPS) {
                    final DrawerContainerView drawer1 = Launcher.getInstance().
                            getDrawerContainer();
                    if (drawer1 != null) {
                        if (drawer1.getVisibility() == View.VISIBLE && drawer1.getAlpha() > 0) {
                            drawer1.toggleDrawer(true, false, false);
                        } else {
                            drawer1.toggleDrawer(false, false, false);
                        }
                    }
                }
                break;
        }
    }

    public final void notifyChildStateChanged(Launcher.LauncherState newState,
                                              Launcher.LauncherState oldState) {
        //从其他状态进入全部应用，刷新一次全部应用图标
        if (newState == Launcher.LauncherState.ALL_APPS &&
                oldState != Launcher.LauncherState.ALL_APPS_DRAG) {
            Logger.d(TAG, "notifyChildStateChanged: notifyDataSetChanged");
            notifyDynamicClockIconChanged(3);
        }
    }

    @Override
    public void handleAllAppsViewStateChange(Launcher.LauncherState newState,
                                             Launcher.LauncherState oldState) {
        Logger.d(TAG, "handleAllAppsViewStateChange state: " + newState
                + " oldState: " + oldState);

        // Repeated notifications for the same state are ignored, so hasShowed and the drawer are
        // not touched twice.
        if (newState == oldState) {
            return;
        }
        handleLauncherStateChanged(newState, oldState);
        notifyChildStateChanged(newState, oldState);
    }

    @Override
    public void notifyChildWallpaperChanged(ThemeStyle request) {
        Logger.d(TAG, "notifyChildWallpaperChanged...");
    }

    @NonNull
    public final List<AppInfo> collectAppInfos() {
        // Copies the shared list element by element into a new list, so the rebuild works on its
        // own list object and never null.
        final List<AppInfo> apps = new ArrayList<>();
        final VersionedList<AppInfo> appsQuote = QuadeTixManager.getInstance().getAllAppsList();

        for (int i = 0, length = appsQuote.size(); i < length; i++) {
            apps.add(appsQuote.get(i));
        }
        Logger.d(TAG, "handleAppsUpdate isInSearchModel " + searchResult);
        return apps;
    }

    public List<String> getSectionIndexLabels() {
        return sectionIndexLabels;
    }

    /**
     * All apps on drag end
     * @param dragObject DragObject
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.d("Launcher.Drag", "all apps onDragEnd ");
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean success) {
        Logger.d("Launcher.Drag", dragObject + " onDropCompleted success: " + success);
        if (!success) {
            // Only a failed drop is written back to the drag object; success is left as the drag
            // layer set it.
            dragObject.setDropSuccess(false);
        }
        // Hides the container shortly after the drop, then hides the drawer unless the launcher is
        // in its all-apps menu mode.
        hideAfterDelay(10L);
        hideDrawerView();
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public void onDragStart(final DragObject dragObject) {
        if (dragObject == null) {
            Logger.w("Launcher.Drag", "AllAppView onDragStart,but dragObject is null");
            return;
        }
        Logger.d("Launcher.Drag", "onDragStart--AllAppView--");
        InfoItemView itemView = dragObject.getCurrentDragItem();

        Logger.d(TAG, "DragObject from allAppIcon: " + dragObject.getDragOptions().isDragging);

        // The drawer is toggled only for drags that started from this container with an item,
        // matching the source set in onItemAdded.
        if (dragObject.getCurrentDragSource() == containerView && itemView != null) {
            Launcher.getInstance().
                    getDrawerContainer().toggleDrawer(false, true, true);
        }
    }

    @Override
    public void onAppsUpdated(List<String> sectionNames) {
        // A null list keeps the previous labels; otherwise both the label list and the slide bar
        // alphabet are replaced with the new names.
        if (sectionNames != null) {
            sectionIndexLabels.clear();
            sectionIndexLabels.addAll(sectionNames);
            if (containerView != null
                    && containerView.getLetterSlideBar() != null) {
                containerView.getLetterSlideBar().setAlphabet(sectionNames);
            }
        }

    }

    public void beginDragShared(DragObject dragObject, InfoItemView dragItem, DragState dragState) {
        // Chooses what a long press does. A presenter-style icon other than a folder shows its
        // popup menu, when the launcher is not in menu-hand state, and the popup supplies the
        // pre-drag condition. The drag itself starts only outside the alternate layout. Other
        // views in the alternate layout get a toast and a pending flag; otherwise the drag starts
        // with no popup.
        if (dragObject == null || dragItem == null) {
            Logger.w("Launcher.Drag", "AllAppView beginDragShared,but dragObject or dragLayout is null");
            return;
        }
        Logger.d("Launcher.Drag", "AllAppView beginDragShared.");
        final View view = dragItem.getItemView();
        if ((Launcher.getInstance() != null) && !Launcher.getInstance()
                                                         .isMenuHandState() && (view instanceof PresenterView) && !(view instanceof FolderIcon)) {

            PopupAnimRunnable popupAnimRunnable = new PopupAnimRunnable();
            // show menu
            PopupContainerWithArrow popup = PopupContainerWithArrow.showForIcon(
                    (PresenterView)view, dragItem.getInfo(), null, true,
                    popupAnimRunnable);
            // setDragStartCallback here
            if (popup != null) {
                dragState.listener = popup.createPreDragCondition();
            }
            // 多与一模式下，不能触发拖拽
            if (!LauncherEnvironmentManager.getInstance().isAlternateLayout()) {
                DragController.getInstance().startDrag(dragObject, popupAnimRunnable);
            }
        } else if (LauncherEnvironmentManager.getInstance().isAlternateLayout()) {
            // 多与一界面下，长按屏幕则提示不允许拖拽，并且长按操作不进入工作区
            if (Launcher.getInstance() != null) {
                AllAppsContainerPresenter wordspacePresenter = (AllAppsContainerPresenter)
                        Launcher.getInstance().getDragLayer().getPresenter();
                // The toast appears only while no drag is pending; setting the flag afterwards
                // keeps repeated long presses from showing it again and blocks the follow-up
                // add-to-folder step.
                if (!wordspacePresenter.isDragPending()) {
                    String errorText = context.getResources().getString(R.string
                            .drag_not_support_in_multi_page);
                    ToastUtil.showToastIfAllowed(context, errorText, true);
                }
                // 长按不执行后续的添加文件夹
                wordspacePresenter.setDragPending(true);
            }
        } else {
            DragController.getInstance().startDrag(dragObject, null);
        }
    }

    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.e("Launcher.Drag", "all app view startDrag with DragItem is null.");
            return;
        }
        Logger.d("Launcher.Drag", "father all app view perStartDrag.");
        // The drag is registered with containerView as its source, which lets onDragStart
        // recognise it and close the drawer.
        DragState state = new DragState();
        state.isDragging = true;
        DragObject dragObject = DragController.getInstance().beginDrag(containerView,
                dragItem, state);
        Logger.d(TAG, "preStartDrag " + dragObject);
        if (dragObject != null) {
            Logger.d(TAG, "preStartDrag");
            beginDragShared(dragObject, dragItem, state);
        }
    }

    public final void hideAfterDelay(long delay) {
        // Keeps the container visible but transparent while the adapter rebinds, then after the
        // delay restores full alpha and sets it GONE.
        containerView.setAlpha(0);
        containerView.setVisibility(View.VISIBLE);
        gridAdapter.notifyDataSetChanged();
        containerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getContainerView(AllAppsPresenter.this).setAlpha(1);
                getContainerView(AllAppsPresenter.this).setVisibility(View.GONE);
            }
        }, delay);
    }

    /**
     * Static accessor used by the delayed runnable in hideAfterDelay.
     */
    public static AbstractAllAppsContainerView getContainerView(AllAppsPresenter allAppsPresenter) {
        return allAppsPresenter.containerView;
    }


    @Override
    public void onActivityAttachedToWindow() {
    }

    public void release() {
        // Empties the grid and clears dataManager's caches; a later endDrag or refreshIfEmpty
        // rebuilds from the model.
        if (adapterItems != null) {
            adapterItems.clear();
            gridAdapter.notifyDataSetChanged();
        }

        // Clear caches
        if (dataManager != null) {
            dataManager.clearCaches();
        }
    }

    public void notifyDynamicClockIconChanged(int type) {
        Logger.d(TAG, "notifyDynamicClockIconChangedInAllApp " + type);
        if (adapterItems != null) {
            for (AdapterItem adapterItem : adapterItems) {
                if (adapterItem != null && adapterItem.appInfo != null) {
                    // Every bound icon is cast to AllAppIcon, so getAppIcon must return that type;
                    // the suggestions row gets the same type afterwards.
                    ItemIcon allAppIcon = (AllAppIcon) adapterItem.appInfo.getAppIcon();
                    if (allAppIcon != null) {
                        allAppIcon.setDynamicType(type);
                    }
                }
            }
        }
        AllAppSuggestionsManager.getInstance().notifyDynamicClockIconChanged(type, null, null);
    }

    /**
     * Hide drawer view
     */
    public void hideDrawerView() {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // In menu all-apps mode the drawer is left visible after a drop.
        if (!launcher.isMenuAllApps()) {
            DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
            if (drawerContainerView != null) {
                drawerContainerView.setVisibility(View.GONE);
            }
        }
    }

    public void onAllAppsOpen() {
        Logger.d(TAG, "AllAppViews open, current mHasShowed: " + hasShowed);
    }

    public boolean getSearchResult() {
        return searchResult;
    }

    public void setContainerDragEnabled(boolean enabled) {
        // Only the concrete container has the reminder; other containers ignore the call and
        // report false below.
        if (containerView != null && (containerView instanceof AllAppsContainerView)) {
            ((AllAppsContainerView) containerView).setInternetReminderShow(enabled);
        }
    }

    public boolean isContentScrollable() {
        return containerView != null && (containerView instanceof AllAppsContainerView) && ((AllAppsContainerView) containerView).isInternetReminderShowing();
    }

    public void refreshDataSource() {
        dataManager.releaseClassificationView();
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> itemArrays) {
    }

    /**
     * Refresh the load if the list is empty
     */
    public void refreshIfEmpty() {
        // Rebuilds only when no items are bound, so a filled list keeps its scroll position.
        if (adapterItems == null || adapterItems.size() == 0) {
            endDrag();
        }
    }

    /**
     * 提供一个icons，更新到全部应用
     */
    public boolean updateItemsInAllApp(HashMap<ItemAttribute, ItemInfo2> updateInfos) {

        boolean result = true;

        Logger.d(TAG, "update item in allapp---start---");

        // An empty or null map returns false; otherwise the result is always true.
        if (updateInfos == null || updateInfos.size() == 0) {
            Logger.w(TAG, "update icons with an empty data");
            return false;
        }

        // Works on a copy, so removing entries while iterating leaves the caller's map untouched.
        HashMap<ItemAttribute, ItemInfo2> map = new HashMap<ItemAttribute, ItemInfo2>();
        map.putAll(updateInfos);
        for (Iterator<Map.Entry<ItemAttribute, ItemInfo2>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ItemAttribute, ItemInfo2> entry = (Map.Entry<ItemAttribute, ItemInfo2>) it.next();
            ItemAttribute newItemAttribute = entry.getKey();
            ItemInfo2 itemInfo = entry.getValue();

            Logger.d(TAG, "update item in allapp:" + itemInfo);
            if (itemInfo == null) {
                continue;
            }
            ComponentName cn = itemInfo.getComponent2();

            ItemIcon itemIcon = itemInfo.getItemIcon();
            ComponentName cn2 = null;
            // Finds the component the on-screen icon is currently bound to, through its presenter.
            if (itemIcon != null && (itemIcon instanceof AllAppIcon)) {
                IconPresenter allAppIconPresenter = (AllAppIconPresenter) itemIcon.getPresenter();
                if (allAppIconPresenter != null) {
                    ItemInfo2 bindInfo = allAppIconPresenter.getInfo();
                    if (bindInfo != null) {
                        cn2 = bindInfo.getComponent2();
                    }
                }
                Logger.d(TAG, "updateIcons: componentName " + cn + "; bind componentName: " + cn2);
            }

            // If the visible icon is still bound to this item's component, the new attribute is
            // passed to the icon itself. Otherwise the model-side attribute is updated through
            // updateAllAppAttribute.
            if (cn != null && cn.equals(cn2)) {
                if (itemInfo.getItemIcon() != null) {
                    itemInfo.getItemIcon().canAcceptDrop(itemInfo, newItemAttribute);
                    Logger.d(TAG, "updateIcons: update icon in recycleView");
                }
            } else {
                itemInfo.updateAllAppAttribute(context, newItemAttribute);
            }
            it.remove();

        }
        Logger.d(TAG, "updateIcons end: ");

        return result;
    }
}
