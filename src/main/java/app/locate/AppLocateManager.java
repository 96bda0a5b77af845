/*
 * Finds where a requested launcher item sits and highlights it with a scale animation drawn by an
 * AppLocatePopupWindow. Intents enter through appLocateIfNeed, handleLocationIntent or
 * handleTipsIntent. findSpecScreen and searchBySearchStub then fill the spec* fields with the
 * item, its folder, a widget or a title match, and return a target code kept in
 * specWorkspaceScreen (-4, -3, -2, -1 or a page index). That code decides whether the icon is
 * scaled at once or whether the workspace, a folder page, the custom layout slide or the all-apps
 * drawer must move first; in that case this class's listener callbacks resume the flow when the
 * motion ends. isAnimStop is the shared gate: beginLocate clears it, the scale methods do nothing
 * while it is set, and stopLocateAnim sets it, detaches listeners and clears the spec fields.
 */
package app.locate;

import app.launcher.contract.FinishListener;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.WorkspaceScreenView;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.locateapp.AppLocatePopupWindow;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import app.launcher.base.ResponsibilityChainManager;

import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import compat.reflection.UserUtils;

import app.clone.CloneAppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dispatch.ReportParam;

import app.workspace.AppIconPresenter;
import app.workspace.AppWidgetPresenter;

import app.launcher.compat.LauncherAppsCompat2;

import app.capture.LocateAppUtilities;

import app.launcher.LauncherModel;

import app.uninstall2.AppExecutors;

import app.collection.VersionedList;
import app.collection.VersionedSparseArray;

import app.launcher.style.PelsaLiaManager;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

/**
 * Implements the finish, workspace, slide, all-apps and folder-page listener interfaces so one
 * instance can register itself with each of those views and receive the callback that continues
 * the locate. Per-locate state lives in public mutable fields, so starting another locate
 * overwrites the fields of one still in progress.
 */
