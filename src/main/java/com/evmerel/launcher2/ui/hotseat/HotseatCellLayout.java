package com.evmerel.launcher2.ui.hotseat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import java.util.ArrayList;
import java.util.List;

import app.drag.DragObject;
import log2.Logger;

/**
 * The hotseat's single row. It has as many columns as it has icons: each icon added or removed
 * moves the others to their new column, and once the row holds more icons than the normal count
 * the icons shrink (never below SHRINK_SCALE) so that they still fit.
 */
public class HotseatCellLayout extends CellLayout {
    private static final String TAG = "Launcher.HotseatCellLayout";

    /**
     * The smallest scale icons take in a crowded hotseat.
     */
    public static final float SHRINK_SCALE = 0.8f;

    /**
     * A folder icon is drawn at 4/7 of its cell in the hotseat, against 1/2 on pages, so it grows by
     * this factor when it moves into the hotseat.
     */
    private static final float FOLDER_TO_47_LARGE_SCALE = (4f / 7f) / (1f / 2f);

    /**
     * Theme icons are drawn a third larger in the hotseat.
     */
    private static final float THIRD_ICON_TO_LARGE_SCALE = 4f / 3f;

    public Hotseat hotseat;
    public boolean lockingItems;
    public boolean reorderDisabled;
    public boolean hotseatDisabled;
    public boolean mIsAnimating;
    public int dragItemsCount;
    public float itemScale = 1.0f;
    public ValueAnimator scaleAnimator;
    public ValueAnimator positionAnimator;

    public HotseatCellLayout(Context context) {
        this(context, null);
    }

