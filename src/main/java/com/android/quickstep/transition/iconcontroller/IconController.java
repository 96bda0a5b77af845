/*
 * Singleton that holds the state of the app icon used by the launch and close transitions.
 * updateInfo must run first: it restores the previously hidden icon, resolves the ItemInfo2 for
 * the app, looks up the floating icon view, computes icon type and space, and drops the cached
 * IconInfo. Getters then build the IconInfo lazily, using a helper chosen by space and type.
 * showFloatingIcon and hideFloatingIcon share a bit mask, so the floating icon hides only after
 * every requester has released it. The show and hide original icon methods go through
 * UpSlideServiceManager, and clear drops the per-transition item and icon info.
 */
package com.android.quickstep.transition.iconcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.floatingicon.IFloatingIcon;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.CopilotIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.DrawerIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.FolderIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.HotseatIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.OriginFolderClickIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.OriginFolderIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.RegularWidgetIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.OblaLinInnerAllIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.normalIconInfo.WorkspaceIconInfoHelper;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.badge.NotificationBadgeSwitchManager;
import app.copilot.ShortcutServiceInfo;
import calendar.icon.DynamicIconBase;
import launcher.upslide.UpSlideServiceManager;
import log2.Logger;

/**
 * 代表App模糊穿梭动效使用的应用图标信息类，用于从应用图标内提取图标内容、背景、裁切路径等绘制元素
 */
public class IconController {
    private static final String TAG = "IconController";

    /**
     * 私有静态实例
     */
    private static volatile IconController sInstance;
    
    /**
     * 是否显示原始位置的图标
     */
    private boolean mIsShowOriginIcon = true;

    /**
     * 应用标识
     */
    private String mCurrentPkgName;
    /**
     * Set together with mCurrentPkgName in updateInfo and passed to UpSlideServiceManager by both
     * showOriginalIcon variants.
     */
    private String mCurrentActivityName;
    /**
     * True when updateInfo received a clone flag, or userId 999 in the int overload.
     */
    private boolean mCurrentIsClonedApp;

    /**
     * 当前应用图标所在空间
     */
    private IconSpace mCurrentIconSpace = IconSpace.WORKSPACE_ICON;
    /**
     * 当前应用的图标样式(1:1|2:1|1:2|2:2|widget|不规则)
     */
    private IconType mCurrentIconType = IconType.REGULAR_1_1_ICON;
    /**
     * 当前应用的启动信息
     */
    private ItemInfo2 mItemInfo;

    /**
     * 当前需要移动闪绘制的图标信息，用于真正的穿梭动效需要绘制到转场控制器内
     */
    private IconInfo mCurrentIconInfo;

    /**
     * 图标穿梭动效绘制控件，用于Launcher空间下层转场动画的绘制
     */
    private IFloatingIcon mFloatingIcon;
    /**
     * Always an application context, because getInstance passes context.getApplicationContext().
     */
    private Context mContext;

    /**
     * Bit mask of show requests keyed by caller id. For example, show(1) then show(2) gives 3,
     * hide(1) leaves 2 so the icon stays up, and hide(2) gives 0, which hides it.
     */
    private int mFloatingIconShowingFlag;

    /**
     * 是否需要刷新小部件文字的透明度
     */
    private boolean mIsWidgetTextAlphaNeedRefresh = true;

    /**
     * Private so that instances come only from getInstance.
     */
    private IconController(Context context) {
        mContext = context;
    }

