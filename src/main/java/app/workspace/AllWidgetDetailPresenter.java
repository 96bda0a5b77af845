/*
 * Handles long press and drag of widgets shown in the widget detail view. The widget container's
 * type routes a long click either to handleItemLongClick or to onItemLongClickInActivity.
 * handleItemLongClick builds a copy of the item's widget info, keeps the preview image and hands
 * the presenter itself, as the dragged item, to the nearest detail container ancestor.
 * onItemLongClickInActivity instead drags a DragView through DragManager. onItemAdded then starts
 * the drag from containerView, and beginDragShared decides whether it goes on through a popup, a
 * DragController drag or only a one-time tip, while the drag callbacks open or hide the drawers
 * around it.
 */
package app.workspace;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Trace;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import app.drawer.DragManager;
import app.drawer.DragView;
import executor.ExecutorHolder;
import app.launcher.LauncherModel;
import app.launcher.contract.LauncherView;
import app.toast.ToastUtil;
import app.uninstall2.PresenterView;
import app.widget.PendingAddWidgetInfo;
import log2.Logger;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.WidgetDetailItemView;
import com.evmerel.launcher2.ui.icon.AllWidgetIcon;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import java.util.ArrayList;

/**
 *  小组件详情presenter
 */

public class AllWidgetDetailPresenter extends WidgetDetailBasePresenter implements LauncherView {
    /**
     * Pager of the detail container, fetched again on each long click in the popup window.
     */
    public ViewPager2 viewPager;
    /**
     * Page that was showing at the last popup long click; it stays -1 until then, or while
     * containerView is null.
     */
    public int currentPage = -1;
    private static final String TAG = "AllWidgetDetailPresenter";
    /**
     * Context kept for toasts, string lookups and LauncherModel access in this class.
     */
    public Context context3;
    /**
     * Preview image of the long-pressed item; getItemView returns it and onAttachView receives it.
     */
    public View itemContentView;
    /**
     * Copy of the long-pressed widget's info, which getInfo returns for the drag.
     */
    public LauncherAppWidgetInfo widgetInfo;

    /**
     * Minimum movement before a non-icon drag starts, read once from the deep shortcut drag
     * threshold dimension.
     */
    public final int dragThreshold;

    public AllWidgetDetailContainerView containerView;

    public AllWidgetDetailPresenter(Context context, AllWidgetDetailContainerView containerView) {
        super(context);
        context3 = context;
        this.containerView = containerView;
        dragThreshold = context.getResources().getDimensionPixelSize(
                R.dimen.deep_shortcuts_start_drag_threshold);

    }

    public static int getDragThreshold(AllWidgetDetailPresenter presenter) {
        return presenter.dragThreshold;
    }

