/*
 * Turns queued app change requests into launcher model updates. handle() reads the change type of
 * a LauncherAppRequest and dispatches it to the add, update, remove, shortcut, profile and suspend
 * handlers. Those handlers scan LauncherModel collections for items matching a package and user,
 * often also the clone user handle. They build cloned ItemAttribute objects with fresh icons,
 * titles and intents and group them by order index into workspace, hotseat, folder, overflow or
 * all-apps targets. Every change reaches the UI only as a LauncherMessage sent through
 * ResponsibilityChainManager, sometimes delayed or split into pages. The add, update and remove
 * handlers return early while the environment is loading, and the drawer update path waits for the
 * load to end when the all-apps list is still empty.
 */
package app.launcher.appchange;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;

import launcher.appflag.AppActivateFlagManager;
import launcher.shortcut.ShortcutAuthority;
import callback.ItemRemoveCallback;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.AppChangedHandleQueue;
import app.childmode.ChildAppOpenManager;
import app.clone.CloneAppChangedManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;
import launcher.easytransfer.EasyTransferManager;
import filter.AppFilterManager;
import foldername.FolderNameManager;
import icon.IconProcessUtil;
import app.iconcache.IconCache;
import app.launcher.debug.LazyLoadManager;
import log2.Logger;
import launcher.message.AddIconRequest;
import launcher.message.AppListMessage;
import launcher.message.HashMessage;
import launcher.message.ItemCollectionMessage;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import app.launcher.LauncherModel;
import app.lormera.LauncherAppRequest;
import profile.UserProfileRepository;
import app.servicecard.ServiceItemInfo;
import sysutil.SystemServices;
import app.shortcut.ShortcutLoader;
import app.theme.ThemeUtils;
import launcher.transition.DrawableAnimProps;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import app.workspace.MorphIconPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the queue's ChangedHandler contract: handle() scans the model itself and leaves every
 * view change to the messages it sends and the runnables it posts to launcher handlers.
 */
public class LauncherAppChangedHandler implements AppChangedHandleQueue.ChangedHandler {
    private static final String TAG = "LauncherAppChangedHandler";
    /**
     * Context given at construction and used for model lookups, icon redrawing, installer checks
     * and install-id queries; initActivityAttributeMessage returns a bare attribute when it is
     * null.
     */
    public Context context;
    /**
     * Set to 0 by the constructor; nothing in this class changes it afterwards, and getType
     * returns it to the queue.
     */
    public int type;

    public LauncherAppChangedHandler(Context context) {
        this.context = context;
        this.type = 0;
    }

    /**
     * Refreshes the workspace screens at once; Launcher.getInstance() and its workspace are
     * dereferenced without checks, so call it only while the launcher instance and its workspace
     * exist.
     */
    public static void refreshWorkspace() {
        Launcher.getInstance().getWorkspace().getPresenter().refreshScreens(false);
    }

    public static void postRefreshWorkspace() {
        // Defers refreshWorkspace onto the launcher handler through
        // DrawableAnimProps.postAsyncMessage; handleAppAdd installs this as the settings callback
        // when the launcher has not been resumed yet.
        DrawableAnimProps.postAsyncMessage(Launcher.getInstance().getHandler(), () -> refreshWorkspace());
    }

    /**
     * Decides whether an item's intent points at the same shortcut as shortcutIntent. A missing
     * component on the shortcut side is never a match, and differing components match only for the
     * camera packet activity/shortcut pair. Data URIs are compared as strings only when both
     * intents carry one, and the shortcut_id extra must be equal unless the item has none.
     * Example: an item intent with component C and shortcut_id "a" against a shortcut intent with
     * component C and "b" gives false; a null item intent gives true whenever the shortcut intent
     * has a component.
     */
    public static boolean equalsIntentAtLeastO(Intent itemIntent, Intent shortcutIntent) {
        if (shortcutIntent.getComponent() == null) {
            Logger.debug(TAG, "intent2 component is null");
            return false;
        }
        if (itemIntent != null && itemIntent.getComponent() != null
                && !itemIntent.getComponent().equals(shortcutIntent.getComponent())) {
            // Special case: an item launching cameraPacketActivity counts as the same entry as a
            // shortcut targeting cameraPacketShortcutActivity, even though the components differ.
            if (LauncherSpecialConstants.cameraPacketActivity.equals(itemIntent.getComponent())
                    && LauncherSpecialConstants.cameraPacketShortcutActivity.equals(shortcutIntent.getComponent())) {
                Logger.debug(TAG, "equalsIntentAtLeastO. component is bubblet shortcut.");
                return true;
            }
            return false;
        }
        // A data mismatch rules the pair out only when both sides have data; if either side has
        // none, this check is passed over and only shortcut_id remains.
        if (itemIntent != null && itemIntent.getData() != null && shortcutIntent.getData() != null
                && !itemIntent.getData().toString().equals(shortcutIntent.getData().toString())) {
            Logger.debugDisabled(TAG, "data not equal");
            return false;
        }
        String itemShortcutId;
        if (itemIntent != null) {
            itemShortcutId = itemIntent.getStringExtra("shortcut_id");
        } else {
            itemShortcutId = null;
        }
        String shortcutId = shortcutIntent.getStringExtra("shortcut_id");
        // A null item shortcut_id, including the case of a null item intent, accepts any shortcut
        // id, so the match then rests on component and data alone.
        return itemShortcutId == null || itemShortcutId.equals(shortcutId);
    }

    /**
     * Returns true when componentName appears in changedActivityInfos; otherwise it asks
     * PackageManager for MAIN/LAUNCHER activities of the component's package. The fallback
     * succeeds when the package has any launchable activity, even one with a different class. So
     * false comes back only when the package has no launcher activity at all for the query.
     */
    public static boolean findActivity(
            List<LauncherActivityInfo> changedActivityInfos, ComponentName componentName) {
        for (LauncherActivityInfo info : changedActivityInfos) {
            if (info.getComponentName().equals(componentName)) {
                return true;
            }
        }
        // queryIntentActivities with flags 0, narrowed by setPackage; only whether the resolved
        // list is empty matters, its entries are not compared with componentName.
        PackageManager pm = SystemServices.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(componentName.getPackageName());
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        Logger.debug(TAG, "findActivity list - = " + apps.size());
        if (!apps.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 删除所有app列表里对应包名的icons
     *
     * @param launcherPackageName 包名
     * @param launcherUser        用户
     * @param deleteIcons         是否走删除动画
     */
    public final void handleRemoveAllappView(String launcherPackageName, UserHandleCompat launcherUser, boolean deleteIcons) {
        Logger.debug(TAG, "handleRemoveAllappView");
        // Uses the model singleton obtained from the application instance rather than the
        // handler's context, and reads its all-app view list.
        LauncherModel launcherModel = LauncherModel.getInstance(
                LauncherApplication.getInstance());
        VersionedList<com.evmerel.launcher2.data.info.AppInfo> allAppInfos = launcherModel.getAllAppViewItemList();
        ArrayList<ItemInfo2> deleteItems = new ArrayList<ItemInfo2>();
        for (int j = 0; j < allAppInfos.size(); j++) {
            com.evmerel.launcher2.data.info.AppInfo itemInfo = (com.evmerel.launcher2.data.info.AppInfo) allAppInfos.get(j);
            if (itemInfo != null) {
                // Every scanned item whose attribute count is 1 has its new-installed flag
                // removed, whatever its package or user; this happens before the package filter
                // below.
                if (itemInfo.getAttributeCount() == 1) {
                    AppActivateFlagManager.getInstance().removeNewInstalledApp(itemInfo.getComponent2());
                }

                // Only items of the given package, the exact given user and type 30 are collected;
                // items under the clone user handle are not matched here, unlike the workspace
                // scan in handleAppRemove.
                if (launcherPackageName.equals(itemInfo.getPackageName3())
                        && launcherUser.equals(itemInfo.getAttribute().getUser())
                        && itemInfo.getType() == 30) {
                    Logger.debug(TAG, "find info on allApps to be remove: " + itemInfo);
                    deleteItems.add(itemInfo);
                }
            }
        }
        if (!deleteItems.isEmpty()) {
            // One code-23 AppListMessage to ALLAPPS carries every match, and deleteIcons decides
            // whether removal is animated; with no match nothing is sent.
            AppListMessage allAppsMessage = new AppListMessage(23, LauncherMessage.Target.ALLAPPS);
            Logger.debug(TAG, "find info on allApps to be remove: " + "!deleteIcons.isEmpty()");
            allAppsMessage.setItemList(deleteItems);
            allAppsMessage.setDeleteAnim(deleteIcons);
            allAppsMessage.setCaller("handleAppRemove-4");
            ResponsibilityChainManager.getInstance().sendRequest(allAppsMessage);
        }
    }

    /**
     * 删除更多页对应的应用列表中的图标
     */
    public final void handleRemoveOverFlowView(String launcherPackageName, UserHandleCompat launcherUser, boolean deleteIcons) {
        // Same scan as handleRemoveAllappView, but over the model's pending app items and with the
        // removal message aimed at the OVERFLOW target.
        VersionedList<ItemInfo2> overFlowItems = LauncherModel.getInstance(LauncherApplication.getInstance()).getPendingAppItems();
        Logger.debug(TAG, "handleRemoveOverFlowView overFlowItems size:" + overFlowItems.size());
        ArrayList<ItemInfo2> deleteItems = new ArrayList<ItemInfo2>();
        for (int j = 0; j < overFlowItems.size(); j++) {
            ItemInfo2 itemInfo = overFlowItems.get(j);
            if (itemInfo != null) {
                // The new-installed flag is cleared for each item of this list with attribute
                // count 1, before and regardless of the package check.
                if (itemInfo.getAttributeCount() == 1) {
                    AppActivateFlagManager.getInstance().removeNewInstalledApp(itemInfo.getComponent2());
                }

                // Matches require the same package, the exact given user and type 30; clone user
                // items are left alone.
                if (launcherPackageName.equals(itemInfo.getPackageName3())
                        && launcherUser.equals(itemInfo.getAttribute().getUser())
                        && itemInfo.getType() == 30) {
                    Logger.debug(TAG, "handleRemoveOverFlowView find overflow info to be remove: " +
                            itemInfo);
                    deleteItems.add(itemInfo);
                }
            }
        }
        if (!deleteItems.isEmpty()) {
            AppListMessage overFlowMessage = new AppListMessage(23, LauncherMessage.Target.OVERFLOW);
            Logger.debug(TAG, "handleRemoveOverFlowView send overflow info to be removed");
            overFlowMessage.setItemList(deleteItems);
            overFlowMessage.setDeleteAnim(deleteIcons);
            overFlowMessage.setCaller("handleRemoveOverFlowView");
            ResponsibilityChainManager.getInstance().sendRequest(overFlowMessage);
        }
    }

    /**
     * 删除与intent匹配的快捷方式图标
     */
    public final void handleShortcutRemove(Intent intent) {
        Logger.debug(TAG, "handleShortcutRemove, intent: " + intent);
        // A null intent returns before any model access, so no state is changed.
        if (intent == null) {
            return;
        }
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        ArrayList<ItemInfo2> shortcutsRemoveItems = new ArrayList<>();

        // Every widget cell is compared against the removed shortcut intent; matched items are
        // given state 1 before the removal message is built and sent.
        VersionedList<ShortcutItemInfo> allAppShortcuts = launcherModel.getWidgetCells();
        Logger.debug(TAG, "allAppShortcuts: " + allAppShortcuts.size());
        int size = allAppShortcuts.size();
        for (int i = 0; i < size; i++) {
            // The cast assumes each entry is a ShortcutItemInfo; null entries are skipped.
            ShortcutItemInfo itemInfo = (ShortcutItemInfo) allAppShortcuts.get(i);
            if (null != itemInfo) {
                Logger.debug(TAG, "shortcut componentName: " + itemInfo.getAttribute().getComponentName());
                // The item's own intent is the first argument, so an item without a shortcut_id
                // extra matches any shortcut of the same component and data.
                if (equalsIntentAtLeastO(itemInfo.getAttribute().getIntent(), intent)) {
                    shortcutsRemoveItems.add(itemInfo);
                    itemInfo.setState(1);
                } else {
                    Logger.debug(TAG, "the intent is not equal !");
                }
            }
        }

        // The message targets ALL and carries only the matched items; with no match it is built
        // but never sent.
        AppListMessage allAppsMessage = new AppListMessage(23, LauncherMessage.Target.ALL);
        if (!shortcutsRemoveItems.isEmpty()) {
            allAppsMessage.setItemList(shortcutsRemoveItems);
            ResponsibilityChainManager.getInstance().sendRequest(allAppsMessage);
        }
    }

    /**
     * 更新快捷方式图标
     */
    public final void handleShortcutUpdate(String packageName, UserHandleCompat user) {
        Logger.debug(TAG, "handleShortcutUpdate, packageName: " + packageName + ", user: " + user);
        // An empty package or null user returns before tracing starts, so beginTrace and endTrace
        // stay paired on every other path.
        if (TextUtils.isEmpty(packageName) || user == null) {
            return;
        }
        TraceHelper.beginTrace("handleShortcutUpdate-" + packageName);
        // Matches are collected per destination: workspace and hotseat maps, folder maps keyed by
        // order index, and an overflow map. Each maps the new attribute to the existing item it
        // replaces.
        HashMap<ItemAttribute, ItemInfo2> workspaceItems = new HashMap<>();
        HashMap<ItemAttribute, ItemInfo2> hotseatItems = new HashMap<>();
        HashMap<Long, HashMap<ItemAttribute, ItemInfo2>> folderItems = new HashMap<>();
        HashMap<ItemAttribute, ItemInfo2> overFlowUpdateIcons = new HashMap<>();
        // The widget cells list supplies the candidate items; it is walked once for every shortcut
        // the package reports.
        VersionedList<ShortcutItemInfo> launcherItems = LauncherModel.getInstance(context).getWidgetCells();

        // Current shortcuts of the package for this user, queried through ShortcutLoader; each is
        // matched against existing items by package and intent.
        List<ShortcutInfoCompat> shortcutInfoList = ShortcutLoader.getInstance(context).queryPackageShortcuts(packageName, user.getUserHandle());
        for (ShortcutInfoCompat shortcutInfo : shortcutInfoList) {
            Intent shortcutIntent = shortcutInfo.createDeepShortcutIntent();
            CharSequence title = shortcutInfo.getLongLabel();
            Drawable drawable = null;
            // Set only for shortcuts whose activity is cameraPacketShortcutActivity; it later
            // switches the matched item's intent and component to the new deep shortcut.
            ComponentName bubbletComponentName = null;
            if (shortcutInfo.getActivity() != null
                    && LauncherSpecialConstants.cameraPacketShortcutActivity.equals(shortcutInfo.getActivity())) {
                bubbletComponentName = shortcutInfo.getActivity();
                Logger.error(TAG, "handleShortcutUpdate. bubbletComponentName " + bubbletComponentName);
            }
            Logger.debugDisabled(TAG, "getLongLabel:" + title);
            // Title fallback: the long label, then the short label, then getTitle() when the short
            // label is empty or only whitespace. Example: a long label "" and a short label "  "
            // leave getTitle() as the title.
            if (TextUtils.isEmpty(title)) {
                title = shortcutInfo.getShortLabel();
                Logger.debugDisabled(TAG, "getShortLabel:" + title);
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.toString().trim())) {
                    title = shortcutInfo.getTitle();
                }
            }

            // The icon is fetched at the launcher's icon density; a SecurityException or any other
            // exception is logged and leaves the drawable null.
            try {
                drawable = SystemServices.getLauncherApps().getShortcutIconDrawable(
                        shortcutInfo.getShortcutInfo(), LauncherEnvironmentManager.getIconDensity());
            } catch (SecurityException e) {
                Logger.errorWithThrowable(TAG, "getShortcutIconDrawable  SecurityException", e);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getShortcutIconDrawable  Exception", e);
            }
            // A shortcut without an icon is skipped entirely, so the items it would match keep
            // their old icon and title.
            if (drawable == null) {
                Logger.error(TAG, "shortcut icon is null");
                continue;
            }

            Logger.debugDisabled(TAG, "originalTitle:" + title +
                    ",density:" + LauncherEnvironmentManager.getIconDensity() +"shortcutIntent: " + shortcutIntent);
            // Walks the list from the end; only items reporting isShortcutFolder() are candidates
            // for this shortcut.
            for (int i = launcherItems.size() - 1; i >= 0; i--) {
                ShortcutItemInfo itemInfo = launcherItems.get(i);
                if (itemInfo != null && (itemInfo.isShortcutFolder())) {
                    // Both the package and equalsIntentAtLeastO, with the item intent first, must
                    // match; otherwise the item is left alone for this shortcut.
                    if (!(packageName.equals(itemInfo.getPackageName3())
                            && equalsIntentAtLeastO(itemInfo.getAttribute().getIntent(), shortcutIntent))) {
                        continue;
                    }
                    Logger.debugDisabled(TAG, "update shortcutInfo: " + itemInfo);
                    Bitmap iconBitmap;
                    // Negative order indexes other than -100 take this branch. For the package of
                    // appGroupLaunchActivity the drawable is converted as is. Otherwise
                    // redrawDefaultIcon is used, and if the bitmap is not valid the default icon
                    // replaces both drawable and bitmap.
                    if (itemInfo.getOrderIndex() != -100L && itemInfo.getOrderIndex() < 0L) {
                        if (LauncherSpecialConstants.appGroupLaunchActivity.getPackageName().equals(packageName)) {
                            iconBitmap = IconProcessUtil.drawableToBitmap(drawable);
                        } else {
                            iconBitmap = IconProcessUtil.redrawDefaultIcon(context, drawable);
                            if (!IconProcessUtil.isBitmapValid(iconBitmap)) {
                                drawable = IconCache.getDefaultIcon();
                                iconBitmap = IconProcessUtil.redrawDefaultIcon(context, drawable);
                            }
                        }
                    } else {
                        // Order index -100 and non-negative indexes go through redrawDefaultIcon
                        // with the same default-icon fallback. The drawable variable is shared
                        // across the inner loop, so a fallback also changes the drawable used for
                        // later items matching this shortcut.
                        iconBitmap = IconProcessUtil.redrawDefaultIcon(context, drawable);
                        if (!IconProcessUtil.isBitmapValid(iconBitmap)) {
                            drawable = IconCache.getDefaultIcon();
                            iconBitmap = IconProcessUtil.redrawDefaultIcon(context, drawable);
                        }
                    }
                    // Type 41 items get the clone badge; the status passed is 3 when the theme
                    // check is true, and MorphIconPresenter.sDefaultIconStatus otherwise.
                    if (itemInfo.getType() == 41) {
                        iconBitmap = CloneAppManager.getInstance().badgeCloneIcon(LauncherApplication.getInstance(), iconBitmap,
                                ThemeUtils.isOriginOsTheme() ? 3 : MorphIconPresenter.sDefaultIconStatus);
                    }
                    // The existing attribute is cloned, and only the copy takes the new icon,
                    // drawable and title; the item's own attribute is not modified here.
                    ItemAttribute itemAttribute = itemInfo.getAttribute().clone();
                    itemAttribute.setIconBitmap2(iconBitmap);
                    itemAttribute.setIconDrawable(drawable);
                    // Only for the camera packet shortcut: the copy's intent and component switch
                    // to the freshly built deep shortcut intent and its activity.
                    if (LauncherSpecialConstants.cameraPacketShortcutActivity.equals(bubbletComponentName)) {
                        itemAttribute.setIntent(shortcutIntent);
                        itemAttribute.setComponentName(bubbletComponentName);
                    }
                    // Type 41 items take the clone form of the title; others take the fallback
                    // title unchanged.
                    if (itemInfo.getType() == 41) {
                        itemAttribute.setTitle(CloneAppManager.getInstance().getCloneTitle(title));
                    } else {
                        itemAttribute.setTitle(title);
                    }

                    // 按图标所在的容器分类
                    if (itemInfo.getOrderIndex() == -100L) {
                        workspaceItems.put(itemAttribute, itemInfo);
                    } else if (itemInfo.getOrderIndex() == -101L) {
                        hotseatItems.put(itemAttribute, itemInfo);
                    } else if (itemInfo.getOrderIndex() >= 0) {
                        // Folder items are grouped per order index value. The inner map is created
                        // the first time an index is seen, and each inner map later becomes its
                        // own folder message.
                        HashMap<ItemAttribute, ItemInfo2> folder = folderItems.get(itemInfo.getOrderIndex());
                        if (folder != null) {
                            folder.put(itemAttribute, itemInfo);
                        } else {
                            HashMap<ItemAttribute, ItemInfo2> folderTmp = new HashMap<>();
                            folderTmp.put(itemAttribute, itemInfo);
                            folderItems.put(itemInfo.getOrderIndex(), folderTmp);
                        }
                    } else if (itemInfo.getOrderIndex() == -107L) {
                        overFlowUpdateIcons.put(itemAttribute, itemInfo);
                    }
                }
            }
        }

        // Workspace updates go through sendItemsInPages, so more than six matched items are split
        // across several messages.
        if (!workspaceItems.isEmpty()) {
            Logger.debugDisabled(TAG, "update  workspace shortcutInfo size: " + workspaceItems.size());
            sendItemsInPages(workspaceItems, LauncherMessage.Target.WORKSPACE);
        }

        //更新hotseat图标和标题
        if (!hotseatItems.isEmpty()) {
            Logger.debugDisabled(TAG, "update  hotseat shortcutInfo size: " + hotseatItems.size());
            // Hotseat updates go as one code-22 HashMessage, whatever their number.
            HashMessage hotseatMessage = new HashMessage(22, LauncherMessage.Target.HOTSEAT);
            hotseatMessage.setItemMap(hotseatItems);
            ResponsibilityChainManager.getInstance().sendRequest(hotseatMessage);
        }

        // Each folder group is sent separately, with a one-second delay, by
        // handleFolderShortcutUpdate.
        if (!folderItems.isEmpty()) {
            handleFolderShortcutUpdate(folderItems);
        }

        //更新更多页图标
        if (!overFlowUpdateIcons.isEmpty()) {
            // Overflow updates, like the hotseat ones, go in a single code-22 message.
            Logger.debugDisabled(TAG, "update  overFlowUpdateIcons shortcutInfo size: " + overFlowUpdateIcons.size());
            HashMessage overFlowMessage = new HashMessage(22, LauncherMessage.Target.OVERFLOW);
            overFlowMessage.setItemMap(overFlowUpdateIcons);
            ResponsibilityChainManager.getInstance().sendRequest(overFlowMessage);
        }
        // Closes the trace opened after the argument check; every path past that check reaches
        // this line.
        TraceHelper.endTrace();
    }


