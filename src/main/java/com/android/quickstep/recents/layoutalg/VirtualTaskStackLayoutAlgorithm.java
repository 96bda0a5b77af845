/*
 * Lays out the recent-task thumbnails as a grid of rows and columns scrolled along one axis, and
 * maps each task to translation, scale and rotation values and to bounds in recents. The
 * `initialize` method stores a window rect per masked layout state, and `update` builds the
 * task-id-to-index map and the scroll range that later queries read. `getTaskLayoutParams` lazily
 * computes and caches `TaskLayoutParams` per window rect and state; every position method starts
 * from those params. Results depend on rotation, RTL and horizontal or vertical layout through
 * sign flips. The top and bottom row instances differ only in row-specific factors and offsets.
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

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.views.GestureTransform;
import com.android.quickstep.views.TaskViewTransform;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;

import ffpm.ExceptionReporter;

public class VirtualTaskStackLayoutAlgorithm implements ITaskStackLayoutAlgorithm {

    private static final boolean DEBUG = false;
    private static final int LAYOUT_KEY_MASK = 96;
    private static final String TAG = "VirtualTaskStackLayoutAlgorithm";
    public static final float VIRTUAL_TASK_SCALE = 0.54f;
    private Context mContext;
    private ITaskLayoutParamsCalculator.Factory mCalculatorFactory;
    private Rect mDisplayRect;
    /**
     * Calculators are cached by the state masked with 104, while window rects use
     * `LAYOUT_KEY_MASK`, so the two caches can group states differently.
     */
    private SparseArray<ITaskLayoutParamsCalculator> mCachedCalculators;
    /**
     * One window rect per state masked with `LAYOUT_KEY_MASK`; a missing entry means the state is
     * not initialized, and lookups then fall back to `mDisplayRect`.
     */
    private SparseArray<Rect> mLayoutWindowRects;
    private Handler mHandler;
    /**
     * Posted by `isInitialized` when no window rect exists, and removed again by `initialize`.
     */
    private Runnable mLayoutInitTimeOutRecordRunnable;
    private boolean mIsFenvaTecSameOne;
    private int mNumStackTasks;
    /**
     * Memoized layout params keyed by window rect plus state; entries are added but never cleared
     * here, not even by `clearCachedWindowSize`.
     */
    private ArrayMap<TaskLayoutKey, TaskLayoutParams> mTaskLayoutParamsMap;
    /**
     * Shared mutable range returned by `update` and refreshed in place by `getScrollForTaskIndex`
     * and `getTaskIndexForScroll`; `getMinScroll` and `getMaxScroll` read it.
     */
    private ScrollRange mScrollRange;
    /**
     * Task id to grid position. Lookups for an id not in the map return 0, the first slot, not -1.
     */
    private SparseIntArray mTaskIndexMap;
    private final boolean mTopRow;

    public VirtualTaskStackLayoutAlgorithm(Context context, boolean topRow) {
        mTaskIndexMap = new SparseIntArray();
        mTaskLayoutParamsMap = new ArrayMap<>();
        mCachedCalculators = new SparseArray<>();
        mLayoutWindowRects = new SparseArray<>();
        // A method reference is stored once so the same `Runnable` instance can be both posted and
        // removed.
        mLayoutInitTimeOutRecordRunnable = ExceptionReporter::recordLayoutInitTimeout;
        mContext = context;
        mTopRow = topRow;
        mDisplayRect = new Rect();
        mScrollRange = new ScrollRange();
        mCalculatorFactory = new VirtualTaskLayoutCalculatorFactory(mContext);
        mHandler = new Handler(Looper.getMainLooper());
    }

    private ScrollRange computeScrollRange(TaskLayoutState taskLayoutState, int numTasks, ScrollRange scrollRange) {
        // A negative count is clamped to 0, so `columns` becomes 0 and `maxScroll` falls back to 0
        // when the content width goes negative.
        int taskCount = Math.abs(Math.max(0, numTasks));
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        boolean isRtl = taskLayoutState.isRtl();
        int columns = (int) Math.ceil((taskCount * 1.0f) / taskLayoutParams.rows);
        int taskWidth = taskLayoutParams.scaledTaskWidth;
        int colGap = taskLayoutParams.colGap;
        int edgeH = taskLayoutParams.edgeH;
        // The content is columns times width plus the inner gaps plus both edges, less one edge
        // divided by density. Example: 5 tasks in 2 rows give 3 columns; with width 300, gap 20,
        // edge 40 and density 2, that is 900+40+80-20 = 1000, and a window of 800 gives
        // `maxScroll` 200.
        int contentWidth = (((columns * taskWidth) + ((columns - 1) * colGap)) + (edgeH * 2)) - ((int) (edgeH / mContext.getResources().getDisplayMetrics().density));
        int windowWidth = taskLayoutParams.rotationWindowWidth;
        int maxScroll = (contentWidth - windowWidth) >= 0 ? contentWidth - windowWidth : 0;
        if (taskLayoutState.isLayoutHorizontal()) {
            // In horizontal LTR, scrolling runs from -200 to 0 in the example; RTL mirrors it to 0
            // to 200. Vertical rotation 1 behaves like horizontal, and other rotations invert the
            // sign.
            scrollRange.min = isRtl ? 0 : -maxScroll;
            scrollRange.max = isRtl ? maxScroll : 0;
        } else {
            int displayRotation = taskLayoutState.getDisplayRotation();
            if (displayRotation == 1) {
                scrollRange.min = isRtl ? 0 : -maxScroll;
                scrollRange.max = isRtl ? maxScroll : 0;
            } else {
                scrollRange.min = isRtl ? -maxScroll : 0;
                scrollRange.max = isRtl ? 0 : maxScroll;
            }
        }
        return scrollRange;
    }

    private float computeTaskHeadRatio(TaskLayoutState taskLayoutState, float scroll, float taskWidth, float gap, Rect rect) {
        // Returns the constant 0.05 whatever the scroll, width, gap or bounds passed in, so every
        // caller gets the same head ratio.
        return 0.05f;
    }

    private static float getSafeScale(float scale) {
        // Any infinite or NaN value becomes 1.0 and finite values pass through; NaN fails every
        // comparison and is caught by the `isNaN` test.
        if (!(scale > Float.MAX_VALUE) && scale != Float.POSITIVE_INFINITY) {
            return !(scale < -3.4028235E38f) && scale != Float.NEGATIVE_INFINITY && !Float.isNaN(scale) ? scale : 1.0f;
        }
        return 1.0f;
    }

    private int getTaskIndex(Task task) {
        // A null task or key yields -1, which `getTaskTransform` treats as the special slot and
        // resets the transform.
        if (task == null || task.key == null) {
            return -1;
        }
        return this.mTaskIndexMap.get(task.key.id);
    }

    private static boolean isTransformVisible(TaskViewTransform taskViewTransform) {
        return taskViewTransform.visible;
    }

    private static void scaleRectAboutCenter(RectF rectF, float scale) {
        // Each side is inset by half the shrink, truncated to whole pixels. Example: a width of
        // 1000 at scale 0.5 is inset 250 per side, leaving 500.
        float shrink = 1.0f - scale;
        rectF.inset((int) (rectF.width() * shrink * 0.5f), (int) (rectF.height() * shrink * 0.5f));
    }

    @Override
    public void clearCachedWindowSize() {
        this.mLayoutWindowRects.clear();
    }

    @Override
    public float getDistanceBetweenTask(TaskLayoutState taskLayoutState) {
        taskLayoutState.isLayoutPage();
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        // One column step: a scaled task width plus one column gap.
        return taskLayoutParams.colGap + taskLayoutParams.scaledTaskWidth;
    }

    @Override
    public GestureTransform getGestureTransform(TaskLayoutState taskLayoutState, GestureTransformOptions gestureTransformOptions, GestureTransform gestureTransform) {
        float scale;
        if (!taskLayoutState.isLayoutPage()) {
            LogUtils.e(TAG, "wrong state layout mode must be page!");
            // Forces page mode on the passed state so the params looked up below match a page
            // layout.
            taskLayoutState.setLayoutPage(true);
        }
        int currentTaskId = gestureTransformOptions.currentTaskId;
        RectF currentTaskBounds = gestureTransformOptions.currentTaskBounds;
        int taskIndex = currentTaskId == -1 ? -1 : this.mTaskIndexMap.get(currentTaskId);
        boolean vertical = !taskLayoutState.isLayoutHorizontal();
        int displayRotation = taskLayoutState.getDisplayRotation();
        boolean isRtl = taskLayoutState.isRtl();
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        Rect layoutBounds = taskLayoutParams.rotationTaskLayoutBounds;
        int taskHeadHeight = taskLayoutParams.taskHeadHeight;
        int width = layoutBounds.width();
        int contentHeight = layoutBounds.height() - taskHeadHeight;
        if (vertical) {
            // Scale compares the live task bounds to the layout bounds: to the height without the
            // task head in vertical layouts, otherwise to the full width. Example: bounds 540 wide
            // against 1000 gives 0.54.
            scale = (currentTaskBounds.height() * 1.0f) / contentHeight;
        } else {
            scale = (currentTaskBounds.width() * 1.0f) / width;
        }
        // Signs are picked so scroll agrees with `getScrollForTaskIndex`: negative in horizontal
        // LTR and vertical rotation 1 LTR, positive for RTL there, and inverted for rotation 3.
        int scrollSign = (vertical ? displayRotation == 1 ? isRtl : displayRotation == 3 && !isRtl : isRtl) ? 1 : -1;
        int centerSign = (!vertical || displayRotation != 3) ? 1 : -1;
        int offsetSign = (!vertical || displayRotation != 1) ? 1 : -1;
        float centerX = (layoutBounds.centerX() - currentTaskBounds.centerX()) * centerSign;
        float index = taskIndex;
        float taskOffset = index * scale * width;
        float colGap = taskLayoutParams.colGap;
        // The scroll is the centre offset plus the task's column distance at the gesture scale.
        // Example: index 2, scale 0.5, width 1000, gap 40 gives 1000 plus 20×2, so 1040 times the
        // sign. The gap is truncated per step to match `getTaskTransform`'s gesturing `colGap`.
        float scroll = centerX + ((taskOffset + (((int) (colGap * scale)) * index)) * scrollSign);
        // The vertical centre is corrected by half the scaled head height so the content, not the
        // head, lines up.
        float centerY = (currentTaskBounds.centerY() - ((0.5f * taskHeadHeight) * scale)) - layoutBounds.centerY();
        gestureTransform.scale = getSafeScale(scale);
        gestureTransform.scroll = scroll;
        gestureTransform.verticalOffset = centerY * offsetSign;
        return gestureTransform;
    }

    @Override
    public boolean getIsFenvaTecBottomRow() {
        return !this.mTopRow;
    }

    @Override
    public float getMaxScroll() {
        return this.mScrollRange.max;
    }

    @Override
    public float getMinScroll() {
        return this.mScrollRange.min;
    }

    @Override
    public float getScrollForTask(TaskLayoutState taskLayoutState, Task task) {
        // Unknown ids fall to index 0 through the map default, so the scroll for the first column
        // is returned.
        return getScrollForTaskIndex(taskLayoutState, this.mTaskIndexMap.get(task.key.id));
    }

    @Override
    public float getScrollForTaskForTaskId(TaskLayoutState taskLayoutState, int taskId) {
        return getScrollForTaskIndex(taskLayoutState, this.mTaskIndexMap.get(taskId));
    }

    @Override
    public float getScrollForTaskIndex(TaskLayoutState taskLayoutState, int taskIndex) {
        int numTasks = this.mNumStackTasks;
        // With two or fewer tasks everything fits on the first column, so no scroll is needed.
        if (numTasks <= 1) {
            return 0.0f;
        }
        if (numTasks <= 2) {
            return 0.0f;
        }
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        if (taskIndex == -1) {
            LogUtils.d(TAG, "getScrollForTaskIndex - special icon");
            // Index -1 is the special icon slot, placed one edge margin before the first column.
            return -taskLayoutParams.edgeH;
        }
        // Only the column matters; tasks in the same column share a scroll. Example: with 2 rows,
        // index 5 is column 2.
        int column = taskIndex / taskLayoutParams.rows;
        if (column == 0) {
            return 0.0f;
        }
        float taskWidth = taskLayoutParams.scaledTaskWidth;
        float colGap = taskLayoutParams.colGap;
        float edgeH = taskLayoutParams.edgeH;
        // Also refreshes the shared `mScrollRange` in place as a side effect.
        ScrollRange computeScrollRange = computeScrollRange(taskLayoutState, this.mNumStackTasks, this.mScrollRange);
        int sign = (!taskLayoutState.isLayoutHorizontal() && taskLayoutState.getDisplayRotation() != 1 ? !taskLayoutState.isRtl() : taskLayoutState.isRtl()) ? 1 : -1;
        float scroll;
        if (taskLayoutState.isLayoutPage()) {
            // Page mode steps a full column pitch per column; otherwise the first edge is added
            // and one fewer gap. Example: column 2, width 300, gap 20 in page mode gives -640 in
            // LTR, which the clamp below turns into -200 when `maxScroll` is 200.
            scroll = column * (colGap + taskWidth) * sign;
        } else {
            scroll = sign * (edgeH + (column * taskWidth) + ((column - 1) * colGap));
        }
        float max = Math.max(computeScrollRange.min, Math.min(scroll, computeScrollRange.max));
        return Math.round(max);
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState taskLayoutState, Task task, TaskTransformOptions taskTransformOptions, RectF rectF) {
        return getTaskBoundsInRecents(taskLayoutState, getTaskIndex(task), taskTransformOptions, rectF);
    }

    @Override
    public RectF getTaskBoundsInRecentsByTaskId(TaskLayoutState taskLayoutState, int taskId, TaskTransformOptions taskTransformOptions, RectF rectF) {
        return getTaskBoundsInRecents(taskLayoutState, this.mTaskIndexMap.get(taskId), taskTransformOptions, rectF);
    }

    @Override
    public float getTaskDismissDistance(TaskLayoutState taskLayoutState, Task task) {
        if (getTaskIndex(task) == -1) {
            return 0.0f;
        }
        Rect rect = this.mLayoutWindowRects.get(taskLayoutState.mask(LAYOUT_KEY_MASK));
        // The bottom row moves twice as far as the top row. The rect exists only after
        // `initialize` for this masked state.
        return this.mTopRow ? rect.height() * 0.437f : (rect.height() * 0.437f) * 2.0f;
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState taskLayoutState, TaskViewTransform taskViewTransform) {
        if (!taskLayoutState.isLayoutPage()) {
            return 0.0f;
        }
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        // Uses the translation along the scroll axis: X for horizontal layouts, Y otherwise.
        return computeTaskHeadRatio(taskLayoutState, taskLayoutState.isLayoutHorizontal() ? taskViewTransform.translationX : taskViewTransform.translationY, taskLayoutParams.scaledTaskWidth, taskLayoutParams.colGap, taskLayoutParams.rotationTaskLayoutBounds);
    }

    @Override
    public int getTaskIndexForScroll(TaskLayoutState taskLayoutState, TaskTransformOptions taskTransformOptions) {
        float gestureScale;
        float scroll;
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        if (taskTransformOptions.isGesturing) {
            gestureScale = taskTransformOptions.gestureScale;
            // During a gesture the raw scroll is scaled by 0.54 (the value of
            // `VIRTUAL_TASK_SCALE`) and left unclamped; otherwise it is clamped to the current
            // range.
            scroll = taskTransformOptions.scroll * 0.54f;
        } else {
            gestureScale = 1.0f;
            ScrollRange computeScrollRange = computeScrollRange(taskLayoutState, this.mNumStackTasks, this.mScrollRange);
            scroll = Math.max(computeScrollRange.min, Math.min(taskTransformOptions.scroll, computeScrollRange.max));
        }
        // The column is the rounded scroll distance over one column pitch. Example: scroll -640,
        // width 300, gap 20 and scale 1 give 2.
        int round = Math.round(Math.abs(scroll) / (gestureScale * (taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap)));
        if (taskTransformOptions.isGesturing && taskTransformOptions.fromLauncher) {
            // A gesture started from the launcher selects one column less; the clamp below keeps
            // the result from going under 0.
            round--;
        }
        // The result is clamped to the range 0 to the last column. Example: 5 tasks in 2 rows
        // allows up to 2.
        int max = Math.max(0, Math.min(round, ((int) Math.ceil((this.mNumStackTasks * 1.0f) / taskLayoutParams.rows)) - 1));
        if (taskTransformOptions.isGesturing || this.mNumStackTasks <= 2) {
            // The first task index of the chosen column is returned, for example column 2 with 2
            // rows gives 5-wait, gives 4.
            return max * taskLayoutParams.rows;
        }
        if (scroll >= 0.0f || scroll < (-taskLayoutParams.edgeH)) {
            return max * taskLayoutParams.rows;
        }
        // A small negative scroll within the edge margin lands on the special icon slot.
        LogUtils.d(TAG, "getTaskIndexForScroll - special icon");
        return -1;
    }

    @Override
    public Rect getTaskLayoutBounds(TaskLayoutState taskLayoutState) {
        return getTaskLayoutParams(taskLayoutState).taskLayoutBounds;
    }

    @Override
    public TaskLayoutParams getTaskLayoutParams(TaskLayoutState taskLayoutState) {
        Rect rect = this.mLayoutWindowRects.get(taskLayoutState.mask(LAYOUT_KEY_MASK));
        if (rect == null) {
            // Before `initialize`, a copy of the display rect stands in as the window rect, so
            // params are still computed against the display size.
            rect = new Rect(this.mDisplayRect);
        }
        TaskLayoutKey key = TaskLayoutKey.obtain(rect, taskLayoutState);
        // `obtain` supplies the lookup key; a new `TaskLayoutKey` built from it is what gets
        // stored in the map.
        TaskLayoutParams taskLayoutParams = this.mTaskLayoutParamsMap.get(key);
        if (taskLayoutParams == null) {
            ITaskLayoutParamsCalculator calculator = this.mCachedCalculators.get(taskLayoutState.mask(104));
            if (calculator == null) {
                calculator = this.mCalculatorFactory.create(taskLayoutState);
                if (calculator != null) {
                    this.mCachedCalculators.put(taskLayoutState.mask(104), calculator);
                }
            }
            if (calculator == null) {
                // Reaching this point means the factory returned null for this state; nothing is
                // cached and the exception propagates to every layout query.
                throw new IllegalStateException("no calculator for layoutState: " + taskLayoutState);
            }
            taskLayoutParams = calculator.calculate(taskLayoutState, this.mDisplayRect, rect);
            this.mTaskLayoutParamsMap.put(new TaskLayoutKey(key), taskLayoutParams);
        }
        return taskLayoutParams;
    }

    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState taskLayoutState, int taskIndex, TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform) {
        float scale;
        float taskWidth;
        float taskHeight;
        int colGap;
        float rowGap;
        float left;
        int top;
        // Index -1 (the special slot or an unresolved task) yields a reset transform rather than a
        // position.
        if (taskIndex == -1) {
            taskViewTransform.reset();
            return taskViewTransform;
        }
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        int rows = taskLayoutParams.rows;
        // Tasks fill each column top to bottom before moving right. Example: with 2 rows, index 5
        // lands in column 2, row 1.
        int column = taskIndex / rows;
        int row = taskIndex % rows;
        if (taskTransformOptions.isGesturing) {
            scale = taskTransformOptions.gestureScale;
            // While gesturing, the unscaled layout bounds are sized by the gesture scale and
            // centred in the rotated window width with no top edge. At rest, the precomputed
            // scaled size and the edge margins are used.
            taskWidth = taskLayoutParams.rotationTaskLayoutBounds.width() * scale;
            taskHeight = taskLayoutParams.rotationTaskLayoutBounds.height() * scale;
            colGap = (int) (taskLayoutParams.colGap * scale);
            rowGap = taskLayoutParams.rowGap * scale;
            left = (taskLayoutParams.rotationWindowWidth - taskWidth) / 2.0f;
            top = 0;
        } else {
            scale = taskLayoutParams.scale;
            taskWidth = taskLayoutParams.scaledTaskWidth;
            taskHeight = taskLayoutParams.scaledTaskHeight;
            colGap = taskLayoutParams.colGap;
            rowGap = taskLayoutParams.rowGap;
            // When `mIsFenvaTecSameOne` is set, the first column is centred instead of starting at
            // the edge margin.
            left = this.mIsFenvaTecSameOne ? (taskLayoutParams.rotationWindowWidth - taskWidth) / 2.0f : taskLayoutParams.edgeH;
            top = taskLayoutParams.edgeTop;
        }
        float gap = colGap;
        float taskLeft = left + (column * (taskWidth + gap));
        float taskRight = taskLeft + taskWidth;
        float taskTop = top + row * (rowGap + taskHeight);
        float taskBottom = taskHeight + taskTop;
        Rect rect = taskLayoutParams.rotationTaskLayoutBounds;
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int displayRotation = taskLayoutState.getDisplayRotation();
        boolean isRtl = taskLayoutState.isRtl();
        boolean isLayoutHorizontal = taskLayoutState.isLayoutHorizontal();
        boolean z = !isLayoutHorizontal;
        int scrollSign;
        if (!z) {
            // The scroll direction sign matches `getScrollForTaskIndex` for horizontal layouts and
            // for vertical rotations 1 and 3; any other vertical rotation uses -1.
            scrollSign = !isRtl ? -1 : 1;
        } else if (displayRotation == 1) {
            if (isRtl) {
                scrollSign = 1;
            } else {
                scrollSign = -1;
            }
        } else if (displayRotation == 3) {
            if (!isRtl) {
                scrollSign = 1;
            } else {
                scrollSign = -1;
            }
        } else {
            scrollSign = -1;
        }
        // Vertical offsets flip only in vertical rotation 1.
        int offsetSign = (z && displayRotation == 1) ? -1 : 1;
        Rect windowRect = this.mLayoutWindowRects.get(taskLayoutState.mask(LAYOUT_KEY_MASK));
        if (windowRect == null) {
            windowRect = new Rect(this.mDisplayRect);
        }
        // Translation along the scroll axis is the task centre's distance from the layout centre,
        // signed, minus the current scroll. At scroll 0 the first column sits at its grid
        // position.
        float scroll = ((((taskLeft + taskRight) / 2.0f) - centerX) * scrollSign) - taskTransformOptions.scroll;
        float verticalOffset;
        if (!taskTransformOptions.isGesturing) {
            // The task centre's offset from the layout centre is shifted by 0.46 of the head
            // height. Portrait then adds and landscape subtracts a row-specific fraction of the
            // window height.
            float centerOffset = ((taskTop + taskBottom) / 2.0f) - centerY + taskLayoutParams.taskHeadHeight * 0.45999998f;
            float offset;
            if (taskLayoutState.isActivityPortrait()) {
                offset = centerOffset + windowRect.height() * (this.mTopRow ? 0.04f : 0.0275f);
            } else {
                offset = centerOffset - windowRect.height() * (this.mTopRow ? 0.0805f : 0.105f);
            }
            verticalOffset = offsetSign * offset;
        } else {
            // During a gesture the vertical offset comes straight from the options, usually from
            // `getGestureTransform`.
            verticalOffset = taskTransformOptions.verticalOffset;
        }
        taskViewTransform.alpha = 1.0f;
        taskViewTransform.visible = true;
        taskViewTransform.scale = getSafeScale(scale);
        if (!z) {
            taskViewTransform.rotation = 0.0f;
            taskViewTransform.translationX = Math.round(scroll);
            taskViewTransform.translationY = Math.round(verticalOffset);
        } else {
            // Vertical layouts rotate the view by 90 degrees per rotation step and swap the axes,
            // so scroll drives `translationY` and the offset drives `translationX`.
            taskViewTransform.rotation = taskLayoutState.getDisplayRotation() * 90;
            taskViewTransform.translationX = Math.round(verticalOffset);
            taskViewTransform.translationY = Math.round(scroll);
        }
        taskViewTransform.translationZ = 0.0f;
        // The head is hidden and unscaled while gesturing.
        taskViewTransform.headAlpha = taskTransformOptions.isGesturing ? 0.0f : 1.0f;
        if (taskTransformOptions.isGesturing) {
            taskViewTransform.headTransformRatio = 0.0f;
        } else {
            taskViewTransform.headTransformRatio = computeTaskHeadRatio(taskLayoutState, scroll, taskWidth, gap, taskLayoutParams.rotationTaskLayoutBounds);
        }
        taskViewTransform.cornerProgress = taskTransformOptions.cornerProgress;
        return taskViewTransform;
    }

    @Override
    public TaskViewTransform getTaskTransformByTaskId(TaskLayoutState taskLayoutState, int taskId, TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform) {
        return getTaskTransform(taskLayoutState, this.mTaskIndexMap.get(taskId), taskTransformOptions, taskViewTransform);
    }

    @Override
    public void getVisibleTaskTransforms(TaskLayoutState taskLayoutState, TaskTransformOptions taskTransformOptions, ArrayList<TaskViewTransform> arrayList) {
        int numTasks = this.mNumStackTasks;
        // The loop below calls `arrayList.get(i)` for every index, so the list must hold at least
        // `numTasks` entries after this call.
        RecentsUtils.matchTaskListSize(numTasks, arrayList);
        boolean isLayoutHorizontal = taskLayoutState.isLayoutHorizontal();
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        for (int i = 0; i < numTasks; i++) {
            TaskViewTransform taskTransform = getTaskTransform(taskLayoutState, i, taskTransformOptions, arrayList.get(i));
            // A task counts as visible while within three column pitches of centre along the
            // scroll axis. Example: width 300 and gap 20 give a cutoff of 960.
            float f = (taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap) * 3.0f;
            if (Math.abs(isLayoutHorizontal ? taskTransform.translationX : taskTransform.translationY) < f) {
                taskTransform.visible = true;
            } else {
                taskTransform.visible = false;
            }
        }
    }

    @Override
    public void initialize(TaskLayoutState taskLayoutState, Rect displayRect, Rect windowRect) {
        LogUtils.d(TAG, "initialize - layoutState: " + taskLayoutState + ", windowRect: " + windowRect);
        // Sets `bottom`, not height, from the incoming height divided by 0.437, and this changes
        // the caller's rect. Example: top 0 and height 437 give bottom 1000.
        windowRect.bottom = (int) (windowRect.height() / 0.437f);
        if (!taskLayoutState.isMultiWindow() && !windowRect.equals(displayRect)) {
            // Outside multi-window, a window rect that differs from the display is replaced by the
            // display rect.
            windowRect = displayRect;
        }
        this.mDisplayRect.set(displayRect);
        Rect rect3 = this.mLayoutWindowRects.get(taskLayoutState.mask(LAYOUT_KEY_MASK));
        if (rect3 == null) {
            rect3 = new Rect();
            // One `Rect` per masked state is reused and overwritten on later calls.
            this.mLayoutWindowRects.put(taskLayoutState.mask(LAYOUT_KEY_MASK), rect3);
        }
        rect3.set(windowRect);
        // Cancels any timeout report scheduled by `isInitialized`.
        this.mHandler.removeCallbacks(this.mLayoutInitTimeOutRecordRunnable);
    }

    @Override
    public boolean isInitialized(TaskLayoutState taskLayoutState) {
        boolean initialized = this.mLayoutWindowRects.get(taskLayoutState.mask(LAYOUT_KEY_MASK)) != null;
        if (!initialized) {
            // Removing before posting keeps repeated calls from stacking reports; each call
            // restarts the 500 ms delay.
            this.mHandler.removeCallbacks(this.mLayoutInitTimeOutRecordRunnable);
            this.mHandler.postDelayed(this.mLayoutInitTimeOutRecordRunnable, 500L);
        }
        return initialized;
    }

    @Override
    public ScrollRange update(TaskLayoutState taskLayoutState, TaskStack taskStack, boolean isFenvaTecSameOne) {
        // The map is rebuilt from scratch, so ids no longer in the stack resolve to the default 0
        // afterwards.
        this.mTaskIndexMap.clear();
        int taskCount = taskStack.getTaskCount();
        this.mIsFenvaTecSameOne = isFenvaTecSameOne;
        if (taskCount == 0) {
            ScrollRange scrollRange = this.mScrollRange;
            scrollRange.max = 0;
            scrollRange.min = 0;
            this.mNumStackTasks = 0;
        } else {
            this.mNumStackTasks = taskCount;
            ArrayList<Task> tasks = taskStack.getTasks();
            for (int i = 0; i < taskCount; i++) {
                this.mTaskIndexMap.put(tasks.get(i).key.id, i);
            }
            // Fills the shared range in place, which is then returned so callers and
            // `getMinScroll`/`getMaxScroll` see the same object.
            computeScrollRange(taskLayoutState, this.mNumStackTasks, this.mScrollRange);
        }
        return this.mScrollRange;
    }

    @Override
    public RectF getTaskBoundsInRecents(TaskLayoutState taskLayoutState, int taskIndex, TaskTransformOptions taskTransformOptions, RectF rectF) {
        float scale;
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        rectF.set(taskLayoutParams.rotationTaskLayoutBounds);
        // A single task outside page mode uses `oneScale` for its bounds instead of the grid
        // scale.
        if (!taskLayoutState.isLayoutPage() && this.mNumStackTasks == 1) {
            scale = taskLayoutParams.oneScale;
        } else {
            scale = taskLayoutParams.scale;
        }
        scaleRectAboutCenter(rectF, scale);
        // Drops the scaled head strip so the bounds cover only the task content.
        rectF.top += taskLayoutParams.taskHeadHeight * scale;
        TaskViewTransform taskTransform = getTaskTransform(taskLayoutState, taskIndex, taskTransformOptions, new TaskViewTransform());
        if (taskLayoutState.isLayoutHorizontal()) {
            rectF.offset(taskTransform.translationX, taskTransform.translationY);
        } else if (taskLayoutState.getDisplayRotation() == 3) {
            // Translations are mapped back into screen axes: rotation 3 negates the Y translation
            // for X, and other vertical rotations negate X for Y.
            rectF.offset(-taskTransform.translationY, taskTransform.translationX);
        } else {
            rectF.offset(taskTransform.translationY, -taskTransform.translationX);
        }
        Rect rect = this.mLayoutWindowRects.get(taskLayoutState.mask(LAYOUT_KEY_MASK));
        if (!this.mTopRow) {
            // The bottom row instance is shifted down by the same 0.437 of window height used for
            // dismiss distances.
            rectF.offset(0.0f, rect.height() * 0.437f);
        }
        return rectF;
    }

    @Override
    public float getTaskHeadRatio(TaskLayoutState taskLayoutState, float scroll) {
        if (!taskLayoutState.isLayoutPage()) {
            return 0.0f;
        }
        TaskLayoutParams taskLayoutParams = getTaskLayoutParams(taskLayoutState);
        return computeTaskHeadRatio(taskLayoutState, scroll, taskLayoutParams.scaledTaskWidth, taskLayoutParams.colGap, taskLayoutParams.rotationTaskLayoutBounds);
    }

    @Override
    public TaskViewTransform getTaskTransform(TaskLayoutState taskLayoutState, Task task, TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform) {
        return getTaskTransform(taskLayoutState, getTaskIndex(task), taskTransformOptions, taskViewTransform);
    }
}
