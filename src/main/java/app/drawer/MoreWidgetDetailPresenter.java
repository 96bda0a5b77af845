/*
 * Presenter for the widget detail page in the drawer. It starts drags of the page's widget items,
 * then closes the drawer or keeps it open depending on whether the launcher is in menu all-apps
 * mode. onItemAdded starts the chain by asking DragController for a drag with containerView as the
 * source and an accepted DragState. beginDragShared then attaches a pre-drag listener and starts
 * the drag, or, on hotspot devices, shows a hint toast instead. onDragStart and onDragBegin react
 * to that drag by opening or closing the drawer.
 */
package app.drawer;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import app.launcher.contract.LauncherView;
import app.toast.ToastUtil;
import app.uninstall2.PresenterView;
import app.workspace.AllAppsContainerPresenter;
import app.workspace.WidgetDetailBasePresenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;
import com.evmerel.launcher2.ui.icon.AllWidgetIcon;

import java.util.ArrayList;

import executor.ExecutorHolder;
import log2.Logger;

public class MoreWidgetDetailPresenter extends WidgetDetailBasePresenter implements LauncherView {

    private static final String TAG = "MoreWidgetDetailPresenter";

    public LauncherAppWidgetInfo info;
    public MoreWidgetDetailContainerView containerView;
    public Context context4;
    public View itemView;

    /**
     * Touch Slop for Drag.
     * 拖拽偏移阈值
     */
    public final int dragThreshold;

    public MoreWidgetDetailPresenter(Context context, MoreWidgetDetailContainerView containerView) {
        super(context);
        this.context4 = context;
        this.containerView = containerView;
        Resources resources = context.getResources();
        // Read once in pixels at construction. The drag listener built in beginDragShared compares
        // the touch offset against it in isInRange.
        dragThreshold = resources.getDimensionPixelSize(
                R.dimen.deep_shortcuts_start_drag_threshold);
    }