    /**
     * 根据当前图标信息计算图标所在空间
     */
    private void computeOriginalIconSpace() {
        // The drawer check takes no item info and wins over all other spaces, so
        // tryResetClickedAllAppIcon runs only for non-drawer icons.
        if (IconControllerUtils.isDrawerIcon()) {
            mCurrentIconSpace = IconSpace.DRAWER_ICON;
        } else {
            IconControllerUtils.tryResetClickedAllAppIcon();
            // For hotseat items a folder check upgrades the space to HOTSEAT_FOLDER_ICON;
            // otherwise it stays HOTSEAT_ICON.
            if (IconControllerUtils.isHotseatIcon(mItemInfo)) {
                mCurrentIconSpace = IconSpace.HOTSEAT_ICON;
                if (IconControllerUtils.isFolderIcon(mItemInfo)) {
                    mCurrentIconSpace = IconSpace.HOTSEAT_FOLDER_ICON;
                }
            } else {
                // WORKSPACE_ICON is the default. The checks below run in order and the first match
                // wins, so an item that is both a folder and a Copilot icon becomes
                // WORKSPACE_FOLDER_ICON.
                mCurrentIconSpace = IconSpace.WORKSPACE_ICON;
                if (IconControllerUtils.isFolderIcon(mItemInfo)) {
                    mCurrentIconSpace = IconSpace.WORKSPACE_FOLDER_ICON;
                } else if (IconControllerUtils.isWorkspaceOriginFolderClickIcon(mItemInfo)) {
                    // 点击桌面文件夹的icon
                    mCurrentIconSpace = IconSpace.WORKSPACE_ORIGIN_FOLDER_CLICK_ICON;
                } else if (IconControllerUtils.isOblaLinInnerIcon(mItemInfo)) {
                    // 建议卡片中展开式icon
                    mCurrentIconSpace = IconSpace.SUGGEST_WIDGET_INNER_ALL_ICON;
                } else if (IconControllerUtils.isCopilotIcon(mItemInfo)) {
                    // Copilot图标
                    mCurrentIconSpace = IconSpace.COPILOT_WIDGET_ICON;
                }
            }
        }
        LogUtils.i(TAG,"computeOriginalIconSpace: mCurrentIconSpace=" + mCurrentIconSpace);
    }

    /**
     * 根据当前图标信息计算图标样式
     */
    private void computeOriginalIconType() {
        // Read once and used both for the size mapping and for the adaptive-shape rule further
        // down.
        int morphState = IconControllerUtils.getMorphState(mItemInfo);
        // A clicked widget takes precedence over the morph state. Morph states 6, 4, 5 and 3 map
        // to 2:2, 2:1, 1:2 and 1:1, and any other value falls back to 1:1.
        if (IconControllerUtils.getClickWeightIcon() != null) {
            // 最高优先级：wiget
            mCurrentIconType = IconType.WIDGET_ICON;
        } else if (morphState == 6) {
            // 次高优先级：2:2
            mCurrentIconType = IconType.REGULAR_2_2_ICON;
        } else if (morphState == 4) {
            // 次高优先级：2:1
            mCurrentIconType = IconType.REGULAR_2_1_ICON;
        } else if (morphState == 5) {
            // 次高优先级：1:2
            mCurrentIconType = IconType.REGULAR_1_2_ICON;
        } else if (morphState == 3) {
            // 次高优先级：1:1
            mCurrentIconType = IconType.REGULAR_1_1_ICON;
        } else {
            // 兜底
            mCurrentIconType = IconType.REGULAR_1_1_ICON;
        }
        // Copilot图标不展示方形背景
        if (!(mItemInfo instanceof ShortcutServiceInfo)) {
            // This block runs after the size mapping and can replace any earlier choice,
            // WIDGET_ICON included; ShortcutServiceInfo items skip it and keep their size type.
            if (IconControllerUtils.isUseIconShapeParams(mItemInfo)) {
                mCurrentIconType = IconType.IRREGULAR_ICON;
            } else {
                // An adaptive shape alone turns the icon irregular only at morph state 3 or in the
                // drawer. For example, an adaptive 2:2 workspace icon (state 6) stays
                // REGULAR_2_2_ICON, while an adaptive 1:1 becomes IRREGULAR_ICON.
                if (mItemInfo != null && (mItemInfo.hasIrregularShape() || (
                        mItemInfo.hasAdaptiveShape() && (morphState == 3 || IconControllerUtils.isDrawerIcon(mItemInfo))))) {
                    //次高优先级不规则按钮
                    mCurrentIconType = IconType.IRREGULAR_ICON;
                }
            }
        }
        LogUtils.i(TAG,"computeOriginalIconType: mCurrentIconType=" + mCurrentIconType);
    }