    /**
     * 初始化message对象，做app的添加
     *
     * @param changedActivityInfo
     * @param user
     * @param hiddenFlag          为true时设为隐藏
     * @return
     */
    public final ItemAttribute initActivityAttributeMessage(LauncherActivityInfo changedActivityInfo,
                                                       UserHandleCompat user, boolean hiddenFlag) {
        // A fresh attribute is returned even on bad input, so callers never get null. With a null
        // activity info, user or context it holds no component, title, intent or icon.
        ItemAttribute itemAttribute = new ItemAttribute();
        if (changedActivityInfo == null || user == null || context == null) {
            Logger.warn(TAG, "intActivityAttributeMessage but LauncherActivityInfo is null.");
            return itemAttribute;
        }

        ComponentName componentName = changedActivityInfo.getComponentName();
        itemAttribute.setComponentName(componentName);
        itemAttribute.setTitle(changedActivityInfo.getLabel());
        // An empty label falls back to the package name; if the package name is empty too, the
        // empty label stays as the title.
        if (TextUtils.isEmpty(changedActivityInfo.getLabel()) && null != componentName) {
            Logger.error(TAG, "initActivityAttributeMessage: title is empty or whitespace!");
            String packageName = componentName.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                itemAttribute.setTitle(packageName);
            }
        }
        itemAttribute.setExtraValue(changedActivityInfo.getFirstInstallTime());   //返回的是毫秒级
        // For STK packages the title becomes LauncherUtilities.getStkAppName for the activity
        // class, but only when that name is non-empty.
        if (LauncherSpecialConstants.isStkPackage(
                changedActivityInfo.getComponentName().getPackageName())) {
            String stkTitle = LauncherUtilities.getStkAppName(context,
                    changedActivityInfo.getComponentName().getClassName());
            if (!TextUtils.isEmpty(stkTitle)) {
                itemAttribute.setTitle(stkTitle);
            }
        }

        // The launch intent is built from the component, and the user is stored next to it; later
        // lookups compare items by both.
        itemAttribute.setIntent(
                com.evmerel.launcher2.data.info.AppInfo.createLaunchIntent(componentName));
        itemAttribute.setUser(user);
        Bitmap iconBitmap;
        // The two app store activities named in SmartShowIconManager use the badged icon at
        // launcher density, redrawn by redrawDefaultIcon. All others go through redrawIcon with
        // package, class and getIcon(0).
        if (SmartShowIconManager.appStoreAppActivity.equals(changedActivityInfo.getComponentName())
                || SmartShowIconManager.appStoreGameActivity.equals(changedActivityInfo.getComponentName())) {
            Drawable icon = changedActivityInfo.getBadgedIcon(LauncherEnvironmentManager.getIconDensity());
            iconBitmap = IconProcessUtil.redrawDefaultIcon(context, icon);
        } else {
            iconBitmap= IconProcessUtil.redrawIcon(context, componentName.getPackageName(),
                    componentName.getClassName(), changedActivityInfo.getIcon(0));
        }
        itemAttribute.setIconBitmap2(iconBitmap);
        // Type 30 by default. Under the clone user it becomes 31 and the title is set to the clone
        // form of the raw label, which overrides the STK title and the package-name fallback.
        itemAttribute.setItemType(30);
        if (CloneAppManager.getInstance().isCloneUser(context, user)) {
            itemAttribute.setItemType(31);
            itemAttribute.setTitle(CloneAppManager.getInstance().getCloneTitle(changedActivityInfo.getLabel()));
        }
        // The activate flag is 1 unless the installer package equals the fixed name compared here;
        // hiddenFlag then forces it to 0 in every case.
        if (!"com.vivo.easyshare".equals(AppActivateFlagManager.getInstallerPackageName(context, componentName.getPackageName()))) {
            itemAttribute.setActivateFlag(1);
        } else {
            itemAttribute.setActivateFlag(0);
        }
        if (hiddenFlag) {
            itemAttribute.setActivateFlag(0);
        }

        // The classification from FolderNameManager is stored only when one is known for the
        // package; otherwise the attribute keeps its default.
        if (componentName.getPackageName() != null) {
            String packageName = FolderNameManager.getInstance().getClassification(componentName.getPackageName());
            if (packageName != null) {
                itemAttribute.setAppClassification(packageName);
            }
        }

