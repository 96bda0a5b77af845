/*
 * Static helpers that the launch and close transitions use to find the launcher item and view an
 * animation starts from or returns to, and to crop icon bitmaps. getRemoteAnimItemInfo picks the
 * lookup. An opening animation goes to getOpenItemInfo, which prefers the clicked item recorded by
 * the shared animation-utils singleton and falls back to walking the current workspace screen and
 * then the hotseat. A closing animation goes to that singleton's return-info lookup.
 * findTargetViewByItemId finds the on-screen view for an item id, and ids from launch cookies are
 * compared only when isItemIdValid accepts them. Icon padding is process-wide static state written
 * by setIconPadding and read by its getters.
 */
package com.android.quickstep.transition.iconcontroller;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.quickstep.utils.ObjectWrapper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.vivo.vcodecommon.logcat.LogUtil;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import iconstyle.VivoAnimationUtils;

import java.util.Objects;

import app.workspace.IconItemPresenter;

import app.servicecard.ServiceItemInfo;

import app.grid.CellLayout2;

import app.util3.LauncherUtilities;

public class IconControllerUtils {
    private static final String TAG = "IconControllerUtils";

    /**
     * Shared by every caller: set together by setIconPadding, read by the three getters, and zero
     * until the first set; no right padding is kept.
     */
    private static float mIconLeftPadding;
    private static float mIconTopPadding;
    private static float mIconBottomPadding;

    /**
     * Cuts the given margins off each side: x and y are the left and top margins, and width and
     * height are what remains. Example: a 100x100 bitmap with left 10, right 20, top 5 and bottom
     * 5 gives x 10, y 5, width 70 and height 90. A negative margin, or margins wider or taller
     * than the bitmap, falls back to the whole source area, and a null bitmap gives null.
     */
    public static Bitmap cropBitmap(Bitmap originBitmap, int marginLeftPixels, int marginRightPixels, int marginTopPixels, int marginBottomPixels) {
        if (originBitmap == null) {
            return null;
        }
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        int cropWidth = originWidth - (marginLeftPixels + marginRightPixels);
        int cropHeight = originHeight - (marginTopPixels + marginBottomPixels);
        if (marginLeftPixels < 0 || marginTopPixels < 0 || cropWidth < 0 || cropHeight < 0 || marginBottomPixels < 0 || marginRightPixels < 0) {
            // parameter error
            return Bitmap.createBitmap(originBitmap, 0, 0, originWidth, originHeight, null, false);
        }
        return Bitmap.createBitmap(originBitmap, marginLeftPixels, marginTopPixels, cropWidth, cropHeight, null, false);
    }

    /**
     * Float variant: the offset and size are rounded independently, and the size is cut at the
     * bitmap's far edge. Example: 100 px wide with left 10.4 and right 10.4 gives x 10 and width
     * round(79.2) = 79; left 0.5 and right 0 gives x 1 and width 99.
     */
    public static Bitmap cropBitmapByFloat(Bitmap originBitmap, float marginLeftPixels, float marginRightPixels, float marginTopPixels, float marginBottomPixels) {
        if (originBitmap == null) {
            return null;
        }
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        int cropX = Math.round(marginLeftPixels);
        int cropY = Math.round(marginTopPixels);
        int cropWidth = Math.min(Math.round(originWidth - marginLeftPixels - marginRightPixels), originWidth - cropX);
        int cropHeight = Math.min(Math.round(originHeight - marginTopPixels - marginBottomPixels), originHeight - cropY);
        // Only left and top margins are checked for sign here; a negative right or bottom margin
        // passes, and the size stops at the bitmap's edge.
        if (marginLeftPixels < 0 || marginTopPixels < 0 || cropWidth < 0 || cropHeight < 0) {
            // parameter error
            return Bitmap.createBitmap(originBitmap, 0, 0, originWidth, originHeight, null, false);
        }
        return Bitmap.createBitmap(originBitmap, cropX, cropY, cropWidth, cropHeight, null, false);
    }

    /**
     * Marker for "no item id": isItemIdValid rejects it, and the cookie lookups and
     * getOpenItemInfo return or assign it when no id applies.
     */
    public static long getDefaultItemId() {
        return -2147483648L;
    }