    /**
     * Lazily builds the icon info from the current space and type and caches it until updateInfo
     * or clear resets it. The folder spaces take priority over the widget type, so a folder is
     * never handled by the widget helper. The result may still be null if the helper returns null,
     * so the getters check it before use.
     */
    private void ensureOriginalIconInfo() {
        if (null == mCurrentIconInfo) {
            IIconInfoHelper infoHelper;
            if (mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON || mCurrentIconSpace == IconSpace.WORKSPACE_FOLDER_ICON) {
                // The folder style is read each time the info is rebuilt, so it decides between
                // the two folder helpers at that moment.
                if(LauncherEnvironmentManager.getInstance().isOriginFolderStyle()){
                    infoHelper = new OriginFolderIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                } else {
                    infoHelper = new FolderIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                }

            } else {
                // Outside folders the widget type is checked before any space, so a widget in the
                // hotseat still uses RegularWidgetIconInfoHelper.
                if (mCurrentIconType == IconType.WIDGET_ICON) {
                    infoHelper = new RegularWidgetIconInfoHelper();
                } else if (mCurrentIconSpace == IconSpace.HOTSEAT_ICON) {
                    infoHelper = new HotseatIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                } else if (mCurrentIconSpace == IconSpace.DRAWER_ICON) {
                    infoHelper = new DrawerIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                } else if (mCurrentIconSpace == IconSpace.WORKSPACE_ORIGIN_FOLDER_CLICK_ICON) {
                    infoHelper = new OriginFolderClickIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                } else if (mCurrentIconSpace == IconSpace.SUGGEST_WIDGET_INNER_ALL_ICON) {
                    infoHelper = new OblaLinInnerAllIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                } else if (mCurrentIconSpace == IconSpace.COPILOT_WIDGET_ICON){
                    infoHelper = new CopilotIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                }
                else {
                    // Fallback for WORKSPACE_ICON and any space not matched above.
                    infoHelper = new WorkspaceIconInfoHelper(mCurrentIconSpace, mCurrentIconType);
                }
            }
            // A new helper is built on every rebuild. A null result is not cached in effect, so
            // each later getter calls the helper again.
            mCurrentIconInfo = infoHelper.getIconInfo(mItemInfo);
            LogUtils.i(TAG,"ensureOriginalIconInfo: mCurrentIconInfo=" + mCurrentIconInfo);
        }
    }

