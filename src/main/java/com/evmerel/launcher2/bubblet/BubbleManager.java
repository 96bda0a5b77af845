/*
 * Keeps one process-wide controller for the launcher's small floating windows, each anchored to a
 * home-screen, dock, folder or app-drawer icon. A show call first checks multi-window mode and the
 * time-control state. It then reuses or creates the FloatWindowLayout, records the icon and item
 * in BubbleInfo and attaches the activity view. Next it computes position and size with
 * createLayoutParams, then adds the window to the DragLayer and opens it. BubbleInfo is the shared
 * state that closeBubble and reOpen later compare against a component name. start takes a separate
 * path and launches an intent in a freeform window instead of the floating layout.
 */
package com.evmerel.launcher2.bubblet;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import log2.Logger;
import outoftime.OutOfTimeAppManager;

/**
 * 悬浮微窗管理类
 */
public final class BubbleManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * instance visible to other threads. reset() does not clear it.
     */
    public static volatile BubbleManager sInstance;
    /**
     * The single floating window view, created on first show and reused afterwards, so each new
     * show first closes the current one.
     */
    public FloatWindowLayout mFloatWindowLayout;
    /**
     * Last shown icon and item, read by closeBubble and reOpen; null until the first show and
     * again after reset().
     */
    public BubbleInfo mBubbleInfo;
    /**
     * One toast reused for the multi-window message, so repeated calls replace the shown toast
     * instead of stacking new ones.
     */
    public Toast mToast = null;
    /**
     * Gates notifyOpenActivityView; written only through setNewScheme.
     */
    public boolean isNewScheme = false;

    /**
     * 获取单例。
     *
     * @return 单例
     */
    public static BubbleManager getInstance() {
        // The unsynchronized first check avoids taking the lock once the instance exists; the
        // second check inside the lock stops two threads that both saw null from building two
        // instances.
        if (sInstance == null) {
            synchronized (BubbleManager.class) {
                if (sInstance == null) {
                    sInstance = new BubbleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fills targetRect with the icon image's bounds in drag-layer coordinates, the anchor for
     * arrow and vertical placement; index and isVertical are only logged.
     */
    public final void calculateItemIconLocation(DragLayer dragLayer, ItemIcon itemIcon,
            int index, boolean isVertical, Rect targetRect) {
        boolean isCpIcon = itemIcon instanceof ComponentIcon;
        Logger.debug("BubbletManager", "calculatedItemIconLocation: is componentIcon "
                + isCpIcon + ";index " + index + ";isVertical " + isVertical);
        // Starts from the whole view rect, then removes top, left and right padding so the rect
        // hugs the drawable area.
        dragLayer.getViewRectInLayer(itemIcon, targetRect);
        targetRect.top = targetRect.top + itemIcon.getPaddingTop();
        targetRect.left = targetRect.left + itemIcon.getPaddingLeft();
        targetRect.right = targetRect.right - itemIcon.getPaddingRight();
        // Index 1 of getCompoundDrawables is the top drawable; with one present the bottom becomes
        // top plus its intrinsic height, so the label below is excluded. Example: top 300 after
        // padding and a 144px drawable give bottom 444.
        Drawable icon = itemIcon.getCompoundDrawables()[1];
        if (icon != null) {
            targetRect.bottom = targetRect.top + icon.getIntrinsicHeight();
        } else {
            // Without a top drawable the bottom is pulled in by the end padding instead.
            targetRect.bottom = targetRect.bottom - itemIcon.getPaddingEnd();
        }
        Logger.debug("BubbletManager", "itemIcon getDescendantRectRelativeToSelf: "
                + targetRect);
    }

    /**
     * 创建微窗的 LayoutParams。
     *
     * @param containerLayer 自定义layer
     * @param itemIcon 应用图标
     * @param itemInfo 应用
     * @param index 组件在 ComponentIcon 中的位置
     * @param isVertical 是否竖直
     * @param aw 微窗宽度（activity_view_width）
     * @param ah 微窗高度（activity_view_height）
     * @return 微窗布局参数
     */
    public FrameLayout.LayoutParams createLayoutParams(DragLayer containerLayer,
            ItemIcon itemIcon, ItemInfo2 itemInfo, int index, boolean isVertical, int aw, int ah,
            FloatWindowLayout floatWindowLayout) {
        final int ItemTypeDeskTopOnTable = 4;
        final int ItemTypeDrawerRecent = 5;
        int launcherGridType = LauncherEnvironmentManager.getInstance().getLauncherGridType();
        int launcherCurWorkspaceType = LauncherEnvironmentManager.getInstance().getCurWorkspaceType();
        int statusBarHeight = LauncherEnvironmentManager.getInstance().getStatusBarHeight();
        Resources pkgResources = containerLayer.getResources();
        // 微窗与屏幕边缘的水平间距
        int margin = launcherGridType == ItemTypeDrawerRecent
                ? pkgResources.getDimensionPixelOffset(2131165269)
                : pkgResources.getDimensionPixelOffset(2131165268);
        // Normal pins the window to the left margin, Reverse to the right margin, and Center
        // splits the free width evenly.
        final int XAlignedNormal = 0; //左对齐
        final int XAlignedReverse = 1; //右对齐
        final int XAlignedCenter = 2; //居中

        // Anchor rect of the icon image; every later arrow offset and vertical position is
        // measured from it.
        Rect mLastCalcIconLoc = new Rect();
        calculateItemIconLocation(containerLayer, itemIcon, index, isVertical,
                mLastCalcIconLoc);

        // With a null itemInfo none of the container branches below match, so alignment stays
        // XAlignedNormal.
        int cellX = 0;
        if (itemInfo != null) {
            cellX = itemInfo.getCellX();
        }
        boolean xAligned = false;
        int xAlignedType = XAlignedNormal;
        // 是否是全局抽屉App
        boolean isAllApp = false;

        // The container branches run unless the icon is an AllAppIcon and the launcher's drawer
        // container exists; a drawer icon also lands here when the launcher or drawer is missing.
        if (!(itemIcon instanceof AllAppIcon) || Launcher.getInstance() == null
                || Launcher.getInstance().getDrawerContainer() == null) {
            if (itemInfo != null && itemInfo.getContainer() == -100L) {
                // 桌面
                if (launcherGridType == ItemTypeDeskTopOnTable) {
                    // Grid type 4: columns 0 and 1 open from the left, column 2 and beyond from
                    // the right; e.g. cellX 3 gives xAligned true and XAlignedReverse.
                    xAligned = cellX >= 2;
                    xAlignedType = xAligned ? XAlignedReverse : XAlignedNormal;
                } else if (launcherGridType == ItemTypeDrawerRecent) {
                    // Type 5 moves the split one column: cellX 0 to 2 keep left alignment, 3 and
                    // beyond align right.
                    xAligned = cellX >= 3;
                    xAlignedType = xAligned ? XAlignedReverse : XAlignedNormal;
                } else {
                    // Any other grid type uses left alignment, since xAligned is set true.
                    xAligned = true;
                    xAlignedType = xAligned ? XAlignedNormal : XAlignedReverse;
                }
            } else if (itemInfo != null && itemInfo.getContainer() == -101L) {
                // dock
                if (launcherCurWorkspaceType == ItemTypeDeskTopOnTable) {
                    // Dock items apply the same column splits, but keyed on the current workspace
                    // type rather than the grid type.
                    xAligned = cellX >= 2;
                    xAlignedType = xAligned ? XAlignedReverse : XAlignedNormal;
                } else if (launcherCurWorkspaceType == ItemTypeDrawerRecent) {
                    xAligned = cellX >= 3;
                    xAlignedType = xAligned ? XAlignedReverse : XAlignedNormal;
                } else {
                    xAligned = true;
                    xAlignedType = xAligned ? XAlignedNormal : XAlignedReverse;
                }
            } else if (itemInfo != null && itemInfo.getContainer() > 0) {
                // folder
                xAligned = true;
                // Items whose container id is positive (inside a folder) are centered
                // horizontally.
                xAlignedType = XAlignedCenter;
            }
        } else {
            // 全局抽屉中每行后两列的图标微窗右对齐，其他左对齐
            AllAppsContainerView mAppView =
                    Launcher.getInstance().getDrawerContainer().getAppContainerView();
            // If the drawer view or its presenter is missing, isAllApp stays false and alignment
            // stays left.
            if (mAppView != null && mAppView.getPresenter() != null) {
                // Position modulo 4 gives the column in the row; e.g. item index 6 gives 2, which
                // is not below 2, so the window aligns right.
                xAligned = ((AllAppsPresenter) mAppView.getPresenter()).getItemIndex(itemInfo) % 4 < 2;
                xAlignedType = xAligned ? XAlignedNormal : XAlignedReverse;
                // Marks the drawer case so the below-icon path uses its own padding dimension.
                isAllApp = true;
            }
        }

        // 默认靠左对齐
        int x = 0;
        switch (xAlignedType) {
            case XAlignedNormal:
                // If window plus left margin passes the layer's right edge, the width shrinks to
                // right minus 1.5 margins. Example: right 1080, margin 40, aw 1100 gives aw 1020
                // and x 40, leaving 20px on the right.
                if (margin + aw > containerLayer.getRight()) {
                    // 微窗宽度超屏
                    aw = (int) (containerLayer.getRight() - 1.5f * margin);
                }
                x = margin;
                break;

            case XAlignedReverse:
                // 当微窗宽度未超屏时
                if (containerLayer.getRight() - margin - aw > 0) {
                    x = containerLayer.getRight() - aw - margin;
                } else {
                    // 微窗宽度，右对齐时超屏
                    aw = (int) (containerLayer.getRight() - 1.5f * margin);
                    x = containerLayer.getRight() - aw - margin;
                }
                break;

            case XAlignedCenter:
                // 水平居中
                x = (containerLayer.getRight() - aw) / 2;
                break;

            default:
                break;
        }

        // 折叠箭头的位置
        int halfWidth = (int) (mLastCalcIconLoc.width() * 1.0f / 2 + 0.5f);
        int fixOffset;
        // Second component of a horizontal ComponentIcon: the arrow targets three quarters across
        // the icon rect. Example: left 500, width 200, x 40 give 50 + 500 + 100 - 40 = 610.
        if (itemIcon instanceof ComponentIcon && !isVertical && index == 1) {
            // 如果该 ComponentGroup 中第二个 cp 对齐，则将箭头指向该 cp 中点
            int targetXCenter = (int) (mLastCalcIconLoc.width() / 2);
            fixOffset = (int) (targetXCenter * 1.0f / 2 + 0.5f);
            fixOffset += mLastCalcIconLoc.left + targetXCenter - x;
            fixOffset = Math.max(fixOffset, 0);
        } else {
            // Otherwise the arrow points at the icon centre measured from the window's left: left
            // 500, half width 100, x 40 give 560.
            fixOffset = mLastCalcIconLoc.left - x + halfWidth;
        }
        // An icon starting left of the window would give a negative offset; it is clamped to 0.
        fixOffset = Math.max(fixOffset, 0);
        LauncherUtilities.isRtl();

        int y = 0;
        // 箭头图片上下边距
        int arrowYOffset = pkgResources.getDimensionPixelSize(2131165270);
        // 图标与微窗的间距
        int offsetY = pkgResources.getDimensionPixelSize(2131165275);
        // Above placement is chosen when window plus arrow fits between the status bar and the
        // icon top. Example: icon top 1500, ah 800, arrowYOffset 20, status bar 80, layer top 0:
        // 680 > 80, so y = 680 + offsetY.
        boolean isAlignAbove = false;
        // 如果上方空间足够，将微窗放在图标上方，否则放在下方
        if ((mLastCalcIconLoc.top - ah - arrowYOffset) > (containerLayer.getTop()
                + statusBarHeight)) {
            y = mLastCalcIconLoc.top - ah - arrowYOffset + offsetY;
            isAlignAbove = true;
        } else {
            // Below the icon the window starts after the arrow, pulled up by a padding that
            // differs for drawer icons.
            int bubblePadding;
            if (isAllApp) {
                bubblePadding = pkgResources.getDimensionPixelSize(2131165274);
            } else {
                bubblePadding = offsetY;
            }

            y = mLastCalcIconLoc.bottom + arrowYOffset - bubblePadding;
        }
        // A positive yDiff means the window would run past the layer bottom; e.g. y 1400, ah 800,
        // bottom 2000 give yDiff 200 and a height of 600.
        int yDiff = y + ah - containerLayer.getBottom();
        // 超出底部时减去超出的高度
        int bubbleHeight = yDiff > 0 ? ah - yDiff : ah;

        // 初始化微窗的 LayoutParams
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(aw, bubbleHeight);
        layoutParams.setMargins(x, y, 0, 0);
        // The layout learns whether it sits above the icon, whether it is left aligned
        // (XAlignedNormal only), the arrow offset, and the requested height ah when above, else 0.
        floatWindowLayout.setLocationOfIcon(isAlignAbove, xAlignedType == XAlignedNormal, fixOffset,
                isAlignAbove ? ah : 0);
        Logger.debug("BubbletManager", "layoutParams w=" + layoutParams.width
                + "; h=" + layoutParams.height
                + "; topMargin=" + layoutParams.topMargin
                + "; bottomMargin=" + layoutParams.bottomMargin
                + "; marginStart=" + layoutParams.getMarginStart()
                + "; marginEnd=" + layoutParams.getMarginEnd()
                + ";cellX " + cellX + "; xAligned " + xAlignedType
                + ";isAboveIcon " + isAlignAbove + ";yDiff " + yDiff + ";");
        return layoutParams;
    }

    /**
     * 关闭泡泡。
     *
     * @param componentName 组件名
     */
    public void closeBubble(ComponentName componentName, boolean isAnimation) {
        Logger.debug("BubbletManager", "close " + componentName + ";isAnim " + isAnimation);
        // Dismisses only when the component equals the last component of the remembered target;
        // calls for other components, or before any show, do nothing.
        if (mBubbleInfo != null && mBubbleInfo.targetInfo != null
                && mBubbleInfo.targetInfo.getAttribute().getLastComponent() != null
                && mBubbleInfo.targetInfo.getAttribute().getLastComponent().equals(componentName)) {
            dismiss(isAnimation);
        }
    }

    /**
     * 关闭泡泡。
     *
     * @param isAnimation 是否进行关闭动画
     */
    public void dismiss(boolean isAnimation) {
        Logger.debug("BubbletManager", "mFloatWindowLayout visible " + (mFloatWindowLayout != null
                ? mFloatWindowLayout.getVisibility() : "null"));
        // The layout is closed but kept, so the next show reuses the same view.
        if (mFloatWindowLayout != null) {
            Logger.debug("BubbletManager", "dismiss");
            mFloatWindowLayout.close(isAnimation);
        }
    }

    /**
     * 设置 BubbletInfo 类。
     *
     * @param itemIcon   应用图标
     * @param targetInfo app信息
     * @param index      component 所在桌面图标中的位置
     * @param isVertical 是否竖直
     */
    public void setBubbleInfo(ItemIcon itemIcon, ItemInfo2 targetInfo, int index,
            boolean isVertical) {
        // One BubbleInfo instance is reused across shows; only its fields are overwritten.
        if (mBubbleInfo == null) {
            mBubbleInfo = new BubbleInfo();
        }
        mBubbleInfo.itemIcon = itemIcon;
        mBubbleInfo.targetInfo = targetInfo;
        // index and vertical change only for component icons; for other icons earlier values
        // remain, and reOpen reads them only when itemIcon is a ComponentIcon.
        if (itemIcon instanceof ComponentIcon) {
            mBubbleInfo.index = index;
            mBubbleInfo.vertical = isVertical;
        }

    }

    /**
     * Returns true after queuing a launch of the time-control activity when the package of
     * LauncherSpecialConstants.cameraPacketActivity is on the out-of-time list, so callers abort
     * the open; returns false when it is not listed or the launcher instance is missing.
     */
    public boolean launchTimeControlIfOutOfTime() {
        if (Launcher.getInstance() == null || !OutOfTimeAppManager.getInstance().containsOutOfTimeApp(
                LauncherSpecialConstants.cameraPacketActivity.getPackageName())) {
            return false;
        }
        // The launch runs on UI_BOOST_EXECUTOR, so this returns before the activity starts and any
        // launch failure is only logged.
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Targets a fixed action and component and passes the blocked package name in
                    // the packagename extra.
                    i.setAction("vivo.local.intent.action.TIME_CONTROL");
                    i.setComponent(new ComponentName("com.vivo.familycare.local",
                            "com.vivo.familycare.local.view.AppTimeControlActivity"));
                    i.putExtra("packagename",
                            LauncherSpecialConstants.cameraPacketActivity.getPackageName());
                    Launcher.getInstance().startActivity(i);
                } catch (Exception ex) {
                    Logger.debugWithThrowable("BubbletManager",
                            "camera is in outOfTimeApss, start AppTimeControlActivity error", ex);
                }

            }
        });
        Logger.debug("BubbletManager", "camera is in outOfTimeApss, so start "
                + "AppTimeControlActivity");
        return true;
    }

    public boolean isNewScheme() {
        return isNewScheme;
    }

    /**
     * Keeps an open float window expanded while a panel (a folder) opens over the workspace: the
     * window is brought to the front of its parent so the panel does not cover it.
     */
    public void setExpanded(boolean expanded) {
        Logger.debug("BubbletManager", "setExpanded " + expanded);
        if (expanded && mFloatWindowLayout != null && mFloatWindowLayout.isShowing()) {
            mFloatWindowLayout.bringToFront();
        }
    }

    public boolean isOpen() {
        // False when no layout has been created yet or after reset().
        boolean isOpen = mFloatWindowLayout != null && mFloatWindowLayout.isShowing();
        Logger.debug("BubbletManager", "is open " + isOpen);
        return isOpen;
    }


    public void notifyOpenActivityView(ComponentName componentName, boolean isVisibility) {
        Logger.debug("BubbletManager", "notifyOpenActivityView componentName "
                + componentName + "; isVisibility " + isVisibility + ";isNewScheme " + isNewScheme);
        // Under the old scheme activity-view visibility events are dropped.
        if (!isNewScheme) {
            return;
        }
        if (mFloatWindowLayout != null) {
            mFloatWindowLayout.notifyOpenActivityView(componentName, isVisibility);
        }
    }

    /**
     * 是否拦截控制条的触摸事件。
     *
     * @param event motion event
     * @return true：拦截，false：不拦截
     */

    public boolean interceptTouchEvent(MotionEvent event) {
        // With no window there is nothing to hand the event to, so it is never intercepted.
        if (mFloatWindowLayout != null) {
            boolean isIntercept = mFloatWindowLayout.interceptControllerTouch(event);
            Logger.debug("BubbletManager", "onControllerInterceptTouchEvent " + isIntercept);
            return isIntercept;
        }
        return false;
    }

    /**
     * Only drops references; the current view is not closed or removed, and the next show builds a
     * new FloatWindowLayout.
     */
    public void reset() {
        mFloatWindowLayout = null;
        mBubbleInfo = null;
    }

    /**
     * 为应用打开微窗。
     *
     * @param targetInfo ItemInfo2
     */
    public void openBubbleForInfo(ItemInfo2 targetInfo) {
        // targetInfo is dereferenced at once, so it must not be null; its attribute caches the
        // window component and size.
        ItemIcon itemIcon = targetInfo.getItemIcon();
        ItemAttribute attribute = targetInfo.getAttribute();
        ComponentName targetComponent = attribute.getLastComponent();
        int h = attribute.getMaxHeight();
        int w = attribute.getMaxWidth();
        // -1 marks a size not yet known; the cached values are used only when the component and
        // both sizes are set.
        if (targetComponent != null && h != -1 && w != -1) {
            showBubble(itemIcon, targetInfo, w, h, targetComponent);
        } else {
            // 解析微窗的组件与尺寸
            LauncherUtilities.parseActivityViewMetadata(targetInfo);
            // Parsing fills the attribute, which is then read again; if the component is still
            // null, showBubble logs and returns.
            targetComponent = attribute.getLastComponent();
            h = attribute.getMaxHeight();
            w = attribute.getMaxWidth();
            showBubble(itemIcon, targetInfo, w, h, targetComponent);
        }
    }

    /**
     * 为 ComponentIcon 打开微窗。
     *
     * @param componentIcon ComponentIcon
     * @param targetInfo    ComponentGroupInfo
     * @param index      component 所在桌面图标中的位置
     * @param isVertical 是否竖直
     * @param w          微窗宽度
     * @param h          微窗高度
     * @param component  组件名
     */
    public void showComponentBubble(ComponentIcon componentIcon, ItemInfo2 targetInfo,
                                    int index, boolean isVertical, int w, int h,
                                    ComponentName component) {
        // Checks run in order: multi-window mode shows a toast, an out-of-time state launches the
        // time-control screen, then a missing launcher, drag layer or component just returns.
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
            showMultiWindowToast();
            return;
        }
        if (launchTimeControlIfOutOfTime()) {
            return;
        }

        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null
                || component == null) {
            Logger.debug("BubbletManager", "Launcher is null or componentName is null");
            return;
        }

        Launcher launcher = Launcher.getInstance();
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        Logger.debug("BubbletManager", "componentIcon pos: x " + componentIcon.getX() + " ,y "
                + componentIcon.getY() + ";index " + index + ";isVertical " + isVertical
                + " ;activityView: width " + w + " ,height " + h);
        // Reusing the view means closing the visible window first, without animation.
        if (mFloatWindowLayout == null) {
            mFloatWindowLayout = new FloatWindowLayout(launcher);
        } else {
            dismiss(false);
        }
        // Recorded before the view is attached, so closeBubble and reOpen see the new target.
        setBubbleInfo(componentIcon, targetInfo, index, isVertical);
        mFloatWindowLayout.setOriginalIcon(componentIcon);
        // The activity view is attached before createLayoutParams, which also passes the arrow
        // placement to this layout.
        mFloatWindowLayout.attachActivityView(component, w, h);
        FrameLayout.LayoutParams layoutParams = createLayoutParams(dragLayer, componentIcon, targetInfo,
                index, isVertical, w, h, mFloatWindowLayout);

        // A view can have only one parent, so it is detached from the drag layer or any other
        // parent before addView.
        if (dragLayer.indexOfChild(mFloatWindowLayout) != -1) {
            dragLayer.removeView(mFloatWindowLayout);
        }
        ViewGroup parent = (ViewGroup) mFloatWindowLayout.getParent();
        if (parent != null) {
            parent.removeView(mFloatWindowLayout);
        }
        dragLayer.addView(mFloatWindowLayout, layoutParams);
        mFloatWindowLayout.open(true);
    }


    /**
     * 创建并展示微窗。{@link FloatWindowLayout}是实际承载微窗的View。
     *
     * @param relatedIcon    related icon
     * @param targetInfo     ItemInfo2
     * @param activityViewWidth  微窗宽度
     * @param activityViewHeight  微窗高度
     * @param componentName  组件名
     */
    public void showBubble(ItemIcon relatedIcon, ItemInfo2 targetInfo,
           int activityViewWidth, int activityViewHeight, ComponentName componentName) {
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
            showMultiWindowToast();
            return;
        }
        if (launchTimeControlIfOutOfTime()) {
            return;
        }

        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null
                || componentName == null) {
            Logger.debug("BubbletManager", "Launcher is null or componentName is null");
            return;
        }

        Launcher launcher = Launcher.getInstance();

        DragLayer dragLayer = Launcher.getInstance().getDragLayer();

        // Without an icon there is no anchor for placement, so nothing is shown.
        if (relatedIcon == null) {
            Logger.debug("BubbletManager", "relatedIcon is null "
                    + ";activityView: width " + activityViewWidth
                    + " ,height " + activityViewHeight);
            return;
        } else {
            Logger.debug("BubbletManager", "relatedIcon pos: x " + relatedIcon.getX()
                    + " ,y " + relatedIcon.getY()
                    + " ;activityView: width " + activityViewWidth
                    + " ,height " + activityViewHeight);
        }
        if (mFloatWindowLayout == null) {
            mFloatWindowLayout = new FloatWindowLayout(launcher);
        } else {
            dismiss(false);
        }
        // Plain icons are recorded with index -1 and not vertical; setBubbleInfo leaves index and
        // vertical unchanged for them.
        setBubbleInfo(relatedIcon, targetInfo, -1, false);
        mFloatWindowLayout.setOriginalIcon(relatedIcon);
        mFloatWindowLayout.attachActivityView(componentName, activityViewWidth, activityViewHeight);
        FrameLayout.LayoutParams layoutParams = createLayoutParams(dragLayer, relatedIcon, targetInfo,
                -1, false, activityViewWidth, activityViewHeight, mFloatWindowLayout);

        if (dragLayer.indexOfChild(mFloatWindowLayout) != -1) {
            dragLayer.removeView(mFloatWindowLayout);
        }
        ViewGroup parent = (ViewGroup) mFloatWindowLayout.getParent();
        if (parent != null) {
            parent.removeView(mFloatWindowLayout);
        }

        dragLayer.addView(mFloatWindowLayout, layoutParams);
        mFloatWindowLayout.open(true);
    }

    /**
     * 重新打开上一次的微窗。
     *
     * @param component 组件名
     * @param isVHChanged 宽高是否变化
     * @param isAnim 是否有动画
     */
    public void reOpen(ComponentName component, boolean isVHChanged, boolean isAnim) {
        Logger.debug("BubbletManager", "reOpen " + component + ";isWHChanged " + isVHChanged
                + "; isAnim " + isAnim + ";mBubbleInfo " + mBubbleInfo);
        // Nothing to reopen until a show has recorded both an icon and a target.
        if (mBubbleInfo == null || mBubbleInfo.targetInfo == null || mBubbleInfo.itemIcon == null) {
            Logger.debug("BubbletManager", "reOpen error, mBubbleInfo is null");
            return;
        }

        ItemInfo2 targetInfo = mBubbleInfo.targetInfo;
        ComponentName realTargetComponent;
        // For a group icon the component lives on the child at the remembered index; a missing
        // child yields null, and the call returns.
        if (mBubbleInfo.itemIcon instanceof ComponentIcon
                && targetInfo instanceof ComponentGroupInfo) {
            targetInfo = ((ComponentGroupInfo) targetInfo).getChild(
                    mBubbleInfo.index);
            if (targetInfo != null) {
                realTargetComponent = targetInfo.getAttribute().getLastComponent();
            } else {
                realTargetComponent = null;
            }
        } else {
            realTargetComponent = targetInfo.getAttribute().getLastComponent();
        }
        Logger.debug("BubbletManager", "reOpen, realTargetComponent " + realTargetComponent);
        // Only a notice about the remembered component reopens the window.
        if (realTargetComponent == null || !realTargetComponent.equals(component)) {
            return;
        }
        boolean isAlreadyOpen = isOpen();
        Logger.debug("BubbletManager", "isAlreadyOpen " + isAlreadyOpen);
        // An open window is left alone unless its size changed; e.g. isVHChanged false while
        // showing returns here.
        if (!isVHChanged && isAlreadyOpen) {
            Logger.debug("BubbletManager", "reOpen, is already open");
            return;
        }
        // Size and component come from the resolved child or item, while the show calls below pass
        // the original targetInfo and index, so placement stays tied to the same icon.
        ItemAttribute attribute = targetInfo.getAttribute();
        ComponentName targetComponent = attribute.getLastComponent();
        int h = attribute.getMaxHeight();
        int w = attribute.getMaxWidth();
        // Same cached-or-parse rule as openBubbleForInfo; the show call dismisses the current
        // window first.
        if (targetComponent != null && h != -1 && w != -1) {
            if (mBubbleInfo.itemIcon instanceof ComponentIcon) {
                showComponentBubble((ComponentIcon) mBubbleInfo.itemIcon,
                        mBubbleInfo.targetInfo, mBubbleInfo.index,
                        mBubbleInfo.vertical, w, h, targetComponent);
            } else {
                showBubble(mBubbleInfo.itemIcon, mBubbleInfo.targetInfo, w, h, targetComponent);
            }
        } else {
            LauncherUtilities.parseActivityViewMetadata(targetInfo);
            targetComponent = attribute.getLastComponent();
            h = attribute.getMaxHeight();
            w = attribute.getMaxWidth();
            if (mBubbleInfo.itemIcon instanceof ComponentIcon) {
                showComponentBubble((ComponentIcon) mBubbleInfo.itemIcon,
                        mBubbleInfo.targetInfo, mBubbleInfo.index,
                        mBubbleInfo.vertical, w, h, targetComponent);
            } else {
                showBubble(mBubbleInfo.itemIcon, mBubbleInfo.targetInfo, w, h, targetComponent);
            }
        }
    }

    /**
     * The float window's activity did not become visible after opening. A skipped open leaves an
     * empty window, so it is dismissed at once.
     */
    public void notifyOpenSkipped(boolean skipped) {
        Logger.debug("BubbletManager", "notifyOpenSkipped " + skipped);
        if (skipped) {
            dismiss(false);
        }
    }

    /**
     * False while the small-window feature is switched off (for example during a user switch);
     * start() then launches nothing.
     */
    public volatile boolean enabled = true;

    /**
     * Turns the small-window feature on or off. Turning it off closes an open window.
     */
    public void setEnabled(boolean enabled) {
        Logger.debug("BubbletManager", "setEnabled " + enabled);
        this.enabled = enabled;
        // Dismissal is posted to the UI thread because the view may only be touched there; the
        // flag itself is volatile so other threads read the new value.
        if (!enabled && Launcher.getInstance() != null) {
            Launcher.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss(false);
                }
            });
        }
    }

    /**
     * A request to open an intent in a small window: the intent, where the request came from
     * (0 popup menu entry, 2 app-library jump) and the jump tag passed on to the target.
     */
    public static class BubbletData {
        public final Intent intent;
        public final int source;
        /**
         * Not final: set after construction, and added to the launch intent as the jumpTag extra
         * when non-null.
         */
        public String jumpTag;

        public BubbletData(Intent intent, int source) {
            this.intent = intent;
            this.source = source;
        }
    }

    /**
     * jumpTag starts null; set it on the result before calling start().
     */
    public BubbletData createData(Intent intent, int source) {
        return new BubbletData(intent, source);
    }

    /**
     * Starts the request's intent in a freeform (small) window over the launcher. Ignored while
     * the feature is disabled, in multi-window mode (a toast explains why) or when the app's
     * usage time is used up.
     */
    public void start(BubbletData data) {
        Launcher launcher = Launcher.getInstance();
        if (!enabled || data == null || data.intent == null || launcher == null) {
            Logger.debug("BubbletManager", "start ignored, enabled " + enabled + ", data " + data);
            return;
        }
        if (launcher.isInMultiWindowMode()) {
            showMultiWindowToast();
            return;
        }
        if (launchTimeControlIfOutOfTime()) {
            return;
        }
        // Copies the intent so the flags and extras added here stay off data.intent.
        Intent intent = new Intent(data.intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data.jumpTag != null) {
            intent.putExtra("jumpTag", data.jumpTag);
        }
        // source is always added, jumpTag only when present.
        intent.putExtra("source", data.source);
        android.app.ActivityOptions options = android.app.ActivityOptions.makeBasic();
        // Freeform windowing mode asks the system to show the activity in a resizable window.
        options.setLaunchWindowingMode(android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM);
        try {
            launcher.startActivity(intent, options.toBundle());
        } catch (android.content.ActivityNotFoundException | SecurityException e) {
            Logger.warnWithThrowable("BubbletManager", "start small window failed " + intent, e);
        }
    }

    /**
     * Stores the argument, then forces true for devices whose product name contains the given
     * string; the log shows both the final and the passed value.
     */
    public void setNewScheme(boolean newScheme) {
        isNewScheme = newScheme;
        String productName = LauncherEnvironmentManager.getInstance().getDeviceInfo().getProductName();
        if (productName != null && productName.contains("PD2072")) {
            isNewScheme = true;
        }
        Logger.debug("BubbletManager", "setNewScheme current isNewScheme "
                + isNewScheme + ";isNewScheme " + newScheme);
    }

    /**
     * State of the last show; index and vertical matter only for ComponentIcon targets.
     */
    public static class BubbleInfo {
        public ItemIcon itemIcon;
        public ItemInfo2 targetInfo;
        public int index;
        public boolean vertical;

        @Override
        public String toString() {
            return super.toString() + ";mTargetInfo " + targetInfo + "; "
                    + index + ";isVertical " + vertical;
        }
    }

    public final void showMultiWindowToast() {
        // The first call builds the toast on the application context; later calls cancel the one
        // on screen before showing it again.
        if (mToast == null) {
            mToast = new Toast(LauncherApplication.getInstance());
        } else {
            mToast.cancel();
        }
        mToast.setText(2131887015);
        mToast.show();
    }
}
