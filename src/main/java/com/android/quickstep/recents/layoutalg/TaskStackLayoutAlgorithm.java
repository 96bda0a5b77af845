/*
 * Computes where each recents task view sits and how far the list may scroll, for page and grid
 * layouts in horizontal or rotated orientations. update() must run first: it records each task's
 * stack index by task id and the task count, and derives the scroll range that later transform,
 * visibility and scroll queries read. Layout numbers come from getTaskLayoutParams(), which caches
 * one TaskLayoutParams per window rect and layout state, built by a calculator cached per masked
 * state. initialize() stores the window rect for a state, and isInitialized() schedules a
 * main-thread timeout report that initialize() cancels. Vertical layouts compute along a logical
 * horizontal axis, then swap the translations and add a rotation.
 */
package com.android.quickstep.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.views.GestureTransform;
import com.android.quickstep.views.TaskViewTransform;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;

import ffpm.ExceptionReporter;

/**
 * task stack 布局算法
 */
public class TaskStackLayoutAlgorithm implements ITaskStackLayoutAlgorithm {

    private static final String TAG = "TaskStackLayoutAlgorithm";
    private static final boolean DEBUG = false;

    // 默认的 task head 比例
    private static final float HEAD_RATIO_DEFAULT_GRID = 0.05f;
    /**
     * Starting level for horizontal page layouts: computeTaskHeadRatio() ramps from it up to 1 as
     * a task moves one column step away, and uses 0 instead for vertical page layouts. The grid
     * value above is returned unchanged for horizontal grid layouts.
     */
    public static final float HEAD_RATIO_DEFAULT_PAGE = 0.07f;

    /**
     * Passed to TaskLayoutState.mask() to form the key for mLayoutWindowRects; calculators are
     * keyed with a different mask value, 104.
     */
    private static final int LAYOUT_KEY_MASK = 96;

    /**
     * Maps a task's key id to its position in the stack and is rebuilt by update(); the column is
     * position / rows and the row is position % rows.
     */
    private SparseIntArray mTaskIndexMap = new SparseIntArray();
    /**
     * Task count from the last update(); grid placement, visibility and scroll targets read it
     * rather than the stack itself.
     */
    private int mNumStackTasks;

    private Context mContext;
    /**
     * A single instance that update() returns and computeScrollRange() overwrites, including when
     * getScrollForTaskIndex() or getTaskIndexForScroll() call it, so a caller holding the returned
     * object sees later changes.
     */
    private ScrollRange mScrollRange;

    /**
     * Builds a calculator for a layout state the first time getTaskLayoutParams() needs one.
     */
    private ITaskLayoutParamsCalculator.Factory mCalculatorFactory;

    /**
     * key: layoutState.mask(104)
     * value: ITaskLayoutParamsCalculator
     */
    private SparseArray<ITaskLayoutParamsCalculator> mCachedCalculators;
    /**
     * Computed params keyed by window rect plus layout state; nothing in this class removes
     * entries, so each distinct combination is calculated once.
     */
    private ArrayMap<TaskLayoutKey, TaskLayoutParams> mTaskLayoutParamsMap;
    private Rect mDisplayRect;
    /**
     * Window rect per masked layout state. isInitialized() checks whether an entry exists, and
     * getTaskLayoutParams() falls back to the display rect when there is none.
     */
    private SparseArray<Rect> mLayoutWindowRects;

    /**
     * Bound to the main looper, so the timeout report runs on the main thread whichever thread
     * calls isInitialized().
     */
    private Handler mHandler;
    /**
     * Posted by isInitialized() when no window rect is known and removed by initialize(), so it
     * reports only when initialize() does not follow within the delay.
     */
    private Runnable mLayoutInitTimeOutRecordRunnable = () -> {
        ExceptionReporter.recordLayoutInitTimeout();
    };

