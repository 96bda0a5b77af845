/*
 * Turns a window rectangle and a TaskLayoutState into a TaskLayoutParams that places recent-task
 * cards, either in a one-row page at full scale or in a two-row grid. create() masks the state and
 * picks one of five inner calculators. They are non-static inner classes, so they share the
 * factory's Context and the head size read once in the constructor. Most calculators shrink a copy
 * of the window rect about its center and extend it to make room for the task head. They then fill
 * page or grid values and count how many columns fit fully across the window. Each calculate()
 * returns a new TaskLayoutParams and only reads the Rect arguments it is given.
 */
package com.android.quickstep.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.RectUtils;
import com.evmerel.launcher2.Launcher;

import app.launcher.config.NavBarManager;

public class TaskLayoutCalculatorFactory implements ITaskLayoutParamsCalculator.Factory {

    private static final String TAG = "TaskLayoutParamsCalculatorFactoryImpl";

    /**
     * These values are compared with layoutState.mask(104). Each is a sum of 8, 32 and 64, the
     * bits that add up to 104; LANDSCAPE_VERTICAL is 64 + 8.
     */
    private static final int PORTRAIT_HORIZONTAL = 0;
    private static final int PORTRAIT_HORIZONTAL_MULTI_WINDOW = 32;
    private static final int PORTRAIT_VERTICAL = 8;

    private static final int LANDSCAPE_HORIZONTAL = 64;
    private static final int LANDSCAPE_VERTICAL = 72;
    private static final int LANDSCAPE_HORIZONTAL_MULTI_WINDOW = 96;

    /**
     * Used for every dp-to-pixel conversion in the calculators, and tested against Launcher in the
     * two multi-window calculators.
     */
    private Context mContext;

    /**
     * Pixel height of a task's title bar, read from task_thumbnail_top_margin. Most calculators
     * add it above the scaled bounds (PortraitVertical adds it to one side), and grid gaps
     * subtract its scaled share.
     */
    private int mTaskHeadSize;

    /**
     * The head size is read once here, so later resource changes are not seen by calculators made
     * from this factory.
     */
    public TaskLayoutCalculatorFactory(Context context) {
        mContext = context;
        mTaskHeadSize = context.getResources().getDimensionPixelSize(
                R.dimen.task_thumbnail_top_margin);
    }

    /**
     * Insets r in place so its width becomes about scale times the original while its
     * height-to-width ratio is kept, centered in the old rect. The horizontal inset is the rounded
     * width loss halved with integer division, the value held in right is the new height from the
     * kept width and the ratio, and top is half the height loss. Example: 1080x2340 at 0.61 gives
     * left 421 / 2 = 210, width 660, height round(660 * 2.1667) = 1430, top 455, so r becomes
     * (210, 455, 870, 1885).
     */
    private static void scaleRectAboutCenter(Rect r, float scale) {
        // With zero width this ratio is not finite, the product below rounds to 0, and r is inset
        // by half its height, collapsing toward its vertical midline.
        float surfaceRatio = 1.0f * r.height() / r.width();
        int left = Math.round(r.width() - r.width() * scale) / 2;
        int surfaceWidth = r.width() - left * 2;
        int right = Math.round(surfaceWidth * surfaceRatio);
        int top = (r.height() - right) / 2;
        r.inset(left, top);
    }

    /**
     * Masks the state and returns a new calculator on each call. A result of 0 gives
     * PortraitHorizontal, 8 gives PortraitVertical, 32 gives PortraitHorizontalMultiWindow, 64 and
     * 72 both give LandscapeHorizontal, and 96 gives LandscapeHorizontalMultiWindow. A null
     * layoutState throws NullPointerException at the mask call.
     */
    @Override
    public ITaskLayoutParamsCalculator create(TaskLayoutState layoutState) {
        LogUtils.d(TAG, "create - layoutState: " + layoutState);
        int property = layoutState.mask(104);
        switch (property) {
            case PORTRAIT_HORIZONTAL:
                return new PortraitHorizontal();
            case PORTRAIT_VERTICAL:
                return new PortraitVertical();
            case PORTRAIT_HORIZONTAL_MULTI_WINDOW:
                return new PortraitHorizontalMultiWindow();
            case LANDSCAPE_VERTICAL:
            case LANDSCAPE_HORIZONTAL:
                return new LandscapeHorizontal();
            case LANDSCAPE_HORIZONTAL_MULTI_WINDOW:
                return new LandscapeHorizontalMultiWindow();
            // Any other result, such as 40 (8 + 32) or 104, falls through to the
            // PortraitHorizontal calculator below.
            default:
                break;
        }
        return new PortraitHorizontal();
    }

