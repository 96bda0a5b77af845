/*
 * Presents a folder icon inside a launcher cell layout and drives its view as the launcher moves
 * between states. On each state change it adjusts icon and preview visibility, title shadow, edit
 * mode and the mCanDrag flag, and then restyles the child click icons. The dismiss path runs a
 * chain of guards before starting a drag of the folder alone through startMultiDrag. Selection and
 * dragging flags are passed on to the presenters of the child click icons. Two morph entry points,
 * startMorphWithSpread (reached through morphTo) and startMorphAnimation, configure a
 * FolderMorphAnimator and share mSrcMorphCell, mIsPlayingMorphAnim and mPendingDragMorph with
 * their start and end callbacks.
 */
package app.workspace;

import app.collection.VersionedList;
import java.util.ArrayList;
import app.drag.DragController;
import app.gesture.HotseatSwipeController;
import app.grid.CellLayout2;
import app.grid.Region2;
import app.folder2.FolderMorphAnimator;
import app.iconmask.IconMaskParams;
import app.launcher.MultiPickManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.util.DesktopIconUpdater;
import app.morph.MorphController;
import app.theme.ThemeUtils;
import app.uninstall2.AppExecutors;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.ExploreCellLayout;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphAnimView;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.ContainerForIconInFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import dispatch.ReportParam;
import presenter.CellLayoutPresenter;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;
import log2.Logger;

/**
 * Most item-level queries read itemInfo from the superclass and fall back to -1, null or a blank
 * title when it is not bound.
 */
public class OriginFolderIconPresenter extends MorphIconPresenter {

    /**
     * The view this presenter drives, set by the constructor. onLauncherStateChanged,
     * onThemeStyleChanged and the morph paths dereference it without checking, so it must be
     * non-null before those run.
     */
    public OriginFolderIcon folderIcon;
    /**
     * Set to true together with dragTriggered in dismiss; this class never resets either flag.
     */
    public boolean dragging = false;
    public boolean dragTriggered = false;

    public OriginFolderIconPresenter(Context context, OriginFolderIcon icon) {
        super(context, null);
        this.folderIcon = icon;
    }

    @Override
    public OriginFolderIcon getItemView() {
        return folderIcon;
    }

    public OriginFolderIcon getFolderIcon() {
        return folderIcon;
    }

    @Override
    public boolean isLocked() {
        // Returns true only when the icon shows badges and the bound item has at least one
        // notification; a count of 0 gives false even with badges enabled.
        return folderIcon != null && itemInfo != null && folderIcon.isBadgeEnabled() && itemInfo.getAttribute().getNotificationNum() > 0;
    }

    /**
     * Compares the item's rank with the last index of this folder's contents. With 5 items, rank 4
     * gives true; with an empty folder the target index is -1, so no item matches a non-negative
     * rank.
     */
    public boolean isLastItem(ItemInfo2 info) {
        return info != null && itemInfo instanceof FolderInfo
                && info.getAttribute().getRank() == ((FolderInfo) itemInfo).getContents().getCount() - 1;
    }

    @Override
    public boolean isDragging() {
        // Reports dragTriggered, while isDragStarted reports dragging; dismiss sets both at the
        // same moment, so the two currently agree.
        return dragTriggered;
    }

