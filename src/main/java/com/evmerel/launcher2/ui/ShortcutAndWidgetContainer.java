/*
 * Hosts the icons, folders, widgets and embedded activity views of one cell layout, placing each
 * child from the CellLayout.LayoutParams that bind fills from the container's own cell fields
 * during onMeasure. onLayout then moves each child to the position stored in those params and
 * reports drops to the wallpaper. addView records an accessibility key per icon, folder or widget.
 * The removal methods prune these keys by view id, and updateAccessibilityOrder sorts them and
 * chains traversal links between the matching views. Other methods fan layout events, theme styles
 * and messages out to child presenters, or draw children scaled at their cell positions.
 */
package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import app.drag.ViewBinder;
import app.launcher.accessibility.TaskItemKey;
import app.launcher.contract.LauncherItem;
import app.launcher.contract.ScreenContainer;
import app.launcher.contract.WorkspaceScreenView;
import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;
import app.nightmode.NightModeHelper;
import app.suggest.widget.SugWidgetRefreshControl;
import app.uninstall2.AppExecutors;
import app.workspace.CellPresenter;
import app.workspace.HotseatPresenter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphAnimView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;

import log2.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class ShortcutAndWidgetContainer extends ViewGroup implements ViewBinder {
    private static final String TAG = "ShortcutAndWidgetContainer";

    /**
     * Cell origin and span shared by every child: bind and setup read them, and setCellInfo writes
     * all four; until it runs they stay at the int default of 0.
     */
    public int cellX;
    public int cellY;
    public int cellSpanX;
    public int cellSpanY;
    /**
     * Scratch buffer that onLayout fills with this container's screen position before posting a
     * wallpaper drop command.
     */
    public final int[] screenLocation = new int[2];
    /**
     * Owning cell layout; may be null, so each use below is guarded by a null check.
     */
    public CellLayout cellLayout;
    /**
     * Passed unchanged to computePosition by bind and setup.
     */
    public boolean fixedSize = false;
    public boolean drawInReverse = false;


    // 无障碍遍历顺序使用的条目
    public final List<TaskItemKey> itemInfos = new ArrayList<>();


    /**
     * Custom drawing order is enabled only when drawing in reverse, since that is the only case
     * where getChildDrawingOrder changes the result.
     */
    public ShortcutAndWidgetContainer(Context context, CellLayout layout, boolean fixedSize, boolean drawInReverse) {
        super(context);
        this.cellLayout = layout;
        this.fixedSize = fixedSize;
        this.drawInReverse = drawInReverse;
        setChildrenDrawingOrderEnabled(drawInReverse);
    }

    /**
     * Matches a key to a view by comparing the key's userId with the view id, which addView copies
     * from the child; views without an id all share View.NO_ID, so they match each other's keys.
     */
    public static boolean isItemForView(View view, TaskItemKey itemKey) {
        return itemKey.userId == view.getId();
    }


    /**
     * Same id test, used by the second key-pruning pass in removeView.
     */
    public static boolean isItemForViewRemoval(View view, TaskItemKey itemKey) {
        return itemKey.userId == view.getId();
    }

    /**
     * Same id test, used by removeViewAt.
     */
    public static boolean isItemForChildAt(View view, TaskItemKey itemKey) {
        return itemKey.userId == view.getId();
    }


    /**
     * Same id test, used by removeChildAndItem.
     */
    public static boolean isItemForRemovedView(View view, TaskItemKey itemKey) {
        return itemKey.userId == view.getId();
    }

    /**
     * 重写比较器，实现任务按照优先级排序（排序时会交换两者的taskId）
     */
    private void setTalkListCompare(List<TaskItemKey> appTasks) {
        // Sorts by priority descending, then by attribute type descending; these two values are
        // read elsewhere as the item's row and column. When the first key ranks higher, the two
        // keys' taskIds are exchanged before -1 is returned. For example, A with priority 3
        // against B with priority 1 gives -1, and their taskIds trade places. A null key or info,
        // or a lower-ranked first key, yields 1.
        appTasks.sort(new Comparator<TaskItemKey>() {
            @Override
            public int compare(TaskItemKey itemKeyA, TaskItemKey itemKeyB) {
                if (itemKeyA == null || itemKeyB == null || itemKeyA.itemInfo == null || itemKeyB.itemInfo == null) {
                    return 1;
                }
                if (itemKeyA.itemInfo.getPriority() > itemKeyB.itemInfo.getPriority()) {
                    int tmp = itemKeyA.taskId;
                    itemKeyA.taskId = itemKeyB.taskId;
                    itemKeyB.taskId = tmp;
                    return -1;
                }
                if (itemKeyA.itemInfo.getPriority() == itemKeyB.itemInfo.getPriority()) {
                    if (itemKeyA.itemInfo.getAttributeType() > itemKeyB.itemInfo.getAttributeType()) {
                        int tmp = itemKeyA.taskId;
                        itemKeyA.taskId = itemKeyB.taskId;
                        itemKeyB.taskId = tmp;
                        return -1;
                    }
                    if (itemKeyA.itemInfo.getAttributeType() == itemKeyB.itemInfo.getAttributeType()) {
                        return 0;
                    }
                }

                return 1;
            }
        });
    }

    /**
     * bind view and measure its position
     */
    @Override
    public void bind(View view) {
        // The position comes from the container's cellX, cellY and spans, not from the child's own
        // cell. Children without CellLayout.LayoutParams are skipped and keep whatever size they
        // last had.
        int cellXTo = cellX;
        int cellYTo = cellY;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) params;
        lp.computePosition(cellXTo, cellYTo, cellSpanX, cellSpanY, getPaddingTop(), getPaddingLeft(), fixedSize);
        // Measures the child to exactly the width and height left in lp after computePosition, so
        // the child cannot choose its own size.
        view.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The view is attached first; building the key afterwards means a failure here is only
        // logged, and the child stays added without an accessibility key.
        super.addView(child, index, params);
        try {
            if (child instanceof OriginFolderIcon
                    || child instanceof LauncherAppWidgetHostView
                    || child instanceof ItemIcon) {
                // taskId starts as the current list size, so the first key gets 0. userId holds
                // the child's view id, which is what the removal predicates compare.
                TaskItemKey taskItemKey = new TaskItemKey();
                taskItemKey.taskId = itemInfos.size();
                taskItemKey.userId = child.getId();
                // FolderIcon is tested before OriginFolderIcon, so a child that is both is tagged
                // with mode 2 rather than 3.
                if (child instanceof FolderIcon) {
                    taskItemKey.itemInfo = ((FolderIcon) child).getInfo();
                    taskItemKey.windowingMode = 2;
                } else if (child instanceof OriginFolderIcon) {
                    taskItemKey.itemInfo = ((OriginFolderIcon) child).getInfo();
                    taskItemKey.windowingMode = 3;
                } else if (child instanceof LauncherAppWidgetHostView) {
                    taskItemKey.itemInfo = ((LauncherAppWidgetHostView) child).getInfo();
                    taskItemKey.windowingMode = 4;
                } else {
                    taskItemKey.itemInfo = ((ItemIcon) child).getInfo();
                    taskItemKey.windowingMode = 1;
                }
                itemInfos.add(taskItemKey);
                // Re-sorts and relinks the whole list after every qualifying add; nothing happens
                // while fewer than two keys exist.
                updateAccessibilityOrder();
            }
        }catch (Exception e){
            Logger.debugWithThrowable(TAG, "add view error",e);
        }

    }


    /**
     * 设置itemIcon的动画状态。
     *
     * @param needAnimation 是否开始动画
     */
    public void setItemIconsState(boolean needAnimation) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view == null || !(view instanceof ItemIcon)) {
                continue;
            }
            ItemIcon itemIcon = (ItemIcon) view;
            int itemType = itemIcon.getItemType();
            // Only ItemIcons whose item type equals 32 are affected; every other child is left
            // alone.
            if (itemType != 32) {
                continue;
            }
            if (needAnimation) {
                itemIcon.restartProgressAnimation();
            } else {
                itemIcon.releaseIcon();
            }
        }
    }

    /**
     * 根据格子坐标，获取所在的组件
     */
    public View getChildAtCell(int cellX, int cellY) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Returns the first child whose span rectangle contains the cell. For example, a child
            // at cellX 1 with an hSpan of 2 covers columns 1 and 2 but not 3. The result is null
            // when no child covers the cell.
            if ((lp.getCellX() <= cellX) && (cellX < lp.getCellX() + lp.getCellHSpan()) &&
                    (lp.getCellY() <= cellY) && (cellY < lp.getCellY() + lp.getCellVSpan())) {
                return child;
            }
        }
        return null;
    }

    public boolean getFixedSize() {
        return fixedSize;
    }

    /**
     * 获取当前cellLayout对应的mScreenRank。
     *
     * @return mScreenRank值，没有cellLayout时为-1。
     */
    public int getCellLayoutRank() {
        if (cellLayout != null) {
            return cellLayout.getScreenRank();
        }
        return -1;
    }

    /**
     * 获取当前ShortcutAndWidgetContainer所在的CellLayout的类型
     *
     * @return CellLayout的类型，没有cellLayout时为0
     */
    public int getCellLayoutType() {
        if (cellLayout != null) {
            return cellLayout.getCellLayoutType();
        }
        return 0;
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (drawInReverse) {
            // Reverses the sequence. With 4 children, i = 0 maps to child 3, so the last-added
            // child is drawn first and the first-added child ends up on top.
            return childCount - i - 1;
        }
        return super.getChildDrawingOrder(childCount, i);
    }


    public Animator getWidgetHostViewAnimator() {
        final float fromAlpha = 0f;
        final float toAlpha = 1f;
        // The animator is returned unstarted, so the caller must start it. It fades from 0 to 1
        // linearly over 1000 ms.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        alphaAnimator.setInterpolator(new LinearInterpolator()); // 设置插值器为线性
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                // 设置视图透明度
                int childCount = getChildCount();
                // Widget hosts are looked up again on every frame, so a widget added while the
                // fade runs also picks up the current alpha.
                for (int i = 0; i < childCount; i++) {
                    View view = getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    if (view instanceof LauncherAppWidgetHostView) {
                        LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) view;
                        hostView.setAlpha(alpha);
                    }
                }
            }
        });
        // 配置动画时间
        long animationDuration = 1000;
        alphaAnimator.setDuration(animationDuration);

        return alphaAnimator;
    }

    public View getViewAt(int cellX, int cellY) {
        return getChildAtCell(cellX, cellY);
    }

    public void removeItemView(View view) {
        removeView(view);
    }

    public void dispatchLayoutEvent(LayoutEvent event) {
        applyPresenterConfig(event);
    }

    /**
     * 配置参数更新
     */
    public void applyPresenterConfig(LayoutEvent event) {
        // The child count is re-read on each pass. Children other than the three presenter-backed
        // types are ignored, and null presenters are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ItemIcon) {
                ItemIcon itemIcon = (ItemIcon) view;
                if (itemIcon.getPresenter() != null) {
                    itemIcon.getPresenter().onLayoutEvent(event);
                }
            } else if (view instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) view;
                if (hostView.getPresenter() != null) {
                    hostView.getPresenter().onLayoutEvent(event);
                }
            } else if (view instanceof LauncherActivityViewContainer) {
                LauncherActivityViewContainer containerView = (LauncherActivityViewContainer) view;
                if (containerView.getPresenter() != null) {
                    containerView.getPresenter().onLayoutEvent(event);
                }
            }
        }
    }

    /**
     * 信息更新
     */
    public void applyPresenterInfo(ThemeStyle style) {
        // Pushes the theme style to the presenters of icons, activity containers and widget hosts;
        // other children are ignored.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ItemIcon) {
                ItemIcon itemIcon = (ItemIcon) view;
                if (itemIcon.getPresenter() != null) {
                    itemIcon.getPresenter().onThemeStyleChanged(style);
                }
            } else if (view instanceof LauncherActivityViewContainer) {
                LauncherActivityViewContainer containerView = (LauncherActivityViewContainer) view;
                containerView.getPresenter().onThemeStyleChanged(style);
            } else if (view instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) view;
                hostView.getPresenter().onThemeStyleChanged(style);
            }
        }
    }

    /**
     * 通知桌面布局中的组件，执行handleMessage方法
     *
     * @param what   消息类型
     * @param bundle 传递的bundle
     */
    public void sendMessageToWidgets(int what, Bundle bundle) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView widgetView = (LauncherAppWidgetHostView) view;
                Bundle widgetBundle;
                // A bundle passed by the caller is reused for every widget and written into, so
                // after the loop it holds the page values of the last widget handled. With null,
                // each widget gets its own fresh bundle.
                if (bundle == null) {
                    widgetBundle = new Bundle();
                } else {
                    widgetBundle = bundle;
                }
                Launcher launcher = Launcher.getInstance();
                // The page and front-state keys are added only when a launcher instance with a
                // workspace exists; otherwise the widget receives the bundle without them.
                if (launcher != null && launcher.getWorkspace() != null) {
                    //返回当前page，和组件page
                    widgetBundle.putInt("nowPage", launcher.getWorkspace().getCurrentPage());
                    widgetBundle.putInt("widgetPage", widgetView.getWidgetPageIndex());
                    //是否在最前方
                    widgetBundle.putBoolean("isFront", !launcher.isDragEnabled());
                }
                //组件执行handleMessage
                widgetView.getLauncherAppWidgetView().handleMessage(what, widgetBundle);
            } else if (view instanceof LauncherActivityViewContainer) {
                LauncherActivityViewContainer containerView = (LauncherActivityViewContainer) view;
                // Activity containers forward only the message code, not the bundle, and only when
                // their presenter is an ActivityViewContainerPresenter.
                if (containerView.getPresenter() instanceof ActivityViewContainerPresenter) {
                    ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) containerView.getPresenter();
                    VirtualDisplayManager.getInstance().sendMessage((LauncherActivityViewInfo) presenter.getInfo(), what);
                }

            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the l, t, r and b bounds and places each visible child at the x, y, width and
        // height stored in its params; GONE children are not laid out.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                int childLeft = lp.getX();
                int childTop = lp.getY();
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
                if (lp.dropped) {
                    // The flag is cleared before the command is posted, so each drop is reported
                    // to the wallpaper once, not on every later layout.
                    lp.dropped = false;
                    getLocationOnScreen(screenLocation);
                    final int[] location = screenLocation;

                    AppExecutors.execute(new Runnable() {
                        @Override
                        public void run() {
                            LauncherWallpaperManager wallpaperManager = LauncherWallpaperManager.getInstance();
                            IBinder windowToken = getWindowToken();
                            int left = childLeft;
                            // Converts to screen coordinates and aims at the child's centre. For
                            // example, with the container at screen (0, 100) and a child at left
                            // 40, top 200, sized 80 by 80, the drop point is x = 40 + 0 + 40 = 80
                            // and y = 200 + 100 + 40 = 340.
                            int xOffset = left + location[0];
                            int yOffset = childTop + location[1];

                            wallpaperManager.sendWallpaperCommand(
                                    windowToken, WallpaperManager.COMMAND_DROP,
                                    xOffset + lp.width / 2, yOffset + lp.height / 2, 0, null
                            );
                            wallpaperManager.forgetLoadedWallpaperAsync(WallpaperManager.getInstance(LauncherApplication.getInstance()));
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is bound from the same container cell fields. A failure on one child is
        // logged and does not stop the rest from being measured.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            try {
                bind(child);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "add view error ", e);
            }
        }
        // Takes the full size offered by both specs whatever their mode, so the parent decides
        // this container's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 按缩放比例把所有子视图绘制到画布上，没有子视图时清空画布
     */
    public void drawChildrenScaled(Canvas canvas, float scale) {
        int count = getChildCount();
        // With no children, the canvas is filled with transparent, and night mode is not disabled.
        if (count <= 0) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        NightModeHelper.disableNightMode(canvas);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            drawChildWithTransform(canvas, child, scale);
        }
    }

    @Override
    public void removeAllViews() {
        // Child resources are released while the children are still attached. The presenter's view
        // cache and all accessibility keys are then cleared, so no stale entry outlives the views.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            releaseChildResources(getChildAt(i));
        }
        if (this.cellLayout != null && this.cellLayout.getPresenter() != null && this.cellLayout.getPresenter().getViewCache() != null) {
            this.cellLayout.getPresenter().getViewCache().clear();
        }
        itemInfos.clear();
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        // Follows the same release, cache-clear and key-clear steps as removeAllViews before the
        // in-layout removal.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            releaseChildResources(getChildAt(i));
        }
        if (this.cellLayout != null && this.cellLayout.getPresenter() != null && this.cellLayout.getPresenter().getViewCache() != null) {
            this.cellLayout.getPresenter().getViewCache().clear();
        }
        itemInfos.clear();
        super.removeAllViewsInLayout();
    }

    @Override
    public void removeView(View view) {
        // Decides whether the suggestion widget is refreshed afterwards. An icon whose info
        // isAppChangeInfo accepts skips the refresh; every other case, including a widget host or
        // a view without info, refreshes it.
        boolean needRefreshSug = true;
        if (view instanceof ItemIcon) {
            ItemIcon itemIcon = (ItemIcon) view;
            Logger.debug(TAG, "removeView view = " + itemIcon.getTitle());
            if (itemIcon.getPresenter() != null) {
                ItemInfo2 itemInfo = itemIcon.getPresenter().getInfo();
                if (itemInfo != null) {
                    if (SugWidgetRefreshControl.getInstance().isAppChangeInfo(itemInfo)) {
                        needRefreshSug = false;
                    } else {
                        needRefreshSug = true;
                    }
                }
            }
        } else if (view instanceof LauncherAppWidgetHostView) {
            Logger.debug(TAG, "removeView view is widget. ");
            needRefreshSug = true;
        }
        if (cellLayout != null) {
            // The cell layout is notified and the view's cells are freed while the view is still a
            // child, before it is detached.
            cellLayout.notifyLayoutChanged(0);
            cellLayout.clearCellOccupied(view);
        }
        releaseChildResources(view);
        super.removeView(view);

        // For cell layout type 1, which is cast to HotseatCellLayout, the scale animation is
        // updated and the hotseat presenter's observers are told once the view is gone.
        if (cellLayout != null && cellLayout.getCellLayoutType() == 1) {
            ((HotseatCellLayout) cellLayout).updateScaleAnimation(Boolean.FALSE, true, false);
            if (cellLayout.getParent() instanceof Hotseat) {
                ScreenContainer containerPresenter = ((Hotseat) cellLayout.getParent()).getPresenter();
                if (containerPresenter instanceof HotseatPresenter) {
                    ((HotseatPresenter) containerPresenter).notifyObservers();
                }
            }
        }
        if (needRefreshSug && cellLayout != null && cellLayout.getPresenter() instanceof CellPresenter) {
            ((CellPresenter) cellLayout.getPresenter()).refreshSugWidget();
        }
        if (itemInfos != null) {
            // Drops the keys whose userId equals the removed view's id. Traversal links are
            // rebuilt only by addView, so the remaining views keep their old links until the next
            // add.
            itemInfos.removeIf(itemInfo -> isItemForView(view, itemInfo));
        }
        if (itemInfos != null) {
            itemInfos.removeIf(itemInfo -> isItemForViewRemoval(view, itemInfo));
        }
    }

    @Override
    public void removeViewAt(int index) {
        // The view is read before removal so occupancy can be cleared and its keys matched. Unlike
        // removeView, this path does not touch the hotseat or the suggestion widget.
        View view = getChildAt(index);
        if (cellLayout != null) {
            cellLayout.notifyLayoutChanged(0);
            cellLayout.clearCellOccupied(view);
        }
        releaseChildResources(view);
        super.removeViewAt(index);
        if (itemInfos != null) {
            itemInfos.removeIf(itemInfo -> isItemForChildAt(view, itemInfo));
        }
    }

    /**
     * 按缩放比例绘制单个子视图，位置由其格子坐标换算得到
     */
    public final void drawChildWithTransform(Canvas canvas, View child, float scale) {
        float rotation = child.getRotation();
        // The pivot is the child's current centre, including any translation, while the target
        // corner below is rebuilt from cell coordinates.
        float xO = child.getX() + child.getWidth() / 2f;
        float yO = child.getY() + child.getHeight() / 2f;
        int left;
        int top;
        left = child.getLeft();
        top = child.getTop();
        ScaleConfig scaleConfig = ViewDescriptionManager.getInstance().title;
        float itemWidthPx = scaleConfig.getCellWidth();
        float itemHeightPx = scaleConfig.getCellHeight();
        float offsetLeftPx = scaleConfig.getOffsetX();
        float offsetTopPx = scaleConfig.getOffsetY();
        boolean isItemIcon = child instanceof ItemIcon;
        boolean isOriginFolderIcon = child instanceof OriginFolderIcon;
        if (isItemIcon || isOriginFolderIcon) {
            // Icons and classic folders are cast to WorkspaceScreenView to read their own cell
            // coordinates.
            LauncherItem workspaceItemView = (WorkspaceScreenView) child;
            int listCellX = workspaceItemView.getCellX();
            int listCellY = workspaceItemView.getCellY();
            // The corner is the grid offset plus cell index times cell size, divided by scale. For
            // example, an offset of 20, a cell width of 100, cellX 2 and scale 2 give (20 + 200) /
            // 2 = 110.
            left = (int) ((offsetLeftPx + listCellX * itemWidthPx) / scale);
            top = (int) ((offsetTopPx + listCellY * itemHeightPx) / scale);
        }

        boolean isLauncherWidget = child instanceof LauncherAppWidgetHostView;
        if (isLauncherWidget) {
            // Widgets take their column from the info's attribute type and their row from its
            // priority, the same pair updateAccessibilityOrder uses as cell coordinates.
            ItemInfo2 widgetInfo = (LauncherAppWidgetInfo) child.getTag();
            int listCellX = widgetInfo.getAttributeType();
            int listCellY = widgetInfo.getPriority();
            left = (int) ((offsetLeftPx + listCellX * itemWidthPx) / scale);
            top = (int) ((offsetTopPx + listCellY * itemHeightPx) / scale);
        }

        boolean isVirtualDisplayView = child instanceof LauncherActivityViewContainer;
        if (isVirtualDisplayView) {
            ItemInfo2 virtualDisplay = ((LauncherActivityViewContainer) child).getInfo();
            int listCellX = virtualDisplay.getAttributeType();
            int listCellY = virtualDisplay.getPriority();
            left = (int) ((offsetLeftPx + listCellX * itemWidthPx) / scale);
            top = (int) ((offsetTopPx + listCellY * itemHeightPx) / scale);
        }

        boolean viewPressed = child.isPressed();
        // The pressed state is cleared for the draw so the snapshot shows the resting look, then
        // restored afterwards.
        child.setPressed(false);
        canvas.save();
        // Moves to the child's centre, undoes its rotation, then shifts to the computed corner, so
        // the child is drawn upright at its cell position.
        canvas.translate(xO, yO);
        canvas.rotate(-rotation);
        canvas.translate(left - xO, top - yO);
        // Each known type draws through its own scaled method; any other view falls back to a
        // plain draw.
        if (isItemIcon) {
            ((ItemIcon) child).drawItemBackground(canvas, scale);
        } else if (isLauncherWidget) {
            ((LauncherAppWidgetHostView) child).drawScaled(canvas, scale);
        } else if (isVirtualDisplayView) {
            ((LauncherActivityViewContainer) child).drawSelectionBackground(canvas, scale);
        } else if (isOriginFolderIcon) {
            ((OriginFolderIcon) child).drawPreviewOutline(canvas, scale);
        } else {
            child.draw(canvas);
        }
        canvas.restore();
        child.setPressed(viewPressed);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        // When enabling, a cache is built right away only for children that are not hardware
        // accelerated.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            // Update the drawing caches
            if (!view.isHardwareAccelerated() && enabled) {
                view.buildDrawingCache(true);
            }
        }
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }


    /**
     * 按当前的格子信息计算布局参数（不计内边距）
     */
    public void setup(CellLayout.LayoutParams clp) {
        // Like bind, but with zero padding and no measuring; a null argument is ignored.
        if (clp == null) {
            return;
        }
        clp.computePosition(cellX, cellY, cellSpanX, cellSpanY, 0, 0, fixedSize);
    }

    /**
     * 释放文件夹图标的资源
     */
    public final void releaseChildResources(View view) {
        // Only the two folder types hold resources here; every other view is left unchanged.
        if (view instanceof FolderIcon) {
            ((FolderIcon) view).bindFolder();
        } else if (view instanceof OriginFolderIcon) {
            ((OriginFolderIcon) view).releasePreview();
        }
    }

    /**
     * 只移除动效view，不移除数据
     */
    public void removeMorphView(MorphAnimView view) {
        // Calls the base removal directly, so cell occupancy, resource release, accessibility keys
        // and notifications are all left untouched.
        super.removeView(view);
    }

    public void removeChildAndItem(View view) {
        if (view == null) {
            return;
        }
        // Skips the occupancy clearing and resource release done by removeView, but still drops
        // the view's accessibility keys.
        super.removeView(view);
        if (itemInfos != null) {
            itemInfos.removeIf(itemInfo -> isItemForRemovedView(view, itemInfo));
        }
    }

    /**
     * 将有信息的组件屏幕帧无障碍代理位置更新
     */
    public void updateAccessibilityOrder() {
        // At least two keys are needed before any link can be made.
        if (itemInfos == null || itemInfos.size() < 2) {
            return;
        }
        setTalkListCompare(itemInfos);
        for (int i = 0; i < itemInfos.size(); i++) {
            TaskItemKey taskItemKey = itemInfos.get(i);
            if (taskItemKey == null || taskItemKey.itemInfo == null) {
                continue;
            }
            // Each key's attribute type and priority are used as cell x and y to find its view. A
            // custom widget is swapped for its inner view so that the links land on the view that
            // takes focus.
            View view = getChildAtCell(taskItemKey.itemInfo.getAttributeType(), taskItemKey.itemInfo.getPriority());
            if (view instanceof LauncherAppWidgetHostView && ((LauncherAppWidgetHostView) view).isCustomWidget()) {
                view = ((LauncherAppWidgetHostView) view).getLauncherAppWidgetView();
            }
            if (view == null) {
                continue;
            }
            // Both links are reset first, so links left over from an earlier order do not survive.
            view.setAccessibilityTraversalAfter(View.NO_ID);
            view.setAccessibilityTraversalBefore(View.NO_ID);
            if (i != 0) {
                TaskItemKey lastItemKey = itemInfos.get(i - 1);
                if (lastItemKey == null || lastItemKey.itemInfo == null) {
                    continue;
                }
                View lastView = getChildAtCell(lastItemKey.itemInfo.getAttributeType(), lastItemKey.itemInfo.getPriority());
                if (lastView instanceof LauncherAppWidgetHostView && ((LauncherAppWidgetHostView) lastView).isCustomWidget()) {
                    lastView = ((LauncherAppWidgetHostView) lastView).getLauncherAppWidgetView();
                }
                if (lastView != null) {
                    // Each view is placed before its predecessor in the sorted list. For a list [A
                    // with id 10, B with id 20], A gets "after 20" and B gets "before 10", so B is
                    // visited first. Because the list is sorted descending, traversal runs from
                    // the lowest row and column upward.
                    lastView.setAccessibilityTraversalAfter(taskItemKey.userId);
                }
                view.setAccessibilityTraversalBefore(lastItemKey.userId);
            }
        }
    }

    /**
     * 更新组件子view的布局状态
     */
    public void updateChildrenLayoutState(boolean isEnable, int row, int col, boolean isPortrait) {
        // Widget hosts receive the full layout state. Activity containers take only the enabled
        // flag and then request a new layout.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).updateLayoutState(isEnable, row, col, isPortrait);
            } else if (view != null & view instanceof LauncherActivityViewContainer) {
                // The activity view takes the enabled state and lays out again, as widgets do.
                view.setEnabled(isEnable);
                view.requestLayout();
            }
        }

    }

    /**
     * 设置位置信息
     */
    public void setCellInfo(int cellX, int cellY, int spanX, int spanY) {
        // These values are read by bind, setup and every onMeasure pass, so they must be set
        // before the next measure for children to land in the intended cell.
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellSpanX = spanX;
        this.cellSpanY = spanY;
    }


}