    /**
     * Calculator used for mask 0 and for every unmatched mask. Its bounds are the window scaled to
     * 0.61, and its grid shows two rows of cards at 0.54 of those bounds.
     */
    public class PortraitHorizontal implements ITaskLayoutParamsCalculator {
        /**
         * Private, so instances are made inside this factory, as create() does.
         */
        private PortraitHorizontal() {
        }

        /**
         * With a null layoutState or windowRect, this returns a TaskLayoutParams left at its
         * defaults. Otherwise the bounds are the window scaled by 0.61 about its center and grown
         * upward by the head size, so their height is the scaled thumbnail plus the head.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect windowBounds,
                Rect windowRect) {
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            if (layoutState != null && windowRect != null) {
                taskLayoutParams.windowRect = new Rect(windowRect);
                taskLayoutParams.taskLayoutBounds = new Rect(windowRect);
                scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.61f);
                // 顶部留出任务标题栏的高度
                taskLayoutParams.taskLayoutBounds.top -= mTaskHeadSize;
                taskLayoutParams.taskHeadHeight = mTaskHeadSize;
                taskLayoutParams.scaleRelativeFull = 0.61f;

                // Page mode has one row at full scale. A card equals the bounds, and the edges are
                // the bounds' own distances from the window sides.
                if (layoutState.isLayoutPage()) {
                    taskLayoutParams.scale = 1.0f;
                    taskLayoutParams.scaledTaskWidth = taskLayoutParams.taskLayoutBounds.width();
                    taskLayoutParams.scaledTaskHeight = taskLayoutParams.taskLayoutBounds.height();
                    taskLayoutParams.rowGap = 0;
                    taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 16.0f);
                    taskLayoutParams.rows = 1;
                    taskLayoutParams.edgeH = taskLayoutParams.taskLayoutBounds.left;
                    taskLayoutParams.edgeTop = taskLayoutParams.taskLayoutBounds.top;
                    taskLayoutParams.edgeBottom =
                            windowRect.height() - taskLayoutParams.taskLayoutBounds.bottom;
                } else {
                    // Grid mode lays out two rows of cards at 0.54 of the bounds. Example: a
                    // 1080x2340 window and a 100 px head give bounds (210, 355, 870, 1885), 660 by
                    // 1530, so a card is 356 by 826.
                    taskLayoutParams.scale = 0.54f;
                    taskLayoutParams.scaledTaskWidth =
                            (int) (taskLayoutParams.taskLayoutBounds.width()
                                    * taskLayoutParams.scale);
                    taskLayoutParams.scaledTaskHeight =
                            (int) (taskLayoutParams.taskLayoutBounds.height()
                                    * taskLayoutParams.scale);

                    // The 49 dp spacing is reduced by the head at card scale, 0.54 * head. If
                    // dpToPx gives 147 px for 49 dp and the head is 100 px, rowGap is (int)(147 -
                    // 54) = 93.
                    taskLayoutParams.rowGap = (int) (RecentsUtils.dpToPx(mContext, 49.0f)
                            - taskLayoutParams.scale * mTaskHeadSize);
                    taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 16.0f);

                    taskLayoutParams.rows = 2;

                    // The top margin is 30% of the height left after two rows of 0.56 times the
                    // bounds height, a factor separate from scale. Example: 2340 - 2 * 856.8 =
                    // 626.4, truncated to 626, and times 0.3 this gives 187.
                    taskLayoutParams.edgeTop = (int) ((int) (
                            windowRect.height() - taskLayoutParams.rows
                                    * (taskLayoutParams.taskLayoutBounds.height() * 0.56f)) * 0.3f);

                    taskLayoutParams.edgeH = RecentsUtils.dpToPx(mContext,
                            16.0f);
                    // The bottom gets whatever height the top margin, one row gap and two cards
                    // leave. In the example that is 2340 - (187 + 93 + 1652) = 408.
                    taskLayoutParams.edgeBottom =
                            windowRect.height() - (taskLayoutParams.edgeTop
                                    + taskLayoutParams.rowGap
                                    + taskLayoutParams.scaledTaskHeight * 2);

                    // The one* values size a card at 0.81 of the bounds and center it vertically
                    // inside them. Example: 1530 * 0.81 gives 1239 high, placed at 355 + 291 / 2 =
                    // 500.
                    taskLayoutParams.oneScale = 0.81f;
                    taskLayoutParams.oneScaledTaskWidth =
                            (int) (taskLayoutParams.taskLayoutBounds.width()
                                    * taskLayoutParams.oneScale);
                    taskLayoutParams.oneScaledTaskHeight =
                            (int) (taskLayoutParams.taskLayoutBounds.height()
                                    * taskLayoutParams.oneScale);

                    taskLayoutParams.oneEdgeTop = taskLayoutParams.taskLayoutBounds.top
                            + (taskLayoutParams.taskLayoutBounds.height()
                            - taskLayoutParams.oneScaledTaskHeight) / 2;
                }
                // rotationTaskLayoutBounds is the same Rect object as taskLayoutBounds, not a
                // copy, so a later change to either shows through both.
                taskLayoutParams.rotationWindowWidth = windowRect.width();
                taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;
                // Here fullVisualCols is computed only in grid mode; in page mode it keeps its
                // default.
                if (!layoutState.isLayoutPage()) {
                    int fulls = 0;
                    // Counts cards whose right edge lies strictly inside the window. x starts at
                    // the first card's right edge and steps by card width plus colGap. Example:
                    // edgeH 48, width 356 and colGap 48 give right edges 404 and 808 inside 1080,
                    // then 1212 ends the loop, so the count is 2.
                    for (float x = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
                            x < taskLayoutParams.rotationWindowWidth;
                            x += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap) {
                        fulls++;
                    }
                    taskLayoutParams.fullVisualCols = fulls;
                }
            }
            LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: " + layoutState
                    + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    /**
     * Calculator for masks 64 and 72. It follows PortraitHorizontal but uses bounds scaled to
     * 0.58, half-scale grid cards, fixed dp gaps and an edgeH taken from NavBarManager.
     */
    public class LandscapeHorizontal implements ITaskLayoutParamsCalculator {
        private LandscapeHorizontal() {
        }

