/*
 * Applies notification badge changes to the launcher's app and folder icons: new badge counts,
 * badges switched on or off, and a clear of all badges. A BadgeUpdateTask enters through handle(),
 * directly or after enqueue() posts it to the heavy worker thread, and its notification type picks
 * one of three paths. The count and switch paths first turn the changed components into matching
 * AppInfo entries (getMatchApps for the workspace, getMatchDrawerApps for the app drawer and its
 * suggestions), then update each icon and the origin folder that holds it. When an icon is not yet
 * created, the item is updated directly and marked selected, and onResumeUpdateAppsBadge later
 * rebinds marked items whose icons now exist. When no Launcher is running, counts go to
 * LauncherNotRunUpdateManager instead.
 */
package app.notificationbadge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import allapps.controller.AllAppSuggestionsManager;

import app.badge.BadgeUpdateTask;
import app.launcher.util.HeavyWorker;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.copilot.ShortcutServiceInfo;
import app.launcher.LauncherModel;
import app.launcher.LauncherNotRunUpdateManager;
import app.launcher.changed.AppChangedHandleQueue;
import app.servicecard.ServiceItemInfo;
import app.util3.LauncherSpecialConstants;
import app.workspace.IconItemPresenter;
import compat.reflection.UserUtils;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handler plugged into AppChangedHandleQueue; it only acts on requests that are BadgeUpdateTask
 * instances and ignores every other ChangedRequest.
 */
public class NotificationBadgeChangedHandler implements AppChangedHandleQueue.ChangedHandler {
    private static final String TAG = "Launcher.NotificationBadgeChangedHandler";
    /**
     * Set to 3 by the constructor and returned as-is from getType(), so the queue sees this
     * handler under type 3.
     */
    public int priority;

    public NotificationBadgeChangedHandler(Context paramContext) {
        this.context = paramContext;
        this.priority = 3;
    }

    /**
     * Context used for model lookups, clone-user queries and attribute updates; it is declared
     * after the constructor but still initialised before the constructor body runs, so the
     * assignment there is not overwritten by this null.
     */
    public Context context = null;

    @Override
    public int getType() {
        return this.priority;
    }