    /**
     * 获取IconController的单例
     */
    public static IconController getInstance(Context context) {
        // Double-checked locking on the volatile field. The first caller's context creates the
        // instance, and contexts passed later are ignored.
        if (sInstance == null) {
            synchronized (IconController.class) {
                if (sInstance == null) {
                    sInstance = new IconController(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Floating icon hiding must happen on the main looper. From another thread it is posted, and
     * the posted task re-checks the field because it may have changed by then.
     */
    public void clear() {
        if (mFloatingIcon != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mFloatingIcon.hide();
                mFloatingIcon = null;
            } else {
                Executors.MAIN_EXECUTOR.execute(() -> {
                    if (mFloatingIcon != null) {
                        mFloatingIcon.hide();
                        mFloatingIcon = null;
                    }
                });
            }
        }
        // These two are cleared at once on the calling thread, while the floating icon reference
        // may survive until the posted task runs. Space, type, flags and app identity are kept.
        mItemInfo = null;
        mCurrentIconInfo = null;
    }

    /**
     * Each badge getter returns 0 when there is no icon info or no badge info.
     */
    public float getBadgeHeight() {
        ensureOriginalIconInfo();
        // ensureOriginalIconInfo may leave mCurrentIconInfo null, so it is checked before use.
        if (null != mCurrentIconInfo && null != mCurrentIconInfo.notificationBadgeInfo) {
            return mCurrentIconInfo.notificationBadgeInfo.badgeHeight;
        }
        return 0;
    }

    public float getBadgeRightMarginItemIconRight() {
        ensureOriginalIconInfo();
        if (null != mCurrentIconInfo && null != mCurrentIconInfo.notificationBadgeInfo) {
            return mCurrentIconInfo.notificationBadgeInfo.badgeRightMarginItemIconRight;
        }
        return 0;
    }

    public float getBadgeTopMarginItemIconTop() {
        ensureOriginalIconInfo();
        if (null != mCurrentIconInfo && null != mCurrentIconInfo.notificationBadgeInfo) {
            return mCurrentIconInfo.notificationBadgeInfo.badgeTopMarginItemIconTop;
        }
        return 0;
    }

    public float getBadgeWidth() {
        ensureOriginalIconInfo();
        if (null != mCurrentIconInfo && null != mCurrentIconInfo.notificationBadgeInfo) {
            return mCurrentIconInfo.notificationBadgeInfo.badgeWidth;
        }
        return 0;
    }

    /**
     * May return null when the helper produced no info.
     */
    public IconInfo getCurrentIconInfo() {
        ensureOriginalIconInfo();
        return mCurrentIconInfo;
    }

    /**
     * Does not build the info; reflects the last computeOriginalIconSpace call, and clear does not
     * reset it.
     */
    public IconSpace getIconSpace() {
        return mCurrentIconSpace;
    }

    /**
     * Does not call ensureOriginalIconInfo, so it returns false until another getter has built the
     * info after the latest updateInfo.
     */
    public boolean getIsDynamicClockIcon() {
        if (null != mCurrentIconInfo){
            return mCurrentIconInfo.isDynamicClockIcon;
        }
        return false;
    }

    public ItemInfo2 getItemInfo() {
        return mItemInfo;
    }

    /**
     * Falls back to 1.0, no scaling, when no info exists.
     */
    public float getOriginIconDrawableScale() {
        ensureOriginalIconInfo();
        if (null != mCurrentIconInfo) {
            return mCurrentIconInfo.originIconDrawableScale;
        }
        return 1.0f;
    }

    /**
     * The rect is sized to the content bitmap at origin, for example a 144x144 bitmap gives (0, 0,
     * 144, 144). Without content it returns an empty rect, not null.
     */
    public Rect getOriginIconRealBound() {
        ensureOriginalIconInfo();

        if (null != mCurrentIconInfo && null!= mCurrentIconInfo.content) {
            return new Rect(0,0, mCurrentIconInfo.content.getWidth(),mCurrentIconInfo.content.getHeight());
        }

        return new Rect();
    }

    /**
     * Returns null when content or bounds are missing, otherwise a new RectF copy so callers can
     * change it.
     */
    public RectF getOriginalIconBounds() {
        ensureOriginalIconInfo();

        LogUtils.i(TAG,"getOriginalIconBounds: IconInfo=" + mCurrentIconInfo);

        if (null == mCurrentIconInfo || null == mCurrentIconInfo.content || null == mCurrentIconInfo.bounds) {
            return null;
        } else {
            return new RectF(mCurrentIconInfo.bounds);
        }
    }

    /**
     * The radius is reported only when content exists, so a missing bitmap yields 0 even if the
     * info holds a radius.
     */
    public float getOriginalIconRadius() {
        ensureOriginalIconInfo();
        if (null != mCurrentIconInfo && null != mCurrentIconInfo.content) {
            return mCurrentIconInfo.radius;
        }

        return 0;
    }

    public IconType getOriginalIconType() {
        return mCurrentIconType;
    }

    public boolean getWidgetTextAlphaRefresh() {
        return mIsWidgetTextAlphaNeedRefresh;
    }

    /**
     * Only the given bits are cleared. The view is hidden only when no bits remain, and the
     * reference is kept for later shows.
     */
    public void hideFloatingIcon(int id) {
        mFloatingIconShowingFlag = mFloatingIconShowingFlag & ~id;
        LogUtils.i(TAG,"hideFloatingIcon: flag=" + IFloatingIcon.flagToName(id) + ", "
                + "mFloatingIconShowingFlag=" + IFloatingIcon.flagToName(mFloatingIconShowingFlag)
                + ", mFloatingIcon=" + mFloatingIcon + Debug.getCallers(3));
        if (mFloatingIconShowingFlag == 0 && mFloatingIcon != null) {
            mFloatingIcon.hide();
        }
    }

    /**
     * Clears mIsShowOriginIcon, which updateFloatingIcon reads. Hiding is keyed by mItemInfo,
     * while the show methods use package and activity names.
     */
    public void hideOriginalIcon() {
        LogUtils.i(TAG, "hideOriginalIcon: "
                + ", mItemInfo=" + mItemInfo
                + ", " + Debug.getCallers(4));
        mIsShowOriginIcon = false;
        UpSlideServiceManager.getInstance().hideAppIconForItem(mItemInfo, mCurrentIsClonedApp);
    }

    /**
     * The global badge switch is checked first. In origin folder style a folder without
     * getOriginFolderIcon2 falls through to the general check below. In the other style a folder
     * with an icon answers from its notification count, and one without an icon ends at false.
     */
    public boolean isCanShowNotification() {
        if (!NotificationBadgeSwitchManager.isAllBadgeShown()) {
            return false;
        }
        if (mItemInfo instanceof FolderInfo) {
            if(LauncherEnvironmentManager.getInstance().isOriginFolderStyle()){
                if (((FolderInfo) mItemInfo).getOriginFolderIcon2() != null) {
                    return ((FolderInfo) mItemInfo).getOriginFolderIcon2().isBadgeEnabled();
                }
            }else{
                if (mItemInfo.getItemIcon() != null) {
                    return mItemInfo.getAttribute().notificationNum > 0;
                }
            }
        }
        if (mItemInfo != null && mItemInfo.getItemIcon() != null) {
            return mItemInfo.getItemIcon().canShowBadge();
        }
        return false;
    }

    /**
     * Possible because computeOriginalIconType can choose WIDGET_ICON while
     * computeOriginalIconSpace picks a folder space; ensureOriginalIconInfo then uses a folder
     * helper.
     */
    public boolean isFolderAndWidgetIcon(){
        if(mCurrentIconType == IconType.WIDGET_ICON && (mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON || mCurrentIconSpace == IconSpace.WORKSPACE_FOLDER_ICON)){
            return true;
        }
        return false;
    }

    public boolean isIrregularIconType () {
        return mCurrentIconType == IconType.IRREGULAR_ICON;
    }
    /**
     * Morph state 4 is the 2:1 state. It is read from the item directly, so this holds even after
     * the type was changed to IRREGULAR_ICON.
     */
    public boolean isLongStripOrWidgetIcon() {
        return mCurrentIconType == IconType.WIDGET_ICON || IconControllerUtils.getMorphState(mItemInfo) == 4;
    }

    /**
     * Reads the item rather than mCurrentIconSpace, so it is also true for hotseat folders.
     */
    public boolean isOperationHotseatIcon() {
        return IconControllerUtils.isHotseatIcon(mItemInfo);
    }

    public boolean isRegularOneIconType() {
        return mCurrentIconType == IconType.REGULAR_1_1_ICON;
    }

    public boolean isWidgetIconType() {
        return mCurrentIconType == IconType.WIDGET_ICON;
    }

    public void setWidgetTextAlphaRefresh(boolean refresh) {
        mIsWidgetTextAlphaNeedRefresh = refresh;
    }

    /**
     * The bit is added before the check, so any non-zero id passes it. Showing still needs a view
     * and built icon info, and it returns quietly when the info is null.
     */
    public void showFloatingIcon(int id) {
        mFloatingIconShowingFlag = mFloatingIconShowingFlag | id;
        LogUtils.i(TAG,"showFloatingIcon: flag=" + IFloatingIcon.flagToName(id) + ", "
                + "mFloatingIconShowingFlag=" + IFloatingIcon.flagToName(mFloatingIconShowingFlag)
                + ", mFloatingIcon=" + mFloatingIcon + Debug.getCallers(3));
        if (mFloatingIconShowingFlag != 0 && mFloatingIcon != null) {
            ensureOriginalIconInfo();
            if (null == mCurrentIconInfo) {
                return;
            }
            // The badge bitmap is null when the icon has no badge info.
            Bitmap notificationBadge = (null == mCurrentIconInfo.notificationBadgeInfo
                    ? null : mCurrentIconInfo.notificationBadgeInfo.notificationBadge);
            mFloatingIcon.show(mCurrentIconInfo.content, notificationBadge);
        }
    }

    /**
     * Uses the stored names. When called from updateInfo this runs before they are overwritten, so
     * it restores the previous app's icon.
     */
    public void showOriginalIcon() {
        LogUtils.i(TAG, "showOriginalIcon: "
                + ", mItemInfo=" + mItemInfo
                + Debug.getCallers(4));
        mIsShowOriginIcon = true;
        UpSlideServiceManager.getInstance().showAppIconDirectly(mCurrentPkgName, mCurrentActivityName, mCurrentIsClonedApp,false);
    }

    /**
     * Same as showOriginalIcon but passes true as the last argument, which this method's name ties
     * to an alpha animation.
     */
    public void showOriginalIconWithAlphaAnima() {
        LogUtils.i(TAG, "showOriginalIconWithAlphaAnima: "
                + ", mItemInfo=" + mItemInfo
                + Debug.getCallers(4));
        mIsShowOriginIcon = true;
        UpSlideServiceManager.getInstance().showAppIconDirectly(mCurrentPkgName, mCurrentActivityName, mCurrentIsClonedApp,true);
    }

    public void updateFloatingIcon(FloatingIconTransitionInfo transitionInfo, NotificationBadgeTransitionInfo notificationBadgeTransitionInfo) {
        // While the original icon is hidden, an item matching DYNAMIC_ICON_COMPONENT has its icon
        // alpha set to 0 on every update, so that icon does not reappear during the transition.
        if (!mIsShowOriginIcon
                && null != mItemInfo
                && DynamicIconBase.DYNAMIC_ICON_COMPONENT.equals(mItemInfo.getComponent2())
                && null != mItemInfo.getItemIcon()
                && null != mItemInfo.getItemIcon().getIcon()) {
            mItemInfo.getItemIcon().getIcon().setAlpha(0);
        }
        if (mFloatingIcon != null) {
            mFloatingIcon.update(transitionInfo, notificationBadgeTransitionInfo);
        }
    }

    /**
     * userId 999 marks a clone app; any other value, such as 0, does not. toHome is passed as
     * false.
     */
    public void updateInfo(String packageName, String activityName, int userId, boolean isOpenApp, long itemId) {
        boolean isCloneApp = userId == 999;
        updateInfo(packageName, activityName, isCloneApp, isOpenApp, itemId, false);
    }

    /**
     * Passes takeOverCloseAnim as false, so the previous icon is always restored.
     */
    public boolean updateInfo(String packageName, String activityName, boolean isCloneApp, boolean isOpenApp, long itemId, boolean toHome) {
        return updateInfo(packageName, activityName, isCloneApp, isOpenApp, itemId, toHome, false);
    }

    public boolean updateInfo(String packageName, String activityName, boolean isCloneApp, boolean isOpenApp, long itemId, boolean toHome, boolean takeOverCloseAnim) {
        LogUtils.d(TAG,"updateInfo: packageName=" + packageName + ", activityName=" + activityName + ", isCloneApp=" + isCloneApp + ", isOpenApp=" + isOpenApp + ", itemId=" + itemId + ", toHome: " + toHome + ", takeOverCloseAnim: " + takeOverCloseAnim + ", " + Debug.getCallers(3));
        // 确保原始图标可见
        if (!takeOverCloseAnim) {
            // Skipped when the caller takes over the close animation, leaving the previous icon's
            // visibility as it is.
            showOriginalIcon();
        }

        mCurrentPkgName = packageName;
        mCurrentActivityName = activityName;
        mCurrentIsClonedApp = isCloneApp;

        boolean bUpdateResult;
        // A null result is only logged. The type and space are still recomputed, and the method
        // returns false.
        mItemInfo = IconControllerUtils.getRemoteAnimItemInfo(packageName,activityName,isCloneApp, isOpenApp, itemId,toHome);
        if (mItemInfo == null) {
            Logger.warn(TAG, "updateInfo mItemInfo is null");
            bUpdateResult = false;
        } else {
            Logger.info2(TAG, "updateInfo mItemInfo:" + mItemInfo);
            bUpdateResult = true;
        }
        // When the launcher or its root view is missing, the previous mFloatingIcon is kept. If
        // the view id is not found, the field becomes null.
        if (null != Launcher.getInstance() && null != Launcher.getInstance().getRootView()) {
            View tempFloatingIcon  = Launcher.getInstance().getRootView()
                    .findViewById(R.id.icon_controller_floating_icon);
            mFloatingIcon = (IFloatingIcon) tempFloatingIcon;
        }

        // Both values depend on the new mItemInfo, so they are computed only after it is set.
        computeOriginalIconType();
        computeOriginalIconSpace();
        // Dropping the cache makes the next getter rebuild the info with the new space and type.
        mCurrentIconInfo = null;
        return bUpdateResult;
    }
}
