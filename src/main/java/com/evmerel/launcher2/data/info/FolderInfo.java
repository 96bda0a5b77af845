/*
 * Holds a launcher folder's children in rank order and keeps listeners, counters, badges and
 * preview loads in step with them. addItem filters through addItemToContents, fits the item's span
 * and records this folder as the item's container. It then notifies the listener list for the
 * current folder mode: listeners in regular mode, originListeners in origin mode.
 * removeItemFromContents and removeItem notify the same lists; once the folder is empty outside an
 * internal drag, they take its icon off the hotseat or workspace grid and delete the folder from
 * the model. Child apps get this folder as their count listener, and onAnimationEnd folds each
 * reported change into the folder's badge number.
 */
package com.evmerel.launcher2.data.info;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import anim2.AnimatorCallbackAdapter;
import app.launcher.base.ResponsibilityChainManager;
import app.collection.VersionedList;
import launcher.config.LauncherConfig;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.TitledView;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DropTarget;
import app.folder.AnimPreviewListener;
import log2.Logger;
import launcher.message.AppListMessage;
import launcher.message.LauncherMessage;
import app.launcher.LauncherModel;
import app.workspace.FolderPagedViewPresenter;
import app.workspace.FolderPresenter;
import app.workspace.IconPresenter;
import app.workspace.OriginFolderIconPresenter;
import workspace.WorkspacePresenter;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.uninstall2.AppExecutors;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements AnimPreviewListener so that child apps holding this folder as their count listener
 * can report badge changes through onAnimationEnd.
 */
public class FolderInfo extends ItemInfo2 implements AnimPreviewListener {
    /**
     * Easing curve used only by the fade in removeEmptyFolderIconWithAnim, with control points
     * (0.25, 0.1) and (0.25, 1).
     */
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    /**
     * Read and written only through isExpanded and setExpanded; nothing else in this class changes
     * it.
     */
    public boolean expanded = false;
    /**
     * View for regular folder mode. It may still be null, so every use here is null-checked, and
     * it doubles as the direct fallback target when no listener is registered before the launcher
     * is ready.
     */
    public Folder folder = null;
    /**
     * View for origin folder mode; it is null-checked like folder and is used as the same kind of
     * fallback for originListeners.
     */
    public OriginFolder originFolder = null;
    /**
     * Kept between calls so that a second removal request during a running fade returns early
     * instead of starting another animation on the same view.
     */
    public ValueAnimator removeAnimator;

    /**
     * Tags every new instance with item type 10, the same type addItemToContents refuses, so one
     * folder can never be stored inside another.
     */
    public FolderInfo() {
        getAttribute().setItemType(10, getSequence());
    }

    /**
     * Counts only children of types 20, 21 and 50, as kept by updateItemCount, so it can differ
     * from contents.size(), which counts every child.
     */
    public AtomicInteger itemCounter = new AtomicInteger(0);

    /**
     * 文件夹内的图标，按 rank 排序
     */
    public final VersionedList<ItemInfo2> contents = new VersionedList<ItemInfo2>();

    /**
     * 普通文件夹与归属文件夹的监听者
     */
    public ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();
    public ArrayList<FolderListener> originListeners = new ArrayList<FolderListener>();

    /**
     * Per-position ScreenInfo records searched by findPositionById; setCellInfos replaces the
     * whole list reference.
     */
    public VersionedList<ScreenInfo> cellInfos = new VersionedList<ScreenInfo>();

    /**
     * Registers the given folder view when a drop lands on the folder icon but no regular listener
     * is attached yet, so the add that follows still reaches a view; with one or more listeners
     * present it only logs.
     */
    public void checkListenersWhenDropOnFolderIcon(Folder folder){
        Logger.d("Launcher.FolderInfo","checkListenersWhenDropOnFolderIcon");
        if(listeners.size() == 0){
            Logger.error("Launcher.FolderInfo","warning!! checkListenersWhenDropOnFolderIcon mListeners size is 0 !!!!");
            addFolderListener(folder);
        }
    }

    /**
     * Origin-mode counterpart: registers the origin folder view when a drop lands on its icon and
     * originListeners is still empty.
     */
    public void checkListenersWhenDropOnOriginFolderIcon(OriginFolder originFolder){
        Logger.d("Launcher.FolderInfo","checkListenersWhenDropOnOriginFolderIcon");
        if(originListeners.size() == 0){
            Logger.error("Launcher.FolderInfo","warning!! checkListenersWhenDropOnOriginFolderIcon mOriginListeners size is 0 !!!!");
            addOriginListener(originFolder);
        }
    }

    /**
     * Adjusts itemCounter only for items of types 20, 21 and 50 and ignores every other type. A
     * decrement that would go below zero is clamped back, so with the counter at 0, removing such
     * an item gives -1, which is reset to 0.
     */
    public final void updateItemCount(boolean add, ItemInfo2 item) {
        if (item.getType() == 20
                || item.getType() == 21
                || item.getType() == 50
                ) {
            if (add) {
                itemCounter.incrementAndGet();
            } else {
                itemCounter.decrementAndGet();
                if (itemCounter.intValue() < 0) {
                    itemCounter.set(0);
                }
            }
        }
    }