        /**
         * Returns default params when layoutState or windowRect is null. Unlike
         * PortraitHorizontal, it counts fullVisualCols in both page and grid mode.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect windowBounds,
                Rect windowRect) {
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            if (layoutState != null && windowRect != null) {
                taskLayoutParams.windowRect = new Rect(windowRect);
                taskLayoutParams.taskLayoutBounds = new Rect(windowRect);
                scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.58f);
                taskLayoutParams.taskLayoutBounds.top -= mTaskHeadSize;

                taskLayoutParams.taskHeadHeight = mTaskHeadSize;
                taskLayoutParams.scaleRelativeFull = 0.58f;

                if (layoutState.isLayoutPage()) {
                    taskLayoutParams.scale = 1.0f;
                    taskLayoutParams.scaledTaskWidth = taskLayoutParams.taskLayoutBounds.width();
                    taskLayoutParams.scaledTaskHeight = taskLayoutParams.taskLayoutBounds.height();

                    taskLayoutParams.rowGap = 0;
                    // The 30 dp gap separates full-size cards when paging sideways.
                    taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 30.0f);

                    taskLayoutParams.rows = 1;

                    taskLayoutParams.edgeH = taskLayoutParams.taskLayoutBounds.left;
                    taskLayoutParams.edgeTop = taskLayoutParams.taskLayoutBounds.top;
                    taskLayoutParams.edgeBottom =
                            windowRect.height() - taskLayoutParams.taskLayoutBounds.bottom;
                } else {
                    // Example: a 2340x1080 window and a 100 px head give bounds (491, 126, 1849,
                    // 853), 1358 by 727, so a half-scale card is 679 by 363.
                    taskLayoutParams.scale = 0.5f;
                    taskLayoutParams.scaledTaskWidth =
                            (int) (taskLayoutParams.taskLayoutBounds.width()
                                    * taskLayoutParams.scale);
                    taskLayoutParams.scaledTaskHeight =
                            (int) (taskLayoutParams.taskLayoutBounds.height()
                                    * taskLayoutParams.scale);

                    // rowGap and edgeTop use the same formula, 44 dp minus half the head, so the
                    // space above the first row equals the space between the rows.
                    taskLayoutParams.rowGap = (int) (RecentsUtils.dpToPx(mContext, 44.0f)
                            - mTaskHeadSize * 0.5f);
                    taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 40.0f);

                    taskLayoutParams.rows = 2;

                    // Read from the NavBarManager singleton each time calculate() runs, so it
                    // follows whatever nav key height that reports then.
                    taskLayoutParams.edgeH = NavBarManager.getInstance().getNavKeyHeight();
                    taskLayoutParams.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 44.0f)
                            - mTaskHeadSize * 0.5f);
                    taskLayoutParams.edgeBottom =
                            windowRect.height() - (taskLayoutParams.edgeTop
                                    + taskLayoutParams.rowGap
                                    + taskLayoutParams.scaledTaskHeight * 2);

                    taskLayoutParams.oneScale = 0.81f;
                    taskLayoutParams.oneScaledTaskWidth =
                            (int) (taskLayoutParams.taskLayoutBounds.width()
                                    * taskLayoutParams.oneScale);
                    taskLayoutParams.oneScaledTaskHeight =
                            (int) (taskLayoutParams.taskLayoutBounds.height()
                                    * taskLayoutParams.oneScale);

                    taskLayoutParams.oneEdgeTop = taskLayoutParams.taskLayoutBounds.top
                            + (taskLayoutParams.taskLayoutBounds.height()
                            - taskLayoutParams.oneScaledTaskHeight) / 2;
                }
                taskLayoutParams.rotationWindowWidth = windowRect.width();
                taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;

                // The same column count as in PortraitHorizontal, run in both modes. In page mode
                // each step is the bounds width plus 30 dp.
                int fulls = 0;
                for (float x = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
                        x < taskLayoutParams.rotationWindowWidth;
                        x += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap) {
                    fulls++;
                }
                taskLayoutParams.fullVisualCols = fulls;
            }
            LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: " + layoutState
                    + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    /**
     * Calculator for mask 8. It builds rotationTaskLayoutBounds with width and height swapped from
     * the bounds, and measures columns against windowRect.height().
     */
    public class PortraitVertical implements ITaskLayoutParamsCalculator {
        private PortraitVertical() {
        }

