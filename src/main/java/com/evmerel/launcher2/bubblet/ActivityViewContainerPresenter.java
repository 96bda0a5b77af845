/*
 * Presents an activity-view container in the launcher, switching its title style, menu state and
 * pick badge in response to theme, launcher-state, edit-mode and layout events. onStart begins a
 * drag. If this item is picked together with others, all picked items from MultiPickManager go to
 * startMultiDrag, which finds each item's drag source and starts one DragController drag.
 * Otherwise onAttachView climbs the view tree from the container to an ItemDragListener and hands
 * this presenter to it. Unless the all-apps menu is showing, onStop toggles the item's pick state,
 * keeps MultiPickManager in step and sends a message chosen by the new pick count. launcherState
 * holds the last state handled, so a repeated notification of the same state is ignored.
 */
package com.evmerel.launcher2.bubblet;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.workspace.AppWidgetPresenter;
import app.workspace.IconPresenter;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.ItemDragListener;
import app.launcher.MultiPickManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.contract.ItemCallbacks;
import executor.ExecutorHolder;
import allapps.controller.AppLibraryViewController;
import app.util3.LauncherUtilities;
import log2.Logger;

public class ActivityViewContainerPresenter implements ItemCallbacks {
    /**
     * The view this presenter drives; every visual change in the state and event handlers goes
     * through it.
     */
    public LauncherActivityViewContainer container;
    /**
     * Set through setItemInfo and returned by getInfo. The order-index check in onAttachView reads
     * it without a null check, so it must be set before the container is attached.
     */
    public LauncherActivityViewInfo itemInfo;
    public Context context;
    /**
     * The last state handled by handleLauncherStateChanged; a new state equal to it is ignored.
     */
    public Launcher.LauncherState launcherState;
    public boolean dragging = false;
    public boolean dropPending = false;

    /**
     * Takes the current launcher state at construction, so the first state change is compared
     * against it.
     */
    public ActivityViewContainerPresenter(Context context, LauncherActivityViewContainer container) {
        launcherState = Launcher.getInstance().getState();
        this.container = container;
        this.context = context;
        if (!LauncherApplication.isQuadeTixProcess()) {
            launcherState = Launcher.getInstance().getState();
        }
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        // White-wallpaper themes select title background style 1 and all others style 0;
        // updateTitleStyle is then called with -1 in both cases.
        if (themeStyle.isWallpaperWhiteStyle()) {
            container.setTitleBgStyle(1);
        } else {
            container.setTitleBgStyle(0);
        }
        container.updateTitleStyle(-1);
    }