    public HotseatCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotseatCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HotseatCellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes, false);
        cellLayoutType = 1;
    }

    public static float getFolderTo47LargeScale() {
        return FOLDER_TO_47_LARGE_SCALE;
    }

    public static float getThirdIconToLargeScale() {
        return THIRD_ICON_TO_LARGE_SCALE;
    }

    public void setHotSeat(Hotseat hotseat) {
        this.hotseat = hotseat;
    }

    private int getNormalCount() {
        return Math.max(1, LauncherEnvironmentManager.getInstance().getHotseatCountX());
    }

    // ------------------------------------------------------------ scale

    public float getItemScale() {
        return itemScale;
    }

    /**
     * Folders keep their own enlargement on top of the icon scale.
     */
    public float getItemFolderScale() {
        return itemScale * FOLDER_TO_47_LARGE_SCALE;
    }

    /**
     * Scale and gap icons take when the row holds count icons: full size up to the normal count,
     * then shrunk so count cells fill the width the normal count would.
     */
    public float[] getCellScaleAndGap(int count) {
        int normal = getNormalCount();
        float scale = 1.0f;
        if (count > normal) {
            scale = Math.max(SHRINK_SCALE, (float) normal / count);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float gap = widthGap;
        if (count > 0 && width > 0 && cellWidth > 0) {
            gap = (width - count * cellWidth * scale) / Math.max(1, count - 1);
        }
        return new float[] {scale, gap};
    }

    public boolean isCompactLayout() {
        return shortcutsAndWidgets.getChildCount() > getNormalCount();
    }

    /**
     * The row is disabled when the environment allows no hotseat icons.
     */
    public boolean isHotseatDisabled() {
        return hotseatDisabled || LauncherEnvironmentManager.getInstance().getHotseatMaxCount() <= 0;
    }

    public void setHotseatDisabled(boolean disabled) {
        hotseatDisabled = disabled;
    }

    public int getDragItemsCount() {
        return dragItemsCount;
    }

    public void setDragItemsCount(int count) {
        dragItemsCount = count;
    }

    public void setLockingItems(boolean locking) {
        lockingItems = locking;
    }

    public void disableReorder() {
        reorderDisabled = true;
    }

    /**
     * Scales every icon from one scale to another over duration.
     */
    public void startIconScaleAnimation(float from, float to, long duration) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolatorStandard);
        animator.addUpdateListener(animation -> applyItemScale((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                scaleAnimator = null;
            }
        });
        scaleAnimator = animator;
        animator.start();
    }

    private void applyItemScale(float scale) {
        itemScale = scale;
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            float childScale = scale;
            if (child instanceof FolderIcon || child instanceof OriginFolderIcon) {
                childScale = scale * FOLDER_TO_47_LARGE_SCALE;
            }
            child.setScaleX(childScale);
            child.setScaleY(childScale);
        }
    }

    /**
     * Brings the icon scale to the one count icons need, with an animation when asked. The first
     * argument, when not null, says whether the count grows (TRUE) or shrinks (FALSE).
     */
    public void updateScaleAnimation(Boolean growing, boolean repeatLayout, boolean animate) {
        int count = Math.max(shortcutsAndWidgets.getChildCount(), dragItemsCount);
        float target = getCellScaleAndGap(count)[0];
        if (animate && target != itemScale) {
            startIconScaleAnimation(itemScale, target, 200);
        } else {
            applyItemScale(target);
        }
        if (repeatLayout) {
            requestLayout();
        }
    }

    /**
     * Sets the column count to count and lays the icons out again.
     */
    public void applyScaleAnim(int count, Boolean growing, boolean force, int duration, boolean animate,
            boolean delay, boolean repeatLayout) {
        updateHotseatItems(count, force, duration, animate);
        if (repeatLayout) {
            requestLayout();
        }
    }

    public void scheduleScaleAnim(int count, Boolean growing, boolean animate, int duration, boolean showing,
            boolean delay) {
        float target = getCellScaleAndGap(count)[0];
        if (animate) {
            startIconScaleAnimation(itemScale, target, duration);
        } else {
            applyItemScale(target);
        }
    }

    /**
     * Gives the row count columns (at least one) and moves the icons to match.
     */
    public void updateHotseatItems(int count, boolean force, int duration, boolean animate) {
        int columns = Math.max(1, count);
        if (force || columns != cellCountX) {
            setCellCounts(columns, 1);
        }
        scheduleScaleAnim(columns, null, animate, duration, true, false);
        updateChildToNewPosition(null, animate, null, duration, null);
    }

    /**
     * Moves every icon to the column its place in the row gives it. ignore, when not null, is left
     * where it is; onEnd runs when the move ends.
     */
    public void updateChildToNewPosition(View ignore, boolean animate, Runnable onEnd, int duration,
            TimeInterpolator interpolator) {
        List<View> children = getSortedChildren();
        for (int column = 0; column < children.size(); column++) {
            View child = children.get(column);
            if (child == ignore) {
                continue;
            }
            animateChildToPosition(child, column, 0, animate ? duration : 0, 0, true, false);
            if (interpolator != null && animate) {
                child.animate().setInterpolator(interpolator);
            }
        }
        occupancy.clear();
        for (View child : children) {
            setOccupiedCell(child);
        }
        if (onEnd != null) {
            if (animate) {
                postDelayed(onEnd, duration);
            } else {
                onEnd.run();
            }
        }
    }

    /**
     * Children in column order.
     */
    public List<View> getSortedChildren() {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            children.add(shortcutsAndWidgets.getChildAt(i));
        }
        children.sort((a, b) -> Integer.compare(columnOf(a), columnOf(b)));
        return children;
    }

    private static int columnOf(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).cellX : 0;
    }

    /**
     * Renumbers the columns after an icon landed at insertColumn.
     */
    public void updateItemPositions(boolean animate, boolean markCells, boolean scale, int insertColumn) {
        updateChildToNewPosition(null, animate, null, 200, null);
        if (scale) {
            updateScaleAnimation(null, false, animate);
        }
    }

    // ------------------------------------------------------------ adding and removing icons

    /**
     * Makes room at the icon's column by moving the icons from there on one column right, then adds
     * it.
     */
    public boolean insertViewToHotseat(View view, LayoutParams lp, boolean markCells) {
        int max = LauncherEnvironmentManager.getInstance().getHotseatMaxCount();
        int count = shortcutsAndWidgets.getChildCount();
        if (max > 0 && count >= max) {
            Logger.w(TAG, "insertViewToHotseat: hotseat full, " + count);
            return false;
        }
        int column = Math.max(0, Math.min(lp.cellX, count));
        for (int i = 0; i < count; i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams childLp = (LayoutParams) child.getLayoutParams();
                if (childLp.cellX >= column) {
                    childLp.cellX++;
                    childLp.tmpCellX = childLp.cellX;
                }
            }
        }
        setCellCounts(count + 1, 1);
        lp.cellX = column;
        lp.cellY = 0;
        lp.tmpCellX = column;
        boolean added = addViewToCell(view, -1, lp, markCells);
        if (added) {
            updateChildToNewPosition(null, false, null, 0, null);
            updateScaleAnimation(Boolean.TRUE, false, false);
        }
        return added;
    }

    public boolean addViewOnDrop(View view, LayoutParams lp, boolean markCells) {
        return insertViewToHotseat(view, lp, markCells);
    }

    /**
     * Puts newIcon where the folder oldIcon was.
     */
    public boolean addViewForFolderReplace(ItemIcon newIcon, View oldIcon, LayoutParams lp, boolean markCells) {
        LayoutParams newLp = new LayoutParams(lp.cellX, lp.cellY, 1, 1);
        if (oldIcon != null && oldIcon.getParent() == shortcutsAndWidgets) {
            shortcutsAndWidgets.removeView(oldIcon);
        }
        return addViewToCell(newIcon, -1, newLp, markCells);
    }

    public void removeItemView(View view) {
        if (view != null && view.getParent() == shortcutsAndWidgets) {
            shortcutsAndWidgets.removeView(view);
            updateHotseatItems(shortcutsAndWidgets.getChildCount(), false, 200, true);
        }
    }

    /**
     * Takes an icon out of the row, fading it out when asked, and closes the gap.
     */
    public boolean removeViewWithAnim(View view, Runnable onComplete, boolean animate, boolean markDirty) {
        if (view == null || view.getParent() != shortcutsAndWidgets) {
            return false;
        }
        removeItemView(view, () -> {
            updateHotseatItems(shortcutsAndWidgets.getChildCount(), false, 200, true);
            if (onComplete != null) {
                onComplete.run();
            }
        }, animate, markDirty);
        return true;
    }

    public ItemIcon findIconForInfo(ItemInfo2 info) {
        return super.findIconForInfo(info);
    }

    // ------------------------------------------------------------ drag

    @Override
    public void onDragStart() {
        super.onDragStart();
        dragItemsCount = shortcutsAndWidgets.getChildCount();
    }

    /**
     * An app dragged in from elsewhere gets a free place at the row's end while the row is not
     * full, as VSHotseatCellLayout.onDragEnter adds its placeholder.
     */
    public void handleDragEnter(DragObject dragObject) {
        int count = shortcutsAndWidgets.getChildCount();
        if (dragObject.getCurrentDragSource() != hotseat && count < LauncherEnvironmentManager.getInstance().getHotseatCountX()) {
            dragItemsCount = count + 1;
            updateHotseatItems(dragItemsCount, false, 200, true);
        }
    }

    /**
     * The dragged icon left the row: the others close the gap.
     */
    public void handleDragExit(DragObject dragObject) {
        dragItemsCount = shortcutsAndWidgets.getChildCount();
        if (!lockingItems) {
            updateChildToNewPosition(null, true, null, 200, null);
        }
    }

    /**
     * The drag ended; allowed says whether the drop was taken here.
     */
    public void refreshOnDragEnd(boolean allowed) {
        lockingItems = false;
        reorderDisabled = false;
        dragItemsCount = 0;
        updateHotseatItems(shortcutsAndWidgets.getChildCount(), !allowed, 200, true);
    }

    public void setInteractive(boolean interactive) {
        shortcutsAndWidgets.setEnabled(interactive);
        setEnabled(interactive);
    }

    public void enableChildrenHardwareLayer() {
        setChildrenLayers(LAYER_TYPE_HARDWARE);
    }

    public void disableChildrenHardwareLayer() {
        setChildrenLayers(LAYER_TYPE_NONE);
    }

    private void setChildrenLayers(int layerType) {
        ShortcutAndWidgetContainer container = getShortcutAndWidgetContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getLayerType() != layerType) {
                child.setLayerType(layerType, null);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        hotseat = null;
    }
}
