package app.workspace;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.WidgetLocationManager.WidgetPosition;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerAdapterOS2;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.allapps.NewWidgetItemView;
import com.evmerel.launcher2.ui.allapps.SearchWidgetsBox;
import com.evmerel.launcher2.ui.allapps.WidgetSingleItemView;
import com.evmerel.launcher2.ui.icon.AllWidgetIcon;
import com.evmerel.launcher2.ui.menu.WidgetPreviewHolder;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import app.drawer.DragManager;
import app.drawer.DragView;
import executor.ExecutorHolder;
import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.LauncherView;
import app.toast.ToastUtil;
import app.uninstall2.PresenterView;
import app.util3.LauncherUtilities;
import app.widget.PendingAddWidgetInfo;

import iconstyle.VivoAnimationUtils;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import log2.Logger;

import java.util.ArrayList;

/**
 * presenter for all widgets
 */
public class AllWidgetsPresenter extends ResponsibilityItem implements LauncherView {

    public Context context;
    public boolean isSingleItemDrag = false;
    public boolean isPending = false;
    public LauncherAppWidgetInfo dragInfo;
    public View itemView;
    public final int dragStartThreshold;
    // app widget in all apps
    public AllWidgetContainerView widgetContainerView;

    public AllWidgetsPresenter(Context context, AllWidgetContainerView widgetContainerView) {
        this.context = context;
        this.widgetContainerView = widgetContainerView;
        dragStartThreshold = context.getResources().getDimensionPixelSize(
                R.dimen.deep_shortcuts_start_drag_threshold);
    }

    @Override
    public void onDropFinished(DragObject d, boolean accepted) {
        Logger.debug("Launcher.AllWidgetsPresenter", d + " onDropCompleted success: " + accepted);
        if (!accepted) {
            d.setAllowDrop(false);
        }
        // Re-shows the dragged item's view if the drag left it hidden, so it cannot stay hidden
        // whether or not the drop was accepted.
        if (d.getCurrentDragItem() != null && d.getCurrentDragItem().getItemView() != null && d.getCurrentDragItem().getItemView().getVisibility() != View.VISIBLE) {
            d.getCurrentDragItem().getItemView().setVisibility(View.VISIBLE);
        }
        DragState dragOptions = d.getDragOptions();
        // On a single, accepted drag whose preview carries a stored adapter position, only that
        // one row is refreshed and the method returns early. Every other case falls through to the
        // full rebind below.
        if (!d.multiDrag && dragOptions != null && dragOptions.isAccepted) {
            View view = d.getCurrentDragItem().getItemView();
            if (view instanceof ImageView) {
                // adapter position stored on the preview view
                Object bindPosition = view.getTag(83886080);
                if (bindPosition instanceof Integer) {
                    int pos = (int) bindPosition;
                    notifyItemChanged2(pos);
                    return;
                }
            }
        }
        // Full rebind with a 10 ms delay before the list becomes opaque again and may be hidden.
        bindRecyclerViewBackground(10);
    }
    @Override
    public boolean handleItem(LauncherMessage message) {
        int type = message.getType();
        switch (type) {
            // Type 40 must carry a StateChangeMessage. Any other message class with this type is
            // only logged.
            case 40:
                if (message instanceof StateChangeMessage) {
                    StateChangeMessage allAppsStateChangeMessage = (StateChangeMessage) message;
                    Launcher.LauncherState newState = allAppsStateChangeMessage.getNewState();
                    Launcher.LauncherState oldState = allAppsStateChangeMessage.getOldState();
                    onLauncherStateChanged(newState, oldState);
                } else {
                    Logger.error("Launcher.AllWidgetsPresenter", "operation type disMatch request type, operation is CHANGE_STATE, while request is: " + message);
                }
                return false;
            // Type 47 refreshes the drawer, the widget and search lists, and then the adapter. The
            // bitmap cache is cleared before notifyDataSetChanged so that rebound rows do not
            // reuse stale previews.
            case 47:
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
                    drawerContainerView.onWidgetsUpdated();
                }
                if (widgetContainerView != null) {
                    widgetContainerView.updateWidgetList();
                    widgetContainerView.updateSearchList();
                }
                if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null && widgetContainerView.getRecyclerView().getAdapter() != null) {
                    WidgetPreviewHolder.clearBitmapCache();
                    widgetContainerView.getRecyclerView().getAdapter().notifyDataSetChanged();
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        Logger.debug("Launcher.AllWidgetsPresenter", "handleAllAppsViewStateChange state: " + newState + " oldState: " + oldState);
        // Repeated notifications for the same state are ignored, so the state handling below runs
        // only on a real transition.
        if (newState == oldState) {
            return;
        }
        handleLauncherStateChanged(newState, oldState);
    }