public class AppLocateManager implements FinishListener,
        Workspace.WorkspaceListener,CustomLayoutContainer.SlideListener,
        AllAppsContainerView.AllAppsSlideListener, OriginFolderPagedView.FolderPageListener {
    private static final String TAG = "Launcher.AppLocateManager";

    /**
     * 目标Screen的选择
     * -4：特殊布局中，-3：全部应用，-2：未找到，-1：当前页；其他为具体的Screen
     */
    public int specWorkspaceScreen = -2;

    /**
     * Set to true by searchInFolderScreen as soon as a folder container is involved, and reset by
     * stopLocateAnim. It chooses between animating the folder tile and the icon, and it makes
     * animEndRunnable open the folder instead of stopping.
     */
    public boolean inFolder = false; // 是否在文件夹中
    /**
     * Host view of the located widget, captured by startScaleComponentView. scaleEndRunnable makes
     * it visible and opaque again, and stopLocateAnim leaves it set.
     */
    public View widgetView; // 选中的桌面Widget
    /**
     * The icon view being animated, chosen in startScaleIcon. stopLocateAnim restores its alpha
     * and then clears it.
     */
    public WorkspaceScreenView itemView = null; // 当前运行缩放动画的item
    /**
     * Filled by searchBySearchStub with the first widget whose package matches. onPageEnd and
     * locateFromTips hand it to startScaleComponentView.
     */
    public LauncherAppWidgetInfo specDataInfo = null; // 定位到的桌面组件
    /**
     * Set when a searchable item's title equals one of the strings in resourceStrings. onPageEnd
     * and locateFromTips consider it after the icon and widget targets.
     */
    public ItemInfo2 specFindInfo = null; // 按标题找到的图标
    /**
     * Main target of the flow. findSpecScreen sets it, and searchSpecWorkspaceScreen may replace
     * it with the component group that holds the icon. It is cleared by stopLocateAnim and by the
     * skill-guide branch of startScaleIcon.
     */
    public ItemInfo2 specShortcutInfo = null; // 要定位的图标
    /**
     * Folder whose item id equals the icon's container, found by searchInFolderScreen.
     * getInFolderContainer derives the live folder panel from it, so stopLocateAnim clears it only
     * after the folder cleanup.
     */
    public FolderInfo specInFolderInfo = null; // 图标所在的文件夹
    /**
     * Draws the highlight over the target. Each animation runs begin, an optional enableSpecial,
     * show, then commit. beginLocate resets the popup and stopLocateAnim hides it.
     */
    public AppLocatePopupWindow locatePopup = null;
    /**
     * True while idle. startScaleIcon and startScaleComponentView return at once while it is set,
     * so beginLocate has to run before any path reaches them.
     */
    public boolean isAnimStop = true;
    /**
     * Fetched lazily by prepareLayoutContainer when the new layout is available. This manager
     * registers on it to receive onSlideFinished, and unregisters when the slide ends or the
     * locate stops.
     */
    public CustomLayoutContainer layoutContainer = null;
    /**
     * Set by tips code 5. It makes startScaleIcon show the skill guide popup for a non-folder item
     * instead of scaling it, and it is cleared at the start of each tips or intent locate.
     */
    public boolean skillGuideLocate = false;
    /**
     * Set by handleTipsIntent when a tips intent arrives while a folder is open, in which case the
     * folder is closed first. It can be read through isFromTips.
     */
    public boolean fromTips = false;
    // 气泡
    public boolean needBubbleHint = false;
    /**
     * Set by findSpecScreen in the special layout when the target's icon view is an
     * OriginFolderClickIcon of icon type 0 inside a folder larger than 1x1. In that case
     * startScaleIcon animates the icon's own view, and animEndRunnable stops instead of opening
     * the folder.
     */
    public boolean folderNotOpened = false;

    // 按标题匹配时使用的字符串资源
    public static HashMap<Integer, String> resourceStrings = new HashMap<Integer, String>();

    /**
     * The popup is made non-touchable before first use. beginLocate and the scale methods reuse
     * this one instance for every locate.
     */
    public AppLocateManager() {
        locatePopup = new AppLocatePopupWindow();
        locatePopup.setTouchable(false);
    }

    /**
     * Resolves each key of resourceStrings as a string resource ID against the application's
     * current resources and compares the text with title. An empty map or a null title gives
     * false. For example, a key whose string reads the same as an item's title makes
     * searchBySearchStub pick that item.
     */
    public static boolean containsResourceString(String title) {
        if (resourceStrings.size() > 0) {
            Resources res = LauncherApplication.getInstance().getResources();
            for (Map.Entry<Integer, String> entry : resourceStrings.entrySet()) {
                if (res.getString(entry.getKey()).equals(title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 图标缩放动画结束后的处理
     */
    public Runnable animEndRunnable = new Runnable() {
        // Runs when an icon animation ends. Outside a folder it ends the locate. Inside a folder
        // it either stops, when the folder is already open or folderNotOpened is set, or it opens
        // the folder so the folder's finish callback, onFinish, can scroll to the icon and scale
        // it.
        @SuppressLint("NewApi")
        @Override
        public void run() {
            Logger.d(TAG, "mAnimEndRunnable mIsAnimStop:" + isAnimStop + ",mInFolder:" + inFolder);
            // Restores the icon whatever the popup did to it, even when the locate was already
            // stopped.
            if (null != itemView) {
                ((View) itemView).setVisibility(View.VISIBLE);
                ((View) itemView).setAlpha(1f);
            }
            // Once stopLocateAnim has run, the only remaining effect is the reset of
            // specWorkspaceScreen below.
            if (!isAnimStop) {
                if (!inFolder) {
                    stopLocateAnim();
                } else {
                    LauncherPanel openFolder = getInFolderContainer();
                    // Without a live folder panel the runnable returns before specWorkspaceScreen
                    // is reset.
                    if (null == openFolder) {
                        return;
                    }
                    // Java precedence groups this as (Folder and open) or (OriginFolder and open).
                    // An already open folder means the icon inside it was the view just animated,
                    // so the locate is done.
                    if (openFolder instanceof Folder && ((Folder) openFolder).isOpen()
                            || openFolder instanceof OriginFolder && ((OriginFolder) openFolder).isOpen()) {
                        stopLocateAnim();
                        return;
                    }
                    if (specInFolderInfo != null) {
                        Launcher launcher = Launcher.getInstance();
                        if (launcher != null) {
                            // With folderNotOpened the icon was animated in place in the special
                            // layout. The folder is therefore not opened, and the flag is reset
                            // for the next locate.
                            if (folderNotOpened) {
                                stopLocateAnim();
                                folderNotOpened = false;
                            } else {
                                // Opening the folder fires its animation listener, which
                                // searchInFolderScreen set to this manager. Its onFinish then
                                // scrolls to the icon's folder page and scales the icon.
                                launcher.switchState(Launcher.LauncherState.USER_FOLDER, openFolder);
                            }
                        }
                    }
                }
            }
            // Reached unless one of the returns above was taken. It resets the target to -2 so a
            // later callback does not reuse this locate's page.
            specWorkspaceScreen = -2;
        }
    };

    /**
     * 组件缩放动画结束后的处理
     */
    public Runnable scaleEndRunnable = new Runnable() {
        // Widget counterpart of animEndRunnable. It restores the widget view and ends the locate
        // when not in a folder, with no folder-opening step.
        @SuppressLint("NewApi")
        @Override
        public void run() {
            if (null != widgetView) {
                widgetView.setVisibility(View.VISIBLE);
                widgetView.setAlpha(1f);
            }
            if (!isAnimStop) {
                if (!inFolder) {
                    stopLocateAnim();
                }
            }
        }
    };

    public boolean isFromTips() {
        return fromTips;
    }

    /**
     * Inverse of isAnimStop: true between beginLocate and stopLocateAnim.
     */
    public boolean isAnimRunning() {
        return !isAnimStop;
    }

    /**
     * Recognises a tips intent and returns true when it has one. With a folder open, the folder is
     * closed by switching to WORKSPACE and the intent is left pending on the launcher. With no
     * folder open, the intent is handled now and the pending intent is cleared.
     */
    public boolean handleTipsIntent(Intent intent, LauncherPanel openFolder) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        // 文件夹正打开时特殊处理下
        if (null != intent) {
            // By operator precedence the test is (class name and package name both present) or (a
            // tips type other than -1). For example, an intent carrying only locationTypeFromTips
            // = 3 qualifies.
            if (intent.getStringExtra("locationClassNameFromTips") != null
                    && intent.getStringExtra("locationPackageNameFromTips") != null
                    || intent.getIntExtra("locationTypeFromTips", -1) != -1) {
                fromTips = false;
                if (null != openFolder && openFolder.isOpen()) {
                    fromTips = true;
                    launcher.switchState(Launcher.LauncherState.WORKSPACE, Launcher.getInstance().getCustomLayoutContainer2());
                    // When transition registration failed, the pending intent is handled here at
                    // once and then cleared, and the helper's tips flag is reset.
                    if (LauncherTransitionController.getInstance().isRegisterFailed()) {
                        launcher.getLaunchHelper().handleLocationIntent(launcher.getPendingIntent());
                        launcher.setPendingIntent(null);
                        launcher.getLaunchHelper().setFromTips(false);
                    }
                    Logger.d(TAG, "close folder.locationTypeFromTips will locate app.");
                } else {
                    handleLocationIntent(intent);
                    launcher.setPendingIntent(null);
                    Logger.d(TAG, "locationTypeFromTips will locate app.");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Global-search path. It resolves the item through findSpecScreen with mapInfo true and acts
     * on the returned code. It returns with isAnimStop set when an input or the launcher is
     * missing. Paths that finish synchronously call finishLocate; the others leave that to the
     * page or slide callback.
     */
    public final void locateAnimation(String packageName, String className,
                                 boolean isCloneApp, boolean isShortCut, int shortcutType, String shortcutId) {
        Launcher launcher = Launcher.getInstance();

        if (packageName == null || className == null || launcher == null) {
            isAnimStop = true;
            return;
        }
        // Type passed to the search: 31 for clone apps, the caller's shortcutType for shortcuts
        // (40 when it is 0), and 30 otherwise.
        if (isCloneApp) {
            specWorkspaceScreen = findSpecScreen(packageName, className, 31, true, null);
        } else if (isShortCut) {
            int type;
            if (shortcutType == 0) {
                type = 40;
            } else {
                type = shortcutType;
            }
            specWorkspaceScreen = findSpecScreen(packageName, className,
                    type, true, shortcutId);
        } else {
            specWorkspaceScreen = findSpecScreen(
                    packageName, className, 30,
                    true, null);
        }

        // Only the two fixed fallback components get a second search, with the type swapped
        // between 30 and 40 and a fixed shortcut id. For example, a shortcut search that missed
        // retries as type 30.
        ComponentName componentName = new ComponentName(packageName, className);
        // 未找到时换一种类型再查找一次
        if (specWorkspaceScreen == -2 && (LauncherSpecialConstants.FALLBACK_COMPONENT_MAIN
                .equals(componentName) || LauncherSpecialConstants.FALLBACK_COMPONENT_ALIAS.equals(componentName))) {
            specWorkspaceScreen = findSpecScreen(packageName, className, isShortCut ? 30 : 40,
                    true, LauncherSpecialConstants.FALLBACK_SHORTCUT_ID);
        }
        Logger.d(TAG, "locateAnimation mSpecWorkspaceScreen = " + specWorkspaceScreen);

        // Nothing was found, so the failure is reported first, while specShortcutInfo still holds
        // whatever the search left, and then the locate stops.
        if (specWorkspaceScreen == -2) {
            // 上报错误信息
            reportMissingInfo(specWorkspaceScreen, packageName, isCloneApp);
            stopLocateAnim();
            return;
        }

        // -3 means the drawer. It is opened here unless the workspace is translated; in that case
        // the branch below waits for the slide, and onSlideFinished reaches snapToAllApps.
        if (!launcher.isWorkspaceTranslated() && specWorkspaceScreen == -3) {
            snapToAllApps(specShortcutInfo);
            return;
        }
        // 是否需要立即结束定位流程
        boolean finishNow = false;
        // While the workspace is translated, the layout container slide must finish first.
        // onSlideFinished repeats the choice below and calls finishLocate itself.
        if (launcher.isWorkspaceTranslated()) {
            prepareLayoutContainer();
        } else if (specWorkspaceScreen == -4) {
            // 特殊布局，不滚动屏幕
            startScaleIcon(specShortcutInfo);
            // Special layout (-4): nothing scrolls and the icon is scaled in place.
            finishNow = true;
        } else if (specWorkspaceScreen != -2 && specWorkspaceScreen != -1) {
            // 不在当前屏，先滑动屏幕，滑动结束后再执行缩放动画
            snapToWorkspace(specWorkspaceScreen);
        } else {
            // -1 is the current page. The folder tile is scaled when the icon is in a folder;
            // otherwise the icon itself is scaled.
            if (specWorkspaceScreen == -1) {
                if (inFolder && specInFolderInfo != null) {
                    startScaleIcon(specInFolderInfo);
                } else if (!inFolder && specShortcutInfo != null) {
                    startScaleIcon(specShortcutInfo);
                }
            }
            finishNow = true;
        }
        // Deferred paths (workspace snap, drawer, layout slide) call finishLocate from their own
        // callbacks instead.
        if (finishNow) {
            finishLocate();
        }
    }

    /**
     * Handles the tips extras. Codes 1 and 6 open a PelsaLia entry or panel, and code 2 with the
     * deform setting on starts the interaction component; these return false without locating. Any
     * other tips intent, including code 2 with the setting off, calls beginLocate, posts
     * locateFromTips 10 ms later and returns true.
     */
    public boolean handleLocationIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        final int fromTipsValue = intent.getIntExtra("locationTypeFromTips", -1);
        final String fromTipsLocationClassName = intent.getStringExtra("locationClassNameFromTips");
        final String fromTipsLocationPackageName = intent.getStringExtra("locationPackageNameFromTips");
        Logger.d(TAG, "locationTypeFromTips fromTipsValue:" + fromTipsValue + ", fromTipsLocationClassName: " + fromTipsLocationClassName + ", fromTipsLocationPackageName: " + fromTipsLocationPackageName);
        if (fromTipsLocationClassName != null || fromTipsLocationPackageName != null || fromTipsValue != -1) {
            LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
            model.getDeformSwitch();
            int deformSetting = model.getDeformSetting();
            // This code treats a deform setting of 0 as on.
            boolean deformOn = (deformSetting == 0);
            Launcher launcher = Launcher.getInstance();
            if (null != launcher && launcher.isWorkspaceTranslated()) {
                prepareLayoutContainer();
            }
            if (fromTipsValue == 1) {// 心情魔方
                PelsaLiaManager.getInstance().openPelsaLiaEntrance(0);
                return false;
            } else if (fromTipsValue == 6) {// 情绪提示
                // Code 6 chooses between the two PelsaLia panels by comparing getPelsaliaTips with
                // 200.
                if (LauncherUtilities.getPelsaliaTips() < 200) {
                    PelsaLiaManager.getInstance().openPelsaLiaEntrance(0);
                } else {
                    PelsaLiaManager.getInstance().openSystemPanel();
                }
                return false;
            } else if (fromTipsValue == 2 && deformOn && launcher != null) {
                try {
                    Intent intentDeform = new Intent();
                    intentDeform.setPackage("com.vivo.upslide");
                    intentDeform.setAction(Intent.ACTION_MAIN);
                    intentDeform.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentDeform.setComponent(LauncherSpecialConstants.INTERACTION_COMPONENT);
                    launcher.startActivity(intentDeform);
                    return false;
                } catch (Exception e) {
                    Logger.e(TAG, "start interaction activity failed: ", e);
                    return false;
                }
            }

            // beginLocate runs before the post, so isAnimStop is already false when the delayed
            // path reaches startScaleIcon.
            beginLocate();
            // 延迟执行定位
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locateFromTips(fromTipsValue, fromTipsLocationPackageName, fromTipsLocationClassName);
                    }
                }, 10L);
            }
            return true;
        }
        return false;
    }

    /**
     * 延迟执行定位动画
     */
    public final void postLocateAnimation(
            final String packageName, final String className,
            final boolean isCloneApp, final boolean isShortCut, final int shortcutType, final String shortCutId) {
        // Waits 300 ms on the launcher handler before calling locateAnimation. With no launcher or
        // handler nothing is posted and the locate does not start. The parameters are final so the
        // runnable can capture them.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    locateAnimation(packageName, className, isCloneApp, isShortCut, shortcutType, shortCutId);
                }
            }, 300L);
        }
    }

    /**
     * Recovery for an item whose icon is missing or misplaced. The item is added back to the model
     * collection and sent to the workspace in a WidgetMessage with code 21, holding a one-item
     * list added at version 0. A null info is ignored.
     */
    public final void addShortcutOnFailure(ItemInfo2 info) {
        if (null == info) {
            return;
        }
        LauncherModel.getInstance(LauncherApplication.getInstance()).addItemToCollection(info);

        // add to workspace
        VersionedList<ItemInfo2> itemList = new VersionedList<ItemInfo2>();
        itemList.addIfVersion(info, 0L);

        WidgetMessage msg = new WidgetMessage(21, LauncherMessage.Target.WORKSPACE);
        msg.setData(null, itemList);
        msg.setCallerTag("handleSearchAppFailedAndAdd");
        ResponsibilityChainManager.getInstance().sendRequest(msg);
    }

    /**
     * Resolves an item to a target code and leaves the item in specShortcutInfo. mapInfo false is
     * used by tips codes 1, 2 and 4; true is used by global search and code 7. The result is a
     * page index, -1 (current page or hotseat), -3 (drawer), -4 (special layout) or -2 (not
     * found).
     */
    public final int findSpecScreen(String packageName, String className, int type,
                               boolean mapInfo, String deepShortCutId) {
        int specScreen = -2;
        ComponentName componentName = new ComponentName(packageName, className);
        if (!mapInfo) {
            final Launcher launcher = Launcher.getInstance();
            LauncherModel model = LauncherModel.getInstance(Launcher.getInstance());
            VersionedSparseArray<ItemInfo2> itemInfoCache = model.getItemCache();
            ArrayList<AppInfo> searchInfoList = new ArrayList<AppInfo>();
            HashMap<Integer, ItemInfo2> searchInfoMap = new HashMap<>();
            ArrayList<Integer> searchInfoSortList = new ArrayList<>();
            // Scans every cached AppInfo with the same component and type. Outside the drawer
            // style the first match wins; in the drawer style all matches are collected and ranked
            // below.
            for (int i = 0; i < itemInfoCache.size(); i++) {
                ItemInfo2 itemInfo2 = itemInfoCache.valueAt(i);
                if (itemInfo2 instanceof AppInfo) {
                    ItemInfo2 info = (AppInfo) itemInfo2;
                    if (componentName.equals(info.getComponent2()) &&
                            info.getType() == type) {
                        if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                            specShortcutInfo = info;
                            break;
                        }
                        searchInfoList.add((AppInfo) info);
                    }
                }
            }
            //一个包名只有一个图标直接使用
            if (searchInfoList.size() == 1) {
                specShortcutInfo = searchInfoList.get(0);
                //一个包名有多个图标满足条件的选择位置最靠前的
            } else if (searchInfoList.size() > 1) {
                for (int i = 0; i < searchInfoList.size(); i++) {
                    ItemInfo2 itemInfo2 = searchInfoList.get(i);
                    if (null == itemInfo2) {
                        continue;
                    }
                    // The screen id is converted to an int through its text, so it has to fit in
                    // an int or parseInt throws.
                    int screenNum = Integer.parseInt(String.valueOf(itemInfo2.getScreenId()));
                    int cellX = itemInfo2.getCellX();
                    int cellY = itemInfo2.getPriority();
                    // The score orders by page, then by priority as the row, then by cellX, as
                    // long as both of the latter stay within 0..9. For example, page 1, priority
                    // 2, cellX 3 gives 123, which loses to page 0, priority 4, cellX 5 giving 45.
                    // Equal scores share one map key, so the later item is the one kept.
                    int result = screenNum * 100 + cellY * 10 + cellX;
                    searchInfoSortList.add(Integer.valueOf(result));
                    searchInfoMap.put(Integer.valueOf(result), itemInfo2);
                }

                // Ascending sort, so index 0 holds the smallest score and thus the front-most
                // item.
                Collections.sort(searchInfoSortList, intComparator);
                specShortcutInfo = searchInfoMap.get(searchInfoSortList.get(0));
            }

            searchInfoList.clear();
            searchInfoMap.clear();
            searchInfoSortList.clear();

            // A found item first takes the launcher out of the all-apps state, updating a visible
            // drawer and switching to WORKSPACE, so the workspace page can be scrolled to.
            if (specShortcutInfo != null) {
                if (null != launcher && launcher.getState() == Launcher.LauncherState.ALL_APPS) {
                    DrawerContainerView drawerView = launcher.getDrawerContainer();
                    if (null != drawerView && drawerView.getVisibility() == View.VISIBLE && drawerView.getAlpha() > 0f) {
                        drawerView.setDrawerVisible(true, false, false);
                    }
                    launcher.setState(Launcher.LauncherState.WORKSPACE, null, true, 0, false);
                }
                specScreen = searchSpecWorkspaceScreen(model, -2, packageName, className, type);
            } else if (LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()) {
                //没搜索到，找主界面的图标
                specShortcutInfo = model.findMainActivityItem(packageName, className, type);
                if (null != specShortcutInfo) {
                    specScreen = -3;
                }
            }
            // Any result still at -2 falls back to the main activity item, which sends the locate
            // to the drawer (-3).
            if (specScreen == -2) {
                specShortcutInfo = model.findMainActivityItem(packageName, className, type);
                if (null != specShortcutInfo) {
                    specScreen = -3;
                }
            }
        } else {
            LauncherModel model = LauncherModel.getInstance(Launcher.getInstance());
            // The workspace is searched outside the drawer style, and for types 40 and 41 in any
            // style. App types in the drawer style go straight to the drawer item.
            if (!LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()
                    || type == 40
                    || type == 41) {
                // App types take the first cached AppInfo with the same component and type, and
                // its container decides the code. A miss, or a container that maps to nothing,
                // falls back to the drawer item.
                if (type != 40 && type != 41) {
                    VersionedSparseArray<ItemInfo2> itemInfoCache = model.getItemCache();
                    for (int i = 0; i < itemInfoCache.size(); i++) {
                        ItemInfo2 itemInfo2 = itemInfoCache.valueAt(i);
                        if (itemInfo2 instanceof AppInfo) {
                            ItemInfo2 info = (AppInfo) itemInfo2;
                            if (componentName.equals(info.getComponent2()) &&
                                    info.getType() == type) {
                                specShortcutInfo = info;
                                break;
                            }
                        }
                    }
                    Logger.d(TAG, "searchSpecWorkspaceScreen shortcutContainer mSpecShortcutInfo： " + specShortcutInfo);
                    if (specShortcutInfo != null) {
                        specScreen = searchSpecWorkspaceScreen(model, -2, packageName, className, type);
                    }
                    if (specScreen == -2) {
                        specShortcutInfo = model.findMainActivityItem(packageName, className, type);
                        if (null != specShortcutInfo) {
                            specScreen = -3;
                        }
                    }
                } else {
                    // Types 40 and 41 are matched in the widget cells on component, type, and an
                    // intent equal to deepShortCutId. This branch has no drawer fallback, so a
                    // miss returns -2.
                    VersionedList<ShortcutItemInfo> shortcutItems = model.getWidgetCells();
                    for (int i = 0; i < shortcutItems.size(); i++) {
                        ShortcutItemInfo info = shortcutItems.get(i);
                        if (componentName.equals(info.getComponent2()) &&
                                info.getType() == type &&
                                info.getIntent().equals(deepShortCutId)) {
                            specShortcutInfo = info;
                            break;
                        }
                    }
                    if (specShortcutInfo != null) {
                        specScreen = searchSpecWorkspaceScreen(model, -2, packageName, className, type);
                    }
                }
            } else {
                //没搜索到，找主界面的图标
                specShortcutInfo = model.findMainActivityItem(packageName, className, type);
                if (null != specShortcutInfo) {
                    specScreen = -3;
                }
            }
        }
        // 如果是特殊布局，判断当前应用所处文件夹是否打开
        if (LauncherEnvironmentManager.getInstance().isSpecialLayout()) {
            // Special-layout check for an icon inside a folder larger than 1x1 (container index at
            // least 0). An OriginFolderClickIcon of icon type 0 sets folderNotOpened, so the icon
            // itself is animated and the folder is not opened afterwards.
            if (specInFolderInfo != null && specShortcutInfo != null) {
                int spanX = specInFolderInfo.getSpanX();
                int sppanY = specInFolderInfo.getSpanY();
                if (spanX != 1 || sppanY != 1) {
                    if (specShortcutInfo.getOrderIndex() >= 0) {
                        if (specShortcutInfo.getIconView() instanceof
                                OriginFolderClickIcon) {
                            OriginFolderClickIcon icon = (OriginFolderClickIcon)
                                    (specShortcutInfo.getIconView());
                            if (icon.getIconType() == 0) {
                                folderNotOpened = true;
                            }
                        }
                    }
                }
            }
        }
        if (specShortcutInfo != null && specShortcutInfo.getIconView() != null) {
            Logger.d(TAG, "getSpecWorkspaceScreen find info " + specShortcutInfo.getIconView().getParent() +
                    ",did not openFolder = " + folderNotOpened);
        }
        return specScreen;
    }

    /**
     * Turns an item's screen id into a workspace page index, returning -1 when that page is the
     * current one. For example, an item on page 2 gives 2 while page 0 shows, and -1 while page 2
     * shows. A null item or missing workspace gives -2.
     */
    public final int getSpecWorkspaceScreenByInfo(ItemInfo2 info) {
        if (null == info) {
            Logger.d(TAG, " getSpecWorkspaceScreenByInfo info is null");
            return -2;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.d(TAG, " launcher or workspace is null");
            return -2;
        }
        int infoScreenIndex = launcher.getWorkspace().getScreenIndex(info.getScreenId());
        int currentScreenOrder = launcher.getWorkspace().getCurrentPage();
        Logger.d(TAG, " infoScreenIndex:" + infoScreenIndex + ",currentScreenOrder:" + currentScreenOrder);
        if (infoScreenIndex == currentScreenOrder) {
            return -1;
        }
        return infoScreenIndex;
    }

    /**
     * Used by tips code 3. With byTitle, the first searchable item whose title matches
     * resourceStrings is chosen, and its container decides the result: -100 gives its page, -101
     * gives -1, anything else -2. Otherwise the first widget of packageName is looked up. When
     * there is none, the launcher goes back, the drawer is reset, a toast is shown and -2 is
     * returned.
     */
    public final int searchBySearchStub(String packageName, String className, boolean byTitle) {
        LauncherModel model = LauncherModel.getInstance(Launcher.getInstance());
        int specScreen = -2;
        if (byTitle) {
            VersionedList<ItemInfo2> items = model.getSearchableItems();
            for (int i = 0; i < items.size(); i++) {
                ItemInfo2 info = items.get(i);
                if (containsResourceString((String) info.getTitle())) {
                    specFindInfo = info;
                    break;
                }
            }
            if (specFindInfo != null) {
                // The container is read through getOrderIndex and narrowed to int before it is
                // compared.
                int container = (int) specFindInfo.getOrderIndex();
                if (container == -100) {
                    return getSpecWorkspaceScreenByInfo(specFindInfo);
                }
                if (container == -101) {
                    return -1;
                }
            }
            return specScreen;
        }
        if (packageName != null) {
            VersionedList<LauncherAppWidgetInfo> widgets = model.getWidgetItems();
            for (int i = 0; i < widgets.size(); i++) {
                LauncherAppWidgetInfo widget = widgets.get(i);
                if (packageName.equals(widget.getPackageName3())) {
                    specDataInfo = widget;
                    break;
                }
            }
            if (specDataInfo != null) {
                Launcher launcher = Launcher.getInstance();
                // Leaving all-apps first lets the returned page be scrolled to on the workspace.
                if (launcher != null && launcher.getState() == Launcher.LauncherState.ALL_APPS) {
                    DrawerContainerView drawerView = launcher.getDrawerContainer();
                    if (drawerView != null && drawerView.getVisibility() == View.VISIBLE && drawerView.getAlpha() > 0f) {
                        drawerView.setDrawerVisible(true, false, false);
                    }
                    launcher.setState(Launcher.LauncherState.WORKSPACE, null, true, 0, false);
                }
                return getSpecWorkspaceScreenByInfo(specDataInfo);
            }
            // 桌面上没有该组件，打开抽屉并提示添加
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                // The back press comes before the drawer is reconfigured. The drawer type is 1 in
                // the drawer layout style and 2 otherwise, and the selected index follows as 1 or
                // 0.
                launcher.onBackPressed();
                DrawerContainerView drawerView = launcher.getDrawerContainer();
                if (drawerView != null) {
                    int drawerStyle = LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle() ? 1 : 0;
                    Logger.d(TAG, "current launcher style is drawer layout style = " + (drawerStyle != 0));
                    drawerView.setDrawerType(drawerStyle != 0 ? 1 : 2);
                    drawerView.setSelected(drawerStyle);
                    drawerView.resetDrawer();
                }
                // Clears the drawer touch state so the next gesture starts without a stale
                // intercept, pending reset or move.
                if (launcher.getDrawerTouchState() != null) {
                    launcher.getDrawerTouchState().intercepted = false;
                    launcher.getDrawerTouchState().resetPending = true;
                    launcher.getDrawerTouchState().moved = false;
                }
            }
            Toast.makeText(Launcher.getInstance(), R.string.add_music_widget, Toast.LENGTH_SHORT).show();
            return specScreen;
        }
        // A null packageName returns -2 without any lookup or side effect.
        return specScreen;
    }

    /**
     * Maps specShortcutInfo's container to a target code, returning specScreen (callers pass -2)
     * when nothing applies. Folder containers go through searchInFolderScreen. Containers at or
     * below -2000 belong to component groups: the group is located by its own container and then
     * replaces specShortcutInfo, so the group's view is animated.
     */
    public final int searchSpecWorkspaceScreen(LauncherModel model, int specScreen,
                                          String packageName, String className, int type) {
        int shortcutContainer;
        // 容器：>=0 文件夹，-100 桌面，-101 底栏，-107 特殊布局，<= -2000 组件
        if (specShortcutInfo != null) {
            shortcutContainer = (int) specShortcutInfo.getOrderIndex();
            Logger.d(TAG, "searchSpecWorkspaceScreen shortcutContainer "
                    + shortcutContainer);
            // inFolder is reset in the workspace, hotseat, special-layout and component branches,
            // so a flag left from an earlier search does not send the animation into a folder.
            if (shortcutContainer >= 0) {
                specScreen = searchInFolderScreen(model, specScreen, shortcutContainer);
            } else if (shortcutContainer == -100) {
                inFolder = false;
                specScreen = getSpecWorkspaceScreenByInfo(specShortcutInfo);
            } else if (shortcutContainer == -101) {
                inFolder = false;
                specScreen = -1;
            } else if (shortcutContainer == -107) {
                inFolder = false;
                return -4;
            } else if (shortcutContainer > -2000) {
                return specScreen;
            } else {
                // 图标在组件内，按组件所在的容器定位
                inFolder = false;
                VersionedSparseArray allComponentInfos = model.getComponentItems();
                Logger.d(TAG, "allComponentInfos size " + allComponentInfos.size());
                ComponentGroupInfo componentInfo = null;
                // Picks the group whose getChildLimit equals the icon's container. For example,
                // container -2005 selects the group with child limit -2005, and if that group sits
                // in container -101 the result is -1.
                for (int i = 0; i < allComponentInfos.size(); i++) {
                    componentInfo = (ComponentGroupInfo) allComponentInfos.valueAt(i);
                    Logger.d(TAG, "i " + i + ";" + "componentInfo " + componentInfo);
                    if (shortcutContainer == componentInfo.getChildLimit()) {
                        break;
                    }
                }
                // componentInfo is null here when, for example, the component map is empty.
                if (null == componentInfo) {
                    Logger.d(TAG, "getSpecWorkspaceScreen error:componentInfo is null ");
                    return specScreen;
                }
                if (componentInfo.getOrderIndex() == -100L) {
                    specScreen = getSpecWorkspaceScreenByInfo(componentInfo);
                    specShortcutInfo = componentInfo;
                    return specScreen;
                } else if (componentInfo.getOrderIndex() == -101L) {
                    specShortcutInfo = componentInfo;
                    specScreen = -1;
                } else if (componentInfo.getOrderIndex() == -107L) {
                    specShortcutInfo = componentInfo;
                    return -4;
                } else if (componentInfo.getOrderIndex() >= 0L) {
                    int componentContainer = (int) componentInfo.getOrderIndex();
                    specScreen = searchInFolderScreen(model, specScreen, componentContainer);
                    specShortcutInfo = componentInfo;
                    return specScreen;
                } else {
                    Logger.d(TAG, "getSpecWorkspaceScreen error: " + " componentInfo container " + componentInfo.getOrderIndex());
                    return specScreen;
                }
            }
        }
        return specScreen;
    }

    /**
     * Marks the locate as in-folder and finds the folder whose item id equals container. The
     * folder's own container then decides the result: -100 gives its page and -101 gives -1, while
     * other containers or no folder leave specScreen as passed. The live folder panel gets this
     * manager as its animation listener, so opening it later leads to onFinish.
     */
    public final int searchInFolderScreen(LauncherModel model, int specScreen, int container) {
        inFolder = true;
        VersionedSparseArray<FolderInfo> folderCache = model.getFolderMap();
        for (int i = 0; i < folderCache.size(); i++) {
            FolderInfo finfo = folderCache.valueAt(i);
            if (finfo != null && finfo.getItemId() == container) {
                specInFolderInfo = finfo;
                break;
            }
        }
        if (specInFolderInfo != null) {
            LauncherPanel folder = getInFolderContainer();
            if (folder != null) {
                folder.setAnimationListener(this);
            }
            int folderContainer = (int) specInFolderInfo.getOrderIndex();
            if (folderContainer == -100) {
                specScreen = getSpecWorkspaceScreenByInfo(specInFolderInfo);
            } else if (folderContainer == -101) {
                specScreen = -1;
            }
        }
        return specScreen;
    }

    public void setFromTips(boolean fromTips) {
        this.fromTips = fromTips;
    }

    /**
     * 打开全部应用->显示在合适的页面->执行缩放动画
     */
    public final void snapToAllApps(final ItemInfo2 itemInfo) {
        // Opens the drawer and scrolls it to itemInfo. The AllAppsContainerView reports the
        // finished scroll to onAllAppsSlideCompleted, which scales the icon. A missing launcher or
        // drawer stops the locate.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getDrawerContainer() == null) {
            Logger.w(TAG, "snapToAllAppView retrun !!!");
            stopLocateAnim();
            return;
        }
        final int type = LauncherEnvironmentManager.getInstance().getLayoutStyle();
        final AllAppsContainerView appContainer = launcher.getDrawerContainer().getAppContainerView();
        if (appContainer != null) {
            appContainer.setSlideListener(this);
            final DrawerContainerView drawer = launcher.getDrawerContainer();
            if (drawer != null) {
                drawer.setDrawerType(LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()
                        ? 1
                        : 2);
                // In layout style 2, the presenter first opens the group holding the item, and the
                // AllAppIcon of the returned entry becomes the scroll target. Other styles scroll
                // straight to the AppInfo.
                if (type == 2) {
                    // Posted to the drawer view's message queue, so the group opens after the
                    // current work on the UI thread finishes.
                    drawer.post(new Runnable() {
                        @Override
                        public void run() {
                            AllAppsPresenter presenter = (AllAppsPresenter) appContainer.getPresenter();
                            if (presenter != null) {
                                final AppInfo virtualObject = presenter.openGroupForItem(itemInfo, false);
                                drawer.updateDrawer(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        // These checks run once updateDrawer completes. On failure
                                        // the snap listener is cleared and the locate stops, so no
                                        // later slide callback starts an animation.
                                        if (!(specShortcutInfo instanceof AppInfo)) {
                                            Logger.w(TAG, "snapToAllAppView error: not allAppIcon  mSpecShortcutInfo =" + specShortcutInfo);
                                            appContainer.clearSnapListener();
                                            stopLocateAnim();
                                            return;
                                        }
                                        if (virtualObject == null || !(virtualObject.getAppIcon() instanceof AllAppIcon)) {
                                            Logger.w(TAG, "snapToAllAppView error: not allAppIcon  mSpecShortcutInfo =" + specShortcutInfo);
                                            appContainer.clearSnapListener();
                                            stopLocateAnim();
                                            return;
                                        }
                                        AllAppIcon icon = (AllAppIcon) virtualObject.getAppIcon();
                                        appContainer.snapToAllAppIcon(icon);
                                    }
                                });
                                drawer.setSelected(0);
                            }
                        }
                    });
                } else {
                    drawer.updateDrawer(true, new Runnable() {
                        @Override
                        public void run() {
                            // Callers in this class pass specShortcutInfo as itemInfo, so the
                            // check and the cast refer to the same item.
                            if (specShortcutInfo instanceof AppInfo) {
                                appContainer.snapToItemInfo((AppInfo) itemInfo);
                            } else {
                                Logger.d(TAG, "snapToAllAppView error: not appInfo");
                            }
                        }
                    });
                    drawer.setSelected(0);
                }
            }
        }
    }

    /**
     * 滚动屏幕
     */
    public final void scrollToScreen(int screen) {
        // Scrolls the open folder to a page in 550 ms and registers for the page callback. Folder
        // pages that are Workspace subclasses report to onPageEnd, and OriginFolderPagedView pages
        // report to onPageChanged. With no live folder the locate stops.
        LauncherPanel openFolder = getInFolderContainer();
        if (null != openFolder) {
            if (openFolder.getPagedView() instanceof Workspace) {
                ((Workspace) openFolder.getPagedView()).addScrollListener(this);
                ((Workspace) openFolder.getPagedView()).snapToPageWithDuration(screen, 550);
            }
            if (openFolder.getPagedView() instanceof OriginFolderPagedView) {
                ((OriginFolderPagedView) openFolder.getPagedView()).setScrollListener(this);
                ((OriginFolderPagedView) openFolder.getPagedView()).snapToPageWithDuration(screen, 550);
            }
        } else {
            // Folder has gone.
            stopLocateAnim();
        }
    }

    public final void releaseLayoutContainer() {
        // Only when the new layout is available, this registers for the slide callback and calls
        // hideMirafen; onSlideFinished then continues the locate.
        if (LauncherUtilities.isNewLayoutAvailable()) {
            if (null != layoutContainer) {
                layoutContainer.registerListener(this);
                layoutContainer.hideMirafen();
            }
        }
    }

    /**
     * Fetches the layout container once and keeps it, then registers through
     * releaseLayoutContainer.
     */
    public final void prepareLayoutContainer() {
        if (LauncherUtilities.isNewLayoutAvailable()) {
            if (null == layoutContainer) {
                layoutContainer = Launcher.getInstance().getCustomLayoutContainer();
            }
        }
        releaseLayoutContainer();
    }

    /**
     * Scrolls the workspace to the page index in 550 ms. onPageEnd, registered here, starts the
     * animation when the scroll ends. A missing launcher returns without stopping the locate.
     */
    public final void snapToWorkspace(int workspaceScreen) {
        Logger.d(TAG, "snapToWorkspace workspaceScreen = " + workspaceScreen);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        launcher.getWorkspace().addScrollListener(this);
        launcher.getWorkspace().snapToPageWithDuration(workspaceScreen, 550);
    }

    /**
     * Must precede the scale methods, which do nothing while isAnimStop is true. The popup is
     * reset for the new run.
     */
    public void beginLocate() {
        isAnimStop = false;
        locatePopup.reset();
    }

    /**
     * Widget path. It snapshots the host view from the item's AppWidgetPresenter and shows it in
     * the popup at the view's window position with the scale flag on; scaleEndRunnable runs when
     * the animation ends. A stopped locate, null info or missing host view returns without
     * stopping.
     */
    public final void startScaleComponentView(ItemInfo2 info) {
        Logger.d(TAG, "startScaleComponentView mIsAnimStop = " + isAnimStop);
        if (info == null || isAnimStop) {
            return;
        }

        widgetView = ((AppWidgetPresenter) info.getItemView()).getHostView();
        if (widgetView == null) {
            Logger.d(TAG, "mVidgetView == null");
            return;
        }

        Bitmap bitmap = LocateAppUtilities.createLocateBitmap(widgetView);

        int width = widgetView.getWidth();
        int height = widgetView.getHeight();
        int[] fromPos = new int[2];
        widgetView.getLocationInWindow(fromPos);

        int iconX = fromPos[0];
        int iconY = fromPos[1];

        // iconX 超出父布局宽度时取余
        if (widgetView.getParent() instanceof View) {
            int parentWidth = ((View) widgetView.getParent()).getWidth();
            if (parentWidth > 0) {
                // Folds a position on a later page back into one page width. For example, x 2200
                // in a parent 1080 wide becomes 40.
                iconX = iconX % parentWidth;
            }
        }

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                widgetView.getLayoutParams());
        marginParams.width = width;
        marginParams.height = height;
        // The popup's layout params reuse the view's size, with margins starting at its window
        // position.
        marginParams.setMargins(iconX, iconY, iconY + width, iconY + height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);

        Logger.d(TAG, "startScaleComponentView " + "iconX " + iconX + "; iconY "
                + iconY + "; width " + width + "; heigth " + height + "; info "
                + info.getPackageName3() + ",mSpecWorkspaceScreen:" + specWorkspaceScreen);
        locatePopup.begin();
        // -4 puts the popup into its special mode, and the same flag is passed to show.
        if (specWorkspaceScreen == -4) {
            locatePopup.enableSpecial();
        }
        locatePopup.show(widgetView, bitmap, layoutParams, true, scaleEndRunnable,
                (specWorkspaceScreen == -4));
        locatePopup.commit();
    }

    /**
     * Icon path. It picks the view to animate, checks that the view is attached and placed,
     * measures it, and shows a scaled snapshot in the popup, after which animEndRunnable
     * continues. Bad input, a stopped locate, or a missing or detached view ends the locate, while
     * a non-positive window position re-adds the item.
     */
    public final void startScaleIcon(ItemInfo2 info) {
        Logger.d(TAG, "startScaleIcon mIsAnimStop = " + isAnimStop);
        // stopLocateAnim returns at once when the locate is already stopped, so in that case this
        // call has no effect.
        if (info == null || isAnimStop) {
            stopLocateAnim();// 保护措施
            return;
        }

        Logger.d(TAG, "isSkillGuideLocate:" + skillGuideLocate);
        // Skill guide. The locate is marked stopped and, unless a guide popup already shows, a
        // popup with the guide text is anchored on the item's icon. A priority of 0 places it
        // below at an offset of 110 px; otherwise it goes above, offset by the search bar top
        // margin. Folders skip this branch and are animated.
        if (skillGuideLocate && !(info instanceof FolderInfo)) {
            isAnimStop = true;
            Context context = Launcher.getInstance();
            if (context != null) {
                Launcher launcher = Launcher.getInstance();
                if (launcher.getSkillGuidePopup() != null && launcher.getSkillGuidePopup().isShown()) {
                    return;
                }
                String guideText = context.getResources().getString(R.string.skill_guid_0);
                int offset;
                int position;
                if (info.getPriority() == 0) {
                    position = UseSkillGuidePopup.POSITION_BELOW;
                    offset = 110;
                } else {
                    Resources res = context.getResources();
                    offset = res.getDimensionPixelSize(R.dimen.search_bar_top_margin);
                    position = UseSkillGuidePopup.POSITION_ABOVE;
                }
                UseSkillGuidePopup skillGuidePopup = UseSkillGuidePopup.inflate(context, info)
                        .setText(guideText)
                        .setAnchor(info.getItemIcon())
                        .setVerticalOffset(offset)
                        .setPosition(position);
                Launcher.getInstance().setSkillGuidePopup(skillGuidePopup);
                Launcher.getInstance().getSkillGuidePopup().show();
                // Cleared after the guide is shown, so later callbacks find no target.
                specShortcutInfo = null;
            }
            return;
        }

        // 特殊布局下文件夹的处理
        Logger.d(TAG,"startScaleIcon" + (LauncherEnvironmentManager.getInstance()
                .isSpecialLayout() && info instanceof FolderInfo));
        // Special-layout folders: with folderNotOpened the icon's own view is animated, otherwise
        // the folder's origin icon.
        if (LauncherEnvironmentManager.getInstance().isSpecialLayout() && info instanceof FolderInfo) {
            if (folderNotOpened) {
                itemView = specShortcutInfo.getIconView();
            } else {
                itemView = ((FolderInfo) info).getOriginFolderIcon2();
            }
        } else {
            itemView = info.getItemIcon();
        }

        if (itemView == null) {
            Logger.d(TAG, "mItemView == null");
            reportMissingInfo(specWorkspaceScreen, info.getPackageName3(),
                    info.getType() == 31);
            stopLocateAnim();
            return;
        }
        // A view with no layout params or parent is not in a layout, so its window position means
        // nothing. The failure is reported and the locate stops.
        if (((View) itemView).getLayoutParams() == null || ((View) itemView).getParent() == null) {
            Logger.d(TAG, "mItemView getLayoutParams == null");
            reportMissingInfo(specWorkspaceScreen, info.getPackageName3(),
                    info.getType() == 31);

            stopLocateAnim();
            return;
        }
        // Any running launcher transition is ended and the drag layer scale set back to 1 before
        // measuring, because the window position includes the ancestors' scale.
        if (LauncherTransitionController.getInstance() != null &&
                LauncherTransitionController.getInstance().isAnimating2Flag()) {
            LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                DragLayer dragLayer = launcher.getDragLayer();
                if (dragLayer != null) {
                    dragLayer.setScaleX(1.0F);
                    dragLayer.setScaleY(1.0F);
                }
            }
        }
        final int[] location = new int[]{0, 0};
        ((View) itemView).getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // A position at or below 0 on either axis is treated as misplaced. The failure is
        // reported, the view is removed from its parent, and the item is added back through
        // addShortcutOnFailure.
        if (x <= 0 || y <= 0) {
            Logger.e(TAG, "location error, rebind Info: " + info);
            reportLocationErrorRecord(specWorkspaceScreen, info);

            ViewParent parent = ((View) itemView).getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((View) itemView);
                addShortcutOnFailure(info);
                stopLocateAnim();
            }
            return;
        }
        Bitmap bitmap = LocateAppUtilities.createLocateBitmap((View) itemView);

        int width = ((View) itemView).getWidth();
        int height = ((View) itemView).getHeight();
        // Hotseat icons that are not folders are sized by the hotseat item scale. For example, 200
        // px at scale 0.9 gives 180.
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null &&
                Launcher.getInstance().getHotseat().getContent() != null &&
                info.getOrderIndex() == -101L &&
                (!(info instanceof FolderInfo))) {
            width = (int) (((View) itemView).getWidth() * Launcher.getInstance().getHotseat().getContent().getItemScale());
            height = (int) (((View) itemView).getHeight() * Launcher.getInstance().getHotseat().getContent().getItemScale());
        }
        // Views backed by an AppIconPresenter are shrunk by 0.9036. For example, 180 px becomes
        // 162 after truncation.
        if (null != info.getItemView() && info.getItemView() instanceof AppIconPresenter) {
            width = (int) (width * 0.9036F);
            height = (int) (height * 0.9036F);
        }

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                ((View) itemView).getLayoutParams());
        marginParams.width = width;
        marginParams.height = height;
        marginParams.setMargins(x, y, y + width, y + height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);

        Logger.d(TAG, "startScaleIcon " + "iconX " + x + "; iconY " + y
                + "; width " + width + "; heigth " + height + "; info "
                + info.getPackageName3() + ",mSpecWorkspaceScreen:" + specWorkspaceScreen);

        locatePopup.begin();
        if (specWorkspaceScreen == -4) {
            locatePopup.enableSpecial();
        }
        // Same begin, show, commit order as the widget path, but with the scale flag off and
        // animEndRunnable as the end action.
        locatePopup.show((View) itemView, bitmap, layoutParams, false, animEndRunnable,
                (specWorkspaceScreen == -4));
        locatePopup.commit();
    }

    /**
     * Ends the locate once, and a second call returns at once. It hides the popup, restores the
     * icon alpha, unregisters from the layout container, workspace and folder pages, resets the
     * folder, and clears the targets and inFolder. specWorkspaceScreen, widgetView,
     * folderNotOpened and needBubbleHint keep their values.
     */
    @SuppressLint("NewApi")
    public void stopLocateAnim() {
        Logger.d(TAG, "stopLocateAnim mIsAnimStop:" + isAnimStop);
        if (isAnimStop) {
            return;
        }
        isAnimStop = true;
        locatePopup.hide();
        if (null != itemView) {
            ((View) itemView).setAlpha(1f);
        }
        if (LauncherUtilities.isNewLayoutAvailable() && null != layoutContainer) {
            layoutContainer.unRegisterListener();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().removeScrollListener(this);
        }
        // The folder panel is derived from specInFolderInfo, so this cleanup has to run before
        // that field is cleared below.
        LauncherPanel inFolderContainer = getInFolderContainer();
        if (inFolderContainer != null) {
            if (inFolderContainer instanceof Folder) {
                Folder folder = (Folder) inFolderContainer;
                folder.resetState();
                folder.getFolderPagedView().removeScrollListener(this);
            } else if (inFolderContainer instanceof OriginFolder) {
                OriginFolder folder = (OriginFolder) inFolderContainer;
                folder.resetState();
                folder.getOriginFolderPagedView().clearScrollListener(this);
            }
        }
        specShortcutInfo = null;
        specInFolderInfo = null;
        specFindInfo = null;
        specDataInfo = null;
        itemView = null;
        inFolder = false;
    }

    /**
     * The drawer scroll has finished. The snap listener is dropped so this fires once; then the
     * icon is scaled and, if a bubble hint is pending, its bubble is opened and the hint cleared.
     */
    @Override
    public void onAllAppsSlideCompleted() {
        Logger.d(TAG, "allAppsSlideCompleted");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        final AllAppsContainerView appContainer = launcher.getDrawerContainer().getAppContainerView();

        if (appContainer != null) {
            appContainer.clearSnapListener();
            if (specShortcutInfo != null) {
                startScaleIcon(specShortcutInfo);
                if (needBubbleHint) {
                    // 拉起Bubble
                    BubbleManager.getInstance().openBubbleForInfo(specShortcutInfo);
                    needBubbleHint = false;
                }
            }
        }
    }

    @Override
    public void onScrollChanged2(int offset) {

    }

    /**
     * Both the workspace and the folder pages report scroll offsets here; locating waits for the
     * page-end and page-changed callbacks instead, so offsets are not used.
     */
    @Override
    public void onScrollChanged3(int offset) {
    }

    /**
     * Called by an OriginFolderPagedView after scrollToScreen. The listener is removed first, so
     * only this page change starts the animation.
     */
    @Override
    public void onPageChanged() {
        LauncherPanel inFolderContainer = getInFolderContainer();
        if (inFolderContainer != null && inFolderContainer instanceof OriginFolder) {
            ((OriginFolder) inFolderContainer).getOriginFolderPagedView().clearScrollListener(this);
        }
        startScaleIcon(specShortcutInfo);
    }

    /**
     * The layout container slide has finished. The listener is removed and the target code is
     * handled as in locateAnimation, except that -3 goes to the drawer without calling
     * finishLocate.
     */
    @Override
    public void onSlideFinished() {

        if (null != layoutContainer) {
            layoutContainer.unRegisterListener();
        }

        if (specWorkspaceScreen == -3) {
            snapToAllApps(specShortcutInfo);
            return;
        }
        if (specWorkspaceScreen == -4) {
            startScaleIcon(specShortcutInfo);
        } else if (specWorkspaceScreen != -2 && specWorkspaceScreen != -1) {
            snapToWorkspace(specWorkspaceScreen);
        } else if (specWorkspaceScreen == -1) {
            if (inFolder && specInFolderInfo != null) {
                startScaleIcon(specInFolderInfo);
            } else if (!inFolder && specShortcutInfo != null) {
                startScaleIcon(specShortcutInfo);
            }
        }
        finishLocate();
    }

    /**
     * A workspace or folder page scroll has finished. Inside a folder, a FolderPagedView means the
     * folder itself scrolled, so the icon is scaled; a workspace scroll scales the folder tile
     * instead. Outside a folder, the icon is tried first, then a widget, then a title match. The
     * listener is removed before anything else.
     */
    @Override
    public void onPageEnd(Workspace workspace) {
        Logger.d(TAG, "workspaceSlideCompleted");
        if (Launcher.getInstance() == null) {
            return;
        }
        workspace.removeScrollListener(this);
        if (inFolder && specInFolderInfo != null) {
            if (workspace instanceof FolderPagedView) {
                startScaleIcon(specShortcutInfo);
            } else {
                startScaleIcon(specInFolderInfo);
            }
        } else if (!inFolder && specShortcutInfo != null) {
            startScaleIcon(specShortcutInfo);
        } else if (!inFolder && specDataInfo != null) {
            startScaleComponentView(specDataInfo);
        } else if (!inFolder && specFindInfo != null) {
            startScaleIcon(specFindInfo);
        }
        finishLocate();
        workspace.setPageMoved(false);
    }

    /**
     * Ascending order, so findSpecScreen takes the first sorted score as the front-most item.
     */
    public Comparator<Integer> intComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return o1 - o2;
        }
    };

    /**
     * Folder opening has finished, and the icon's folder page decides the next step. -1 (page 0)
     * scales the icon and opens any pending bubble, a page index scrolls the folder there first,
     * and -2 does nothing.
     */
    @Override
    public void onFinish() {
        int screen = getSpecFolderScreen();
        if (screen == -2 || screen == -1) {
            // 开始缩放动画
            if (screen == -1) {
                startScaleIcon(specShortcutInfo);
                cancelBubbleHint();
            }
        } else {
            // 不在文件夹当前页，先滚动到目标页
            scrollToScreen(screen);
        }

    }

    /**
     * Folder page of specShortcutInfo, where page 0 is returned as -1. In the special layout the
     * page comes from cell x / 9 (nine cells a folder page), for example 18 gives page 2.
     */
    public final int getSpecFolderScreen() {
        // Outside the special layout, the page comes from the FolderPagedView that holds the
        // icon's view; with no such ancestor, or no target, the result is -2. For example, cellX 5
        // in the special layout gives page 0, which is returned as -1.
        int specScreen = -2;
        if (specShortcutInfo != null) {
            ItemIcon iconView = specShortcutInfo.getItemIcon();
            if (LauncherEnvironmentManager.getInstance().isSpecialLayout()) {
                specScreen = specShortcutInfo.getLocation().getCellX() / 9;
            } else {
                FolderPagedView openFolderContent = (FolderPagedView) LauncherUtilities
                        .findParentOfType(iconView, FolderPagedView.class);
                if (openFolderContent != null) {
                    // 找到其所在文件夹的页
                    specScreen = openFolderContent.getScreenIndex(specShortcutInfo.getScreenId());
                }
            }
            if (specScreen == 0) {
                specScreen = -1;
            }
        }
        Logger.d(TAG, "getSpecFolderScreen specScreen:" + specScreen);
        return specScreen;
    }

    /**
     * Runs 10 ms after handleLocationIntent. Code 7 with both names locates that component much as
     * global search does. Codes 1, 2 and 4 search fixed components with mapInfo false, code 3
     * searches a fixed widget through searchBySearchStub, and code 5 turns on the skill guide and
     * scrolls to page 0. At -1, the folder tile, widget, title match and icon are tried in that
     * order, and finishLocate is not called on this path.
     */
    public void locateFromTips(int fromTips, String packageName, String className) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (className == null && packageName == null && fromTips == -1) {
            return;
        }
        Logger.d(TAG, "fromTipsValue:" + fromTips);
        LauncherApplication.getInstance().getResources();
        // resourceStrings is emptied at the start of each tips locate.
        resourceStrings.clear();
        skillGuideLocate = false;
        if (fromTips == 7 && className != null && packageName != null) {
            specWorkspaceScreen = findSpecScreen(packageName, className, 30, true, null);
            beginLocate();
            // After the search here, beginLocate marks the flow as running, and
            // postLocateAnimation searches again 300 ms later through locateAnimation.
            postLocateAnimation(packageName, className, false, false, 0, null);
            return;
        }
        String searchPackageName;
        // Only the no-name form reaches the fixed codes. Any other combination leaves
        // searchPackageName null and specWorkspaceScreen as it was.
        if (fromTips != -1 && className == null && packageName == null) {
            if (fromTips == 1) {
                searchPackageName = "com.evmerel.launcher2";
                specWorkspaceScreen = findSpecScreen("com.evmerel.launcher2", "com.evmerel.launcher2.DeformerActivity",
                        30, false, null);
            } else if (fromTips == 2) {
                searchPackageName = "com.vivo.upslide";
                specWorkspaceScreen = findSpecScreen("com.vivo.upslide",
                        "com.vivo.interaction.minscreen.activity.InteractionActivity", 30, false, null);
            } else if (fromTips == 3) {
                specWorkspaceScreen = searchBySearchStub("com.vivo.musicwidgetmix",
                        "com.vivo.musicwidgetmix.widget.MusicWidgetWidgetProvider2x1", false);
                searchPackageName = "com.vivo.musicwidgetmix";
            } else if (fromTips == 4) {
                searchPackageName = "com.android.camera";
                specWorkspaceScreen = findSpecScreen("com.android.camera",
                        "com.android.camera.packet.CameraPacketActivity", 30, false, null);
            } else if (fromTips == 5) {
                skillGuideLocate = true;
                if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                    Launcher.getInstance().getWorkspace().scrollToPageAnimated(0);
                }
                specWorkspaceScreen = -2;
                searchPackageName = "com.evmerel.launcher2";
            } else {
                searchPackageName = null;
            }
        } else {
            searchPackageName = null;
        }
        Logger.d(TAG, "locateAnimation mSpecWorkspaceScreen = " + specWorkspaceScreen);
        if (specWorkspaceScreen == -2) {
            reportMissingInfo(specWorkspaceScreen, searchPackageName, false);
            stopLocateAnim();
            return;
        }

        // Same order as locateAnimation: -2 reports and stops, -3 opens the drawer unless the
        // workspace is translated, -4 scales in place, and any other page index scrolls the
        // workspace.
        if (!launcher.isWorkspaceTranslated() && specWorkspaceScreen == -3) {
            snapToAllApps(specShortcutInfo);
            return;
        }
        if (specWorkspaceScreen == -4) {
            startScaleIcon(specShortcutInfo);
        } else if (specWorkspaceScreen != -2 && specWorkspaceScreen != -1) {
            snapToWorkspace(specWorkspaceScreen);
        } else if (specWorkspaceScreen == -1) {
            if (inFolder && specInFolderInfo != null) {
                startScaleIcon(specInFolderInfo);
                return;
            }
            if (!inFolder && specDataInfo != null) {
                startScaleComponentView(specDataInfo);
                return;
            }
            if (!inFolder && specFindInfo != null) {
                startScaleIcon(specFindInfo);
                return;
            }
            if (!inFolder && specShortcutInfo != null) {
                startScaleIcon(specShortcutInfo);
            }
        }
    }

    /**
     * Entry point for locate intents. Without data, the target comes from the global-search
     * extras. With data, the first two path segments choose a fixed component: for example,
     * /lens/open locates it and asks for a bubble hint, while /defomer/open opens the PelsaLia
     * entry and leaves the names null. Returns true after calling postLocateAnimation, and false
     * for a null intent, missing names in the extras form, or a path with fewer than 2 or more
     * than 4 segments.
     */
    public boolean appLocateIfNeed(Intent intent) {
        if (intent == null) {
            Logger.d(TAG, "intent is null ");
            return false;
        }
        needBubbleHint = false;
        Uri data = intent.getData();
        String packageName;
        String className;
        boolean isCloneApp;
        boolean isShortCut;
        String shortcutId;
        int shortcutType;
        if (data == null) {
            // 来自全局搜索
            packageName = intent.getStringExtra("packageFromGlobalSearch");
            className = intent.getStringExtra("classFromGlobalSearch");
            isCloneApp = intent.getBooleanExtra("isCloneApp", false);
            isShortCut = intent.getBooleanExtra("isShortCut", false);
            shortcutId = intent.getStringExtra("searchShortcutId");
            shortcutType = intent.getIntExtra("shortcutType", 0);
            Logger.d(TAG, "packageFromGlobalSearch: " + packageName + ", classFromGlobalSearch: " + className
                    + ", isShortCut , " + isShortCut + ", isCloneApp: " + isCloneApp + ", shortCutId: "
                    + shortcutId + ", " + shortcutType);
            if (packageName == null || className == null) {
                return false;
            }
        } else {
            List<String> pathSegments = data.getPathSegments();
            if (pathSegments.size() < 2 || pathSegments.size() > 4) {
                Logger.d(TAG, "appLocateIfNeed path size too small or long");
                return false;
            }
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().setDragLayerScale(0.0F);
            }
            if ("defomer".equals(pathSegments.get(0))) {
                if ("locate".equals(pathSegments.get(1))) {
                    packageName = "com.evmerel.launcher2";
                    className = "com.evmerel.launcher2.DeformerActivity";
                } else {
                    if ("open".equals(pathSegments.get(1))) {
                        PelsaLiaManager.getInstance().openPelsaLiaEntrance(0);
                        if (Launcher.getInstance().isWorkspaceTranslated()) {
                            prepareLayoutContainer();
                        }
                    }
                    packageName = null;
                    className = null;
                }
            } else if ("lens".equals(pathSegments.get(0))) {
                if (!"locate".equals(pathSegments.get(1))) {
                    if (!"open".equals(pathSegments.get(1))) {
                        packageName = null;
                        className = null;
                    } else {
                        needBubbleHint = true;
                        className = "com.android.camera.packet.CameraPacketActivity";
                        packageName = "com.android.camera";
                    }
                } else {
                    className = "com.android.camera.packet.CameraPacketActivity";
                    packageName = "com.android.camera";
                }
            } else {
                packageName = null;
                className = null;
            }
            isCloneApp = false;
            shortcutType = 0;
            shortcutId = null;
            isShortCut = false;
        }
        // For the interaction package with deform setting 0, the settings action is started
        // instead and false is returned. A failure to start it is logged and also returns false.
        if ("com.vivo.upslide".equals(packageName)) {
            Context context = Launcher.getInstance();
            if (context != null) {
                try {
                    if (LauncherModel.getInstance(context).getDeformSetting() == 0) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction("com.vivo.upslide.navigation.settings.settings.NavigationSettingsActivity");
                        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                        return false;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "start activity failed: ", e);
                    return false;
                }
            }
        }
        skillGuideLocate = false;
        // With a bubble hint, beginLocate is skipped. Unless a locate is already running, the
        // scale methods then return early, and the bubble opened by finishLocate or
        // onAllAppsSlideCompleted marks the item.
        if (!needBubbleHint) {
            beginLocate();
        }
        postLocateAnimation(packageName, className, isCloneApp, isShortCut, shortcutType, shortcutId);
        return true;
    }

    /**
     * Bubble step after a locate; it does nothing without a pending hint. If the target is in a
     * closed folder, the folder is opened and onFinish later shows the bubble. An open folder is
     * reset and detached from its page listeners before the bubble opens, and any other target
     * gets the bubble at once.
     */
    public final void finishLocate() {
        if (!needBubbleHint) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && inFolder && specInFolderInfo != null) {
            LauncherPanel openFolder = getInFolderContainer();
            if (null != openFolder && !openFolder.isOpen()) {
                launcher.switchState(Launcher.LauncherState.USER_FOLDER, openFolder);
            } else {
                if (openFolder != null) {
                    openFolder.resetState();
                    if (openFolder.getPagedView() instanceof FolderPagedView) {
                        ((FolderPagedView) openFolder.getPagedView()).removeScrollListener(this);
                    } else if (openFolder.getPagedView() instanceof OriginFolderPagedView) {
                        ((OriginFolderPagedView) openFolder.getPagedView()).clearScrollListener(this);
                    }
                }
                cancelBubbleHint();
            }
        } else {
            cancelBubbleHint();
        }
    }

    /**
     * Opens the bubble for the current target once and clears the hint. Nothing happens without a
     * hint or a target.
     */
    public final void cancelBubbleHint() {
        // 显示气泡提示
        if (needBubbleHint && specShortcutInfo != null) {
            BubbleManager.getInstance().openBubbleForInfo(specShortcutInfo);
            needBubbleHint = false;
        }
    }

    /**
     * 上报缺失图标的信息
     */
    public final void reportMissingInfo(int screen, final String packageName, final boolean isCloneType) {
        // Reports a failed locate. With no target and a non-empty package name, a background task
        // lists the package's launcher activities for the current user, or for the clone user when
        // isCloneType is set and one exists, and reports only when that list is non-empty. With a
        // target whose icon is missing or detached, the item is re-added through
        // addShortcutOnFailure and its placement fields are reported.
        ItemInfo2 info = specShortcutInfo;
        if (info == null) {
            Logger.e(TAG, "info is null");
            if (!TextUtils.isEmpty(packageName)) {
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        LauncherAppsCompat2 instance = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
                        UserHandleCompat userHandleCompat;
                        userHandleCompat = UserHandleCompat.getMyUser();
                        // The clone user's handle replaces the current user only when a clone user
                        // exists.
                        if (isCloneType) {
                            if (CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())) {
                                userHandleCompat = UserHandleCompat
                                        .fromUserHandle(UserUtils.getUserHandleById(CloneAppManager
                                                .getInstance().getCloneUserId(LauncherApplication.getInstance())));
                            }
                        }

                        List<LauncherActivityInfo> activitys = instance.getActivityList(packageName,
                                userHandleCompat);
                        if (activitys != null && !activitys.isEmpty()) {
                            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                    .reportEvent("097|35|3|39",
                                            ReportParam.of("con_package", packageName),
                                            ReportParam.of("info_is_null", String.valueOf(true)),
                                            ReportParam.of("is_clone_type", String.valueOf(isCloneType)),
                                            ReportParam.of("is_exist_system", String.valueOf(true)),
                                            ReportParam.of("is_exist_clone_user", String
                                                    .valueOf(CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance()))));
                        }
                    }
                });

            }
            return;
        }
        // 图标尚未添加到桌面
        if (info.getItemIcon() == null || info.getItemIcon().getParent() == null) {
            Logger.e(TAG, "info has not add to launcher");
            addShortcutOnFailure(info);
            VCodeDataReport.getInstance(LauncherApplication.getInstance())
                    .reportEvent("097|35|3|39",
                            ReportParam.of("con_package", info.getPackageName3()),
                            ReportParam.of("con_type", info.getType()),
                            ReportParam.of("specScreen", screen),
                            ReportParam.of("cellX", info.getCellX()),
                            ReportParam.of("cellY", info.getCellY()),
                            ReportParam.of("container", String.valueOf(info.getOrderIndex())),
                            ReportParam.of("spanX", info.getSpanX()),
                            ReportParam.of("spanY", info.getSpanY()),
                            ReportParam.of("itemType", info.getType()),
                            ReportParam.of("icon_is_null", String.valueOf(info.getItemIcon() == null)),
                            ReportParam.of("parent_is_null", String.valueOf((info.getItemIcon() != null && info.getItemIcon().getParent() == null))),
                            ReportParam.of("layout_param_is_null", String.valueOf((info.getItemIcon() != null && info.getItemIcon().getLayoutParams() == null))));
        }
    }

    /**
     * Reports a non-positive icon position together with the item's placement, the class of its
     * icon's parent, and the DragLayer ancestor found for it. It dereferences the icon's parent,
     * so callers must check that the parent exists, as startScaleIcon does before calling it.
     */
    public final void reportLocationErrorRecord(int screen, ItemInfo2 info) {
        // 记录失败详情
        if (null == info || info.getItemIcon() == null) {
            return;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportEvent("097|35|3|39",
                        ReportParam.of("con_package", info.getPackageName3()),
                        ReportParam.of("con_type", info.getType()),
                        ReportParam.of("specScreen", screen),
                        ReportParam.of("cellX", info.getCellX()),
                        ReportParam.of("cellY", info.getCellY()),
                        ReportParam.of("container", String.valueOf(info.getOrderIndex())),
                        ReportParam.of("spanX", info.getSpanX()),
                        ReportParam.of("spanY", info.getSpanY()),
                        ReportParam.of("itemType", info.getType()),
                        ReportParam.of("location_exception", String.valueOf(0)),
                        ReportParam.of("icon_parent", String.valueOf(info.getItemIcon().getParent().getClass())),
                        ReportParam.of("icon_in_dragLayer", String.valueOf((Object) LauncherUtilities.findParentOfType(info.getItemIcon(), DragLayer.class))));
    }

    /**
     * Live folder panel for specInFolderInfo, or null when no folder is involved.
     */
    public final LauncherPanel getInFolderContainer() {
        if (specInFolderInfo == null) {
            return null;
        }
        return specInFolderInfo.getActiveFolder();
    }

    /**
     * Delegates to handleLocationIntent and returns its result.
     */
    public boolean handleAppLocateIntent(Intent intent) {
        return handleLocationIntent(intent);
    }
}
