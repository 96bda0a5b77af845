/*
 * Keeps a single-row hotseat whose column count follows its number of icons, and recomputes each
 * icon's scale and the horizontal gap for that count from resource dimensions. While something is
 * dragged over it, the layout builds mDragItems: one entry per icon already in the row plus the
 * mDragItem placeholder for the dragged item. It sorts that list by target column, gives each icon
 * its list position as its new column, resizes the row to the list size and animates icon scale
 * between the old and new counts. Adding or removing a view shifts its neighbours' columns by one,
 * then updates the cell count and the presenter. cellCountX, widthGap, mDragItems and
 * mScaleAnimator are shared by all of these paths. setHotSeat must be called before any scale path
 * reaches animateHotseatScale, and applyScaleAnimation only fills the animator set that
 * animateScaleTo has just created.
 */
package com.evmerel.fenvatec.ui.hotseat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.scale.DeviceScaleEnvironment;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.VSExploreCellLayout;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.animation.listener.AnimationCallback;
import com.evmerel.fenvatec.ui.cell.CellPresenter;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.animation.BezierPathFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Extends the explore cell layout for a one-row hotseat, so every reposition here writes row 0 or
 * keeps the row a child already has.
 */
public class VSHotseatCellLayout extends VSExploreCellLayout {
    /**
     * Set by setHotSeat and dereferenced without a null check in animateHotseatScale.
     */
    private FenvaTecHotseat mHotSeat;
    /**
     * Last base icon scale applied, either by animateScaleTo or by the non-animated branch of
     * scaleOnEnterOrExit.
     */
    private float mItemScale;
    /**
     * The base scale multiplied by the extra folder factor from getFolderTo47LargeScale.
     */
    private float mItemFolderScale;
    /**
     * When true, initPlaceholderAnimation returns true and scaleOnEnterOrExit returns before
     * touching scale or layout.
     */
    private boolean mLockingItems;

    /**
     * Working order of the row during a drag: one entry per icon plus, while the drag is inside,
     * the placeholder. Sorting it decides every icon's new column.
     */
    private ArrayList<DragItem> mDragItems = new ArrayList<DragItem>();
    /**
     * Placeholder with a null icon and isDragging true. It is created once and reused across
     * drags, and its index is the column the dragged item would take.
     */
    DragItem mDragItem = null;
    /**
     * Output buffer reused by findCellForPosition; -1 in either slot means no cell was found.
     */
    protected int[] mTmpTargetCoords = new int[2];

    /**
     * Marks that children are being rearranged; when the rearrangement is animated it is cleared
     * 150 ms later by a posted runnable.
     */
    public boolean mIsDragUpdating = false;
    /**
     * Drag position converted to this layout's coordinates by subtracting getLeft and getTop.
     */
    public float[] mDragTouchPoint = new float[2];

    /**
     * Width captured once, after the first global layout.
     */
    private int mContainerWidth = 0;
    /**
     * Target scale of the most recent scale animation, written by its start, end and cancel
     * callbacks.
     */
    private float mCurrentScale = DEFAULT_SCALE;

    public static float SHRUNK_SCALE = 0.86f;
    /**
     * Easing curve built from two control points and applied to every 200 ms scale animation in
     * applyScaleAnimation.
     */
    private PathInterpolator mScaleInterpolator = new PathInterpolator(
            BezierPathFactory.createPath(new PointF(0.25f, 0.10f),
                    new PointF(0.25f, 0.10f)));

    public static float DEFAULT_SCALE = 1f;
    /**
     * Replaced with a new set on each animateScaleTo call; the previous set is cancelled first.
     */
    private AnimatorSet mScaleAnimator;

    /**
     * One row entry: index is the column it sorts by, icon is null for the placeholder, and
     * isDragging marks the placeholder.
     */
    private class DragItem {
        int index = 0;
        VSItemIcon icon = null;
        boolean isDragging = false;

        public DragItem(VSItemIcon icon, int index, boolean isDragging) {
            this.index = index;
            this.icon = icon;
            this.isDragging = isDragging;
        }
    }