    @Override
    public ItemInfo2 getInfo() {
        return info;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    /**
     * Links the given view to this item; getItemView returns it.
     */
    @Override
    public void onAttachView(View view) {
        this.itemView = view;
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> itemInfos) {
        // do nothing
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean isDeleteDrop) {
        Logger.d(TAG, "onDropCompleted: " + isDeleteDrop);
        // A drag that is not a delete drop may not drop anywhere. Either way, the drawer closes
        // once the drag begins.
        if (!isDeleteDrop) {
            dragObject.setAllowDrop(false);
        }
        closeDrawer();
    }

    /**
     * The detail page shows a fixed widget list; nothing in it depends on the launcher state (the
     * drawer closes it through closeDrawer).
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean isStart) {

    }

    /**
     * 拖拽结束后，不在菜单模式时关闭抽屉
     */
    public void closeDrawer() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        DrawerContainerView appContainer = launcher.getDrawerContainer();
        if (appContainer == null) {
            return;
        }
        AllWidgetContainerView allWidgetContainerView = appContainer.getWidgetContainerView();
        // In menu all-apps mode the page and drawer stay as they are. Otherwise the detail page is
        // exited, its position is reset, and the whole drawer is hidden.
        if (!launcher.isMenuAllApps()) {
            allWidgetContainerView.exitDetail();
            allWidgetContainerView.resetPosition();
            appContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean accept(InfoItemView dragItem) {
        // Any non-null item is accepted.
        if (dragItem == null) {
            Logger.w(TAG, "more widgets detail view supportDrag dragItem is null.");
            return false;
        }
        return true;
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        if (dragObject == null) {
            Logger.w(TAG, "MoreWidgetDetailPresenter onDragStart,but dragObject is null");
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        // Only drags whose source is this page's container are handled; drags from anywhere else
        // are ignored.
        if (dragObject.getCurrentDragSource() == containerView && dragItem != null) {
            DrawerContainerView appContainer = launcher.getDrawerContainer();
            if (appContainer == null) {
                return;
            }
            // In menu all-apps mode the drawer is kept open, the cancel bar (when present) is told
            // the drag started, and the shake drop bar is hidden. In any other mode the drawer is
            // closed.
            if (launcher.isMenuAllApps()) {
                appContainer.onDrawerOpen();
                if (launcher.getCancelOpenTargetBar() != null) {
                    launcher.getCancelOpenTargetBar().onDragStarted(dragObject, true);
                }
                if (launcher.getShakeDropTargetBar() != null) {
                    launcher.getShakeDropTargetBar().hide(false);
                }
            } else {
                appContainer.closeDrawer(true, true, true);
            }
        }
    }

    @Override
    public void onItemAdded(InfoItemView dragItem) {
        // Starts a drag of dragItem. The DragState is marked accepted before DragController builds
        // the drag object, and a null object ends the attempt with nothing started.
        if (dragItem == null) {
            Logger.e(TAG, "more widgets detail startDrag with DragItem is null.");
            return;
        }
        Logger.d(TAG, "MoreWidgetDetailPresenter preStartDrag");
        DragState dragState = new DragState();
        dragState.isAccepted = true;
        DragController dragController = DragController.getInstance();
        DragObject dragObject = dragController.startDragFromItem(
                containerView, dragItem, dragState);
        if (dragObject != null) {
            beginDragShared(dragObject, dragItem, dragState);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.d(TAG, "more widgets detail onDragEnd ");
    }


    public final void beginDragShared(DragObject dragObject, InfoItemView dragItem,
                                 DragState dragState) {
        if (dragObject == null || dragItem == null) {
            Logger.w(TAG, "beginDragShared,but dragObject or dragLayout is null");
            return;
        }
        Logger.d(TAG, "MoreWidgetDetailPresenter beginDragShared");
        View itemView = dragItem.getItemView();
        // Widget icons use a popup's pre-drag condition as the drag listener. The drag starts only
        // outside menu hand state, only when the view is a PresenterView, and only if the popup
        // opens. Other item views get the listener built below.
        if (itemView instanceof AllWidgetIcon) {
            if (Launcher.getInstance() != null) {
                if (!Launcher.getInstance().isMenuHandState() && itemView instanceof PresenterView) {
                    PresenterView dragView = (PresenterView) itemView;
                    PopupContainerWithArrow popupContainer = PopupContainerWithArrow.showForIcon(
                            dragView, dragItem.getInfo(), null, false, null);
                    if (popupContainer == null) {
                        return;
                    }
                    dragState.listener = popupContainer.createPreDragCondition();
                    DragController dragController = DragController.getInstance();
                    dragController.startDrag(dragObject, null);
                }
            }
        } else {
            if (Launcher.getInstance() == null
                    || Launcher.getInstance().isMenuHandState()) {
                return;
            }
            // The listener hides the source view when a drag starts outside menu all-apps mode.
            // isInRange is true only past dragThreshold: with a threshold of 10, an offset of 10
            // is out of range and 10.5 is in range.
            dragState.listener = new DragState.Listener() {
                @Override
                public void onDragStart(DragObject dragObject) {
                    if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuAllApps()) {
                        itemView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public boolean isInRange(double touchOffSlop) {
                    return touchOffSlop > dragThreshold;
                }

                @Override
                public void onDragEnd(DragObject dragObject, boolean isDeleteDrop) {
                    // After a delete drop outside menu all-apps mode the view stays hidden; every
                    // other ending shows it again.
                    if (isDeleteDrop && Launcher.getInstance() != null
                            && !Launcher.getInstance().isMenuAllApps()) {
                        itemView.setVisibility(View.INVISIBLE);
                    } else {
                        itemView.setVisibility(View.VISIBLE);
                    }
                }
            };
            // On hotspot devices no drag is started. A toast is shown only while the drag layer
            // presenter's hint flag is unset, and the flag is set afterwards, so later drags skip
            // the toast.
            boolean isHotsPotDevice = LauncherEnvironmentManager.getInstance().isHotspotDevice();
            if (isHotsPotDevice) {
                if (Launcher.getInstance() != null) {
                    AllAppsContainerPresenter presenter =
                            (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
                    /**权限受限页面添加Toast提示**/
                    if (!presenter.isHintShown()) {
                        ToastUtil.showToastIfAllowed(context4, context4.getResources().getString(2131886882), true);
                        Launcher.LauncherState state = Launcher.getInstance().getState();
                        // Pending executor work runs only when the launcher is on the workspace or
                        // inside a user folder.
                        if (state == Launcher.LauncherState.WORKSPACE || state == Launcher.LauncherState.USER_FOLDER) {
                            ExecutorHolder.getInstance().runPending();
                        }
                    }
                    presenter.setHintShown(true);
                }
            } else {
                DragController dragController = DragController.getInstance();
                dragController.startDrag(dragObject, null);
            }
        }
    }
}