    /**
     * Chooses the panel by the global folder mode, not by which view exists, so in origin mode
     * this returns originFolder even when it is null and folder is set.
     */
    public LauncherPanel getActiveFolder() {
        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            return originFolder;
        } else {
            return folder;
        }
    }

    public Folder getFolder() {
        return folder;
    }

    public VersionedList<ItemInfo2> getContents() {
        return contents;
    }

    public VersionedList<ScreenInfo> getCellInfos() {
        return cellInfos;
    }

    /**
     * Scans cellInfos in list order and returns the stored rank of the first entry with the given
     * id, not its list index. The scan gives up with -1 at the first null entry, so entries after
     * a null are never reached; -1 also means no list or no match.
     */
    public int findPositionById(long id) {
        if (cellInfos == null) {
            return -1;
        }
        for (int i = 0; i < cellInfos.size(); i++) {
            if (cellInfos.get(i) == null) {
                return -1;
            }
            if (cellInfos.get(i).getId() == id) {
                return cellInfos.get(i).getRank();
            }
        }
        return -1;
    }


    /**
     * Compares the argument with each child's rank and returns the first child whose rank equals
     * it, or null when none does.
     */
    public ItemInfo2 findContentById(int id) {
        for (int i = 0; i < contents.size(); i++) {
            ItemInfo2 info = contents.get(i);
            if (info.getAttribute().getRank() == id) {
                return info;
            }
        }
        return null;
    }

    public int getContentCount() {
        return contents.size();
    }

    /** Icon bitmap loads for this folder's preview that may still be queued or running. */
    public final List<Future<?>> previewLoads = new CopyOnWriteArrayList<>();

    /**
     * Runs one preview bitmap load on the shared executor and keeps its future, so that closing
     * the folder can drop the loads that have not run yet.
     */
    public void loadPreview(Runnable load) {
        // Finished futures are pruned on every call, so the list holds only loads that are still
        // queued or running.
        previewLoads.removeIf(Future::isDone);
        // The load runs on the shared executor thread, not the caller's, and its future is kept so
        // that cancelPreviewLoads can reach it.
        previewLoads.add(AppExecutors.executor.submit(load));
    }

    /** Cancels the queued preview loads; a load that is already running is let finish. */
    public void cancelPreviewLoads() {
        for (Future<?> load : previewLoads) {
            load.cancel(false);
        }
        // Clearing after cancelling means loads that were already running finish without being
        // tracked, and the next loadPreview starts from an empty list.
        previewLoads.clear();
    }

    /** The folder holds a single item card, so its open and close animate it as one piece. */
    public boolean isSingleCard() {
        return contents.size() == 1;
    }

    public OriginFolder getOriginFolder() {
        return originFolder;
    }

    public OriginFolderIcon getOriginFolderIcon2() {
        // Returns null whenever the item view is not an OriginFolderIconPresenter; otherwise it
        // hands back that presenter's folder icon.
        if (getItemView() instanceof OriginFolderIconPresenter) {
            OriginFolderIconPresenter presenter = (OriginFolderIconPresenter) getItemView();
            if (presenter != null) {
                return presenter.getFolderIcon();
            }
        }
        return null;
    }


    /**
     * Counts picked children one level deep. For example, three children with two picked gives 2,
     * and an empty folder gives 0.
     */
    public int countFlaggedContents() {
        int pickedCount = 0;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).isPicked()) {
                pickedCount++;
            }
        }
        return pickedCount;
    }

    @Override
    /**
     * A folder is locked while its icon is: its title cannot be edited and a tap outside does not
     * close it.
     */
    public boolean isLocked() {
        // With no icon attached, the folder is reported as unlocked.
        ItemIcon icon = getItemIcon();
        return icon != null && icon.isLocked();
    }

    public String getTitle() {
        // Reads the raw title from the attribute and passes it through
        // LauncherUtilities.getTitleString; the stored title must be non-null, because toString is
        // called on it directly.
        return LauncherUtilities.getTitleString(this.getAttribute().getTitle().toString());
    }

    public final boolean isDropInternal() {
        // True only when a drag exists, has at least one source, and its current drag source is
        // the same object as its drag listener. Each link is null-checked, so with no drag in
        // progress it returns false. Both removal paths use it to keep an emptied folder while
        // this condition holds.
        DragObject d = DragObject.getInstance();
        return d != null && d.getDragSources() != null &&
                d.getDragSources().length > 0 && d.getCurrentDragSource() != null &&
                d.getDragListener() != null && d.getCurrentDragSource() == d.getDragListener();
    }

    @Override
    public void setPicked(boolean picked, boolean animated) {
        // Stores the flag and then updates the badge on each folder icon that exists, in both
        // modes if both views are present. isPicked below is computed from the children and does
        // not read this field.
        this.isPicked = picked;
        if (getFolder() != null && getFolder().getFolderIcon() != null) {
            if (picked) {
                getFolder().getFolderIcon().showFolderBadge(animated);
            } else {
                getFolder().getFolderIcon().setVisible(animated);
            }
        }

        if (getOriginFolder() != null && getOriginFolder().getOriginFolderIcon() != null) {
            if (picked) {
                getOriginFolder().getOriginFolderIcon().showPickedBadge(animated);
            } else {
                getOriginFolder().getOriginFolderIcon().setVisible(animated);
            }
        }
    }

    public boolean isIconAnimating(){
        // True while IconManager reports any of its workspace, hotseat or overflow icon
        // animations, or when this folder's order index is -100 or -101.
        boolean b  = IconManager.getInstance().getIconAnim() || IconManager.getInstance().getHotseatIconAnim() ||
                        IconManager.getInstance().getOverFlowIconAnim() || (this.getOrderIndex() == -100L)
                        || (this.getOrderIndex() == -101L);
        return b;
    }

    public synchronized boolean isFull() {
        // Uses a strict greater-than against getMaxFolderCount(true): with a maximum of 9, a
        // folder holding 9 children is not full and one holding 10 is.
        return  contents.size() > LauncherEnvironmentManager.getInstance().getMaxFolderCount(true);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Removal that reports to originListeners through onItemRemovedWithAnim, passing
     * alreadyDeleted, newItemsScreen and updateIconPositions. It removes the item, re-sorts by
     * rank, leaves itemCounter untouched and, at the end, always detaches an AppInfo's count
     * listener.
     */
    public void removeItem(ItemInfo2 item, boolean animate, boolean alreadyDeleted, boolean newItemsScreen, boolean updateIconPositions) {
        contents.remove(item);
        resetContents();

        for (int i = 0; i < originListeners.size(); i++) {
            originListeners.get(i).onItemRemovedWithAnim(item, alreadyDeleted, newItemsScreen, updateIconPositions);
        }
        // While the launcher is still starting, the origin list can be empty, so each folder view
        // that exists is told directly.
        if (Launcher.getInstance() != null && !Launcher.getInstance().isLauncherReady() && originListeners.size() == 0) {
            Logger.error("Launcher.FolderInfo", "remove mListeners size is null, so user mFolder");
            if (folder != null) {
                folder.onItemRemovedWithAnim(item, alreadyDeleted, newItemsScreen, updateIconPositions);
            }
            if (originFolder != null) {
                originFolder.onItemRemovedWithAnim(item, alreadyDeleted, newItemsScreen, updateIconPositions);
            }
        }

        boolean hasChanged = false;
        View fView = null;
        ViewGroup vGroup = null;
        TitledView folderIcon = null;
        // The emptied icon is removed here only in origin mode with a live originFolder, and only
        // while isDropInternal is false.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode() && originFolder != null
                && contents.size() == 0 && !isDropInternal()) {
            if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                folderIcon = getOriginFolderIcon2();
                fView = (View) folderIcon;
            } else {
                folderIcon = getItemIcon();
                fView = (View) folderIcon;
            }
            if (fView != null) {
                // The icon's grandparent decides the removal route: a HotseatCellLayout gets a
                // message, and a workspace CellLayout gets the fade animation.
                vGroup = (ViewGroup) fView.getParent();
                if (vGroup != null && vGroup.getParent() != null) {
                    if (vGroup.getParent() instanceof HotseatCellLayout) {
                        //remove hotseat icon
                        AppListMessage msg = new AppListMessage(23, LauncherMessage.Target.HOTSEAT);
                        ArrayList<ItemInfo2> targets = new ArrayList<ItemInfo2>();
                        targets.add(this);
                        if (!targets.isEmpty()) {
                            msg.setTargets(targets);
                            msg.setEnabled(false);
                            msg.setCaller("FolderRemove-contents-0");
                            ResponsibilityChainManager.getInstance().sendRequest(msg);
                            hasChanged = true;
                            Logger.d("Launcher.FolderInfo", "delete empty folder in hotseat");
                        }
                    } else if (vGroup.getParent() instanceof CellLayout) {
                        Logger.d("Launcher.FolderInfo", "delete folder in CellLayout folderIcon:" + folderIcon.getTitle());
                        // Workspace icons fade out first; the view is detached from its layout
                        // only when the animation ends.
                        removeEmptyFolderIconWithAnim((CellLayout) vGroup.getParent(), fView);
                        hasChanged = true;
                    }
                }

                //delete model item
                if (hasChanged) {
                    // The folder is deleted from the model and unregistered as a drop target only
                    // when one of the two routes took the icon away; under any other parent, both
                    // icon and folder stay.
                    deleteItem(LauncherApplication.getInstance());
                    if (fView instanceof DropTarget) {
                        DragController.getInstance().removeDropTarget((DropTarget) fView);
                    }
                    if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                        // Presenter cleanup runs on a later turn of the launcher handler, and
                        // getFolder is read again at that point, so a folder view cleared in the
                        // meantime is skipped.
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getFolder() != null && getFolder().getPresenter() instanceof FolderPresenter) {
                                    ResponsibilityChainManager.getInstance().removeItem((FolderPresenter) getFolder().getPresenter());
                                }
                            }
                        });
                    }
                }
            }
        }

        Logger.d("Launcher.FolderInfo.NotificationNumChange", "remove info: " + item);
        // Detaching the count listener stops badge changes from the removed app from reaching this
        // folder.
        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
            appInfo.setNumChangedListener(null);
        }
    }


    /**
     * Main removal path for regular folders. It returns false and does nothing more when the item
     * was not a child. Otherwise it decrements itemCounter, tells listeners via onItemRemoved and,
     * when the folder ends up empty outside an internal drag, removes the folder icon and the
     * folder itself.
     */
    public boolean removeItemFromContents(ItemInfo2 item, boolean animate, boolean newItemsScreen) {

        boolean success = contents.remove(item);
        resetContents();
        if (!success) {
            return success;
        }
        updateItemCount(false, item);
        boolean hasChanged = false;
        View fView = null;
        ViewGroup cellLayout = null;
        ItemIcon itemIcon = null;
        // The launcher may be absent here, so its ready state is logged only when it exists.
        Logger.d("Launcher.FolderInfo", "remove mListeners size is:" + listeners.size() + ":" + (Launcher.getInstance() != null ? Launcher.getInstance().isLauncherReady() : "null"));
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemRemoved(item, animate, newItemsScreen);
        }
        // Startup fallback: with the launcher not yet ready and no regular listener registered,
        // the folder view, if any, is told directly.
        if (Launcher.getInstance() != null && !Launcher.getInstance().isLauncherReady() && listeners.size() == 0) {
            Logger.error("Launcher.FolderInfo", "remove mListeners size is null, so user mFolder");
            if (folder != null) {
                folder.onItemRemoved(item, animate, newItemsScreen);
            }
        }
        Logger.d("Launcher.FolderInfo", "remove mContents.size() is:" + contents.size() + ",isDropInternal:" + isDropInternal());
        // This emptiness check does not depend on folder mode; it uses the icon returned by
        // getItemIcon.
        if (contents.size() == 0 && !isDropInternal()) {
            itemIcon = getItemIcon();
            if (itemIcon != null) {

                fView = (View) itemIcon;
                cellLayout = (ViewGroup) fView.getParent();
                if (cellLayout != null && cellLayout.getParent() != null) {
                    if (cellLayout.getParent() instanceof HotseatCellLayout) {
                        //remove hotseat icon
                        AppListMessage msg = new AppListMessage(23, LauncherMessage.Target.HOTSEAT);
                        ArrayList<ItemInfo2> targets = new ArrayList<ItemInfo2>();
                        targets.add(this);
                        if (!targets.isEmpty()) {
                            msg.setTargets(targets);
                            msg.setEnabled(false);
                            msg.setCaller("FolderRemove-contents-0");
                            ResponsibilityChainManager.getInstance().sendRequest(msg);
                            hasChanged = true;
                            Logger.d("Launcher.FolderInfo", "delete empty folder in hotseat");
                        }
                    } else if (cellLayout.getParent() instanceof CellLayout) {
                        Logger.d("Launcher.FolderInfo", "delete folder in CellLayout folderIcon:" + itemIcon.getTitle());
                        // Same two routes as in removeItem: a message for the hotseat, and the
                        // fade animation for the workspace grid.
                        removeEmptyFolderIconWithAnim((CellLayout) cellLayout.getParent(), (View) itemIcon);
                        hasChanged = true;
                    }
                }

                //delete model item
                if (hasChanged) {
                    // Model deletion, drop-target removal and the posted presenter cleanup happen
                    // only after one of the routes took the icon away.
                    deleteItem(LauncherApplication.getInstance());
                    if (itemIcon instanceof DropTarget) {
                        DragController.getInstance().removeDropTarget((DropTarget) itemIcon);
                    }
                    if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getFolder() != null && getFolder().getPresenter() instanceof FolderPresenter) {
                                    ResponsibilityChainManager.getInstance().removeItem((FolderPresenter) getFolder().getPresenter());
                                }
                            }
                        });
                    }
                }

            }
        }

        Logger.d("Launcher.FolderInfo.NotificationNumChange", "remove info: " + item);
        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
            // Only a link that points back to this folder is cleared. addItemToContents moves the
            // link when the app joins another folder, and that newer link must survive this
            // removal.
            if (this == appInfo.getNumChangedListener()) {
                appInfo.setNumChangedListener(null);
            }
        }

        return success;
    }

    /**
     * 删除文件夹icon动画
     */
    @SuppressLint("NewApi")
    public void removeEmptyFolderIconWithAnim(CellLayout layout, View FolderIcon) {
        // Returns early while a previous fade is running, so calls repeated within those 250 ms
        // neither restart nor stack animations; a finished animator is simply replaced.
        if (removeAnimator != null && removeAnimator.isRunning()) {
            Logger.d("Launcher.FolderInfo", "removeEmptyFolderIconWithAnim is already running");
            return;
        }

        removeAnimator = ValueAnimator.ofFloat(0f, 1f);
        removeAnimator.setInterpolator(EASE_INTERPOLATOR);
        removeAnimator.setDuration(250);

        final View view = FolderIcon;
        if (view != null) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
        }

        AnimatorCallbackAdapter callbackAdapter = new AnimatorCallbackAdapter() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                if (view != null) {
                    // The animated value already includes the easing, and alpha is its complement:
                    // a value of 0.25 gives alpha 0.75, and the view is fully transparent at 1.
                    float ratio = 1.0f - value * 1.0f;
                    view.setAlpha(ratio);
                    view.setAlpha(ratio);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The folder's attribute type and priority are captured before the view is
                // removed, then passed to applyPositions only when the environment asks for the
                // layout to be restored.
                int[] pos = {FolderInfo.this.getAttributeType(), FolderInfo.this.getPriority()};
                layout.removeView(view);
                if (LauncherEnvironmentManager.getInstance().shouldRestoreLayout()) {
                    layout.applyPositions(pos);
                }
            }
        };
        removeAnimator.addUpdateListener(callbackAdapter);
        removeAnimator.addListener(callbackAdapter);

        removeAnimator.start();
    }

    /**
     * Removal without animation and with newItemsScreen false; the result tells whether the item
     * was a child.
     */
    public boolean removeItemSimple(ItemInfo2 item) {
        return removeItemFromContents(item, false, false);
    }

    /**
     * Removes by equals, whereas addFolderListener de-duplicates by the FolderInfo each Folder
     * reports.
     */
    public void removeFolderListener(FolderListener t) {
        listeners.remove(t);
        Logger.d("Launcher.FolderInfo", "removeListener---- size is " + listeners.size() + ", title:" + getTitle());
    }

    public void removeOriginListener(FolderListener t) {
        originListeners.remove(t);
        Logger.d("Launcher.FolderInfo", "removeListener---- size is " + originListeners.size() + ", title:" + getTitle());
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Clears only the origin list; regular listeners are cleared separately by clearListeners.
     */
    public void clearOriginListeners() {
        originListeners.clear();
    }

    /**
     * 当有角标广播更新时，重新播放图标区的角标动画
     *
     * @param num 角标数量的变化值
     */
    @Override
    public void onAnimationEnd(long num) {
        Logger.d("Launcher.FolderInfo", "onViewNotificationNumChanged num = " + num);
        // A zero change returns before any work, so neither the model nor the badge is touched.
        if (num == 0) {
            return;
        }
        // The new count is the current count plus the signed change, floored at 0. With 3 unread,
        // a change of -5 gives 0, and a change of +2 gives 5.
        int currentNum = (int) (getAttribute().getNotificationNum() + num);
        if (currentNum < 0) {
            currentNum = 0;
        }
        // The count is written into a clone, so the live attribute changes only if the mode check
        // below passes and updateLocationAndAttribute applies the clone.
        ItemAttribute attribute = getAttribute().clone();
        attribute.setFlags(currentNum);
        if (Logger.isLoggable) {
            Logger.d("Launcher.FolderInfo.NotificationNumChange", "onViewNotificationNumChanged , num is " + num);
            Logger.d("Launcher.FolderInfo.NotificationNumChange", "onViewNotificationNumChanged , current number is " + currentNum);
        }
        // The cloned attribute is applied in three cases: count enabled with notification mode 2,
        // count disabled with mode 1, or mode 0 whatever the count setting. The badge below is
        // handled either way.
        if ((LauncherEnvironmentManager.getInstance().isNotificationCountEnabled() && LauncherEnvironmentManager.getInstance().getNotificationMode() == 2) ||
                (!LauncherEnvironmentManager.getInstance().isNotificationCountEnabled()
                        && LauncherEnvironmentManager.getInstance().getNotificationMode() == 1) || (LauncherEnvironmentManager.getInstance().getNotificationMode() == 0)) {
            updateLocationAndAttribute(LauncherApplication.getInstance(), null, attribute);
        }
        Logger.d("Launcher.FolderInfo.NotificationNumChange", "getItemViewAttribute: " + getAttribute());
        if (getItemView() instanceof OriginFolderIconPresenter) {
            OriginFolderIconPresenter folderPresenter = (OriginFolderIconPresenter) getItemView();
            OriginFolderIcon folderIcon = folderPresenter.getFolderIcon();
            Logger.d("Launcher.FolderInfo", "onViewNotificationNumChanged num = " + num);
            ItemInfo2 info = folderPresenter.getInfo();
            if (info != null) {
                // With no launcher, or while the workspace is loading, the info is only marked
                // selected and no badge animation plays; otherwise selection is cleared and the
                // new count is shown.
                if (!(Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading())) {
                    info.setSelected(false);
                    folderIcon.showNotificationBadgeAnim(currentNum, false);
                } else {
                    info.setSelected(true);
                }
            }
        } else if (getItemView() instanceof IconPresenter) {
            // Regular-mode path with the same loading rule, except that the badge is drawn only
            // when the icon is a FolderIcon.
            IconPresenter iconPresenter = (IconPresenter) getItemView();
            ItemIcon icon = iconPresenter.getItemIcon();
            Logger.d("Launcher.FolderInfo", "onViewNotificationNumChanged num = " + num);
            ItemInfo2 info = iconPresenter.getInfo();
            if (info != null) {
                if (!(Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading())) {
                    info.setSelected(false);
                    if (icon instanceof FolderIcon) {
                        FolderIcon folderIcon = (FolderIcon) icon;
                        folderIcon.showNotificationBadge2(currentNum, false);
                    }
                } else {
                    info.setSelected(true);
                }
            }
        }
    }

    /**
     * Callbacks for the two listener lists: onItemAdded and onItemRemoved are sent to regular
     * listeners, while onItemAddedToOrigin and onItemRemovedWithAnim are sent to origin listeners.
     * addFolderListener and addOriginListener cast each listener to Folder or OriginFolder, so
     * other implementations fail there with a ClassCastException.
     */
    public interface FolderListener {
        public void onItemAdded(ItemInfo2 item, AppInfo appInfo, boolean animate, boolean fromUser);

        public void onItemRemoved(ItemInfo2 item, boolean animate, boolean dragging);

        public void onItemAddedToOrigin(ItemInfo2 item, AppInfo appInfo, int index, boolean animate, boolean fromUser);

        public void onItemRemovedWithAnim(ItemInfo2 item, boolean animate, boolean newItemsScreen, boolean updateIconPositions);

    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }


    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOriginFolder(OriginFolder originFolder) {
        this.originFolder = originFolder;
    }

    /**
     * Replaces the list reference; passing null makes findPositionById return -1.
     */
    public void setCellInfos(VersionedList<ScreenInfo> cellInfos) {
        this.cellInfos = cellInfos;
    }

    /**
     * Stores the title together with the current sequence; getTitle reads it back through
     * getTitleString.
     */
    public void setTitle2(CharSequence title) {
        getAttribute().setTitle(title, getSequence());
    }

    /**
     * Sorts contents in place with RANK_COMPARATOR. Every add and remove in this class calls it
     * right after changing the list, so contents stay in rank order.
     */
    public void resetContents() {
        contents.sort(FolderPagedViewPresenter.RANK_COMPARATOR);
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean isPicked() {
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).isPicked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加一个图标
     */
    public ItemInfo2 addItem(ItemInfo2 item, boolean isDrag, boolean newAdd) {

        // Returns the item as actually stored, which may be a new object, or null when it was not
        // added. Steps run in this order: convert a type-50 widget info, filter through
        // addItemToContents, check that the span fits, move the item into this folder in the
        // model, notify listeners for the current mode, then refresh the item's icon title.
        Logger.d("Launcher.FolderInfo", "addItem changed before  item:" + item);

        // A LauncherAppWidgetInfo of type 50 is replaced by a LauncherActivityViewInfo built from
        // it, and the replacement is what gets stored and returned.
        if (item instanceof LauncherAppWidgetInfo && item.getType() == 50) {
            Context context = LauncherApplication.getInstance();
            item = LauncherActivityViewInfo.create(context, (LauncherAppWidgetInfo) item);
        }


        boolean adbool = addItemToContents(item);
        // When the add is refused in origin mode, this returns null at once. In regular mode, the
        // view found at the item's stored position is swapped for the view bound to the item,
        // reusing the old view's layout params, before returning null.
        if (!adbool) {
            if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                return null;
            } else {
                long screenId = item.getScreenId();
                // The regular folder may not be created yet on this path.
                Workspace workspace = folder != null ? folder.getFolderPagedView() : null;
                if (workspace != null) {
                    CellLayout cellLayout = workspace.getScreenLayout(screenId);
                    if (cellLayout != null) {
                        View childView = cellLayout.getShortcutAndWidgetContainer().getViewAt(item.getAttributeType(), item.getPriority());
                        View addFoldView = cellLayout.getViewForInfo(item);
                        if (addFoldView != null && childView!=null && addFoldView != childView && childView.getLayoutParams() instanceof CellLayout.LayoutParams) {
                            ViewGroup.LayoutParams lp = childView.getLayoutParams();

                                //同步动图层中的的布局位置
                                ((ViewGroup)childView.getParent()).removeView(childView);
                                cellLayout.addViewToCell(addFoldView, -1, (CellLayout.LayoutParams) lp, true);
                        }
                    }
                }
                return null;
            }
        }

        WorkspacePresenter.CellSpanResolver spanResolver
                = new WorkspacePresenter.CellSpanResolver(item.getCellX(), item.getCellY(), item.getSpanX(), item.getSpanY());
        // The resolved minimum and expected spans are applied below only when resize succeeds.
        if (!spanResolver.resize(true, false).getResult()) {
            Logger.error("Launcher.FolderInfo","addItem changed before  too Large return:"+item);
            return null;
        }

        Logger.d("Launcher.FolderInfo", "addItem changed before  item:invoked:" +spanResolver);

        // The location is cloned, given the new spans and this folder's id as its container, and
        // written through updateLocationInModel, so the model records the item as a child of this
        // folder.
        ItemLocation location = item.getLocation().clone();
        location.setMinSpanX(spanResolver.getMinSpanX());
        location.setMinSpanY(spanResolver.getMinSpanY());
        location.setSpan(spanResolver.getExpectSpanX(), spanResolver.getExpectSpanY());
        location.setContainer(getItemId());
        item.updateLocationInModel(Launcher.getInstance(), location);



        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            // In origin mode only originListeners are told, with the new content size passed as
            // the index.
            if (originListeners.size() <= 0) {
                Logger.error("Launcher.FolderInfo", "add error! mOriginListeners size is 0.");
            }
            for (int i = 0; i < originListeners.size(); i++) {
                FolderListener origin = originListeners.get(i);
                Logger.error("Launcher.FolderInfo", "folder added mOriginListeners :" + origin);
                origin.onItemAddedToOrigin(item, null, contents.size(), isDrag, newAdd);
            }
            // Startup fallback: with no origin listener yet, a live originFolder and the
            // environment not loading, the origin view is registered and then told about the item
            // directly; any other case only logs.
            if (Launcher.getInstance() != null && !Launcher.getInstance().isLauncherReady() && originListeners.size() == 0 && originFolder != null && !LauncherEnvironmentManager.getInstance().isLoading()) {
                Logger.error("Launcher.FolderInfo", "originFolder added listener :" + "add mListeners size is null, so user mFolder");
                addOriginListener(originFolder);
                originFolder.onItemAdded(item, null, isDrag, newAdd);
            } else {
                Logger.error("Launcher.FolderInfo", "add error!" + "." +
                        ":mOriginFolder != null:" + (originFolder != null) + ":launcher state:" + (Launcher.getInstance() != null ? Launcher.getInstance().isLauncherReady() : "null"));
            }
        } else {
            if (listeners.size() <= 0) {
                Logger.error("Launcher.FolderInfo", "add error! mListeners size is 0.");
            }
            for (int i = 0; i < listeners.size(); i++) {
                FolderListener listener = listeners.get(i);
                boolean isNeedWidgetAppAdd = item.getType() == 20
                        || item.getType() == 21;
                LauncherConfig launcherConfig = LauncherEnvironmentManager.getInstance().getLauncherConfig();
                boolean launcherConfigContains = launcherConfig != null ? launcherConfig.getBuildInWidgetConfigs().containsKey(item.getPackageName3()) : true;

                // While loading, an item of type 20 or 21 whose package is in neither the built-in
                // widget config nor the preinstalled list is not announced to listeners, but it
                // stays in contents. With no launcher config, the package counts as contained, so
                // the item is announced.
                boolean launcherLoading = LauncherEnvironmentManager.getInstance().isLoading()
                        && !launcherConfigContains
                        && !LauncherSpecialConstants.preinstalledWidgetPackages.contains(item.getPackageName3())
                        && isNeedWidgetAppAdd;
                Logger.error("Launcher.FolderInfo", "folder added listener :" + listener + ", launcherLoading:" + launcherLoading);
                if (!launcherLoading) {
                    listener.onItemAdded(item, null, isDrag, newAdd);
                }
            }

            if (Launcher.getInstance() != null && !Launcher.getInstance().isLauncherReady() && listeners.size() == 0 && folder != null && !LauncherEnvironmentManager.getInstance().isLoading()) {
                Logger.error("Launcher.FolderInfo", "folder added listener :" + "add mListeners size is null, so user mFolder");
                addFolderListener(folder);
                folder.onItemAdded(item, null, isDrag, newAdd);
            } else {
                Logger.error("Launcher.FolderInfo", "add error!" + "." +
                        ":mFolder != null:" + (folder != null) + ":launcher state:" + (Launcher.getInstance() != null ? Launcher.getInstance().isLauncherReady() : "null"));
            }
        }
        Logger.d("Launcher.FolderInfo", "add, item info: " + item);
        // Titles are reapplied to the item's own icon: type 32 apps use their extra key when
        // present, and other apps and shortcuts use their title. Only apps also get their
        // presenter refreshed.
        if(item instanceof AppInfo){
            if(item.getItemIcon() != null && item.getItemIcon().getPresenter() != null){
                if(item.getType() == 32){
                    AppInfo info = (AppInfo) item;
                    String extraTitle = info.getExtraKey();
                    String title = extraTitle == null ? info.getTitle() : extraTitle;
                    item.getItemIcon().setTitle(title);
                } else {
                    item.getItemIcon().setTitle(item.getTitle().toString());
                }
                item.getItemIcon().getPresenter().updateInfo(false, item);
            }
        }else if(item instanceof ShortcutItemInfo){
            if(item.getItemIcon() != null && item.getItemIcon().getPresenter() != null){
                item.getItemIcon().setTitle(item.getTitle().toString());
            }
        }

        return item;
    }

    /**
     * Same as addItem(item, false, false), with the stored item discarded.
     */
    public void addItemDefault(ItemInfo2 item, boolean equalCount) {
        addItem(item, false, false);
    }

    /**
     * Adds a type-31 AppInfo and reports it together with info. Nulls, other types, an item
     * already present, or a similar app (same type, user and component) are ignored. itemCounter
     * is updated only in regular mode.
     */
    public void addCloneItem(AppInfo cloneInfo, AppInfo info) {
        if (cloneInfo == null || info == null) {
            return;
        }
        if (cloneInfo.getAttribute().getItemType() != 31) {
            return;
        }

        if (contents.contains(cloneInfo)) {
            Logger.d("Launcher.FolderInfo", "FolderInfo add clone item , but exist so return.");
            return;
        }
        if (containsSimilarItem(cloneInfo)) {
            Logger.d("Launcher.FolderInfo", "FolderInfo add cloneInfo , but checkItemIfNeedWillNotAdd return true so return.");
            return;
        }
        // Inserting at the current size appends the clone; resetContents then moves it to its rank
        // position.
        int index = contents.size();
        boolean successStatus = contents.insert(index, cloneInfo);
        resetContents();


        if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
            for (int i = 0; i < originListeners.size(); i++) {
                FolderListener origin = originListeners.get(i);
                origin.onItemAddedToOrigin(cloneInfo, info, index, false, false);
            }
            if (Launcher.getInstance() != null && !Launcher.getInstance().isLauncherReady() && originListeners.size() == 0 && originFolder != null) {
                Logger.error("Launcher.FolderInfo", "addClone mOriginListeners size is null, so user mOriginFolder");
                originFolder.onItemAddedToOrigin(cloneInfo, info, index, false, false);
            }

            Logger.d("Launcher.FolderInfo", "add origin info: " + cloneInfo);
            // The folder view in either mode may not be created yet.
            if (originFolder != null && originFolder.getOriginFolderIcon() != null) {
                originFolder.getOriginFolderIcon().refreshPreviewByType(0, false);
            }
        } else {
            if (successStatus) {
                updateItemCount(true, cloneInfo);
            }
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onItemAdded(cloneInfo, info, false, false);
            }
            if (Launcher.getInstance() != null && !Launcher.getInstance().isLauncherReady() && listeners.size() == 0 && folder != null) {
                Logger.error("Launcher.FolderInfo", "addClone mListeners size is null, so user mFolder");
                folder.onItemAdded(cloneInfo, info, false, false);
            }

            Logger.d("Launcher.FolderInfo", "add info: " + cloneInfo);

            if (folder != null && folder.getFolderIcon() != null) {
                folder.getFolderIcon().refreshPreviewAndBadge(true);
            }
        }

        // This folder becomes the clone's count listener in both modes, so the clone's badge
        // changes reach onAnimationEnd.
        cloneInfo.setNumChangedListener(this);

    }

    @Override
    public String toString() {

        return super.toString();

    }


    /**
     * Registers this folder with LauncherModel; a null context logs a warning and returns false
     * without touching the model.
     */
    public boolean addToCollection(Context context) {
        if (context == null) {
            Logger.w("Launcher.FolderInfo", "addFolderToCollection info: " + getAttribute() + " add item but context  is null,so return.");
            return false;
        }
        return LauncherModel.getInstance(context).addFolder(this);
    }


    /**
     * Filter-and-store step used by addItem. It refuses null, folders (item type 10) and items
     * already present; for a present item in regular mode, it first makes the item's existing view
     * visible again. Unless similar-item checking is disabled, an app with the same type, user and
     * component is refused too. On success, itemCounter is updated and the app's count listener
     * moves here.
     */
    public boolean addItemToContents(ItemInfo2 item) {
        if (item == null) {
            return false;
        }
        if (item.getAttribute().getItemType() == 10) {
            //can't add folder to folder , so return!
            return false;
        }
        // If the item is already a child of this folder, just return.
        if (contents.contains(item)) {
            if (LauncherEnvironmentManager.getInstance().isOriginFolderMode()) {
                Logger.d("Launcher.FolderInfo", "FolderInfo add item , but exist so return.");
                return false;
            }
            FolderPresenter presenter = null;
            if (folder != null) {
                presenter = (FolderPresenter) folder.getPresenter();
            }else {
                Logger.d("Launcher.FolderInfo", "addItemToContents: mFolder is null");
            }
            if (presenter != null) {
                View childView = presenter.getViewForInfo(item);
                if (childView != null) {
                    childView.setVisibility(View.VISIBLE);
                    Logger.d("Launcher.FolderInfo", "add setVisibility directly." + childView);
                }
            }
            Logger.d("Launcher.FolderInfo", "FolderInfo add item , but exist so return.");
            return false;
        }

        if (!LauncherEnvironmentManager.getInstance().isSimilarItemCheckDisabled() && containsSimilarItem(item)) {
            Logger.d("Launcher.FolderInfo", "FolderInfo add item , but checkItemIfNeedWillNotAdd return true so return.");
            return false;
        }

        Logger.d("Launcher.FolderInfo", "FolderInfo add item .:currentSize:" + contents.size() + ":item:" + item);
        boolean successStatus = contents.add(item);
        resetContents();
        if (successStatus) {
            updateItemCount(true, item);
            if (item instanceof AppInfo) {
                AppInfo info = (AppInfo) item;
                // When the app fed another folder's badge, that folder is first sent the negative
                // of the app's count. An app with 4 unread moving here makes the old folder
                // subtract 4 before this folder takes over the link.
                if (info.getNumChangedListener() != null && info.getNumChangedListener() != this) {
                    if (info.getAttribute() != null) {
                        info.getNumChangedListener().onAnimationEnd(-(info.getAttribute().getNotificationNum()));
                    }
                }
                info.setNumChangedListener(this);
            }
        }
        return successStatus;
    }

    /**
     * De-duplicates by the FolderInfo each Folder reports, not by identity of the Folder: if any
     * registered Folder already reports the same FolderInfo, the new one is not added. Every
     * listener passed in and already stored must be a Folder, because of the casts.
     */
    public void addFolderListener(FolderListener t) {
        Folder folder = (Folder) t;
        FolderInfo folderInfo = folder.getFolderInfo();
        boolean exist = false;
        for (int j = 0; j < listeners.size(); j++) {
            FolderInfo firstInfo = ((Folder) listeners.get(j)).getFolderInfo();
            if (firstInfo == folderInfo) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            listeners.add(t);
        }
        Logger.d("Launcher.FolderInfo", "addListener---- size is " + listeners.size() + ", title:" + getTitle());
    }

    /**
     * Origin-mode counterpart with the same FolderInfo-based de-duplication; every listener must
     * be an OriginFolder.
     */
    public void addOriginListener(FolderListener t) {
        OriginFolder folder = (OriginFolder) t;
        FolderInfo folderInfo = folder.getFolderInfo();
        boolean exist = false;
        for (int j = 0; j < originListeners.size(); j++) {
            OriginFolder info = (OriginFolder) originListeners.get(j);
            FolderInfo secondInfo = info.getFolderInfo();
            if (secondInfo == folderInfo) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            originListeners.add(t);
        }

        Logger.d("Launcher.FolderInfo", "addOriginListeners---- size is " + originListeners.size() + ", title:" + getTitle());
    }

    /**
     * Returns the only unpicked child when the folder has at least two children and exactly one of
     * them is not picked. For example, three children with two picked returns the third. Zero or
     * one child, or zero or several unpicked children, give null.
     */
    public ItemInfo2 getSoleItem() {
        if (contents.size() <= 1) {
            return null;
        }

        int nonPickCount = 0;
        ItemInfo2 sole = new ItemInfo2();
        for (int i = 0; i < contents.size(); i++) {
            ItemInfo2 info = contents.get(i);
            if (!info.isPicked()) {
                nonPickCount++;
                sole = info;
            }
        }
        if (nonPickCount == 1) {
            return sole;
        }
        return null;
    }

    /**
     * True when some AppInfo child has the same type, an equal non-null user and an equal non-null
     * component as info. Children that are null, not AppInfo, or lack a user or component are
     * skipped, and info itself need not be an AppInfo.
     */
    public final boolean containsSimilarItem(ItemInfo2 info) {

        for (int i = 0; i < contents.size(); i++) {
            ItemInfo2 listInfo = contents.get(i);
            if (listInfo == null) {
                continue;
            }
            if (!(listInfo instanceof AppInfo)) {
                continue;
            }
            if (listInfo.getType() != info.getType()) {
                continue;
            }
            if (listInfo.getAttribute().getUser() == null || !listInfo.getAttribute().getUser().equals(info.getAttribute().getUser())) {
                continue;
            }
            if (listInfo.getComponent2() == null || info.getComponent2() == null) {
                continue;
            }
            if (!listInfo.getComponent2().equals(info.getComponent2())) {
                continue;
            }

            return true;
        }
        return false;
    }
}
