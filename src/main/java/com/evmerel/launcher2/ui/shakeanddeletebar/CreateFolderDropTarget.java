/*
 * Implements a bottom-bar drop target that takes a multi-item drag and turns the dragged items
 * into a new folder on the current workspace screen. `acceptsDrop` decides whether a drop is
 * allowed, checking the launcher state, the bar's visibility, the item count and free space.
 * `onDrop` then animates each accepted drag view onto this view and, when the first of those
 * animations ends, calls `createFolderFromList`. That method picks `createOriginFolder` or
 * `createFolder` based on the environment flag. Both builders free the items' grid cells, find a
 * free cell, place a folder icon with `workspace.acceptDrop` and move the items into it, either
 * through `DragView` animations or directly. Afterwards they refresh the source folders collected
 * in `pickedFolders` and disable this target. The background drawable's alpha is shared state that
 * `onDragStart2`, `onDragExit` and `setEnabledWithAnimation` each overwrite.
 */
package com.evmerel.launcher2.ui.shakeanddeletebar;

import app.launcher.contract.LauncherPanel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.drag.DragView;
import app.drag.DropTarget;

import folder.OriginFolderParams;
import app.grid.CellLayout2;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import app.launcher.MultiPickManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.layout.LayoutMetrics;
import foldername.FolderNameManager;
import app.nightmode.NightModeHelper;
import app.suggest.util.OblaLinUtils;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.workspace.CellPresenter;
import app.workspace.FolderPagedViewPresenter;
import app.workspace.FolderPresenter;
import app.workspace.IconPresenter;
import workspace.WorkspacePresenter;
import dispatch.ReportParam;
import icon.ColorUtils;
import log2.Logger;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ChangeSVGColor;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.ContainerForIconInFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CreateFolderDropTarget extends TextView implements DropTarget, DragController.DragListener,
        View.OnClickListener {
    private static final String TAG = "Launcher.CreateFolderDropTarget";
    /**
     * Built by `getBgColorAndDrawable` and `mutate()`d there, so the alpha changes made here
     * affect only this copy of the drawable. `onDragStart2`, `onDragExit` and the non-animated
     * branch of `setEnabledWithAnimation` dereference it without a null check, so it must exist
     * before any of them runs.
     */
    public Drawable mBackgroundDrawable;
    /**
     * 创建文件夹drop时置true
     */
    public boolean mIsCreateFromDrop;
    /**
     * These alphas are fractions from 0 to 1 and are multiplied by 255 before `setAlpha`.
     * `getBgColorAndDrawable` overwrites all three, and afterwards `mDisabledAlpha` is always half
     * of `mNormalAlpha`.
     */
    public float mNormalAlpha = 0.2f;
    public float mDisabledAlpha = 0.1f;
    public float mPressedAlpha = 0.4f;
    /**
     * Holds a drawable alpha from 0 to 255 that `onDragStart2` saves and `onDragExit` writes back.
     * Until the first `onDragStart2` it stays 0.
     */
    public int mSavedAlpha = 0;
    /**
     * Holds the most recent enable/disable fade so that `cancelStatusAnimation` can stop it before
     * a new state is applied.
     */
    public ValueAnimator mUpdateStatusAnim;
    /**
     * `mEaseInterpolator` and `mEaseOutInterpolator` use identical control points, so they produce
     * the same curve.
     */
    @SuppressLint("NewApi")
    public static final PathInterpolator mEaseInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    @SuppressLint("NewApi")
    public static final PathInterpolator mEaseOutInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Uses a symmetric cubic curve. It drives the status fade through `getEaseInOutInterpolator`
     * and is also passed to the drop animations.
     */
    @SuppressLint("NewApi")
    public static final PathInterpolator mEaseInOutInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
    /**
     * Lists the folders that lost items during a create, with each folder stored once thanks to a
     * `contains` check. `refreshPickedFolders` and `deleteInfoFromFolder` walk this list. It is
     * cleared at the start of each animated create and at the start of `deleteInfoFromFolder`.
     */
    public List<LauncherPanel> pickedFolders = new ArrayList<>();
    /**
     * Only this two-argument constructor builds the background. Code that calls the three-argument
     * constructor directly has no drawable until `getBgDrawable` runs.
     */
    public CreateFolderDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        //判断背景色并实例化背景图
        getBgColorAndDrawable();
    }

    /**
     * Returns the mEaseInOutInterpolator Interpolator
     */
    public static PathInterpolator getEaseInOutInterpolator() {
        return mEaseInOutInterpolator;
    }

    /**
     * Returns the mBackgroundDrawable
     */
    public static Drawable getBackgroundDrawable(CreateFolderDropTarget mCreateFolderDropTarget) {
        return mCreateFolderDropTarget.mBackgroundDrawable;
    }

    public CreateFolderDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] locInParent) {
        // Maps this view's position into the given parent's coordinates through `RegionPointUtil`,
        // filling the two-element array.
        RegionPointUtil.toParentCoordinates(this, parent, locInParent);
    }

    @Override
    public void getHitRect2(Rect outRect) {
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(this, dragLayer, outRect);
            int leftOffset = LauncherEnvironmentManager.getInstance().getPageGapSize() >> 2;
            outRect.set(outRect.left - leftOffset,
                    outRect.top,
                    outRect.right + leftOffset,
                    outRect.bottom + leftOffset);
        }
    }

    /**
     * Chooses a scale in three steps. In any of the five menu states it uses the workspace
     * presenter's scale, or 0.8 when the workspace or its presenter is missing. Otherwise it uses
     * 0.7 when the launcher reports a scaled layout, and 1.0 in every other case.
     */
    private float getLayoutScaleFactor() {
        Launcher launcher = Launcher.getInstance();
        float scaleFactor;
        if (null != launcher && (Launcher.LauncherState.MENU == launcher.getState()
                || Launcher.LauncherState.MENU_HAND == launcher.getState()
                || Launcher.LauncherState.MENU_DRAG == launcher.getState()
                || Launcher.LauncherState.MENU_FOLDER == launcher.getState()
                || Launcher.LauncherState.MENU_FOLDER_DRAG == launcher.getState())) {
            scaleFactor = (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                    && Launcher.getInstance().getWorkspace().getPresenter() != null)
                    ? Launcher.getInstance().getWorkspace().getPresenter().getScale() : 0.8F;
        } else if (launcher.isScaledLayout()) {
            scaleFactor = 0.7F;
        } else {
            scaleFactor = 1.0F;
        }
        return scaleFactor;
    }

    /**
     * touch工具栏上创建文件夹
     */
    private void createFolderFromList(ArrayList<ItemInfo2> itemInfos) {
        mIsCreateFromDrop = true;
        if (LauncherEnvironmentManager.getInstance().useOriginFolder()) {
            createOriginFolder(itemInfos, false);
        } else {
            createFolder(itemInfos, false);
        }
    }

    /**
     * Builds a non-origin folder from the selected items on the current screen. If no cell is free
     * it restores shortcut occupancy and shows a toast instead. The list is reordered in place:
     * the first item found on the current screen is moved to index 0.
     */
    public void createFolder(List<ItemInfo2> itemInfos, boolean isAnim) {
        Logger.debug(TAG, "createFolder isAnim: " + isAnim + ",itemInfos:" + itemInfos.size());
        Workspace workspace = Launcher.getInstance().getWorkspace();
        WorkspacePresenter workspacePresenter = (WorkspacePresenter) workspace.getPresenter();
        // 将itemInfos全部从桌面删除,itemInfos中元素为选中的元素
        for (int i = 0; i < itemInfos.size(); i++) {
            ItemInfo2 itemInfo = itemInfos.get(i);
            View view;
            if (itemInfo instanceof LauncherAppWidgetInfo) {
                view = ((LauncherAppWidgetInfo) itemInfo).getHostView();
                ((LauncherAppWidgetHostView) view).setInFolder(true);
            } else if (itemInfo instanceof LauncherActivityViewInfo) {
                ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) ((LauncherActivityViewInfo)
                        itemInfo).getItemView();
                if (presenter != null) {
                    view = presenter.getContainer();
                } else {
                    view = null;
                }
            } else {
                view = itemInfo.getItemIcon();
            }
            CellLayout parent = LauncherUtilities.findParentOfType(view, CellLayout.class);
            if (null != parent) {
                parent.clearCellOccupied(view);
            }
        }
        // Creates the new folder model with the container value -100, which is the same value
        // later passed to `acceptDrop`. Items carrying an order index of -100 are treated as lying
        // directly on the workspace.
        FolderInfo folderInfo = new FolderInfo();
        ItemLocation location = folderInfo.getLocation();
        location.setContainer(-100L);
        // `TextUtils.isEmpty` treats a null name the same as an empty one, so either result falls
        // back to the string resource.
        String name = FolderNameManager.generateFolderTitleFromList(itemInfos);
        folderInfo.setTitle2(TextUtils.isEmpty(name) ? (String) LauncherApplication.getInstance().getText(2131886543)
                : name);
        // 在工作区找一个可用位置并添加到工作区，默认为当前屏幕
        boolean availableCell = workspacePresenter.findAvailableCell(location,
                0,
                workspace.getCurrentPage(),
                workspace.getCurrentPage());
        Logger.debug(TAG, "createFolder availableCell: " + availableCell);
        if (availableCell) {
            final FolderIcon folderIcon = (FolderIcon) IconFactory.createDefaultFolderIcon(folderInfo);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|130",
                    ReportParam.of("from", 1));

            // If the screen is full, a fresh screen is prepared and the folder's location is moved
            // to it. Later calls read `getCurrentScreen()` again, so they see whatever screen is
            // current after this step.
            if (workspace.isScreenFull(workspace.getCurrentScreen().getScreenId())) {
                // 生成一张新桌面，并添加到数据层
                workspace.prepareNewScreen();
                location.setScreen(workspace.getCurrentScreen().getScreenId());
            }
            // Picks the first selected item on the current screen. That item supplies the folder's
            // cell, and it is the item drawn with the folder's preview bitmap.
            ItemInfo2 firstInfo = null;
            for (int x = 0; x < itemInfos.size(); x++) {
                ItemInfo2 itemInfo = itemInfos.get(x);
                if (workspace.getCurrentScreen().getScreenId() == itemInfo.getScreenId()) {
                    firstInfo = itemInfo;
                    break;
                }
            }
            if (null != folderIcon.getFolder() && null != folderIcon.getFolder()
                    .getFolderInfo() && firstInfo != null) {
                folderIcon.getFolder().getFolderInfo().setCellX(firstInfo.getAttributeType());
                folderIcon.getFolder().getFolderInfo().setCellY(firstInfo.getPriority());
                int spanX = firstInfo.getSpanX();
                int spanY = firstInfo.getSpanY();
                // A non-animated create always gives the folder a 1×1 span, while an animated
                // create copies the first item's span.
                if (!isAnim) {
                    spanX = 1;
                    spanY = 1;
                }
                folderIcon.getFolder().getFolderInfo().setSpanX(spanX);
                folderIcon.getFolder().getFolderInfo().setSpanY(spanY);
            }
            // Removes the item and re-inserts it at index 0, which keeps the relative order of the
            // other items. For example, [A on screen 2, B on the current screen, C] becomes [B, A,
            // C].
            if (firstInfo != null) {
                itemInfos.remove(firstInfo);
                itemInfos.add(0, firstInfo);
            }
            // Announces only when at least two items exist. The format receives the first title,
            // the item count, the second title and the folder title, in that order.
            if (itemInfos.size() > 1) {
                String msg = String.format(getContext().getString(2131887301),
                        // 拖动的第一个应用
                        itemInfos.get(0).getTitle(),
                        // 拖动的个数
                        itemInfos.size(),
                        // 拖动的第二个应用
                        itemInfos.get(1) != null ? itemInfos.get(1).getTitle() : "",
                        folderInfo.getTitle());
                TalkBackManager.getInstance().sendAnnouncement(msg);
            }
            // The spans default to 1×1 when the folder has no info. Otherwise they are the values
            // set from the first item above.
            int finalSpanX = 1;
            int finalSpanY = 1;
            ItemInfo2 folderItemInfo = folderIcon.getFolder().getFolderInfo();
            if (null != folderItemInfo) {
                finalSpanX = folderItemInfo.getSpanX();
                finalSpanY = folderItemInfo.getSpanY();
            }
            Bitmap previewBitmap = null;
            final Rect dragTargetRect = new Rect();
            float targetScale = 1.0f;
            CellLayout cellLayout = workspace.getScreenLayout(workspace.getCurrentScreen().getScreenId());
            // 生成拖拽时跟手指移动的预览图
            if ((null != cellLayout) && isAnim) {
                final View folderView = cellLayout.getViewAt(folderIcon.getCellX(), folderIcon.getCellY());
                Logger.debug(TAG, "createFolder folder view: " + folderView);
                if (null == folderView) {
                    isAnim = false;
                } else {
                    if (firstInfo != null) {
                        Canvas canvas = new Canvas();
                        previewBitmap = new DragPreviewProvider(folderView,
                                false).createDragBitmap(canvas,
                                firstInfo.isPicked());
                    }
                    final int[] coords = new int[2];
                    // `computeLocationInLayerWithScale` fills `coords` and returns the scale, and
                    // the rectangle size is the measured size times that scale. For example, a
                    // 100×120 view at (40, 300) with scale 0.8 gives the rect (40, 300, 120, 396).
                    targetScale = Launcher.getInstance().getDragLayer().computeLocationInLayerWithScale(folderView,
                            coords);
                    dragTargetRect.set(coords[0], coords[1],
                            (int) (coords[0] + folderView.getMeasuredWidth() * targetScale),
                            (int) (coords[1] + folderView.getMeasuredHeight() * targetScale));
                }
            }
            // 将文件夹acceptDrop到工作区
            ItemInfo2 anInfo = folderInfo;
            // Places the folder icon on the workspace before any item is added, so both branches
            // below add items to a folder that is already placed.
            workspace.acceptDrop(folderIcon, -100L,
                    workspace.getCurrentScreen().getScreenId(),
                    folderIcon.getCellX(),
                    folderIcon.getCellY(),
                    finalSpanX,
                    finalSpanY, true);
            // From here on, `anInfo` is the folder's own info, used for logging, and its presenter
            // is marked as dragging.
            if ((null != folderIcon.getFolder()) && null != folderIcon.getFolder().getFolderInfo()) {
                anInfo = folderIcon.getFolder().getFolderInfo();
                anInfo.addItem(LauncherApplication.getInstance());
                if (anInfo.getItemView() instanceof IconPresenter) {
                    ((IconPresenter) anInfo.getItemView()).setDragging(true);
                }
            }
            TalkBackManager.postFocusAndRun(folderIcon, TalkBackManager.DELAY_LONG_MS, null);
            // Animated branch. Each item gets a floating `DragView` that starts where the item
            // currently sits and flies over 350 ms into `dragTargetRect` at `targetScale`.
            if (isAnim) {
                pickedFolders.clear();
                // Records temporary cells for items that come from folders, together with the sole
                // item of each of those folders.
                collectFolderInfos(itemInfos);
                ItemInfo2 firstInfoOfContents = null;
                // 添加itemInfos中的元素到工作区，每次addItem会根据情况播放动画
                for (int j = 0; j < itemInfos.size(); j++) {
                    Canvas c = new Canvas();
                    float startScale = 1.0f;
                    ItemInfo2 itemInfo = itemInfos.get(j);
                    if (null == firstInfoOfContents) {
                        firstInfoOfContents = itemInfo;
                    }
                    View previewItemIcon;
                    if (itemInfo instanceof LauncherAppWidgetInfo) {
                        previewItemIcon = ((LauncherAppWidgetInfo) itemInfo).getHostView();
                    } else if (itemInfo instanceof LauncherActivityViewInfo) {
                        ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) ((LauncherActivityViewInfo)
                                itemInfo).getItemView();
                        if (presenter != null) {
                            previewItemIcon = presenter.getContainer();
                        } else {
                            previewItemIcon = null;
                        }
                    } else {
                        previewItemIcon = itemInfo.getItemIcon();
                    }
                    ItemIcon iconView = itemInfo.getItemIcon();
                    Logger.debug(TAG,
                            "createFolder from Bottom button: :itemInfo:"
                                    + itemInfo + ":folderInfo:"
                                    + anInfo + ":itemIcon:"
                                    + iconView + ":getLayoutParams:"
                                    + previewItemIcon.getLayoutParams());
                    DragPreviewProvider previewProvider =
                            new DragPreviewProvider(previewItemIcon, false);
                    final int[] itemPos = new int[2];
                    // An order index of -100 means the item starts from its own on-screen view, or
                    // from the target rect corner when that view has no parent. An index of 0 or
                    // more means it starts from its preview slot in the open folder. Any other
                    // index leaves the start at (0, 0) with scale 1.
                    if (itemInfo.getOrderIndex() == -100L) {
                        if (previewItemIcon.getParent() == null) {
                            itemPos[0] = dragTargetRect.left;
                            itemPos[1] = dragTargetRect.top;
                        } else {
                            startScale = previewProvider.computeScale(itemPos);
                        }
                    } else if (itemInfo.getOrderIndex() >= 0L) {
                        startScale = getFolderItemPos(itemPos, MultiPickManager.getInstance().findOpenFolderContainer
                                (itemInfo), itemInfo);
                    }
                    // Only the item at index 0 reuses the folder preview bitmap, and only when
                    // that bitmap was created. Every other item draws its own preview.
                    Bitmap itemPreview = previewBitmap != null && j == 0 ? previewBitmap : previewProvider
                            .createDragBitmap(c, itemInfo.isPicked());
                    // `hasNext` is true only on the last iteration. With three items it is false,
                    // false, then true.
                    boolean hasNext = j == itemInfos.size() - 1;
                    // 先从原folder中将其删除
                    removeItemFromFolder(itemInfo, previewItemIcon);
                    DragView dragView = new DragView(Launcher.getInstance(), itemPreview,
                            startScale, 0, 0);
                    dragView.addToLayout(itemPos[0], itemPos[1]);
                    folderIcon.animateItemToFolderWithCreate(itemInfo, dragView, dragTargetRect, targetScale, 0, null,
                            null,
                            350,
                            null, hasNext, false);
                }
                // Refreshes the source folders once, after every item has been removed from them.
                refreshPickedFolders();
                // The anchor is the item at index 0, which is the reordered first item when one
                // was found on the current screen.
                if (null != firstInfoOfContents && null != folderIcon.getFolder() && null != folderIcon.getFolder()
                        .getFolderPagedView() && null != folderIcon.getFolder().getFolderPagedView().getPresenter()) {
                    ((FolderPagedViewPresenter) folderIcon.getFolder().getFolderPagedView().getPresenter())
                            .setAnchorItem(firstInfoOfContents);
                }
            } else {
                // Non-animated branch. `deleteInfoFromFolder` clears `pickedFolders` and pulls
                // every item out of its source folder in one pass before any `addItem` runs.
                deleteInfoFromFolder(itemInfos);
                ItemInfo2 firstInfoOfContents = null;
                //桌面生成文件夹，更新cellLayout的position
                for (int j = 0; j < itemInfos.size(); j++) {
                    ItemInfo2 itemInfo = itemInfos.get(j);
                    if (null == firstInfoOfContents) {
                        firstInfoOfContents = itemInfo;
                    }
                    // 没有动画，直接执行addItem
                    folderIcon.addItem(itemInfo, true);
                }
                if (null != firstInfoOfContents && null != folderIcon.getFolder() && null != folderIcon.getFolder()
                        .getFolderPagedView() && null != folderIcon.getFolder().getFolderPagedView().getPresenter()) {
                    ((FolderPagedViewPresenter) folderIcon.getFolder().getFolderPagedView().getPresenter())
                            .setAnchorItem(firstInfoOfContents);
                }
                folderIcon.refreshPreview();
                // With the new folder style, every workspace page whose presenter is a
                // `CellPresenter` refreshes its state after the folder is filled.
                if (LauncherEnvironmentManager.getInstance().isNewFolderStyle() && Launcher.getInstance() != null
                        && null != Launcher.getInstance().getWorkspace()) {
                    int pageCount = Launcher.getInstance().getWorkspace().getPageCount();
                    for (int i = 0; i < pageCount; i++) {
                        CellLayout cellLayoutView = (CellLayout) (Launcher.getInstance().getWorkspace().getChildAt(i));
                        if (null != cellLayoutView && cellLayoutView.getPresenter() instanceof CellPresenter) {
                            ((CellPresenter) cellLayoutView.getPresenter()).refreshState();
                        }
                    }
                }
            }
            // After either branch, the folder icon runs its create animation, this target switches
            // to disabled without a fade, and the multi-pick selection is cleared.
            refreshFolderIcon(folderIcon, isAnim);
            // 重新设置背景
            setEnabledWithAnimation(false, false);
            MultiPickManager.getInstance().clearPickedItems(false);
        } else {
            // No free cell was found. Only `ShortcutIcon` items get their cells re-occupied; any
            // other item's cell stays cleared by the first loop.
            for (int x = 0; x < itemInfos.size(); x++) {
                ItemInfo2 itemView = itemInfos.get(x);
                if (itemView.getItemIcon() instanceof ShortcutIcon) {
                    ShortcutIcon shortcutIconView = (ShortcutIcon) itemView.getItemIcon();
                    CellLayout cellLayout = workspace.getCellLayoutOf(shortcutIconView);
                    if (cellLayout != null) {
                        cellLayout.setOccupiedCell(shortcutIconView);
                    }
                }
            }
            ToastUtil.showToast(Launcher.getInstance(), 2131886534);
        }
        // The flag is reset on both the success and the failure path.
        mIsCreateFromDrop = false;
    }

    /**
     * 生成一个新文件夹
     *
     * @param itemInfos 需要加到文件夹中的元素
     * @param isAnim    创建文件夹是否需要动画
     */
    public void createOriginFolder(List<ItemInfo2> itemInfos, boolean isAnim) {
        Logger.debug(TAG, "createOriginFolder isAnim: " + isAnim + ",itemInfos:" + itemInfos.size());
        Workspace workspace = Launcher.getInstance().getWorkspace();
        WorkspacePresenter workspacePresenter = (WorkspacePresenter) workspace.getPresenter();
        // Warns about drop-only items only for animated calls. The creation still goes ahead
        // afterwards.
        if (isAnim && itemInfos.stream().anyMatch(ItemInfo2::isDropOnly)) {
            ToastUtil.showToast(Launcher.getInstance(), 2131886547);
        }
        // 将itemInfos全部从桌面删除,itemInfos中元素为选中的元素
        for (int i = 0; i < itemInfos.size(); i++) {
            ItemInfo2 itemInfo = itemInfos.get(i);
            // Skipped kinds keep their grid cells occupied, since only icons are freed here.
            if (itemInfo instanceof LauncherAppWidgetInfo || itemInfo instanceof LauncherActivityViewInfo ||
                    itemInfo instanceof ComponentGroupInfo) {
                continue;
            }
            ItemIcon itemIcon = itemInfo.getItemIcon();
            CellLayout parent = LauncherUtilities.findParentOfType(itemIcon, CellLayout.class);
            if (null != parent) {
                parent.clearCellOccupied(itemIcon);
            }
        }
        FolderInfo folderInfo = new FolderInfo();
        ItemLocation location = folderInfo.getLocation();
        location.setContainer(-100L);
        String name = FolderNameManager.generateFolderTitleFromList(itemInfos);
        folderInfo.setTitle2(TextUtils.isEmpty(name) ? (String) LauncherApplication.getInstance().getText(2131886543)
                : name);
        // 在工作区找一个可用位置并添加到工作区，默认为当前屏幕
        boolean availableCell = workspacePresenter.findAvailableCell(location,
                0,
                workspace.getCurrentPage(),
                workspace.getCurrentPage());
        Logger.debug(TAG, "createOriginFolder availableCell: " + availableCell);
        if (availableCell) {
            final OriginFolderIcon folderIcon = (OriginFolderIcon) IconFactory.createDefaultOriginFolderIcon(folderInfo);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|130",
                    ReportParam.of("from", 1));
            if (workspace.isScreenFull(workspace.getCurrentScreen().getScreenId())) {
                // 生成一张新桌面，并添加到数据层
                workspace.prepareNewScreen();
                location.setScreen(workspace.getCurrentScreen().getScreenId());
            }
            ItemInfo2 itemInfo = null;
            for (int i = 0; i < itemInfos.size(); i++) {
                ItemInfo2 itemInfo2 = itemInfos.get(i);
                if (itemInfo2 instanceof LauncherAppWidgetInfo || itemInfo2 instanceof LauncherActivityViewInfo || itemInfo2 instanceof ComponentGroupInfo) {
                    continue;
                }

                // For every non-skipped item on any screen, a cloned location with a 1×1 span is
                // written to the model through `updateLocationInModel`.
                long screenId = itemInfo2.getScreenId();
                long screenId1 = workspace.getCurrentScreen().getScreenId();
                ItemLocation locationB = itemInfo2.getLocation().clone();
                locationB.setSpan(1, 1); // 元素在文件夹是1 * 1
                itemInfo2.updateLocationInModel(this.getContext(), locationB);
                // The first non-skipped item on the current screen sets the folder's cell and
                // span. Later matches on the same screen only receive the span update above.
                if (screenId == screenId1) {
                    if (itemInfo == null) {
                        itemInfo = itemInfo2;
                        if (null != folderIcon.getOriginFolder() && null != folderIcon.getOriginFolder()
                                .getFolderInfo()) {
                            folderIcon.getOriginFolder().getFolderInfo().setCellX(itemInfo.getAttributeType());
                            folderIcon.getOriginFolder().getFolderInfo().setCellY(itemInfo.getPriority());
                            int spanX = itemInfo.getSpanX();
                            int spanY = itemInfo.getSpanY();
                            if (!isAnim) {
                                spanX = 1;
                                spanY = 1;
                            }
                            folderIcon.getOriginFolder().getFolderInfo().setSpanX(spanX);
                            folderIcon.getOriginFolder().getFolderInfo().setSpanY(spanY);
                        }
                    }
                }
            }
            // Moves that item to the front, as in `createFolder`, so it is announced first and
            // draws the folder preview bitmap.
            if (itemInfo != null) {
                itemInfos.remove(itemInfo);
                itemInfos.add(0, itemInfo);
            }
            if (itemInfos.size() > 1) {
                String msg = String.format(getContext().getString(2131887301),
                        // 拖动的第一个应用
                        itemInfos.get(0).getTitle(),
                        // 拖动的个数
                        itemInfos.size(),
                        // 拖动的第二个应用
                        itemInfos.get(1) != null ? itemInfos.get(1).getTitle() : "",
                        folderInfo.getTitle());
                TalkBackManager.getInstance().sendAnnouncement(msg);
            }
            int finalSpanX = 1;
            int finalSpanY = 1;
            ItemInfo2 folderItemInfo = folderIcon.getOriginFolder().getFolderInfo();
            if (null != folderItemInfo) {
                finalSpanX = folderItemInfo.getSpanX();
                finalSpanY = folderItemInfo.getSpanY();
            }
            Bitmap previewBitmap = null;
            final Rect dragTargetRect = new Rect();
            float targetScale = 1.0f;
            CellLayout cellLayout = workspace.getScreenLayout(workspace.getCurrentScreen().getScreenId());
            // 生成拖拽时跟手指移动的预览图
            if ((null != cellLayout) && isAnim) {
                // As in `createFolder`, a missing view at the folder's cell turns this into a
                // non-animated create.
                final View folderView = cellLayout.getViewAt(folderIcon.getCellX(), folderIcon.getCellY());
                Logger.debug(TAG, "createFolder folder view: " + folderView);
                if (null == folderView) {
                    isAnim = false;
                } else {
                    if (itemInfo != null) {
                        Canvas canvas = new Canvas();
                        previewBitmap = new DragPreviewProvider(folderView,
                                false).createDragBitmap(canvas,
                                itemInfo.isPicked());
                    }
                    final int[] coords = new int[2];
                    targetScale = Launcher.getInstance().getDragLayer().computeLocationInLayerWithScale(folderView,
                            coords);
                    dragTargetRect.set(coords[0], coords[1],
                            (int) (coords[0] + folderView.getMeasuredWidth() * targetScale),
                            (int) (coords[1] + folderView.getMeasuredHeight() * targetScale));
                }
            }
            // 将文件夹acceptDrop到工作区
            ItemInfo2 anInfo = folderInfo;
            workspace.acceptDrop(folderIcon, -100L,
                    workspace.getCurrentScreen().getScreenId(),
                    folderIcon.getCellX(),
                    folderIcon.getCellY(),
                    finalSpanX,
                    finalSpanY, true);
            if ((null != folderIcon.getOriginFolder()) && null != folderIcon.getOriginFolder().getFolderInfo()) {
                anInfo = folderIcon.getOriginFolder().getFolderInfo();
                anInfo.addItem(LauncherApplication.getInstance());
                if (anInfo.getItemView() instanceof IconPresenter) {
                    ((IconPresenter) anInfo.getItemView()).setDragging(true);
                }
            }
            TalkBackManager.postFocusAndRun(folderIcon, TalkBackManager.DELAY_LONG_MS, null);
            if (isAnim) {
                pickedFolders.clear();
                collectFolderInfos(itemInfos);
                // Scans from the end for the last movable, non-null item. For [A movable, B
                // movable, W not movable], `lastIndex` is 1, so B's animation is the one flagged
                // as last. If nothing is movable, `lastIndex` stays -1 and no animation gets the
                // flag.
                int lastIndex = -1;
                for (int i = itemInfos.size() - 1; i >= 0; i--) {
                    if (itemInfos.get(i) != null && itemInfos.get(i).isMovable()) {
                        lastIndex = i;
                        break;
                    }
                }

                // 提前计算文件夹内元素的缩放和位置
                Map<ItemInfo2, Float> scaleMap = new HashMap<>();
                Map<ItemInfo2, List<Integer>> locationMap = new HashMap<>();
                for (int j = 0; j < itemInfos.size(); j++) {
                    ItemInfo2 itemInfo2 = itemInfos.get(j);
                    if (itemInfo2.getOrderIndex() >= 0L) {
                        LauncherPanel container = MultiPickManager.getInstance().findOpenFolderContainer(itemInfo2);
                        int[] itemPos = new int[2];
                        scaleMap.put(itemInfo2, getOriginFolderItemPos(itemPos, container, itemInfo2));
                        locationMap.put(itemInfo2, Arrays.asList(itemPos[0], itemPos[1]));
                    }
                }
                // 添加itemInfos中的元素到工作区，每次addItem会根据情况播放动画
                ItemInfo2 firstInfoOfContents = null;
                // Same flight as in `createFolder`, but folder items take the scale and position
                // precomputed above and animate with `animateItemIntoFolder`.
                for (int j = 0; j < itemInfos.size(); j++) {
                    Canvas canvas = new Canvas();
                    ItemInfo2 itemInfo2 = itemInfos.get(j);
                    if (null == firstInfoOfContents) {
                        firstInfoOfContents = itemInfo2;
                    }
                    // 非Widget的元素才可以拖动到文件夹
                    if (itemInfo2 instanceof LauncherAppWidgetInfo || itemInfo2 instanceof LauncherActivityViewInfo
                            || itemInfo2 instanceof ComponentGroupInfo) {
                        continue;
                    }
                    float startScale = 1.0f;
                    View previewItemIcon = itemInfo2.getItemIcon();
                    ItemIcon iconView = itemInfo2.getItemIcon();
                    Logger.debug(TAG,
                            "createOriginFolder from Bottom button: :itemInfo:"
                                    + itemInfo2 + ":folderInfo:"
                                    + anInfo + ":itemIcon:"
                                    + iconView + ":getLayoutParams:"
                                    + previewItemIcon.getLayoutParams());
                    DragPreviewProvider previewProvider = new DragPreviewProvider(previewItemIcon,
                            false);
                    final int[] itemPos = new int[2];
                    if (itemInfo2.getOrderIndex() == -100L) {
                        if (previewItemIcon.getParent() == null) {
                            itemPos[0] = dragTargetRect.left;
                            itemPos[1] = dragTargetRect.top;
                        } else {
                            startScale = previewProvider.computeScale(itemPos);
                        }
                    } else if (itemInfo2.getOrderIndex() >= 0L) {
                        // When no entry was stored for the item, the scale falls back to 1 and the
                        // position to a fixed default.
                        Float savedScale = scaleMap.get(itemInfo2);
                        startScale = savedScale != null ? savedScale : 1.0f;
                        List<Integer> locList = locationMap.get(itemInfo2);
                        itemPos[0] = locList != null ? locList.get(0) : 0;
                        itemPos[1] = locList != null ? locList.get(1) : 1;
                    }
                    Bitmap itemPreview = previewBitmap != null && j == 0 ? previewBitmap : previewProvider.createDragBitmap(canvas, itemInfo2.isPicked());
                    // 先从原folder中将其删除
                    removeItemFromFolder(itemInfo2, previewItemIcon);

                    DragView dragView = new DragView(Launcher.getInstance(), itemPreview,
                            startScale, 0, 0);
                    dragView.addToLayout(itemPos[0], itemPos[1]);
                    folderIcon.animateItemIntoFolder(itemInfo2, dragView, dragTargetRect, targetScale, 0, null, null,
                            350,
                            null, j == lastIndex, false);
                }
                refreshPickedFolders();
            } else {
                // Non-animated branch. Source folders are emptied first, then every non-skipped
                // item is added directly, and the preview is redrawn with type 0.
                deleteInfoFromFolder(itemInfos);
                ItemInfo2 firstInfoOfContents = null;
                //桌面生成文件夹，更新cellLayout的position
                for (int j = 0; j < itemInfos.size(); j++) {
                    ItemInfo2 itemInfo2 = itemInfos.get(j);
                    // 非Widget的元素才可以拖动到文件夹
                    if (itemInfo2 instanceof LauncherAppWidgetInfo || itemInfo2 instanceof LauncherActivityViewInfo
                            || itemInfo2 instanceof ComponentGroupInfo) {
                        continue;
                    }
                    if (null == firstInfoOfContents) {
                        firstInfoOfContents = itemInfo2;
                    }
                    // 没有动画，直接执行addItem
                    folderIcon.addItem(itemInfo2, true);
                }
                if (null != firstInfoOfContents && null != folderIcon.getOriginFolder() && null != folderIcon.getOriginFolder()
                        .getOriginFolderPagedView()) {
                    folderIcon.getOriginFolder().getOriginFolderPagedView().getPresenter();
                }
                folderIcon.refreshPreviewByType(0, false);
                if (LauncherEnvironmentManager.getInstance().isNewFolderStyle() && Launcher.getInstance() != null
                        && null != Launcher.getInstance().getWorkspace()) {
                    int pageCount = Launcher.getInstance().getWorkspace().getPageCount();
                    for (int i = 0; i < pageCount; i++) {
                        CellLayout cellLayoutView = (CellLayout) (Launcher.getInstance().getWorkspace().getChildAt(i));
                        if (null != cellLayoutView && cellLayoutView.getPresenter() instanceof CellPresenter) {
                            ((CellPresenter) cellLayoutView.getPresenter()).refreshState();
                        }
                    }
                }
            }
            // Sets the origin icon's morph button markers according to whether the create was
            // animated, then disables this target and clears the selection as in `createFolder`.
            refreshOriginFolderIcon(folderIcon, isAnim);
            // 重新设置背景
            setEnabledWithAnimation(false, false);
            MultiPickManager.getInstance().clearPickedItems(false);
        } else {
            ToastUtil.showToast(Launcher.getInstance(), 2131886534);
        }
        mIsCreateFromDrop = false;
    }

    public void getLocationOnParent(ViewParent parent, int[] location) {

    }

    @Override
    public void onDragStart(DragObject dragObject) {

    }

    /**
     * Remove an item from the folder.
     */
    public void removeItemFromFolder(final ItemInfo2 itemInfo, View previewItemIcon) {
        LauncherPanel folder = MultiPickManager.getInstance().findOpenFolderContainer(itemInfo);
        if (null != folder) {
            if (!pickedFolders.contains(folder)) {
                pickedFolders.add(folder);
            }
            View folderPagedView = folder.getPagedView();

            if (folderPagedView instanceof FolderPagedView) {
                ((FolderPagedView)folderPagedView).removeFromAllPages(previewItemIcon);
            } else if (folderPagedView instanceof OriginFolderPagedView) {
                ((OriginFolderPagedView)folderPagedView).removeFromAllPages(previewItemIcon);
            }
            if (folder instanceof Folder) {
                folder.getFolderInfo().removeItemFromContents(itemInfo, false, true);
            } else if (folder instanceof OriginFolder) {
                folder.getFolderInfo().removeItem(itemInfo, true, false, true, false);
            }
        } else {
            Logger.debug(TAG, "deleteInfoFromFolder\uff1afolder == null: ");
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {

    }

    @Override
    public void onDrop(DragObject dragObject) {
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportBottomButtonClick(2, 1);
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        final ArrayList<ItemInfo2> itemInfos = new ArrayList<>();
        // The lambda captures the list itself, not a snapshot. When it runs after the loop, it
        // sees every item added during the loop.
        Runnable onAnimationEndRunnable = () -> createFolderFromList(itemInfos);
        // Computed once, from the drag view current at this moment, so every accepted item flies
        // to the same rectangle.
        final Rect dragRect = getDragRect(dragObject);
        if (dragObject.multiDrag) {
            dragObject.currentIndex = 0;
            //判断是否需要显示桌面插件不能移动到文件夹的toast
            boolean isNeedToastSuggest = false;
            //用于判定是否是第一个参与动画的view
            boolean isFirstAnim = true;
            while (dragObject.currentIndex < dragObject.getDragItemCount()) {
                ItemInfo2 info = dragObject.getDragInfo();
                //为null的时候不处理，继续循环
                if (null != dragObject.getCurrentDragItem()) {
                    View dragView = dragObject.getCurrentDragItem().getItemView();
                    // In origin-folder mode, drop-only items have their drag state undone and
                    // animate back into the layout over 300 ms. They are not added to the folder
                    // list.
                    if (LauncherEnvironmentManager.getInstance().useOriginFolder() && info != null && info.isDropOnly()) {
                        if (dragView instanceof LauncherAppWidgetHostView) {
                            ((LauncherAppWidgetHostView) dragView).setDragState(false);
                        } else if (dragView instanceof ComponentIcon) {
                            ((ComponentIcon) dragView).setDragging(false);
                        } else if (dragView instanceof LauncherActivityViewContainer) {
                            ((LauncherActivityViewContainer) dragView).setVisibility(View.VISIBLE);
                        }
                        if (dragObject.getCurrentDragView() != null) {
                            dragObject.getCurrentDragView().showPreviewFilter(true, 300);
                        }
                        ((WorkspacePresenter) Launcher.getInstance().getWorkspace().getPresenter())
                                .animateDropToLayout(dragObject.getCurrentDragView(), dragView, 300, 0.0F, mEaseOutInterpolator, mEaseInOutInterpolator, null);
                    } else if (!LauncherEnvironmentManager.getInstance().useOriginFolder() && OblaLinUtils.isSuggestOrCopilot(info)) {
                        ((LauncherAppWidgetHostView) dragView).setDragState(false);
                        if (dragObject.getCurrentDragView() != null) {
                            dragObject.getCurrentDragView().showPreviewFilter(true, 300);
                        }
                        ((WorkspacePresenter) Launcher.getInstance().getWorkspace().getPresenter())
                                .animateDropToLayout(dragObject.getCurrentDragView(), dragView, 300, 0.0F, mEaseOutInterpolator, mEaseInOutInterpolator, null);
                        isNeedToastSuggest = true;
                    } else {
                        // Every other item is collected and animated over 285 ms from its current
                        // preview rect onto the shared drop rect.
                        itemInfos.add(info);
                        Rect currentPreviewRect = new Rect();
                        // 获取被拖动拖动元素的Rect
                        dragLayer.getViewRectRelativeToSelf(dragObject.getCurrentDragView(), currentPreviewRect);
                        dragRect.width();
                        currentPreviewRect.width();
                        // Only the first animated item carries the runnable, so the folder is
                        // created once. If no item reaches this branch, no folder is created.
                        Runnable currentOnAnimationEnd = isFirstAnim ? onAnimationEndRunnable : null;
                        isFirstAnim = false;
                        dragLayer.animateDropView(dragObject.getCurrentDragView(), currentPreviewRect, dragRect,
                                -1.0F,
                                0.0F, 1.0F, 1.0F,
                                0.1f, 0.1f,
                                285,
                                mEaseInterpolator,
                                mEaseInOutInterpolator, currentOnAnimationEnd,
                                0, null);
                    }
                }
                dragObject.currentIndex++;
            }
            // The toast is shown once after the loop, however many suggest or copilot items were
            // returned.
            if (isNeedToastSuggest) {
                ToastUtil.showFormattedToast(getContext(), 2131886233, "");
            }
            dragObject.currentIndex = 0;
        }
    }

    /**
     * 删除文件夹中的元素
     *
     * @param info 拖动元素列表
     */
    public void deleteInfoFromFolder(List<ItemInfo2> info) {
        pickedFolders.clear();
        Logger.debug(TAG, "deleteInfoFromFolder mIsCreateFromDrop: " + mIsCreateFromDrop);
        for (int i = 0; i < info.size(); i++) {
            ItemInfo2 itemInfo = info.get(i);
            LauncherPanel folder = null;
            if (mIsCreateFromDrop) {
                folder = MultiPickManager.getInstance().findFolder(itemInfo);
            } else {
                folder = MultiPickManager.getInstance().findOpenFolderContainer(itemInfo);
            }
            if (null != folder) {
                if (!pickedFolders.contains(folder)) {
                    pickedFolders.add(folder);
                }
                View v;
                // Resolves the view to remove with the same type rules as `createFolder`. A null
                // activity-view presenter gives a null view.
                if (itemInfo instanceof LauncherAppWidgetInfo) {
                    v = ((LauncherAppWidgetInfo) itemInfo).getHostView();
                } else if (itemInfo instanceof LauncherActivityViewInfo) {
                    ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) ((LauncherActivityViewInfo)
                            itemInfo).getItemView();
                    if (presenter != null) {
                        v = presenter.getContainer();
                    } else {
                        v = null;
                    }
                } else {
                    v = itemInfo.getItemIcon();
                }
                if (folder.getPagedView() instanceof FolderPagedView) {
                    ((FolderPagedView)folder.getPagedView()).removeFromAllPages(v);
                } else if (folder.getPagedView() instanceof OriginFolderPagedView) {
                    ((OriginFolderPagedView)folder.getPagedView()).removeFromAllPages(v);
                }

                if (folder instanceof Folder) {
                    folder.getFolderInfo().removeItemFromContents(itemInfo, false, true);
                } else if (folder instanceof OriginFolder) {
                    folder.getFolderInfo().removeItem(itemInfo, true, false, true, false);
                }
            }
        }
        if (!pickedFolders.isEmpty()) {
            for (int i = 0; i < pickedFolders.size(); i++) {
                LauncherPanel folder = pickedFolders.get(i);
                Logger.debug(TAG, "deleteInfoFromFolder folder: " + (folder != null ? folder.getFolderInfo().getTitle() : "is null"));
                // With the new folder style, a non-origin `Folder` is realigned; any other folder
                // only redraws its icon preview. With the old style, every folder redraws its
                // preview.
                if (LauncherEnvironmentManager.getInstance().isNewFolderStyle()) {
                    if (folder instanceof Folder) {
                        if (null != folder && folder.getPresenter() != null && folder.getPresenter() instanceof FolderPresenter) {
                            ((FolderPresenter) folder.getPresenter()).autoAlignFolder();
                        }
                    } else if (null != folder && folder.getIcon() != null) {
                        if (folder.getIcon() instanceof FolderIcon) {
                            ((FolderIcon) folder.getIcon()).refreshPreview();
                        } else if (folder.getIcon() instanceof OriginFolderIcon) {
                            ((OriginFolderIcon) folder.getIcon()).refreshPreviewByType(0, false);
                        }
                    }
                } else {
                    if (null != folder && folder.getIcon() != null) {
                        if (folder.getIcon() instanceof FolderIcon) {
                            ((FolderIcon) folder.getIcon()).refreshPreview();
                        } else if (folder.getIcon() instanceof OriginFolderIcon) {
                            ((OriginFolderIcon) folder.getIcon()).refreshPreviewByType(0, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建文件夹后需要刷新folderIcon
     */
    public final void refreshFolderIcon(final FolderIcon folderIcon, boolean isAnim) {
        // Delegates to the icon's create scale animation, passing whether the create was animated.
        folderIcon.performCreateScaleAnimation(isAnim);
    }

    /**
     * 创建文件夹后需要刷新folderIcon
     */
    public final void refreshOriginFolderIcon(final OriginFolderIcon folderIcon, boolean isAnim) {
        folderIcon.setMorphBtnMarkers(isAnim);
    }

    /**
     * Returns the position of the given item View in the Folder and sets pos[]
     * Returns the scale to use for the icon
     */
    public float getFolderItemPos(int[] pos, LauncherPanel folderInter, ItemInfo2
            itemInfo) {
        int curIconRadius = ThemeUtils.getIconRadiusSetting();

        float finalDrawScale = 1f;
        if (folderInter instanceof Folder) {
            FolderIcon folderIcon = (FolderIcon) folderInter.getIcon();
            CellLayout2 fcl = folderIcon.getCellAndSpan();
            CellLayout2 icl = new CellLayout2(itemInfo.getAttributeType(),
                    itemInfo.getPriority(), itemInfo
                    .getSpanX(),
                    itemInfo.getSpanY());

            boolean useStandardPreviewIconSize = LauncherEnvironmentManager.getInstance().useStandardPreviewIconSize();
            finalDrawScale = RegionPointUtil.toAncestorCoordinates(folderIcon,
                    Launcher.getInstance().getDragLayer(), pos);
            float previewSize = FolderIconUtilities.getPreviewSize(
                    fcl.getKind(), curIconRadius, LayoutMetrics.currentLayoutType(),
                    useStandardPreviewIconSize) * finalDrawScale;
            Rect folderPreviewRectFull = FolderIconUtilities.getFolderPreviewRect(fcl,
                    icl, curIconRadius,
                    ThemeUtils.getCurrentThemeStyle(),
                    LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconSizeSetting(), folderIcon.getItemContainer());
            pos[0] = (int) (pos[0] + folderPreviewRectFull.left * finalDrawScale);
            pos[1] = (int) (pos[1] + folderPreviewRectFull.top * finalDrawScale);
            return previewSize;
        }
        return finalDrawScale;
    }

    /**
     * Cancel mUpdateStatusAnim if it's running.
     */
    public final void cancelStatusAnimation() {
        // Cancelling an Android `ValueAnimator` also fires `onAnimationEnd`, so the interrupted
        // fade first jumps to its own end alpha and text color before the new state is applied.
        if (null != mUpdateStatusAnim) {
            if (mUpdateStatusAnim.isRunning()) {
                mUpdateStatusAnim.cancel();
            }
        }
    }

    /**
     * Get the position of the given item view in the Origin Folder.
     * get the origin folder icon
     * get the pagedView container
     * get the animation item coordinate
     * get the clipping coordinates
     * get the icon's clipping coordinates
     * compute the scale of original image relative to drawn image
     */
    public float getOriginFolderItemPos(int[] pos, LauncherPanel folderInter, ItemInfo2 itemInfo) {
        if (!(folderInter instanceof OriginFolder)) {
            Logger.debug(TAG, "f is not type OriginFolder");
            return 1f;
        }
        OriginFolder f = (OriginFolder) folderInter;
        //get the origin folder icon
        OriginFolderIcon originFolderIcon = f.getOriginFolderIcon();
        //get the pagedView container
        ContainerForIconInFolder containerForIconInFolder = originFolderIcon.getContainerForIconInFolder();
        //get the animation item coordinate
        OriginFolderParams originFolderParams = containerForIconInFolder.getOriginFolderParams();
        // The item's rank is compared with the number of preview slots. That count is primary plus
        // secondary, is one less when the icon is not of the preview type, and is 12 when params
        // are missing.
        int countFolderItems = itemInfo.getAttribute().getRank();
        int countPreviewItem;
        if (originFolderParams != null) {
            if (originFolderIcon.isFolderPreviewType()) {
                countPreviewItem = originFolderParams.primaryPreviewCount
                        + originFolderParams.secondaryPreviewCount;
            } else {
                countPreviewItem = originFolderParams.primaryPreviewCount - 1
                        + originFolderParams.secondaryPreviewCount;
            }
        } else {
            countPreviewItem = 12;
        }
        ItemInfo2 anInfo;
        // A rank beyond the preview slots wraps around to the contents entry at the remainder.
        // With 9 slots and rank 13, the entry at index 4 gives the position.
        if (countFolderItems >= countPreviewItem) {
            int previewItemIndex = countFolderItems % countPreviewItem;
            anInfo = f.getFolderInfo().contents.get(previewItemIndex);
        } else {
            anInfo = itemInfo;
        }
        View iconView = anInfo.getIconView();
        TextView itemIcon = itemInfo.getItemIcon();
        int iconPadding = LauncherConfig.getInstance().getIconPadding(true);
        // The icon size is the intrinsic width of the top compound drawable minus the padding on
        // both sides. For a width of 144 and padding 12, it is 120.
        int iconSize = itemIcon.getCompoundDrawables()[1].getIntrinsicWidth() - iconPadding * 2;

        //get the clipping coordinates
        if (iconView == null) {
            Logger.error(TAG, "getFolderItemPos2A5 previewItemIcon is null");
            return 1f;
        } else {
            int clipSize;
            if (originFolderParams != null) {
                // The clip size is the icon view's width scaled by the preview icon scale. The
                // clip offset is a quarter of the leftover width, since it is shifted right by 2.
                clipSize = (int) (iconView.getWidth() * originFolderParams.previewIconScale);
            } else {
                clipSize = iconView.getWidth();
                Logger.info2(TAG, "originFolderParams is null");
            }
            //get the icon's clipping coordinates
            int clipOffset = (iconView.getWidth() - clipSize) >> 2;
            Point positionOfIndex = containerForIconInFolder.getPositionOfIndex(anInfo.getAttribute().getRank());
            Rect rect = new Rect();
            rect.left = positionOfIndex.x + clipOffset;
            rect.top = positionOfIndex.y + clipOffset;
            rect.right = rect.left + clipSize;
            rect.bottom = rect.top + clipSize;
            Rect rectFinal = new Rect();
            //compute the scale of original image relative to drawn image
            float finalDrawScale = RegionPointUtil.toAncestorCoordinates(originFolderIcon,
                    Launcher.getInstance().getDragLayer(), pos);
            RegionPointUtil.getViewRectInParent(iconView, originFolderIcon, rectFinal);
            pos[0] = (int) (pos[0] + rectFinal.left * finalDrawScale);
            pos[1] = (int) (pos[1] + rectFinal.top * finalDrawScale);

            // For a clip of 60, an icon size of 120 and a draw scale of 0.8, the start scale is 60
            // / 120 × 0.8 = 0.4.
            return (float) clipSize / iconSize * finalDrawScale;
        }
    }

    /**
     * Picks two fill colors and the normal and pressed alphas from the night-mode flag and the
     * wallpaper gray value. It then rebuilds the tinted background drawable. Outside night mode,
     * both colors are the same and the alphas are 0.16 and 0.5.
     */
    public void getBgColorAndDrawable() {
        int grayValue = LauncherWallpaperManager.getInstance().getTitleParam().grayValue;
        int startColor;
        int endColor;
        float normalAlpha;
        float pressedAlpha;

        if (!NightModeHelper.isNightMode()) {
            //非纯黑模式
            startColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100537);
            endColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100537);
            normalAlpha = 0.16f;
            pressedAlpha = 0.5f;
        } else {
            // 处理纯黑模式下的颜色和透明度
            if (grayValue > 127 + 63 && grayValue <= 255) {
                startColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100532);
                endColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100535);
                normalAlpha = 0.4f;
                pressedAlpha = 0.6f;
            }
            // 纯黑模式且桌面壁纸灰度偏高
            else if (grayValue > 127 + 13) {
                startColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100530);
                endColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100533);
                normalAlpha = 0.45f;
                pressedAlpha = 0.7f;
            }
            // 纯黑模式且桌面壁纸灰度偏中
            else if (grayValue > 127 - 57) {
                startColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100532);
                endColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100534);
                normalAlpha = 0.55f;
                pressedAlpha = 0.9f;
            }
            // 纯黑模式且桌面壁纸灰度偏低
            else {
                startColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100535);
                endColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100536);
                normalAlpha = 0.6f;
                pressedAlpha = 0.9f;
            }
        }
        //处理透明度
        mNormalAlpha = normalAlpha;
        // The disabled alpha is always half the normal alpha. For the day value of 0.16 it becomes
        // 0.08, which is drawn as int(0.08 × 255) = 20.
        mDisabledAlpha = normalAlpha * 0.5f;
        mPressedAlpha = pressedAlpha;

        int color = startColor;
        int color2 = endColor;
        //设置Drawable,得到合适的背景色
        mBackgroundDrawable = ChangeSVGColor.fillSVGColor(LauncherApplication.getInstance(),
                2131231688, color, color2).mutate();
    }

    /**
     * Sets <code>mBackgroundDrawable</code> as background after configuring its alpha.
     */
    public void getBgDrawable() {
        if (null == mBackgroundDrawable) {
            //判断背景色并实例化背景图
            getBgColorAndDrawable();
        }
        mBackgroundDrawable.setAlpha((int) (mNormalAlpha * 255));
        setBackground(mBackgroundDrawable);
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return false;
        }
        if (getContext() instanceof Launcher) {
            Launcher launcher = (Launcher) getContext();
            if (launcher.getState() == Launcher.LauncherState.DRAG || launcher.getState() == Launcher.LauncherState.WORKSPACE
                    || launcher.getState() == Launcher.LauncherState.USER_FOLDER
                    || launcher.getState() == Launcher.LauncherState.USER_FOLDER_DRAG
                    || launcher.getState() == Launcher.LauncherState.LAYOUT_SWITCH
                    || launcher.getState() == Launcher.LauncherState.ALL_APPS) {
                return false;
            }
        }

        if (getParent() instanceof LinearLayout && ((LinearLayout) getParent()).getVisibility() != View.VISIBLE) {
            return false;
        }

        if (!dragObject.multiDrag) {
            return false;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                && Launcher.getInstance().getWorkspace().getPresenter() != null) {
            List<ItemInfo2> copyItems;
            // In origin-folder mode only movable picked items count, and at least two are
            // required.
            if (LauncherEnvironmentManager.getInstance().useOriginFolder()) {
                copyItems = MultiPickManager.getInstance().copyItems().stream()
                        .filter(ItemInfo2::isMovable)
                        .collect(Collectors.toList());
            } else {
                copyItems = MultiPickManager.getInstance().copyItems();

            }
            if (LauncherEnvironmentManager.getInstance().useOriginFolder()) {
                if (copyItems.size() < 2) {
                    return false;
                }
            } else {
                // 禁止并列拖拽时含有重复组件
                WorkspacePresenter workspacePresenter = (WorkspacePresenter) Launcher.getInstance().getWorkspace().getPresenter();
                // Outside origin-folder mode, suggest and copilot items are not counted, and at
                // least two other items are needed. A drag containing duplicate components is
                // refused regardless of the count.
                int sizeSubMargin = 0;
                for (ItemInfo2 item : copyItems) {
                    if (OblaLinUtils.isSuggestOrCopilot(item)) {
                        continue;
                    }
                    sizeSubMargin++;
                }
                if (workspacePresenter.checkDuplicateComponent(dragObject, false) || sizeSubMargin < 2) {
                    return false;
                }
            }
        }
        int dragItemCount = dragObject.getDragItemCount();
        // Accepts only drags of 2 to 288 items. Counts outside that range show a toast and are
        // refused.
        if (dragItemCount <= 1 || dragItemCount > 288) {
            ToastUtil.showToast(Launcher.getInstance(), 2131886374);
            return false;
        }
        CellLayout currentScreen = Launcher.getInstance().getWorkspace().getCurrentScreen();
        // If the current screen is full, the drop is refused here, even though every earlier check
        // passed.
        if (Launcher.getInstance().getWorkspace().isScreenFull(currentScreen.getScreenId())) {
            Logger.debug(TAG, "current Cell is full");
            return false;
        }
        // A drop-only item triggers a warning toast here, but the drop is still accepted.
        if (LauncherEnvironmentManager.getInstance().useOriginFolder() && MultiPickManager.getInstance().copyItems().stream().anyMatch(ItemInfo2::isDropOnly)) {
            ToastUtil.showToast(Launcher.getInstance(), 2131886547);
        }
        return true;
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        // Restores the alpha saved in onDragStart2.
        mBackgroundDrawable.setAlpha(mSavedAlpha);
    }

    /**
     * Sets its alpha and enabled state.
     */
    @SuppressLint("NewApi")
    public void setEnabledWithAnimation(boolean enabled, boolean isAnim) {
        cancelStatusAnimation();
        final int mTextColor = getResources().getColor(2131099961, null);
        if (isAnim && enabled != isEnabled()) {
            final float startText;
            final float endText;
            final int startAlpha;
            final int endAlpha;
            if (enabled) {
                // Enabling fades the text blend from 0.2 to 1 and the background from the disabled
                // alpha to the normal alpha. Disabling reverses both.
                startText = 0.2f;
                endText = 1f;
                startAlpha = (int) (mDisabledAlpha * 255);
                endAlpha = (int) (mNormalAlpha * 255);
            } else {
                startText = 1f;
                endText = 0.2f;
                startAlpha = (int) (mNormalAlpha * 255);
                endAlpha = (int) (mDisabledAlpha * 255);
            }
            setEnabled(enabled);
            mUpdateStatusAnim = ValueAnimator.ofFloat(0, 1);
            mUpdateStatusAnim.setDuration(200L);
            mUpdateStatusAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float t = getEaseInOutInterpolator().getInterpolation(animation.getAnimatedFraction());
                    // Both values are interpolated linearly on the eased fraction. With a start
                    // alpha of 20, an end alpha of 40 and t = 0.5, the alpha is 30 and the text
                    // blend is 0.6.
                    final int currentAlpha = (int) (t * endAlpha + (1 - t) * startAlpha);
                    final float currentText = t * endText + (1 - t) * startText;
                    getBackgroundDrawable(CreateFolderDropTarget.this).setAlpha(currentAlpha);
                    setBackground(getBackgroundDrawable(CreateFolderDropTarget.this));
                    setTextColor(ColorUtils.blendColor(currentText, mTextColor));
                }
            });
            mUpdateStatusAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end values are written again here, so the state is exact after the last
                    // frame or after a cancel.
                    getBackgroundDrawable(CreateFolderDropTarget.this).setAlpha(endAlpha);
                    setBackground(getBackgroundDrawable(CreateFolderDropTarget.this));
                    setTextColor(ColorUtils.blendColor(endText, mTextColor));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.debug(TAG, "mUpdateStatusAnim start");
                }
            });
            mUpdateStatusAnim.start();
        } else {
            setEnabled(enabled);
            if (enabled) {
                mBackgroundDrawable.setAlpha((int) (mNormalAlpha * 255));
                setBackground(mBackgroundDrawable);
                setTextColor(ColorUtils.blendColor(1f, mTextColor));
            } else {
                mBackgroundDrawable.setAlpha((int) (mDisabledAlpha * 255));
                setBackground(mBackgroundDrawable);
                setTextColor(ColorUtils.blendColor(0.2f, mTextColor));
            }
        }
    }

    /**
     * Returns this view's rectangle in the drag layer, shifted so that a drag view of its measured
     * size is centred on it; the rect keeps this view's size. For a 200×80 target and a 120×140
     * drag view, the shift is (40, -30). Integer division truncates odd differences toward zero.
     */
    public Rect getDragRect(DragObject dragObject) {
        View dragView = dragObject.getCurrentDragView();
        Launcher launcher = Launcher.getInstance();
        final int dragViewWidth = dragView.getMeasuredWidth();
        final int dragViewHeight = dragView.getMeasuredHeight();
        final int currentWidth = getWidth();
        final int currentHeight = getHeight();
        DragLayer dl = launcher.getDragLayer();
        Rect dragRect = new Rect();
        dl.getViewRectRelativeToSelf(this, dragRect);
        int left = -(dragViewWidth - currentWidth) / 2;
        int top = -(dragViewHeight - currentHeight) / 2;
        dragRect.offset(left, top);
        return dragRect;
    }

    @Override
    public void onDragEnd(DragObject dragObject) {

    }

    /**
     * For each item not on the workspace, stores its current `getAttributeType` and `getPriority`
     * values as temporary cell coordinates. It also records the sole item of each newly seen open
     * folder with its temporary cell. A container id is added to the seen list only when a sole
     * item exists, so a folder without one is looked up again for each of its items.
     */
    public final List<ItemInfo2> collectFolderInfos(List<ItemInfo2> itemInfos) {
        List<Long> folderIds = new ArrayList<>();//folderId可能重复，用于跳过重复循环
        List<ItemInfo2> collectedFolderList = new ArrayList<>();//收集所有folder
        for (int x = 0; x < itemInfos.size(); x++) {
            ItemInfo2 itemInfo = itemInfos.get(x);
            if (itemInfo.getOrderIndex() == -100L) {
                continue;
            }
            itemInfo.getLocation().setTempCellX(itemInfo.getAttributeType());
            itemInfo.getLocation().setTempCellY(itemInfo.getPriority());
            LauncherPanel folder = MultiPickManager.getInstance().findOpenFolderContainer(itemInfo);
            long folderId = itemInfo.getLocation().getContainer();
            if (!folderIds.contains(folderId) && null != folder && null != folder.getFolderInfo()) {
                ItemInfo2 itemInfo2 = folder.getFolderInfo().getSoleItem();

                if (itemInfo2 != null) {
                    folderIds.add(folderId);
                    collectedFolderList.add(itemInfo2);
                    // 文件夹中的元素需要记录起初所占据的位置
                    itemInfo2.getLocation().setTempCellX(itemInfo2.getAttributeType());
                    itemInfo2.getLocation().setTempCellY(itemInfo2.getPriority());
                }
            }
        }
        return collectedFolderList;
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        // Accepts only while the launcher's bottom drop-target bar is visible.
        return Launcher.getInstance().getBottomDropTargetBar().getVisibility() == View.VISIBLE;
    }

    /**
     * Announces the target's text and whether it is enabled. It then saves the current alpha for
     * `onDragExit` and shows the pressed alpha, for example int(0.5 × 255) = 127 for the day
     * value.
     */
    @Override
    public final void onDragStart2(DragObject dragObject) {
        TalkBackManager.getInstance().sendAnnouncement(getContext().getString(2131887496) + this.getText()
                + (isEnabled() ?
                getContext().getString(2131887482) :
                getContext().getString(2131887458) + getContext().getString(2131887490)));
        // The current alpha is saved so that onDragExit can restore it after the pressed alpha is
        // shown.
        mSavedAlpha = mBackgroundDrawable.getAlpha();
        mBackgroundDrawable.setAlpha((int) (mPressedAlpha * 255));
    }

    /**
     * Realigns a folder only when the new folder style is on and origin folders are off. In every
     * other case it redraws the folder icon's preview. This differs from `deleteInfoFromFolder`,
     * which does not check the origin-folder flag.
     */
    public final void refreshPickedFolders() {
        if (!pickedFolders.isEmpty()) {
            for (int i = 0; i < pickedFolders.size(); i++) {
                LauncherPanel folder = pickedFolders.get(i);
                Logger.debug(TAG, "refreshPickedFolder folder: " + (folder != null ? folder.getFolderInfo().getTitle() : "is null"));
                if (LauncherEnvironmentManager.getInstance().isNewFolderStyle() && !LauncherEnvironmentManager.getInstance().useOriginFolder()) {
                    if (null != folder && folder.getPresenter() != null && folder.getPresenter() instanceof FolderPresenter) {
                        ((FolderPresenter) folder.getPresenter()).autoAlignFolder();
                    }
                } else if (null != folder && folder.getIcon() != null) {
                    if (folder.getIcon() instanceof FolderIcon) {
                        ((FolderIcon) folder.getIcon()).refreshPreview();
                    } else if (folder.getIcon() instanceof OriginFolderIcon) {
                        ((OriginFolderIcon) folder.getIcon()).refreshPreviewByType(0, false);
                    }
                }
            }
        }
    }
}