    public TaskStackLayoutAlgorithm(Context context) {
        mTaskLayoutParamsMap = new ArrayMap<>();
        mCachedCalculators = new SparseArray<>();
        mLayoutWindowRects = new SparseArray<>();
        mContext = context;
        mDisplayRect = new Rect();
        mScrollRange = new ScrollRange();
        mCalculatorFactory = new TaskLayoutCalculatorFactory(context);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run before layout queries for a state can give window-based results. The Rect for the
     * masked key is created once and overwritten in place on later calls; the display rect is
     * shared by all states.
     */
    @Override
    public void initialize(TaskLayoutState layoutState, Rect displayRect, Rect windowRect) {
        LogUtils.d(TAG, "initialize - " + "layoutState: " + layoutState + ", windowRect: " + windowRect);
        mDisplayRect.set(displayRect);
        Rect layoutWindowRect = mLayoutWindowRects.get(layoutState.mask(LAYOUT_KEY_MASK));
        if (layoutWindowRect == null) {
            layoutWindowRect = new Rect();
            mLayoutWindowRects.put(layoutState.mask(LAYOUT_KEY_MASK), layoutWindowRect);
        }
        layoutWindowRect.set(windowRect);
        // Cancels a report that an earlier isInitialized() scheduled, since this state now has a
        // window rect.
        mHandler.removeCallbacks(mLayoutInitTimeOutRecordRunnable);
    }

    @Override
    public void clearCachedWindowSize() {
        // After this, isInitialized() is false for every state, and getTaskLayoutParams() sizes
        // layouts from the display rect until initialize() runs again. Params already computed
        // stay cached under their old window-rect keys.
        mLayoutWindowRects.clear();
    }

    @Override
    public boolean isInitialized(TaskLayoutState layoutState) {
        boolean initialized = mLayoutWindowRects.get(layoutState.mask(LAYOUT_KEY_MASK)) != null;
        if (!initialized) {
            mHandler.removeCallbacks(mLayoutInitTimeOutRecordRunnable);
            // Removing before posting restarts the 500 ms wait on each failed check instead of
            // stacking several reports.
            mHandler.postDelayed(mLayoutInitTimeOutRecordRunnable, 500);
        }
        return initialized;
    }

    /**
     * Returns -1 only when the task or its key is null; otherwise the value comes straight from
     * the id map that update() filled.
     */
    private int getTaskIndex(Task task) {
        if (task != null && task.key != null) {
            return mTaskIndexMap.get(task.key.id);
        }
        return -1;
    }

    @Override
    public ScrollRange update(TaskLayoutState layoutState, TaskStack taskStack,
            boolean lastStackTaskIsFreeform) {
        // Cleared first so that ids of tasks no longer in the stack stop resolving, including on
        // the empty-stack path below.
        mTaskIndexMap.clear();
        // Breaks early if there are no tasks
        final int taskCount = taskStack.getTaskCount();
        // With no tasks the range is pinned to zero and computeScrollRange() is skipped, so no
        // layout params are computed here.
        if (taskCount == 0) {
            mScrollRange.max = 0;
            mScrollRange.min = 0;
            mNumStackTasks = 0;
            return mScrollRange;
        }
        mNumStackTasks = taskCount;
        ArrayList<Task> tasks = taskStack.getTasks();
        // A task's position in the list becomes its layout index; if an id appears twice, the
        // later position wins.
        for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
            Task task = tasks.get(taskIndex);
            mTaskIndexMap.put(task.key.id, taskIndex);
        }

        return computeScrollRange(layoutState, mNumStackTasks, mScrollRange);
    }

    /**
     * recents task 最大滚动范围
     */
    private ScrollRange computeScrollRange(TaskLayoutState layoutState,
            int numStackTasks, ScrollRange outScrollRange) {
        int numTasks = Math.max(0, numStackTasks);

        // Columns are tasks divided by rows, rounded up. Overscroll is how far the content width
        // (columns, the gaps between them and an edge margin on each side) exceeds the window
        // width, floored at zero. For example, 5 tasks in 2 rows give 3 columns; with task width
        // 300, gap 20, edgeH 40 and window 1000 the content is 900+40+80 = 1020, so overscroll is
        // 20.
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        // 计算出列数
        int cols = (int) Math.ceil(numTasks * 1f / layoutParams.rows);
        // recents 整体宽超出窗口宽的部分
        int overScrollAmount = Math.max(0,
                cols * layoutParams.scaledTaskWidth + (cols - 1) * layoutParams.colGap + 2 * layoutParams.edgeH
                        - layoutParams.rotationWindowWidth
        );
        boolean isRtl = layoutState.isRtl();
        // Horizontal layouts and vertical ones at ROTATION_90 scroll into negative values for
        // left-to-right and positive values for RTL; other rotations flip this. With the numbers
        // above, LTR horizontal gives [-20, 0] and LTR at ROTATION_270 gives [0, 20].
        if(layoutState.isLayoutHorizontal()){
            outScrollRange.min = isRtl ? 0 : -overScrollAmount;
            outScrollRange.max = isRtl ? overScrollAmount : 0;
        }else if(layoutState.getDisplayRotation() == Surface.ROTATION_90){
            outScrollRange.min = isRtl ? 0 : -overScrollAmount;
            outScrollRange.max = isRtl ? overScrollAmount : 0;
        }else{
            outScrollRange.min = isRtl ? -overScrollAmount : 0;
            outScrollRange.max = isRtl ? 0 : overScrollAmount;
        }
        return outScrollRange;
    }