    public boolean isDragStarted() {
        return dragging;
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // The state-specific handling runs first; the child icon restyle in onStateChangedExtra
        // follows it for every change.
        onLauncherStateChanged(oldState, newState);
        onStateChangedExtra(oldState, newState);
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // A change is handled only when oldState is known and differs from the last recorded
        // mCurrentState. Because mCurrentState is set to oldState at the end, a second
        // notification with the same old state is ignored.
        if (oldState != null && oldState != mCurrentState) {
            switch (oldState) {
                case WORKSPACE:
                    // Entering MENU or MENU_ALL_APPS from the workspace allows dragging only when
                    // the icon's grandparent is the workspace's current screen and startup has
                    // finished; an icon on another screen or not attached to a cell layout cannot
                    // be dragged.
                    if (newState == Launcher.LauncherState.MENU || newState == Launcher.LauncherState.MENU_ALL_APPS) {
                        folderIcon.setBadgeAnimDuration(0, 350);
                        if (folderIcon.getParent() != null && folderIcon.getParent().getParent() instanceof CellLayout) {
                            if ((CellLayout) folderIcon.getParent().getParent() == Launcher.getInstance().getWorkspace().getCurrentScreen()
                                    && Launcher.getInstance().isStartupDone()) {
                                mCanDrag = true;
                            } else {
                                mCanDrag = false;
                            }
                        } else {
                            mCanDrag = false;
                        }
                    }
                    // Every target state other than USER_FOLDER refreshes the title; LAYOUT_SWITCH
                    // additionally rebuilds the preview layout.
                    if (newState != Launcher.LauncherState.USER_FOLDER) {
                        folderIcon.refreshTitle(true);
                    }
                    if(newState == Launcher.LauncherState.LAYOUT_SWITCH){
                        folderIcon.updatePreviewLayout();
                    }
                    break;
                case USER_FOLDER:
                    // The icon's item container decides: a non-negative value enables dragging and
                    // edit mode, a negative one disables both.
                    if(folderIcon.getItemContainer() >= 0L){
                        mCanDrag = true;
                        folderIcon.setEditMode(true);
                    }else{
                        mCanDrag = false;
                        folderIcon.setEditMode(false);
                    }
                    break;
                case MENU:
                    if (newState == Launcher.LauncherState.WORKSPACE) {
                        folderIcon.setIconVisible(true);
                        ContainerForIconInFolder ciif = folderIcon.getContainerForIconInFolder();
                        ciif.getOriginFolderPreview().setPreviewVisible(true);
                        folderIcon.setBadgeAnimDuration(0, 220);
                        folderIcon.setTitleShadowHidden(true);
                    } else if (newState == Launcher.LauncherState.MENU_DRAG) {
                        folderIcon.setTitleShadowHidden(true);
                    } else if (newState == Launcher.LauncherState.MENU_HAND) {
                        folderIcon.setTitleShadowHidden(false);
                        folderIcon.setIconVisible(true);
                        ContainerForIconInFolder ciif = folderIcon.getContainerForIconInFolder();
                        ciif.getOriginFolderPreview().setPreviewVisible(true);
                    } else if (newState == Launcher.LauncherState.MENU_ALL_APPS
                            || newState == Launcher.LauncherState.MENU_ALL_APPS_DRAG) {
                        // Leaving the menu for all-apps clears any multi-picked items.
                        MultiPickManager.getInstance().clearPickedItems(false);
                    }
                    // Every target except MENU_HAND shows the icon and its preview again; for
                    // MENU_HAND the branch above has already shown them.
                    if (newState != Launcher.LauncherState.MENU_HAND) {
                        folderIcon.setIconVisible(true);
                        ContainerForIconInFolder ciif = folderIcon.getContainerForIconInFolder();
                        ciif.getOriginFolderPreview().setPreviewVisible(true);
                    }
                    break;
                // Leaving the settings state always restores visibility, ends edit mode and allows
                // dragging, whatever the new state is.
                case MENU_SETTING:
                    folderIcon.setIconVisible(true);
                    ContainerForIconInFolder ciif = folderIcon.getContainerForIconInFolder();
                    ciif.getOriginFolderPreview().setPreviewVisible(true);
                    folderIcon.setEditMode(false);
                    mCanDrag = true;
                    break;
                case MENU_HAND:
                    // Only the MENU_HAND to WORKSPACE transition hides the icon and preview here;
                    // other targets leave them as they are.
                    if (newState == Launcher.LauncherState.WORKSPACE) {
                        folderIcon.setIconVisible(false);
                        ContainerForIconInFolder container = folderIcon.getContainerForIconInFolder();
                        container.getOriginFolderPreview().setPreviewVisible(false);
                    }
                    break;
                case MENU_FOLDER:
                    if (newState == Launcher.LauncherState.MENU) {
                        folderIcon.setTitleShadowHidden(false);
                    } else if (newState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                        folderIcon.setTitleShadowHidden(true);
                    } else if (newState == Launcher.LauncherState.USER_FOLDER) {
                        if(folderIcon.getItemContainer() >= 0L) {
                            folderIcon.setTitleShadowHidden(true);
                        }else{
                            folderIcon.setTitleShadowHidden(false);
                        }
                    }
                    break;
                case MENU_DRAG:
                    // Leaving MENU_DRAG hides the icon and its preview for any new state.
                    folderIcon.setIconVisible(false);
                    ContainerForIconInFolder container = folderIcon.getContainerForIconInFolder();
                    container.getOriginFolderPreview().setPreviewVisible(false);
                    break;
                case DRAG:
                case USER_FOLDER_DRAG:
                    // When a drag ends in a non-drag state and the item is still picked, the item
                    // is unpicked and MultiPickManager is told the item's picked flag as it stands
                    // after setPicked, keeping both in step.
                    ItemInfo2 icon = itemInfo;
                    if (icon != null && newState != Launcher.LauncherState.DRAG
                            && newState != Launcher.LauncherState.USER_FOLDER_DRAG && icon.isPicked()) {
                        itemInfo.setPicked(false, true);
                        if (mItemIcon != null) {
                            folderIcon.setEditMode(true);
                        }
                        MultiPickManager.getInstance().setPicked(itemInfo.isPicked(), itemInfo);
                    }
                    break;
                case MENU_ALL_APPS:
                    // Leaving the all-apps menu for any state enables dragging and edit mode.
                    mCanDrag = true;
                    folderIcon.setEditMode(true);
                    break;
                case LAYOUT_SWITCH:
                    folderIcon.updatePreviewLayout();
                    break;
                default:
                    break;
            }
            // Records the handled old state for the guard at the top of this method.
            mCurrentState = oldState;
        }
    }

