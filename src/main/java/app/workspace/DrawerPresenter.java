/*
 * Coordinates the app drawer's three page presenters and acts as the drop target that uninstalls
 * apps dragged onto it. State changes are forwarded to each non-null page presenter. The pager
 * getters map first, next and last to the all-apps, widget and folder presenters, and the current
 * page to the DragHandler. acceptsDrop filters what may land here. For one item from a source
 * other than the all-apps container, onDrop shrinks the drag view and then opens the uninstall
 * dialog. The AppRemoveManager answers through onUninstallResult, which may show a toast and tells
 * the DragController the removal drop finished.
 */
package app.workspace;

import app.launcher.contract.LauncherPager;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragView;
import app.launcher.contract.DragHandler;
import app.launcher.contract.LauncherView;
import app.toast.ToastUtil;
import app.uninstall2.AppRemoveManager;
import anim2.AnimatorCallbackAdapter;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public class DrawerPresenter implements LauncherPager,
        AppRemoveManager.UninstallCallback {
    /**
     * standardInterpolator and easeInterpolator use identical control points (0.25, 0.1, 0.25, 1);
     * easeInOutInterpolator is the symmetric (0.33, 0, 0.67, 1) curve.
     */
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.25f,
            0.1f, 0.25f, 1f);
    public static final PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0f,
            0.67f, 1f);
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f,
            0.1f, 0.25f, 1f);

    public LauncherView allAppsPresenter;
    public LauncherView widgetPresenter;
    public LauncherView folderPresenter;
    public DrawerContainerView drawerView;
    public DragHandler drawerPresenter;
    public AppRemoveManager uninstallDialog;

    public DrawerPresenter(DrawerContainerView drawerView, DragHandler
            drawerPresenter, LauncherView allAppsPresenter, LauncherView
            widgetPresenter, LauncherView folderPresenter) {

        this.drawerView = drawerView;
        this.drawerPresenter = drawerPresenter;
        this.allAppsPresenter = allAppsPresenter;
        this.widgetPresenter = widgetPresenter;
        this.folderPresenter = folderPresenter;
        // The remove manager is built once from the drawer view's context, so drawerView must be
        // non-null at construction.
        uninstallDialog = new AppRemoveManager(drawerView.getContext());
    }

    /** Each page presenter of the drawer follows the launcher state. */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // Null presenters are skipped; the two states pass through in the order they arrived.
        if (allAppsPresenter != null) {
            allAppsPresenter.onLauncherStateChanged(oldState, newState);
        }
        if (widgetPresenter != null) {
            widgetPresenter.onLauncherStateChanged(oldState, newState);
        }
        if (folderPresenter != null) {
            folderPresenter.onLauncherStateChanged(oldState, newState);
        }
    }

    @Override
    public LauncherView getFirstPage() {
        return allAppsPresenter;
    }

    @Override
    public DragHandler getCurrentPage() {
        return drawerPresenter;
    }

    /**
     * Replaces the DragHandler that getCurrentPage returns from then on.
     */
    public void setDrawerPresenter(DragHandler drawerView) {
        drawerPresenter = drawerView;
    }

    @Override
    public LauncherView getNextPage() {
        return widgetPresenter;
    }

    @Override
    public LauncherView getLastPage() {
        return folderPresenter;
    }

    @Override
    public void onUninstallResult(boolean success) {
        Logger.debug("NewAllAppPresenter", "onAppRemoveEnd succeed:" + success);
        // A failed uninstall is recorded on the recents model only when a Launcher instance
        // exists.
        if (!success && Launcher.getInstance() != null) {
            Launcher.getInstance().getRecentsModel().setUninstallSucceeded(false);
        }
        // On success the toast reads the dragged item's title followed by the
        // folder_uninstall_finish string. Without drag info or a title, no toast is shown.
        if (success && DragController.getInstance().getDragInfo() != null && DragController.getInstance()
                .getDragInfo().getTitle() != null) {
            String msg = DragController.getInstance().getDragInfo().getTitle().toString()
                    + this.drawerView.getContext().getString(R.string.folder_uninstall_finish);
            ToastUtil.showToastWithDuration(this.drawerView.getContext(), msg, Toast.LENGTH_SHORT);
        }
        // Runs for both outcomes so the drag controller can complete the pending removal drop.
        DragController.getInstance().dropCompletedForRemove(success);
    }

    public boolean showUninstallDialog(List<ItemInfo2> itemInfos) {
        // A null list returns false and leaves the callback unset. An empty list is still handed
        // to the manager and returns true.
        if (itemInfos != null) {
            uninstallDialog.setCallback(this);
            uninstallDialog.startUninstallOrRemoveWithWidgets(itemInfos, true, this.drawerView.getResources().
                    getString(R.string.category_all_app), false);
            return true;
        } else {
            return false;
        }
    }

    public final ViewPropertyAnimator createShrinkAnimator(DragView dragView) {
        // Scales and fades the view to zero over 300 ms; callers attach their own listener and
        // start it.
        return dragView.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300);
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        if (Launcher.getInstance() != null) {
            // The drawer is a drop target only in the menu all-apps drag state; without a Launcher
            // instance nothing is accepted.
            return Launcher.getInstance().isMenuAllAppsDrag();
        }
        return false;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        }
        if (dragObject.getDragInfo() == null) {
            return false;
        }
        // Drags that come from the widget list or either widget detail view are never accepted.
        if (dragObject.getCurrentDragSource() instanceof AllWidgetContainerView || (dragObject.getCurrentDragSource() instanceof AllWidgetDetailContainerView)
                || (dragObject.getCurrentDragSource() instanceof MoreWidgetDetailContainerView)) {
            return false;
        }
        if (dragObject.multiDrag) {
            // A multi-drag is accepted if any item is uninstallable. The loop steps currentIndex
            // over every drag item and checks getDragInfo at each step. currentIndex is reset to 0
            // on both exits, so later readers start from the first item.
            for (dragObject.currentIndex = 0; dragObject.currentIndex < dragObject.getDragItemCount(); dragObject.currentIndex = dragObject.currentIndex + 1) {
                ItemInfo2 itemInfo = dragObject.getDragInfo();
                if (itemInfo != null && itemInfo.isUninstallable()) {
                    dragObject.currentIndex = 0;
                    return true;
                }
            }
            dragObject.currentIndex = 0;
            return false;
        }
        // With uninstall enabled, folders are rejected and widget or activity-view infos are
        // accepted. An AppInfo is accepted only when uninstallable, and shortcuts or any other
        // type are rejected. With uninstall disabled, only widget and activity-view infos are
        // accepted.
        if (LauncherEnvironmentManager.getInstance().isAppUninstallEnabled()) {
            if (dragObject.getDragInfo() instanceof FolderInfo) {
                return false;
            } else {
                if (!(dragObject.getDragInfo() instanceof LauncherAppWidgetInfo) &&
                        !(dragObject.getDragInfo() instanceof LauncherActivityViewInfo)) {
                    if (dragObject.getDragInfo() instanceof FolderInfo) {
                        return false;
                    }
                    if (dragObject.getDragInfo() instanceof AppInfo) {
                        return dragObject.getDragInfo().isUninstallable();
                    }
                    if (dragObject.getDragInfo() instanceof ShortcutItemInfo) {
                        return false;
                    }
                    return false;
                }
                return true;
            }
        } else if (dragObject.getDragInfo() instanceof LauncherAppWidgetInfo
                || dragObject.getDragInfo() instanceof LauncherActivityViewInfo) {
            return true;
        }
        return false;
    }

    @Override
    public void onDrop(DragObject dragObject) {
        if (dragObject == null) {
            return;
        }
        Logger.debug("Launcher.Drag", "UninstallDropTarget---onDrop--------");
        Launcher.getInstance().getDragLayer();
        final List<ItemInfo2> uninstallItems = new ArrayList();
        // The drop is marked handled on the recents model before any animation runs.
        Launcher.getInstance().getRecentsModel().setDropHandled(true);
        // The runnable captures uninstallItems, which the single-item branch fills before the
        // animation can finish, so the dialog sees that item.
        final Runnable onAnimationEndRunnable = () -> onUninstallAnimationEnd(uninstallItems);
        // Drops from the all-apps container only shrink and release each drag view. Each view is
        // released before its animation starts and again when it finishes. uninstallItems stays
        // empty here and no dialog opens.
        if (dragObject.getCurrentDragSource() instanceof AllAppsContainerView) {

            if (dragObject.getDragViews() != null) {
                for (final DragView dragView : dragObject.getDragViews()) {
                    if (dragView != null) {
                        DragController.getInstance().releaseDragView(dragView);
                        ViewPropertyAnimator animator = createShrinkAnimator(dragView);
                        animator.setListener(new AnimatorCallbackAdapter() {
                            @Override
                            public void onFinished(Animator animation) {
                                Logger.debug("NewAllAppPresenter", "onLauncherAnimationEnd  removeDragView");
                                DragController.getInstance().releaseDragView(dragView);
                                super.onFinished(animation);
                            }
                        });
                        animator.start();
                    }
                }
            }
        } else if (dragObject.multiDrag) {
            // A multi-item drag from any other source only logs an error.
            Logger.error("NewAllAppPresenter", "DrawerPresenter-----------error");
        } else {

            if (dragObject.getDragInfo() != null) {
                uninstallItems.add(dragObject.getDragInfo());
            }
            // setDragReady is false for drags from the menu root container and true for every
            // other source.
            if (dragObject.getCurrentDragSource() instanceof MenuRootContainer) {
                dragObject.setDragReady(false);
            } else {
                dragObject.setDragReady(true);
            }
            final ItemInfo2 dragInfo = dragObject.getDragInfo();
            // Without a current drag view the method returns before animating, so no uninstall
            // dialog is shown for this drop.
            if (dragObject.getCurrentDragView() == null) {
                return;
            }
            ViewPropertyAnimator animator = createShrinkAnimator(dragObject.getCurrentDragView());
            animator.setListener(new AnimatorCallbackAdapter() {
                @Override
                public void onFinished(Animator animation) {
                    super.onFinished(animation);
                    // The uninstall dialog opens only after the shrink animation has finished.
                    onAnimationEndRunnable.run();
                }
            });
            if (Launcher.getInstance() != null) {
                // For an item with the system display type, the recents model's remove animation
                // is switched off before the shrink starts.
                if (Launcher.getInstance().getRecentsModel() != null &&
                        dragInfo.isSystemDisplayType()) {
                    Launcher.getInstance().getRecentsModel().setRemoveAnimationEnabled(false);
                }
            }
            animator.start();
        }
    }

    private void onUninstallAnimationEnd(List<ItemInfo2> uninstallItems) {
        Logger.debug("Launcher.Drag", "UninstallDropTarget---onAnimationEndRunnable, uninstallItems size="
                + uninstallItems.size());
        // The callback is set so that onUninstallResult receives the outcome of the dialog this
        // call opens.
        uninstallDialog.setCallback(this);
        showUninstallDialog(uninstallItems);
    }

    /**
     * The drag callbacks and geometry queries below have empty bodies; offsetCoordinates and
     * dragRect are left as the caller passed them.
     */
    @Override
    public void onDragStart2(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void getLocationInParent(ViewParent target, int[] offsetCoordinates) {

    }

    @Override
    public void getHitRect2(Rect dragRect) {
    }
}
