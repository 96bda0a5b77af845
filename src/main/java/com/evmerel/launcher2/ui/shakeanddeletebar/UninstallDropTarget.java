/*
 * Serves as a text-labelled drop target that removes dragged launcher items: acceptsDrop filters
 * by launcher state, parent visibility and item type, and onDrop flies the accepted items into
 * this view's rectangle. A shared end action then hands the collected list to AppRemoveManager,
 * and its callback onUninstallResult passes the outcome on to DragController. In a multi-item
 * drop, items that are not movable are sent back to their folder, origin folder or layout cell and
 * recorded in the static applistStay list, and the affected folder previews are refreshed after a
 * delay. The background drawable is tinted from night mode and the wallpaper title gray value. Its
 * alpha is changed by setEnabledWithAnim, onDragStart2 and onDragExit.
 */
package com.evmerel.launcher2.ui.shakeanddeletebar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.nightmode.NightModeHelper;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DropTarget;
import app.drag.InfoItemView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ChangeSVGColor;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import workspace.WorkspacePresenter;
import app.workspace.AppWidgetPresenter;
import app.workspace.IconPresenter;

import app.grid.IconFactory;
import app.grid.RegionPointUtil;

import icon.ColorUtils;

import app.launcher.MultiPickManager;

import app.launcher.accessibility.TalkBackManager;

import app.uninstall2.AppRemoveManager;

import compat.reflection.DevicePolicyManagerReflection;

/**
 * Drop target which uninstalls the app when an icon is dropped on it.
 */