    @Override
    public void onDragFinished(DragObject d, boolean success) {

    }

    /**
     * Rebinds the whole list while it is transparent, then restores full alpha after delayTime ms.
     * If the launcher is not in menu all-apps by then, the list is hidden again.
     */
    public final void bindRecyclerViewBackground(int delayTime) {
        if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
            AllWidgetRecyclerView recyclerView = widgetContainerView.getRecyclerView();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof AllWidgetRecyclerAdapterOS2) {
                // Alpha is set to 0 and visibility to VISIBLE so the list can lay out and bind its
                // rows without the rebind showing on screen.
                recyclerView.setAlpha(0f);
                recyclerView.setVisibility(View.VISIBLE);
                ((AllWidgetRecyclerAdapterOS2) adapter).notifyDataSetChanged();
                Logger.debug("Launcher.AllWidgetsPresenter", "bindRecyclerViewBackground: notifyDataSetChanged");
                // The runnable holds recyclerView from this call, so it acts on that view even if
                // the container changes in the meantime.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAlpha(1f);
                        Launcher launcher = Launcher.getInstance();
                        if (launcher != null && !launcher.isMenuAllApps()) {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }, delayTime);
            }
        }
    }

    public void clearDragInfo() {
        dragInfo = null;
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        LauncherMessage.Target target = message.target;
        // Only messages aimed at ALL or ALLAPPS reach handleItem.
        return target == LauncherMessage.Target.ALL || target == LauncherMessage.Target.ALLAPPS;
    }

    @Override
    public boolean accept(InfoItemView _dragItem) {
        // Any non-null item is accepted. The getItemView() result is discarded.
        if (_dragItem == null) {
            Logger.warn("Launcher.AllWidgetsPresenter", "all widgets view supportDrag dragItem is null.");
            return false;
        }
        _dragItem.getItemView();
        return true;
    }

    public void scrollToPackage(String hostPkg) {
        if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
            widgetContainerView.scrollToPackage(hostPkg);
        }
    }

    public void resetWidgetList() {
        if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
            widgetContainerView.resetList();
        }
    }

    /**
     * Returns a pair of {widget index, sub-index}. The default is {-1, 0}, meaning not found, and
     * it stays that way when there is no list or the adapter is not AllWidgetRecyclerAdapterOS2.
     */
    public int[] getPositionMatchHostPkg(@NonNull String hostPkg, String label, String cmpClassName) {
        int[] indexArray = {-1, 0};
        if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
            AllWidgetRecyclerView recyclerView = widgetContainerView.getRecyclerView();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof AllWidgetRecyclerAdapterOS2) {
                // The "widgetcontainer" host always maps to index 0 without searching the adapter.
                if ("widgetcontainer".equals(hostPkg)) {
                    indexArray[0] = 0;
                } else {
                    AllWidgetRecyclerAdapterOS2 allWidgetRecyclerAdapter = (AllWidgetRecyclerAdapterOS2) recyclerView.getAdapter();
                    indexArray = allWidgetRecyclerAdapter.findWidgetIndex(hostPkg, label, cmpClassName);
                }
            }
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "getPositionMatchHostPkg hostPkg " + hostPkg + ",index " + indexArray[0]);
        return indexArray;
    }

    /**
     * Container type 1 uses the DragView path. Otherwise a WidgetSingleItemView goes through the
     * add flow, and all other views go through the launcher drag flow.
     */
    public void handleItemLongClick(View view) {
        boolean isAllWidgetState = false;
        if (widgetContainerView != null) {
            isAllWidgetState = widgetContainerView.getContainerType() == 1;
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "handleItemLongClick isAllWidgetState =" + isAllWidgetState + ", mAllWidgetsView =" + widgetContainerView);
        if (isAllWidgetState) {
            handleItemLongClickInActivity(view);
        } else if (view instanceof WidgetSingleItemView) {
            handleAddItemClick(view);
        } else {
            handleItemLongClickInLauncher(view);
        }
    }

    @Override
    public ItemInfo2 getInfo() {
        return dragInfo;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    /**
     * Starts a DragView drag from the preview image. Nothing happens if the view is neither item
     * type, or if it lacks a preview or tag. The drag is refused with a toast when the component
     * is already in the menu, or when the launcher model already holds a widget for its package.
     */
    public final void handleItemLongClickInActivity(View view) {
        ImageView imageView = null;
        ItemInfo2 info = null;
        if (view instanceof NewWidgetItemView) {
            imageView = ((NewWidgetItemView) view).getWidgetPreview();
            info = (ItemInfo2) view.getTag();
        } else if (view instanceof WidgetSingleItemView) {
            imageView = ((WidgetSingleItemView) view).getWidgetPreview();
            info = (ItemInfo2) view.getTag();
        }
        if (imageView == null || info == null) {
            return;
        }
        // Launcher.getInstance() can be null here. In that case the toasts are skipped, but the
        // refusals still return.
        Context appContent = Launcher.getInstance();
        if (WidgetPackageManager.getInstance().containsMenuWidget(info.getComponent2())) {
            if (appContent != null && appContent.getResources() != null) {
                Toast toast = Toast.makeText(appContent, appContent.getResources().getText(2131886656), Toast.LENGTH_SHORT);
                toast.show();
            }
            Logger.debug("Launcher.AllWidgetsPresenter", info.getComponent2() + " is exist in mirafen!");
            return;
        }
        if(info.getComponent2() != null) {
            boolean hasWidgetForPackage =  LauncherModel.getInstance(context).hasWidgetForPackage(info.getComponent2().getPackageName());
            if (hasWidgetForPackage) {
                Logger.debug("Launcher.AllWidgetsPresenter", "handleItemLongClickInActivity "+info.getComponent2() + " is exist in launcher!");
                if (appContent != null && appContent.getResources() != null) {
                    Toast.makeText(appContent, appContent.getResources().getText(2131886463), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "handleItemLongClickInActivity....");
        // The drag view is attached before it is handed to DragManager and the status is set, so
        // the animator starts on a view that is already in place.
        DragView dragView = new DragView(imageView, info);
        dragView.attachToContent();
        DragManager.getInstance().setDragView(dragView);
        DragManager.getInstance().setStatus(1);
        dragView.startAnimator();
    }

    /**
     * Prepares dragInfo and itemView for a drag from the launcher-side list. It returns without
     * dragging when the tag is not a LauncherAppWidgetInfo, the widget cannot be added, it already exists on
     * the desktop, or its package is in the menu.
     */
    public final void handleItemLongClickInLauncher(View view) {
        // Marks this as a long-press drag, as opposed to the single-item add flow, which sets the
        // flag to true.
        isSingleItemDrag = false;
        ItemInfo2 tag = view.getTag() instanceof LauncherAppWidgetInfo ? (LauncherAppWidgetInfo) view.getTag() : null;
        if (tag == null) {
            Logger.debug("Launcher.AllWidgetsPresenter", "handleItemLongClick v.getTag is " + view.getTag());
            return;
        }
        if (view instanceof NewWidgetItemView) {
            // The drag uses the preview image rather than the whole row. The row's adapter
            // position is copied onto it so that onDropFinished can refresh just that row.
            itemView = view.findViewById(R.id.preview_image);
            Object bindPosition = view.getTag(83886080);
            if (bindPosition != null && itemView != null) {
                itemView.setTag(83886080, bindPosition);
            }
        }
        boolean originWidget = LauncherUtilities.isComponentAllowed(((LauncherAppWidgetInfo) tag).getProviderInfo().provider);
        // Item type 50 is set on the tag itself, before the copy below, so the copy inherits it.
        if (originWidget) {
            ((LauncherAppWidgetInfo) tag).setItemType(50);
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "handleItemLongClick originWidget " + originWidget + "; " + ((LauncherAppWidgetInfo) tag).getProviderInfo().provider);

        // The drag works on a copy, so later setItemType calls do not alter the list item's tag.
        dragInfo = new LauncherAppWidgetInfo((LauncherAppWidgetInfo) tag);
        final LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        ComponentName cn = ((LauncherAppWidgetInfo) tag).getProviderInfo().provider;
        final Launcher launcher = Launcher.getInstance();
        // This check comes before the desktop-duplicate check, so a widget that cannot be added
        // shows only the cannot-add tip.
        if (LauncherUtilities.isOriginWidgetReceiver(cn) && !model.canAddWidget(cn)) {
            if (launcher != null) {
                ToastUtil.showToast(launcher, R.string.add_widget_toast_max);
            }
            return;
        }
        if (dragInfo.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
            AppWidgetProviderInfo info = dragInfo.getProviderInfo();
            // judge if the item is existed on the desktop
            if (LauncherModel.getInstance(LauncherApplication.getInstance()).hasWidgetOnDesktop(info.provider)) {
                if (launcher != null && launcher.getResources() != null) {
                    Toast toast = Toast.makeText(launcher, launcher.getResources().getText(2131886768), Toast.LENGTH_SHORT);
                    toast.show();
                }
                Logger.warn("Launcher.AllWidgetsPresenter", info.provider + " is exist!");

                return;
            } else {
                // A provider that is not yet on the desktop is retyped to 20 on the copy only.
                dragInfo.setItemType(20);
            }
        }
        if (((LauncherAppWidgetInfo) tag).getProviderInfo() != null &&
                WidgetPackageManager.getInstance().containsMenuPackage(((LauncherAppWidgetInfo) tag).getProviderInfo().provider)) {
            Logger.warn("Launcher.AllWidgetsPresenter", "handleItemLongClickInLauncher isDownloadingFromMirafen!");
            if (launcher != null && launcher.getResources() != null) {
                Toast toast = Toast.makeText(launcher, launcher.getResources().getText(2131886462), Toast.LENGTH_SHORT);
                toast.show();
            }
            return;
        }
        // The trace section name includes title and provider so that individual long-presses can
        // be told apart in a system trace.
        StringBuilder traceSection = new StringBuilder();
        traceSection.append("longPressWidgetNew");
        if (dragInfo != null) {
            traceSection.append("_");
            traceSection.append(dragInfo.getTitle());
            traceSection.append("_");
            traceSection.append(dragInfo.getProvider());
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "handleItemLongClick originWidget trace:" + traceSection);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceSection.toString());
        // itemView is only assigned for NewWidgetItemView. For other views it may still hold a
        // previous drag's view, or null, which preStartDrag ignores.
        preStartDrag(itemView);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /** ItemDragListener: a drag leaves the widget list; a drag that may not drop is marked so. */
    @Override
    public void onDragBegin(DragObject dragObject, boolean allowDrag) {
        if (!allowDrag && dragObject != null) {
            dragObject.setAllowDrop(false);
        }
    }

    /** InfoItemView: the view is handed over for a drag, as preStartDrag does. */
    @Override
    public void onAttachView(View view) {
        preStartDrag(view);
    }

    public void preStartDrag(View view) {
        Logger.debug("Launcher.AllWidgetsPresenter", "presenter preStarDrag");
        if (view instanceof ImageView) {
            ViewParent parent = view.getParent();
            while (parent != null && !(parent instanceof DragLayer) && !(parent instanceof AllWidgetContainerView)) {
                parent = parent.getParent();
            }
            if (parent == null) {
                Logger.debug("Launcher.AllWidgetsPresenter", "parent is null.");
                return;
            }
            // A preview already hosted in the DragLayer is not dragged again.
            if (parent instanceof DragLayer) {
                Logger.debug("Launcher.AllWidgetsPresenter", "parent is draglayer.");
                return;
            }
            if (parent instanceof ItemDragListener) {
                ItemDragListener dragHandler = (ItemDragListener) parent;
                if (dragHandler.accept(this)) {
                    dragHandler.onItemAdded(this);
                }
            }
        }
    }

    /**
     * Closes the widget detail views and the drawer when leaving ALL_APPS for WORKSPACE, or
     * MENU_ALL_APPS for MENU. Other transitions are ignored.
     */
    public final void handleLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        Logger.debug("Launcher.AllWidgetsPresenter", "handleLauncherStateChanged newState = " + newState + " oldState: " + oldState);
        switch (newState) {
            case WORKSPACE:
                if (oldState == Launcher.LauncherState.ALL_APPS) {
                    // Launcher.getInstance() and widgetContainerView are dereferenced without null
                    // checks, so both must be set whenever this transition arrives.
                    DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    if (drawerContainerView != null) {
                        // The more-detail view is closed before the detail view, and both are
                        // closed before the drawer hides. Each close also clears its shown flag so
                        // the next open starts from a closed state.
                        if (widgetContainerView.isMoreDetailShow()) {
                            widgetContainerView.hideMoreDetail();
                            widgetContainerView.setMoreDetailShow(false);
                        }
                        if (widgetContainerView.isDetailShow() || widgetContainerView.isDetailOpening()) {
                            widgetContainerView.hideDetail();
                            widgetContainerView.setDetailShow(false);
                        }
                        drawerContainerView.hideDrawer(false, false, false, true);
                        // The drawer is only reset when it is not in folder mode.
                        if (!LauncherEnvironmentManager.getInstance().isDrawerFolderMode()) {
                            drawerContainerView.resetDrawer();
                        }
                    }
                }
                break;
            case MENU:
                if (oldState == Launcher.LauncherState.MENU_ALL_APPS) {
                    DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    if (drawerContainerView != null) {
                        if (widgetContainerView.isMoreDetailShow()) {
                            widgetContainerView.hideMoreDetail();
                            widgetContainerView.setMoreDetailShow(false);
                        }
                        if (widgetContainerView.isDetailShow() || widgetContainerView.isDetailOpening()) {
                            widgetContainerView.hideDetail();
                            widgetContainerView.setDetailShow(false);
                        }
                        drawerContainerView.closeMenuDrawer(false, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.error("Launcher.AllWidgetsPresenter", "all widgets view startDrag with DragItem is null.");
            return;
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "AllWidgetsPresenter preStartDrag");
        DragState dragState = new DragState();
        dragState.isAccepted = true;
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetNew_preStartDrag");
        DragObject dragObject = DragController.getInstance().startDragFromItem(this.widgetContainerView, dragItem, dragState);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        if (dragObject != null) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "widgetNew_beginDragShared");
            beginDragShared(dragObject, dragItem, dragState);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Starts the drag according to the preview kind. An AllWidgetIcon first gets a popup whose
     * pre-drag condition becomes the listener. A plain ImageView gets a listener that hides the
     * source preview while dragging outside menu all-apps. Neither starts while the launcher is in
     * menu-hand state.
     */
    public final void beginDragShared(DragObject dragObject, InfoItemView dragItem, DragState dragOptions) {
        if (dragObject == null || dragItem == null) {
            Logger.warn("Launcher.AllWidgetsPresenter", "beginDragShared,but dragObject or dragLayout is null");
            return;
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "AllWidgetsPresenter beginDragShared");
        final View itemView = dragItem.getItemView();
        if (itemView instanceof AllWidgetIcon) {
            if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuHandState() && itemView instanceof PresenterView) {
                final PopupContainerWithArrow popupContainer = PopupContainerWithArrow.showForIcon((PresenterView) itemView, dragItem.getInfo(), null, false, null);
                if (popupContainer != null) {
                    dragOptions.listener = popupContainer.createPreDragCondition();
                }
                if (!LauncherEnvironmentManager.getInstance().isWidgetDragRestricted()) {
                    DragController.getInstance().startDrag(dragObject, null);
                }
            }

        } else if (itemView instanceof ImageView) {
            if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuHandState()) {
                dragOptions.listener = new DragState.Listener() {
                    @Override
                    public void onDragStart(DragObject dragObject) {
                        // The source preview is hidden only outside menu all-apps. Inside it, the
                        // drawer stays visible, so the original item remains shown.
                        if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuAllApps()) {
                            itemView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public boolean isInRange(double distanceDraggedPx) {
                        // The drag begins only after the finger moves more than dragStartThreshold
                        // pixels, which is read from resources once in the constructor.
                        return distanceDraggedPx > dragStartThreshold;
                    }

                    @Override
                    public void onDragEnd(DragObject dragObject, boolean success) {
                        // A successful drop outside menu all-apps keeps the source hidden. Every
                        // other outcome restores it.
                        if (success && Launcher.getInstance() != null && !Launcher.getInstance().isMenuAllApps()) {
                            itemView.setVisibility(View.INVISIBLE);
                        } else {
                            itemView.setVisibility(View.VISIBLE);
                        }
                    }
                };
                // In restricted mode the drag never starts. The hint toast is shown once, guarded
                // by the drop target's hint flag, which is set afterwards regardless.
                if (LauncherEnvironmentManager.getInstance().isWidgetDragRestricted()) {
                    if (Launcher.getInstance() != null) {
                        AllAppsContainerPresenter drawerDropTarget = (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
                        if (!drawerDropTarget.isHintShown()) {
                            if (context != null) {
                                ToastUtil.showToastIfAllowed(context, context.getResources().getString(2131886882), true);
                            }
                            // The executor trigger fires only when the launcher is on the
                            // workspace or in a user folder.
                            if (Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE || Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER) {
                                ExecutorHolder.getInstance().trigger();
                            }
                        }
                        drawerDropTarget.setHintShown(true);
                    }
                } else {
                    DragController.getInstance().startDrag(dragObject, null);
                }
            }
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        if (dragObject == null) {
            Logger.warn("Launcher.AllWidgetsPresenter", "AllWidgetsView onDragStart,but dragObject is null");
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        if (dragObject != null && dragObject.getCurrentDragSource() == widgetContainerView && dragItem != null) {
            final DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
            if (launcher.isMenuAllApps()) {
                drawerContainerView.enterDragMode();
                drawerContainerView.hideForDrag();
                if (launcher.getCancelOpenTargetBar() != null) {
                    launcher.getCancelOpenTargetBar().onDragStarted(dragObject, true);
                }
                if (launcher.getShakeDropTargetBar() != null) {
                    launcher.getShakeDropTargetBar().onDragStart(dragObject);
                }
            } else {
                drawerContainerView.exitForDrag(true, true, true);
            }
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.debug("Launcher.AllWidgetsPresenter", "all widgets onDragEnd ");
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.isMenuAllApps()) {
            if (launcher.getCancelOpenTargetBar() != null && launcher.getCancelOpenTargetBar().getVisibility() == View.VISIBLE) {
                launcher.getCancelOpenTargetBar().onDragEnd(dragObject);
            }
            if (launcher.getShakeDropTargetBar() != null) {
                launcher.getShakeDropTargetBar().onDragEnd(dragObject);
            }
        }
    }

    /**
     * Single-item add flow. It builds a LauncherAppWidgetInfo from the PendingAddWidgetInfo tag, which is
     * cast unchecked, so the view's tag must be one. It then runs the same refusal checks as the
     * long-press flow before starting the drag.
     */
    public void handleAddItemClick(View view) {
        isSingleItemDrag = true;
        PendingAddWidgetInfo pendingAddWidgetInfo = (PendingAddWidgetInfo) view.getTag();
        LauncherAppWidgetInfo dragInfo = new LauncherAppWidgetInfo();
        dragInfo.setPreviewBitmap(pendingAddWidgetInfo.getPreviewBitmap());
        AppWidgetProviderInfo info = pendingAddWidgetInfo.getProviderInfo();
        dragInfo.setProviderInfo(info);
        // The preview bitmap and provider info are set before applyFrom runs.
        dragInfo.applyFrom(dragInfo, pendingAddWidgetInfo);
        if (view instanceof WidgetSingleItemView) {
            itemView = view.findViewById(R.id.preview_image);
            Object bindPosition = view.getTag(83886080);
            if (bindPosition != null && itemView != null) {
                itemView.setTag(83886080, bindPosition);
            }
        }
        // The field keeps a copy, while the local dragInfo is still the one used for the menu
        // check below.
        this.dragInfo = new LauncherAppWidgetInfo(dragInfo);
        final LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        ComponentName cn = info.provider;
        final Launcher launcher = Launcher.getInstance();
        if (LauncherUtilities.isOriginWidgetReceiver(cn) && !model.canAddWidget(cn)) {
            if (launcher != null) {
                ToastUtil.showToast(launcher, R.string.add_widget_toast_max);
            }
            return;
        }
        if (this.dragInfo.getProviderInfo() instanceof LauncherAppWidgetProviderInfo) {
            AppWidgetProviderInfo info1 = this.dragInfo.getProviderInfo();
            // judge if the item is existed on the desktop
            if (LauncherModel.getInstance(LauncherApplication.getInstance()).hasWidgetOnDesktop(info1.provider)) {
                if (launcher != null && launcher.getResources() != null) {
                    Toast toast = Toast.makeText(launcher, launcher.getResources().getText(2131886768), Toast.LENGTH_SHORT);
                    toast.show();
                }
                Logger.warn("Launcher.AllWidgetsPresenter", info1.provider + " is exist!");
                return;
            } else {
                this.dragInfo.setItemType(20);
            }
        }
        if (dragInfo.getProviderInfo() != null &&
                WidgetPackageManager.getInstance().containsMenuPackage(dragInfo.getProviderInfo().provider)) {
            Logger.debug("Launcher.AllWidgetsPresenter", "handleAddItemClick is exist in mirafen!");
            if (launcher != null && launcher.getResources() != null) {
                Toast toast = Toast.makeText(launcher, launcher.getResources().getText(2131886462), Toast.LENGTH_SHORT);
                toast.show();
            }
            return;
        }
        preStartDrag(itemView);
    }

    public void openExploreMore(String url) {
        Logger.debug("Launcher.AllWidgetsPresenter", "openExploreMore");
        // Runs on the UI boost executor. Any exception, including a failed activity start, is only
        // logged, so the click has no visible effect in that case.
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "WidgetOpenMore");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Falls back to the Launcher instance when release() has cleared context. That
                    // call is not null-checked, and the catch block absorbs the failure.
                    if (context == null) {
                        Launcher.getInstance().startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                    // Clears the click animation state so that no return animation targets the
                    // item that opened the page.
                    VivoAnimationUtils.getInstance().setClickedAppView(null);
                    VivoAnimationUtils.getInstance().setClickWidgetView(null);
                    VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                } catch (Exception e) {
                    Logger.error("Launcher.AllWidgetsPresenter", "openExploreMore: " + e);
                }
            }
        });
    }

    public void openPersonalInterest() {
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("Launcher.AllWidgetsPresenter", "openPersonalInterest");
                    Intent intent = new Intent("com.vivo.action.theme.local.widget");
                    intent.setClassName("com.evmerel.theme", "com.evmerel.theme.ResListActivity");
                    // Container type 1 selects start path 15, otherwise 14. In the type 1 case
                    // GlobalWidgets is told to skip its pause-hide, so leaving for the theme
                    // activity does not hide it.
                    boolean isAllWidgetState = (widgetContainerView != null) && widgetContainerView.getContainerType() == 1;
                    if (isAllWidgetState && GlobalWidgets.getInstance() != null) {
                        GlobalWidgets.getInstance().setSkipPauseHide(true);
                    }
                    intent.putExtra("startPath", isAllWidgetState ? 15 : 14);
                    intent.putExtra("title", LauncherApplication.getInstance().getResources().getString(2131887824));
                    // CLEAR_TASK together with NEW_TASK opens the target in a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (context == null) {
                        Context appContent = Launcher.getInstance();
                        if (appContent != null) {
                            appContent.startActivity(intent);
                        }
                    } else {
                        context.startActivity(intent);
                    }
                    VivoAnimationUtils.getInstance().setClickedAppView(null);
                    VivoAnimationUtils.getInstance().setClickWidgetView(null);
                    VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
                } catch (Exception e) {
                    Logger.error("Launcher.AllWidgetsPresenter", "openPersonalInterest: " + e);
                }
            }
        });
    }

    public void setContainerEnabled(boolean enabled) {
        if (widgetContainerView != null) {
            widgetContainerView.setContainerEnabled(enabled);
        }
    }

    /**
     * Refreshes one row. The list is made visible first, so a list hidden by the delayed rebind
     * shows the update.
     */
    public final void notifyItemChanged2(int pos) {
        Logger.debug("Launcher.AllWidgetsPresenter", "notifyItemChanged: index = " + pos);
        if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
            AllWidgetRecyclerView recyclerView = widgetContainerView.getRecyclerView();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof AllWidgetRecyclerAdapterOS2) {
                recyclerView.setVisibility(View.VISIBLE);
                ((AllWidgetRecyclerAdapterOS2) adapter).notifyItemChanged(pos);
            }
        }
    }
    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {

    }

    /**
     * After release, context is null, and the open methods fall back to the Launcher instance.
     */
    public void release() {
        context = null;
    }

    public void refreshWidgetContainer() {
        if (widgetContainerView != null) {
            widgetContainerView.refresh();
        }
    }

    public void snapToWidgetDetailForInfo(WidgetPosition info) {
        if (widgetContainerView == null || widgetContainerView.getRecyclerView() == null || info == null) {
            Logger.debug("Launcher.AllWidgetsPresenter", "snapToWidgetDetailView failed, null pointer");
            return;
        }
        // An index of -1 means not found, so nothing is opened.
        if (info.widgetIndex == -1) {
            return;
        }
        GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
        if (globalWidgets == null || globalWidgets.getDrawerContainerView() == null) {
            return;
        }
        boolean openDetail = info.openDetail;
        // openDetail opens the detail page at the index and sub-index. Otherwise only the widget
        // list is shown.
        if (openDetail) {
            globalWidgets.getDrawerContainerView().openWidgetDetail(true, info.widgetIndex, info.subIndex, info.label);
        } else {
            globalWidgets.getDrawerContainerView().showWidgetList();
        }

    }

    /**
     * The drawer is always switched to the widget tab and reset, even when widgetIndex is -1. The
     * -1 return comes only after that, so the jump still lands on the list. widgetContainerView
     * must be non-null.
     */
    public void snapToWidgetDetailByIndex(@IntRange(from = 0) int widgetIndex, WidgetPosition info, final AllWidgetRecyclerView recyclerView) {
        Logger.debug("Launcher.AllWidgetsPresenter", "snapToWidgetDetailView widgetIndex = " + widgetIndex + ", openDetail = " + info.openDetail);

        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getDrawerContainer() != null) {
            DrawerContainerView drawerView = launcher.getDrawerContainer();
            // Folder mode maps to drawer type 1, otherwise 2.
            int type = LauncherEnvironmentManager.getInstance().isDrawerFolderMode() ? 1 : 2;
            drawerView.setDrawerType(type);
            drawerView.setSelected(1);
            drawerView.setJumpToStyleSettingShow(false);
            widgetContainerView.resetState();
            if (launcher.getDrawerContainer().getLetterSlideBar() != null) {
                View letterSlideBar = launcher.getDrawerContainer().getLetterSlideBar();
                if (letterSlideBar.getVisibility() == View.VISIBLE) {
                    // When the letter bar is visible, the content pager moves to page 1 and the
                    // bar is hidden, so it does not overlay the widget page.
                    launcher.getDrawerContainer().getContentView().setCurrentItem(1);
                    letterSlideBar.setVisibility(View.INVISIBLE);
                }
            }
            if (widgetIndex == -1) {
                return;
            }
            boolean openDetail = info.openDetail;
            if (openDetail) {
                drawerView.openWidgetDetail(true, widgetIndex, info.subIndex, info.label);
            } else {
                drawerView.showWidgetList();
            }
        }
    }

    public void snapToWidgetDetailByResult(WidgetPosition info) {
        if (widgetContainerView == null || widgetContainerView.getRecyclerView() == null || info == null) {
            Logger.debug("Launcher.AllWidgetsPresenter", "snapToWidgetDetailView failed, null pointer");
            return;
        }
        Logger.debug("Launcher.AllWidgetsPresenter", "snapToWidgetDetailView locationResultInfo.mLocType=" + info.locType + ",mCmpType=" + info.cmpType);
        // locType "1" locates by host package. Any other value locates by index.
        if ("1".equals(info.locType)) {
            snapToWidgetDetailByHost(info.cmpName, info.hostPkg, info.label, info.cmpType, info.searchKey);
        } else {
            snapToWidgetDetailByIndex(info.widgetIndex, info, widgetContainerView.getRecyclerView());
        }

    }

    public void snapToWidgetDetailByHost(String cmpName, String hostPkg, String label, String cmpType, String searchKey) {
        Logger.debug("Launcher.AllWidgetsPresenter", "snapToWidgetDetailView");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getDrawerContainer() == null) {
            return;
        }
        DrawerContainerView drawerView = launcher.getDrawerContainer();
        drawerView.setSelected(1);
        drawerView.setJumpToStyleSettingShow(false);

        if (drawerView.getLetterSlideBar() != null) {
            View letterSlideBar = drawerView.getLetterSlideBar();
            if (letterSlideBar.getVisibility() == View.VISIBLE) {
                drawerView.getContentView().setCurrentItem(1);
                letterSlideBar.setVisibility(View.INVISIBLE);
            }
        }
        // For the "widgetcontainer" host, a non-empty search key is typed into the search box and
        // a pending restore is flagged, so the search results are what show.
        if ("widgetcontainer".equals(hostPkg) && !TextUtils.isEmpty(searchKey)) {
            AllWidgetContainerView containerView = drawerView.getWidgetContainerView();
            if (containerView != null) {
                SearchWidgetsBox searchWidgetBox = containerView.getSearchWidgetBox();
                if (searchWidgetBox != null) {
                    searchWidgetBox.setInputText(searchKey);
                    launcher.setPendingRestore(true);
                    if (drawerView.getWidgetContainerView() != null && drawerView.getWidgetContainerView().getSearchAdapterOs2() != null) {
                        drawerView.getWidgetContainerView().getSearchAdapterOs2().notifyDataSetChanged();
                    }
                }
            }
        }
        GlobalWidgets globalWidgets = GlobalWidgets.getInstance();
        int openMode = 0;
        if (globalWidgets != null && globalWidgets.getDrawerContainerView() != null) {
            openMode = globalWidgets.getOpenMode();
        }
        // The widget page is opened unless GlobalWidgets reports open mode 1. Mode 0 is assumed
        // when GlobalWidgets or its drawer is absent.
        if (openMode != 1) {
            drawerView.openWidgetPage(true, null);
        }
        // Only a real host package is located in the list. "widgetcontainer" stops at the page, or
        // at the search.
        if (!"widgetcontainer".equals(hostPkg)) {
            AllWidgetContainerView containerView = drawerView.getWidgetContainerView();
            if (containerView != null) {
                containerView.locateWidget(cmpName, hostPkg, label, cmpType);
            }
        }

    }


    /**
     * Returns null when there is no list. Otherwise a found index gives an allowed position, which
     * opens the detail view unless the host is "widgetcontainer". A miss gives error code 3 and
     * keeps index -1.
     */
    public WidgetPosition buildLocationResultInfo(@NonNull String hostPkg, String label, String cmpClassName) {
        if (widgetContainerView == null || widgetContainerView.getRecyclerView() == null) {
            return null;
        }

        int[] positionInfo = getPositionMatchHostPkg(hostPkg, label, cmpClassName);
        WidgetPosition widgetPosition = new WidgetPosition();
        widgetPosition.hostPkg = hostPkg;
        widgetPosition.label = label;
        if (positionInfo[0] >= 0) {
            widgetPosition.openDetail = !"widgetcontainer".equals(hostPkg);
            widgetPosition.isAllowed = true;
            widgetPosition.widgetIndex = positionInfo[0];
            widgetPosition.subIndex = positionInfo[1];
        } else {
            widgetPosition.isAllowed = false;
            widgetPosition.widgetIndex = positionInfo[0];
            widgetPosition.subIndex = positionInfo[1];
            widgetPosition.errorCode = 3;
            widgetPosition.errorMessage = "not find in origin";
        }
        return widgetPosition;
    }

    public boolean isSearchShowing() {
        return widgetContainerView != null && widgetContainerView.isSearchShowing();
    }

    public boolean isWidgetListEmpty() {
        if (widgetContainerView != null && widgetContainerView.getRecyclerView() != null) {
            AllWidgetRecyclerView recyclerView = widgetContainerView.getRecyclerView();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof AllWidgetRecyclerAdapterOS2) {
                AllWidgetRecyclerAdapterOS2 adapterOS2 = ((AllWidgetRecyclerAdapterOS2) adapter);
                // The list counts as empty only once loading has finished. An unknown adapter or a
                // missing list reports not empty.
                return !widgetContainerView.isLoading() && adapterOS2.getItemCount() <= 0;
            }
        }
        return false;
    }
}