    @Override
    public TaskViewTransform getTaskTransformByTaskId(TaskLayoutState layoutState,
            int taskId, TaskTransformOptions options, TaskViewTransform taskViewTransform) {
        // Resolves the id through the map filled by update(), so results refer to the stack as of
        // the last update().
        int taskIndex = mTaskIndexMap.get(taskId);
        return getTaskTransform(layoutState, taskIndex, options, taskViewTransform);
    }

    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState layoutState, Task task,
            TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform) {
        int taskIndex = getTaskIndex(task);
        return getTaskTransform(layoutState, taskIndex, taskTransformOptions, taskViewTransform);
    }

    /**
     * 获取 taskIndex 对应的 transform 信息
     */
    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState layoutState, int taskIndex,
            TaskTransformOptions options, TaskViewTransform taskViewTransform) {
        // Index -1, which comes from a null task or key, yields a reset transform instead of a
        // position.
        if (taskIndex == -1) {
            taskViewTransform.reset();
            return taskViewTransform;
        }

        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        // Tasks fill each column from top to bottom: with 2 rows, index 5 lands in column 2, row
        // 1.
        int col = taskIndex / layoutParams.rows;
        int row = taskIndex % layoutParams.rows;
        // taskView 宽高
        float scale = 1.0f;
        float width = 0.0f;
        float height = 0.0f;
        int colGap = 0;
        float rowGap = 0;
        float left = 0.0f;
        float top = 0.0f;

        // 根据 task 数量进行位置布局规划
        if (options.isGesturing) {
            /*********** state gesturing ***********/
            float gestureScale = options.gestureScale;
            // During a gesture every size and gap is the unscaled layout bounds times
            // gestureScale, and the first column is centred horizontally. top stays 0 because
            // translationY comes from options.verticalOffset instead.
            scale = gestureScale;
            width = layoutParams.rotationTaskLayoutBounds.width() * gestureScale;
            height = layoutParams.rotationTaskLayoutBounds.height() * gestureScale;
            colGap = (int)(layoutParams.colGap * gestureScale);
            rowGap = (layoutParams.rowGap * gestureScale);
            left = (layoutParams.rotationWindowWidth - width) / 2;
            top = 0;
        } else if (layoutState.isLayoutPage()) {
            /*********** st page ***********/
            scale = layoutParams.scale;
            // The page layout always starts at the fixed edge margins, whatever the task count.
            width = layoutParams.scaledTaskWidth;
            height = layoutParams.scaledTaskHeight;
            colGap = layoutParams.colGap;
            rowGap = layoutParams.rowGap;
            left = layoutParams.edgeH;
            top = layoutParams.edgeTop;
        } else {
            /*********** st grid ***********/
            if (mNumStackTasks == 1) {
                /*****   1 个 task *****/
                scale = layoutParams.oneScale;
                // A single grid task uses its own one* size and top margin and is centred
                // horizontally.
                width = layoutParams.oneScaledTaskWidth;
                height = layoutParams.oneScaledTaskHeight;
                colGap = layoutParams.colGap;
                rowGap = layoutParams.rowGap;
                left = (layoutParams.rotationWindowWidth - width) / 2;
                top = layoutParams.oneEdgeTop;
            } else {
                /*****   多个 task *****/
                scale = layoutParams.scale;
                width = layoutParams.scaledTaskWidth;
                height = layoutParams.scaledTaskHeight;
                colGap = layoutParams.colGap;
                rowGap = layoutParams.rowGap;
                // When all columns fit within the visible column count, the block is centred: 2
                // columns of width 300 with gap 20 in a 1000 window start at (1000-600-20)/2 =
                // 190. Otherwise they start at edgeH, and scrolling reveals the rest.
                int gridVisualCols = layoutParams.fullVisualCols;
                int totalCols =  (int) Math.ceil(mNumStackTasks * 1f / layoutParams.rows);
                // 列数不超过可见列数时居中排布，否则从边距开始排布
                if(totalCols <= gridVisualCols){
                    left = (layoutParams.rotationWindowWidth - totalCols*width - (totalCols - 1)*colGap) / 2;
                }else {
                    left = layoutParams.edgeH;
                }
                top = layoutParams.edgeTop;
            }
        }
        // taskView 在 recents 中的位置(不算滑动)
        left = left + col * (width + colGap);
        // left now includes col steps of width plus colGap, and top gets row steps below, giving
        // unscrolled bounds in recents coordinates.
        float right = left + width;
        top = top + row * (height + rowGap);
        float bottom = top + height;

        // taskView 中心点位置
        float y = (top + bottom) / 2;

        // 窗口的中心位置
        Rect rect = layoutParams.rotationTaskLayoutBounds;
        // Translations are measured from the centre of the rotated layout bounds, so a task
        // centred in them has zero offset before scroll.
        int centerX = rect.centerX();
        int centerY = rect.centerY();

        // 横向(即 recentsView 旋转 90°)布局向右滑 transX += offset，竖向时向左滑 transX -= offset
        boolean landscape = layoutState.isRtl();
        boolean isLayoutHorizontal = layoutState.isLayoutHorizontal();
        int displayRotation = layoutState.getDisplayRotation();
        // rver and rhor are the signs for the vertical and horizontal offsets. Horizontal layouts
        // use +1 vertically, and -1 horizontally for LTR or +1 for RTL. Vertical layouts pick both
        // signs from the display rotation and RTL flag, using -1 horizontally for rotations other
        // than 90 and 270.
        int rver = isLayoutHorizontal ? 1 : displayRotation == 1 ? -1 : 1;
        int rhor = isLayoutHorizontal ? landscape ? 1 : -1 :
                displayRotation == Surface.ROTATION_90 ?
                        landscape ? 1 : -1
                        : displayRotation == Surface.ROTATION_270 ?
                        landscape ? -1 : 1
                        : -1;
        float deltaX = ((left + right) / 2 - centerX) * rhor;
        float scroll = options.scroll;
        // Scroll is subtracted on the already signed axis, so a larger scroll moves every task
        // toward negative translation.
        float translationX = deltaX - scroll;
        // During a gesture the vertical offset is taken from options as given rather than from the
        // task's row.
        float translationY = options.isGesturing ? options.verticalOffset : rver * (y - centerY);

        taskViewTransform.alpha = 1.0f;
        taskViewTransform.visible = true;
        taskViewTransform.scale = getSafeScale(scale);
        // Vertical layouts compute along a logical horizontal axis, so the two translations are
        // swapped and the view is rotated by the display rotation in degrees (ROTATION_90 is 1,
        // giving 90). Both translations are rounded to whole pixels.
        if (!isLayoutHorizontal) {
            taskViewTransform.rotation = layoutState.getDisplayRotation() * 90;
            taskViewTransform.translationX = Math.round(translationY);
            taskViewTransform.translationY = Math.round(translationX);
        } else {
            taskViewTransform.rotation = 0;
            taskViewTransform.translationX = Math.round(translationX);
            taskViewTransform.translationY = Math.round(translationY);
        }
        taskViewTransform.translationZ = 0.f;
        taskViewTransform.headAlpha = options.isGesturing ? 0.0f : 1.f;
        // taskView 距离屏幕中心对应的水平和竖直距离
        taskViewTransform.headTransformRatio = 0;
        // The head ratio is 0 while gesturing. Past either scroll end, the ratio uses the position
        // the task would have at that end (deltaX minus the bound), so overscroll leaves it
        // unchanged; inside the range the actual translation is used.
        if (options.isGesturing) {
            taskViewTransform.headTransformRatio = 0;
        } else {
            if (scroll < mScrollRange.min) {
                float rangeLeft = deltaX - mScrollRange.min;
                taskViewTransform.headTransformRatio = computeTaskHeadRatio(layoutState, rangeLeft,
                        width,
                        colGap, layoutParams.rotationTaskLayoutBounds);
            } else if (scroll > mScrollRange.max) {
                float rangeRight = deltaX - mScrollRange.max;
                taskViewTransform.headTransformRatio = computeTaskHeadRatio(layoutState, rangeRight,
                        width,
                        colGap, layoutParams.rotationTaskLayoutBounds);
            } else {
                taskViewTransform.headTransformRatio = computeTaskHeadRatio(layoutState,
                        translationX,
                        width, colGap, layoutParams.rotationTaskLayoutBounds);
            }
        }

        taskViewTransform.cornerProgress = options.cornerProgress;
        return taskViewTransform;
    }

    /**
     * 计算task距离屏幕中心的距离比例
     *
     * @param translationX  task 偏移距离
     * @param taskWidth     单个 task 宽
     * @param distInBetween task 之间间隔
     */
    private float computeTaskHeadRatio(TaskLayoutState layoutState, float translationX,
            float taskWidth, float distInBetween, Rect rect) {
        // Maps a task's signed offset to a head ratio between 0 and 1. Grid layouts return a
        // constant: 0 when vertical, 0.05 when horizontal. Vertical page layouts at ROTATION_270
        // ramp linearly from 0 at rect.left to 1 one column step (taskWidth plus gap) away,
        // mirrored for RTL; for example, rect.left 0, step 320 and offset 160 give 0.5. Other page
        // layouts ramp from headRatio to 1 on one side and fall from headRatio toward 0 on the
        // other.
        boolean isLayoutVertical = !layoutState.isLayoutHorizontal();
        int displayRotation = layoutState.getDisplayRotation();
        boolean isRtl = layoutState.isRtl();
        if(!layoutState.isLayoutPage()){
            return isLayoutVertical ? 0.f : HEAD_RATIO_DEFAULT_GRID;
        }
        if(isLayoutVertical && displayRotation == Surface.ROTATION_270){
            if(!isRtl){
                float minX = rect.left;
                float maxX = taskWidth + distInBetween;
                if(translationX <= minX){
                    return 0;
                }else if(translationX <= maxX){
                    return (translationX - minX) / (maxX - minX);
                }else{
                    return 1.f;
                }
            }else {
                // RTL mirrors the ramp onto negative offsets: 1 at one step left of centre or
                // beyond, falling to 0 at -rect.left.
                float maxX = -(taskWidth + distInBetween);
                float minX = -rect.left;
                if(translationX <= maxX){
                    return 1.0f;
                }else if(translationX <= minX){
                    return 1.f - (translationX - maxX) / (minX - maxX);
                }else{
                    return 0;
                }
            }
        }
        float okWidth = taskWidth;
        // headRatio is 0.07 for horizontal page layouts and 0 for vertical ones, and sets the
        // level the ramps below start from.
        float headRatio = isLayoutVertical ? 0f : HEAD_RATIO_DEFAULT_PAGE;
        if(isRtl){
            float maxX = rect.left;
            float maxTransX = okWidth + distInBetween;
            if(translationX < maxX){
                if(translationX >= 0 && translationX < Math.abs(maxX)){
                    return headRatio;
                }else if(translationX < 0 && translationX > -maxX){
                    float deltaVlue = headRatio / maxX * translationX;
                    return deltaVlue + headRatio;
                }else {
                    return 0;
                }
            }else if(translationX <= maxTransX){
                // Rises linearly from headRatio at rect.left to 1 at one column step. With
                // rect.left 0, step 320 and headRatio 0.07, an offset of 160 gives 1 -
                // 160/(320/0.93) = 0.535.
                return 1.0f - (maxTransX - translationX) / ((maxTransX - maxX) / (1.f - headRatio));
            }else{
                return 1.f;
            }
        }else {
            float minX = -(okWidth + distInBetween);
            float maxX = -rect.left;

            if(translationX <= minX){
                return 1.f;
            }else if(translationX <= maxX){
                // Mirror of the RTL ramp: 1 at minus one step and headRatio at -rect.left. With
                // the same numbers, an offset of -160 gives 0.465 + 0.07 = 0.535.
                return (maxX - translationX) / ((maxX - minX) / (1.f - headRatio)) + headRatio;
            }else{
                if(translationX >= 0 && translationX < Math.abs(minX)){
                    // On the positive side the ratio falls linearly from headRatio at 0 to 0 at
                    // one step out, because minX is negative: offset 160 gives 0.07 * (1 -
                    // 160/320) = 0.035.
                    float deltaValue = headRatio / minX * translationX;
                    return deltaValue + headRatio;
                }else if(translationX < 0 && translationX > minX){
                    return headRatio;
                }else{
                    return 0;
                }
            }
        }
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState layoutState, TaskViewTransform transform) {
        // Grid layouts report 0 here, unlike computeTaskHeadRatio(), which returns 0.05 for
        // horizontal grids.
        if (!layoutState.isLayoutPage()) {
            return 0;
        }
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        // Vertical layouts store the logical horizontal offset in translationY, so that axis is
        // read back.
        return computeTaskHeadRatio(layoutState,
                layoutState.isLayoutHorizontal() ? transform.translationX : transform.translationY,
                layoutParams.scaledTaskWidth,
                layoutParams.colGap,
                layoutParams.rotationTaskLayoutBounds);
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState layoutState, float translation) {
        // Same as above, but the offset is passed in directly and must already be on the logical
        // horizontal axis.
        if (!layoutState.isLayoutPage()) {
            return 0;
        }
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        return computeTaskHeadRatio(layoutState, translation,
                layoutParams.scaledTaskWidth,
                layoutParams.colGap,
                layoutParams.rotationTaskLayoutBounds);
    }

    /**
     * 缩放比例非法(无穷大或 NaN)时返回 1
     */
    private static float getSafeScale(float scale) {
        // An infinite or NaN scale, such as a division by a zero-sized bound in
        // getGestureTransform() would give, falls back to 1.
        if ((scale > Float.MAX_VALUE) || (scale == Float.POSITIVE_INFINITY) || (scale < -Float.MAX_VALUE) || (scale == Float.NEGATIVE_INFINITY) || Float.isNaN(scale)) {
            scale = 1;
        }
        return scale;
    }

    @Override
    public void getVisibleTaskTransforms(TaskLayoutState layoutState, TaskTransformOptions options,
            ArrayList<TaskViewTransform> taskViewTransforms) {
        // Every task gets a transform first and visibility is decided afterwards; the list is read
        // at each index below N.
        final int N = mNumStackTasks;
        RecentsUtils.matchTaskListSize(N, taskViewTransforms);
        boolean horizontal = layoutState.isLayoutHorizontal();
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        // Update the number of visible tasks
        for (int i = 0; i < N; i++) {
            TaskViewTransform taskViewTransform = getTaskTransform(layoutState, i, options,
                    taskViewTransforms.get(i));
            // 如果计算出的中心坐标在 滑动 位置向量上差超过 3 个 task的距离，就不可见
            float visThreshold = 3 * (layoutParams.scaledTaskWidth + layoutParams.colGap);
            // A task is visible when its offset on the scroll axis is under three column steps;
            // with width 300 and gap 20 the cutoff is 960 pixels either way. Vertical layouts
            // check translationY because the translations were swapped.
            if (horizontal) {
                if(Math.abs(taskViewTransform.translationX) < visThreshold){
                    taskViewTransform.visible = true;
                }else {
                    taskViewTransform.visible = false;
                }
            }else {
                if(Math.abs(taskViewTransform.translationY) < visThreshold){
                    taskViewTransform.visible = true;
                }else {
                    taskViewTransform.visible = false;
                }
            }
        }

        // At the scroll ends, the first or last 3 tasks (page) or 8 tasks (grid) are forced
        // visible even past the distance cutoff; nothing is hidden here.
        int limitNum = layoutState.isLayoutPage() ? 3 : 8;
        float maxScroll = getMaxScroll();
        float minScroll = getMinScroll();
        float scroll = options.scroll;

        // 滑到两端时，保证两端的若干个 task 可见
        if (scroll >= maxScroll) {
            // Reaching max forces the lowest indices. When min and max are both 0, as with no
            // overscroll, this branch wins and the last tasks are not forced.
            for (int i = 0; i < N; i++) {
                if (i < limitNum) {
                    taskViewTransforms.get(i).visible = true;
                }
            }
        } else if (scroll <= minScroll) {
            for (int i = N-1; i >= 0; i--) {
                if (i >= N - limitNum) {
                    taskViewTransforms.get(i).visible = true;
                }
            }
        }
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState layoutState, Task task,
            TaskTransformOptions options, RectF outRect) {
        int taskIndex = getTaskIndex(task);
        return getTaskBoundsInRecents(layoutState, taskIndex, options, outRect);
    }

    @Override
    public RectF getTaskBoundsInRecentsByTaskId(TaskLayoutState layoutState, int taskId,
            TaskTransformOptions options, RectF outRect) {
        int taskIndex = mTaskIndexMap.get(taskId);
        return getTaskBoundsInRecents(layoutState, taskIndex, options, outRect);
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState layoutState, int taskIndex,
            TaskTransformOptions options, RectF outRect) {
        // Starts from the rotated layout bounds scaled about their centre by the scale
        // getTaskTransform() uses outside gestures, drops the scaled head height from the top,
        // then moves by the transform.
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        Rect rect = layoutParams.rotationTaskLayoutBounds;
        outRect.set(rect);
        float scale = (layoutState.isLayoutPage() || mNumStackTasks != 1) ? layoutParams.scale :
                layoutParams.oneScale;
        // Insets are truncated to whole pixels: bounds 1000 wide at scale 0.8 lose 100 from each
        // side.
        scaleRectAboutCenter(outRect, scale);
        // taskView 不算上 header
        outRect.top = outRect.top + layoutParams.taskHeadHeight * scale;
        // A fresh transform per call leaves the caller's transforms untouched.
        TaskViewTransform transform = getTaskTransform(layoutState, taskIndex, options,
                new TaskViewTransform());
        if (layoutState.isLayoutHorizontal()) {
            outRect.offset(transform.translationX, transform.translationY);
        } else {
            // The transform already swapped axes for vertical layouts, so they are mapped back to
            // screen axes with signs that depend on the rotation.
            if (layoutState.getDisplayRotation() == Surface.ROTATION_270) {
                outRect.offset(-transform.translationY, transform.translationX);
            } else {
                outRect.offset(transform.translationY, -transform.translationX);
            }
        }
        return outRect;
    }

    @Override
    public float getDistanceBetweenTask(TaskLayoutState layoutState) {
        layoutState.isLayoutPage();
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        // One column step, the same unit used for the visibility cutoff and the head ratio ramps.
        return layoutParams.scaledTaskWidth + layoutParams.colGap;
    }

    @Override
    public boolean getIsFenvaTecBottomRow() {
        // Returns false unconditionally in this algorithm.
        return false;
    }

    @Override
    public float getTaskDismissDistance(TaskLayoutState layoutState, Task task) {
        int taskIndex = getTaskIndex(task);
        // A task without an index has no dismiss distance.
        if (taskIndex == -1) {
            return 0;
        }

        // For page layouts, or when there is more than one task, the distance is the bottom edge
        // of the task's row: row 1 with edgeTop 50, rowGap 20 and task height 400 gives 50 + 20 +
        // 800 = 870. A lone grid task uses its own top margin and height, plus 3.
        if (layoutState.isLayoutPage() || mNumStackTasks != 1) {
            TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
            int row = taskIndex % layoutParams.rows;
            return layoutParams.edgeTop + row * layoutParams.rowGap
                    + (row + 1) * layoutParams.scaledTaskHeight;
        } else {
            TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
            return layoutParams.oneEdgeTop + layoutParams.oneScaledTaskHeight + 3;
        }
    }

    @Override
    public float getScrollForTaskForTaskId(TaskLayoutState layoutState, int taskId) {
        int taskIndex = mTaskIndexMap.get(taskId);
        return getScrollForTaskIndex(layoutState, taskIndex);
    }

    @Override
    public float getScrollForTask(TaskLayoutState layoutState, Task task) {
        int taskIndex = mTaskIndexMap.get(task.key.id);
        return getScrollForTaskIndex(layoutState, taskIndex);
    }

    @Override
    public float getScrollForTaskIndex(TaskLayoutState layoutState, int taskIndex) {
        // 平铺时候要滑动的位置
        int numTasks = mNumStackTasks;
        // No scroll is needed for a single task, for grids of up to two tasks, or for any task in
        // the first column.
        if (numTasks <= 1) {
            return 0;
        }
        boolean isLayoutFree = !layoutState.isLayoutPage();
        if (isLayoutFree && numTasks <= 2) {
            return 0;
        }
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        int col = taskIndex / layoutParams.rows;
        // 初始滑 col = 0
        if (col == 0) {
            return 0f;
        }

        float width = layoutParams.scaledTaskWidth;
        float colGap = layoutParams.colGap;
        float edgeH = layoutParams.edgeH;
        // Recomputes the range into the shared mScrollRange, so this call also refreshes
        // getMinScroll() and getMaxScroll() for the given state.
        ScrollRange scrollRange = computeScrollRange(layoutState, mNumStackTasks, mScrollRange);

        // 如果是水平放置，或竖直放置(ROTATION_90)则 rtl 属性不用进行变换
        boolean adjusted = !layoutState.isLayoutHorizontal()
                && layoutState.getDisplayRotation() != Surface.ROTATION_90
                ? !layoutState.isRtl() : layoutState.isRtl();
        // The sign follows the same orientation rule as computeScrollRange(): horizontal and
        // ROTATION_90 layouts scroll negative for LTR, and other rotations scroll positive.
        int sign = adjusted ? 1 : -1;

        float scrollLeft;
        if (layoutState.isLayoutPage()) {
            // Page targets move one full column step per column: column 2 with width 300 and gap
            // 20 gives 640 before the sign. Grid targets add edgeH and one gap fewer, giving 40 +
            // 600 + 20 = 660. The result is then clamped to the range and rounded.
            scrollLeft = sign * col * (width + colGap);
        } else {
            scrollLeft = sign * (edgeH + col * width + (col - 1) * colGap);
        }

        scrollLeft = Math.min(scrollLeft, scrollRange.max);
        scrollLeft = Math.max(scrollLeft, scrollRange.min);

        return Math.round(scrollLeft);
    }

    @Override
    public Rect getTaskLayoutBounds(TaskLayoutState layoutState) {
        return getTaskLayoutParams(layoutState).taskLayoutBounds;
    }

    @Override
    public TaskLayoutParams getTaskLayoutParams(TaskLayoutState layoutState) {
        // Falls back to a copy of the display rect when initialize() has not stored one for this
        // state, so queries made before initialization use full-display params and cache them
        // under that key.
        Rect windowRect = mLayoutWindowRects.get(layoutState.mask(LAYOUT_KEY_MASK));
        if (windowRect == null) {
            windowRect = new Rect(mDisplayRect);
        }
        // The obtained key is used only for the lookup; the map stores a separate TaskLayoutKey
        // built from it.
        TaskLayoutKey layoutKey = TaskLayoutKey.obtain(windowRect, layoutState);
        TaskLayoutParams layoutParams = mTaskLayoutParamsMap.get(layoutKey);
        if (layoutParams == null) {
            // Calculators are shared by states that agree under mask 104. A state the factory
            // cannot handle throws IllegalStateException rather than returning null params.
            ITaskLayoutParamsCalculator calculator = mCachedCalculators.get(
                    layoutState.mask(104));
            if (calculator == null) {
                calculator = mCalculatorFactory.create(layoutState);
                if (calculator != null) {
                    mCachedCalculators.put(layoutState.mask(104),
                            calculator);
                }
            }
            if (calculator == null) {
                throw new IllegalStateException(
                        "no calculator for layoutState: " + layoutState);
            }
            layoutParams = calculator.calculate(layoutState, mDisplayRect,
                    windowRect);
            mTaskLayoutParamsMap.put(new TaskLayoutKey(layoutKey), layoutParams);
        }
        return layoutParams;
    }

    @Override
    public int getTaskIndexForScroll(TaskLayoutState layoutState, TaskTransformOptions options) {
        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        boolean isGesturing = options.isGesturing;
        float scroll = 0f;
        float scale = 1.f;
        // only compute scroll range to constrain scroll value when not gesturing
        if (isGesturing) {
            // While gesturing, the raw scroll is measured in steps scaled by gestureScale;
            // otherwise the scroll is clamped to the range, which is recomputed into mScrollRange.
            scroll = options.scroll;
            scale = options.gestureScale;
        } else {
            ScrollRange scrollRange = computeScrollRange(layoutState, mNumStackTasks, mScrollRange);
            scroll = options.scroll;
            scroll = Math.min(scroll, scrollRange.max);
            scroll = Math.max(scroll, scrollRange.min);
        }
        float max = mNumStackTasks * 1f / layoutParams.rows;
        // Scroll distance in column steps, rounded to the nearest column: scroll -700 with step
        // 320 and scale 1 gives 2.19, so column 2, and with 2 rows the returned task index is 4. A
        // gesture from the launcher takes one column less, and the column is kept between 0 and
        // the rounded-up column count.
        float index = Math.abs(scroll) / (scale*(layoutParams.scaledTaskWidth + layoutParams.colGap));
        int indexOfCol = Math.round(index);
        indexOfCol = Math.min(isGesturing && options.fromLauncher ? indexOfCol - 1 : indexOfCol,
                (int) Math.ceil(max));
        indexOfCol = Math.max(0, indexOfCol);
        return indexOfCol * layoutParams.rows;
    }

    @Override
    public float getMinScroll() {
        // Bound from the most recent range computation; 0 after an update() of an empty stack.
        return mScrollRange.min;
    }

    @Override
    public float getMaxScroll() {
        return mScrollRange.max;
    }

    @Override
    public GestureTransform getGestureTransform(TaskLayoutState layoutState,
            GestureTransformOptions options, GestureTransform gestureTransform) {
        boolean isLayoutFree = !layoutState.isLayoutPage();
        // Gesture transforms are computed for page layout only, so a grid state is logged and
        // switched to page in place, which modifies the caller's layoutState object.
        if (isLayoutFree) {
            LogUtils.e(TAG, "wrong state layout mode must be page!");
            layoutState.setLayoutPage(true);
        }

        int currentTaskId = options.currentTaskId;
        // An id of -1 stays -1; any other id goes through the map from update().
        int currentIndex = currentTaskId == -1 ? -1 : mTaskIndexMap.get(currentTaskId);

        RectF currentTaskBounds = options.currentTaskBounds;

        boolean isLayoutVertical = !layoutState.isLayoutHorizontal();
        int displayRotation = layoutState.getDisplayRotation();
        boolean isRtl = layoutState.isRtl();

        TaskLayoutParams layoutParams = getTaskLayoutParams(layoutState);
        Rect rect = layoutParams.rotationTaskLayoutBounds;
        int height = layoutParams.taskHeadHeight;

        int width0 = rect.width();
        int height0 = rect.height() - height;

        // s is the size of the current task's bounds relative to the unscaled task area without
        // its head: height for vertical layouts, width for horizontal ones. s0, r0 and r1 are axis
        // signs chosen from the rotation and RTL flag.
        float s = (isLayoutVertical ? currentTaskBounds.height() * 1f / height0 :
                currentTaskBounds.width() * 1f / width0);
        float s0 = (isLayoutVertical ?
                displayRotation == Surface.ROTATION_90 ? isRtl :
                        displayRotation == Surface.ROTATION_270 && !isRtl :
                isRtl) ? 1 : -1 ;

        float r0 = isLayoutVertical ?
                displayRotation == Surface.ROTATION_270 ? -1 : 1 : 1;
        float r1 = isLayoutVertical ?
                displayRotation == Surface.ROTATION_90 ? -1 : 1 : 1;

        // The scroll places the current index's column at the gesture scale, with the gap
        // truncated to whole pixels, then adds how far the task's centre lies from the layout
        // centre. Index 2 at s 0.5, width 1000 and gap 20 gives 2 * 500 + 2 * 10 = 1020 before the
        // sign and offset.
        float translationX = (currentIndex * s * width0 + currentIndex * (int) (s * layoutParams.colGap)) * s0
                + (rect.centerX() - currentTaskBounds.centerX()) * r0;
        // The vertical offset compares the task's centre, raised by half the scaled head height,
        // with the layout centre.
        float translationY = (currentTaskBounds.centerY() - s * height * 0.5f - rect.centerY()) * r1;

        gestureTransform.scale = getSafeScale(s);
        gestureTransform.scroll = translationX;
        gestureTransform.verticalOffset = translationY;
        return gestureTransform;
    }

    /**
     * Shrinks each side by half the size change, or grows it for a scale above 1, truncated to
     * whole pixels; callers set the rect beforehand.
     */
    private static void scaleRectAboutCenter(RectF r, float scale) {
        final float widthInset = (int) (r.width() * (1f - scale) * 0.5f);
        final float heightInset = (int) (r.height() * (1f - scale) * 0.5f);
        r.inset(widthInset, heightInset);
    }
}