public class UninstallDropTarget extends TextView implements DropTarget,
        DragController.DragListener, View.OnClickListener, AppRemoveManager.UninstallCallback {
    /**
     * Cubic curve with control points (0.25, 0.1) and (0.25, 1). It is the first interpolator
     * passed to animateDropView for every flight into this target.
     */
    public static final PathInterpolator easeInterpolator = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Uses the same control points as easeInterpolator. It is passed to animateDropToLayout when a
     * non-movable item flies back to its cell.
     */
    public static final PathInterpolator easeOutInterpolator = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Returned by getEaseInOutInterpolator. It serves as the second interpolator of every drop
     * flight and drives the enable-state fade.
     */
    public static final PathInterpolator easeInOutInterpolator = new PathInterpolator(
            0.33f, 0F, 0.67f, 1F);

    /**
     * Created in onFinishInflate, so it is null until inflation completes, while uninstallItems,
     * uninstallAllItems and onUninstallAnimEnd call it directly.
     */
    public AppRemoveManager removeAppManager;
    /**
     * Static and shared by all instances. It is cleared at the start of each multi-item drop and
     * in uninstallAllItems, then filled with the items that stay in place.
     */
    public static List<ItemInfo2> applistStay = new ArrayList<ItemInfo2>();
    /**
     * Built by getBgColorAndDrawable. setEnabledWithAnim, onDragStart2 and onDragExit read it
     * directly, so it must be built before any of them runs.
     */
    public Drawable bgDrawable;
    /**
     * The three alpha fractions below are defaults that getBgColorAndDrawable overwrites. Each is
     * multiplied by 255 before Drawable.setAlpha, so 0.2 becomes 51.
     */
    public float enabledAlpha = 0.2f;
    public float disabledAlpha = 0.1f;
    public float fadeAlpha = 0.4f;
    /**
     * Holds only the enable-state fade started in setEnabledWithAnim, and cancelAnimation stops
     * it.
     */
    public ValueAnimator animator;
    /**
     * Background alpha in the 0–255 range, captured in onDragStart2 for onDragExit.
     */
    public int savedAlpha = 0;

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the tinted background at once from the current night mode and wallpaper title
        // gray.
        getBgColorAndDrawable();
    }

    public UninstallDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Remover bound to this view's context; onUninstallAnimEnd and uninstallItems register
        // this view as its callback before each start.
        removeAppManager = new AppRemoveManager(getContext());
    }

    public AppRemoveManager getRemoveAppManager() {
        return removeAppManager;
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] locInParent) {
    }

    @Override
    public void getHitRect2(Rect outRect) {
        // expand the hit rect by a quarter of the cell width
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        // Without a drag layer, outRect keeps whatever values the caller passed in.
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(this, dragLayer, outRect);
            // A quarter cell, computed by shifting right by two. With a cell width of 200 the rect
            // grows by 50 on the left, right and bottom, and its top stays fixed.
            int expandLength = LauncherEnvironmentManager.getInstance().getCellWidth() >> 2;
            outRect.set(outRect.left - expandLength, outRect.top, outRect.right
                    + expandLength, outRect.bottom + expandLength);
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject) {

    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        // Acceptance of any kind depends only on the drop target bar being visible; the dragged
        // item is checked later in acceptsDrop.
        return isDropEnabled(dragObject);
    }

    public boolean isDropEnabled(DragObject dragObject) {
        // The argument is not read here.
        return Launcher.getInstance().getDropTargetBar().getVisibility() == VISIBLE;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        // A missing drag object or an item with no info is always refused.
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return false;
        }

        // 无法卸载当前桌面、拖拽到所有应用的应用/快捷方式
        if (getContext() instanceof Launcher) {
            Launcher launcher = (Launcher) getContext();
            // Each of these launcher states refuses the drop whatever the item is. The check
            // applies only when this view's context is the Launcher itself.
            if (launcher.getState() == Launcher.LauncherState.DRAG
                    || launcher.getState() == Launcher.LauncherState.WORKSPACE
                    || launcher.getState() == Launcher.LauncherState.USER_FOLDER
                    || launcher.getState() == Launcher.LauncherState.USER_FOLDER_DRAG
                    || launcher.getState() == Launcher.LauncherState.LAYOUT_SWITCH
                    || launcher.getState() == Launcher.LauncherState.ALL_APPS) {
                return false;
            }
        }

        // A hidden LinearLayout parent refuses the drop even if this view is visible.
        if (getParent() instanceof LinearLayout) {
            if (((LinearLayout) getParent()).getVisibility() != VISIBLE) {
                return false;
            }
        }

        if (dragObject.multiDrag) {
            // The loop moves dragObject.currentIndex because getDragInfo reads the item at that
            // index. The index is reset to 0 on both exits, so later readers start at the first
            // item again.
            for (dragObject.currentIndex = 0; dragObject.currentIndex < dragObject
                    .getDragItemCount(); dragObject.currentIndex++) {
                ItemInfo2 tempInfo = dragObject.getDragInfo();
                // One uninstallable item is enough to accept a multi-item drop. The items that
                // cannot be uninstalled are sent back in onDrop.
                if (tempInfo != null && tempInfo.isUninstallable()) {
                    dragObject.currentIndex = 0;
                    return true;
                }
            }
            // Reached when no dragged item is uninstallable, including when there are zero items.
            dragObject.currentIndex = 0;
            return false;
        } else {
            // In this mode everything except folders is accepted. A shortcut or widget returns
            // true, and a FolderInfo returns false.
            if (LauncherEnvironmentManager.getInstance().isAllItemsRemovable()) {
                return !(dragObject.getDragInfo() instanceof FolderInfo);
            } else {
                // Widgets and activity views are always accepted, folders refused, apps accepted
                // only when uninstallable, and shortcuts always accepted.
                if (dragObject.getDragInfo() instanceof LauncherAppWidgetInfo
                        || dragObject.getDragInfo() instanceof LauncherActivityViewInfo) {
                    return true;
                }
                if (dragObject.getDragInfo() instanceof FolderInfo) {
                    return false;
                }
                if (dragObject.getDragInfo() instanceof AppInfo) {
                    return dragObject.getDragInfo().isUninstallable();
                }

                if (dragObject.getDragInfo() instanceof ShortcutItemInfo) {
                    return true;
                }
            }
        }
        // Any other single item type is refused.
        return false;
    }

    // 获取视图在桌面上的位置区域
    public Rect getAnimationTargetRect(DragObject d) {
        // Places this view's rect in drag-layer coordinates, then offsets it so a drag view of
        // another size ends centred on it. With a 120x120 drag view and a 200x80 target, deltaX is
        // -(120-200)/2 = 40 and deltaY is -(120-80)/2 = -20, so the rect moves 40 right and 20 up.
        Rect r = new Rect();
        View dragView = d.getCurrentDragView();
        Launcher launcher = Launcher.getInstance();

        int frameWidth = dragView.getMeasuredWidth();
        int frameHeight = dragView.getMeasuredHeight();
        int width = getWidth();
        int height = getHeight();
        DragLayer dragLayer = launcher.getDragLayer();
        dragLayer.getViewRectRelativeToSelf(this, r);
        int deltaX = -(frameWidth - width) / 2;
        int deltaY = -(frameHeight - height) / 2;
        r.offset(deltaX, deltaY);
        return r;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The uninstall drop work is done here, on the drop itself. The matching items are animated into
     * this target, and the uninstall starts once the animation ends.
     */
    @Override
    public void onDrop(DragObject d) {
        Logger.debug("Launcher.Drag", "UninstallDropTarget---onDrop--------");
        // Reports the drop to the data-report service before any item is handled.
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportBottomButtonClick(2, 2);

        DragLayer dragLayer = Launcher.getInstance().getDragLayer();

        // Filled during the loop below and read by the end action only when a flight finishes,
        // after onDrop has returned.
        final List<ItemInfo2> uninstallItems = new ArrayList<ItemInfo2>();
        // Marks the recents model as being inside an uninstall drop before any animation starts.
        Launcher.getInstance().getRecentsModel().setInUninstallDrop(true);

        // Shared end action. It runs the uninstall over the list that is filled below, so the list
        // must be complete before the animation finishes. Only its first run starts the uninstall.
        Runnable onAnimationEndRunnable = new Runnable() {
            private boolean uninstallStarted = false;

            @Override
            public void run() {
                if (!uninstallStarted) {
                    uninstallStarted = true;
                    onUninstallAnimEnd(uninstallItems);
                }
            }
        };
        // One target rect is computed and shared by every flight in this drop.
        Rect to = getAnimationTargetRect(d);
        if (d.multiDrag) {
            // A multi-item drop always removes the items from their sources; the ones that stay
            // are put back explicitly below.
            d.setRemoveFromSource(true);
            // Only the movable icon whose drag item equals this primary item carries the shared
            // end action. Other icon flights end with no action.
            InfoItemView lastInfo = d.getPrimaryDragItem();
            if (lastInfo == null) {
                Logger.error("Launcher.Drag",
                        "UninstallDropTarget - onDrop, last uninstallable item is null.");
            }

            // Maps each folder to the items sent back to it, so its preview can be refreshed once
            // after the delay. Keying by folder also skips duplicate items.
            HashMap<Folder, ArrayList<ItemInfo2>> folderChildInfos = new HashMap();
            // 用于缓存从普通代理文件夹中移除的应用/快捷方式
            HashMap<OriginFolder, ArrayList<ItemInfo2>> originFolderAddInfos = new HashMap<>();
            // Cleared so the list holds only the items left behind by this drop.
            applistStay.clear();
            // 用于标识是否是第一次
            boolean isFirst = true;
            // getDragInfo, getCurrentDragView, getCurrentDragSource and getCurrentDragItem all
            // read the item at d.currentIndex, so they must be called inside this loop.
            for (d.currentIndex = 0; d.currentIndex < d.getDragItemCount(); d.currentIndex++) {
                ItemInfo2 tempInfo = d.getDragInfo();
                // An item with no info gets no animation and is neither uninstalled nor kept.
                if (tempInfo == null) {
                    continue;
                }
                // Icons pass the movable check before removal. Items that are neither icon
                // presenters nor system display types get no handling in this loop.
                if (tempInfo.getItemView() instanceof IconPresenter) {
                    if (DevicePolicyManagerReflection.isMovable(tempInfo)) {
                        uninstallItems.add(tempInfo);
                        Rect from = new Rect();
                        // The flight starts from the drag view's current position in drag-layer
                        // coordinates.
                        dragLayer.getViewRectRelativeToSelf(d.getCurrentDragView(), from);

                        Runnable onEndRunnable = (lastInfo == d.getCurrentDragItem() ? onAnimationEndRunnable : null);
                        boolean need2StorageItem = false;
                        int itemType = tempInfo.getType();
                        // Item types 20 and 21 skip the call below, so the recents model's
                        // keep-dropped flag stays as it is for them.
                        if (itemType == 20 || itemType == 21) {
                            need2StorageItem = true;
                        }
                        if (Launcher.getInstance() != null && Launcher.getInstance().getRecentsModel() != null
                                && !need2StorageItem) {
                            Launcher.getInstance().getRecentsModel().setKeepDroppedItem(false);
                        }
                        // we leave the drag item visible until the end.
                        dragLayer
                                .animateDropView(d.getCurrentDragView(), from, to, -1f, 0, 1f, 1f,
                                        0.8f, 0.8f, 285,
                                        easeInterpolator, getEaseInOutInterpolator(), onEndRunnable, View.VISIBLE, null);
                    } else {
                        // A non-movable item is logged, recorded in applistStay, and returned to
                        // where it came from by one of the three branches below.
                        Logger.error("Launcher.Drag",
                                "UninstallDropTarget - onDrop, cannot uninstall."
                                        + ":info:" + tempInfo + ":d.getDragTarget():" + d.getCurrentDragSource());
                        applistStay.add(tempInfo);
                        // The item came from an open folder page, so it flies back to that
                        // folder's icon.
                        if (tempInfo.getLocation().getContainer() >= 0
                                && d.getCurrentDragSource() instanceof FolderPagedView) {
                            FolderPagedView folderPage = (FolderPagedView) d.getCurrentDragSource();
                            FolderIcon folderTarget = null;
                            Folder folder = folderPage.getFolder();
                            if (folder != null) {
                                ArrayList<ItemInfo2> infos = folderChildInfos.get(folder);
                                // The folder icon is taken only the first time an item is seen for
                                // that folder. If the same item appears again, folderTarget stays
                                // null and its drag view is removed at once.
                                if (infos == null) {
                                    infos = new ArrayList();
                                    infos.add(tempInfo);
                                    folderChildInfos.put(folder, infos);
                                    folderTarget = folder.getFolderIcon();
                                } else if (!infos.contains(tempInfo)) {
                                    infos.add(tempInfo);
                                    folderTarget = folder.getFolderIcon();
                                }
                            }
                            if (folderTarget != null) {
                                folderTarget.animateItemToFolderSimple(tempInfo, d.getCurrentDragView(),
                                        null, 1.0f, 0, null, false, d.multiDrag);
                            } else {
                                // Reached when the folder is missing or the item was already
                                // returned.
                                d.getCurrentDragView().remove();
                            }
                        } else if (tempInfo.getLocation().getContainer() >= 0
                                && d.getCurrentDragSource() instanceof OriginFolder) {
                            OriginFolder originFolder = (OriginFolder) d.getCurrentDragSource();
                            OriginFolderIcon originFolderIcon = null;
                            originFolderIcon = originFolder.getOriginFolderIcon();
                            if (originFolderIcon != null) {
                                FolderInfo folderInfo = originFolder.getFolderInfo();
                                if (folderInfo != null) {
                                    // The folder has been emptied: addItem runs on the folder
                                    // info, then a default origin folder icon is created and added
                                    // to the workspace at the folder's saved location and span.
                                    // isFirst is set to false even if no icon could be added.
                                    if (folderInfo.contents.size() == 0) {
                                        Launcher launcher = Launcher.getInstance();
                                        if (launcher != null) {
                                            Workspace workspace = launcher.getWorkspace();
                                            if (workspace != null) {
                                                folderInfo.addItem(getContext());
                                                originFolderIcon = (OriginFolderIcon) IconFactory.
                                                        createDefaultOriginFolderIcon(folderInfo);
                                                ItemLocation location = folderInfo.getLocation();
                                                workspace.addInScreen(originFolderIcon, location.getContainer(),
                                                        location.getScreen(), location.getCellX(), location.getCellY(), location.getSpanX(),
                                                        location.getSpanY(), true);
                                            }
                                        }
                                        isFirst = false;
                                    }
                                    // Records the item for the delayed refresh. A duplicate is not
                                    // recorded twice, but handleDropWithView below still runs for
                                    // it.
                                    ArrayList<ItemInfo2> infos = originFolderAddInfos.get(originFolder);
                                    if (infos == null) {
                                        infos = new ArrayList<>();
                                        infos.add(tempInfo);
                                        originFolderAddInfos.put(originFolder, infos);
                                    } else if (!infos.contains(tempInfo)) {
                                        infos.add(tempInfo);
                                    }
                                    //普通文件夹接收代理文件夹里抛出的icon
                                    originFolderIcon.handleDropWithView(d, null, null, 350, true, true, isFirst);
                                }
                            } else {
                                // With no origin folder icon, the drag view is dropped with no
                                // animation.
                                d.getCurrentDragView().remove();
                            }
                        } else {
                            // Every other source sends the item back to its own cell view in the
                            // workspace layout.
                            final View cell = d.getCurrentDragItem().getItemView();
                            // setup anim
                            View view = d.getCurrentDragView();
                            if (view != null) {
                                // Hides the folder badge on the cell while the view flies back.
                                if (cell instanceof ItemIcon) {
                                    ((ItemIcon) cell).showFolderBadge(false);
                                }

                                // The 300 ms drop-animating window matches the 300 ms duration
                                // passed to animateDropToLayout.
                                d.getCurrentDragView().setDropAnimating(true, 300);
                                ((WorkspacePresenter) Launcher.getInstance().getWorkspace().getPresenter()).animateDropToLayout(d.getCurrentDragView(),
                                        cell, 300, 0, easeOutInterpolator, getEaseInOutInterpolator(), null);
                            }
                        }
                    }
                } else if (tempInfo.isSystemDisplayType()) {
                    // System display items are always uninstalled without the movable check. Each
                    // one carries the end action, which starts the uninstall only on its first run.
                    uninstallItems.add(tempInfo);
                    Rect from = new Rect();
                    dragLayer.getViewRectRelativeToSelf(d.getCurrentDragView(), from);
                    dragLayer
                            .animateDropView(d.getCurrentDragView(), from, to, -1f, 0, 1f, 1f,
                                    0.8f, 0.8f, 285,
                                    easeInterpolator, getEaseInOutInterpolator(), onAnimationEndRunnable, View.VISIBLE, null);
                }
            }

            // Resets the index so later readers of d start from the first item.
            d.currentIndex = 0;

            final HashMap<Folder, ArrayList<ItemInfo2>> finalFolderInfos = folderChildInfos;
            final HashMap<OriginFolder, ArrayList<ItemInfo2>> finalOriginFolderInfos = originFolderAddInfos;
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                // The 350 ms delay matches the 350 passed to handleDropWithView above. Refreshes
                // run only when a map has entries and the launcher has a handler.
                if (finalFolderInfos.size() > 0 && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFoldersAfterDrop(finalFolderInfos, d);
                        }
                    }, 350);
                }
                if (finalOriginFolderInfos.size() > 0 && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshOriginFoldersAfterDrop(finalOriginFolderInfos);
                        }
                    }, 350);
                }
            }
        } else {
            // Single drop: the item is added if present, and its flight always carries the end
            // action, so the uninstall starts when that flight ends.
            if (d.getDragInfo() != null) {
                uninstallItems.add(d.getDragInfo());
            }
            // Items dragged from the app drawer menu are not removed from their source.
            if (d.getCurrentDragSource() instanceof MenuRootContainer) {
                //抽屉中为普通应用
                d.setRemoveFromSource(false);
            } else {
                d.setRemoveFromSource(true);
            }
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(d.getCurrentDragView(), from);

            ItemInfo2 tempInfo = d.getDragInfo();
            // Only a system display item clears the recents model's keep-dropped flag in a single
            // drop.
            if (Launcher.getInstance() != null && Launcher.getInstance().getRecentsModel() != null
                    && tempInfo.isSystemDisplayType()) {
                Launcher.getInstance().getRecentsModel().setKeepDroppedItem(false);
            }
            // we leave the drag item visible until the end.
            dragLayer
                    .animateDropView(d.getCurrentDragView(), from, to, -1f, 0, 1f, 1f, 0.1f,
                            0.1f, 285, easeInterpolator,
                            getEaseInOutInterpolator(), onAnimationEndRunnable, View.VISIBLE, null);
        }

    }

    /**
     * Runs once from the shared end action. By then every item collected in onDrop is in the list,
     * and it registers this view for onUninstallResult before starting.
     */
    private void onUninstallAnimEnd(List<ItemInfo2> uninstallItems) {
        Logger.debug("Launcher.Drag", "UninstallDropTarget---onAnimationEndRunnable, uninstallItems size="
                + uninstallItems.size());
        removeAppManager.setCallback(this);
        uninstallItems(uninstallItems);

    }

    /**
     * Run from the delayed handler post in onDrop.
     */
    private void refreshFoldersAfterDrop(
            HashMap<Folder, ArrayList<ItemInfo2>> folderInfos, DragObject d) {
        refreshFolderIcons(folderInfos, d);
    }

    /**
     * Run from the delayed handler post in onDrop for origin folders.
     */
    private void refreshOriginFoldersAfterDrop(HashMap<OriginFolder, ArrayList<ItemInfo2>> originFolderInfos) {
        refreshOriginFolderIcons(originFolderInfos);
    }

    /**
     * Removes every item picked in MultiPickManager, working on a copy of its list. Icons are
     * split by isUninstallable, while activity-view and widget presenters are always removed and
     * other items skipped. Nothing starts when no item qualifies.
     */
    public void uninstallAllItems() {
        List<ItemInfo2> items = new ArrayList<ItemInfo2>(
                MultiPickManager.getInstance().copyItems());
        applistStay.clear();
        List<ItemInfo2> uninstallItems = new ArrayList<ItemInfo2>();
        if (items.size() > 0) {
            for (ItemInfo2 item : items) {
                if (item.getItemView() instanceof IconPresenter) {
                    if (item.isUninstallable()) {
                        uninstallItems.add(item);
                    } else {
                        applistStay.add(item);
                        continue;
                    }
                } else if (item.getItemView() instanceof ActivityViewContainerPresenter
                        || item.getItemView() instanceof AppWidgetPresenter) {
                    uninstallItems.add(item);
                } else {
                    continue;
                }

            }
        }
        if (uninstallItems.size() > 0) {
            // Passes this view's label text and true as the last flag, where uninstallItems passes
            // false.
            removeAppManager.startUninstallOrRemoveWithWidgets(uninstallItems, true,
                    getText().toString(), true);
        }
    }

    /**
     * A null list returns false and starts nothing. An empty but non-null list is still forwarded
     * and returns true.
     */
    public boolean uninstallItems(List<ItemInfo2> uninstallItems) {
        if (uninstallItems != null) {
            removeAppManager.setCallback(this);
            removeAppManager.startUninstallOrRemoveWithWidgets(uninstallItems, true,
                    getText().toString(), false);
            return true;

        }
        return false;
    }

    public static void clearApplistStay() {
        applistStay.clear();
    }

    /**
     * Drops the static state kept across drags when the launcher is destroyed.
     */
    public static void release() {
        clearApplistStay();
    }

    /**
     * Returns the shared list itself, so callers see later clears and additions.
     */
    public static List<ItemInfo2> getApplistStay() {
        return applistStay;
    }


    /**
     * Refreshes the preview of each folder whose entry holds a non-null list. The drag object is
     * not read.
     */
    public final void refreshFolderIcons(
            HashMap<Folder, ArrayList<ItemInfo2>> folderChildInfo, DragObject d) {
        for (Folder folder : folderChildInfo.keySet()) {
            ArrayList<ItemInfo2> checkedChildInfos = folderChildInfo.get(folder);
            if (checkedChildInfos == null) {
                continue;
            }
            FolderIcon folderTarget = folder.getFolderIcon();
            if (folderTarget != null) {
                folderTarget.refreshPreview();
            }
        }
    }

    /**
     * Same refresh for origin folder icons, skipping entries with a null list.
     */
    public final void refreshOriginFolderIcons(
            HashMap<OriginFolder, ArrayList<ItemInfo2>> originFolderInfos) {
        for (OriginFolder originFolder : originFolderInfos.keySet()) {
            ArrayList<ItemInfo2> checkedChildInfos = originFolderInfos.get(originFolder);
            if (checkedChildInfos == null) {
                continue;
            }
            OriginFolderIcon folderTarget = originFolder.getOriginFolderIcon();
            if (folderTarget != null) {
                folderTarget.refreshPreview();
            }
        }
    }


    @Override
    public void onDragEnd(DragObject dragObject) {
    }

    @SuppressLint("NewApi")
    public void getBgDrawable() {
        if (bgDrawable == null) {
            getBgColorAndDrawable();
        }
        bgDrawable.setAlpha((int) (enabledAlpha * 255));
        setBackground(bgDrawable);
    }

    /**
     * 设置enable状态，带高亮/透明的动画
     *
     * @param on 前提状态
     */
    @SuppressLint("NewApi")
    public void setEnabledWithAnim(boolean on, boolean updateBtnAnim) {
        Logger.debug("UninstallDropTarget", "setStatus_enable: " + on + ", updateBtnAnim: " + updateBtnAnim);
        // Android's cancel() also invokes onAnimationEnd, so a running fade first snaps to its own
        // end values before the new state is applied.
        cancelAnimation();

        final int textColor = getResources().getColor(R.color.accurate_white, null);
        // Animates only when asked to and when the enabled state really changes; otherwise the end
        // values are applied at once.
        if (updateBtnAnim && on != isEnabled()) {
            // Animate bg
            final float c = on ? 1.0f : 0.2f;
            final float d = on ? 0.2f : 1.0f;
            // With the day alpha 0.16, enabled is 40 (0.16*255 = 40.8) and disabled is 20
            // (0.08*255 = 20.4), so enabling animates the background from 20 to 40.
            final int endBgAlpha = (int) ((on ? enabledAlpha : disabledAlpha) * 255);
            final int startBgAlpha = (int) ((on ? disabledAlpha : enabledAlpha) * 255);
            // The state is set before the fade starts, so isEnabled already reports the new value
            // during the animation.
            setEnabled(on);

            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @SuppressLint("NewApi")
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t =
                            getEaseInOutInterpolator().getInterpolation(animation.getAnimatedFraction());
                    // Blends linearly with the eased fraction; at t = 0.5 in the example above, k
                    // = 20*0.5 + 40*0.5 = 30.
                    int k = (int) (startBgAlpha * (1.0f - t) + endBgAlpha * t);
                    float alpha = d * (1.0f - t) + c * t;
                    getBgDrawableOf(UninstallDropTarget.this).setAlpha(k);

                    setBackground(getBgDrawableOf(UninstallDropTarget.this));
                    setTextColor(ColorUtils.applyAlpha(alpha, textColor));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                @SuppressLint("NewApi")
                public void onAnimationEnd(Animator animation) {
                    // Writes the exact end values; this also runs when the animator is cancelled.
                    getBgDrawableOf(UninstallDropTarget.this).setAlpha(endBgAlpha);

                    setBackground(getBgDrawableOf(UninstallDropTarget.this));
                    setTextColor(ColorUtils.applyAlpha(c, textColor));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        } else {
            // The immediate path gives the same final values as the animation: text alpha 1.0 when
            // enabled and 0.2 when disabled.
            setEnabled(on);
            if (on) {
                bgDrawable.setAlpha((int) (enabledAlpha * 255));
                setBackground(bgDrawable);

                setTextColor(ColorUtils.applyAlpha(1.0f, textColor));
            } else {
                bgDrawable.setAlpha((int) (disabledAlpha * 255));
                setBackground(bgDrawable);

                setTextColor(ColorUtils.applyAlpha(0.2f, textColor));
            }
        }
    }

    public static PathInterpolator getEaseInOutInterpolator() {
        return easeInOutInterpolator;
    }

    public static Drawable getBgDrawableOf(UninstallDropTarget inst) {
        return inst.bgDrawable;
    }

    public final void cancelAnimation() {
        // Cancels only a fade that is still running.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public final void onDragStart2(DragObject d) {
        // The TalkBack announcement joins the drag prompt and this view's label with an
        // availability string looked up by raw resource id when enabled. When disabled it adds the
        // item-unavailable and button-unavailable strings.
        TalkBackManager.getInstance().sendAnnouncement(
                getContext().getString(R.string.drag_operation_remind) + getText()
                        + ((isEnabled()) ? (getContext().getString(2131887482))
                        : (getContext().getString(R.string.item_unavailable)
                        + getContext().getString(R.string.button_unavailable))));
        // Saves the current alpha before fading in, so onDragExit can restore it.
        savedAlpha = bgDrawable.getAlpha();
        // Raises the background to the fade alpha; with the day value 0.5 this is 127.
        bgDrawable.setAlpha((int) (fadeAlpha * 255));
    }

    @Override
    @SuppressLint("NewApi")
    public void onDragExit(final DragObject d) {
        // Restores the alpha saved in onDragStart2. This assumes onDragStart2 ran first.
        bgDrawable.setAlpha(savedAlpha);
    }

    @Override
    public void onUninstallResult(boolean result) {
        Logger.debug("UninstallDropTarget", "onAppRemoveEnd succeed:" + result);
        // A failed removal marks the recents model as unsuccessful. DragController gets the result
        // in both cases.
        if (!result && Launcher.getInstance() != null) {
            Launcher.getInstance().getRecentsModel().setUninstallSucceeded(false);
        }
        DragController.getInstance().dropCompletedForRemove(result);
    }

    public void getBgColorAndDrawable() {
        int myBgColor = 0;
        int myBgColor2 = 0;
        float bgAlpha = 0;
        float fadeAlpha = 0;
        // Day mode ignores the gray value. Night mode picks a band by gray: 191–255, 141–190,
        // 71–140 and up to 70. A gray above 255 falls into the 141–190 band because the first test
        // fails.
        int titleGray = LauncherWallpaperManager.getInstance().getTitleParam().grayValue;
        if (!NightModeHelper.isNightMode()) {
            myBgColor =
                    ContextCompat.getColor(LauncherApplication.getInstance(), R.color.launcher_uninstall_bg_color);
            myBgColor2 = ContextCompat.getColor(LauncherApplication.getInstance(),
                    R.color.launcher_uninstall_bg_color);
            bgAlpha = 0.16f;
            fadeAlpha = 0.5f;
        } else if (titleGray > 190 && titleGray <= 255) {
            myBgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_102_30_25);
            myBgColor2 = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_156_48_38);
            bgAlpha = 0.4f;
            fadeAlpha = 0.6f;
        } else if (titleGray > 140) {
            myBgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_52_15_12);
            myBgColor2 = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_81_25_19);
            bgAlpha = 0.45f;
            fadeAlpha = 0.7f;
        } else if (titleGray > 70) {
            myBgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_102_30_25);
            myBgColor2 = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_127_37_31);
            bgAlpha = 0.55f;
            fadeAlpha = 0.9f;
        } else {
            myBgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_156_48_38);
            myBgColor2 = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.delete_area_bg_176_56_44);
            bgAlpha = 0.6f;
            fadeAlpha = 0.9f;
        }
        // The local fadeAlpha shadows the field, so the assignments must use this. The disabled
        // alpha is always half the enabled alpha.
        this.enabledAlpha = bgAlpha;
        this.disabledAlpha = bgAlpha * 0.5f;
        this.fadeAlpha = fadeAlpha;
        // mutate() gives this drawable its own state, so later setAlpha calls do not change other
        // drawables loaded from the same resource.
        bgDrawable = ChangeSVGColor.fillSVGColor(LauncherApplication.getInstance(), R.drawable.quick_launch_btn_bg_feeds,
                myBgColor, myBgColor2).mutate();
    }
}
