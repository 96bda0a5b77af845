/*
 * A bottom-bar button that serves as a drop target: dragged launcher items dropped on it fly into
 * its bounds and are then handed to a ShakeDeleteController for deletion, and it can also queue
 * every uninstallable item from the data manager at once. acceptsDrag decides whether a drag
 * qualifies, onDragStart dims the button background and onDragLeave restores the saved alpha.
 * onDrop animates each drag view toward the rect from getDragRect and, through a run-once
 * runnable, calls onUninstallAnimationEnd, then uninstallItems, then the controller; the result
 * comes back through onAppRemoveEnd and is forwarded to DragManager. dragController and
 * buttonBackground are created in onFinishInflate, so the other methods depend on inflation having
 * finished. setEnabledStatus switches the enabled look, with or without a 200 ms animation.
 */
package com.evmerel.fenvatec.ui.shakeanddeletebar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.ShakeDeleteController;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.BubbleItemData;
import com.evmerel.fenvatec.data.AppDataManager2;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.AppInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.item.AppItemData;
import com.evmerel.fenvatec.ui.item.DragToFolderAnim;
import com.evmerel.fenvatec.ui.item.FunctionItemData;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragView;
import com.evmerel.fenvatec.ui.dragndrop.DropTarget2;
import com.evmerel.fenvatec.ui.util.DragLayerUtils;
import com.evmerel.fenvatec.ui.folder.VSFolder;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.menu.VSMenuRootContainer;
import com.evmerel.fenvatec.util.app.UninstallHelper;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VSUninstallDropTarget extends TextView
        implements View.OnClickListener, ShakeDeleteController.DeleteBarCallback, DragManager.DragListener, DropTarget2 {
    /**
     * easeInterpolator and easeInOutInterpolator drive the fly-to-button animation in onDrop;
     * easeInOutInterpolator also eases the enable/disable transition in setEnabledStatus.
     */
    private static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static final PathInterpolator easeOutInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static final PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1f);
    /**
     * Duration in milliseconds of every fly-to-button animation started by onDrop, whether one
     * item or many are dropped.
     */
    private static int uninstallAnimDuration = 285;
    /**
     * Every delete request goes through this controller, and this view registers itself as its
     * callback first so that onAppRemoveEnd receives the outcome.
     */
    private ShakeDeleteController dragController;
    /**
     * Kept in a field so cancelAlphaAnimation can stop a running transition before
     * setEnabledStatus starts a new one.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Background alpha captured in onDragStart and put back in onDragLeave.
     */
    private int savedAlpha = 0;
    /**
     * Mutated drawable, so alpha changes made here do not spread to other drawables loaded from
     * the same resource.
     */
    private Drawable buttonBackground;

    public VSUninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSUninstallDropTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Posted 350 ms after a multi-item drop with the folders that received rejected items back;
     * dropInfo is passed along unchanged.
     */
    private void refreshFolders(final HashMap<VSFolder, ArrayList<ItemInfo>> folderItemsCopy, DragObject d) {
        refreshFolderIcons(folderItemsCopy, d);
    }

    /**
     * Walks each folder recorded during the drop, skipping entries without an item list, and
     * queries its folder icon when one exists.
     */
    private void refreshFolderIcons(HashMap<VSFolder, ArrayList<ItemInfo>> folderItemsCopy, DragObject dropInfo) {
        for (VSFolder folder : folderItemsCopy.keySet()) {
            ArrayList<ItemInfo> folderItems = folderItemsCopy.get(folder);
            if (folderItems == null) {
                continue;
            }
            VSFolderIcon folderIcon = folder.getFolderIcon();
            if (folderIcon != null) {
                folderIcon.isInDesktopOrFolder();
            }
        }
    }

    /**
     * Reached once per drop through the guarded runnable in onDrop; it registers this view as the
     * controller callback again and starts deleting the collected items.
     */
    private void onUninstallAnimationEnd(List<ItemInfo> items) {
        Logger.debug("Launcher.Drag", "UninstallDropTarget---onAnimationEndRunnable, uninstallItems size=" + items.size());
        dragController.setCallback(this);
        uninstallItems(items);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created here rather than in the constructors, so drops or removeAllUninstallable calls
        // made before inflation finishes would find it null.
        this.dragController = new ShakeDeleteController(getContext());
        this.buttonBackground = getResources().getDrawable(R.drawable.bottom_button_bg, null).mutate();
    }

    private void cancelAlphaAnimation() {
        if (this.alphaAnimator != null && this.alphaAnimator.isRunning()) {
            this.alphaAnimator.cancel();
        }
    }

    /**
     * Selects from a copy of the data manager's items every AppItemData item that reports itself
     * uninstallable, plus every BubbleItemData or FunctionItemData item regardless of that flag,
     * and sends them in a single delete call. An uninstallable-false app is skipped, while a
     * function item is kept even if its flag is false. Nothing is sent when the copy or the
     * selection is empty.
     */
    public void removeAllUninstallable() {
        List<ItemInfo> itemInfos = AppDataManager2.getInstance().getItems();
        List<ItemInfo> itemInfos2 = new ArrayList<>(itemInfos);
        if (itemInfos2.size() > 0) {
            List<ItemInfo> infos = new ArrayList<>();
            for (final ItemInfo info : itemInfos2) {
                boolean add = info.getItemData() instanceof AppItemData
                        ? info.isUninstallable()
                        : info.getItemData() instanceof BubbleItemData
                                || info.getItemData() instanceof FunctionItemData;

                if (add) {
                    infos.add(info);
                }
            }
            if (infos.size() > 0) {
                // Unlike uninstallItems, this call passes true as the last argument.
                dragController.deleteItems(infos, true, this.getText().toString(), true);
            }
        }
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void onDragComplete(DragObject dropInfo) {
    }

    /**
     * The target rect comes from getDragRect. Multi-item drops split the items into uninstallable
     * apps, which fly into the button, and rejected apps, which go back to a folder or to their
     * source view. Single-item drops always fly the view into the button. Deletion starts only
     * from the shared end runnable.
     */
    @Override
    public void onDrop(final DragObject dropInfo) {
        Logger.debug("Launcher.Drag", "UninstallDropTarget---onDrop--------");
        VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportBottomButtonEvent(2, 2);
        final FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
        Runnable onAnimationEndRunnable;
        List<ItemInfo> uninstallItems = new ArrayList<>();
        // The workspace drag is locked before any animation starts.
        FenvaTecLauncher.getInstance().getWorkspacePresenter().setDragLocked(true);
        // The one-element array lets the lambda flip the flag, so the uninstall starts only once
        // even when several animations run the same runnable. The list is filled before any
        // animation can end, so the runnable sees every collected item.
        final boolean[] uninstallStarted = {false};
        onAnimationEndRunnable = () -> {
            if (!uninstallStarted[0]) {
                uninstallStarted[0] = true;
                onUninstallAnimationEnd(uninstallItems);
            }
        };

        // Computed once and shared by every item animated in this drop.
        Rect to = getDragRect(dropInfo);
        if (dropInfo.multiItem) {
            dropInfo.setDropHandled(true);
            // In the AppItemData branch only the drag item that equals lastItem gets the end
            // runnable, so deletion of app items starts when that item lands; if lastItem is null,
            // none of those animations carries it.
            DragItem lastItem = dropInfo.getLastUninstallable();
            if (lastItem == null) {
                Logger.warn("Launcher.Drag", "UninstallDropTarget - onDrop, last uninstallable item is null.");
            }
            HashMap<VSFolder, ArrayList<ItemInfo>> folderItemsCopy = new HashMap<>();
            // The loop advances dropInfo.index because getCurrentItem, getDragView and
            // getDragSource read the entry at that index; the index is reset to 0 afterwards.
            for (dropInfo.index = 0; dropInfo.index < dropInfo.getItemCount(); dropInfo.index++) {
                ItemInfo info = dropInfo.getCurrentItem();
                if (info == null) {
                    continue;
                }
                if (info.getItemData() instanceof AppItemData) {
                    if (UninstallHelper.canUninstall(info)) {
                        uninstallItems.add(info);
                        Rect from = new Rect();
                        dragLayer.getRectInDragLayer(dropInfo.getDragView(), from);
                        Runnable onAnimationEnd = lastItem != dropInfo.getDragSource() ? null : onAnimationEndRunnable;
                        int type = info.getItemType();
                        // item types 20 and 21 leave the uninstall-pending flag untouched
                        boolean isOther = type == 20 || type == 21;
                        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspacePresenter() != null && !isOther) {
                            FenvaTecLauncher.getInstance().getWorkspacePresenter().setUninstallPending(false);
                        }
                        dragLayer.animateViewWithIconScale(dropInfo.getDragView(), from, to, -1.0F, 0.0F, 1.0F, 1.0F, 0.8f, 0.8f, uninstallAnimDuration,
                                easeInterpolator, easeInOutInterpolator, onAnimationEnd, 0, null);
                    } else {
                        Logger.warn("Launcher.Drag", "UninstallDropTarget - onDrop, cannot uninstall.:info:" + info + ":d.getDragTarget():" + dropInfo.getDragTarget());
                        // A rejected item with a container id of 0 or more dragged from a folder
                        // page goes back into that folder's icon, and each item is recorded at
                        // most once per folder. If no icon is found, for example because the item
                        // was already recorded, its drag view is simply removed.
                        if (info.getContainer().getId() >= 0 && dropInfo.getDragTarget() instanceof VSFolderPagedView) {
                            VSFolderIcon folderIcon = null;
                            VSFolder folder = ((VSFolderPagedView) dropInfo.getDragTarget()).getFolder();
                            if (folder != null) {
                                ArrayList<ItemInfo> folderItems = folderItemsCopy.get(folder);
                                if (folderItems == null) {
                                    folderItems = new ArrayList<>();
                                    folderItems.add(info);
                                    folderItemsCopy.put(folder, folderItems);
                                    folderIcon = folder.getFolderIcon();
                                } else {
                                    if (!folderItems.contains(info)) {
                                        folderItems.add(info);
                                        folderIcon = folder.getFolderIcon();
                                    }
                                }
                            }
                            if (folderIcon != null) {
                                folderIcon.animateItemIntoFolder(info, dropInfo.getDragView(), null, 1.0F, 0, null, false, dropInfo.multiItem);
                            } else {
                                dropInfo.getDragView().remove();
                            }
                        } else {
                            // Any other rejected item fades its drag view over 300 ms while the
                            // workspace presenter animates it back onto its source view, whose
                            // selection badge is cleared first.
                            View targetView = dropInfo.getDragSource().getItemView();
                            if (dropInfo.getDragView() != null) {
                                if (targetView instanceof VSItemIcon) {
                                    ((VSItemIcon) targetView).showSelectedBadge(false);
                                }
                                dropInfo.getDragView().hideAnimated(true, 300);
                                ((DragToFolderAnim) FenvaTecLauncher.getInstance().getWorkspace().getPresenter()).animateDrop(dropInfo.getDragView(),
                                        targetView, 300, 0.0F, easeOutInterpolator, easeInOutInterpolator, null);
                            }
                        }
                    }
                } else if (info.isAppItem()) {
                    uninstallItems.add(info);
                    Rect from = new Rect();
                    dragLayer.getRectInDragLayer(dropInfo.getDragView(), from);
                    // App items that are not AppItemData each pass the end runnable, which starts
                    // the uninstall only on its first run.
                    dragLayer.animateViewWithIconScale(dropInfo.getDragView(), from, to, -1.0F, 0.0F, 1.0F, 1.0F, 0.8f, 0.8f, uninstallAnimDuration,
                            easeInterpolator, easeInOutInterpolator,
                            onAnimationEndRunnable, 0, null);
                }
            }
            // Reset so later readers of dropInfo start again at the first item.
            dropInfo.index = 0;
            if (folderItemsCopy.size() > 0) {
                // Only runs when at least one folder received a rejected item back.
                FenvaTecLauncher.getInstance().getHandler().postDelayed(() -> refreshFolders(folderItemsCopy, dropInfo), 350);
            }
        } else {   //非多选
            // Single-item drop: the current item, if any, is collected and its view always flies
            // into the button.
            ItemInfo item = dropInfo.getCurrentItem();
            if (item != null) {
                uninstallItems.add(dropInfo.getCurrentItem());
            }
            // A drop whose drag target is a VSMenuRootContainer is reported as not handled; every
            // other target is reported as handled.
            if (dropInfo.getDragTarget() instanceof VSMenuRootContainer) {
                dropInfo.setDropHandled(false);
            } else {
                dropInfo.setDropHandled(true);
            }
            Rect from = new Rect();
            dragLayer.getRectInDragLayer(dropInfo.getDragView(), from);
            ItemInfo info = dropInfo.getCurrentItem();
            // The uninstall-pending flag is cleared only when the dropped item is an app item.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspacePresenter() != null && info.isAppItem()) {
                FenvaTecLauncher.getInstance().getWorkspacePresenter().setUninstallPending(false);
            }
            // Shrinks to 0.1 of its size here, compared with 0.8 for each view in a multi-item
            // drop.
            dragLayer.animateViewWithIconScale(dropInfo.getDragView(), from, to, -1.0F, 0.0F, 1.0F, 1.0F, 0.1f, 0.1f, uninstallAnimDuration,
                    easeInterpolator, easeInOutInterpolator, onAnimationEndRunnable,
                    0, null);
        }
    }

    @Override
    public final void onDragStart(DragObject dropInfo) {
        // Dims the background to (int)(0.4 * 255) = 102 for the length of the drag.
        savedAlpha = buttonBackground.getAlpha();
        buttonBackground.setAlpha((int) (0.4f * 255));
    }

    @Override
    public void onDragEnter(DragObject dropInfo) {
    }

    @Override
    public void onDragOver(DragObject dropInfo) {
    }

    @Override
    public void onDragLeave(DragObject dropInfo) {
        // Restores the alpha saved in onDragStart.
        buttonBackground.setAlpha(savedAlpha);
    }

    @Override
    public boolean acceptsDrag(DragObject dropInfo) {
        if (dropInfo == null || dropInfo.getCurrentItem() == null) {
            return false;
        }
        if (getContext() instanceof FenvaTecLauncher) {
            FenvaTecLauncher launcher = (FenvaTecLauncher) getContext();
            if (launcher.getState() == FenvaTecLauncher.LauncherState2.DRAG
                    || launcher.getState() == FenvaTecLauncher.LauncherState2.WORKSPACE
                    || launcher.getState() == FenvaTecLauncher.LauncherState2.USER_FOLDER
                    || launcher.getState() == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG
                    || launcher.getState() == FenvaTecLauncher.LauncherState2.LAYOUT_SWITCH
                    || launcher.getState() == FenvaTecLauncher.LauncherState2.ALL_APPS) {
                return false;
            }
        }
        if (!(this.getParent() instanceof LinearLayout) ||
                ((LinearLayout) this.getParent()).getVisibility() == View.VISIBLE) {
            if (dropInfo.multiItem) {
                boolean isUninstalable = false;
                // Scanning moves dropInfo.index, so it is reset to 0 below before returning,
                // leaving onDrop to start from the first item.
                for (dropInfo.index = 0; dropInfo.index < dropInfo.getItemCount(); dropInfo.index++) {
                    ItemInfo info = dropInfo.getCurrentItem();
                    if (info != null && info.isUninstallable()) {
                        isUninstalable = true;
                        break;
                    }
                }
                dropInfo.index = 0;
                return isUninstalable;
            } else {
                if (FenvaTecLauncherEnvironmentManager.getInstance().isLargeScreen()) {
                    return !(dropInfo.getCurrentItem() instanceof FolderInfo);
                }
                if (dropInfo.getCurrentItem() instanceof AllWidgetInfo ||
                        dropInfo.getCurrentItem() instanceof LauncherAppWidgetInfo) {
                    return true;
                }
                if (dropInfo.getCurrentItem() instanceof FolderInfo) {
                    return false;
                }
                if (dropInfo.getCurrentItem() instanceof DownloadInfo) {
                    return dropInfo.getCurrentItem().isUninstallable();
                }
                if (dropInfo.getCurrentItem() instanceof AppInfo) {
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shifts this button's rect so its top-left corner matches where the drag view's corner would
     * sit if the drag view were centered on the button; the rect keeps the button's own size.
     * Example: a 200x100 button at (500,1800) and a 120x120 drag view give offsets of +40 and -10,
     * so the rect starts at (540,1790).
     */
    public Rect getDragRect(DragObject dropinfo) {
        DragView dragView = dropinfo.getDragView();
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        int dragViewMeasuredWidth = dragView.getMeasuredWidth();
        int dragViewMeasuredHeight = dragView.getMeasuredHeight();
        int deleteWidth = this.getWidth();
        int deleteHeight = this.getHeight();
        FenvaTecDragLayer dragLayer = launcher.getDragLayer();
        Rect from = new Rect();
        dragLayer.getRectInDragLayer(this, from);
        from.offset(-(dragViewMeasuredWidth - deleteWidth) / 2, -(dragViewMeasuredHeight - deleteHeight) / 2);
        return from;
    }

    /**
     * Returns false only for a null list; an empty list is still passed to the controller.
     */
    public boolean uninstallItems(List<ItemInfo> items) {
        if (items == null) {
            return false;
        }
        dragController.setCallback(this);
        dragController.deleteItems(items, true, this.getText().toString(), false);
        return true;
    }

    @Override
    public void onAppRemoveEnd(boolean succeed) {
        Logger.debug("UninstallDropTarget", "onAppRemoveEnd succeed:" + succeed);
        if (!succeed) {
            if (FenvaTecLauncher.getInstance() != null) {
                FenvaTecLauncher.getInstance().getWorkspacePresenter().setPendingDrop(false);
            }
        }
        DragManager.getInstance().notifyAppRemoveEnd(succeed);
    }

    @Override
    public void adjustDragBounds(Rect bounds) {
        // Widens the hit area by a quarter of the environment's space size on the left, right and
        // bottom edges, leaving the top unchanged; with a space size of 40 that is 10 px. Without
        // a drag layer the bounds are left untouched.
        FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
        if (null != dragLayer) {
            DragLayerUtils.getViewRectInLayer(this, dragLayer, bounds);
            int spaceSize = FenvaTecLauncherEnvironmentManager.getInstance().getSpaceSize() >> 2;
            bounds.set(bounds.left - spaceSize, bounds.top, bounds.right + spaceSize, bounds.bottom + spaceSize);
        }
    }

    @Override
    public void onChildViewInvalidated(final ViewParent parent, final int[] dirtyRect) {
    }

    @Override
    public boolean isDropTargetVisible(final DragObject dropInfo) {
        // Visibility is read from the launcher's bottom drop-target bar, not from this view.
        return FenvaTecLauncher.getInstance().getBottomDropTargetBar().getVisibility() == View.VISIBLE;
    }

    /**
     * Enables or disables the button and updates its background alpha and text color.
     * With updateAnimation set and a changed state the change is animated, otherwise applied at once.
     */
    public void setEnabledStatus(boolean enable, boolean updateAnimation) {
        Logger.debug("UninstallDropTarget", "setStatus_enable: " + enable + ", updateBtnAnim: " + updateAnimation);
        // Any running transition is stopped first, so two quick calls do not animate the same
        // drawable at once.
        cancelAlphaAnimation();
        int textColor = getResources().getColor(R.color.drop_target_button_text_color_normal, null);
        float toProgress;
        float fromProgress;
        // Animates only when asked to and when the state actually changes; setEnabled runs before
        // the animation, so isEnabled reports the new state right away.
        if (updateAnimation && enable != isEnabled()) {
            fromProgress = enable ? 0.2f : 1.0f;
            toProgress = enable ? 1f : 0.2f;
            // Enabling moves the background alpha from 25 to 51 ((int)(0.1 * 255) and (int)(0.2 *
            // 255)) and the text alpha factor from 0.2 to 1; disabling runs the same values in
            // reverse.
            int startAlpha = (int) ((enable ? 0.1f : 0.2f) * 255);
            int endAlpha = (int) ((enable ? 0.2f : 0.1f) * 255);
            setEnabled(enable);
            alphaAnimator = ValueAnimator.ofFloat(0, 1);
            alphaAnimator.setDuration(200);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float progress = easeInOutInterpolator.getInterpolation(animator.getAnimatedFraction());
                    int alpha = (int) (startAlpha * (1 - progress) + endAlpha * progress);
                    float color = fromProgress * (1 - progress) + toProgress * progress;
                    buttonBackground.setAlpha(alpha);
                    setBackground(buttonBackground);
                    setTextColor(ColorUtils.applyAlpha(color, textColor));
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end values are applied here only when the animation ends; a cancelled
                    // run keeps its last intermediate values until the next call applies its own.
                    buttonBackground.setAlpha(endAlpha);
                    setBackground(buttonBackground);
                    setTextColor(ColorUtils.applyAlpha(toProgress, textColor));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            alphaAnimator.start();
        } else {
            // Applies the same end states at once: enabled gives alpha 51 and full text alpha,
            // disabled gives alpha 25 and a text alpha factor of 0.2.
            setEnabled(enable);
            if (enable) {
                buttonBackground.setAlpha((int) (255 * 0.2f));
                setBackground(buttonBackground);
                setTextColor(ColorUtils.applyAlpha(1f, textColor));
            } else {
                buttonBackground.setAlpha((int) (255 * 0.1f));
                setBackground(buttonBackground);
                setTextColor(ColorUtils.applyAlpha(0.2f, textColor));
            }
        }
    }
}