        /**
         * layoutState is used without a null check, so a null layoutState throws
         * NullPointerException. The head is added to a side of the bounds rather than the top, and
         * the margin is 4% of the width freed by the 0.58 scaling.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect windowBounds,
                Rect windowRect) {
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            taskLayoutParams.windowRect = new Rect(windowRect);
            taskLayoutParams.taskLayoutBounds = new Rect(windowRect);
            scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.58f);
            taskLayoutParams.scaleRelativeFull = 0.58f;

            int margin = (int) ((windowRect.width() - taskLayoutParams.taskLayoutBounds.width())
                    * 0.04f);
            // Only Surface.ROTATION_90 takes the first branch. Every other value, including
            // ROTATION_0, ROTATION_180 and ROTATION_270, takes the else branch.
            int rotation = layoutState.getDisplayRotation();
            taskLayoutParams.rotationTaskLayoutBounds = new Rect();
            // 将Bounds按照顺时针旋转90度得到固定可视区域
            if (rotation == Surface.ROTATION_90) { // 左旋转屏幕
                // Example: a 2340x1080 window and a 100 px head give bounds (491, 226, 1849, 853)
                // and a margin of (int)(982 * 0.04) = 39. Shifting and widening gives (530, 226,
                // 1988, 853), so the rotated bounds start at left 226 and top 2340 - 1988 = 352.
                taskLayoutParams.taskLayoutBounds.offset(margin, 0);
                // rotationTaskLayoutBounds
                taskLayoutParams.taskLayoutBounds.right += mTaskHeadSize;
                taskLayoutParams.rotationTaskLayoutBounds.left =
                        taskLayoutParams.taskLayoutBounds.top;
                taskLayoutParams.rotationTaskLayoutBounds.top =
                        taskLayoutParams.windowRect.width() - taskLayoutParams.taskLayoutBounds.right;
            } else { // 右旋转屏幕
                // Mirrors the other branch. The bounds move left by the margin and grow leftward
                // by the head, and the rotated origin comes from the gap below the bounds and the
                // bounds' left edge.
                taskLayoutParams.taskLayoutBounds.offset(-margin, 0);
                // rotationTaskLayoutBounds
                taskLayoutParams.taskLayoutBounds.left -= mTaskHeadSize;
                taskLayoutParams.rotationTaskLayoutBounds.left =
                        taskLayoutParams.windowRect.height()
                                - taskLayoutParams.taskLayoutBounds.bottom;
                taskLayoutParams.rotationTaskLayoutBounds.top =
                        taskLayoutParams.taskLayoutBounds.left;
            }
            // Width and height are swapped here. Continuing the example, the rotated bounds become
            // (226, 352, 853, 1810).
            taskLayoutParams.rotationTaskLayoutBounds.right =
                    taskLayoutParams.rotationTaskLayoutBounds.left
                            + taskLayoutParams.taskLayoutBounds.height();

            taskLayoutParams.rotationTaskLayoutBounds.bottom =
                    taskLayoutParams.rotationTaskLayoutBounds.top
                            + taskLayoutParams.taskLayoutBounds.width();

            // The rotated bounds are filled from taskLayoutBounds before it is passed to
            // rotateRect, and the card sizes below read it after the call. The angle is -rotation
            // * 90, for example -90 for ROTATION_90 and -270 for ROTATION_270.
            RectUtils.rotateRect(-rotation * 90,
                    taskLayoutParams.taskLayoutBounds.centerX(),
                    taskLayoutParams.taskLayoutBounds.centerY(),
                    taskLayoutParams.taskLayoutBounds);
            taskLayoutParams.taskHeadHeight = mTaskHeadSize;

            if (layoutState.isLayoutPage()) {
                taskLayoutParams.scale = 1.0f;
                taskLayoutParams.scaledTaskWidth = taskLayoutParams.taskLayoutBounds.width();
                taskLayoutParams.scaledTaskHeight = taskLayoutParams.taskLayoutBounds.height();

                taskLayoutParams.rowGap = 0;
                taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 30.0f);

                taskLayoutParams.rows = 1;

                // Page edges come from the rotated bounds, and edgeBottom is measured from
                // windowRect.width(), which serves as the height in the rotated frame.
                taskLayoutParams.edgeH = taskLayoutParams.rotationTaskLayoutBounds.left;
                taskLayoutParams.edgeTop = taskLayoutParams.rotationTaskLayoutBounds.top;
                taskLayoutParams.edgeBottom =
                        windowRect.width() - taskLayoutParams.rotationTaskLayoutBounds.bottom;
            } else {
                // The grid values match LandscapeHorizontal, except that edgeBottom is measured
                // against windowRect.width().
                taskLayoutParams.scale = 0.5f;
                taskLayoutParams.scaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width()
                        * taskLayoutParams.scale);
                taskLayoutParams.scaledTaskHeight =
                        (int) (taskLayoutParams.taskLayoutBounds.height()
                                * taskLayoutParams.scale);

                taskLayoutParams.rowGap = (int) (RecentsUtils.dpToPx(mContext, 44.0f)
                        - mTaskHeadSize * 0.5f);
                taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 40.0f);

                taskLayoutParams.rows = 2;

                taskLayoutParams.edgeH = NavBarManager.getInstance().getNavKeyHeight();
                taskLayoutParams.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 44.0f)
                        - mTaskHeadSize * 0.5f);
                taskLayoutParams.edgeBottom =
                        windowRect.width() - (taskLayoutParams.edgeTop + taskLayoutParams.rowGap
                                + taskLayoutParams.scaledTaskHeight * 2);

                taskLayoutParams.oneScale = 0.81f;
                taskLayoutParams.oneScaledTaskWidth =
                        (int) (taskLayoutParams.taskLayoutBounds.width()
                                * taskLayoutParams.oneScale);
                taskLayoutParams.oneScaledTaskHeight =
                        (int) (taskLayoutParams.taskLayoutBounds.height()
                                * taskLayoutParams.oneScale);

                // Centers the 0.81 card from the rotated bounds' top rather than from
                // taskLayoutBounds.top.
                taskLayoutParams.oneEdgeTop = taskLayoutParams.rotationTaskLayoutBounds.top
                        + (taskLayoutParams.taskLayoutBounds.height()
                        - taskLayoutParams.oneScaledTaskHeight) / 2;
            }
            // Columns are counted across windowRect.height(), the width in the rotated frame, in
            // both modes.
            taskLayoutParams.rotationWindowWidth = windowRect.height();
            int fulls = 0;
            for (float x = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
                    x < taskLayoutParams.rotationWindowWidth;
                    x += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap) {
                fulls++;
            }
            taskLayoutParams.fullVisualCols = fulls;

            LogUtils.d(TAG, "PortraitVertical.calculate - layoutState: " + layoutState
                    + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    /**
     * Calculator for mask 32. When the context is a Launcher, it builds the bounds directly at 55%
     * of the window instead of scaling about the center.
     */
    public class PortraitHorizontalMultiWindow implements ITaskLayoutParamsCalculator {
        private PortraitHorizontalMultiWindow() {
        }