    @Override
    public void onAttachView(View view) {
        if (view == null) return;
        if (view == container) {
            if (Launcher.getInstance() == null) {
                Logger.debug("ActivityViewContainerPresenter", "launcher is null.");
                return;
            }
            if (!Launcher.getInstance().isFirstLoadDone()) {
                Logger.debug("ActivityViewContainerPresenter", "current can not drag item, the workspace is probably loading or locked");
                return;
            }
            ViewParent dragSource = container.getParent();
            Logger.debug("ActivityViewContainerPresenter", "preStarDrag: parent=" + dragSource);
            // With order index -107 the first step moves up one parent. Any other index moves up
            // two, skipping the intermediate parent without testing it.
            if (getInfo().getOrderIndex() == -107L) {
                if (dragSource != null && !(dragSource instanceof ItemDragListener)) {
                    dragSource = dragSource.getParent();
                }
            } else {
                if (dragSource != null && !(dragSource instanceof ItemDragListener)) {
                    dragSource = dragSource.getParent().getParent();
                }
            }
            Logger.debug("ActivityViewContainerPresenter", "preStarDrag after find parent:" + dragSource);
            // Still no drag source: climb up to two more levels.
            if (dragSource != null && !(dragSource instanceof ItemDragListener)) {
                dragSource = dragSource.getParent();
                if (dragSource != null && dragSource.getParent() != null) {
                    dragSource = dragSource.getParent();
                }
            }
            // If no listener is found within these levels, nothing happens and no drag starts.
            if (dragSource instanceof ItemDragListener) {
                ItemDragListener folder = (ItemDragListener) dragSource;
                if (folder.accept(this)) {
                    folder.onItemAdded(this);
                }
            }
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // The arguments are swapped to (new, old) to match handleLauncherStateChanged's parameter
        // order.
        handleLauncherStateChanged(newState, oldState);
    }

    /**
     * Edit mode shows the unpicked badge so the item can be picked; leaving it hides both badges.
     */
    @Override
    public void onEditModeChanged(boolean isEditMode) {
        if (container == null) {
            return;
        }
        // Entering passes true to enterMenuState. Leaving exits the menu state and also hides the
        // pick badge, so a picked item does not keep its badge outside edit mode.
        if (isEditMode) {
            container.enterMenuState(true);
        } else {
            container.exitMenuState(true);
            container.hidePickState(true);
        }
    }

    /**
     * Null is ignored and the previous info is kept. Any other value is cast to
     * LauncherActivityViewInfo, so a different ItemInfo2 subtype throws ClassCastException.
     */
    public void setItemInfo(ItemInfo2 itemInfo, boolean bLongClick) {
        if (itemInfo == null) return;
        this.itemInfo = ((LauncherActivityViewInfo) itemInfo);
    }

    @Override
    public void onStart() {
        Logger.debug("ActivityViewContainerPresenter", "handleItemLongClick");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (!launcher.isFirstLoadDone() || launcher.isWorkspaceLocked() || launcher.isInteractionLocked()) {
            Logger.debug("ActivityViewContainerPresenter", "current can not drag item, the workspace is probably loading or locked. " + launcher.getState());
            return;
        }
        // multi drag.
        boolean isDragMulti = false;
        // A picked item with other picks is moved to the front of the pick list and everything is
        // dragged together. If it is the only pick, the list is cleared and it is dragged alone.
        if (MultiPickManager.getInstance().isPicked(container.getInfo())) {
            if (MultiPickManager.getInstance().getCount() > 1) {
                isDragMulti = true;
                MultiPickManager.getInstance().moveToFront(container.getInfo());
            } else {
                MultiPickManager.getInstance().clearPickedItems(false);
            }
        }
        // In the all-apps menu the drawer's controller is notified before either drag path starts.
        if (launcher.isMenuAllApps()) {
            notifyViewController(launcher);
        }
        if (isDragMulti) {
            Logger.debug("ActivityViewContainerPresenter", "handleItemLongClick, is multi drag.");
            MultiPickManager.getInstance().dumpPickedList();
            startMultiDrag(MultiPickManager.getInstance().copyItems());
        } else {
            // single drag.
            onAttachView(container);
        }
        container.clearFocus();
    }

    public LauncherActivityViewContainer getContainer() {
        return container;
    }

    @Override
    public void onStop() {
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuAllApps()) {
            notifyViewController(Launcher.getInstance());
            return;
        } else {
            ItemInfo2 itemInfo = container != null ? container.getInfo() : null;
            if (!MultiPickManager.getInstance().isFull()) {
                if (itemInfo != null) {
                    // The badge follows the state before the flip: a picked item hides its badge,
                    // an unpicked one shows it. setPicked then stores the opposite value, which is
                    // passed to MultiPickManager.
                    boolean preIsPicked = itemInfo.isPicked();
                    if (preIsPicked && container != null) {
                        container.hidePickState(true);
                    } else if (container != null) {
                        container.showPickState(true);
                    }
                    itemInfo.setPicked(!preIsPicked, true);
                    MultiPickManager.getInstance().setPicked(itemInfo.isPicked(), itemInfo);
                    MultiPickManager.getInstance().notifyListener();
                    if (Launcher.getInstance()!=null) {
                        Launcher.getInstance().getWorkspacePreview().updateMenuPreviews("activityView container pick");
                    }
                }
            } else if (itemInfo != null && itemInfo.isPicked()) {
                container.hidePickState(true);
                itemInfo.setPicked(!itemInfo.isPicked(), true);
                MultiPickManager.getInstance().setPicked(itemInfo.isPicked(), itemInfo);
                MultiPickManager.getInstance().notifyListener();
                if (Launcher.getInstance()!=null) {
                    Launcher.getInstance().getWorkspacePreview().updateMenuPreviews("activityView container pick");
                }
            } else if (itemInfo != null && !itemInfo.isPicked()) {
                if (context != null) {
                    String contentHint = context.getResources().getString(R.string.multi_picked_max_hint);
                    Toast.makeText(Launcher.getInstance(), contentHint, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Messages depend on the resulting pick count. Exactly one pick sends code 31 to thumbnail
        // and menu, none sends code 32 to both, and more than one sends code 31 only to the bottom
        // bar. Example: unpicking the second of two items leaves a count of 1, so thumbnail and
        // menu receive 31.
        if (MultiPickManager.getInstance().getCount() == 1) {
            LauncherMessage message2 = new LauncherMessage(31, LauncherMessage.Target.THUMBNAIL);
            ResponsibilityChainManager.getInstance().sendRequest(message2);
            LauncherMessage message3 = new LauncherMessage(31, LauncherMessage.Target.MENU);
            ResponsibilityChainManager.getInstance().sendRequest(message3);
        } else if (MultiPickManager.getInstance().getCount() == 0) {
            LauncherMessage message2 = new LauncherMessage(32, LauncherMessage.Target.THUMBNAIL);
            ResponsibilityChainManager.getInstance().sendRequest(message2);
            LauncherMessage message3 = new LauncherMessage(32, LauncherMessage.Target.MENU);
            ResponsibilityChainManager.getInstance().sendRequest(message3);
        } else if (MultiPickManager.getInstance().getCount() > 1) {
            LauncherMessage message = new LauncherMessage(31, LauncherMessage.Target.BOTTOMBAR);
            ResponsibilityChainManager.getInstance().sendRequest(message);
        }
    }

    @Override
    public ItemInfo2 getInfo() {
        return itemInfo;
    }

    @Override
    public View getItemView() {
        return container;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Returns the FolderPagedView ancestor that LauncherUtilities.findParentOfType finds for v,
     * typed as ItemDragListener. startMultiDrag uses it for items inside folders.
     */
    public ItemDragListener findFolder(View v) {
        return LauncherUtilities.findParentOfType(v, FolderPagedView.class);
    }

    public final void notifyViewController(Launcher launcher) {
        // Calls onDrawerOpen only when the drawer exists and its view controller is an
        // AppLibraryViewController; otherwise it does nothing.
        if (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getViewController() instanceof AppLibraryViewController) {
            ((AppLibraryViewController) launcher.getDrawerContainer().getViewController()).onDrawerOpen();
        }
    }

    public final void handleLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Null or unchanged new states are ignored. Each transition is matched on the new state
        // and refined by the old one.
        if (newState == null || newState == launcherState) return;
        switch (newState) {
            case WORKSPACE:
                // Returning to the workspace clears menu and pick visuals only when coming from
                // MENU.
                if (oldState == Launcher.LauncherState.MENU) {
                    container.exitMenuState(false);
                    container.hidePickState(false);
                }
                break;
            case MENU:
                // From WORKSPACE the menu state is entered with true. From MENU_FOLDER only the
                // pick badge is hidden, and only for items with order index 0 or more. From
                // MENU_HAND the container is left as it is. Any other origin enters the menu state
                // with false.
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    container.enterMenuState(true);
                } else if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                    ItemInfo2 iteminfo = getInfo();
                    if (iteminfo != null && iteminfo.getOrderIndex() >= 0) {
                        container.hidePickState(false);
                    }
                } else if (oldState != Launcher.LauncherState.MENU_HAND) {
                    container.enterMenuState(false);
                }
                break;
            case MENU_SETTING:
                container.exitMenuState(false);
                container.hidePickState(false);
                break;
            case MENU_HAND:
                // Hand mode makes the container unclickable. A redraw is forced only when coming
                // straight from WORKSPACE.
                container.enterHandState();
                container.setClickable(false);
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    container.invalidate();
                }
                break;
            case MENU_FOLDER:
                // From MENU, an item with order index 0 or more re-enters the menu state and gets
                // its badge back if MultiPickManager still has it picked. From USER_FOLDER the
                // same index decides whether enterMenuState gets true or false.
                if (oldState == Launcher.LauncherState.MENU) {
                    ItemInfo2 iteminfo = getInfo();
                    if (iteminfo != null && iteminfo.getOrderIndex() >= 0) {
                        container.enterMenuState(true);
                        if (MultiPickManager.getInstance().isPicked(iteminfo)) {
                            container.showPickState(true);
                        }
                    }
                } else if (oldState == Launcher.LauncherState.USER_FOLDER) {
                    ItemInfo2 iteminfo = getInfo();
                    if (iteminfo != null && iteminfo.getOrderIndex() >= 0) {
                        container.enterMenuState(true);
                    } else {
                        container.enterMenuState(false);
                    }
                }
                break;
            case USER_FOLDER:
                // Leaving MENU_FOLDER clears menu and pick visuals, passing true for a
                // non-negative order index and false otherwise.
                if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                    ItemInfo2 iteminfo = getInfo();
                    Logger.debug("ActivityViewContainerPresenter", "handleLauncherStateChanged oldState MENU_FOLDER itemInfo: " + iteminfo);
                    if (iteminfo != null && iteminfo.getOrderIndex() >= 0) {
                        container.exitMenuState(true);
                        container.hidePickState(true);
                    } else {
                        container.exitMenuState(false);
                        container.hidePickState(false);
                    }
                }
                break;
            case MENU_ALL_APPS:
                if (oldState == Launcher.LauncherState.MENU) {
                    container.exitMenuState(true);
                    container.hidePickState(true);
                }
                break;
            default:
                break;
        }
        // Stored even for states the switch ignores, so later calls compare against the real
        // current state.
        launcherState = newState;
    }