    public void onIconRecycled() {
    }

    public void getCellLocation(int[] cell) {
    }

    @Override
    public void onStateChangedExtra(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        updateChildIconStyle();
    }

    public final void updateChildIconStyle() {
        // Does nothing when the icon or its child container is missing; otherwise only
        // OriginFolderClickIcon children get dynamic type 3 and other children are skipped.
        if (folderIcon == null || folderIcon.getContainerForIconInFolder() == null) {
            return;
        }
        ViewGroup container = folderIcon.getContainerForIconInFolder();
        final int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            final View view = container.getChildAt(i);
            if (view instanceof OriginFolderClickIcon) {
                ((ItemIcon) view).setDynamicType(3);
            }
        }
    }

    /**
     * Refreshes the preview with type 0 first, then queues the animator start through View.post,
     * so the start runs later on the icon's UI thread queue rather than in the caller.
     * startMorphAnimation reaches this through a delayed schedule.
     */
    private void postMorphEnd(FolderMorphAnimator morphAnimator) {
        if (folderIcon != null) {
            folderIcon.refreshPreviewByType(0, true);
            folderIcon.post(new Runnable() {
                @Override
                public void run() {
                    morphAnimator.startMorphAnimation();
                }
            });
        }
    }

    /**
     * Same steps as postMorphEnd; startMorphWithSpread reaches this through AppExecutors.execute.
     */
    private void postMorphDone(FolderMorphAnimator morphAnimator) {
        if (folderIcon != null) {
            folderIcon.refreshPreviewByType(0, true);
            folderIcon.post(new Runnable() {
                @Override
                public void run() {
                    morphAnimator.startMorphAnimation();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        if (DesktopIconUpdater.hasPendingTask()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "handleItemLongClick isIconAnim is true, return!");
            return;
        }

        if (launcher.getWorkspace().isPageMoving()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "handleItemLongClick page is moving, return!");
            return;
        }

        if (launcher.isLayoutSwitching()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "handleItemLongClick launcher isLayoutSwitchState return!");
            return;
        }

        if (launcher.isMenuSettingState()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "handleItemLongClick launcher.isMenuSettingState return!");
            return;
        }
        if (DragController.getInstance().isDragging()) {
            return;
        }

        // Items whose order index is negative are refused while a user folder is open. Order index
        // -101 is also refused unless HotseatSwipeController reports state 3.
        if (itemInfo != null && itemInfo.getOrderIndex() < 0L) {
            if (launcher.isUserFolderOpen()) {
                Logger.e("Launcher.OriginFolderIconPresenter", "folder state, can not drag item not in folder!!! " + itemInfo.getOrderIndex());
                return;
            }
            if (itemInfo.getOrderIndex() == -101L && HotseatSwipeController.getInstance().getState() != 3) {
                Logger.e("Launcher.OriginFolderIconPresenter", "sliding dock state, can not drag when sliding dock !!! " + HotseatSwipeController.getInstance().getState());
                return;
            }
        }

        if (launcher.isTransitioning()) {
            return;
        }
        // Focus and the pressed look are cleared once the earlier guards pass, even when the
        // first-load check below then stops the drag.
        folderIcon.clearFocus();
        folderIcon.setIconPressed(false);
        if (!launcher.isFirstLoadDone()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "ops, current can not drag item, the workspace is probably loading or locked");
            return;
        }

        // Dragging also needs mCanDrag, which is set by the state handling above, and a drag layer
        // that is not animating.
        if (mCanDrag && launcher.getDragLayer() != null && !launcher.getDragLayer().isInAnimation()) {
            dragging = true;
            dragTriggered = true;
            ItemIcon itemIcon = mItemIcon;
            // Only an mItemIcon that is a FolderIcon is put into edit mode before the drag begins.
            if (itemIcon instanceof FolderIcon) {
                itemIcon.setEditMode(true);
            }
            startDragItem(folderIcon);
        }
    }

    /**
     * Starts a drag of the folder icon alone, through the same path as a multi-item drag.
     */
    public final void startDragItem(OriginFolderIcon icon) {
        // Ignores an icon with no bound info; otherwise it wraps that single info in a list, so a
        // one-item drag uses the multi-drag path.
        if (icon == null || icon.getInfo() == null) {
            return;
        }
        ArrayList<ItemInfo2> items = new ArrayList<>();
        items.add(icon.getInfo());
        startMultiDrag(items);
    }

    @Override
    public void setSelected(boolean isMoving) {
        Logger.d("Launcher.OriginFolderIconPresenter", "onParentMovingStateChanged isMoving =" + isMoving);
        if (folderIcon == null || folderIcon.getContainerForIconInFolder() == null) {
            return;
        }
        ViewGroup container = folderIcon.getContainerForIconInFolder();
        final int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = container.getChildAt(i);
            if (view instanceof OriginFolderClickIcon) {
                ((ItemIcon) view).getPresenter().setSelected(isMoving);
            }
        }
    }

    @Override
    public void setDragging(boolean dragging2) {
        if (folderIcon == null || folderIcon.getContainerForIconInFolder() == null) {
            return;
        }
        ViewGroup container = folderIcon.getContainerForIconInFolder();
        final int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = container.getChildAt(i);
            if (view instanceof OriginFolderClickIcon) {
                ((ItemIcon) view).getPresenter().setDragging(dragging2);
            }
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void bindInfo(ItemAttribute attribute) {
    }

    /**
     * The following three answers are fixed at false for this folder icon.
     */
    @Override
    public boolean isFolderItem() {
        return false;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * The folder icon has left the view tree (or was never bound to one).
     */
    public boolean isRemoved() {
        // True both for a missing icon and for an icon whose parent is null.
        return folderIcon == null || folderIcon.getParent() == null;
    }

    public int indexOfItem(ItemInfo2 info) {
        // The position of the item in this folder's contents, or -1 when it is not in them.
        if (info == null || !(itemInfo instanceof FolderInfo)) {
            return -1;
        }
        // Matching uses reference identity (==), so an equal but different ItemInfo2 object still
        // gives -1.
        VersionedList<ItemInfo2> contents = ((FolderInfo) itemInfo).getContents();
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i) == info) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ComponentName getComponentName() {
        // Returns the bound item's component name, or null when no item is bound.
        if (itemInfo != null) {
            return itemInfo.getAttribute().getComponentName();
        }
        return null;
    }

    @Override
    public int getCellX() {
        // Returns the item's attribute type as the X value and, in getCellY, its priority as the Y
        // value; -1 when no item is bound.
        if (itemInfo != null) {
            return itemInfo.getAttributeType();
        }
        return -1;
    }

    @Override
    public int getCellY() {
        if (itemInfo != null) {
            return itemInfo.getPriority();
        }
        return -1;
    }

    @Override
    public ItemInfo2 getInfo() {
        return itemInfo;
    }

    @Override
    public long getItemContainer() {
        // The container here is the item's order index; -1 when unbound, which getMorphDrawable
        // passes on as is.
        if (itemInfo != null) {
            return itemInfo.getOrderIndex();
        }
        return -1L;
    }

    @Override
    public int getItemType() {
        if (itemInfo != null) {
            return itemInfo.getAttribute().getItemType();
        }
        return -1;
    }

    @Override
    public String getTitle() {
        if (itemInfo != null) {
            // With no bound item the title is a single space rather than an empty string.
            return itemInfo.getAttribute().getTitle().toString();
        }
        return " ";
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void addInfo(ItemInfo2 info) {

    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {

    }

    @Override
    public void setSpan(int span, boolean requestLayout) {

    }

    @Override
    public void setAllowClickEvent(boolean allow) {

    }

    @Override
    public void resetState() {

    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        // White-style wallpaper selects title background style 1 and anything else 0;
        // updateTitleBgStyle then applies the chosen value.
        if (themeStyle.isWallpaperWhiteStyle()) {
            folderIcon.setTitleBgStyle(1);
        } else {
            folderIcon.setTitleBgStyle(0);
        }
        folderIcon.updateTitleBgStyle();
    }

    @Override
    public void showMorphBtnIfNeeded() {
        // Only when mShouldShowMorphBtn is set: starts the folder morph in MorphController, hides
        // the morph button, asks the icon to stay hidden until the drag ends, and queues a preview
        // refresh on AppExecutors. The flag value is logged either way.
        if (mShouldShowMorphBtn) {
            MorphController.getInstance().startFolderMorph(folderIcon);
            folderIcon.hideMorphBtn(false, "showMorphBtnIfNeeded");
            folderIcon.setShouldHideBeforeDragEnd(true);
            AppExecutors.execute(() -> resetIconState());
        }
        Logger.d("Launcher.OriginFolderIconPresenter", "showMorphBtnIfNeeded mShouldShowMorphBtn:" + mShouldShowMorphBtn);
    }

    /**
     * Refreshes the preview with type 0, the same call the post helpers make before starting an
     * animation.
     */
    private void resetIconState() {
        if (folderIcon != null) {
            folderIcon.refreshPreviewByType(0, true);
        }
    }

    @Override
    public boolean startMorphWithSpread(CellLayout2 targetCell, int duration, float spreadDelay) {
        if (!isSupportMorph()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "doMorph failed, not support.");
            return false;
        }

        ItemLocation location = itemInfo.getLocation();

        CellLayout2 cellLayoutSpanInfo = folderIcon.getCellAndSpan();
        // The announcement is sent before the round-space check, so a morph refused by that check
        // has still been announced.
        TalkBackManager.getInstance().sendAnnouncement(folderIcon.getTitle() + mContext.getString(R.string.tb_icon_morph_talkback_announcement));
        if (!canRoundSpaceMorph(cellLayoutSpanInfo)) {
            Logger.d("Launcher.OriginFolderIconPresenter", "doMorph failed, is not RoundSpace");
            return false;
        }

        CellPresenter exploreCellLayoutPresenter = (CellLayoutPresenter) LauncherUtilities.findParentOfType(folderIcon,
                CellLayout.class).getPresenter();

        if (null == exploreCellLayoutPresenter) {
            Logger.d("Launcher.OriginFolderIconPresenter", "doMorph failed, exploreCellLayoutPresenter == null :");
            return false;
        }

        // free the current cells, then take the target cells
        exploreCellLayoutPresenter.occupied.markSpan(cellLayoutSpanInfo, false);
        // Clearing before marking matters when the regions overlap: a 2x2 source at (0,0) and a
        // 1x1 target at (0,0) leave cell (0,0) occupied; the opposite order would clear it.
        exploreCellLayoutPresenter.occupied.markSpan(targetCell, true);

        mIsPlayingMorphAnim = true;
        // mSrcMorphCell keeps the pre-morph region because cellLayoutSpanInfo is overwritten with
        // the target a few lines below; the quadrant, the source region and the size_bf report all
        // read this copy.
        mSrcMorphCell.copyFrom(cellLayoutSpanInfo);

        // Start size comes from the span before it is overwritten with the target; the end size is
        // read later from the same object after copyFrom.
        IconMaskParams srcMaskParams = new IconMaskParams(cellLayoutSpanInfo);
        FolderMorphAnimator fma = new FolderMorphAnimator();
        fma.setStartWidth(srcMaskParams.iconWidth);
        fma.setStartHeight(srcMaskParams.iconHeight);

        int srcMorphState = cellLayoutSpanInfo.getMorphState();
        int quadrant = getMorphQuadrant(targetCell, mSrcMorphCell);

        // From here cellLayoutSpanInfo holds the target, so targetMorphState and the end offset
        // both describe the destination.
        cellLayoutSpanInfo.copyFrom(targetCell);
        int targetMorphState = cellLayoutSpanInfo.getMorphState();

        Logger.d("Launcher.OriginFolderIconPresenter", "doMorph " + getTitle() + ",srcMorphState:" + srcMorphState + ",targetMorphState:" + targetMorphState + ",quadrant:" + quadrant);

        fma.setFolderIcon(folderIcon);
        fma.setStartOffset(mSrcMorphCell);
        fma.setEndOffset(cellLayoutSpanInfo);

        IconMaskParams dstMaskParams = new IconMaskParams(cellLayoutSpanInfo);
        fma.setEndWidth(dstMaskParams.iconWidth);
        fma.setEndHeight(dstMaskParams.iconHeight);
        fma.setMorphModeValue(quadrant);

        fma.setIndices(srcMorphState,
                targetMorphState);

        fma.setMorphCallback(new MorphAnimView.MorphAnimListener() {
            @Override
            public void onMorphStart() {
                if (getExploreCellLayout() != null) {
                    // The temporary region starts at the smaller start coordinates of the target
                    // and the saved source, with both size arguments fixed at 2. For example, a
                    // source at (2,1) and a target at (1,3) give a region at (1,1).
                    int dstCellX = Math.min(cellLayoutSpanInfo.startX, mSrcMorphCell.startX);
                    int dstCellY = Math.min(cellLayoutSpanInfo.startY, mSrcMorphCell.startY);

                    new CellLayout.LayoutParams(dstCellX, dstCellY, 2, 2);

                    Region2 adjustRegion = new Region2(dstCellX, dstCellY, 2, 2);

                    folderIcon.setMorphAnimRunning(true);

                    // The container receives the animator's start rect before the layout params
                    // switch to the temporary region.
                    folderIcon.getContainerForIconInFolder().setMorphAnimStartRect(fma.getStartRect());

                    // During the animation the item info holds the temporary region; onMorphEnd
                    // replaces it with the final span.
                    itemInfo.updateFromSpan(mContext, adjustRegion, location);

                    folderIcon.updateLayoutParams(null, adjustRegion);

                    folderIcon.setTitleAlpha(false);
                }
            }

            @Override
            public void onMorphEnd() {
                // Ends the running flag and restores the icon before the item info and layout
                // params are set to the final span with a drawable built for that span.
                folderIcon.setMorphAnimRunning(false);
                folderIcon.restoreAfterMorph();
                itemInfo.updateFromSpan(mContext, cellLayoutSpanInfo, location);
                Drawable morphDrawable = getMorphDrawable(cellLayoutSpanInfo);
                folderIcon.updateLayoutParams(morphDrawable, cellLayoutSpanInfo);

                folderIcon.refreshPreviewByType(1, false);

                folderIcon.showMorphBtn(false, "onAnimEnd");
                folderIcon.setTitleAlpha(true);
                mIsPlayingMorphAnim = false;
                // With animations disabled, a result of 1x1 sets mPendingDragMorph and asks the
                // cell layout presenter to handle the pending morph at once.
                if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    if (cellLayoutSpanInfo.endX == 1 && cellLayoutSpanInfo.endY == 1) {
                        ExploreCellLayout exploreCellLayout = getExploreCellLayout();
                        if (exploreCellLayout != null && exploreCellLayout.getPresenter() instanceof CellPresenter) {
                            mPendingDragMorph = true;
                            exploreCellLayout.getPresenter().enterEditMode();
                        }
                    }
                }

                // Both values are endX and endY joined by an asterisk, e.g. 2 and 1 give "2*1";
                // size is the new span and size_bf the saved source.
                String spanStr = String.valueOf(cellLayoutSpanInfo.endX) + "*" + String.valueOf(cellLayoutSpanInfo.endY);
                String oldSpanStr = String.valueOf(mSrcMorphCell.endX) + "*" + String.valueOf(mSrcMorphCell.endY);
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                        "097|21|2|3278", ReportParam.of("size", spanStr),
                        ReportParam.of("size_bf", oldSpanStr),
                        ReportParam.create("con_type", VCodeDataReport.getConType(getMorphItemInfo2())),
                        ReportParam.of("con_name", getMorphItemInfo2().getTitle().toString()));

                OriginFolderIcon icon = folderIcon;
                // Tells the folder's presenter to notify its layout observers once the new span is
                // in place, provided the folder exists and its presenter is an
                // OriginFolderPresenter.
                if (icon != null && icon.getOriginFolder() != null
                        && folderIcon.getOriginFolder().getPresenter() instanceof OriginFolderPresenter) {
                    ((OriginFolderPresenter) folderIcon.getOriginFolder().getPresenter()).notifyObserversOfLayout();
                }
            }
        });

        // The animator start is queued, while the visibility update runs right away in the calling
        // thread with show true.
        AppExecutors.execute(() -> postMorphDone(fma));
        updateIconVisibility(true);

        return true;
    }

    @Override
    public boolean morphTo(CellLayout2 target){
        // Uses a fixed duration of 350.
        return morphToWithDuration(target, 350);
    }

    @Override
    public boolean morphToWithDuration(CellLayout2 targetRegion, int duration){
        // Passes a spread delay of 0.
        return startMorphWithSpread(targetRegion, duration, 0.0F);
    }

    public final void updateIconVisibility(boolean show) {
        // The check uses the morph state of the source region saved in mSrcMorphCell, not the
        // current span.
        int morphState = mSrcMorphCell.getMorphState();
        // When the saved source has morph state 3, the icon is hidden for show true and shown for
        // show false. Any other state shows every click icon child and the preview whatever show
        // is.
        if (morphState == 3) {
            folderIcon.setIconVisible(!show);
        } else {
            ContainerForIconInFolder folderPreview = folderIcon.getContainerForIconInFolder();
            for (int i = 0; i < folderPreview.getChildCount(); i++) {
                View child = folderPreview.getChildAt(i);
                if (child instanceof OriginFolderClickIcon) {
                    ((OriginFolderClickIcon) child).setIconVisible(true);
                }
            }
            folderPreview.getOriginFolderPreview().setPreviewVisible(true);
        }
    }

    @Override
    public void startMorphAnimation() {
        if (!isSupportMorph()) {
            Logger.d("Launcher.OriginFolderIconPresenter", "doMorph failed, not support.");
            return;
        }

        ItemLocation location = itemInfo.getLocation();

        CellLayout2 cellLayoutSpanInfo = folderIcon.getCellAndSpan();
        TalkBackManager.getInstance().sendAnnouncement(folderIcon.getTitle() + mContext.getString(R.string.tb_icon_morph_talkback_announcement));
        if (!canRoundSpaceMorph(cellLayoutSpanInfo)) {
            Logger.d("Launcher.OriginFolderIconPresenter", "doMorph failed, is not RoundSpace");
            return;
        }

        mIsPlayingMorphAnim = true;
        mSrcMorphCell.copyFrom(cellLayoutSpanInfo);

        IconMaskParams srcMaskParams = new IconMaskParams(cellLayoutSpanInfo);
        FolderMorphAnimator fma = new FolderMorphAnimator();
        fma.setStartWidth(srcMaskParams.iconWidth);
        fma.setStartHeight(srcMaskParams.iconHeight);
        // With a pending drag morph, the MorphController region is moved to the icon's current
        // start cell before the result is queried.
        if (mPendingDragMorph) {
            Region2 lastRegion = MorphController.getInstance().getCellAndSpan();
            lastRegion.startX = cellLayoutSpanInfo.startX;
            lastRegion.startY = cellLayoutSpanInfo.startY;
        }

        int srcMorphState = cellLayoutSpanInfo.getMorphState();
        // A negative morph result skips the animation completely and clears mIsPlayingMorphAnim;
        // mSrcMorphCell has already been set above and stays set.
        int morphResult = queryMorphResult(cellLayoutSpanInfo);
        // Unlike startMorphWithSpread, the quadrant is computed from cellLayoutSpanInfo against
        // mSrcMorphCell, which at this point still hold the same region.
        int quadrant = getMorphQuadrant(cellLayoutSpanInfo, mSrcMorphCell);
        // The target state is read after queryMorphResult has looked at the span.
        int targetMorphState = cellLayoutSpanInfo.getMorphState();

        Logger.d("Launcher.OriginFolderIconPresenter", "doMorph " + getTitle() + ",srcMorphState:" + srcMorphState + ",targetMorphState:" + targetMorphState +
                ",result:" + morphResult + ",quadrant:" + quadrant);

        if (morphResult >= 0) {
            fma.setFolderIcon(folderIcon);
            fma.setStartOffset(mSrcMorphCell);
            fma.setEndOffset(cellLayoutSpanInfo);

            IconMaskParams dstMaskParams = new IconMaskParams(cellLayoutSpanInfo);
            fma.setEndWidth(dstMaskParams.iconWidth);
            fma.setEndHeight(dstMaskParams.iconHeight);
            fma.setMorphModeValue(quadrant);

            fma.setIndices(srcMorphState,
                    targetMorphState);
            //hide border drawable
            folderIcon.hideMorphBtnDirect("doMorph");

            fma.setMorphCallback(new MorphAnimView.MorphAnimListener() {
                @Override
                public void onMorphStart() {
                    if (getExploreCellLayout() != null) {
                        int dstCellX = Math.min(cellLayoutSpanInfo.startX, mSrcMorphCell.startX);
                        int dstCellY = Math.min(cellLayoutSpanInfo.startY, mSrcMorphCell.startY);

                        new CellLayout.LayoutParams(dstCellX, dstCellY, 2, 2);

                        Region2 adjustRegion = new Region2(dstCellX, dstCellY, 2, 2);

                        folderIcon.setMorphAnimRunning(true);
                        folderIcon.getContainerForIconInFolder().setMorphAnimStartRect(fma.getStartRect());
                        itemInfo.updateFromSpan(mContext, adjustRegion, location);
                        folderIcon.updateLayoutParams(null, adjustRegion);
                        folderIcon.setTitleAlpha(false);
                    }
                }

                @Override
                public void onMorphEnd() {
                    folderIcon.setMorphAnimRunning(false);
                    folderIcon.restoreAfterMorph();
                    itemInfo.updateFromSpan(mContext, cellLayoutSpanInfo, location);
                    Drawable morphDrawable = getMorphDrawable(cellLayoutSpanInfo);
                    folderIcon.updateLayoutParams(morphDrawable, cellLayoutSpanInfo);
                    folderIcon.refreshPreviewByType(1, false);
                    folderIcon.showMorphBtn(false, "doMorph");
                    folderIcon.setTitleAlpha(true);
                    mIsPlayingMorphAnim = false;
                    // mPendingDragMorph is cleared on every completed morph and set again only when
                    // animations are disabled and the result is 1x1.
                    mPendingDragMorph = false;
                    if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                        if (cellLayoutSpanInfo.endX == 1 && cellLayoutSpanInfo.endY == 1) {
                            ExploreCellLayout exploreCellLayout = getExploreCellLayout();
                            if (exploreCellLayout != null && exploreCellLayout.getPresenter() instanceof CellPresenter) {
                                mPendingDragMorph = true;
                                exploreCellLayout.getPresenter().enterEditMode();
                            }
                        }
                    }

                    String spanStr = String.valueOf(cellLayoutSpanInfo.endX) + "*" + String.valueOf(cellLayoutSpanInfo.endY);
                    String oldSpanStr = String.valueOf(mSrcMorphCell.endX) + "*" + String.valueOf(mSrcMorphCell.endY);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                            "097|21|2|3278", ReportParam.of("size", spanStr),
                            ReportParam.of("size_bf", oldSpanStr),
                            ReportParam.create("con_type", VCodeDataReport.getConType(getMorphItemInfo2())),
                            ReportParam.of("con_name", getMorphItemInfo2().getTitle().toString()));

                    OriginFolderIcon icon = folderIcon;
                    if (icon != null && icon.getOriginFolder() != null
                            && folderIcon.getOriginFolder().getPresenter() instanceof OriginFolderPresenter) {
                        ((OriginFolderPresenter) folderIcon.getOriginFolder().getPresenter()).notifyObserversOfLayout();
                    }
                }
            });

            // The 250 delay is applied by AppExecutors.schedule; postMorphEnd then refreshes the
            // preview and posts the animator start to the icon.
            AppExecutors.schedule(() -> postMorphEnd(fma), 250);

            // Passes false, so a source in morph state 3 keeps its icon visible on this path.
            updateIconVisibility(false);
        } else {
            // No animator is configured, and the running flag is cleared at once.
            mIsPlayingMorphAnim = false;
        }
    }

    @Override
    public Drawable getFolderMorphDrawable(CellLayout2 cellLayoutSpanInfo) {
        Bitmap defaultRoundSpaceIcon = FolderIconUtilities.getExploreFolderIconWithColor(cellLayoutSpanInfo,
                folderIcon.getFolderColorIndex(),
                ThemeUtils.getIconRadiusSetting(),
                ThemeUtils.getCurrentThemeStyle(),
                LayoutMetrics.currentLayoutType(),
                ThemeUtils.getIconSizeSetting(),
                folderIcon.getTitle(),
                getInfo().getOrderIndex(),
                LauncherEnvironmentManager.getInstance().isNightMode());
        return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), defaultRoundSpaceIcon);
    }

    @Override
    public Drawable getMorphDrawable(CellLayout2 cellLayoutSpanInfo) {
        Bitmap defaultRoundSpaceIcon = FolderIconUtilities.getExploreFolderIconDefault(cellLayoutSpanInfo,
                getFolderIcon().getFolderColorIndex(),
                ThemeUtils.getIconRadiusSetting(),
                ThemeUtils.getCurrentThemeStyle(),
                LayoutMetrics.currentLayoutType(),
                ThemeUtils.getIconSizeSetting(),
                getTitle(),
                getItemContainer());
        return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), defaultRoundSpaceIcon);
    }
}
