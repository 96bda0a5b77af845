/*
 * Handles the long click on an app icon in the drawer and turns it into a drag. dismiss first
 * returns early when there is no launcher, when the workspace is between pages, when the drawer is
 * opening or closing, or when the item is hidden, and it clears the icon's pressed look along the
 * way. When dragging is allowed, it either starts a multi-item drag of the current selection from
 * MultiSelectManager or builds a fresh presenter for the item and hands it to the drawer's app
 * container through onItemAdded. After a single drag it calls onLongClickHandled, so within this
 * class mIsDragging and mIsDragPending change only on that path.
 */
package app.workspace;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.android.launcher3.util.Executors;
import android.content.Context;
import android.os.Trace;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import launcher.transition.LauncherTransitionController;
import com.android.launcher3.util.LogUtils;
import multiselect.MultiSelectManager;
import app.util3.LauncherSpecialConstants;

import java.util.ArrayList;

public class AllAppIconPresenter extends IconPresenter {

    public AllAppIconPresenter(Context context, ItemIcon itemIcon) {
        super(context,itemIcon);
        mFromDrawer = true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Long click on a drawer icon (FolderEditor.dismiss is the item's long-click entry). */
    @Override
    public void dismiss() {
        LogUtils.d("AllAppIconPresenter", "Long click AllAppIcon. mCanDrag = " + mCanDrag);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        // 判断页面是否在移动中
        if (launcher.getWorkspace().isPageMoving()) {
            LogUtils.d("AllAppIconPresenter", "handleItemLongClick page is moving, return!");
            return;
        }

        // 抽屉出现动效时不允许拖动
        DrawerContainerView allAppsContainerView = launcher.getDrawerContainerView();
        if (allAppsContainerView != null) {
            boolean isOpenAnimating = allAppsContainerView.isOpenAnimating();
            boolean isCloseAnimating = allAppsContainerView.isCloseAnimating();
            if (isOpenAnimating || isCloseAnimating) {
                LogUtils.d("AllAppIconPresenter", "handleItemLongClick drawer is anim running, return!");
                return;
            }
        }
        mItemIcon.clearFocus();
        // The press animation is cancelled and reset only for items whose component belongs to the
        // launcher's own package, and only outside simple mode; every icon then loses its pressed
        // flag below.
        if (mItemIcon != null
                && mItemIcon.getComponentName() != null && LauncherSpecialConstants.LAUNCHER_COMPONENT.getPackageName().
                equals(mItemIcon.getComponentName().getPackageName())) {
            if (!LauncherEnvironmentManager.getInstance().isSimpleMode()) {
                mItemIcon.setIsUpState(false);
                if (mItemIcon.getIconPressAnim() != null) {
                    mItemIcon.getIconPressAnim().cancelUpAnim();
                    mItemIcon.getIconPressAnim().reset();
                }
            }
        }
        mItemIcon.setIconPressed(false);

        // 隐藏app不支持拖拽。
        if (itemInfo.isHidden()) {
            LogUtils.d("AllAppIconPresenter", "hide app is not support drag.");
            return;
        }

        // Without mCanDrag or a drag layer, or while the drag layer is still animating, no drag
        // starts and the only effect left is the long-clicked flag at the end.
        if (mCanDrag && launcher.getDragLayer() != null && !launcher.getDragLayer().isAnimationRunning()) {
            final String traceTag = "longPressAllApp";
            boolean isMutiSelectMode = false;
            // A long click on a selected item with two or more selected makes it the primary item
            // of a multi drag; if it is the only one selected, the selection is dropped and a
            // single drag follows. Unselected items leave the selection as it is.
            if (MultiSelectManager.getInstance().isSelected(itemInfo)) {
                if (MultiSelectManager.getInstance().getSelectedCount() > 1) {
                    MultiSelectManager.getInstance().setPrimaryItem(itemInfo);
                    isMutiSelectMode = true;
                } else {
                    MultiSelectManager.getInstance().clearSelection(false);
                    isMutiSelectMode = false;
                }
            }

            // Trace name example: package com.a.b in a single drag gives
            // longPressAllApp__com.a.b_isM_false, with two underscores because one is appended
            // before the null check and one inside it.
            StringBuilder traceBuilder = new StringBuilder(traceTag);
            traceBuilder.append("_");
            if (itemInfo != null) {
                traceBuilder.append("_");
                traceBuilder.append(itemInfo.getPackageName());
            }
            traceBuilder.append("_isM_");
            traceBuilder.append(isMutiSelectMode);
            Trace.traceBegin(8L, traceBuilder.toString());
            LogUtils.d("AllAppIconPresenter", "Long click AllAppIcon traceTag:" + traceBuilder);
            if (isMutiSelectMode) {
                // prepareDrag runs before the selection is read, and the same list is then reset,
                // refreshed and dragged in that order.
                MultiSelectManager.getInstance().prepareDrag();
                ArrayList<ItemInfo2> selectedList = MultiSelectManager.getInstance().getSelectedItems();
                resetDragItems(selectedList);
                refreshDraggedItems(selectedList);
                startMultiDrag(selectedList);
                // 多选拖拽开始，上报
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("009|004|234|097", false);
            } else {
                cancelPreLaunch();

                // The drag is handed a new presenter bound to the same item and icon, not this
                // instance.
                AllAppIconPresenter newPresenterIcon = new AllAppIconPresenter(mContext,
                        mItemIcon);
                newPresenterIcon.bindInfo(itemInfo, true);

                boolean isAppCLoseAnimationRunning = LauncherTransitionController.getInstance().isCloseAnimRunning();
                boolean isAppOpenAnimationRunning = LauncherTransitionController.getInstance().isOpenAnimRunning();
                LogUtils.d("AllAppIconPresenter", "isAppCloseAnimationRunning "
                        + isAppCLoseAnimationRunning + ";isAppOpenAnimationRunning "
                        + isAppOpenAnimationRunning + "mItemIcon:" + mItemIcon);
                // 没有在执行应用关闭、打开动画时才开始拖拽
                if (Launcher.getInstance().getDrawerContainerView() != null
                        && Launcher.getInstance().getDrawerContainerView().getAppContainerView() != null
                        && !isAppCLoseAnimationRunning && !isAppOpenAnimationRunning) {
                    Launcher.getInstance().getDrawerContainerView().getAppContainerView().onItemAdded(newPresenterIcon);
                }

                // In split screen the method returns here, so this presenter is not marked as
                // dragging and the icon is not flagged as long-clicked.
                if (launcher.isInSplitScreen()) {
                    return;
                }
                onLongClickHandled();
            }
            Trace.traceEnd(8L);
        }

        // Reached after a drag, or when no drag was allowed, but not after any of the early
        // returns above.
        if (mItemIcon instanceof AllAppIcon) {
            ((AllAppIcon) mItemIcon).setLongClicked(true);
        }
    }

    @Override
    public void resetPressedState() {
        // Only the pressed flag is cleared; the press animation reset that dismiss performs is not
        // repeated here.
        mItemIcon.setIconPressed(false);
    }

    /** Removes a queued preload of the app, since a long click starts a drag instead of a launch. */
    public void cancelPreLaunch() {
        Executors.UI_BOOST_EXECUTOR.removeTask(mPreloadAppRunnable);
    }

    /** The long click has handed the icon to a drag: it is no longer pressed and counts as dragging. */
    public void onLongClickHandled() {
        mIsDragging = true;
        mIsDragPending = false;
        mItemIcon.setIconPressed(false);
    }
}