    /**
     * Reopens the drawer only for drags whose source is this presenter's containerView and which
     * carry an item; drags from anywhere else are ignored.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        if (dragObject == null) {
            Logger.w(TAG, "AllWidgetDetail onDragStart,but dragObject is null");
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        if (dragObject.getCurrentDragSource() == containerView && dragItem != null) {
            DrawerContainerView mDrawerContainer = launcher.getDrawerContainer();
            if (mDrawerContainer == null) {
                return;
            }

            // Drawer type 4 and launchers that are not in menu all-apps reopen the drawer fully.
            // In menu all-apps the presenter instead calls onDrawerOpen, starts the cancel target
            // bar for this drag and hides the shake drop target bar.
            if (mDrawerContainer.getDrawerType() == 4) {
                mDrawerContainer.open(true, true, true);
            } else if (launcher.isMenuAllApps()) {
                mDrawerContainer.onDrawerOpen();
                if (launcher.getCancelOpenTargetBar() != null) {
                    launcher.getCancelOpenTargetBar().onDragStarted(dragObject,
                            true);
                }
                if (launcher.getShakeDropTargetBar() != null) {
                    launcher.getShakeDropTargetBar().hide(false);
                }
            } else {
                mDrawerContainer.open(true, true, true);
            }
        }
    }

    /**
     * Starts a drag once the container has accepted the item. The drag is started from
     * containerView with an accepted DragState, and only a non-null DragObject goes on to
     * beginDragShared.
     */
    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.e(TAG, "all widgets detail startDrag with DragItem is null.");
            return;
        } else {
            Logger.d(TAG, "AllWidgetDetailPresenter preStartDrag");
            DragState dragState = new DragState();
            dragState.isAccepted = true;
            Trace.traceBegin(8L,
                    "widgetDetail_preStartDrag");
            DragObject dragObject = DragController.getInstance()
                    .startDragFromItem(containerView, dragItem, dragState);
            Trace.traceEnd(8L);
            if (dragObject != null) {
                Trace.traceBegin(8L,
                        "widgetDetail_beginDragShared");
                beginDragShared(dragObject, dragItem, dragState);
                Trace.traceEnd(8L);
            }
        }
        return;
    }

    @Override
    public boolean accept(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.w(TAG, "all widgets detail view supportDrag dragItem is null.");
            return false;
        }
        return true;
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.d(TAG, "all widgets detail onDragEnd ");
    }

    /**
     * When the drag is not allowed, dropping is switched off on the DragObject but the drag itself
     * still runs; the widget popup is hidden in both cases.
     */
    @Override
    public void onDragBegin(DragObject dragObject , boolean allowDrag) {
        if(!allowDrag){
            dragObject.setAllowDrop(false);
        }
        hideWidgetDrawer();
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> itemInfoList) {

    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean dragSuccess) {

    }

    /**
     * Chooses how a drag already created by DragController proceeds. AllWidgetIcon views show a
     * popup and use its pre-drag condition. Other views get a threshold listener that hides and
     * later restores the source view, followed by either a real drag or, in the new drag mode,
     * only a tip. Nothing happens while the launcher is missing or in menu hand state.
     */
    public final void beginDragShared(DragObject dragObject, InfoItemView dragItem,
                                 DragState dragState) {
        if (dragObject == null || dragItem == null) {
            Logger.w(TAG, "beginDragShared,but dragObject or dragLayout is null");
        }
        Logger.d(TAG, "AllWidgetDetailPresenter beginDragShared");
        View itemView = dragItem.getItemView();
        if (itemView instanceof AllWidgetIcon) {
            if (Launcher.getInstance() == null || Launcher.getInstance().isMenuHandState()) {
                return;
            }
            // The popup needs the icon as a PresenterView, so an icon that is not one gets no
            // drag.
            if (!(itemView instanceof PresenterView)) {
                return;
            }
            PopupContainerWithArrow popupContainer = PopupContainerWithArrow.showForIcon(
                    (PresenterView) itemView, dragItem.getInfo(), null,
                    false, null);
            // startDrag runs only when the popup was shown, so the popup's condition gates the
            // drag.
            if (popupContainer != null) {
                dragState.listener = popupContainer.createPreDragCondition();
                DragController.getInstance().startDrag(dragObject, null);
            }
        } else {
            if (Launcher.getInstance() == null || Launcher.getInstance().isMenuHandState()) {
                return;
            }
            final View itemViewCache = itemView;
            dragState.listener = new DragState.Listener() {
                @Override
                public boolean isInRange(double delta) {
                    // Returns true only once delta exceeds dragThreshold: with a threshold of 20,
                    // a delta of 20 gives false and a delta of 21 gives true.
                    return delta > dragThreshold;
                }

                @Override
                public void onDragStart(DragObject dragObject) {
                    // Outside menu all-apps the source view is hidden while its image is being
                    // dragged.
                    if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuAllApps()) {
                        itemViewCache.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onDragEnd(DragObject dragObject, boolean accepted) {
                    // After an accepted drop outside menu all-apps the source stays hidden; a
                    // rejected drop, or any drop in menu all-apps, shows it again.
                    if (accepted && Launcher.getInstance() != null && !Launcher.getInstance().isMenuAllApps()) {
                        itemViewCache.setVisibility(View.INVISIBLE);
                    } else {
                        itemViewCache.setVisibility(View.VISIBLE);
                    }
                }
            };
            // In the new drag mode no drag is started. The unsupported-drag toast appears only
            // while the AllAppsContainerPresenter has not yet recorded a shown tip, and the flag
            // is set every time so later calls stay silent.
            if (LauncherEnvironmentManager.getInstance().isNewDragMode()) {
                if (Launcher.getInstance() != null) {
                    // Assumes the drag layer's presenter is an AllAppsContainerPresenter.
                    AllAppsContainerPresenter allAppsPresenter = (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
                    if (!allAppsPresenter.hasShownDragTip()) {
                        ToastUtil.showToastIfAllowed(context3, context3.getResources().getString(R.string.dragging_is_not_supported_now), true);
                        // On the first tip, pending work on ExecutorHolder is run if the launcher
                        // is on the workspace or inside a user folder.
                        if (Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE || Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER) {
                            ExecutorHolder.getInstance().runPending();
                        }
                    }
                    allAppsPresenter.setDragTipShown(true);
                }
            } else {
                DragController.getInstance().startDrag(dragObject, null);
            }
        }
    }

    /**
     * Container type 1 routes the long click to the activity flow; any other type, or a missing
     * launcher or container, uses the popup flow.
     */
    public void onItemLongClick(View view) {
        int type = 0;
        if (Launcher.getInstance() != null && Launcher.getInstance().getAllWidgetContainerView() != null) {
            type = Launcher.getInstance().getAllWidgetContainerView().getContainerType();
        }

        if (type == 1) {
            onItemLongClickInActivity(view);
        } else {
            handleItemLongClick(view);
        }

    }

    /**
     * Item在小组件PopupWindow长按事件
     *
     * @param view long click view
     */
    public void handleItemLongClick(View view) {
        // Records which page was showing before the drag starts; getCurrentPage reads it.
        if (containerView != null) {
            viewPager = containerView.getRecycleView();
            currentPage = viewPager.getCurrentItem();
        }
        Logger.d(TAG, "handleItemLongClick allWidgetDetail");
        // The view's tag must be a PendingAddWidgetInfo; its preview bitmap and provider seed a
        // new LauncherAppWidgetInfo.
        PendingAddWidgetInfo widgetPreviewView = (PendingAddWidgetInfo) view.getTag();
        LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo();
        widgetInfo.setPreviewBitmap(widgetPreviewView.getPreviewBitmap());
        AppWidgetProviderInfo widget2 = widgetPreviewView.getProviderInfo();
        widgetInfo.setProviderInfo(widget2);
        widgetInfo.applyFrom(widgetInfo, widgetPreviewView);

        if (view instanceof WidgetDetailItemView) {
            WidgetDetailItemView detailItemView = (WidgetDetailItemView) view;
            itemContentView = detailItemView.getContentView();
        }
        // The field is set from the copy constructor before the checks below, so it changes even
        // when one of those checks ends the click.
        this.widgetInfo = new LauncherAppWidgetInfo(widgetInfo);
        if (isWidgetReachMaximum(widget2)) {
            Logger.w(TAG, "handleItemLongClick checkWidgetReachMaximum!");
            return;
        }

        // For LauncherAppWidgetProviderInfo providers, isWidgetInstalling can also refuse the
        // item; accepted items get item type 20.
        if (this.widgetInfo.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
            if (isWidgetInstalling(this.widgetInfo.getProviderInfo())) {
                Logger.w(TAG, "handleItemLongClick checkInstallingWidget!");
                return;
            }
            this.widgetInfo.setItemType(20);
        }

        // Providers whose package WidgetPackageManager lists among its menu packages are refused
        // with a toast.
        if (this.widgetInfo.getProviderInfo() != null && WidgetPackageManager
                .getInstance().containsMenuPackage(this.widgetInfo.getProviderInfo().provider)) {
            Logger.w(TAG, "handleItemLongClick isDownloadingFromMirafen!");
            Context contxt = Launcher.getInstance();
            if (contxt != null && contxt.getResources() != null) {
                Toast.makeText(contxt, contxt.getResources().getText(2131886462),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // trace begin
        StringBuilder clickTag = new StringBuilder();
        // The trace section name is a fixed prefix plus the widget's title and provider, so each
        // widget's drag setup shows up as its own section.
        clickTag.append("longPressWidgetDetail");
        if (this.widgetInfo != null) {
            clickTag.append("_");
            clickTag.append(this.widgetInfo.getTitle());
            clickTag.append("_");
            clickTag.append(this.widgetInfo.getProvider());
        }
        Logger.d(TAG, "handleItemLongClick allWidgetDetail trace:" + clickTag);
        Trace.traceBegin(8L, clickTag.toString());
        // Hands the preview image to onAttachView, which finds the container that will start the
        // drag.
        onAttachView(itemContentView);
        Trace.traceEnd(8L);
    }

    /**
     * Item在小组件Activity长按事件
     *
     * @param view long click view
     */
    public final void onItemLongClickInActivity(View view) {
        // Activity flow: a widget already in the menu widget set, or a package that already has a
        // launcher widget, is refused with a toast. Otherwise a DragView built from the preview is
        // attached, registered with DragManager with status 1 and animated.
        if (view instanceof WidgetDetailItemView) {
            ImageView previewView = ((WidgetDetailItemView) view).getContentView();
            PendingAddWidgetInfo info = (PendingAddWidgetInfo) view.getTag();
            if (previewView == null || info == null) {
                return;
            }

            Context contxt = Launcher.getInstance();
            if (WidgetPackageManager.getInstance().containsMenuWidget(info.getProvider())) {
                if (contxt != null && contxt.getResources() != null) {
                    Toast.makeText(contxt, contxt.getResources().getText(2131886656),
                            Toast.LENGTH_SHORT).show();
                }
                Logger.d(TAG, info.getProvider() + " ,handleItemLongClickInActivity is exist in mirafen!");
                return;
            } else if (info.getProvider() != null
                    && LauncherModel.getInstance(context3).hasWidgetForPackage(info.getProvider().getPackageName())) {
                Logger.d(TAG, info.getProvider() + " ,handleItemLongClickInActivity is exist in launcher!");
                if (contxt != null && contxt.getResources() != null) {
                    Toast.makeText(contxt, contxt.getResources().getText(R.string.drag_and_drop_tip),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                Logger.d(TAG, "handleItemLongClickInActivity....");
                DragView dragView = new DragView(previewView, info);
                dragView.attachToContent();
                //拖动视图
                DragManager.getInstance().setDragView(dragView);
                //设置拖拽状态
                DragManager.getInstance().setStatus(1);
                //执行动画效果
                dragView.startAnimator();
            }
        }
    }

    /**
     * Walks up from the image to the first DragLayer or detail container ancestor. Only a detail
     * container that is also an ItemDragListener receives this presenter as the item, and only if
     * its accept returns true. Reaching a DragLayer, or finding no match, ends the search without
     * a drag, and views that are not an ImageView are ignored.
     */
    @Override
    public void onAttachView(View view) {
        Logger.d(TAG, "presenter preStarDrag");
        if (!(view instanceof ImageView)) {
            return;
        }

        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof DragLayer)
                && !(parent instanceof AllWidgetDetailContainerView)
                && !(parent instanceof MoreWidgetDetailContainerView)
        ) {
            parent = parent.getParent();
        }
        if (parent == null) {
            Logger.d(TAG, "parent is null.");
            return;
        } else if (parent instanceof DragLayer) {
            Logger.d(TAG, "parent is draglayer.");
            return;
        }
        if (parent instanceof ItemDragListener) {
            ItemDragListener draglistener = (ItemDragListener) parent;
            if (draglistener.accept(this)) {
                draglistener.onItemAdded(this);
            }
        }
    }

    @Override
    public ItemInfo2 getInfo() {
        return widgetInfo;
    }

    @Override
    public View getItemView() {
        return itemContentView;
    }


    public int getCurrentPage() {
        return currentPage;
    }



    /**
     * Back on the workspace the widget detail page is no longer on screen, so the widget
     * container's detail state is reset.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // Only a real change into WORKSPACE resets the widget container; other transitions, and
        // repeats of the same state, do nothing.
        if (oldState == newState || newState != Launcher.LauncherState.WORKSPACE) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        DrawerContainerView containerView = launcher != null ? launcher.getDrawerContainer() : null;
        if (containerView != null && containerView.getWidgetContainerView() != null) {
            containerView.getWidgetContainerView().reset();
        }
    }

    /**
     * 隐藏小组件PopupWindow
     */
    public void hideWidgetDrawer() {
        // Resets and hides the widget container and sets the drawer container to GONE, except in
        // menu all-apps mode, where both stay as they are.
        if (Launcher.getInstance() != null) {
            DrawerContainerView containerView = Launcher.getInstance().getDrawerContainer();
            if (containerView != null) {
                AllWidgetContainerView allWidgetContainer = containerView.getWidgetContainerView();
                if (!Launcher.getInstance().isMenuAllApps()) {
                    allWidgetContainer.reset();
                    allWidgetContainer.onHide();
                    containerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