    /**
     * 是否满足 originView = 目标ItemInfo
     */
    public static boolean checkViewMatchInfo(View originView, ItemInfo2 info) {
        // Matches on the attribute key of both infos, not on item id, so two infos sharing a key
        // count as the same item; a non-ItemIcon view, a null info or an icon without info gives
        // false.
        if (originView instanceof ItemIcon && info != null) {
            ItemInfo2 info2 = ((ItemIcon) originView).getInfo();
            if (info2 != null) {
                return Objects.equals(info2.getAttribute().key, info.getAttribute().key);
            }
        }
        return false;
    }

    // 在容器中按 itemId 查找图标 View
    private static View findIconInContainer(ShortcutAndWidgetContainer container, boolean isWidget, boolean isFolderInnerIcon, boolean isOrigFolderClickIcon, long itemId) {
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            ItemInfo2 info = null;
            if (isWidget) {
                if (child instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) child;
                    if (widget.getPresenter() == null) {
                        continue;
                    }
                    info = widget.getPresenter().getInfo();
                } else if (child instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer animator =
                            (LauncherActivityViewContainer) child;
                    if (animator.getPresenter() == null) {
                        continue;
                    }
                    info = animator.getPresenter().getInfo();
                }
            } else if ((isFolderInnerIcon || isOrigFolderClickIcon) && child instanceof OriginFolderIcon) {
                OriginFolderIcon folderIcon = (OriginFolderIcon) child;
                if (isFolderInnerIcon) {
                    if (folderIcon.getPresenter() == null) {
                        continue;
                    }
                    info = folderIcon.getPresenter().getInfo();
                } else {
                    ViewGroup innerContainer = folderIcon.getContainerForIconInFolder();
                    if (innerContainer == null) {
                        continue;
                    }
                    for (int j = 0; j < innerContainer.getChildCount(); j++) {
                        View innerChild = innerContainer.getChildAt(j);
                        if (innerChild instanceof OriginFolderClickIcon) {
                            OriginFolderClickIcon clickIcon = (OriginFolderClickIcon) innerChild;
                            if (clickIcon.getPresenter() != null) {
                                info = clickIcon.getPresenter().getInfo();
                            } else {
                                continue;
                            }
                            if (info != null && info.getItemId() == itemId) {
                                return innerChild;
                            }
                        }
                    }
                    // In click-icon mode the folder view itself is never a match; only the inner
                    // click icons returned above can be.
                    continue;
                }
            } else if (child instanceof ItemIcon) {
                ItemIcon icon = (ItemIcon) child;
                if (icon.getPresenter() == null) {
                    continue;
                }
                info = icon.getPresenter().getInfo();
            }
            if (info != null && info.getItemId() == itemId) {
                return child;
            }
        }
        return null;
    }

    /**
     * Drawer icons are never searched and give null. Both hotseat spaces search only the hotseat's
     * container, and every other space, widgets included, searches only the workspace's current
     * screen. A missing launcher or workspace gives null before any branch runs, hotseat lookups
     * included.
     */
    public static View findTargetViewByItemId(IconSpace iconSpace, IconType iconType, long originItemId) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) return null;
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) return null;
        View targetView = null;
        if (iconSpace == IconSpace.DRAWER_ICON) {
            // 抽屉图标不查找
        } else if (iconSpace == IconSpace.HOTSEAT_ICON || iconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            Hotseat hotseat = launcher.getHotseat();
            if (hotseat == null || hotseat.getContent() == null) return null;
            targetView = findIconInContainer(hotseat.getContent().getShortcutAndWidgetContainer(), false, iconSpace == IconSpace.HOTSEAT_FOLDER_ICON && LauncherEnvironmentManager.getInstance().isFolderEnhanced(), false, originItemId);
        } else {
            // 桌面图标 + 文件夹内图标
            boolean isWidget = iconType == IconType.WIDGET_ICON;
            // Widget matching is turned on only in this branch; the hotseat search never matches
            // widget hosts. Both folder flags also need folder enhancement, so with it off the
            // folder spaces search as plain icons.
            boolean isFolderInnerIcon = iconSpace == IconSpace.WORKSPACE_FOLDER_ICON && LauncherEnvironmentManager.getInstance().isFolderEnhanced();
            boolean isOrigFolderClickIcon = iconSpace == IconSpace.WORKSPACE_ORIGIN_FOLDER_CLICK_ICON && LauncherEnvironmentManager.getInstance().isFolderEnhanced();
            CellLayout currentScreen = workspace.getCurrentScreen();
            if (currentScreen == null)return null;
            targetView = findIconInContainer(currentScreen.getShortcutsAndWidgets(), isWidget, isFolderInnerIcon, isOrigFolderClickIcon, originItemId);
        }
        return targetView;
    }

    /**
     * Returns the view recorded as the clicked widget only when it is one of the two widget host
     * kinds; anything else, including null, gives null.
     */
    public static View getClickWeightIcon() {
        View clickWidgetView = VivoAnimationUtils.getInstance().getClickWidgetView();
        if (clickWidgetView instanceof LauncherAppWidgetHostView) {
            return clickWidgetView;
        }
        if (clickWidgetView instanceof LauncherActivityViewContainer) {
            return clickWidgetView;
        }
        return null;
    }

    /**
     * Returns the recorded clicked app view as it is, with no type check;
     * tryResetClickedAllAppIcon reads it through here.
     */
    public static View getClickView() {
        View clickView = VivoAnimationUtils.getInstance().getClickedAppView();
        return clickView;
    }

    /**
     * Close-path lookup: hands every argument straight to the shared singleton's return-info
     * lookup and only adds debug logging around it.
     */
    public static ItemInfo2 getCloseItemInfo(String packageName, String className, boolean isFolder, long callerItemId, boolean homeWhenMiss) {
        Logger.debug(TAG, "getCloseItemInfo: start");
        ItemInfo2 tmpInfo = VivoAnimationUtils.getInstance().getReturnAppInfoOfDrawerLayout(packageName, className, isFolder, callerItemId, homeWhenMiss);
        Logger.debug(TAG, "getCloseItemInfo:" + tmpInfo + ", itemId:" + callerItemId);
        return tmpInfo;
    }

    /**
     * Picks a width by position. An order index of 0 or more (an item in a folder) takes the
     * workspace cell width, a hotseat item takes the environment's cell gap height, and anything
     * else, null included, takes the cell width.
     */
    public static int getItemCellWidth(ItemInfo2 itemInfo) {
        if (itemInfo != null && itemInfo.getOrderIndex() >= 0) {
            // icon in a folder
            return LauncherEnvironmentManager.getInstance().getWorkspaceCellWidth();
        }
        if (isHotseatIcon(itemInfo)) {
            // hotseat icon
            return LauncherEnvironmentManager.getInstance().getCellGapHeight();
        }
        // other icons
        return LauncherEnvironmentManager.getInstance().getCellWidth();
    }

    /**
     * 根据packageName或itemId查找itemInfo
     */
    private static ItemInfo2 getItemInfo(ShortcutAndWidgetContainer container, String oldPackageName, boolean isSpecial, long callerItemId) {
        boolean hasItemId = isItemIdValid(callerItemId);
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            ItemInfo2 info = null;
            if (view instanceof ShortcutIcon) {
                ItemIcon itemView = (ItemIcon) view;
                info = itemView.getPresenter().getInfo();
                if (hasItemId && callerItemId == info.getItemId()) {
                    return info;
                }
                if (info != null && info.getPackageName3() != null && info.getPackageName3().equals(oldPackageName)) {
                    if (isSpecial && info.getType() != 31) {
                        continue;
                    }
                    if (!isSpecial && info.getType() == 31) {
                        continue;
                    }
                    return info;
                }
            } else if (view instanceof OriginFolderIcon) {
                OriginFolderIcon folderIcon = (OriginFolderIcon) view;
                ViewGroup innerContainer = folderIcon.getContainerForIconInFolder();
                if (innerContainer == null) {
                    continue;
                }
                for (int j = 0; j < innerContainer.getChildCount(); j++) {
                    View innerChild = innerContainer.getChildAt(j);
                    if (innerChild instanceof OriginFolderClickIcon) {
                        OriginFolderClickIcon clickIcon = (OriginFolderClickIcon) innerChild;
                        info = clickIcon.getInfo();
                        if (info == null) {
                            continue;
                        }
                        if (oldPackageName.equals(info.getPackageName3())) {
                            if (isSpecial && info.getType() != 31) {
                                continue;
                            }
                            if (!isSpecial && info.getType() == 31) {
                                continue;
                            }
                            return info;
                        }
                    }
                }
            }
            // This is a separate if rather than part of the chain above, so a view already handled
            // by a branch above is still tested as a FolderIcon.
            if (view instanceof FolderIcon) {
                ItemInfo2 folderInfo = ((FolderIcon) view).getFolder().getFolderInfo();
                if (folderInfo == null) {
                    LogUtil.d(TAG, "getItemInfo, folderInfo is null, continue");
                    continue;
                }
                if (hasItemId && callerItemId == folderInfo.getItemId()) {
                    return folderInfo;
                }
                if (oldPackageName.equals(folderInfo.getPackageName3())) {
                    if (isSpecial && folderInfo.getType() != 31) {
                        continue;
                    }
                    if (!isSpecial && folderInfo.getType() == 31) {
                        continue;
                    }
                    return folderInfo;
                }
            }
        }
        return null;
    }

    /**
     * 兜底获取ItemInfo
     */
    private static ItemInfo2 getItemInfoByTraversal(String oldPackageName, boolean isSpecial, long callerItemId) {
        if (oldPackageName == null) {
            return null;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) return null;
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return null;
        }
        CellLayout layout = workspace.getCurrentScreen();
        if (layout == null) {
            return null;
        }
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        if (container == null) {
            return null;
        }
        ItemInfo2 itemInfo = getItemInfo(container, oldPackageName, isSpecial, callerItemId);
        if (itemInfo != null) {
            return itemInfo;
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return null;
        }
        container = hotseat.getContent().getShortcutAndWidgetContainer();
        itemInfo = getItemInfo(container, oldPackageName, isSpecial, callerItemId);
        if (itemInfo != null) {
            return itemInfo;
        }
        return null;
    }

    /**
     * Returns the item id in the first launch cookie that unwraps to a non-null Long. It returns
     * the default item id when the target, its task info or its cookie list is missing, or when no
     * cookie holds an id.
     */
    public static long getLaunchCookieItemId(RemoteAnimationTargetCompat app) {
        long retItemId = getDefaultItemId();
        if (app == null || app.taskInfo == null || app.taskInfo.launchCookies == null) {
            return retItemId;
        }
        for (IBinder launchCookie : app.taskInfo.launchCookies) {
            Long cookieItemId = (Long) ObjectWrapper.unwrap(launchCookie);
            if (cookieItemId == null) {
                continue;
            }
            retItemId = (long)cookieItemId;
            break;
        }
        return retItemId;
    }

    /**
     * Only MorphItemIcon views have a state: a ShortcutServiceIcon gives 4, any other gives its
     * cell's kind, or -1 when it has no cell; every other view gives -1.
     */
    public static int getMorphState(View view) {
        if (view instanceof MorphItemIcon) {
            if (view instanceof ShortcutServiceIcon) {
                return 4;
            }
            MorphItemIcon icon = (MorphItemIcon)view;
            CellLayout2 cell = icon.getCellAndSpan();
            return cell != null ? cell.getKind() : -1;
        }
        return -1;
    }

    // 获取被点击的图标基础信息
    public static ItemInfo2 getOpenItemInfo(String packageName, boolean isSpecial, long callerItemId) {
        ItemInfo2 tmpInfo = VivoAnimationUtils.getInstance().getClickedItemInfo();
        if (tmpInfo instanceof ServiceItemInfo) {
            callerItemId = getDefaultItemId();
        }
        View clickWidget = getClickWeightIcon();
        if (clickWidget instanceof LauncherAppWidgetHostView) {
            tmpInfo = ((LauncherAppWidgetHostView) clickWidget).getInfo();
        } else if (clickWidget instanceof LauncherActivityViewContainer) {
            tmpInfo = ((LauncherActivityViewContainer) clickWidget).getInfo();
        }

        boolean hasItemId = isItemIdValid(callerItemId);
        // if the feature is supported and clicked tmpInfo is not null, no need to compare id
        if(LauncherUtilities.FeatureSupport.isUpToAndroid13() && tmpInfo != null) {
            hasItemId = false;
            callerItemId = getDefaultItemId();
        }

        // Example: on an older release with callerItemId 42, a candidate with id 42 is kept, while
        // one with id 7 is dropped and the traversal runs with id 42.
        if (hasItemId && tmpInfo != null) {
            if (callerItemId != tmpInfo.getItemId()) {
                tmpInfo = null;
            }
        }
        // With no usable id, the candidate must share packageName with its component; widget
        // infos, activity-view infos and infos without a component are exempt. Example:
        // packageName a.b against a component in package a.c drops the candidate.
        if (!hasItemId && tmpInfo != null && tmpInfo.getComponent2() != null && !(tmpInfo instanceof LauncherAppWidgetInfo) && !(tmpInfo instanceof LauncherActivityViewInfo) && !TextUtils.equals(packageName, tmpInfo.getComponent2().getPackageName())) {
            tmpInfo = null;
        }
        // The traversal gets the id as possibly reset above, so after the Android 13 branch it
        // matches by package only.
        if (tmpInfo == null) {
            tmpInfo = getItemInfoByTraversal(packageName, isSpecial, callerItemId);
        }
        Logger.debug(TAG, "getOpenItemInfo:" + tmpInfo + ", itemId:" + callerItemId);
        return tmpInfo;
    }

    /**
     * Overload for callers that omit isUseClickItemInfo; it passes false.
     */
    public static ItemInfo2 getRemoteAnimItemInfo(String tarAppStrName, String callerStrName, boolean isSpecialData, boolean isRetrieviedFromHome, long callerItemId) {
        return getRemoteAnimItemInfo(tarAppStrName, callerStrName, isSpecialData, isRetrieviedFromHome, callerItemId, false);
    }

    /**
     * True for every state except 3, so views with no morph state (-1) also count as big.
     */
    public static boolean isBigItemIcon(View view) {
        return getMorphState(view) != 3;
    }

    /**
     * Each of these order-index tests is a fixed comparison: -121 here, -120 in isOblaLinInnerIcon
     * and -101 in isHotseatIcon; a null info always gives false.
     */
    public static boolean isCopilotIcon(ItemInfo2 itemInfo) {
        return itemInfo != null && itemInfo.getOrderIndex() == -121;
    }

    /**
     * Two ids count as absent, the default item id and -1000; every other value, including -1 and
     * 0, is treated as a real id.
     */
    public static boolean isItemIdValid(long itemId) {
        return itemId != -2147483648L && itemId != -1000L;
    }

    /**
     * 当前是否处于抽屉(所有应用)状态
     */
    public static boolean isDrawerIcon() {
        // Reports the launcher's all-apps state rather than anything about an item, and gives
        // false when no launcher instance exists.
        return Launcher.getInstance() != null ? Launcher.getInstance().isAllAppsState() : false;
    }

    /**
     * Item-based check: true only when the item's own icon view is an AllAppIcon.
     */
    public static boolean isDrawerIcon(ItemInfo2 itemInfo) {
        return itemInfo != null && itemInfo.getItemIcon() instanceof AllAppIcon;
    }

    /**
     * 是否为文件夹图标
     */
    public static boolean isExploreFolderIcon(ItemInfo2 itemInfo) {
        if (itemInfo instanceof FolderInfo) return true;
        return false;
    }

    public static boolean isExploreHotseatFolderIcon(ItemInfo2 itemInfo) {
        return itemInfo != null && itemInfo instanceof FolderInfo && isHotseatIcon(itemInfo);
    }

    /**
     * 是否为桌面图标
     */
    public static boolean isExploreWorkspaceIcon(ItemInfo2 itemInfo) {
        // An order index of -100, or any index of 0 or more, counts as workspace, so icons in
        // folders are included and the hotseat's -101 is not.
        return itemInfo != null && (itemInfo.getOrderIndex() == -100 || itemInfo.getOrderIndex() >= 0);
    }

    /**
     * Same test as isExploreFolderIcon; instanceof already gives false for null.
     */
    public static boolean isFolderIcon(ItemInfo2 itemInfo) {
        if (itemInfo instanceof FolderInfo) return true;
        return false;
    }

    /**
     * 是否为 hotseat 图标
     */
    public static boolean isHotseatIcon(ItemInfo2 info) {
        return info != null && info.getOrderIndex() == -101;
    }

    public static boolean isOblaLinInnerIcon(ItemInfo2 itemInfo) {
        return itemInfo != null && itemInfo.getOrderIndex() == -120;
    }

    /**
     * This call has a side effect: the transition controller first updates its icon-shape state
     * for this item. The result is the controller's running flag read afterwards, not a property
     * of the item.
     */
    public static boolean isUseIconShapeParams(ItemInfo2 itemInfo) {
        LauncherTransitionController.getInstance().updateUseIconShapeParams(itemInfo);
        return LauncherTransitionController.getInstance().isTransitionRunning2();
    }

    /**
     * 是否为文件夹内图标
     */
    public static boolean isWorkspaceIconInFolder(ItemInfo2 itemInfo) {
        return itemInfo != null && itemInfo.getOrderIndex() >= 0;
    }

    /**
     * True only for an item whose preview view is an IconItemPresenter holding an
     * OriginFolderClickIcon of icon type 0, and only while a launcher exists and is not in
     * all-apps state.
     */
    public static boolean isWorkspaceOriginFolderClickIcon(ItemInfo2 itemInfo) {
        if (itemInfo != null) {
            if (!(itemInfo.getPreviewView() instanceof IconItemPresenter)) {
                return false;
            }
            ItemIcon itemIcon2 = ((IconItemPresenter) itemInfo.getPreviewView()).getIcon2();
            if (itemIcon2 instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon click = (OriginFolderClickIcon) itemIcon2;
                return click.getIconType() == 0 && Launcher.getInstance() != null && !Launcher.getInstance().isAllAppsState();
            }
        }
        return false;
    }

    // 设置所有Icon都是相同的Padding
    public static void setIconPadding(float leftPixels, float topPixels, float bottomPixels) {
        mIconLeftPadding = leftPixels;
        mIconTopPadding = topPixels;
        mIconBottomPadding = bottomPixels;
    }

    /**
     * Clears the recorded clicked view only when it is an AllAppIcon, so a recorded workspace icon
     * survives.
     */
    public static void tryResetClickedAllAppIcon() {
        View clickApp = getClickView();
        if(clickApp instanceof AllAppIcon) {
            VivoAnimationUtils.getInstance().setClickedAppView(null);
        }
    }

    /**
     * 参数说明:
     * @param tarAppStrName 查找Icon的包名称
     * @param callerStrName 查找Icon的类名称
     * @param isSpecialData 是否用于特殊数据查找
     * @param isRetrieviedFromHome 动画启动时机(开启 / 关闭)
     * @param callerItemId 上述包名称对应的ItemId
     * @param isUseClickItemInfo 关闭时传给 getCloseItemInfo 的参数
     */
    public static ItemInfo2 getRemoteAnimItemInfo(String tarAppStrName, String callerStrName, boolean isSpecialData, boolean isRetrieviedFromHome, long callerItemId, boolean isUseClickItemInfo) {
        // Only one lookup runs: the open path when isRetrieviedFromHome is set, otherwise the
        // close path. On the close path isSpecialData becomes getCloseItemInfo's isFolder and
        // isUseClickItemInfo its homeWhenMiss.
        ItemInfo2 tmpInfo = null;
        if (isRetrieviedFromHome) {
            tmpInfo = getOpenItemInfo(tarAppStrName, isSpecialData, callerItemId);
        } else {
            tmpInfo = getCloseItemInfo(tarAppStrName, callerStrName, isSpecialData, callerItemId, isUseClickItemInfo);
        }
        return tmpInfo;
    }

    /**
     * Service cards map by card size: 2 or 21 gives 4, 22 gives 6 and any other size gives -1, so
     * size 21 returns 4. Other items take the state of their icon view as the View overload does,
     * and -1 when that icon is not a MorphItemIcon or has no cell.
     */
    public static int getMorphState(ItemInfo2 itemInfo) {
        int kind = -1;
        if (itemInfo == null) {
            return kind;
        }
        if (itemInfo instanceof ServiceItemInfo) {
            kind = ((ServiceItemInfo) itemInfo).getCardSize();
            if (kind != 2 && kind != 21) {
                if(kind != 22) {
                    return -1;
                } else  {
                    return 6;
                }
            }
            return 4;
        }
        if (itemInfo.getItemIcon() instanceof MorphItemIcon) {
            MorphItemIcon icon = (MorphItemIcon)itemInfo.getItemIcon();
            CellLayout2 cell = icon.getCellAndSpan();
            if (icon instanceof ShortcutServiceIcon) {
                kind = 4;
            } else if(cell != null) {
                kind = cell.getKind();
            }
        }
        return kind;
    }

    /**
     * Same cookie scan as the remote-target overload, reading the cookies straight off the task.
     */
    public static long getLaunchCookieItemId(Task app) {
        long retItemId = getDefaultItemId();
        if (app == null || app.launchCookies == null) {
            return retItemId;
        }
        for (IBinder launchCookie : app.launchCookies) {
            Long cookieItemId = (Long) ObjectWrapper.unwrap(launchCookie);
            if (cookieItemId == null) {
                continue;
            }
            retItemId = (long)cookieItemId;
            break;
        }
        return retItemId;
    }

    public static float getIconLeftPadding() {
        return mIconLeftPadding;
    }

    public static float getIconTopPadding() {
        return mIconTopPadding;
    }

    public static float getIconBottomPadding() {
        return mIconBottomPadding;
    }
}