        if (componentName.getPackageName() != null) {
            // Shortcut permission is looked up per package from ShortcutAuthority and stored on
            // the attribute for later shortcut handling.
            int shortcutPermission = ShortcutAuthority.getInstance().getPermission(
                    componentName.getPackageName());
            Logger.debug(TAG, "initActivityAttributeMessage permission =" + shortcutPermission);
            itemAttribute.setShortcutPermission(shortcutPermission);
        }
        return itemAttribute;
    }

    /**
     * Forces a refresh of component group icons for the camera package. It acts only when the
     * package is the camera package and exactly one activity matched. Each component group
     * containing the package is then routed by order index: -100 to WORKSPACE, non-negative to
     * FOLDER, -107 to OVERFLOW, and others dropped. Returns true if at least one code-59 message
     * went out, which makes handleAppUpdate stop early. Example: camera with two matched
     * activities returns false and sends nothing.
     */
    public boolean handleComponentIconUpdate(String packageName, UserHandleCompat user, List<LauncherActivityInfo> matches){
        boolean updateComponentIcons = false;
        int matchSize = 0;
        // A null list counts as zero matches, which can never satisfy the single-match rule below.
        if (matches != null) {
            matchSize = matches.size();
        }
        ArrayList<ItemInfo2> workspaceComponentUpdateIcons = new ArrayList<>();
        ArrayList<ItemInfo2> folderComponentUpdateIcons = new ArrayList<>();
        ArrayList<ItemInfo2> overFlowComponentUpdateIcons = new ArrayList<>();
        LauncherModel mLauncherModel = LauncherModel.getInstance(context);
        VersionedSparseArray<ComponentGroupInfo> componentItems = mLauncherModel.getComponentItems();

        if (("com.android.camera".equals(packageName)) && matchSize == 1) {
            // Groups are picked by whether they contain the package as a key.
            ArrayList<ComponentGroupInfo> componentGroupInfos = findComponentInfos(componentItems, packageName, user);

            Iterator<ComponentGroupInfo> iterator = componentGroupInfos.iterator();
            while(iterator.hasNext()){
                ItemInfo2 info2 = iterator.next();
                Logger.debug(TAG, "find component info need to replace: " + info2);
                if (info2.getOrderIndex() == -100L) {
                    workspaceComponentUpdateIcons.add(info2);
                } else if (info2.getOrderIndex() >= 0) {
                    folderComponentUpdateIcons.add(info2);
                } else if (info2.getOrderIndex() == -107L) {
                    overFlowComponentUpdateIcons.add(info2);
                }
            }

        }

        if (!workspaceComponentUpdateIcons.isEmpty()) {
            ItemCollectionMessage itemCollectionMessage = new ItemCollectionMessage(59,
                    LauncherMessage.Target.WORKSPACE);
            itemCollectionMessage.setComponentItems(workspaceComponentUpdateIcons);
            itemCollectionMessage.setSource(packageName);
            // Every component message carries the package as source and forceUpdate set to true;
            // the other two targets below follow the same pattern.
            itemCollectionMessage.setForceUpdate(true);
            itemCollectionMessage.setCaller("handleAppUpdate-componentIcon in workspace update");
            ResponsibilityChainManager.getInstance().sendRequest(itemCollectionMessage);
            updateComponentIcons = true;
        }

        if (!folderComponentUpdateIcons.isEmpty()) {
            ItemCollectionMessage itemCollectionMessage = new ItemCollectionMessage(59,
                    LauncherMessage.Target.FOLDER);
            itemCollectionMessage.setComponentItems(folderComponentUpdateIcons);
            itemCollectionMessage.setSource(packageName);
            itemCollectionMessage.setForceUpdate(true);
            itemCollectionMessage.setCaller("handleAppUpdate-componentIcon in folder update");
            ResponsibilityChainManager.getInstance().sendRequest(itemCollectionMessage);
            updateComponentIcons = true;
        }

        if (!overFlowComponentUpdateIcons.isEmpty()) {
            ItemCollectionMessage itemCollectionMessage = new ItemCollectionMessage(59,
                    LauncherMessage.Target.OVERFLOW);
            itemCollectionMessage.setComponentItems(overFlowComponentUpdateIcons);
            itemCollectionMessage.setSource(packageName);
            itemCollectionMessage.setForceUpdate(true);
            itemCollectionMessage.setCaller("handleAppUpdate-componentIcon in overFlow update");
            ResponsibilityChainManager.getInstance().sendRequest(itemCollectionMessage);
            updateComponentIcons = true;
        }

        return updateComponentIcons;
    }

    /**
     * Handles change types 10 and 11 from handle(), where isDisabled is true only for 10. It
     * rebuilds attributes for the package's items and sends them in one code-22 message to ALL. A
     * null package or user returns at once.
     */
    public void updatePackageSuspendFlag(String packageName, UserHandleCompat user, boolean isDisabled) {
        if (packageName == null || user == null) {
            return;
        }

        // Targets are looked up in the all-app item list, while the app items list below decides
        // which packages and types are looked up.
        ArrayList<ItemInfo2> iconsInModel = LauncherModel.getInstance(context).getAllAppItemList();
        HashMap<ItemAttribute, ItemInfo2> workspaceUpdateIcons = new HashMap<>();

        VersionedList<com.evmerel.launcher2.data.info.AppInfo> allInfos = LauncherModel.getInstance(context).getAppItems();
        Logger.debug(TAG, "updatePackageSuspendFlag: packageName = " + packageName + " user = "
                          + user + "; isDisabled = " + isDisabled);
        // Walks app items from the end. For each item of the package, the first all-app item of
        // that package for the right user becomes the target, so several app items of one package
        // resolve to the same target.
        for (int i = allInfos.size() - 1; i >= 0; i--) {
            ItemInfo2 info = allInfos.get(i);
            if (info != null && info.getPackageName3().equals(packageName)) {
                if (info.getAttribute().getUser().equals(user) && info.getAttribute().getUser().equals(
                        CloneAppManager.getInstance().getCloneUserHandle())) {
                    continue;
                }
                if (info.getType() != 30 || info.getType() != 31) {
                    ItemInfo2 targetInfo;
                    // Type 31 items are looked up under the clone user handle; all others use the
                    // given user.
                    if(info.getType() == 31){
                        targetInfo = findItemByPackage(iconsInModel, packageName, CloneAppManager.getInstance().getCloneUserHandle());
                    } else {
                        targetInfo = findItemByPackage(iconsInModel, packageName, user);
                    }
                    if (targetInfo instanceof com.evmerel.launcher2.data.info.AppInfo) {
                        com.evmerel.launcher2.data.info.AppInfo appInfo = (com.evmerel.launcher2.data.info.AppInfo) targetInfo;
                        // Clone of the target's attribute, with the cached bitmap from
                        // IconManager, its own component, a rebuilt launch intent and its current
                        // title.
                        ItemAttribute attr = appInfo.getAttribute().clone();
                        attr.setIconBitmap2(IconManager.getInstance().getBitmap(appInfo));
                        attr.setComponentName(appInfo.getAttribute().getComponentName());
                        attr.setIntent(com.evmerel.launcher2.data.info.AppInfo.createLaunchIntent(appInfo.getAttribute().getComponentName()));
                        attr.setTitle(appInfo.getTitle());

                        // For the CTS user, expandable and order index follow profile availability
                        // (true with 1 or false with 0), and isDisabled is not used. For other
                        // users expandable mirrors isDisabled and the order index is kept.
                        UserHandleCompat ctsUserHandle = CtsUserManager.getInstance().getCtsUser();
                        if (ctsUserHandle != null && user.getUserHandle() == ctsUserHandle.getUserHandle()) {
                            boolean available = UserProfileRepository.getInstance(context).isUserAvailable(user);
                            attr.setExpandable(available);
                            attr.setOrderIndex(available?1:0);
                        } else {
                            attr.setExpandable(isDisabled);
                            attr.setOrderIndex(appInfo.getAttribute().getOrderIndex());
                        }
                        workspaceUpdateIcons.put(attr, targetInfo);
                    }
                }
            }
        }

        Logger.debug(TAG, "workspaceUpdateIcons " + workspaceUpdateIcons.size());
        if (!workspaceUpdateIcons.isEmpty()) {
            HashMessage hashMessage = new HashMessage(22, LauncherMessage.Target.ALL);
            hashMessage.setItemMap(workspaceUpdateIcons);
            hashMessage.setCaller("updatePackageSuspendFlag");
            ResponsibilityChainManager.getInstance().sendRequest(hashMessage);
        }
    }

    /**
     * Sends one code-22 HashMessage to FOLDER per folder group, each delayed by 1000 ms. The order
     * across folders follows HashMap iteration and is not fixed.
     */
    public final void handleFolderShortcutUpdate(HashMap<Long, HashMap<ItemAttribute, ItemInfo2>> folderUpdateIcons) {
        for (HashMap.Entry<Long, HashMap<ItemAttribute, ItemInfo2>> entry : folderUpdateIcons.entrySet()) {
            HashMessage folderMessage = new HashMessage(22, LauncherMessage.Target.FOLDER);
            folderMessage.setItemMap(entry.getValue());
            ResponsibilityChainManager.getInstance().sendRequestDelayed(folderMessage, 1000);
        }
    }

    /**
     * 每6个图标分一页依次发送
     *
     * @param workspaceItems
     */
    public final void sendItemsInPages(HashMap<ItemAttribute, ItemInfo2> workspaceItems, LauncherMessage.Target target) {
        // Above six items the map is split into pages of at most six, all drawn from one shared
        // entry iterator so each entry is sent exactly once. Example: 14 items give totalPage =
        // ceil(14 / 6.0) = 3, with pages of 6, 6 and 2 entries. Six or fewer go as a single
        // message holding the caller's own map.
        if (workspaceItems.size() > 6) {
            //判断当前有效数据共有多少页
            int totalPage = (int) Math.ceil(workspaceItems.size() / 6.0);
            HashMap<ItemAttribute, ItemInfo2> pagedWorkspaceItems = new HashMap<>();
            Iterator<Map.Entry<ItemAttribute, ItemInfo2>> iterator = workspaceItems.entrySet().iterator();
            for (int pageIndex = 0; pageIndex < totalPage; pageIndex++) {
                HashMap<ItemAttribute, ItemInfo2> pagedWorkspaceItems2 = new HashMap<>();
                HashMessage workspaceMessage = new HashMessage(
                        22,
                        target);
                // k counts this page's entries from pageIndex*6 towards (pageIndex+1)*6, so the
                // shared iterator advances at most six times per page and the next page resumes
                // where this one stopped.
                int k = pageIndex * 6;
                while (iterator.hasNext() && k < (pageIndex + 1) * 6 && k < workspaceItems.size()) {
                    k++;
                    Map.Entry<ItemAttribute, ItemInfo2> entry = iterator.next();
                    pagedWorkspaceItems2.put(entry.getKey(), entry.getValue());
                }
                workspaceMessage.setItemMap(pagedWorkspaceItems2);
                ResponsibilityChainManager.getInstance().sendRequest(workspaceMessage);
            }
        } else {
            HashMessage workspaceMessage = new HashMessage(22, target);
            workspaceMessage.setItemMap(workspaceItems);
            ResponsibilityChainManager.getInstance().sendRequest(workspaceMessage);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void handle(AppChangedHandleQueue.ChangedRequest request) {
        // Requests are dropped while no Launcher instance exists, and anything that is not a
        // LauncherAppRequest is ignored.
        if (Launcher.getInstance() == null) {
            Logger.debug(TAG, "handleChangeRequest launcher activity is null.");
            return;
        }

        if (request instanceof LauncherAppRequest) {
            LauncherAppRequest launcherAppChangedRequest = (LauncherAppRequest) request;
            String launcherPackageName = launcherAppChangedRequest.getPackageName();
            UserHandleCompat launcherUser = launcherAppChangedRequest.getUser();
            // A null user drops the request before the change type is even read.
            if (launcherUser == null) {
                Logger.debug(TAG, "handleChangeRequest user is null.");
                return;
            }
            int changedType = launcherAppChangedRequest.getType();
            Logger.debug(TAG, "handleChangeRequest changedType : " + changedType);
            // Change type 1 goes to handleAppAdd, and 2 goes to handleAppUpdateDrawerChange or
            // handleAppUpdate depending on isDrawerEnabled. 3 and 5 go to handleAppRemove, 4 to
            // handleEmptyChange, 6 to handleShortcutUpdate, 7 to handleShortcutRemove and 8 to
            // handleProfileChanged. 9 sends a widget message, 10 and 11 go to
            // updatePackageSuspendFlag, and any other value is ignored.
            switch (changedType) {
                case 1:
                    // 安装应用
                    boolean visibility = launcherAppChangedRequest.isHidden();
                    handleAppAdd(launcherPackageName,
                            launcherAppChangedRequest.getActivities(),
                            launcherUser,
                            visibility);
                    break;
                case 2:
                    // 修改应用
                    boolean forceUpdate = launcherAppChangedRequest.isForceRefresh();
                    if (LauncherEnvironmentManager.getInstance().isDrawerEnabled()) {
                        handleAppUpdateDrawerChange(launcherPackageName, launcherAppChangedRequest.getActivities(), launcherUser, forceUpdate);
                    } else {
                        handleAppUpdate(launcherPackageName, launcherAppChangedRequest.getActivities(), launcherUser, forceUpdate);
                    }
                    break;
                case 3:
                    // 删除应用
                    handleAppRemove(launcherPackageName,
                            launcherUser,
                            changedType,
                            launcherAppChangedRequest.isShowLabel());
                    break;
                case 4:
                    // 预留的
                    handleEmptyChange(launcherPackageName, launcherUser);
                    break;
                case 5:
                    // Each name from getClassNames() is removed as a package with the same user
                    // and show-label flag. Change type 5 makes matched shortcut, widget and
                    // activity view items take state 2 instead of 1.
                    String[] pkgs = launcherAppChangedRequest.getClassNames();
                    if (pkgs != null) {
                        for (String pkg : pkgs) {
                            handleAppRemove(pkg, launcherUser, changedType,
                                    launcherAppChangedRequest.isShowLabel());
                        }
                    }
                    break;
                case 6:
                    // 修改快捷方式
                    handleShortcutUpdate(launcherPackageName, launcherUser);
                    break;
                case 7:
                    //删除动态快捷方式
                    handleShortcutRemove(launcherAppChangedRequest.getIntent());
                    break;
                case 8:
                    handleProfileChanged(launcherAppChangedRequest.getActivities(), launcherUser);
                    break;

                case 9:
                    // Forwards only the package name in a code-48 WidgetMessage to WORKSPACE; no
                    // model scan happens here.
                    LauncherMessage launcherMessage = new WidgetMessage(48, LauncherMessage.Target.WORKSPACE);
                    launcherMessage.setPackageName(launcherPackageName);
                    launcherMessage.setCaller("handlePaiIconAdd");
                    ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
                    break;

                // Type 10 falls through into 11 with isDisabled set to true; reaching 11 directly
                // leaves it false.
                case 10:

                case 11:
                    boolean isDisabled = false;
                    if (changedType == 10) {
                        isDisabled = true;
                    }
                    String[] packageNames = launcherAppChangedRequest.getPackageNames();
                    // A null package array returns from handle() directly, without a log line.
                    if (packageNames == null) {
                        return;
                    }
                    UserHandleCompat user = launcherAppChangedRequest.getUser();
                    for (String pkg : packageNames) {
                        updatePackageSuspendFlag(pkg, user, isDisabled);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies an app update to the all-apps list. Each changed activity is matched to an all-apps
     * AppInfo: matched ones go into mAllAppModifyActivityInfoHash, and unmatched ones into
     * addActivityInfos and then handleAppAdd. Matched entries get fresh attributes sent to ALLAPPS
     * in one code-22 message, and extra items in removeActivityInfo are removed without animation.
     * The collections come from handleAppUpdateDrawerChange so that it can capture them for a run
     * after loading.
     */
    public final void handleAppUpdateDrawer(String launcherPackageName,
                                     UserHandleCompat user,
                                     List<LauncherActivityInfo> changedActivityInfos,
                                     ArrayList<LauncherActivityInfo> addActivityInfos,
                                     HashMap<LauncherActivityInfo, com.evmerel.launcher2.data.info.AppInfo> mAllAppModifyActivityInfoHash,
                                     ArrayList<ItemInfo2> removeActivityInfo,
                                     int changedActivityInfosSize
    ) {

        LauncherModel launcherModel = LauncherModel.getInstance(context);

        if (changedActivityInfos.size() > 0) {
            VersionedList<com.evmerel.launcher2.data.info.AppInfo> allAppViewInfos = LauncherModel.getInstance(
                    context).getAllAppItems();
            // The loop bound is the size captured by the caller, not the list's current size.
            for (int i = 0; i < changedActivityInfosSize; i++) {
                LauncherActivityInfo changedActivityInfo = changedActivityInfos.get(i);
                ItemInfo2 itemInfo;
                // With one changed activity, the package's all-apps items for this user are looked
                // up. A single item is taken as is. With several, the one whose component and user
                // match is kept and all others are queued for removal; with none, the activity is
                // treated as new. Example: items A and B with changed activity B keep B and remove
                // A.
                if (changedActivityInfosSize == 1){
                    List<com.evmerel.launcher2.data.info.AppInfo> itemInfoList = findAppInfosByPackage(allAppViewInfos, launcherPackageName, user);
                    Logger.debug(TAG,"appInfoList, size: " + itemInfoList.size());
                    if (itemInfoList.size()==1){
                        itemInfo = (com.evmerel.launcher2.data.info.AppInfo) itemInfoList.get(0);
                    } else if (itemInfoList.size() > 1) {
                        itemInfo = null;
                        for (int j = itemInfoList.size() - 1; j >= 0; j--) {
                            com.evmerel.launcher2.data.info.AppInfo targetAppInfo = (com.evmerel.launcher2.data.info.AppInfo) itemInfoList.get(j);
                            if (changedActivityInfo.getComponentName().equals(targetAppInfo.getComponent2())
                                    && user.equals(targetAppInfo.getUserHandle())) {
                                itemInfoList.remove(targetAppInfo);
                                itemInfo = targetAppInfo;
                                break;
                            }
                        }
                        removeActivityInfo.addAll(itemInfoList);
                    } else {
                        itemInfo = null;
                    }
                    // The single activity is removed from changedActivityInfos, which leaves it
                    // empty, so the handleCheckItemInfo call at the end does not run on this path.
                    changedActivityInfos.remove(changedActivityInfo);

                } else {
                    // With several changed activities, each is matched by exact component and user
                    // only; there is no package fallback.
                    itemInfo = findAppInfoByComponent(allAppViewInfos, changedActivityInfo.getComponentName(), user);
                }
                Logger.debug(TAG, "find allApps appInfo = " + itemInfo);

                if (itemInfo != null) {
                    mAllAppModifyActivityInfoHash.put(changedActivityInfo, (com.evmerel.launcher2.data.info.AppInfo) itemInfo);
                } else {
                    addActivityInfos.add(changedActivityInfo); // 新安装的应用列表
                }
            }
        }

        Logger.debug(TAG, "handleAppUpdateDrawer AddActivityInfo size " + addActivityInfos.size());
        if (addActivityInfos.size() > 0) {
            Logger.debug(TAG, "handleAppUpdateDrawer -- > handleAppAdd packageName: " + launcherPackageName);
            // New activities go through the regular add path with hiddenFlag false.
            handleAppAdd(launcherPackageName, addActivityInfos, user, false);
        }

        Logger.debug(TAG, "mAllAppModifyActivityInfoHash size : " + mAllAppModifyActivityInfoHash.size());
        HashMap<ItemAttribute, ItemInfo2> updateAppIconItems = new HashMap<>();

        if (mAllAppModifyActivityInfoHash.size() > 0) {
            for (HashMap.Entry<LauncherActivityInfo, com.evmerel.launcher2.data.info.AppInfo> entry : mAllAppModifyActivityInfoHash.entrySet()) {
                ItemInfo2 itemInfo = entry.getValue();
                LauncherActivityInfo launcherActivityInfo = entry.getKey();
                ComponentName componentName = itemInfo.getAttribute().getComponentName();
                UserHandleCompat userHandle = itemInfo.getAttribute().getUser();
                // Items lacking a component or user are skipped, while an activity info lacking
                // either ends the whole method before any message is sent.
                if (componentName == null || userHandle == null) {
                    Logger.warn(TAG, "application or shortcut has no componentName or user!");
                    continue;
                }

                if (launcherActivityInfo.getComponentName() == null || launcherActivityInfo.getUser() == null) {
                    return;
                }

                if (itemInfo instanceof com.evmerel.launcher2.data.info.AppInfo) {
                    com.evmerel.launcher2.data.info.AppInfo appInfo = (com.evmerel.launcher2.data.info.AppInfo) itemInfo;
                    ItemAttribute itemAttribute = appInfo.getAttribute().clone();
                    // Each attribute is a clone of the item's, given the cached bitmap, the
                    // activity's component and launch intent, and either the clone title or the
                    // label with the STK override.
                    itemAttribute.setIconBitmap2(IconManager.getInstance().getBitmap(appInfo));
                    itemAttribute.setComponentName(launcherActivityInfo.getComponentName());
                    itemAttribute.setIntent(com.evmerel.launcher2.data.info.AppInfo.createLaunchIntent(launcherActivityInfo.getComponentName()));
                    if (appInfo.getType() == 31) {
                        itemAttribute.setTitle(CloneAppManager.getInstance().getCloneTitle(launcherActivityInfo.getLabel()));
                    } else {
                        itemAttribute.setTitle(launcherActivityInfo.getLabel());
                        if (LauncherSpecialConstants.isStkPackage(
                                launcherActivityInfo.getComponentName().getPackageName())) {
                            String stkTitle = LauncherUtilities.getStkAppName(context,
                                    launcherActivityInfo.getComponentName().getClassName());
                            if (!TextUtils.isEmpty(stkTitle)) {
                                itemAttribute.setTitle(stkTitle);
                            }
                        }
                    }
                    // Type 30 and 31 items also refresh their install id, stored on the item and
                    // in the model under the package of the item's own component, and their uid
                    // from the activity info.
                    if (itemInfo.getType() == 30 || itemInfo.getType() == 31) {
                        int mAppInstallId = LauncherUtilities.getAppInstallId(context,
                                componentName.getPackageName());
                        itemInfo.setAppPosition(mAppInstallId);
                        launcherModel.putIdForKey(componentName.getPackageName(), mAppInstallId);
                        LauncherUtilities.setAppUidFromActivityInfo(itemInfo, launcherActivityInfo,"handleAppUpdate_D2",true);
                    }
                    Logger.debug(TAG, "handleAppUpdateDrawer update title : " + itemAttribute.getTitle());
                    updateAppIconItems.put(itemAttribute, itemInfo);
                }
            }
        }

        if (!updateAppIconItems.isEmpty()) {
            HashMessage allAppMessage = new HashMessage(22, LauncherMessage.Target.ALLAPPS);
            allAppMessage.setItemMap(updateAppIconItems);
            allAppMessage.setCaller("handleAppUpdateDrawer-all");
            ResponsibilityChainManager.getInstance().sendRequest(allAppMessage);
        }

        // Removal of extra all-apps items is never animated and carries no remove callback.
        Logger.debug(TAG, "find info on allApps need to be remove: " + removeActivityInfo.isEmpty());
        if (!removeActivityInfo.isEmpty()) {
            AppListMessage allAppMessage = new AppListMessage(23, LauncherMessage.Target.ALLAPPS);
            allAppMessage.setItemList(removeActivityInfo);
            allAppMessage.setDeleteAnim(false);
            allAppMessage.setCaller("handleAppRemove-5");
            ResponsibilityChainManager.getInstance().sendRequest(allAppMessage);
        }

        if (!changedActivityInfos.isEmpty()) {
            handleCheckItemInfo(launcherPackageName, user);
        }
    }

    /**
     * Returns every item with exactly this component and user, skipping ShortcutServiceInfo and
     * ServiceItemInfo entries, nulls and items without a component; a null user yields an empty
     * list.
     */
    public final ArrayList<ItemInfo2> findShortcutsByComponent(List<ItemInfo2> itemInfos, ComponentName componentName, UserHandleCompat user) {

        ArrayList<ItemInfo2> result = new ArrayList<>();
        for (ItemInfo2 info2 : itemInfos) {
            if (info2 instanceof ShortcutServiceInfo) {
                continue;
            }
            if (info2 instanceof ServiceItemInfo) {
                continue;
            }

            if (info2 == null) {
                continue;
            }
            ComponentName targetItemComponentName = info2.getComponent2();
            if (targetItemComponentName == null || user == null || !user.equals(info2.getAttribute().getUser())) {
                continue;
            }
            if (targetItemComponentName.equals(componentName)) {
                result.add(info2);
            }
        }

        return result;
    }

    /**
     * Same filtering as findShortcutsByComponent, but matches on the component's package; items
     * whose component has no package are skipped, and a null user yields an empty list.
     */
    public final ArrayList<ItemInfo2> findShortcutsByPackage(List<ItemInfo2> itemInfos, String componentPackageName, UserHandleCompat user) {

        ArrayList<ItemInfo2> result = new ArrayList<>();
        for (ItemInfo2 info2 : itemInfos) {
            if (info2 instanceof ShortcutServiceInfo) {
                continue;
            }
            if (info2 instanceof ServiceItemInfo) {
                continue;
            }

            if (info2 == null) {
                continue;
            }
            ComponentName targetItemComponentName = info2.getComponent2();
            if (targetItemComponentName == null || targetItemComponentName.getPackageName() == null  || user == null || !user.equals(info2.getAttribute().getUser())) {
                continue;
            }
            if (targetItemComponentName.getPackageName().equals(componentPackageName)) {
                result.add(info2);
            }
        }

        return result;
    }

    /**
     * Returns the first AppInfo with the component and user, or null. A null componentName always
     * gives null, and user must be non-null because it is dereferenced for each candidate that has
     * a component.
     */
    public final com.evmerel.launcher2.data.info.AppInfo findAppInfoByComponent(VersionedList<com.evmerel.launcher2.data.info.AppInfo> itemInfos, ComponentName componentName, UserHandleCompat user) {

        com.evmerel.launcher2.data.info.AppInfo result = null;
        for (int i = 0, count = itemInfos.size(); i < count; ++i) {
            com.evmerel.launcher2.data.info.AppInfo info2 = itemInfos.get(i);
            if (info2 == null) {
                continue;
            }
            ComponentName targetItemComponentName = info2.getComponent2();
            if (targetItemComponentName == null || componentName == null
                    || !user.equals(info2.getAttribute().getUser())) {
                continue;
            }
            if (targetItemComponentName.equals(componentName)) {
                result = info2;
                break;
            }
        }
        return result;
    }

    /**
     * Collects every AppInfo of the package for the user into a new mutable list, which callers
     * may shrink; user and componentPackageName must be non-null once a candidate has a component.
     */
    public final List<com.evmerel.launcher2.data.info.AppInfo> findAppInfosByPackage(VersionedList<com.evmerel.launcher2.data.info.AppInfo> itemInfos, String componentPackageName, UserHandleCompat user) {

        List<com.evmerel.launcher2.data.info.AppInfo> result = new ArrayList<>();
        for (int i = 0, count = itemInfos.size(); i < count; ++i) {
            com.evmerel.launcher2.data.info.AppInfo targetInfo2 = itemInfos.get(i);
            if (targetInfo2 == null) {
                continue;
            }

            ComponentName componentName = targetInfo2.getComponent2();
            if (componentName == null
                    || !user.equals(targetInfo2.getAttribute().getUser())) {
                continue;
            }

            if (componentPackageName.equals(componentName.getPackageName())) {
                result.add(targetInfo2);
            }
        }

        return result;
    }

    /**
     * Returns the first item with this component and user, or null; user is only dereferenced
     * after a component match, so it must be non-null whenever such a match exists.
     */
    public final ItemInfo2 findItemByComponent(List<ItemInfo2> itemInfos, ComponentName componentName, UserHandleCompat user) {

        ItemInfo2 info2 = null;
        for (ItemInfo2 targetInfo2 : itemInfos) {
            if (targetInfo2 == null) {
                continue;
            }
            ComponentName targetItemComponentName = targetInfo2.getComponent2();
            if (targetItemComponentName == null) {
                continue;
            }
            if (targetItemComponentName.equals(componentName) && user.equals(targetInfo2.getAttribute().getUser())) {
                info2 = targetInfo2;
                break;
            }
        }
        return info2;
    }


    /**
     * Returns the first item of the package for the user, or null; a null user or package name
     * simply gives null instead of throwing.
     */
    public final ItemInfo2 findItemByPackage(List<ItemInfo2> itemInfos, String componentPackageName, UserHandleCompat user) {

        ItemInfo2 info2 = null;
        for (ItemInfo2 targetInfo2 : itemInfos) {
            if (targetInfo2 == null) {
                continue;
            }
            ComponentName componentName = targetInfo2.getComponent2();
            if ((null != componentName) &&  user != null && user.equals(targetInfo2.getAttribute().getUser()) && componentPackageName != null && componentPackageName.equals(componentName.getPackageName())) {
                info2 = targetInfo2;
                break;
            }
        }
        return info2;
    }


    /**
     * 根据包名找到对应的组件组列表
     *
     * @param componentItems
     * @param componentPackageName
     * @return
     */
    public final ArrayList<ComponentGroupInfo> findComponentInfos(
            VersionedSparseArray<ComponentGroupInfo> componentItems,
            String componentPackageName, UserHandleCompat user) {

        // Scans group values in index order and keeps each non-null group for which
        // containsKey(package) is true.
        int count = componentItems.size();
        ArrayList<ComponentGroupInfo> result = new ArrayList<>();

        for(int i = 0; i < count; i++){
            ComponentGroupInfo info = componentItems.valueAt(i);
            if (info == null){
                continue;
            }
            if(info.containsKey(componentPackageName)){
                result.add(info);
            }
        }

        return result;
    }

    /**
     * Returns all items with exactly this component and user; a null user yields an empty list,
     * unlike findItemsByPackage.
     */
    public final ArrayList<ItemInfo2> findItemsByComponent(List<ItemInfo2> itemInfos, ComponentName componentName, UserHandleCompat user) {

        ArrayList<ItemInfo2> result = new ArrayList<>();
        for (ItemInfo2 targetInfo2 : itemInfos) {
            if (targetInfo2 == null) {
                continue;
            }

            ComponentName componentName1 = targetInfo2.getComponent2();
            if (componentName1 == null || user == null || !user.equals(targetInfo2.getAttribute().getUser())) {
                continue;
            }

            if (componentName1.equals(componentName)) {
                result.add(targetInfo2);
            }
        }

        return result;
    }

    /**
     * Returns all items of the package for the user; user and componentPackageName must be
     * non-null once a candidate has a component.
     */
    public final ArrayList<ItemInfo2> findItemsByPackage(List<ItemInfo2> itemInfos, String componentPackageName, UserHandleCompat user) {
        ArrayList<ItemInfo2> result = new ArrayList<>();
        for (ItemInfo2 targetInfo2 : itemInfos) {
            if (targetInfo2 == null) {
                continue;
            }

            ComponentName componentName = targetInfo2.getComponent2();
            if (componentName == null || !user.equals(targetInfo2.getAttribute().getUser())) {
                continue;
            }
            if (componentPackageName.equals(componentName.getPackageName())) {
                result.add(targetInfo2);
            }
        }

        return result;
    }

    /**
     * 检测并更新所有跟应用相关的信息
     *
     * @param packageName
     * @param user
     */
    public final void handleCheckItemInfo(String packageName, UserHandleCompat user) {
        // Sends a code-30 AppListMessage to ALL with forAllApps false. A second one goes to
        // ALLAPPS with forAllApps true only when the environment exists and its all-apps mode is
        // non-zero; both carry the package as source and the user.
        Logger.debug(TAG, "handChekcItemInfo packageName : " + packageName + ", user :" + user);

        AppListMessage workSpaceMessage = new AppListMessage(30, LauncherMessage.Target.ALL);
        workSpaceMessage.setSource(packageName);
        workSpaceMessage.setUser(user);
        workSpaceMessage.setForAllApps(false);
        ResponsibilityChainManager.getInstance().sendRequest(workSpaceMessage);

        if (LauncherEnvironmentManager.getInstance() != null
                && LauncherEnvironmentManager.getInstance().getAllAppsMode() != 0) {
            AppListMessage allAppsMessage = new AppListMessage(30,
                    LauncherMessage.Target.ALLAPPS);
            allAppsMessage.setSource(packageName);
            allAppsMessage.setUser(user);
            allAppsMessage.setForAllApps(true);
            ResponsibilityChainManager.getInstance().sendRequest(allAppsMessage);
        }
    }

    public final void handleAppAdd(String packageName,
                              ArrayList<LauncherActivityInfo> changedActivityInfos,
                              UserHandleCompat user,
                              boolean hiddenFlag) {

        // A null package, user or list, or an empty list, ends the call; only the empty-list case
        // also clears a matching download item through handleDownloadIconRemove.
        if (packageName == null || changedActivityInfos == null || changedActivityInfos.isEmpty() || user == null) {
            Logger.debug(TAG, "handle app add return, packageName :" + packageName + ", user : " +
                    user + "changedActivityInfos: " + changedActivityInfos);
            if (changedActivityInfos != null && changedActivityInfos.isEmpty()) {
                handleDownloadIconRemove(packageName, user);
            }
            return;
        }
        // Nothing is added while the environment is loading.
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug(TAG, "handleAppAdd launcher is loading, return.");
            return;
        }
        Logger.debug(TAG, "begin handleAppAdd.");
        LauncherModel launcherModel = LauncherModel.getInstance(context);
        for (LauncherActivityInfo changedActivityInfo : changedActivityInfos) {

            // 查找同一组件的待安装(pai)图标，安装后改为修改这些图标
            HashMap<ItemAttribute, ItemInfo2> pendingInChangeItems = new HashMap<>();
            boolean pendingInChange = false;
            // The item cache is scanned per activity; only type 35 items for this user, package
            // and exact component are collected as pending items to convert.
            VersionedSparseArray<ItemInfo2> mItems = LauncherModel.getInstance(context).getItemCache();
            for (int i = 0; i < mItems.size(); i++) {
                ItemInfo2 itemInfo = mItems.valueAt(i);
                if (itemInfo == null) {
                    Logger.error(TAG, "handleAppAdd item is null ,return.");
                    continue;
                }
                if (itemInfo.getType() == 35) {
                    ComponentName itemComponentName = itemInfo.getComponent2();
                    if (user.equals(itemInfo.getAttribute().getUser())
                            && packageName.equals(itemInfo.getPackageName3())
                            && changedActivityInfo.getComponentName() != null
                            && changedActivityInfo.getComponentName().equals(itemComponentName)) {
                        Logger.debug(TAG, "pai app install item:" + itemInfo);
                        pendingInChangeItems.put(itemInfo.getAttribute(), itemInfo);
                        pendingInChange = true;
                    }
                }
            }

            // The component is marked newly installed unless the installer package equals the
            // fixed name compared here.
            if (!"com.vivo.easyshare".equals(AppActivateFlagManager.getInstallerPackageName(context, packageName))) {
                AppActivateFlagManager.getInstance().addNewInstalledApp(changedActivityInfo.getComponentName());
            }

            VersionedList<com.evmerel.launcher2.data.info.AppInfo> downloadItems = launcherModel.getDownloadItems();
            int downloadItemsSize = downloadItems.size();
            Logger.debug(TAG, "handleAppAdd download data size = " + downloadItemsSize);
            com.evmerel.launcher2.data.info.AppInfo changedAppInfo = null;
            // After the loop, changedAppInfo is non-null only if some download item has the
            // activity's package, and the first such item wins. Download items must have non-null
            // package names, since equals is called on them.
            for (int j = 0; j < downloadItemsSize; j++) {
                changedAppInfo = downloadItems.get(j);
                if (changedAppInfo != null
                        && changedAppInfo.getPackageName3().equals(changedActivityInfo.getComponentName().getPackageName())) {
                    break;
                } else {
                    changedAppInfo = null;
                }
            }
            Logger.debug(TAG, "handleAppAdd changedAppInfo = " + changedAppInfo);
            ItemAttribute itemAttribute = initActivityAttributeMessage(changedActivityInfo, user,
                    hiddenFlag);

            // Refreshes the cached icon drawable for this activity so later bitmap lookups see the
            // installed icon.
            IconManager.getInstance().updateIconDrawable(changedActivityInfo);
            // The loaded flag mirrors whether the package is a system app.
            itemAttribute.setLoaded(LauncherUtilities.isSystemApp(packageName));

            // Expandable is true when either the user profile or the package is reported
            // available.
            boolean isAvailable = UserProfileRepository.getInstance(LauncherApplication.getInstance()).isUserAvailable(user)
                    || UserProfileRepository.getInstance(LauncherApplication.getInstance()).isPackageAvailable(packageName);
            itemAttribute.setExpandable(isAvailable);

            // installType is 2 for packages that ChildAppOpenManager lists, and 1 otherwise.
            if (ChildAppOpenManager.getInstance().isChildAppPackage(packageName)) {
                itemAttribute.installType = 2;
            } else {
                itemAttribute.installType = 1;
            }

            if (changedAppInfo != null) {
                // 下载中的应用安装完成，替换其图标
                Logger.debug(TAG, "handleAppAdd exist download app ,need replace it.");
                HashMap<ItemAttribute, ItemInfo2> downloadIcon = new HashMap<>();

                // The download item's attribute name becomes the classification unless it is "EX",
                // and its rank is copied onto the new attribute.
                if (!"EX".equals(changedAppInfo.getAttributeName())) {
                    itemAttribute.setAppClassification(changedAppInfo.getAttributeName());
                }
                itemAttribute.setRank(changedAppInfo.getAttribute().getRank());
                // The map key is the new attribute, and the value is the download item it
                // replaces.
                downloadIcon.put(itemAttribute, changedAppInfo);

                HashMessage allAppMessage = new HashMessage(22, LauncherMessage.Target.ALL);
                allAppMessage.setItemMap(downloadIcon);
                // Animation is shown only while the launcher exists and is not paused.
                if (Launcher.getInstance() != null && !Launcher.getInstance().isPaused()) {
                    allAppMessage.setShowAnimation(true);
                } else {
                    allAppMessage.setShowAnimation(false);
                }
                allAppMessage.setCaller("handleAppAdd");
                // The install id is fetched for the package and stored in the model and on the
                // download item, together with the uid, before the message goes out.
                int id = LauncherUtilities.getAppInstallId(context, packageName);
                launcherModel.putIdForKey(packageName, id);
                changedAppInfo.setAppPosition(id);
                LauncherUtilities.setAppUidFromActivityInfo(changedAppInfo, changedActivityInfo,"handleAppAdd_W",true);
                ResponsibilityChainManager.getInstance().sendRequest(allAppMessage);

                // 关闭已打开的弹窗
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    // Closes any open arrow popup by posting to the launcher handler, so it runs
                    // on that handler's thread after the current work.
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AbstractFloatingView containerView = PopupContainerWithArrow.getOpenPopup(Launcher.getInstance());
                            if (containerView != null && containerView.isOpen()) {
                                containerView.close(true);
                            }
                        }
                    });
                }

                // The installed app takes the drawer classification known for its package.
                String classification = FolderNameManager.getInstance()
                        .getClassification(changedActivityInfo.getComponentName().getPackageName());
                if (classification != null) {
                    changedAppInfo.getAttribute().setAppClassification(classification);
                }
                // The filter manager is updated with the download item after its classification
                // changes.
                AppFilterManager.getInstance(context).updateItem(changedAppInfo);

                // 移除缓存，标示状态转换结束
                SpProxy.clearDownloadApp(packageName);

                boolean isDrawerEnable = LauncherEnvironmentManager.getInstance().isDrawerEnabled();
                int mode = LauncherEnvironmentManager.getInstance().getLauncherMode();
                // With the drawer on and launcher mode 1, a separate new AppInfo with the same id
                // and uid is also added to ALLAPPS with code 21.
                if (isDrawerEnable && mode == 1) {
                    VersionedList<ItemInfo2> items = new VersionedList<>();
                    ItemInfo2 itemInfo = new com.evmerel.launcher2.data.info.AppInfo(false, false);
                    itemInfo.updateAllAppAttribute(context, itemAttribute);
                    itemInfo.setAppPosition(id);
                    LauncherUtilities.setAppUidFromActivityInfo(itemInfo, changedActivityInfo,"handleAppAdd_D",true);
                    // addIfVersion with version 0 on a freshly created list; this list exists only
                    // for the message below.
                    items.addIfVersion(itemInfo, 0L);

                    AddIconRequest allAppsMessage = new AddIconRequest(21, LauncherMessage.Target.ALLAPPS);
                    allAppsMessage.setItems(items);
                    allAppsMessage.setCaller("handleAppAddDrawer");
                    ResponsibilityChainManager.getInstance().sendRequest(allAppsMessage);
                }

            } else {
                // 正常安装的流程
                Logger.debug(TAG, "handleAppAdd normal install app.");
                // If the model already holds this attribute and no pending item needs converting,
                // the method returns without adding anything further.
                boolean checkNeedReturn = launcherModel.isItemInModel(itemAttribute);
                Logger.debug(TAG, "handleAppAdd checkNeedReturn = " + checkNeedReturn);

                if (checkNeedReturn && !pendingInChange) {
                    Logger.debug(TAG, "handleAppAdd already exist.");
                    return;
                }
                LauncherMessage launcherMessage = null;
                // A new AppInfo is built from the attribute, and its install id and uid are set
                // before any message is sent.
                ItemInfo2 itemInfo = new com.evmerel.launcher2.data.info.AppInfo(false, false);
                itemInfo.updateAllAppAttribute(context, itemAttribute);
                int id =  LauncherUtilities.getAppInstallId(context, packageName);
                itemInfo.setAppPosition(id);
                launcherModel.putIdForKey(packageName,id);
                LauncherUtilities.setAppUidFromActivityInfo(itemInfo,changedActivityInfo,"handleAppAdd_O",true);

                VersionedList<ItemInfo2> items = new VersionedList<>();
                items.addIfVersion(itemInfo, 0L);

                // 存在待安装(pai)图标时，把这些图标替换为已安装的应用图标
                if (pendingInChange) {
                    HashMap<ItemAttribute, ItemInfo2> pendingInChangeItemLists = new HashMap<>();
                    for (Map.Entry<ItemAttribute, ItemInfo2> item : pendingInChangeItems.entrySet()) {
                        ItemInfo2 pendingItem = item.getValue();
                        // Each pending item keeps a clone of its attribute but takes the installed
                        // component, title, intent and icon, type 30 and activate flag 1.
                        ItemAttribute pendingAtt = pendingItem.getAttribute().clone();
                        pendingAtt.setComponentName(itemAttribute.getComponentName());
                        pendingAtt.setTitle(itemAttribute.getTitle());
                        pendingAtt.setIntent(itemAttribute.getIntent());
                        pendingAtt.setIconBitmap2(itemAttribute.getIconBitmap());
                        pendingAtt.setItemType(30);
                        pendingAtt.setActivateFlag(1);
                        pendingInChangeItemLists.put(pendingAtt, pendingItem);
                    }
                    HashMessage allAppMessage = new HashMessage(22, LauncherMessage.Target.ALL);
                    launcherMessage = allAppMessage;
                    allAppMessage.setItemMap(pendingInChangeItemLists);
                    allAppMessage.setCaller("handleAppUpdate-pai");
                    ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
                }

                // Drawer disabled: the workspace gets a code-21 WidgetMessage with the new item,
                // but only when no pending item was converted.
                if (!LauncherEnvironmentManager.getInstance().isDrawerEnabled()) {
                    if (!pendingInChange) {
                        WidgetMessage workspaceMessage = new WidgetMessage(21, LauncherMessage.Target.WORKSPACE);
                        launcherMessage = workspaceMessage;
                        workspaceMessage.setItems(null, items);
                        launcherMessage.setCaller("handleAppAdd");
                    }
                } else {
                    // Drawer enabled, in mode 1 or for an STK package: a separate AppInfo goes to
                    // the workspace, unless pending items were converted or EasyTransferManager
                    // reports a transfer in progress.
                    if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 1 || LauncherSpecialConstants.isStkPackage(itemInfo.getPackageName3())) {
                        if (!pendingInChange) {
                            if (!EasyTransferManager.getInstance().isEasyShareTransferring()) {
                                ItemInfo2 workspaceItemInfo = new com.evmerel.launcher2.data.info.AppInfo(false, false);
                                workspaceItemInfo.updateAllAppAttribute(context, itemAttribute);
                                VersionedList<ItemInfo2> workspaceItemInfos = new VersionedList<>();
                                workspaceItemInfos.addIfVersion(workspaceItemInfo, 0L);
                                WidgetMessage workspaceMessage = new WidgetMessage(21, LauncherMessage.Target.WORKSPACE);
                                workspaceMessage.setItems(null, workspaceItemInfos);
                                workspaceMessage.setCaller("handleAppAdd");
                                ResponsibilityChainManager.getInstance().sendRequest(workspaceMessage);
                            } else {
                                Logger.warn(TAG, "ExploreDesktop, easy share is transfering, do not add app to desktop");
                            }
                        }
                    } else if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 0) {
                        // In mode 0 while the guide has not been shown, the workspace is refreshed at once if the
                        // launcher has been resumed. Otherwise the refresh is deferred through the
                        // settings callback.
                        if (LazyLoadManager.getInstance().isGuideNotShown() && Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null && Launcher.getInstance().getHandler() != null) {

                            if (Launcher.getInstance().hasBeenResumed()) {
                                Launcher.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                                            Launcher.getInstance().getWorkspace().getPresenter().refreshScreens(false);
                                        }
                                    }
                                });
                            } else {
                                Launcher.getInstance().setSettingCallback(() -> postRefreshWorkspace());
                            }
                        }
                    }

                    // With the drawer on, the all-apps add request with code 21 becomes the
                    // message sent below, whatever the mode.
                    AddIconRequest allAppsMessage = new AddIconRequest(21,
                            LauncherMessage.Target.ALLAPPS);
                    launcherMessage = allAppsMessage;
                    allAppsMessage.setItems(items);
                    launcherMessage.setCaller("handleAppAddDrawer");
                }
                // Sends whichever message was assigned last to launcherMessage above.
                ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);

                // Once hidden apps are loaded, a clone entry is added through
                // CloneAppChangedManager on the chain's handler. This happens only when dual
                // instance is enabled for the package and its type-31 entry is not hidden.
                HideAppsManager.getInstance().loadHideAppsAndCreateFolderAsync(new Runnable() {
                    @Override
                    public void run() {
                        // 双开可用且分身应用未被隐藏时，添加分身应用
                        if (CloneAppManager.getInstance().isDualInstanceEnabled(packageName,
                                context)
                                && !HideAppsManager.getInstance().isHideApp(packageName,
                                31, "handleAppAdd")) {
                            ResponsibilityChainManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    CloneAppChangedManager.getInstance().onPackageAdded(packageName,
                                            CloneAppManager.getInstance().getCloneUserHandle());
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Reached for change type 4; it does nothing.
     */
    public final void handleEmptyChange(String packageName, UserHandleCompat user) {
    }


    /**
     * 移除应用，各界面中该应用的图标都要被删除
     *
     * @param packageName
     * @param user
     * @param changedType
     * @param deleteIcons  是否走删除动画
     */
    public final void handleAppRemove(String packageName, UserHandleCompat user, int changedType, boolean deleteIcons) {
        Logger.debug(TAG, "handleAppRemove, packageName: " + packageName + ", user: " + user + ", isDeleteAnim = " + deleteIcons + "changedType =" + changedType);
        // An empty package or null user, or a loading environment, ends the call before any model
        // change.
        if (TextUtils.isEmpty(packageName) || user == null) {
            Logger.debug(TAG, "handleAppRemove return, package is null or user is null.");
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug(TAG, "handleAppRemove launcher is loading, return.");
            return;
        }
        // Widget cells, widgets and special items are scanned in one loop up to the largest of the
        // three sizes, with each list checked against its own bound.
        LauncherModel mLauncherModel = LauncherModel.getInstance(context);
        //移除该应用相关快捷方式
        ArrayList<ItemInfo2> shortcutsRemoveItems = new ArrayList<>();

        VersionedList<ShortcutItemInfo> allAppShortcuts = mLauncherModel.getWidgetCells();
        Logger.debug(TAG, "allAppShortcuts: " + allAppShortcuts.size());
        //移除该应用相关的挂件
        VersionedList<LauncherAppWidgetInfo> appWidgets = mLauncherModel.getWidgetsList();

        Logger.debug(TAG, "appWidgets: " + appWidgets.size());
        //移除该应用相关的独立挂件
        VersionedList<LauncherActivityViewInfo> activityViews = mLauncherModel.getSpecialItems();
        Logger.debug(TAG, "activityViews: " + activityViews.size());

        VersionedList<com.evmerel.launcher2.data.info.AppInfo> allAppInfos = mLauncherModel.getShortcutItems();
        int allAppsShortcutsSize = allAppShortcuts.size();
        int appWidgetsSize = appWidgets.size();
        int activityViewsSize = activityViews.size();
        int maxPages = Math.max(Math.max(allAppsShortcutsSize, appWidgetsSize), activityViewsSize);

        for (int i = 0; i < maxPages; i++) {
            if (i < allAppsShortcutsSize) {
                ShortcutItemInfo info = (ShortcutItemInfo) allAppShortcuts.get(i);
                if (null == info) {
                    continue;
                }
                ComponentName shortcutName = info.getComponent2();
                Logger.debug(TAG, "componentName: " + shortcutName + ", " + info.getIntent() + ", shortcut: " + info);
                UserHandleCompat shortcutUser = info.getAttribute().getUser();

                // 分身用户下的图标也一并删除
                if (shortcutName != null && shortcutUser != null && packageName.equals(shortcutName.getPackageName())
                        && ((user.getUserHandle() != null && user.getUserHandle().equals(shortcutUser.getUserHandle()))
                        || CloneAppManager.getInstance().getCloneUserHandle() != null
                        && CloneAppManager.getInstance().getCloneUserHandle().equals(shortcutUser.getUserHandle()))) {
                    // State 2 marks removals coming from change type 5, and state 1 all other
                    // removals; widgets and activity views below follow the same rule.
                    shortcutsRemoveItems.add(info);
                    if (changedType == 5) {
                        info.setState(2);
                    } else {
                        info.setState(1);
                    }
                }
            }

            if (i < appWidgetsSize) {
                LauncherAppWidgetInfo widgetInfo3 = (LauncherAppWidgetInfo) appWidgets.get(i);
                Logger.debug(TAG, "widget componentName: " + widgetInfo3);
                if (widgetInfo3 != null) {
                    ComponentName widgetInfoName = widgetInfo3.getAttribute().getComponentName();
                    UserHandleCompat widgetUser = widgetInfo3.getAttribute().getUser();
                    // Widgets match on package and on either the given user's handle or the clone
                    // user handle.
                    if (widgetInfoName != null && widgetUser != null && packageName.equals(widgetInfoName.getPackageName())
                            && ((user.getUserHandle() != null
                            && user.getUserHandle().equals(widgetUser.getUserHandle()))
                            || CloneAppManager.getInstance().getCloneUserHandle() != null
                            && CloneAppManager.getInstance().getCloneUserHandle().equals(
                            widgetUser.getUserHandle()))) {
                        shortcutsRemoveItems.add(widgetInfo3);
                        if (changedType == 5) {
                            widgetInfo3.setState(2);
                        } else {
                            widgetInfo3.setState(1);
                        }
                    }
                }
            }
            //移除独立activitview挂件
            if (i < activityViewsSize) {
                LauncherActivityViewInfo activityViewInfo = (LauncherActivityViewInfo) activityViews.get(i);
                Logger.debug(TAG, "activityView componentName: " + activityViewInfo);
                if (activityViewInfo != null) {
                    ComponentName activityViewComponeName = activityViewInfo.getAttribute().getComponentName();
                    UserHandleCompat actvityViewUser = activityViewInfo.getAttribute().getUser();
                    if (activityViewComponeName != null && actvityViewUser != null && packageName.equals(activityViewComponeName.getPackageName())
                            && (user.getUserHandle() != null && user.getUserHandle().equals(actvityViewUser.getUserHandle())
                            || CloneAppManager.getInstance().getCloneUserHandle() != null
                            && CloneAppManager.getInstance().getCloneUserHandle().equals(actvityViewUser.getUserHandle()))) {
                        shortcutsRemoveItems.add(activityViewInfo);
                        if (changedType == 5) {
                            activityViewInfo.setState(2);
                        } else {
                            activityViewInfo.setState(1);
                        }
                    }
                }
            }
        }

        // Shortcut items with attribute count 1 have their new-installed flag cleared before the
        // package check. Those of the package under the user or the clone user join the workspace
        // removal list.
        for (int i = 0; i < allAppInfos.size(); i++) {
            ItemInfo2 itemInfo = allAppInfos.get(i);
            if (itemInfo != null) {
                if (itemInfo.getAttributeCount() == 1) {
                    AppActivateFlagManager.getInstance().removeNewInstalledApp(itemInfo.getComponent2());
                }

                if (packageName.equals(itemInfo.getPackageName3())
                        && (user.equals(itemInfo.getAttribute().getUser())
                        || (CloneAppManager.getInstance().getCloneUserHandle() != null && CloneAppManager.getInstance().getCloneUserHandle().equals(itemInfo.getAttribute().getUser())))) {
                    Logger.debug(TAG, "find info on workspace to be remove: " + itemInfo);
                    shortcutsRemoveItems.add(itemInfo);
                }
            }
        }

        // One code-23 message to WORKSPACE carries shortcuts, widgets, activity views and shortcut
        // items together, with an ItemRemoveCallback over the same list; nothing is sent when the
        // list is empty.
        AppListMessage workspaceMessage = new AppListMessage(23, LauncherMessage.Target.WORKSPACE);
        if (!shortcutsRemoveItems.isEmpty()) {
            workspaceMessage.setItemList(shortcutsRemoveItems);
            workspaceMessage.setDeleteAnim(deleteIcons);
            workspaceMessage.setRemoveCallback(new ItemRemoveCallback(shortcutsRemoveItems));
            workspaceMessage.setCaller("LauncherAppChangedHandler-handleAppRemove-1");
            ResponsibilityChainManager.getInstance().sendRequest(workspaceMessage);
        }

        // 删除app列表里的对应应用
        handleRemoveAllappView(packageName, user, deleteIcons);

        // 删除更多页里的应用
        handleRemoveOverFlowView(packageName, user, deleteIcons);

        //移除该应用相关hotseat快捷方式
        ArrayList<ItemInfo2> hotseatRemoveItems = new ArrayList<>();
        // Hotseat candidates come from the model's unknown items list; a match needs a component
        // of this package and either the user or the clone user.
        VersionedList<ItemInfo2> hotseat = mLauncherModel.getUnknownItems();
        Logger.debug(TAG, "hotseat: " + hotseat.size());
        for (int i = 0; i < hotseat.size(); i++) {
            ItemInfo2 itemInfo = hotseat.get(i);
            Logger.debug(TAG, "info: " + itemInfo);
            if (itemInfo == null || itemInfo.getComponent2() == null || !packageName.equals(itemInfo.getComponent2().getPackageName())) {
                continue;
            }
            if (user.equals(itemInfo.getAttribute().getUser())
                    || (CloneAppManager.getInstance().getCloneUserHandle() != null
                    && CloneAppManager.getInstance().getCloneUserHandle().equals(itemInfo.getAttribute().getUser()))) {
                Logger.debug(TAG, "find info on hotseat to be remove: " + itemInfo);
                hotseatRemoveItems.add(itemInfo);
            }
        }

        AppListMessage hotseatMessage = new AppListMessage(23, LauncherMessage.Target.HOTSEAT);
        if (!hotseatRemoveItems.isEmpty()) {
            hotseatMessage.setItemList(hotseatRemoveItems);
            hotseatMessage.setDeleteAnim(deleteIcons);
            hotseatMessage.setCaller("handleAppRemove-2");
            ResponsibilityChainManager.getInstance().sendRequest(hotseatMessage);
        }

        //移除该应用相关的文件夹内的快捷方式
        AppListMessage allFolderMessage = new AppListMessage(23, LauncherMessage.Target.FOLDER);

        ArrayList<ItemInfo2> allFolderRemoveItems = new ArrayList<>();
        // Folder contents are searched folder by folder, and all matches go in one FOLDER message
        // with the same animation choice.
        VersionedSparseArray<FolderInfo> mFolders = mLauncherModel.getFolderMap();
        for (int i = 0; i < mFolders.size(); i++) {
            FolderInfo folderInfo = mFolders.valueAt(i);
            if (null != folderInfo) {
                VersionedList<ItemInfo2> folderInnerItems = folderInfo.getContents();
                for (int j = 0; j < folderInnerItems.size(); j++) {
                    ItemInfo2 folderInnerItemInfo = folderInnerItems.get(j);
                    if (folderInnerItemInfo != null && folderInnerItemInfo.getAttribute() != null
                            && folderInnerItemInfo.getAttribute().getComponentName() != null
                            && packageName.equals(folderInnerItemInfo.getAttribute().getComponentName().getPackageName())
                            && (user.equals(folderInnerItemInfo.getAttribute().getUser())
                            || (CloneAppManager.getInstance().getCloneUserHandle() != null && CloneAppManager.getInstance().getCloneUserHandle().equals(folderInnerItemInfo.getAttribute().getUser())))) {
                        Logger.debug(TAG, "find info in folder to be remove: " + folderInnerItemInfo);
                        allFolderRemoveItems.add(folderInnerItemInfo);
                    }
                }
            }
        }
        if (!allFolderRemoveItems.isEmpty()) {
            allFolderMessage.setItemList(allFolderRemoveItems);
            allFolderMessage.setDeleteAnim(deleteIcons);
            allFolderMessage.setCaller("handleAppRemove-3");
            ResponsibilityChainManager.getInstance().sendRequest(allFolderMessage);
        }

        // For one specific package, the model switch setting pref_show_deform is set to 1.
        if ("com.vivo.pelsalia".equals(packageName)) {
            mLauncherModel.changeSwitchSetting("pref_show_deform", 1);
        }

        // 获取需要更新的组件图标列表
        VersionedSparseArray<ComponentGroupInfo> mComponentItems = mLauncherModel.getComponentItems();
        ArrayList<ItemInfo2> workspaceComponentUpdateIcons = new ArrayList<>();
        ArrayList<ItemInfo2> folderComponentUpdateIcons = new ArrayList<>();
        ArrayList<ItemInfo2> overFlowComponentUpdateIcons = new ArrayList<>();
        // Component groups containing the package are routed by order index as in
        // handleComponentIconUpdate, but without its camera-only and single-match conditions, so
        // any removed package refreshes its groups.
        ArrayList<ComponentGroupInfo> componentGroupInfos = findComponentInfos(mComponentItems, packageName, user);

        Iterator<ComponentGroupInfo> iterator = componentGroupInfos.iterator();
        while(iterator.hasNext()){
            ItemInfo2 info2 = iterator.next();
            Logger.debug(TAG, "handleAppRemove ------ find component info need to replace: " + info2);
            if (info2.getOrderIndex() == -100L) {
                workspaceComponentUpdateIcons.add(info2);
            } else if (info2.getOrderIndex() >= 0) {
                folderComponentUpdateIcons.add(info2);
            } else if (info2.getOrderIndex() == -107L) {
                overFlowComponentUpdateIcons.add(info2);
            }
        }

        if (!workspaceComponentUpdateIcons.isEmpty()) {
            ItemCollectionMessage workspaceMessages = new ItemCollectionMessage(59,
                    LauncherMessage.Target.WORKSPACE);
            workspaceMessages.setComponentItems(workspaceComponentUpdateIcons);
            workspaceMessages.setSource(packageName);
            workspaceMessages.setForceUpdate(true);
            workspaceMessages.setCaller("handleAppRemove-componentIcon in workspace update");
            ResponsibilityChainManager.getInstance().sendRequest(workspaceMessages);
        }

        if (!folderComponentUpdateIcons.isEmpty()) {
            ItemCollectionMessage folderMessages = new ItemCollectionMessage(59,
                    LauncherMessage.Target.FOLDER);
            folderMessages.setComponentItems(folderComponentUpdateIcons);
            folderMessages.setSource(packageName);
            folderMessages.setForceUpdate(true);
            folderMessages.setCaller("handleAppRemove-componentIcon in folder update");
            ResponsibilityChainManager.getInstance().sendRequest(folderMessages);
        }

        if (!overFlowComponentUpdateIcons.isEmpty()) {
            ItemCollectionMessage overFlowMessage = new ItemCollectionMessage(59,
                    LauncherMessage.Target.OVERFLOW);
            overFlowMessage.setComponentItems(overFlowComponentUpdateIcons);
            overFlowMessage.setSource(packageName);
            overFlowMessage.setForceUpdate(true);
            overFlowMessage.setCaller("handleAppRemove-componentIcon in overFlow update");
            ResponsibilityChainManager.getInstance().sendRequest(overFlowMessage);
        }

        //移除所在文件夹已不存在的该应用图标
        VersionedList<com.evmerel.launcher2.data.info.AppInfo> appInfoList = mLauncherModel.getAppItems();
        // App items placed in a folder (container >= 0) whose folder no longer exists are deleted
        // directly through deleteItem. Only the first such item of this package and exact user is
        // deleted.
        for (int j = 0; j < appInfoList.size(); j++) {
            ItemInfo2 info = appInfoList.get(j);
            if (info != null) {
                long containerId = info.getLocation().getContainer();
                if (containerId >= 0) {
                    FolderInfo folderInfo = mLauncherModel.findFolderById(containerId);
                    if (folderInfo == null) {
                        if (packageName.equals(info.getPackageName3()) && user.equals(info.getAttribute().getUser())) {
                            Logger.debug(TAG, "find deleted info to be remove: " + info);
                            if (info.getAttributeCount() == 1) {
                                AppActivateFlagManager.getInstance().removeNewInstalledApp(info.getComponent2());
                            }
                            info.deleteItem(context);
                            break;
                        }
                    }
                }
            }
        }
        // The package's install id mapping is dropped last, after all removal messages are sent.
        mLauncherModel.removeIdForKey(packageName);
    }

    /**
     * 同步修改应用信息
     *
     * @param packageName          包名
     * @param changedActivityInfos 修改的ActivityInfo 列表
     * @param user
     * @param isUpdate
     */
    public final void handleAppUpdate(String packageName,
                                 ArrayList<LauncherActivityInfo> changedActivityInfos,
                                 UserHandleCompat user,
                                 boolean isUpdate) {
        Logger.debug(TAG, "handleAppUpdate, packageName: " + packageName + ", user: " + user);
        Logger.debug(TAG, "changedActivityInfos: " + changedActivityInfos);
        // An empty package or null user, or a loading environment, returns before anything is
        // computed.
        if (TextUtils.isEmpty(packageName) || user == null) {
            Logger.debug(TAG, "handleAppUpdate return, launcher packageName : " + packageName +
                    ", user : " + user + ", changedActivityInfos = " + changedActivityInfos);
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug(TAG, "handleAppUpdate launcher is loading, return.");
            return;
        }
        HashMap<ItemAttribute, ItemInfo2> mAppIconItems = new HashMap<>();
        // 有效的ActivityInfo
        List<LauncherActivityInfo> mergeInfos = new ArrayList<>();
        // 新安装的
        ArrayList<LauncherActivityInfo> mNewAddInfos = new ArrayList<>();
        // 需要修改的ActivityInfo
        HashMap<ItemInfo2, LauncherActivityInfo> mModifyActivityInfoHash = new HashMap<>();
        // 需要移除的对象
        ArrayList<ItemInfo2> removeActivityInfo = new ArrayList<>();

        // Only activity infos with a component and user are kept in mergeInfos, and each kept one
        // refreshes its icon drawable.
        if (changedActivityInfos != null) {
            Logger.debug(TAG, "changedActivityInfos size : " + changedActivityInfos.size());
            for (int i = 0; i < changedActivityInfos.size(); i++) {
                LauncherActivityInfo changedActivityInfo = changedActivityInfos.get(i);
                if (changedActivityInfo == null || changedActivityInfo.getComponentName() == null || changedActivityInfo.getUser() == null) {
                    continue;
                }
                mergeInfos.add(changedActivityInfo);
                IconManager.getInstance().updateIconDrawable(changedActivityInfo);
            }
        }
        // When handleComponentIconUpdate sends anything, no item, shortcut or added activity is
        // processed, and handleCheckItemInfo is not called.
        if(handleComponentIconUpdate(packageName, user, mergeInfos)){
            // 处理组件图标更新，只有camera走这里
            Logger.warn(TAG, "isUpdateComponentIcons");
            return;
        }

        LauncherModel mLauncherModel = LauncherModel.getInstance(context);

        VersionedSparseArray<ItemInfo2> mItems = mLauncherModel.getItemCache();
        ArrayList<ItemInfo2> itemModelList = mLauncherModel.getAllAppItemList();
        // Icon list of SuggestWidgetsModel, searched below for shortcuts that follow the changed
        // activities.
        CopyOnWriteArrayList<ItemInfo2> mUpdateItems = SuggestWidgetsModel.getInstance()
                                                                          .getIconList();
        Logger.debug(TAG, "matches.size() = " + mergeInfos.size());
        if (mergeInfos.size() > 0) {

            for (int i = 0; i < mItems.size(); i++) {
                ItemInfo2 itemInfo = mItems.valueAt(i);
                int itemType = itemInfo.getType();
                if (itemType == 30 || itemType == 31 || itemType == 35) {
                    ComponentName launcherComponentName = itemInfo.getComponent2();
                    if (launcherComponentName != null && user.equals(itemInfo.getAttribute().getUser()) && packageName.equals(itemInfo.getPackageName3())) {
                        boolean hasActivity = findActivity(mergeInfos, launcherComponentName);
                        if (!hasActivity) {
                            removeActivityInfo.add(itemInfo);
                        }
                    }
                }
            }

            boolean hasUpdateSamePkg = true;
            // Walks the activities from last to first, matching each by exact component in the
            // all-app list. The one at index 0 falls back to a package match only if no later
            // activity matched. Example: for [X, Y], if Y matches, X is looked up by component
            // alone and goes to mNewAddInfos when absent. If neither existed, X would take the
            // package's first item.
            for (int i = mergeInfos.size() - 1; i >= 0; i--) {
                LauncherActivityInfo changedActivityInfo = mergeInfos.get(i);
                ItemInfo2 itemInfo;
                if (i == 0 && hasUpdateSamePkg){
                    itemInfo = findItemByPackage(itemModelList, changedActivityInfo.getComponentName().getPackageName(), user);
                } else {
                    itemInfo= findItemByComponent(itemModelList, changedActivityInfo.getComponentName(), user);
                }

                if (itemInfo != null) {
                    mModifyActivityInfoHash.put(itemInfo, changedActivityInfo);
                    hasUpdateSamePkg = false;
                } else {
                    mNewAddInfos.add(changedActivityInfo);
                }
            }

            // With several activities, suggested shortcuts are matched by component; with one, by
            // package, so every shortcut of the package follows the single activity.
            int updateComponentNamePkgSize = mergeInfos.size();

            for (int i = mergeInfos.size() - 1; i >= 0; i--) {
                LauncherActivityInfo changedActivityInfo = mergeInfos.get(i);

                ArrayList<ItemInfo2> shortcutInfoList;
                if (updateComponentNamePkgSize > 1) {
                    shortcutInfoList = findShortcutsByComponent(mUpdateItems, changedActivityInfo.getComponentName(), user);
                } else {
                    shortcutInfoList = findShortcutsByPackage(mUpdateItems, changedActivityInfo.getComponentName().getPackageName(), user);
                }

                if (shortcutInfoList.size() == 0) {
                    continue;
                }

                for (ItemInfo2 info2 : shortcutInfoList) {
                    if (info2 != null) {
                        mModifyActivityInfoHash.put(info2, changedActivityInfo);
                    }
                }
            }
        } else {
            // No valid activity is left, so all icons of the package are removed with changedType
            // 2 and no animation.
            Logger.debug(TAG,"handleAppRemove remove all this pkg icon");
            handleAppRemove(packageName, user, 2, false);
        }

        Logger.debug(TAG, "AddActivityInfo size " + mNewAddInfos.size());
        if (mNewAddInfos.size() > 0) {
            Logger.debug(TAG, "handleAppUpdate -- > handleAppAdd packageName: " + packageName);
            // Activities with no existing item are added with hiddenFlag false.
            handleAppAdd(packageName, mNewAddInfos, user, false);
        }

        Logger.debug(TAG, "handleAppUpdate removeActivityInfo size " + removeActivityInfo.size());

        Logger.debug(TAG, "mModifyActivityInfoHash size : " + mModifyActivityInfoHash.size());
        if (mModifyActivityInfoHash.size() > 0) {
            for (HashMap.Entry<ItemInfo2, LauncherActivityInfo> entry : mModifyActivityInfoHash.entrySet()) {
                ItemInfo2 itemInfo = entry.getKey();
                LauncherActivityInfo launcherActivityInfo = entry.getValue();
                ComponentName componentName = itemInfo.getAttribute().getComponentName();
                UserHandleCompat userHandle = itemInfo.getAttribute().getUser();
                if (componentName == null || userHandle == null) {
                    Logger.warn(TAG, "application or shortcut has no componentName or user!");
                    continue;
                }

                if (launcherActivityInfo.getComponentName() == null || launcherActivityInfo.getUser() == null) {
                    return;
                }
                // Only AppInfo items other than type 32 are rebuilt; type 35 entries turn into
                // type 30 with activate flag 1.
                if (itemInfo instanceof com.evmerel.launcher2.data.info.AppInfo && itemInfo.getType() != 32) {
                    com.evmerel.launcher2.data.info.AppInfo appInfo = (com.evmerel.launcher2.data.info.AppInfo) itemInfo;
                    ItemAttribute itemAttribute = appInfo.getAttribute().clone();
                    itemAttribute.setIconBitmap2(IconManager.getInstance().getBitmap(appInfo));

                    itemAttribute.setComponentName(launcherActivityInfo.getComponentName());
                    if (appInfo.getType() == 35) {
                        itemAttribute.setItemType(30);
                        itemAttribute.setActivateFlag(1);
                    }

                    itemAttribute.setIntent(com.evmerel.launcher2.data.info.AppInfo.createLaunchIntent(launcherActivityInfo.getComponentName()));

                    if (appInfo.getType() == 31) {
                        itemAttribute.setTitle(CloneAppManager.getInstance().getCloneTitle(launcherActivityInfo.getLabel()));
                    } else {
                        itemAttribute.setTitle(launcherActivityInfo.getLabel());
                        if (LauncherSpecialConstants.isStkPackage(
                                launcherActivityInfo.getComponentName().getPackageName())) {
                            String stkTitle = LauncherUtilities.getStkAppName(context,
                                    launcherActivityInfo.getComponentName().getClassName());
                            if (!TextUtils.isEmpty(stkTitle)) {
                                itemAttribute.setTitle(stkTitle);
                            }
                        }
                    }
                    // For type 30 and 31 items, the install id and uid are refreshed on the item
                    // itself; isUpdate additionally marks its icon update as pending.
                    if (itemInfo.getType() == 30 || itemInfo.getType() == 31) {
                        int id = LauncherUtilities
                                .getAppInstallId(context,componentName.getPackageName());
                        itemInfo.setAppPosition(id);
                        mLauncherModel.putIdForKey(componentName.getPackageName(), id);
                        LauncherUtilities.setAppUidFromActivityInfo(itemInfo, launcherActivityInfo,"handleAppUpdate_W",true);
                        if(isUpdate){
                            itemInfo.setIconUpdatePending(isUpdate);
                        }
                    }
                    Logger.debug(TAG, "handleAppUpdate update title : " + itemAttribute.getTitle());
                    mAppIconItems.put(itemAttribute, itemInfo);
                }
            }
        }

        if (!mAppIconItems.isEmpty()) {
            // All rebuilt attributes go in one code-22 message to ALL.
            HashMessage allAppMessage = new HashMessage(22, LauncherMessage.Target.ALL);
            allAppMessage.setItemMap(mAppIconItems);
            allAppMessage.setCaller("handleAppUpdate-all");
            ResponsibilityChainManager.getInstance().sendRequest(allAppMessage);
        }

        // Finishes with handleCheckItemInfo whenever at least one valid activity info existed.
        if (!mergeInfos.isEmpty()) {
            handleCheckItemInfo(packageName, user);
        }
    }

    public final void handleAppUpdateDrawerChange(String packageName, ArrayList<LauncherActivityInfo> changedActivityInfos, UserHandleCompat user, boolean isUpdate) {
        Logger.debug(TAG, "handleAppUpdateDrawer, packageName: " + packageName + ", user: " + user + " ,  " + changedActivityInfos);
        if (TextUtils.isEmpty(packageName) || user == null) {
            Logger.debug(TAG, "handleAppUpdateDrawer return, launcher packageName : " + packageName + ", user : " + user + ", changedActivityInfos = " + changedActivityInfos);
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.debug(TAG, "handleAppUpdateDrawer launcher is loading, return.");
            return;
        }
        // Drawer-mode counterpart of handleAppUpdate. It updates existing items, removes stale
        // ones per target, and then hands the all-apps side to handleAppUpdateDrawer, either right
        // away or after loading ends.
        HashMap<ItemAttribute, ItemInfo2> mAppIconItems = new HashMap<>();
        // 有效的ActivityInfo
        List<LauncherActivityInfo> mergeInfos = new ArrayList<>();

        // 需要修改的ItemInfo2及对应的ActivityInfo
        HashMap<ItemInfo2, LauncherActivityInfo> mModifyActivityInfoHash = new HashMap<>();

        if (changedActivityInfos != null) {
            Logger.debug(TAG, "changedActivityInfos size : " + changedActivityInfos.size());
            for (int i = 0; i < changedActivityInfos.size(); i++) {
                LauncherActivityInfo changedActivityInfo = changedActivityInfos.get(i);
                if (changedActivityInfo == null || changedActivityInfo.getComponentName() == null || changedActivityInfo.getUser() == null) {
                    continue;
                }
                mergeInfos.add(changedActivityInfo);
                IconManager.getInstance().updateIconDrawable(changedActivityInfo);
            }
        }

        // Unlike in handleAppUpdate, the result is ignored and processing goes on.
        handleComponentIconUpdate(packageName, user, mergeInfos);

        ArrayList<ItemInfo2> workspaceRemoveItems = new ArrayList<>();
        ArrayList<ItemInfo2> hotseatRemoveItems = new ArrayList<>();
        ArrayList<ItemInfo2> allFolderRemoveItems = new ArrayList<>();
        ArrayList<ItemInfo2> overflowRemoveItems = new ArrayList<>();

        LauncherModel mLauncherModel = LauncherModel.getInstance(context);
        List<ItemInfo2> itemModelList = mLauncherModel.getAllAppItemList();
        // Suggested shortcuts that are plain AppInfo entries are appended to the list returned by
        // getAllAppItemList, so they are matched and updated along with model items.
        VersionedList<ItemInfo2> shortcuts = SuggestWidgetsModel.getInstance().getShortcuts();
        if (shortcuts != null) {
            for (int i = 0; i < shortcuts.size(); i++) {
                ItemInfo2 info2 = shortcuts.get(i);
                if (info2 instanceof ShortcutServiceInfo) {
                    continue;
                }
                if (info2 instanceof ServiceItemInfo) {
                    continue;
                }
                if (info2 instanceof com.evmerel.launcher2.data.info.AppInfo) {
                    itemModelList.add(info2);
                }
            }
        }
        Logger.debug(TAG, "handleAppUpdateDrawer matches.size() = " + mergeInfos.size());
        if (mergeInfos.size() > 0) {
            int mMatchesSize = mergeInfos.size();
            for (int i = 0; i < mMatchesSize; i++) {

                LauncherActivityInfo changedActivityInfo = mergeInfos.get(i);
                // Items with the activity's exact component are looked up first.
                ArrayList<ItemInfo2> iteminfoList = findItemsByComponent(itemModelList, changedActivityInfo.getComponentName(), user);
                if (iteminfoList.isEmpty()) {
                    // With no component match and one activity, every item of the package is
                    // retargeted to it; with several activities, an unmatched one is only logged.
                    if (mMatchesSize == 1) {
                        // 组件名找不到时按包名匹配
                        List<ItemInfo2> itemInfoList = findItemsByPackage(itemModelList, packageName, user);
                        Logger.debug(TAG, "itemInfoList, size: " + itemInfoList.size());
                        for (ItemInfo2 targetInfo : itemInfoList) {
                            mModifyActivityInfoHash.put(targetInfo, changedActivityInfo);
                        }
                    } else {
                        Logger.warn(TAG, "multi launch app update!!!");
                    }
                } else {

                    List<ItemInfo2> itemInfoList = findItemsByPackage(itemModelList, packageName, user);
                    // With a single activity, type 30 items of the package whose component differs
                    // from it are removed. They are sorted into workspace (-100), hotseat (-101),
                    // folder (>= 0) and overflow (-107) lists; items of other types stay.
                    if (mMatchesSize == 1 && itemInfoList.size() > 0) {
                        LauncherActivityInfo firstActivityInfo = mergeInfos.get(0);
                        for (ItemInfo2 itemInfo : itemInfoList) {
                            if (itemInfo == null || !packageName.equals(itemInfo.getPackageName3())) {
                                continue;
                            }
                            ComponentName itemInfoComponent = itemInfo.getComponent2();
                            if (itemInfo.getType() == 30 && itemInfoComponent != null
                                    && firstActivityInfo != null && !itemInfoComponent.equals(firstActivityInfo.getComponentName())) {
                                Logger.debug(TAG, "find app to removed: " + itemInfo);
                                if (itemInfo.getOrderIndex() == -100L) {
                                    workspaceRemoveItems.add(itemInfo);
                                }
                                if (itemInfo.getOrderIndex() == -101L) {
                                    hotseatRemoveItems.add(itemInfo);
                                }
                                if (itemInfo.getOrderIndex() >= 0) {
                                    allFolderRemoveItems.add(itemInfo);
                                }
                                if (itemInfo.getOrderIndex() == -107L) {
                                    overflowRemoveItems.add(itemInfo);
                                }
                            }
                        }
                    }

                    for (ItemInfo2 info2 : iteminfoList) {
                        mModifyActivityInfoHash.put(info2, changedActivityInfo);
                    }
                }

                // For the camera package with one activity, every camera item whose component
                // differs is removed by the same order index rules, whatever its type. Items
                // reporting isShortcutFolder() are the exception and stay.
                if (mMatchesSize == 1 && "com.android.camera".equals(packageName)) {
                    for (ItemInfo2 itemInfo : itemModelList) {
                        if (itemInfo == null || !"com.android.camera".equals(itemInfo.getPackageName3())) {
                            continue;
                        }
                        ComponentName itemInfoComponent = itemInfo.getComponent2();
                        if (itemInfoComponent != null && !itemInfoComponent.equals(changedActivityInfo.getComponentName())) {
                            Logger.debug(TAG, "find app to removed: " + itemInfo);
                            if (itemInfo.isShortcutFolder()) {
                                Logger.info2(TAG, "bubblet shortcut not removed: " + itemInfo);
                                continue;
                            }
                            if (itemInfo.getOrderIndex() == -100L) {
                                workspaceRemoveItems.add(itemInfo);
                            }
                            if (itemInfo.getOrderIndex() == -101L) {
                                hotseatRemoveItems.add(itemInfo);
                            }
                            if (itemInfo.getOrderIndex() >= 0) {
                                allFolderRemoveItems.add(itemInfo);
                            }
                            if (itemInfo.getOrderIndex() == -107L) {
                                overflowRemoveItems.add(itemInfo);
                            }
                        }
                    }
                }
            }
        } else {
            Logger.debug(TAG, "handleAppUpdateDrawer remove all this pkg icon");
            // No valid activity is left, so all icons of the package are removed with changedType
            // 2 and no animation.
            handleAppRemove(packageName, user, 2, false);
        }

        // Each target gets its own code-23 removal message without animation and with an
        // ItemRemoveCallback over its own list.
        if (!workspaceRemoveItems.isEmpty()) {
            AppListMessage workSpaceMessage = new AppListMessage(23, LauncherMessage.Target.WORKSPACE);
            workSpaceMessage.setItemList(workspaceRemoveItems);
            workSpaceMessage.setDeleteAnim(false);
            workSpaceMessage.setRemoveCallback(new ItemRemoveCallback(workspaceRemoveItems));
            workSpaceMessage.setCaller("handleAppUpdateDrawer-removeWorkspaceCompIcon");
            ResponsibilityChainManager.getInstance().sendRequest(workSpaceMessage);
        }

        if (!hotseatRemoveItems.isEmpty()) {
            AppListMessage hotseatMessage = new AppListMessage(23, LauncherMessage.Target.HOTSEAT);
            hotseatMessage.setItemList(hotseatRemoveItems);
            hotseatMessage.setDeleteAnim(false);
            hotseatMessage.setRemoveCallback(new ItemRemoveCallback(hotseatRemoveItems));
            hotseatMessage.setCaller("handleAppUpdateDrawer-removeHotseatCompIcon");
            ResponsibilityChainManager.getInstance().sendRequest(hotseatMessage);
        }

        if (!allFolderRemoveItems.isEmpty()) {
            AppListMessage folderMessage = new AppListMessage(23, LauncherMessage.Target.FOLDER);
            folderMessage.setItemList(allFolderRemoveItems);
            folderMessage.setDeleteAnim(false);
            folderMessage.setRemoveCallback(new ItemRemoveCallback(allFolderRemoveItems));
            folderMessage.setCaller("handleAppUpdateDrawer-removeFolderCompIcon");
            ResponsibilityChainManager.getInstance().sendRequest(folderMessage);
        }

        if (!overflowRemoveItems.isEmpty()) {
            AppListMessage overflowMessage = new AppListMessage(23, LauncherMessage.Target.OVERFLOW);
            overflowMessage.setItemList(overflowRemoveItems);
            overflowMessage.setDeleteAnim(false);
            overflowMessage.setRemoveCallback(new ItemRemoveCallback(overflowRemoveItems));
            overflowMessage.setCaller("handleAppUpdateDrawer-removeOverFlowIcon");
            ResponsibilityChainManager.getInstance().sendRequest(overflowMessage);
        }

        Logger.debug(TAG, "handleAppUpdateDrawer mModifyActivityInfoHash size : " + mModifyActivityInfoHash.size());
        if (mModifyActivityInfoHash.size() > 0) {
            for (HashMap.Entry<ItemInfo2, LauncherActivityInfo> entry : mModifyActivityInfoHash.entrySet()) {
                ItemInfo2 itemInfo = entry.getKey();
                LauncherActivityInfo activityInfo = entry.getValue();
                ComponentName componentName = itemInfo.getAttribute().getComponentName();
                UserHandleCompat userHandle = itemInfo.getAttribute().getUser();
                if (componentName == null || userHandle == null) {
                    Logger.warn(TAG, "application or shortcut has no componentName or user!");
                    continue;
                }

                if (activityInfo.getComponentName() == null || activityInfo.getUser() == null) {
                    return;
                }

                // Titles here use the clone form for type 31 and the raw label otherwise; the STK
                // override applied by handleAppUpdate is not applied.
                if (itemInfo instanceof com.evmerel.launcher2.data.info.AppInfo) {
                    com.evmerel.launcher2.data.info.AppInfo appInfo = (com.evmerel.launcher2.data.info.AppInfo) itemInfo;
                    ItemAttribute itemAttribute = appInfo.getAttribute().clone();
                    itemAttribute.setIconBitmap2(IconManager.getInstance().getBitmap(appInfo));
                    itemAttribute.setComponentName(activityInfo.getComponentName());
                    itemAttribute.setIntent(com.evmerel.launcher2.data.info.AppInfo.createLaunchIntent(activityInfo.getComponentName()));

                    if (appInfo.getType() == 31) {
                        itemAttribute.setTitle(CloneAppManager.getInstance().getCloneTitle(activityInfo.getLabel()));
                    } else {
                        itemAttribute.setTitle(activityInfo.getLabel());
                    }
                    // Type 30 and 31 items refresh install id and uid, and isUpdate marks their
                    // icon update as pending.
                    if (itemInfo.getType() == 30 || itemInfo.getType() == 31) {
                        int id = LauncherUtilities
                                .getAppInstallId(context,componentName.getPackageName());
                        itemInfo.setAppPosition(id);
                        mLauncherModel.putIdForKey(componentName.getPackageName(), id);
                        LauncherUtilities.setAppUidFromActivityInfo(itemInfo
                                ,activityInfo,"handleAppUpdate_D",true);
                        if (isUpdate){
                            itemInfo.setIconUpdatePending(true);
                        }
                    }

                    Logger.debug(TAG, "handleAppUpdateDrawer update title : " + itemAttribute.getTitle());
                    mAppIconItems.put(itemAttribute, itemInfo);
                }
            }
        }

        if (!mAppIconItems.isEmpty()) {
            // All rebuilt attributes go in one code-22 message to ALL before the all-apps side is
            // handled.
            HashMessage allAppMessage = new HashMessage(22, LauncherMessage.Target.ALL);
            allAppMessage.setItemMap(mAppIconItems);
            allAppMessage.setCaller("handleAppUpdateDrawer-all");
            ResponsibilityChainManager.getInstance().sendRequest(allAppMessage);
        }

        // 新安装的
        ArrayList<LauncherActivityInfo> addActivityInfos = new ArrayList<>();
        // 所有应用列表中需要修改的应用
        HashMap<LauncherActivityInfo, com.evmerel.launcher2.data.info.AppInfo> allAppModifyActivityInfoHash = new HashMap<>();
        // 需要移除的对象
        ArrayList<ItemInfo2> removeActivityInfo = new ArrayList<>();
        int changedActivityInfosSize = mergeInfos.size();
        // If valid activities exist but the all-apps list is still empty, the all-apps update is
        // registered as the load end listener, capturing the collections created above. Otherwise
        // it runs now.
        if (mergeInfos.size() > 0 && LauncherModel.getInstance(context).getAllAppItems().size() <= 0) {
            // 所有应用尚未加载，等加载结束后再处理
            Logger.warn(TAG, "allAppViewInfos size = 0 wait for Loading");
            List<LauncherActivityInfo> finalChangedActivityInfos = mergeInfos;

            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).setLoadEndListener(new LauncherLoadManager.LoadEndListener() {
                @Override
                public void onEnd() {
                    handleAppUpdateDrawer(packageName, user, finalChangedActivityInfos, addActivityInfos,
                            allAppModifyActivityInfoHash, removeActivityInfo, changedActivityInfosSize);
                }
            });
        } else {

            handleAppUpdateDrawer(packageName, user, mergeInfos, addActivityInfos,
                    allAppModifyActivityInfoHash, removeActivityInfo, changedActivityInfosSize);
        }
    }

    /**
     * 删除下载中的应用
     */
    public final void handleDownloadIconRemove(String packageName, UserHandleCompat user) {
        Logger.debug(TAG, "handleDownloadIconRemove , packageName :" + packageName + ", user : " + user);
        LauncherModel mLauncherModel = LauncherModel.getInstance(context);
        VersionedList<com.evmerel.launcher2.data.info.AppInfo> downloadItems = mLauncherModel.getDownloadItems();
        int downloadItemsSize = downloadItems.size();
        com.evmerel.launcher2.data.info.AppInfo changedActivityInfo = null;
        ArrayList<ItemInfo2> remoteIcons = new ArrayList<>();
        // The first download item with this package is chosen; download items must have non-null
        // package names.
        for (int j = 0; j < downloadItemsSize; j++) {
            changedActivityInfo = downloadItems.get(j);
            if (changedActivityInfo != null && changedActivityInfo.getPackageName3().equals(packageName)) {
                break;
            } else {
                changedActivityInfo = null;
            }
        }

        if (changedActivityInfo != null) {
            remoteIcons.add(changedActivityInfo);
            LauncherMessage.Target target2 = LauncherMessage.Target.ALL;
            // The target follows the order index: non-negative goes to FOLDER, -100 to WORKSPACE,
            // -101 to HOTSEAT, and anything else stays ALL.
            if(changedActivityInfo.getOrderIndex() >= 0){
                target2 = LauncherMessage.Target.FOLDER;
            } else {
                switch ((int) changedActivityInfo.getOrderIndex()){
                    case -100:
                        target2 = LauncherMessage.Target.WORKSPACE;
                        break;
                    case -101:
                        target2 = LauncherMessage.Target.HOTSEAT;
                        break;
                }
            }
            AppListMessage message = new AppListMessage(23,target2);

            message.setUser(user);
            message.setSource(packageName);
            message.setItemList(remoteIcons);
            ResponsibilityChainManager.getInstance().sendRequest(message);

            // The filter manager is told about the removed item; nothing at all happens when no
            // download item matched.
            AppFilterManager.getInstance(context).updateItem(changedActivityInfo);
            // 移除缓存，标示状态转换结束
            SpProxy.clearDownloadApp(packageName);
        }
    }

    /**
     * 用户配置可用状态变化时更新对应图标
     *
     * @param launcherActivityInfo
     * @param user
     */
    public final void handleProfileChanged(ArrayList<LauncherActivityInfo> launcherActivityInfo, UserHandleCompat user) {
        // A null or empty activity list, or a null user, returns at once.
        if (launcherActivityInfo == null || launcherActivityInfo.isEmpty() || user == null) {
            return;
        }

        ArrayList<ItemInfo2> itemModelList = LauncherModel.getInstance(context).getAllAppItemList();
        HashMap<ItemAttribute, ItemInfo2> workspaceUpdateIcons = new HashMap<>();

        // Availability is read once for the user and applied to every rebuilt item as order index
        // 1 when available and 0 when not.
        boolean available = UserProfileRepository.getInstance(context).isUserAvailable(user);
        Logger.debug(TAG, "available : " + available);

        for (int i = 0; i < launcherActivityInfo.size(); i++) {
            LauncherActivityInfo activityInfo = launcherActivityInfo.get(i);
            if (activityInfo == null || activityInfo.getComponentName() == null || activityInfo.getUser() == null) {
                continue;
            }
            // Only the first item with the exact component and user is updated, and only if it is
            // an AppInfo.
            ItemInfo2 targetItemInfo = findItemByComponent(itemModelList, activityInfo.getComponentName(), user);
            if (targetItemInfo instanceof com.evmerel.launcher2.data.info.AppInfo) {
                com.evmerel.launcher2.data.info.AppInfo appInfo = (com.evmerel.launcher2.data.info.AppInfo) targetItemInfo;
                ItemAttribute attr = appInfo.getAttribute().clone();
                attr.setIconBitmap2(IconManager.getInstance().getBitmap(appInfo));
                attr.setComponentName(activityInfo.getComponentName());
                attr.setIntent(com.evmerel.launcher2.data.info.AppInfo.createLaunchIntent(activityInfo.getComponentName()));
                attr.setOrderIndex(available ? 1 : 0);
                if (appInfo.getType() == 31) {
                    attr.setTitle(CloneAppManager.getInstance().getCloneTitle(activityInfo.getLabel()));
                } else {
                    attr.setTitle(activityInfo.getLabel());
                }
                workspaceUpdateIcons.put(attr, targetItemInfo);
            }
        }

        Logger.debug(TAG, "workspaceUpdateIcons: " + workspaceUpdateIcons.size());
        if (!workspaceUpdateIcons.isEmpty()) {
            // All rebuilt attributes go in one code-22 message to ALL, tagged with this method as
            // caller.
            HashMessage workSpaceHashMessage = new HashMessage(22, LauncherMessage.Target.ALL);
            workSpaceHashMessage.setItemMap(workspaceUpdateIcons);
            workSpaceHashMessage.setCaller("handleProfileChanged");
            ResponsibilityChainManager.getInstance().sendRequest(workSpaceHashMessage);
        }
    }


}