        /**
         * windowBounds is read only in the Launcher branch, for the bounds' height, so there a
         * null windowBounds throws NullPointerException. layoutState has no null check.
         */
        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect windowBounds,
                Rect windowRect) {
            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();

            taskLayoutParams.windowRect = new Rect(windowRect);
            if (mContext instanceof Launcher) {
                // The width comes from windowRect and the height from windowBounds. Example:
                // 1080x2340 for both gives 594 by 1287 and offsets 243 and (int)(1053 * 0.41) =
                // 431, so the bounds are (243, 431, 837, 1718), with top 331 after a 100 px head.
                taskLayoutParams.taskLayoutBounds = new Rect();
                taskLayoutParams.taskLayoutBounds.left = 0;
                taskLayoutParams.taskLayoutBounds.top = 0;
                taskLayoutParams.taskLayoutBounds.right = (int) (windowRect.width() * 0.55f);
                taskLayoutParams.taskLayoutBounds.bottom = (int) (windowBounds.height() * 0.55f);
                int offsetX =
                        (int) ((windowRect.width() - taskLayoutParams.taskLayoutBounds.width())
                                * 0.5f);
                // 0.41比例
                int offsetY =
                        (int) ((windowRect.height() - taskLayoutParams.taskLayoutBounds.height())
                                * 0.41f);
                taskLayoutParams.taskLayoutBounds.offset(offsetX, offsetY);
                taskLayoutParams.taskLayoutBounds.top -= mTaskHeadSize;

                taskLayoutParams.taskHeadHeight = mTaskHeadSize;
                taskLayoutParams.scaleRelativeFull = 0.55f;
            } else {
                // Outside a Launcher the bounds are scaled to 0.58 with no room added for the
                // head, and taskHeadHeight is not set in this branch.
                taskLayoutParams.taskLayoutBounds = new Rect(taskLayoutParams.windowRect);
                scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.58f);
                taskLayoutParams.scaleRelativeFull = 0.58f;
            }