    /**
     * Orders entries by column. On a tie the dragging entry returns -1 when it is the first
     * argument, so the placeholder sorts ahead of the icon it lands on and pushes that icon one
     * column right.
     */
    private class ItemPositionComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareDragItems((DragItem) o1, (DragItem) o2);
        }

        /**
         * Example: icon A at 0, icon B at 1 and the placeholder at 1 sort as A, placeholder, B, so
         * updateChildPositionsOnDrag gives A column 0 and B column 2.
         */
        public int compareDragItems(DragItem item1, DragItem item2) {
            if (item1 == null || item2 == null) {
                return -1;
            }

            if (item1.index > item2.index) {
                return 1;
            } else if (item1.index == item2.index) {
                return item1.isDragging ? -1 : 1;
            }
            return -1;
        }
    }

    public VSHotseatCellLayout(Context context) {
        this(context, null);
    }

    public VSHotseatCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSHotseatCellLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor chains to this one. The global-layout listener removes itself on
     * its first call, so mContainerWidth holds the width from the first layout only.
     */
    public VSHotseatCellLayout(Context context, AttributeSet attrs, int defStyle, int flags) {
        super(context, attrs, defStyle, flags);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mContainerWidth = getWidth();
            }
        });
    }

    /**
     * Lays the row out again with the current widthGap, then re-runs the container setup for each
     * child so its position matches the new gap.
     */
    private void resetHotseatLayout() {
        layoutChildrenWithGap(widthGap, 0);

        final int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = shortcutsContainer.getChildAt(i);
            VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) view.getLayoutParams();
            // useTmpSetup is raised only around the setup call and cleared straight after, so
            // later setups by other code see it false.
            lp.useTmpSetup = true;
            shortcutsContainer.setup(lp);
            lp.useTmpSetup = false;
            view.requestLayout();
        }
        requestLayout();
    }

    /**
     * Spreads the width of four cells and five gaps over count+1 gaps once count cells are
     * removed, then subtracts the unused part of each layout cell (padding minus cellWidth).
     * Example: cellWidth 100, hotseatGap 20, count 3, padding 120 gives (400+100-300)/4 = 50,
     * offset 20, result 30.
     */
    private float calculateWidthGap(int cellCountX, float cellWidth, float hotseatGap, float padding) {
        float gap = (cellWidth * 4f) + (5f * hotseatGap) - (cellWidth * cellCountX);
        // cellCountX is clamped to at least 0 by the caller, so the divisor is at least 1.
        gap = gap / (cellCountX + 1);
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "calculateWidthGap gap= 1 :" + gap);
        // (1 - cellWidth / padding) * padding equals padding - cellWidth, the space a layout cell
        // holds beyond the drawn icon.
        float offset = (1f - cellWidth / padding) * padding;
        return gap - offset;
    }

    /**
     * 图标缩放动画
     */
    private void applyScaleAnimation(Float start, float end, ShortcutAndWidgetContainer
            parent, final View child, float addScale) {
        // Adds a scaleX/scaleY pair for one child to mScaleAnimator, which must already exist, but
        // does not start it. A null start means the animation begins from the child's current
        // scale.
        if (child == null) {
            return;
        }
        // The pivot is reset before the parent check, so a detached child still gets its pivot
        // reset.
        child.resetPivot();
        if (parent == null || parent.indexOfChild(child) == -1) {
            return;
        }
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "scaleIconDrawableSize shrink = startScale:" + start
                + ":endScale:" + end + ":child.getScaleX():" + child.getScaleX()
                + ":child:" + child + ":extraScaleForFolder:" + addScale
                + ":mInDragHotseatItems.size():" + mDragItems.size() + ":getChildCount():"
                + getShortcutAndWidgetContainer().getChildCount());
        // Folder icons scale by the same factor times addScale. Example: end 0.9 with addScale 1.1
        // becomes 0.99.
        if (child instanceof VSFolderIcon) {
            final float folderAdjustScale = addScale;
            if (start != null) {
                start *= folderAdjustScale;
            }
            end *= folderAdjustScale;
        }
        // A null start is filled after the folder adjustment, so a folder's current scale is used
        // as it stands and is not multiplied again.
        if (start == null) {
            start = child.getScaleX();
        }

        // A child already at the end scale on either axis gets no animator and no listener.
        if (child.getScaleX() == end || child.getScaleY() == end) {
            return;
        }

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(child, "scaleX", start, end);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(child, "scaleY", start, end);

        final float finalScale = end;
        // One listener is added per child to the shared set. On end or cancel each child is
        // snapped to its own final scale, so cancelling the set from the next animateScaleTo still
        // leaves consistent sizes.
        mScaleAnimator.addListener(new AnimationCallback() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCurrentScale = finalScale;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCurrentScale = finalScale;
                child.setScaleX(finalScale);
                child.setScaleY(finalScale);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mCurrentScale = finalScale;
                child.setScaleX(finalScale);
                child.setScaleY(finalScale);
            }
        });
        mScaleAnimator.play(scaleXAnim).with(scaleYAnim);
        mScaleAnimator.setInterpolator(mScaleInterpolator);
        // The duration set on the AnimatorSet applies to every child animation in it.
        mScaleAnimator.setDuration(200L);
    }

    /**
     * Returns the locking flag; scaleOnEnterOrExit checks it to skip all scaling.
     */
    public boolean initPlaceholderAnimation() {
        return mLockingItems;
    }

    /**
     * calculateCellScaleAndGap uses this result to choose its drag dimension set.
     */
    public boolean applyCellCountForType() {
        return ChangeStateManager.getInstance().isChangeStateActive();
    }

    /**
     * 更新cell大小与间距，并重新布局子View。
     */
    @Override
    public void updateCellParams() {
        // On non-fold devices nothing is updated while the launcher is in layout-switch state, and
        // cellParamsReady is left as it was.
        FenvaTecLauncherEnvironmentManager mEnv = FenvaTecLauncherEnvironmentManager.getInstance();
        if (!mEnv.isFoldDevice() && FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().isLayoutSwitchState()) {
            return;
        }
        cellParamsReady = true;
        // Only type 1 takes cell size from the environment and the gap for the current column
        // count.
        if (cellLayoutType == 1) {
            cellWidth = mEnv.getCellWidth();
            cellHeight = mEnv.getCellHeight();
            widthGap = Math.round(calculateCellScaleAndGap(cellCountX)[1]);

            // In landscape multi-window the cells become square, with height equal to width.
            if (FenvaTecLauncher.getInstance() != null
                    && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
                cellHeight = cellWidth;
            }
        }
        // Reached for every layout type that passed the early return, so children are relaid with
        // the current widthGap even when it was not recomputed.
        layoutChildrenWithGap(widthGap, 0);
    }

    /**
     * 入场或退场时的缩放动画
     *
     * @param add null   hotseat数量不变，图标缩放
     *            true   加入一个图标
     *            false  删除一个图标
     */
    public void scaleOnEnterOrExit(int childnum, Boolean add, boolean isAbleAnim) {
        ShortcutAndWidgetContainer child;
        // Skips all scaling and hotseat resizing while items are locked.
        if (initPlaceholderAnimation()) {
            return;
        }
        child = getShortcutAndWidgetContainer();
        // Animated path. add null fits the scale to childnum. add true animates only when more
        // than four drag entries exist, from the four-item scale to the current count. add false
        // animates only when exactly four remain, from the five-item scale to the four-item scale.
        // Any other combination returns without resizing.
        if (isAbleAnim) {
            Float startScale = null;
            float endScale;
            final int dragItemsSize = mDragItems.size();
            ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
            LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "doScaleAnimWhenEnterOrExit dragitems size=" + dragItemsSize
                    + " container childcount = " + (container != null ? container.getChildCount() : 0) + " add=" + add
                    + " mCurrentScale=" + mCurrentScale);
            if (add == null) {
                endScale = calculateCellScaleAndGap(childnum)[0];
                // The hotseat is resized before animateScaleTo starts, so icons scale inside the
                // already-updated layout.
                animateHotseatScale(childnum, isAbleAnim);
            } else {
                // 拖拽入或拖拽出
                if (dragItemsSize > 4 && add) {
                    // 加进来
                    startScale = calculateCellScaleAndGap(4)[0];
                    endScale = calculateCellScaleAndGap(dragItemsSize)[0];
                } else if (dragItemsSize == 4 && !add) {
                    // 拖拽出去
                    startScale = calculateCellScaleAndGap(dragItemsSize + 1)[0];
                    endScale = calculateCellScaleAndGap(dragItemsSize)[0];
                } else {
                    LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "doScaleAnimWhenEnterOrExit dragitems return");
                    return;
                }
                animateHotseatScale(dragItemsSize, isAbleAnim);
            }

            animateScaleTo(startScale, endScale);

        } else {
            // 拖拽和聚合图标缩放
            float shrink = calculateCellScaleAndGap(childnum)[0];
            // The gap element is already rounded, so the int cast loses nothing.
            int countX = (int) calculateCellScaleAndGap(childnum)[1];

            final float extraScaleForFolder = getFolderTo47LargeScale();

            boolean isAnimat = false;
            int mFolder = 0;
            for (int i = 0; i < child.getChildCount(); i++) {

                View cChild = child.getChildAt(i);
                float targetScale;
                if (cChild instanceof VSFolderIcon) {
                    targetScale = shrink * extraScaleForFolder;
                    mFolder++;
                } else {
                    targetScale = shrink;
                }
                // Only children whose scale differs are changed, and only those changes trigger
                // the hotseat resize at the end.
                if (cChild.getScaleX() != targetScale || cChild.getScaleY() != targetScale) {
                    cChild.resetPivot();
                    cChild.setScaleX(targetScale);
                    cChild.setScaleY(targetScale);
                    isAnimat = true;
                }
            }
            LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "scaleIconDrawableSize shrink = startScale----::endScale:" + shrink
                    + ":extraScaleForFolder:" + extraScaleForFolder
                    + ":folderCount:" + mFolder + ":gap:" + countX
                    + ":mWidthGap:" + widthGap + ":getWidthGap:" + getWidthGap());
            mItemFolderScale = shrink * extraScaleForFolder;
            mItemScale = shrink;
            // The row is laid out again only when the computed gap differs from the current
            // widthGap.
            if (countX != widthGap) {
                widthGap = countX;
                resetHotseatLayout();
            }
            if (isAnimat) {
                // isAbleAnim is false on this branch, so the hotseat is resized without animation.
                animateHotseatScale(childnum, isAbleAnim);
            }
        }
    }

    /**
     * Delegates to the hotseat, first for the child count and then for size and location; mHotSeat
     * must already be set.
     */
    public void animateHotseatScale(int childCount, boolean isAbleAnim) {
        mHotSeat.updateCellLayoutForChildCount(childCount, isAbleAnim);
        mHotSeat.updateCellLayoutSizeAndLocation(childCount, isAbleAnim);
    }

    public void scaleOnEnterOrExit(Boolean add, boolean isAbleAnim) {
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "doScaleAnimWhenEnterOrExit add=" + add + " animate="
                + isAbleAnim);
        // Uses the container's current child count as the target count.
        scaleOnEnterOrExit(getShortcutAndWidgetContainer().getChildCount(), add, isAbleAnim);
    }

    /**
     * 动画进行缩放
     *
     * @param start:include null
     * @param end
     */
    public void animateScaleTo(Float start, float end) {
        // Cancelling the previous set fires its cancel callbacks, which snap its children to their
        // old targets before the new set starts from there.
        ShortcutAndWidgetContainer parent = getShortcutsAndWidgets();
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
        mScaleAnimator = new AnimatorSet();

        final float extraScaleForFolder = getFolderTo47LargeScale();
        final int itemBeans = mDragItems.size();
        // During a drag only the drag entries' icons are animated. The placeholder's null icon
        // returns early in applyScaleAnimation, and the icon being dragged is not in the list.
        if (itemBeans > 0) {
            for (int i = 0; i < mDragItems.size(); i++) {
                applyScaleAnimation(start, end, parent, mDragItems.get(i).icon, extraScaleForFolder);
            }
        } else {
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyScaleAnimation(start, end, parent, parent.getChildAt(i),
                        extraScaleForFolder);
            }
        }
        // The scales are recorded even when every child was already at the end value and the set
        // is empty.
        mItemScale = end;
        mItemFolderScale = end * extraScaleForFolder;
        mScaleAnimator.start();
    }

    /**
     * 文件夹图标相对普通图标的额外缩放比例
     */
    private float getFolderTo47LargeScale() {
        // Folder factor = (cell width - 2 * folder padding) / (workspace width - 2 * layout-switch
        // scale). Example: (200 - 20) / (170 - 10) = 1.125.
        final int maxHotseatCount = FenvaTecLauncherEnvironmentManager.getInstance().getWorkspaceWidth();
        final float hotseatGap = DeviceUtils2.getLayoutSwitchScale(LayoutSwitchHelper.getCurrentState());
        final float hotseatCellWidth = FenvaTecLauncherEnvironmentManager.getInstance().getCellWidth();
        final float folderPadding = DeviceUtils2.getDpDimension(5, 2);

        return (hotseatCellWidth - folderPadding * 2) / (maxHotseatCount - hotseatGap * 2);
    }

    /**
     * 更新拖拽缩放，位置
     */
    public void updateChildPositions(Integer index, final boolean addAnim,
                                     Boolean isAdd) {
        // The gap is recomputed for cellCountX before columns are shifted, so the caller must set
        // cellCountX first, as both add and remove do.
        widthGap = Math.round(calculateCellScaleAndGap(cellCountX)[1]);
        layoutChildrenWithGap(widthGap, 0);
        int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = shortcutsContainer.getChildAt(i);
            // Hidden or missing children keep their columns and are not moved.
            if (child == null || child.getVisibility() != View.VISIBLE) {
                LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "updateChildToNewPosition child "
                        + (child == null ? "is null" : "visible " + child.getVisibility()));
                continue;
            }

            VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) child.getLayoutParams();
            // Reads and writes the same coordinate set the child currently uses, either temporary
            // or real.
            int cellX = lp.isUseTmpCoords() ? lp.getTmpCellX() : lp.getCellX();
            int cellY = lp.isUseTmpCoords() ? lp.getTmpCellY() : lp.getCellY();

            int toCellX = cellX;
            int toCellY = cellY;

            // Insertion at index moves columns at or after index right by one; removal moves
            // columns after index left. Example: insert at 1 turns 0,1,2 into 0,2,3. With a null
            // index or null isAdd the columns stay as they are.
            if (isAdd != null && index != null) {
                if (isAdd) {
                    toCellX = cellX >= index ? (cellX + 1) : cellX;
                } else {
                    toCellX = cellX > index ? (cellX - 1) : cellX;
                }
            }
            LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "updateChildToNewPosition cellX:" + lp.getCellX() + " tmpCellY:" + lp.getTmpCellX()
                    + " isUseTmpCoords:" + lp.isUseTmpCoords() + " toCellX:" + toCellX
                    + " mCellCountX:"
                    + cellCountX + " index:" + index + " isAdd: " + isAdd);
            // Animated moves take 200 ms through animateToCell; otherwise the new column is
            // written and the container setup runs at once.
            if (addAnim) {
                animateToCell(child, toCellX, toCellY, 200, 0, !lp
                        .isUseTmpCoords(), false);
            } else {

                lp.useTmpSetup = true;
                if (!lp.isUseTmpCoords()) {
                    lp.setCellX(toCellX);
                    lp.setCellY(toCellY);
                } else {
                    lp.setTmpCellX(toCellX);
                    lp.setTmpCellY(toCellY);
                }
                shortcutsContainer.setup(lp);
                lp.useTmpSetup = false;
            }
        }
    }

    @Override
    public boolean removeViewFromCellLayout(final View view,
                                            final Runnable params, final boolean isAdd, boolean isAbleAnim) {
        // A null view or one without cell-layout params is not removed and returns false.
        if (view == null) {
            return false;
        }
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "removeViewFromCellLayout-------");
        VSCellLayout.LayoutParams lp = null;
        if (view.getLayoutParams() instanceof VSCellLayout.LayoutParams) {
            lp = (VSCellLayout.LayoutParams) (view.getLayoutParams());
        }
        if (lp == null) {
            return false;
        }

        // The column is read before removal because the callback below runs after the superclass
        // has removed the view.
        final Integer index = lp.getCellX();

        return super.removeViewFromCellLayout(view, new Runnable() {
            @Override
            public void run() {
                // After removal the column count becomes the number of remaining children.
                // Neighbours after the removed column slide left, the drag entry is dropped, a
                // shrink scale runs (it animates only when four drag entries remain), and the
                // presenter is notified last.
                cellCountX = shortcutsContainer.getChildCount();
                presenter.setCellCount(cellCountX, cellCountY);
                updateChildPositions(index, true, false);
                removeDragItem(view);
                scaleOnEnterOrExit(false, true);
                presenter.onLayoutChanged();
            }
        }, isAdd, isAbleAnim);
    }

    public boolean addViewToCellLayoutAnimated(VSItemIcon view, VSCellLayout.LayoutParams lp,
                                               boolean scaleIcon) {
        // scaleIcon decides whether the add is animated; no presenter refresh follows.
        return addViewToCellLayout(view, lp, scaleIcon, false);

    }

    private boolean addViewToCellLayout(VSItemIcon icon, VSCellLayout.LayoutParams lp, boolean isAnim, boolean isRefresh) {
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "addViewToCellLayout, isAnim: " + isAnim
                + ", needUpdate: " + isRefresh);
        // Rejects a column outside [0, maximum hotseat count) or a row outside [0, cellCountY) and
        // returns false without adding.
        if (icon == null || lp == null
                || lp.getCellX() < 0 || lp.getCellX() >= FenvaTecLauncherEnvironmentManager
                .getInstance().getMaxHotseatCount()
                || lp.getCellY() < 0 || lp.getCellY() >= cellCountY)
            return false;

        int index = lp.getCellX();
        int i = shortcutsContainer.getChildCount();
        // A column past the current child count is clamped to the append position. Example: 3
        // children with column 4 requested gives column 3 and cellCountX 4.
        if (index > i)
            lp.setCellX(i);
        // The count already includes the new icon, so neighbours are shifted and the gap computed
        // for the final row.
        cellCountX = i + 1;
        // A negative span is replaced by the full row or column count.
        if (lp.cellVSpan < 0) lp.cellVSpan = cellCountY;
        if (lp.cellHSpan < 0) lp.cellHSpan = cellCountX;
        // The icon is detached from any previous parent before it is added here.
        ViewGroup parent = (ViewGroup) icon.getParent();
        if (parent != null) {
            parent.removeView(icon);
            LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "removeView: " + icon.getTitle());
        }
        presenter.setCellCount(cellCountX, cellCountY);
        updateChildPositions(lp.getCellX(), isAnim, true);

        lp.useTmpSetup = true;
        shortcutsContainer.setup(lp);
        lp.useTmpSetup = false;
        // When animated, the icon is added 150 ms later so neighbours can slide aside first;
        // requestLayout, the region update and the visibility call below still run immediately.
        if (isAnim) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcutsContainer.addView(icon, -1, lp);
                    if (isRefresh) // 控制是否需要更新
                        presenter.onLayoutChanged();
                    LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "addView: " + icon.getTitle());
                }
            }, 150);
        } else {
            shortcutsContainer.addView(icon, -1, lp);
            if (isRefresh) { // 控制是否需要更新
                presenter.onLayoutChanged();
            }
        }
        icon.requestLayout();
        presenter.getLayoutHelper().updateRegion(0, 0, cellCountX, cellCountY, true);
        icon.onVisibleCenterChanged(true);
        return true;
    }

    public boolean addFolderReplacementView(VSItemIcon child, VSItemIcon originalIcon, VSCellLayout.LayoutParams params, boolean addView) {
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "addViewForFolderReplace: " + addView);
        // Bounds are checked against the current column count, not the maximum, because the
        // replacement takes an existing slot.
        if (params.getCellX() < 0 || params.getCellX() >= cellCountX
                || params.getCellY() < 0 || params.getCellY() >= cellCountY)
            return false;
        if (params.cellVSpan < 0) params.cellVSpan = cellCountY;
        if (params.cellHSpan < 0) params.cellHSpan = cellCountX;

        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
        // When addView is true the original icon is removed before the replacement is added, and
        // onFolderReplaced runs after it is added.
        if (addView) {
            shortcutsContainer.removeView(originalIcon);
        }
        shortcutsContainer.addView(child, params);
        if (addView) {
            onFolderReplaced(child);
        }
        if (child instanceof VSItemIcon) {
            child.onVisibleCenterChanged(true);
        }
        animateLayoutChange(500);
        return true;
    }

    private void removeDragItem(View view) {
        // Removes every entry whose icon is this exact view; views that are not icons leave the
        // list unchanged.
        if (view instanceof VSItemIcon) {
            Iterator iterator = mDragItems.iterator();
            while (iterator.hasNext()) {
                DragItem temp = (DragItem) iterator.next();
                if (temp.icon == view) iterator.remove();
            }
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "enter to Hotseat Cell.");
        // The list is cleared and rebuilt on every enter, and the placeholder is created only on
        // the first enter.
        mDragItems.clear();
        if (mDragItem == null) {
            mDragItem = new DragItem(null, 0, true);
        }
        initOrReloadInDragHotseatItem(d);
        // When the row is already full, the placeholder is dropped so the row does not grow.
        // Example: maximum 5, five icons plus the placeholder gives 6, so the placeholder is
        // removed.
        if (mDragItems.size() > FenvaTecLauncherEnvironmentManager.getInstance().getMaxHotseatCount()) {
            mDragItems.remove(mDragItem);
        }
        handleDragEnter(d);
    }

    /**
     * 将图标添加到hotseat，并更新数据
     */
    public boolean addViewAndRefresh(VSItemIcon view, VSCellLayout.LayoutParams lp, boolean scaleIcon) {
        // Same as the animated add, but the presenter is refreshed after the icon is added.
        return addViewToCellLayout(view, lp, scaleIcon, true);
    }

    private void initOrReloadInDragHotseatItem(final DragObject d) {
        // The placeholder goes in first with the index it had last time; handleDragEnter or
        // setDragTargetIndex updates that index.
        mDragItems.clear();
        mDragItems.add(mDragItem);

        for (int i = 0; i < shortcutsContainer.getChildCount(); i++) {
            View child = shortcutsContainer.getChildAt(i);
            // Icons are collected only while the drag has a drag view, and the drag source's own
            // view is skipped so it is not counted twice.
            if (child instanceof VSItemIcon && d.getDragView() != null) {
                if (child == d.getDragSource().getItemView()) {
                    continue;
                }
                VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) child.getLayoutParams();
                boolean useTmpCoords = lp.isUseTmpCoords();
                LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "initOrReloadInDragHotseatItem.:useTmpCoords:" + useTmpCoords + ":lp.getTmpCellX:" + lp.getTmpCellX()
                        + ":lp.getCellX:" + lp.getCellX() + ":child:" + child);
                DragItem dragItemBean = new DragItem((VSItemIcon) child,
                        useTmpCoords ? lp.getTmpCellX() : lp.getCellX(),
                        false);
                mDragItems.add(dragItemBean);
            }
        }
    }

    /**
     * 计算缩放比例和边距
     */
    public float[] calculateCellScaleAndGap(int hotseatCount) {

        // Returns {icon scale, rounded gap}. Scale is the designed icon size divided by the layout
        // cell width. The gap comes from calculateWidthGap for counts other than 5, or for exactly
        // 5 from a fixed gap minus the unused part of a cell. Negative counts are treated as 0.
        int countX = Math.max(hotseatCount, 0);
        boolean isLandscape = FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeOrientation();

        // The dimension set is chosen by screen size, by the change-state flag and, on large
        // screens only, by orientation.
        boolean isDragging = applyCellCountForType();

        float gap = 0;
        float scaleSize = 1f;
        float cellWidth = 1f;

        final Resources res = getContext().getResources();

        if (FenvaTecLauncherEnvironmentManager.getInstance().isLargeScreen()) {
            cellWidth = res.getDimension(R.dimen.hotseat_cell_width_explore);
            if (isDragging) {
                if (isLandscape) {
                    float hotseatSize = res.getDimension(R.dimen.size_xxhdpi_162px);
                    scaleSize = hotseatSize / cellWidth;
                    if (countX != 5) {
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_48px);
                        gap = calculateWidthGap(countX, hotseatSize, hotseatGap, cellWidth);
                    } else {
                        // For five items: gap = hotseatGap - (cellWidth - hotseatSize). Example:
                        // cell 200, size 162 and gap 48 give 48 - 38 = 10.
                        float bottomPadding = (1f - scaleSize) * cellWidth;
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_48px);
                        gap = hotseatGap - bottomPadding;
                    }
                } else {
                    float hotseatSize = res.getDimension(R.dimen.size_xxhdpi_174px);
                    if (countX != 5) {
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_60px);
                        scaleSize = hotseatSize / cellWidth;
                        gap = calculateWidthGap(countX, hotseatSize, hotseatGap, cellWidth);
                    } else {
                        scaleSize = hotseatSize / cellWidth;
                        float bottomPadding = (1f - scaleSize) * cellWidth;
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_60px);
                        gap = hotseatGap - bottomPadding;
                    }
                }
            } else {
                if (isLandscape) {
                    float hotseatSize = res.getDimension(R.dimen.size_xxhdpi_162px);
                    scaleSize = hotseatSize / cellWidth;
                    float bottomPadding = (1f - scaleSize) * cellWidth;

                    if (countX != 5) {
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_48px);
                        gap = calculateWidthGap(countX, hotseatSize, hotseatGap, cellWidth);
                    } else {
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_48px);
                        gap = hotseatGap - bottomPadding;
                    }
                } else {
                    float hotseatSize = res.getDimension(R.dimen.size_xxhdpi_174px);
                    if (countX != 5) {
                        scaleSize = hotseatSize / cellWidth;
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_36px);
                        gap = calculateWidthGap(countX, hotseatSize, hotseatGap, cellWidth);
                    } else {
                        scaleSize = hotseatSize / cellWidth;
                        float bottomPadding = (1f - scaleSize) * cellWidth;
                        float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_36px);
                        gap = hotseatGap - bottomPadding;
                    }
                }
            }
        } else {
            // The other dimension set uses a different cell width and different icon sizes for
            // drag and normal states.
            cellWidth = res.getDimension(R.dimen.hotseat_cell_width_explore_fold_out);
            if (isDragging) {
                if (countX != 5) {
                    scaleSize = res.getDimension(R.dimen.size_xxhdpi_168px) / cellWidth;
                    float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_63px);
                    gap = calculateWidthGap(countX,
                            res.getDimension(R.dimen.size_xxhdpi_168px),
                            hotseatGap,
                            cellWidth);
                } else {
                    scaleSize = res.getDimension(R.dimen.size_xxhdpi_156px) / cellWidth;
                    float bottomPadding = (1f - scaleSize) * cellWidth;
                    float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_22_5px);
                    gap = hotseatGap - bottomPadding;
                }
            } else {
                if (countX != 5) {
                    scaleSize = res.getDimension(R.dimen.size_xxhdpi_204px) / cellWidth;
                    float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_36px);
                    gap = calculateWidthGap(countX, res.getDimension(R.dimen.size_xxhdpi_204px),
                            hotseatGap, cellWidth);
                } else {
                    scaleSize = res.getDimension(R.dimen.size_xxhdpi_168px) / cellWidth;
                    float bottomPadding = (1f - scaleSize) * cellWidth;
                    float hotseatGap = res.getDimension(R.dimen.size_xxhdpi_20px);
                    gap = hotseatGap - bottomPadding;
                }
            }
        }
        // Tablets widen the computed gap by a fixed factor before device scaling.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isTabletDevice()) {
            gap = gap * 1.0888889f;
        }
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "calculateWidthGap gap=" + gap + " scaleSize=" + scaleSize +
                " childCount=" + countX + " mCellWidth=" + cellWidth + ":mCellHeight:" + cellHeight);
        // When device scaling is enabled, the gap is multiplied by the device scale before
        // rounding; the scale element is never scaled.
        return new float[]{scaleSize,
                Math.round(DeviceScaleEnvironment.getInstance().isScaleEnabled() ?
                        gap * DeviceScaleEnvironment.getInstance().getScale(true) : gap)};
    }

    public void handleDragEnter(final DragObject d) {
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "handleDragEnter");
        // The row is first resized to the drag list size so findCellForPosition searches the
        // widened row.
        int temp = cellCountX;
        int num = mDragItems.size();
        if (num != temp) {
            setHotseatCount(num);
        }
        mDragTouchPoint = d.getDragPosition(mDragTouchPoint);

        // Converts the drag position from the parent's coordinates to this layout's coordinates.
        mDragTouchPoint[0] -= getLeft();
        mDragTouchPoint[1] -= getTop();
        int touchX = (int) mDragTouchPoint[0];
        int touchY = (int) mDragTouchPoint[1];
        ((CellPresenter) presenter).resetDragState();
        mTmpTargetCoords = findCellForPosition(touchX, touchY, 1, 1, 1, 1, false, mTmpTargetCoords, null);
        // If no cell is under the touch, the old column count is restored. The placeholder stays
        // in mDragItems with its previous index.
        if (mTmpTargetCoords[0] == -1 || mTmpTargetCoords[1] == -1) {
            setHotseatCount(temp);
            return;
        }

        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "HotseatDrag:handleDragEnter:findTarget:"
                + mTmpTargetCoords[0] + ":x:" + touchX + ":y:" + touchY);
        // The placeholder takes the found column; the animated reposition then opens that slot and
        // the enter scale runs.
        mDragItem.index = mTmpTargetCoords[0];
        presenter.getLayoutHelper().highlightCell(mTmpTargetCoords[0], 0, false);
        updateChildPositionsOnDrag(true, true);
        scaleOnEnterOrExit(true, true);
    }

    public void handleDragExit(final DragObject d) {
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "handleDragExit-");
        // An external drag whose parent is not this layout's parent is settled the way a drag end
        // is, from the real icons only.
        if (d.isExternalDrag() && d.getDragParent() != this.getParent()) {
            getPlaceholderIndex(false);
        } else {
            // Otherwise the list is rebuilt with the placeholder. If the last drop target is not
            // the hotseat, the placeholder is removed, the gap closes with animation and the
            // shrink scale runs.
            initOrReloadInDragHotseatItem(d);
            this.mIsDragUpdating = true;
            if (d.getLastDropTarget() != getParent()) {
                mDragItems.remove(mDragItem);

                LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "DropTarget--- out ---");
                updateChildPositionsOnDrag(true, false);
                scaleOnEnterOrExit(false, true);
            } else {
                LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "DropTarget--- int ---");
            }
        }
    }

    @Override
    public void setDragTargetIndex(int index, int animate) {
        // Only stores the column on the placeholder; animate is not used and nothing is
        // repositioned here.
        if (mDragItem != null) {
            mDragItem.index = index;
        }
    }

    public void getPlaceholderIndex(boolean initScale) {
        // Rebuilds the list from the real icons without the placeholder, takes each icon's
        // temporary column if it uses one, and switches each icon back to real coordinates. It
        // then repositions the icons, fits the scale to the child count and notifies the
        // presenter.
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "refreshOnDragEnd-Hotseat-");
        this.mIsDragUpdating = true;
        mDragItems.clear();
        final int count = shortcutsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = shortcutsContainer.getChildAt(i);
            if (child instanceof VSItemIcon) {
                VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) child.getLayoutParams();
                DragItem dragItemBean = new DragItem((VSItemIcon) child,
                        lp.isUseTmpCoords() ? lp.getTmpCellX() : lp.getCellX(),
                        false);
                mDragItems.add(dragItemBean);
                lp.setUseTmpCoords(false);
            }
        }
        updateChildPositionsOnDrag(initScale, false);
        scaleOnEnterOrExit((Boolean) null, true);
        presenter.onLayoutChanged();
    }

    private void setHotseatCount(int new_count) {
        // Does nothing when the count is unchanged. Otherwise it updates the presenter count and
        // region, recomputes the gap and lays the row out again without moving any child's column.
        if (this.cellCountX == new_count) {
            return;
        }
        int old_count = this.cellCountX;
        this.cellCountX = new_count;
        presenter.setCellCount(cellCountX, cellCountY);
        presenter.getLayoutHelper().updateRegion(0, 0, cellCountX, cellCountY, true);

        final int gap = this.widthGap;
        this.widthGap = Math.round(calculateCellScaleAndGap(cellCountX)[1]);

        layoutChildrenWithGap(this.widthGap, 0);
        LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "handleDragEnter:resetHotseatCount:" + new_count + ":old:" + old_count
                + ":oldGap:" + gap + ":mWidthGap:" + this.widthGap);
    }

    private void updateChildPositionsOnDrag(final boolean isAnim, final boolean animate) {
        // mIsDragUpdating takes isAnim. The row is then sized to the list and sorted, and each
        // icon gets its list position as its column, while the placeholder's position stays empty.
        this.mIsDragUpdating = isAnim;
        setHotseatCount(mDragItems.size());

        mDragItems.sort(new ItemPositionComparator());

        int count = mDragItems.size();
        for (int i = 0; i < count; i++) {
            DragItem itemBean = mDragItems.get(i);
            // The placeholder is skipped, so its list position becomes the empty column the
            // dragged item would fill.
            if (itemBean.isDragging) {
                LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "DragItem DragIndex:" + itemBean.index + " list index:" + i);
                continue;
            }
            VSItemIcon child = itemBean.icon;

            VSCellLayout.LayoutParams lp = (VSCellLayout.LayoutParams) child.getLayoutParams();
            LogUtils2.Logger.debug("Launcher.FenvaTecHotseatCellLayout", "updateChildToNewPositionOnDragIn child:" + child.getPresenter().getInfo().getItemTitle() + " updateChildToNewPosition cellX:" + lp.getCellX() + "tmpCellX:" + lp.getTmpCellX()
                    + " isUseTmpCoords:" + lp.isUseTmpCoords()
                    + " toCellX:" + i + " mCellCountX:" + cellCountX
                    + " getChildCount:" + getShortcutAndWidgetContainer().getChildCount()
                    + " isAnim:" + isAnim + " isEnter:" + animate + " mWidthGap:" + widthGap
                    + " mInDragHotseatItems:" + mDragItems.size());
            if (isAnim) {
                animateToCell(child, i, 0, 200, 0, !lp.isUseTmpCoords(), false);
            } else {
                lp.useTmpSetup = true;
                if (!lp.isUseTmpCoords()) {
                    lp.setCellX(i);
                    lp.setCellY(0);
                } else {
                    lp.setTmpCellX(i);
                    lp.setTmpCellY(0);
                }
                shortcutsContainer.setup(lp);
                lp.useTmpSetup = false;
                child.requestLayout();
            }
        }
        // The animate flag (true on drag enter) sets whether children use temporary coordinates
        // afterwards.
        setUseTempCords(animate);
        // When animated, the region update on exit and the clearing of mIsDragUpdating wait 150
        // ms. With no handler, for example while the view is detached, the flag is not cleared
        // here.
        if (isAnim) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!animate) {
                            presenter.getLayoutHelper().updateRegion(0, 0, cellCountX, cellCountY, true);
                        }
                        mIsDragUpdating = false;
                    }
                }, 150L);
            }
        } else {
            if (!animate) {
                presenter.getLayoutHelper().updateRegion(0, 0, cellCountX, cellCountY, true);
            }
        }
    }

    /**
     * Counts the placeholder while it is in the list.
     */
    public int getDragItemsCount() {
        return mDragItems.size();
    }

    public float getItemFolderScale() {
        return mItemFolderScale;
    }

    /**
     * Base scale most recently applied; folder icons use getItemFolderScale instead.
     */
    public float getItemScale() {
        return mItemScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An empty hotseat does not handle touches and lets them pass through.
        if (getCellCount() > 0) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void applyPaddingAndBackground() {
        // Recomputes the gap for the current count and squares the cells in landscape
        // multi-window, then re-runs setup for every child.
        widthGap = Math.round(calculateCellScaleAndGap(cellCountX)[1]);
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            cellHeight = cellWidth;
        }
        resetHotseatLayout();
    }

    /**
     * Must be called before any scale path that resizes the hotseat.
     */
    public void setHotSeat(FenvaTecHotseat hotSeat) {
        mHotSeat = hotSeat;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

    /**
     * Enables or disables the early return in scaleOnEnterOrExit.
     */
    public void setLockingItems(boolean lockingItems) {
        mLockingItems = lockingItems;
    }

    @Override
    public void cancelPresenterAnimation() {
        // Clears only the drag list, so the next animateScaleTo scales every child of the
        // container; a running scale animator is left as it is.
        if (mDragItems != null) mDragItems.clear();
    }
}