    /**
     * Hands a badge task to the heavy worker thread, which runs the tasks one after another in
     * the order they were queued.
     */
    public void enqueue(final BadgeUpdateTask task) {
        // A null task is dropped here so the posted Runnable never reaches handle() with nothing
        // to process.
        if (task == null) {
            return;
        }
        // handle() therefore runs on the heavy worker thread, not the UI thread; any UI work
        // further down is either marshalled with runOnUiThread or posted to a view.
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                handle(task);
            }
        });
    }

    @Override
    public void handle(AppChangedHandleQueue.ChangedRequest paramChangedData) {
        // Requests of any other type fall through without effect; there is no else branch.
        if (paramChangedData instanceof BadgeUpdateTask) {
            BadgeUpdateTask updateTask = (BadgeUpdateTask) paramChangedData;
            final int notificationType = updateTask.getNotificationType();

            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "notificationType " + notificationType);

            ArrayList<NotificationBadgeItem> changedList = updateTask.getChangedList();
            final Launcher launcher = Launcher.getInstance();
            // Notification type 1 goes to the count path, 2 to the switch path and 3 to the clear
            // path; any other value is ignored. In each case the running Launcher is notified
            // first (when one exists), and the local handler runs even when the Launcher is null.
            switch (notificationType) {
                // Count changes: the Launcher gets the list with both flags false, then
                // dispatchNotificationNumChanged updates icons or, without a Launcher, the
                // not-running store.
                case 1:
                    if (launcher != null) {
                        launcher.notifyNotificationUpdate(changedList, false, false);
                    }
                    dispatchNotificationNumChanged(changedList);
                    break;
                // Switch changes pass true as the second flag, then
                // handleNotificationSwitchChanged shows or hides badges per component.
                case 2:
                    if (launcher != null) {
                        launcher.notifyNotificationUpdate(changedList, true, false);
                    }
                    handleNotificationSwitchChanged(changedList);
                    break;
                // A clear carries no list: the Launcher gets null with the third flag true, and
                // handleNotificationClearChanged walks every known item itself.
                case 3:
                    if (launcher != null) {
                        launcher.notifyNotificationUpdate(null, false, true);
                    }
                    handleNotificationClearChanged();
                    break;
            }
        }
    }

    /**
     * Called from the clear path for each app whose flags were reset; it ends a pending press
     * animation on the icon and asks the containing origin folder icon to hide its badge or
     * preview.
     */
    public final void refreshOriginFolderBadge(ItemIcon icon) {
        OriginFolder originFolder;
        FolderInfo folderInfo;

        if (icon == null) {
            return;
        }
        if (icon.getInfo() == null) {
            Logger.error(TAG, "refreshOriginFolderNotificationBadge itemIcon.getTitle()" + icon.getTitle());
            return;
        }

        // When the icon is presented through an IconItemPresenter whose second icon is an
        // OriginFolderClickIcon that is still pressed, isAnimatingIn is forced to false so the
        // cleared badge is not drawn by an unfinished animation.
        LauncherListener info = icon.getInfo().getItemView();
        if (info instanceof IconItemPresenter) {
            IconItemPresenter presenter = (IconItemPresenter) info;
            if (presenter.getIcon2() instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon descIcon = (OriginFolderClickIcon) presenter.getIcon2();
                if (descIcon.isInPressedState()) {
                    descIcon.isAnimatingIn = false;
                }
            }
        }

        // Only a non-negative container id is looked up as a folder; any lookup that returns null
        // (folder or origin folder) ends the method quietly.
        if (icon.getItemContainer() >= 0l) {
            folderInfo = LauncherModel.getInstance(context).findFolderById(icon.getItemContainer());
            if (folderInfo == null) {
                return;
            }
            originFolder = folderInfo.getOriginFolder();
            if (originFolder == null) {
                return;
            }

            OriginFolderIcon originFolderIcon = originFolder.getOriginFolderIcon();
            if (originFolderIcon != null) {
                originFolderIcon.hideBadgeOrPreview();
            }
        }
    }

    /**
     * Returns the workspace AppInfo entries whose component and user match the changed list; an
     * empty or null list returns an empty list without touching the model. Example: a single item
     * with app type 2 on a device with no clone user adds nothing to updateApps, so the method
     * returns an empty list at the second empty check.
     */
    public final ArrayList<AppInfo> getMatchApps(ArrayList<NotificationBadgeItem> changedList) {
        ArrayList<AppInfo> matchApps = new ArrayList<AppInfo>();
        if (changedList == null || changedList.isEmpty()) {
            return matchApps;
        }

        // The clone user handle is resolved once per call; it stays null when CloneAppManager
        // reports no clone user, which makes every app-type-2 entry drop out below.
        UserHandleCompat cloneUserHandle = null;
        if (CloneAppManager.getInstance().hasCloneUser(context)) {
            cloneUserHandle = UserHandleCompat.fromUserHandle(UserUtils.getUserHandle(
                        CloneAppManager.getInstance().getCloneUserId(context)));
        }

        // Maps each component to the user an icon must belong to: app type 1 maps to the current
        // user, app type 2 to the clone user. Being keyed by component, a later entry replaces an
        // earlier one, so if the list holds the same component as type 1 then type 2, only the
        // clone user is kept.
        HashMap<ComponentName, UserHandleCompat> updateApps = new HashMap<ComponentName, UserHandleCompat>();
        for (NotificationBadgeItem item : changedList) {
            ComponentName componentName = item.getComponentName();
            if (componentName != null) {
                if (item.getAppType() == 1) {
                    updateApps.put(componentName, UserHandleCompat.getMyUser());
                } else {
                    if (item.getAppType() == 2 && cloneUserHandle != null) {
                        updateApps.put(componentName, cloneUserHandle);
                    }
                }
            }
        }
        // Nothing matched the two known app types, so the model scan is skipped.
        if (updateApps.isEmpty()) {
            return matchApps;
        }
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "getMatchApps updateApps:" + updateApps);
        List<ItemInfo2> allPackageItems = new ArrayList<ItemInfo2>();

        // Candidates come from two model sources: every value of the item cache, then all
        // workspace items except ShortcutServiceInfo and ServiceItemInfo entries.
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedSparseArray<ItemInfo2> itemsCopy = model.getItemCache();
        int itemCopySize = itemsCopy.size();
        for (int i = 0; i < itemCopySize; i++) {
            allPackageItems.add(itemsCopy.valueAt(i));
        }

        VersionedList<ItemInfo2> workspaceItems = model.getAllItems();
        for (int i = 0; i < workspaceItems.size(); i++) {
            ItemInfo2 info = (ItemInfo2) workspaceItems.get(i);
            if (!(info instanceof ShortcutServiceInfo || info instanceof ServiceItemInfo)) {
                allPackageItems.add(info);
            }
        }

        // Only item types 30 and 31 are considered; each must have a component in updateApps and
        // an attribute user equal to the mapped user.
        int packageItemsSize = allPackageItems.size();
        for (int i = 0; i < packageItemsSize; i++) {
            ItemInfo2 itemInfo = allPackageItems.get(i);
            if (itemInfo == null) {
                continue;
            }
            int itemType = itemInfo.getType();
            if (itemType == 30 || itemType == 31) {
                if (!updateApps.keySet().contains(itemInfo.getComponent2())) {
                    continue;
                }
                if (updateApps.get(itemInfo.getComponent2()) == null) {
                    continue;
                }
                if (!updateApps.get(itemInfo.getComponent2()).equals(itemInfo.getAttribute().getUser())) {
                    continue;
                }
                // The cast relies on every kept item of type 30 or 31 being an AppInfo; any other
                // class here would throw ClassCastException.
                matchApps.add((AppInfo) itemInfo);
            }
        }
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "getMatchApps matchApps:" + matchApps.size());
        return matchApps;
    }

    /**
     * Drawer counterpart of getMatchApps: the same component-to-user map, matched against the
     * all-apps list, the full suggestion list and the suggestion view currently on screen.
     */
    public final ArrayList<AppInfo> getMatchDrawerApps(ArrayList<NotificationBadgeItem> changedList) {
        ArrayList<AppInfo> matchApps = new ArrayList<AppInfo>();
        if (changedList == null || changedList.isEmpty()) {
            Logger.debug(TAG, "getMatchDrawerApps empty");
            return matchApps;
        }

        UserHandleCompat cloneUserHandle = null;
        if (CloneAppManager.getInstance().hasCloneUser(context)) {
            cloneUserHandle = UserHandleCompat.fromUserHandle(UserUtils.getUserHandle(
                        CloneAppManager.getInstance().getCloneUserId(context)));
        }

        // Built the same way as in getMatchApps: app type 1 to the current user, app type 2 to the
        // clone user only when one exists, last entry per component wins.
        HashMap<ComponentName, UserHandleCompat> updateApps = new HashMap<ComponentName, UserHandleCompat>();
        for (NotificationBadgeItem item : changedList) {
            ComponentName componentName = item.getComponentName();
            if (componentName != null) {
                if (item.getAppType() == 1) {
                    updateApps.put(componentName, UserHandleCompat.getMyUser());
                } else if (item.getAppType() == 2 && cloneUserHandle != null) {
                    updateApps.put(componentName, cloneUserHandle);
                }
            }
        }
        if (updateApps.isEmpty()) {
            return matchApps;
        }

        Logger.debug(TAG, "getMatchDrawerApps updateApps:" + updateApps);
        // First source is the all-apps view list; entries other than types 30 and 31 are skipped
        // before the component and user checks.
        VersionedList<AppInfo> mAllItemList = LauncherModel.getInstance(context).getAllAppViewItemList();
        for (int i = 0; i < mAllItemList.size(); i++) {
            ItemInfo2 info = mAllItemList.get(i);
            if (info == null) {
                continue;
            }
            int itemType = info.getType();
            if (itemType != 30 && itemType != 31) {
                continue;
            }
            if (!updateApps.keySet().contains(info.getComponent2())) {
                continue;
            }
            if (updateApps.get(info.getComponent2()) == null) {
                continue;
            }
            if (!updateApps.get(info.getComponent2()).equals(info.getAttribute().getUser())) {
                continue;
            }
            matchApps.add((AppInfo) info);
            Logger.debug(TAG, "getMatchDrawerApps find need to update item: " + info);
        }

        VersionedList<AppInfo> mSuggestItemList =
                AllAppSuggestionsManager.getInstance().getAllSuggestionItems();
        // Second source is every suggestion item; these are added without checking whether the
        // same AppInfo already came from the all-apps list.
        for (int i = 0; i < mSuggestItemList.size(); i++) {
            // AppInfo extends ItemInfo2
            AppInfo suggestAppInfo = mSuggestItemList.get(i);
            if (suggestAppInfo != null) {
                int type = suggestAppInfo.getType();
                if (type == 30 || type == 31) {
                    if (!updateApps.keySet().contains(suggestAppInfo.getComponent2())) {
                        continue;
                    }
                    if (updateApps.get(suggestAppInfo.getComponent2()) == null) {
                        continue;
                    }
                    if (!updateApps.get(suggestAppInfo.getComponent2())
                            .equals(suggestAppInfo.getAttribute().getUser())) {
                        continue;
                    }
                    matchApps.add(suggestAppInfo);
                    Logger.debug(TAG, "getMatchDrawerApps find need to update suggestAppInfo: " +
                                 suggestAppInfo);
                }
            }
        }

        // Add the current suggest view this time point.
        AllAppSuggestionsView currentWindow = AllAppSuggestionsManager.getInstance()
                .getAllAppSuggestionsView();
        // Third source is the suggestion view on screen right now, so items it shows but the
        // suggestion list lacks still get their badge updated. Only this pass skips AppInfo
        // already in matchApps, using list contains, so items found in the first two passes are
        // not added twice.
        if (currentWindow != null) {
            List<RegularAllAppsList.AdapterItem> currentinfoList =
                    currentWindow.getCurrentInfoList();
            for (RegularAllAppsList.AdapterItem adapterItem : currentinfoList) {
                if (adapterItem == null) {
                    continue;
                }
                AppInfo currentSuggestAppInfo = adapterItem.getAppInfo();
                if (currentSuggestAppInfo == null) {
                    continue;
                }
                int tp = currentSuggestAppInfo.getType();
                if (tp != 30 && tp != 31) {
                    continue;
                }
                if (matchApps.contains(currentSuggestAppInfo)) {
                    continue;
                }
                if (!updateApps.keySet().contains(currentSuggestAppInfo.getComponent2())) {
                    continue;
                }
                if (updateApps.get(currentSuggestAppInfo.getComponent2()) == null) {
                    continue;
                }
                if (!updateApps.get(currentSuggestAppInfo.getComponent2())
                        .equals(currentSuggestAppInfo.getAttribute().getUser())) {
                    continue;
                }
                matchApps.add(currentSuggestAppInfo);
                Logger.debug(TAG, "getMatchDrawerApps find need to update currentSuggestAppInfo: " +
                             currentSuggestAppInfo);
            }
        }

        Logger.debug(TAG, "getMatchDrawerApps matchApps:" + matchApps);
        return matchApps;
    }

    /**
     * Pushes new badge counts to matched workspace icons. It compares every changed item with
     * every match, so the work grows as changes times matches. The changed list must be non-null
     * because it is iterated directly; dispatchNotificationNumChanged checks this before calling.
     */
    public void handleClassicNotificationNumChanged(ArrayList<NotificationBadgeItem> changedList) {
        ArrayList<AppInfo> matchApps = getMatchApps(changedList);
        int matchAppsSize = matchApps.size();
        for (NotificationBadgeItem item : changedList) {
            ComponentName componentName = item.getComponentName();
            // App type 2 must pair with item type 31 and any other app type with 30; an app whose
            // item type differs is skipped for this change.
            final int changedItemType = item.getAppType() == 2 ? 31 : 30;
            final int notificationNum = item.getNotificationNum();
            UserHandleCompat user = item.getUser();
            // The user from the badge item itself is compared below, not the user that
            // getMatchApps derived, so an item lacking either value is skipped even if it helped
            // produce a match.
            if (componentName == null || user == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "componentName is null or user is null");
                continue;
            }

            for (int i = 0; i < matchAppsSize; i++) {
                AppInfo info = matchApps.get(i);
                if (info != null) {
                    ItemAttribute originAttribute = info.getAttribute();
                    // Changes are made on a clone of the attribute and then handed to the icon or
                    // info update calls below.
                    ItemAttribute modifyAttribute = originAttribute.clone();
                    final int itemType = modifyAttribute.getItemType();
                    if (itemType != changedItemType)
                        continue;
                    final ComponentName appComponentName = modifyAttribute.getComponentName();
                    if (appComponentName == null || !appComponentName.equals(componentName)) {
                        continue;
                    }
                    UserHandleCompat appUser = modifyAttribute.getUser();
                    if (!user.equals(appUser)) {
                        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "appUser: " + appUser + ", user: " + user);
                        continue;
                    }
                    // Equal counts are skipped, so resending the same number triggers no redraw or
                    // folder refresh.
                    if (notificationNum == modifyAttribute.getNotificationNum()) {
                        continue;
                    }
                    // The clone's flags are set to the new count; the later calls read it back
                    // through this attribute.
                    modifyAttribute.setFlags(notificationNum);
                    final ItemIcon itemIcon = info.getItemIcon();
                    if (itemIcon == null) {
                        Logger.debug(TAG, "handleClassicNotificationNumChanged itemIcon of AI widget is null! Init info prepare for create ItemIcon.container:"
                                      + info.getOrderIndex() );
                        // With no icon, only order index -121 or -120 updates the notification
                        // state and marks the info selected; onResumeUpdateAppsBadge later rebinds
                        // selected items once an icon exists. Other order indexes only log.
                        if (info.getOrderIndex() == -121L || info.getOrderIndex() == -120L) {
                            info.updateNotificationState(
                                    LauncherApplication.getInstance(), modifyAttribute, false);
                            info.setSelected(true);
                        }
                        Logger.infoTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "update badge itemicon is null.");
                    } else {
                        // Only AppIcon instances are updated; after the icon, the containing
                        // origin folder's badge count is refreshed with the same attribute.
                        if (itemIcon instanceof AppIcon) {
                            ((AppIcon) itemIcon).updateNotificationNum(info, modifyAttribute, false);
                            updateOriginFolderBadgeCount(itemIcon, modifyAttribute);
                        }
                    }
                }
            }
            }
    }

    /**
     * Same matching rules as the workspace version, but against getMatchDrawerApps; it returns
     * early on a null or empty list before any lookups.
     */
    public final void handleDrawerNotificationNumChanged(ArrayList<NotificationBadgeItem> changedList) {
        if (changedList == null || changedList.isEmpty()) {
            return;
        }
        Logger.debug(TAG, "handleDrawerNotificationNumChanged");

        HashMap<ComponentName, UserHandleCompat> updateApps = new HashMap<ComponentName, UserHandleCompat>();
        // Drawer and suggestion matches may include the same component more than once, so one
        // change can update several icons for one app.
        ArrayList<AppInfo> matchApps = getMatchDrawerApps(changedList);
        int matchAppsSize = matchApps.size();
        for (NotificationBadgeItem drawerItem : changedList) {
            ComponentName componentName = drawerItem.getComponentName();
            // As in the workspace path, app type 2 maps to item type 31 and any other type to 30.
            final int changedItemType = drawerItem.getAppType() == 2 ? 31 : 30;
            final int notificationNum = drawerItem.getNotificationNum();
            UserHandleCompat user = drawerItem.getUser();
            if (componentName == null || user == null) {
                Logger.debug(TAG, "componentName is null or user is null");
                continue;
            }

            for (int i = 0; i < matchAppsSize; i++) {
                AppInfo info = (AppInfo) matchApps.get(i);
                if (info != null) {
                    ItemAttribute originAttribute = info.getAttribute();
                    ItemAttribute cloneAttribute = originAttribute.clone();
                    final int itemType = cloneAttribute.getItemType();
                    if (itemType != changedItemType) {
                        continue;
                    }
                    final ComponentName appComponentName = cloneAttribute.getComponentName();
                    if (appComponentName == null) {
                        continue;
                    }
                    if (appComponentName.equals(componentName)) {
                        UserHandleCompat appUser = cloneAttribute.getUser();
                        // A user mismatch only logs; the item keeps its old count.
                        if (!user.equals(appUser)) {
                            Logger.debug(TAG, "appUser: " + appUser + "; user: " + user);
                        } else {
                            // Only a changed count is applied, so repeated identical counts do
                            // nothing.
                            if (notificationNum != cloneAttribute.getNotificationNum()) {
                                cloneAttribute.setFlags(notificationNum);
                                final ItemIcon itemIcon = info.getItemIcon();
                                if (itemIcon == null) {
                                    Logger.debug(TAG, "handleDrawerNotificationNumChanged itemIcon of AI widget is null! Init info prepare for create ItemIcon.container:"
                                                  + info.getOrderIndex());
                                    // Without an icon, order index -121 or -120, or an item pinned
                                    // to home, also updates the notification state and sets
                                    // selected for the resume pass; updateFromAllApp runs for
                                    // every icon-less match whatever its order index.
                                    if (info.getOrderIndex() == -121L || info.getOrderIndex() == -120L || info.isPinnedToHome()) {
                                        info.updateNotificationState(
                                                LauncherApplication.getInstance(), cloneAttribute, false);
                                        info.setSelected(true);
                                    }
                                    info.updateFromAllApp(context, cloneAttribute);
                                } else {
                                    // AllAppIcon is tested before AppIcon, so an icon matching
                                    // both takes the call with true.
                                    if (itemIcon instanceof AllAppIcon) {
                                        ((AllAppIcon) itemIcon).updateNotificationNum(info, cloneAttribute, true);
                                    } else if (itemIcon instanceof AppIcon) {
                                        ((AppIcon) itemIcon).updateNotificationNum(info, cloneAttribute, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears every badge the launcher knows about. It gathers items from the item cache and the
     * workspace and, when the drawer shows badges, from the all-apps list, suggestions and the
     * visible suggestion view, then queues one UI-thread task per item.
     */
    public final void handleNotificationClearChanged() {

        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "handleNotificationClearChanged");
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        List<ItemInfo2> allPackageItems = new ArrayList<ItemInfo2>();
        // Unlike the matching methods, these cache values are added without a type filter, so
        // folders and other item classes reach the per-item task below.
        VersionedSparseArray<ItemInfo2> itemsCopy = model.getItemCache();
        int itemCopySize = itemsCopy.size();
        for (int i = 0; i < itemCopySize; i++) {
            final ItemInfo2 info = itemsCopy.valueAt(i);
            allPackageItems.add(info);
                        }

        VersionedList<ItemInfo2> workspaceItems = model.getAllItems();
        for (int i = 0; i < workspaceItems.size(); i++) {
            ItemInfo2 info = (ItemInfo2) workspaceItems.get(i);
            if (!(info instanceof ShortcutServiceInfo || info instanceof ServiceItemInfo)) {
                allPackageItems.add(info);
                }
            }

        // Drawer sources are added only when the environment reports drawer badge support;
        // suggestion entries must be type 30 or 31, and on-screen suggestions already in the list
        // are not added again.
        if (LauncherEnvironmentManager.getInstance().isDrawerBadgeSupported()) {
            VersionedList<AppInfo> drawerItems = model.getAllAppViewItemList();
            int size = drawerItems.size();
            for (int i = 0; i < size; i++) {
                allPackageItems.add((ItemInfo2) drawerItems.get(i));
                    }
            // Suggest items
            VersionedList<AppInfo> suggestItems =
                    AllAppSuggestionsManager.getInstance().getAllSuggestionItems();
            int suggestSize = suggestItems.size();
            for (int i = 0; i < suggestSize; i++) {
                ItemInfo2 item = suggestItems.get(i);
                if (item != null) {
                    int type = item.getType();
                    if (type == 30 || type == 31) {
                        allPackageItems.add(item);
                    }
                }
            }
            // Add the current suggest view this time point.
            AllAppSuggestionsView currentWindow = AllAppSuggestionsManager.getInstance()
                    .getAllAppSuggestionsView();
            if (currentWindow != null) {
                List<RegularAllAppsList.AdapterItem> currentinfoList = currentWindow
                        .getCurrentInfoList();
                for (RegularAllAppsList.AdapterItem adapterItem : currentinfoList) {
                    if (adapterItem == null) {
                        continue;
                    }
                    ItemInfo2 currentSuggestItem = adapterItem.getAppInfo();
                    if (currentSuggestItem != null
                            && !allPackageItems.contains(currentSuggestItem)) {
                        int tp = currentSuggestItem.getType();
                        if (tp == 30 || tp == 31) {
                            allPackageItems.add(currentSuggestItem);
                        }
                    }
                }
            }
        }

        int packageItemsSize = allPackageItems.size();

        // The items are collected before this check, but with no Launcher or a finishing one the
        // method returns with every count left as it was.
        final Activity activity = Launcher.getInstance();
        if (activity == null || activity.isFinishing()) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "activity is null");
            return;
        }

        for (int i = 0; i < packageItemsSize; i++) {
            final ItemInfo2 info = allPackageItems.get(i);
            if (info == null) {
                continue;
            }

            // Each item gets its own Runnable on the UI thread, so the clear finishes
            // asynchronously after this method returns, item by item in list order.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // hide the icon's badge
                    if (null != info && info.getItemIcon() != null
                            && info.getAttribute().getNotificationNum() > 0) {
                        // A badge is hidden only when the icon exists and its count is above zero;
                        // items with count 0 keep their current badge visibility.
                        info.getItemIcon().setBadgeHidden(true, "handleNotificationClearChanged");
                    }
                    // Apps are reset to flags 0 and written back through the model only if they
                    // hold notification permission; then the containing origin folder is told to
                    // hide its badge.
                    if (info instanceof AppInfo) {
                        AppInfo appInfo = (AppInfo) info;
                        if (appInfo.hasNotificationPermission()) {
                            final ItemAttribute modifyAttribute = appInfo.getAttribute().clone();
                            modifyAttribute.setFlags(0);
                            appInfo.updateAttributeInModel(context, modifyAttribute);
                            refreshOriginFolderBadge(info.getItemIcon());
                        }
                    } else if (info instanceof FolderInfo) {
                        // Folders are reset to flags 0 only when their own count is above zero,
                        // avoiding a model write for folders that already show none.
                        FolderInfo folderInfo = (FolderInfo) info;
                        if (folderInfo.getAttribute().getNotificationNum() > 0) {
                            final ItemAttribute folderAttribute = folderInfo.getAttribute().clone();
                            folderAttribute.setFlags(0);
                            folderInfo.updateAttributeInModel(context, folderAttribute);
                        }
                    }
                }
            });
        }
    }

    /**
     * Routes count changes. A null or empty list logs an error and stops, which is also what keeps
     * the workspace handler from iterating a null list.
     */
    public final void dispatchNotificationNumChanged(ArrayList<NotificationBadgeItem> changedList) {
        if (changedList == null || changedList.isEmpty()) {
            Logger.errorTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "changedList is empty!");
            return;
        }

        Launcher launcher = Launcher.getInstance();
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "launcher is null ? " + (launcher == null));

        // With a running Launcher, workspace icons are always updated; drawer icons are updated
        // afterwards only when drawer badges are supported.
        if (launcher != null) {
            if (LauncherEnvironmentManager.getInstance().isDrawerBadgeSupported()) {
                handleClassicNotificationNumChanged(changedList);
                handleDrawerNotificationNumChanged(changedList);
            } else {
                handleClassicNotificationNumChanged(changedList);
            }
        } else {
            // Without a Launcher no icons exist, so each valid change is stored in
            // LauncherNotRunUpdateManager together with whether it came from the clone app type.
            LauncherNotRunUpdateManager notRunUpdateManager = LauncherNotRunUpdateManager.getInstance(context);
            for (NotificationBadgeItem changeItem : changedList) {
                ComponentName componentName = changeItem.getComponentName();
                boolean isCloneApp = changeItem.getAppType() == 2;
                int notificationNum = changeItem.getNotificationNum();
                UserHandleCompat user = changeItem.getUser();
                if (componentName == null || user == null) {
                    continue;
                }

                // Items missing a component or user were skipped above, so only complete entries
                // are stored.
                notRunUpdateManager.updateNotificationNum(context, componentName, user, notificationNum,
                            isCloneApp);
                    }
                }
    }

    /**
     * Applies per-app badge switch changes. It stops on an empty list or when no running Launcher
     * exists, then updates matches from both the workspace and, if supported, the drawer.
     */
    public final void handleNotificationSwitchChanged(ArrayList<NotificationBadgeItem> changedList) {
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "handleNotificationSwitchChanged ");
        if (changedList == null || changedList.isEmpty()) {
            Logger.debug(TAG, "changedList is null");
            return;
        }

        final Activity activity = Launcher.getInstance();
        if (activity == null || activity.isFinishing()) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "activity is null");
            return;
        }

        HashMap<ItemIcon, ItemInfo2> updateIcons = new HashMap<ItemIcon, ItemInfo2>();
        ArrayList<AppInfo> matchApps = new ArrayList<AppInfo>();

        // Workspace and drawer matches are combined into one list, so one change can update an
        // app's workspace icon and its drawer icon in the same pass.
        ArrayList<AppInfo> classicMatchApps = getMatchApps(changedList);
        if (classicMatchApps.size() > 0) {
            matchApps.addAll(classicMatchApps);
        }

        if (LauncherEnvironmentManager.getInstance().isDrawerBadgeSupported()) {
            ArrayList<AppInfo> drawerMatchApps = getMatchDrawerApps(changedList);
            if (drawerMatchApps.size() > 0) {
                matchApps.addAll(drawerMatchApps);
            }
        }

        int matchAppsSize = matchApps.size();
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "handleNotificationSwitchChanged appSize :: " + matchAppsSize);
        for (NotificationBadgeItem item : changedList) {
            ComponentName componentName = item.getComponentName();
            final int changedItemType = item.getAppType() == 2 ? 31 : 30;
            Boolean notificationSwitch = item.isSwitchOn();
            UserHandleCompat user = item.getUser();
            Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "componentName: " + componentName + ", user: " + user + ", notificationSwitch: " + notificationSwitch);
            // A null switch value is skipped along with a missing component or user, since the
            // switch is a boxed Boolean.
            if (componentName == null || user == null || notificationSwitch == null) {
                continue;
            }

            for (int i = 0; i < matchAppsSize; i++) {
                AppInfo info = matchApps.get(i);
                ItemAttribute modifyAttribute = info.getAttribute().clone();
                final int itemType = modifyAttribute.getItemType();
                if (itemType != changedItemType) {
                    Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "itemType !=  changedItemType ");
                    continue;
                }
                final ComponentName appComponentName = modifyAttribute.getComponentName();
                if (appComponentName == null || !appComponentName.equals(componentName)) {
                    Logger.warnTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "appComponentName is not equal:  " + appComponentName);
                    continue;
                }
                UserHandleCompat appUser = modifyAttribute.getUser();
                // Users are compared through their underlying user handles rather than through
                // UserHandleCompat equality, and a missing app user or handle skips the match.
                if (appUser == null || appUser.getUserHandle() == null || !appUser.getUserHandle().equals(user.getUserHandle()))
                {
                    Logger.warnTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "appUser is not equal:  " + appUser);
                    continue;
                }
                // The hide flag is the inverse of the switch: switch on gives false (badge shown),
                // switch off gives true.
                modifyAttribute.setHideNotification(!notificationSwitch, 0);
                final ItemIcon itemIcon = info.getItemIcon();

                // An icon-less item with order index -120 gets its attribute updated directly; an
                // icon-less item with any other index fails the AppIcon check below and is left
                // unchanged.
                if (itemIcon == null && info.getOrderIndex() == -120L) {
                    info.updateNotificationAttribute(LauncherApplication.getInstance(), null, modifyAttribute,
                            true);
                } else {
                    // Existing AppIcons redraw with the new switch state, and the containing
                    // origin folder's badge is recomputed from the same attribute.
                    if (itemIcon instanceof AppIcon) {
                        ((AppIcon) itemIcon).refreshNotificationOnSwitch(info, modifyAttribute);
                        updateOriginFolderBadgeCount(itemIcon, modifyAttribute);
                    }
                }
            }

        }
        Logger.debugTagged(TAG, LauncherSpecialConstants.badgeNumBusiness, "updateIcons: " + updateIcons);
    }

    /**
     * Rebinds icons whose info was marked selected because a badge update arrived before the icon
     * existed. It goes through workspace cache items, workspace items, and with drawer badges the
     * all-apps list, suggestions and visible suggestions.
     */
    public void onResumeUpdateAppsBadge() {
        Logger.debug(TAG, "onResumeUpdateAppsBadge");

        // 1. update workspace badge
        VersionedSparseArray<ItemInfo2> itemsCopy = (LauncherModel.getInstance(context))
                .getItemCache();
        for (int i = 0; i < itemsCopy.size(); i++) {
            ItemInfo2 info = itemsCopy.valueAt(i);
            // Selected items still without an icon keep the flag, so a later resume retries them.
            if (info != null && info.isSelected()) {
                ItemIcon itemIcon = info.getItemIcon();
                if (itemIcon != null) {
                    // The flag is cleared before binding so one resume binds each item at most
                    // once.
                    info.setSelected(false);
                    itemIcon.bindInfo(info.getAttribute());
                }
            }
        }
        // 2. update workspace items badge
        VersionedList<ItemInfo2> workspaceItems = LauncherModel.getInstance(LauncherApplication.getInstance())
                .getAllItems();
        for (int i = 0; i < workspaceItems.size(); i++) {
            ItemInfo2 info = workspaceItems.get(i);
            if (info != null && !(info instanceof ShortcutServiceInfo || info instanceof ServiceItemInfo) && info.isSelected()) {
                ItemIcon itemIcon = info.getItemIcon();
                if (itemIcon != null) {
                    info.setSelected(false);
                    itemIcon.bindInfo(info.getAttribute());
                }
            }
        }

        // Drawer steps run only when drawer badges are supported, matching where the drawer
        // handler sets the flag.
        if (LauncherEnvironmentManager.getInstance().isDrawerBadgeSupported()) {
            // 3. update drawer badge
            VersionedList<AppInfo> mAllAppViewItemList = (LauncherModel.getInstance(context))
                    .getAllAppViewItemList();

            for (int i = 0; i < mAllAppViewItemList.size(); i++) {
                AppInfo info = mAllAppViewItemList.get(i);
                // Drawer items need an AppIcon; the flag is cleared even when matchesPresenterInfo
                // says the icon now shows different info and no bind happens.
                if (info != null && info.isSelected()) {
                    ItemIcon itemIcon = info.getItemIcon();
                    if (itemIcon != null && itemIcon instanceof AppIcon) {
                        info.setSelected(false);
                        if (((AppIcon) itemIcon).matchesPresenterInfo(info, info.getAttribute())) {
                        itemIcon.bindInfo(info.getAttribute());
                        }
                    }
                }
            }
            // 4. update suggest item badge
            VersionedList<AppInfo> mSuggestItemList =
                    AllAppSuggestionsManager.getInstance().getAllSuggestionItems();
            for (int i = 0; i < mSuggestItemList.size(); i++) {
                AppInfo info = mSuggestItemList.get(i);
                if (info != null && info.isSelected()) {
                    ItemIcon itemIcon = info.getItemIcon();
                    // Suggestions need an AllAppIcon; the flag is cleared whether or not the bind
                    // ran, but an item whose icon is another class keeps it.
                    if (itemIcon instanceof AllAppIcon) {
                        if (((AllAppIcon) itemIcon).matchesPresenterInfo(info, info.getAttribute())) {
                            itemIcon.bindInfo(info.getAttribute());
                        }
                        info.setSelected(false);
                    }
                }
            }

            // 5. update the current suggest view this time point.
            AllAppSuggestionsView currentWindow =
                    AllAppSuggestionsManager.getInstance().getAllAppSuggestionsView();
            // The on-screen suggestion view is processed with the same rule, covering entries not
            // held in the suggestion list.
            if (currentWindow != null) {
                List<RegularAllAppsList.AdapterItem> currentinfoList =
                        currentWindow.getCurrentInfoList();
                for (RegularAllAppsList.AdapterItem item : currentinfoList) {
                    if (item != null) {
                        AppInfo info = item.getAppInfo();
                        if (info != null && info.isSelected()) {
                            ItemIcon itemIcon = info.getItemIcon();
                            if (itemIcon instanceof AllAppIcon) {
                                if (((AllAppIcon) itemIcon).matchesPresenterInfo(info, info.getAttribute())) {
                                    itemIcon.bindInfo(info.getAttribute());
                                }
                                info.setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the badge text on an origin-folder click icon and the badge of the folder that
     * contains the icon. Null inputs or an icon without info stop it early.
     */
    public final void updateOriginFolderBadgeCount(ItemIcon itemIcon, ItemAttribute attribute) {
        if (itemIcon == null || attribute == null) {
            return;
        }
        if (itemIcon.getInfo() == null) {
            Logger.error(TAG, "refreshOriginFolderNotificationBadge itemIcon.getTitle()" + itemIcon.getTitle());
            return;
        }

        // An OriginFolderClickIcon gets its description refreshed with the attribute's count;
        // other icons skip this step.
        LauncherListener info = itemIcon.getInfo().getItemView();
        if (info instanceof IconItemPresenter) {
            IconItemPresenter presenter = (IconItemPresenter) info;
            if (presenter.getIcon2() instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon descIcon = (OriginFolderClickIcon) presenter.getIcon2();
                descIcon.refreshDescription(attribute.getNotificationNum());
            }
        }

        // Container ids of zero or below are not looked up as folders, so only icons inside a
        // folder refresh a folder badge.
        if (itemIcon.getItemContainer() <= 0) {
            return;
        }

        FolderInfo folderInfo = LauncherModel.getInstance(context).findFolderById(
                    itemIcon.getItemContainer());
        if (folderInfo == null) {
            return;
        }
        OriginFolder originFolder = folderInfo.getOriginFolder();
        if (originFolder == null) {
            return;
        }

        final OriginFolderIcon originFolderIcon = originFolder.getOriginFolderIcon();
        if (originFolderIcon != null) {
            // The refresh is posted to the folder icon rather than run at once, so it happens on
            // the icon's own queue after this call returns.
            originFolderIcon.post(new Runnable() {
                public void run() {
                    originFolderIcon.refreshNotificationBadge();
                }

            });
        }
    }
}