            if (layoutState.isLayoutPage()) {
                taskLayoutParams.scale = 1.0f;
                taskLayoutParams.scaledTaskWidth = taskLayoutParams.taskLayoutBounds.width();
                taskLayoutParams.scaledTaskHeight = taskLayoutParams.taskLayoutBounds.height();

                taskLayoutParams.rowGap = 0;
                taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 14.4f);

                taskLayoutParams.rows = 1;

                taskLayoutParams.edgeH = taskLayoutParams.taskLayoutBounds.left;
                taskLayoutParams.edgeTop = taskLayoutParams.taskLayoutBounds.top;
                taskLayoutParams.edgeBottom =
                        windowRect.height() - taskLayoutParams.taskLayoutBounds.bottom;
            } else {
                // The grid has two rows at 0.56 with fixed dp gaps and edges. rowGap and edgeTop
                // each subtract the head at card scale, 0.56 * head.
                taskLayoutParams.scale = 0.56f;
                taskLayoutParams.scaledTaskWidth =
                        (int) (taskLayoutParams.taskLayoutBounds.width() * taskLayoutParams.scale);
                taskLayoutParams.scaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height()
                        * taskLayoutParams.scale);

                taskLayoutParams.rowGap =
                        (int) (RecentsUtils.dpToPx(mContext, 43.7f)
                                - mTaskHeadSize * taskLayoutParams.scale);
                taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 10.8f);