    /**
     * Items with container -100 use the workspace as source. Items with a non-negative container
     * find their enclosing folder through the view of their presenter type. Any other item, or one
     * whose source is not found, is left out of the drag. Nothing is dragged if no item found a
     * source.
     */
    public final void startMultiDrag(ArrayList<ItemInfo2> dragItems) {
        ArrayList<ItemDragListener> dragFroms = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so the info and source arrays built below stay
        // index-aligned in dragItems order.
        HashMap<ItemInfo2, ItemDragListener> viewItemMap = new LinkedHashMap<>();
        boolean firstItemInFolder = false;
        for (ItemInfo2 info : dragItems) {
            ItemDragListener fromView = null;
            if (info.getLocation().getContainer() == -100) {
                if (Launcher.getInstance() != null) {
                    fromView = Launcher.getInstance().getWorkspace();
                }
            } else if (info.getLocation().getContainer() >= 0) {
                if (!firstItemInFolder && dragItems.indexOf(info) == 0) {
                    firstItemInFolder = true;
                }
                if (info.getItemView() instanceof AppWidgetPresenter) {
                    LauncherAppWidgetHostView appWidgetHost = ((AppWidgetPresenter) info.getItemView()).getHostView();
                    if (appWidgetHost != null) {
                        fromView = findFolder(appWidgetHost);
                    }
                } else if (info.getItemView() instanceof ActivityViewContainerPresenter) {
                    LauncherActivityViewContainer activityViewContainer = ((ActivityViewContainerPresenter) info.getItemView()).getContainer();
                    if (activityViewContainer != null) {
                        fromView = findFolder(activityViewContainer);
                    }
                } else if (info.getItemView() instanceof IconPresenter) {
                    ItemIcon itemIcon = info.getItemIcon();
                    if (itemIcon != null) {
                        fromView = findFolder(itemIcon);
                    }
                }
            }
            Logger.error("ActivityViewContainerPresenter", "preStartMultiDrag, put item title=" + info.getTitle() + ", dragSource=" + fromView);
            if (fromView == null) {
                continue;
            }
            // Each distinct source gets onItemsChanged once, with the full list. Example: three
            // items from one folder and one from the workspace give two onItemsChanged calls and
            // four map entries.
            if (!dragFroms.contains(fromView)) {
                fromView.onItemsChanged(dragItems);
                dragFroms.add(fromView);
            }
            viewItemMap.put(info, fromView);
        }
        if (viewItemMap.size() > 0) {
            ItemInfo2[] dragItemsInfo = new ItemInfo2[viewItemMap.size()];
            ItemDragListener[] dragSource = new ItemDragListener[viewItemMap.size()];
            viewItemMap.keySet().toArray(dragItemsInfo);
            viewItemMap.values().toArray(dragSource);
            DragState dragState = new DragState();
            DragObject dragObject = DragController.getInstance().startDragItems(dragSource, dragItemsInfo, dragState);
            // startDrag and the executor's onDragStarted run only when DragController returns a
            // drag object.
            if (dragObject != null) {
                DragController.getInstance().startDrag(dragObject, null);
                ExecutorHolder.getInstance().onDragStarted();
            }
        }
    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        // A hidden layout exits the menu state. A shown one re-enters it only while the launcher
        // is in a menu state, both passing false.
        if (event.isHidden()) {
            container.exitMenuState(false);
        } else if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState()) {
            container.enterMenuState(false);
        }
    }
}