                taskLayoutParams.rows = 2;

                taskLayoutParams.edgeH = RecentsUtils.dpToPx(mContext, 24.6f);

                taskLayoutParams.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 52.4f)
                        - mTaskHeadSize * taskLayoutParams.scale);

                taskLayoutParams.edgeBottom =
                        windowRect.height() - (taskLayoutParams.edgeTop
                                + taskLayoutParams.rowGap
                                + taskLayoutParams.scaledTaskHeight * 2);

                taskLayoutParams.oneScale = 0.81f;
                taskLayoutParams.oneScaledTaskWidth =
                        (int) (taskLayoutParams.taskLayoutBounds.width()
                                * taskLayoutParams.oneScale);
                taskLayoutParams.oneScaledTaskHeight =
                        (int) (taskLayoutParams.taskLayoutBounds.height()
                                * taskLayoutParams.oneScale);
                taskLayoutParams.oneEdgeTop = taskLayoutParams.taskLayoutBounds.top +
                        (taskLayoutParams.taskLayoutBounds.height()
                                - taskLayoutParams.oneScaledTaskHeight) / 2;
            }

            // Same aliasing and column count as PortraitHorizontal across windowRect.width(), but
            // run in both modes.
            taskLayoutParams.rotationWindowWidth = windowRect.width();
            taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;

            int fulls = 0;
            for (float x = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
                    x < taskLayoutParams.rotationWindowWidth;
                    x += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap) {
                fulls++;
            }
            taskLayoutParams.fullVisualCols = fulls;

            LogUtils.d(TAG, "PortraitHorizontalMultiWindow.calculate - layoutState: " + layoutState
                    + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }

    /**
     * Calculator for mask 96. Its bounds are the window scaled to 0.58, lifted by 4% of the freed
     * width, then grown upward by the head.
     */
    public class LandscapeHorizontalMultiWindow implements ITaskLayoutParamsCalculator {
        private LandscapeHorizontalMultiWindow() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect windowBounds,
                Rect windowRect) {
            LogUtils.d(TAG, "LandscapeHorizontalMultiWindow.layoutState: " + layoutState
                    + ", windowRect: " + windowRect);

            TaskLayoutParams taskLayoutParams = new TaskLayoutParams();
            taskLayoutParams.windowRect = new Rect(windowRect);
            taskLayoutParams.taskLayoutBounds = new Rect(windowRect);

            if (mContext instanceof Launcher) {
                scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.58f);
            } else {
                scaleRectAboutCenter(taskLayoutParams.taskLayoutBounds, 0.58f);
            }
            taskLayoutParams.scaleRelativeFull = 0.58f;

            taskLayoutParams.taskHeadHeight = mTaskHeadSize;

            // Example: a 2340x1080 window and a 100 px head give bounds (491, 226, 1849, 853) and
            // a margin of 39. Lifting gives (491, 187, 1849, 814), and the head moves the top to
            // 87.
            int margin = (int) ((windowRect.width() - taskLayoutParams.taskLayoutBounds.width())
                    * 0.04f);
            taskLayoutParams.taskLayoutBounds.offset(0, -margin);
            taskLayoutParams.taskLayoutBounds.top -= mTaskHeadSize;

            if (layoutState.isLayoutPage()) {
                taskLayoutParams.scale = 1.0f;
                taskLayoutParams.scaledTaskWidth = taskLayoutParams.taskLayoutBounds.width();
                taskLayoutParams.scaledTaskHeight = taskLayoutParams.taskLayoutBounds.height();

                taskLayoutParams.rowGap = 0;
                taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 30.0f);

                taskLayoutParams.rows = 1;

                taskLayoutParams.edgeH = taskLayoutParams.taskLayoutBounds.left;
                taskLayoutParams.edgeTop = taskLayoutParams.taskLayoutBounds.top;
                taskLayoutParams.edgeBottom =
                        windowRect.width() - taskLayoutParams.taskLayoutBounds.bottom;
                taskLayoutParams.edgeBottom =
                        windowRect.height() - taskLayoutParams.taskLayoutBounds.bottom;
            } else {
                // The grid uses half-scale cards, a 20 dp column gap and an 80 dp edgeH. In the
                // example a card is 679 by (int)(727 * 0.5) = 363.
                taskLayoutParams.scale = 0.5f;
                taskLayoutParams.scaledTaskWidth = (int) (taskLayoutParams.taskLayoutBounds.width()
                        * taskLayoutParams.scale);
                taskLayoutParams.scaledTaskHeight = (int) (taskLayoutParams.taskLayoutBounds.height()
                        * taskLayoutParams.scale);

                taskLayoutParams.rowGap = (int) (RecentsUtils.dpToPx(mContext, 44.0f)
                        - taskLayoutParams.scale * mTaskHeadSize);
                taskLayoutParams.colGap = RecentsUtils.dpToPx(mContext, 20.0f);

                taskLayoutParams.rows = 2;

                taskLayoutParams.edgeH = RecentsUtils.dpToPx(mContext, 80.0f);
                taskLayoutParams.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 44.0f)
                        - taskLayoutParams.scale * mTaskHeadSize);
                taskLayoutParams.edgeBottom =
                        windowRect.height() - (taskLayoutParams.edgeTop + taskLayoutParams.rowGap
                                + taskLayoutParams.scaledTaskHeight * 2);

                taskLayoutParams.oneScale = 0.81f;
                taskLayoutParams.oneScaledTaskWidth =
                        (int) (taskLayoutParams.taskLayoutBounds.width()
                                * taskLayoutParams.oneScale);
                taskLayoutParams.oneScaledTaskHeight =
                        (int) (taskLayoutParams.taskLayoutBounds.height()
                                * taskLayoutParams.oneScale);

                taskLayoutParams.oneEdgeTop = taskLayoutParams.taskLayoutBounds.top +
                        (taskLayoutParams.taskLayoutBounds.height()
                                - taskLayoutParams.oneScaledTaskHeight) / 2;
            }

            taskLayoutParams.rotationWindowWidth = windowRect.width();
            taskLayoutParams.rotationTaskLayoutBounds = taskLayoutParams.taskLayoutBounds;

            // Example: if dpToPx gives 3 px per dp, edgeH is 240 and colGap is 60. Right edges 919
            // and 1658 fit inside 2340 and 2397 does not, so fullVisualCols is 2.
            int fulls = 0;
            for (float x = taskLayoutParams.edgeH + taskLayoutParams.scaledTaskWidth;
                    x < taskLayoutParams.rotationWindowWidth;
                    x += taskLayoutParams.scaledTaskWidth + taskLayoutParams.colGap) {
                fulls++;
            }
            taskLayoutParams.fullVisualCols = fulls;

            LogUtils.d(TAG, "LandscapeHorizontalMultiWindow.calculate - layoutState: " + layoutState
                    + ", params: " + taskLayoutParams);
            return taskLayoutParams;
        }
    }
}
