/*
 * Builds the layout-parameter calculator for the recents card strip from a TaskLayoutState; each
 * of its four inner calculators turns window bounds into a TaskLayoutParams. create masks the
 * state down to window mode, layout orientation and activity orientation and picks one calculator.
 * Each calculator derives a card rectangle from the window by a fixed ratio and may raise its top
 * by the task head height. It then derives card size, gaps and edges, and three of the four also
 * count the fully visible columns. The calculators are inner classes that share the factory's
 * context and the head height, which is read from resources once in the constructor.
 */
package com.android.quickstep.recents.layoutalg;

import android.content.Context;
import android.graphics.Rect;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.Launcher;

import app.launcher.config.NavBarManager;

/**
 * 生成TaskLayoutParams计算器的工厂
 */
public class VirtualTaskLayoutCalculatorFactory implements ITaskLayoutParamsCalculator.Factory {

    private static final String TAG = "TaskLayoutParamsCalculatorFactoryImpl";

    /**
     * The calculators read this context for dp conversion and navigation-mode lookup, and check
     * whether it is a Launcher.
     */
    private Context mContext;
    /**
     * Pixel height of the head strip above each thumbnail, added above the card bounds and
     * subtracted from gaps at scale.
     */
    private int mTaskHeadSize;

    public VirtualTaskLayoutCalculatorFactory(Context context) {
        mContext = context;
        mTaskHeadSize = context.getResources().getDimensionPixelSize(R.dimen.task_thumbnail_top_margin);
    }

    /**
     * The orientation and portrait constants are zero, so these combos evaluate to 0x0, 0x20,
     * 0x40, 0x48 and 0x60.
     */
    private static final int PORTRAIT_HORIZONTAL = TaskLayoutState.LAYOUT_ORIENTATION_HORIZONTAL | TaskLayoutState.ACTIVITY_ORIENTATION_PORTRAIT;
    private static final int PORTRAIT_HORIZONTAL_MULTI_WINDOW = TaskLayoutState.WINDOW_MODE_MULTI | TaskLayoutState.LAYOUT_ORIENTATION_HORIZONTAL | TaskLayoutState.ACTIVITY_ORIENTATION_PORTRAIT;
    private static final int LANDSCAPE_HORIZONTAL = TaskLayoutState.LAYOUT_ORIENTATION_HORIZONTAL | TaskLayoutState.ACTIVITY_ORIENTATION_LANDSCAPE;
    private static final int LANDSCAPE_VERTICAL = TaskLayoutState.LAYOUT_ORIENTATION_VERTICAL | TaskLayoutState.ACTIVITY_ORIENTATION_LANDSCAPE;
    private static final int LANDSCAPE_HORIZONTAL_MULTI_WINDOW = TaskLayoutState.WINDOW_MODE_MULTI | TaskLayoutState.LAYOUT_ORIENTATION_HORIZONTAL | TaskLayoutState.ACTIVITY_ORIENTATION_LANDSCAPE;

    @Override
    public ITaskLayoutParamsCalculator create(TaskLayoutState layoutState) {
        LogUtils.d(TAG, "create - layoutState: " + layoutState);
        ITaskLayoutParamsCalculator display = null;
        // The OR of all combos is 0x68, which keeps only the layout-orientation, window-mode and
        // activity-orientation bits; rotation, page/grid mode and RTL cannot affect the choice.
        final int mask = layoutState.mask(PORTRAIT_HORIZONTAL | LANDSCAPE_HORIZONTAL | LANDSCAPE_VERTICAL | LANDSCAPE_HORIZONTAL_MULTI_WINDOW | PORTRAIT_HORIZONTAL_MULTI_WINDOW);
        switch (mask) {
            case PORTRAIT_HORIZONTAL:
                display = new PortraitHorizontal();
                break;
            case PORTRAIT_HORIZONTAL_MULTI_WINDOW:
                display = new PortraitHorizontalMultiWindow();
                break;

            case LANDSCAPE_HORIZONTAL:
            // A landscape activity uses the same calculator whether the layout bit is horizontal
            // or vertical.
            case LANDSCAPE_VERTICAL:
                display = new LandscapeHorizontal();
                break;
            case LANDSCAPE_HORIZONTAL_MULTI_WINDOW:
                display = new LandscapeHorizontalMultiWindow();
                break;

            // Masked values with no case, 0x08, 0x28 and 0x68, fall back to the portrait
            // horizontal calculator.
            default:
                display = new PortraitHorizontal();
                break;
        }

        return display;
    }


    /**
     * 缩放特定矩形
     * @param rect 输入及输出的容器
     * @param scale 缩放值
     */
    private static void scaleRectAboutCenter(Rect rect, float scale) {
        // Keeps the aspect ratio as height over width, so the height is derived from the shrunk
        // width rather than scaled on its own.
        final float factor = 1.0F * rect.height() / rect.width();
        // The rounded total width loss is halved by integer division and taken off each side. For
        // example, with 1080x2340 at 0.61: round(421.2) = 421, and 421 / 2 gives 210 per side.
        final int decW = Math.round(rect.width() - (rect.width() * scale)) / 2;
        final int targetWidth = rect.width() - (2 * decW);
        // Continuing the example: width 1080 - 420 = 660, height round(660 * 2.1667) = 1430, and
        // decH = (2340 - 1430) / 2 = 455.
        final int targetHeight = Math.round(targetWidth * factor);
        final int decH = (rect.height() - targetHeight) / 2;
        // Inset shrinks both sides by the same amount, so the center stays put; 0,0,1080,2340
        // becomes 210,455,870,1885.
        rect.inset(decW, decH);
    }

    /**
     * 横向布局，竖向程序
     */
    public class PortraitHorizontal implements ITaskLayoutParamsCalculator {

        /**
         * Private constructors mean only create builds calculators, and being inner classes they
         * need the factory instance.
         */
        private PortraitHorizontal() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayBounds, Rect windowBounds) {
            TaskLayoutParams layoutParams = new TaskLayoutParams();
            // With a null state or window, the result has null rects and zeroed numbers except
            // scaleRelativeFull, which stays at 1.0.
            if (layoutState == null || windowBounds == null) {
                LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: " + layoutState + ", params: " + layoutParams);
                return layoutParams;
            }

            layoutParams.windowRect = new Rect(windowBounds);

            layoutParams.taskLayoutBounds = new Rect(windowBounds);

            final float scaleRelativeFull = 0.61F;
            scaleRectAboutCenter(layoutParams.taskLayoutBounds, scaleRelativeFull);
            // Raising the top by the head height makes the bounds cover the head strip above the
            // thumbnail; the bottom is unchanged.
            layoutParams.taskLayoutBounds.top -= mTaskHeadSize;
            layoutParams.taskHeadHeight = mTaskHeadSize;
            layoutParams.scaleRelativeFull = scaleRelativeFull;

            layoutParams.scale = 0.54f;
            layoutParams.scaledTaskWidth = (int) (layoutParams.taskLayoutBounds.width() * layoutParams.scale);
            // Card size is the head-inclusive bounds at 0.54, truncated; a 660-wide bounds gives a
            // 356-pixel card.
            layoutParams.scaledTaskHeight = (int) (layoutParams.taskLayoutBounds.height() * layoutParams.scale);

            layoutParams.rowGap = 0;
            layoutParams.colGap = RecentsUtils.dpToPx(mContext, 16.0f);
            layoutParams.rows = 1;

            layoutParams.edgeH = RecentsUtils.dpToPx(mContext, 64.0f);
            layoutParams.edgeTop = 0;
            // Space from the card bottom to the window bottom; in the 1080x2340 example this is
            // 2340 - 1885 = 455.
            layoutParams.edgeBottom = windowBounds.height() - layoutParams.taskLayoutBounds.bottom;

            layoutParams.rotationWindowWidth = windowBounds.width();
            // This is the same Rect object as taskLayoutBounds, so a later change to one shows in
            // the other.
            layoutParams.rotationTaskLayoutBounds = layoutParams.taskLayoutBounds;

            LogUtils.d(TAG, "PortraitHorizontal.calculate - layoutState: " + layoutState + ", params: " + layoutParams);

            return layoutParams;
        }
    }


    /**
     * 横向布局，竖向小窗程序
     */
    public class PortraitHorizontalMultiWindow implements ITaskLayoutParamsCalculator {

        private PortraitHorizontalMultiWindow() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayBounds, Rect windowBounds) {
            // Unlike the other portrait calculator, this one has no null guard: windowBounds must
            // be non-null, and in the Launcher branch displayBounds must be too.
            TaskLayoutParams layoutParams = new TaskLayoutParams();

            layoutParams.windowRect = new Rect(windowBounds);

            if (mContext instanceof Launcher){
                layoutParams.taskLayoutBounds = new Rect();
                layoutParams.taskLayoutBounds.left = 0;
                layoutParams.taskLayoutBounds.top = 0;
                // The width comes from the window but the height comes from the display. For
                // example, window width 1080 and display height 2340 give a 594x1287 rect at the
                // origin.
                layoutParams.taskLayoutBounds.right = (int) (windowBounds.width() * 0.55f);
                layoutParams.taskLayoutBounds.bottom = (int) (displayBounds.height() * 0.55f);
                final int offsetX = (int) ((windowBounds.width() - layoutParams.taskLayoutBounds.width()) * 0.5f);
                // Centers the rect horizontally and puts 41% of the leftover height above it. In
                // the example, offsetX = 243 and offsetY = (int)(1053 * 0.41) = 431.
                final int offsetY = (int) ((windowBounds.height() - layoutParams.taskLayoutBounds.height()) * 0.41f);
                layoutParams.taskLayoutBounds.offset(offsetX, offsetY);

                layoutParams.taskLayoutBounds.top -= mTaskHeadSize;
                layoutParams.taskHeadHeight = mTaskHeadSize;
                layoutParams.scaleRelativeFull = 0.55F;
            } else {
                // Outside a Launcher the window is shrunk about its center by 0.58 with no head
                // strip, so taskHeadHeight stays 0.
                layoutParams.taskLayoutBounds = new Rect(layoutParams.windowRect);
                scaleRectAboutCenter(layoutParams.taskLayoutBounds, 0.58f);
                layoutParams.scaleRelativeFull = 0.58F;
            }

            layoutParams.scale = 0.56F;
            layoutParams.scaledTaskWidth = (int) (layoutParams.taskLayoutBounds.width() * layoutParams.scale);
            layoutParams.scaledTaskHeight = (int) (layoutParams.taskLayoutBounds.height() * layoutParams.scale);

            // The visible spacing between rows is 43.7dp, less the head height at card scale.
            layoutParams.rowGap = (int) (RecentsUtils.dpToPx(mContext, 43.7f) - mTaskHeadSize * layoutParams.scale);
            layoutParams.colGap = RecentsUtils.dpToPx(mContext, 10.8f);
            layoutParams.rows = 1;

            layoutParams.edgeH = RecentsUtils.dpToPx(mContext, 64.0f);
            layoutParams.edgeTop = (int) ((RecentsUtils.dpToPx(mContext, 52.4f) - (mTaskHeadSize * layoutParams.scale)));
            // Space left below edgeTop, one rowGap and two stacked scaled cards.
            layoutParams.edgeBottom = windowBounds.height() - (layoutParams.edgeTop + layoutParams.rowGap + (layoutParams.scaledTaskHeight * 2));

            layoutParams.oneScale = 0.81f;
            layoutParams.oneScaledTaskWidth = (int) (layoutParams.taskLayoutBounds.width() * layoutParams.oneScale);
            layoutParams.oneScaledTaskHeight = (int) (layoutParams.taskLayoutBounds.height() * layoutParams.oneScale);
            // The difference between the bounds height and the single-card height is halved by
            // integer division, centering the single card inside taskLayoutBounds.
            layoutParams.oneEdgeTop = (int) (layoutParams.taskLayoutBounds.top + (layoutParams.taskLayoutBounds.height() - layoutParams.oneScaledTaskHeight) / 2);

            layoutParams.rotationWindowWidth = windowBounds.width();
            layoutParams.rotationTaskLayoutBounds = layoutParams.taskLayoutBounds;

            // 统计窗口宽度内能完整显示的列数
            int cols = 0;
            // startValue begins at the right edge of the first card placed after edgeH, and each
            // pass moves it one card width plus colGap further right.
            float startValue = (float) (layoutParams.edgeH + layoutParams.scaledTaskWidth);
            int gap = layoutParams.scaledTaskWidth + layoutParams.colGap;
            while (true) {
                // Counts a column only while its right edge stays left of the window width. With
                // edgeH 176, card width 332 and colGap 30 on a 1080-wide window, the edges are 508
                // and 870 and then 1232, giving 2. If edgeH plus one card already reaches the
                // width, the result is 0.
                if (!(startValue < layoutParams.rotationWindowWidth)) {
                    layoutParams.fullVisualCols = cols;
                    break;
                }

                startValue += gap;

                cols += 1;
            }

            LogUtils.d(TAG, "PortraitHorizontalMultiWindow.calculate - layoutState: " + layoutState + ", params: " + layoutParams);
            return layoutParams;
        }
    }


    /**
     * 横向布局，横向程序
     */
    public class LandscapeHorizontal implements ITaskLayoutParamsCalculator {

        private LandscapeHorizontal() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayBounds, Rect windowBounds) {
            TaskLayoutParams layoutParams = new TaskLayoutParams();
            if (layoutState == null || windowBounds == null) {
                LogUtils.d(TAG, "LandscapeHorizontal.calculate - layoutState: " + layoutState + ", params: " + layoutParams);
                return layoutParams;
            }

            layoutParams.windowRect = new Rect(windowBounds);

            layoutParams.taskLayoutBounds = new Rect(windowBounds);

            final float scaleRelativeFull = 0.58F;
            scaleRectAboutCenter(layoutParams.taskLayoutBounds, scaleRelativeFull);
            // Unlike PortraitHorizontal, edgeTop below is taken from this raised top, so the head
            // strip sits inside the top edge.
            layoutParams.taskLayoutBounds.top -= mTaskHeadSize;
            layoutParams.taskHeadHeight = mTaskHeadSize;
            layoutParams.scaleRelativeFull = scaleRelativeFull;

            layoutParams.scale = 0.50f;
            layoutParams.scaledTaskWidth = (int) (layoutParams.taskLayoutBounds.width() * layoutParams.scale);
            layoutParams.scaledTaskHeight = (int) (layoutParams.taskLayoutBounds.height() * layoutParams.scale);


            layoutParams.rowGap = 0;
            layoutParams.colGap = RecentsUtils.dpToPx(mContext, 30.0f);
            layoutParams.rows = 1;

            //当前菜单栏布局
            final boolean navBarHidden = SysUINavigationMode.INSTANCE.get(mContext).getMode().hasGestures;
            layoutParams.edgeH = (navBarHidden ? 0 : NavBarManager.getInstance().getNavKeyHeight())
                    + RecentsUtils.dpToPx(mContext, 112.0f);
            layoutParams.edgeTop = layoutParams.taskLayoutBounds.top;
            layoutParams.edgeBottom = windowBounds.height() - layoutParams.taskLayoutBounds.bottom;

            layoutParams.rotationWindowWidth = windowBounds.width();
            layoutParams.rotationTaskLayoutBounds = layoutParams.taskLayoutBounds;

            // 统计窗口宽度内能完整显示的列数
            int cols = 0;
            float startValue = (float) (layoutParams.edgeH + layoutParams.scaledTaskWidth);
            int gap = layoutParams.scaledTaskWidth + layoutParams.colGap;
            while (true) {
                if (!(startValue < layoutParams.rotationWindowWidth)) {
                    layoutParams.fullVisualCols = cols;
                    break;
                }

                startValue += gap;

                cols += 1;
            }

            LogUtils.d(TAG, "LandscapeHorizontal.calculate - layoutState: " + layoutState + ", params: " + layoutParams);

            return layoutParams;
        }
    }


    /**
     * 横向布局，横向小窗程序
     */
    public class LandscapeHorizontalMultiWindow implements ITaskLayoutParamsCalculator {

        private LandscapeHorizontalMultiWindow() {
        }

        @Override
        public TaskLayoutParams calculate(TaskLayoutState layoutState, Rect displayBounds, Rect windowBounds) {
            // No null guard here either: windowBounds must be non-null.
            LogUtils.d(TAG, "LandscapeHorizontalMultiWindow.layoutState: " + layoutState + ", windowRect: " + windowBounds);
            TaskLayoutParams layoutParams = new TaskLayoutParams();

            layoutParams.windowRect = new Rect(windowBounds);

            layoutParams.taskLayoutBounds = new Rect(windowBounds);

            if (mContext instanceof Launcher) {
                scaleRectAboutCenter(layoutParams.taskLayoutBounds, 0.58F);
            } else {
                scaleRectAboutCenter(layoutParams.taskLayoutBounds, 0.58F);
            }
            layoutParams.scaleRelativeFull = 0.58F;

            layoutParams.taskHeadHeight = mTaskHeadSize;
            // The upward shift is 4% of the horizontal space the scaling removed, not the vertical
            // space. For example, a 2340-wide window shrinks to 1358, so the rect moves up
            // (int)(982 * 0.04) = 39.
            final int offsetY = (int) ((windowBounds.width() - layoutParams.taskLayoutBounds.width()) * 0.04F);
            layoutParams.taskLayoutBounds.offset(0, -offsetY);
            // The head strip is added after the shift, so the raised top includes both the
            // 39-pixel shift and the head height.
            layoutParams.taskLayoutBounds.top -= mTaskHeadSize;

            layoutParams.scale = 0.50f;
            layoutParams.scaledTaskWidth = (int) (layoutParams.taskLayoutBounds.width() * layoutParams.scale);
            layoutParams.scaledTaskHeight = (int) (layoutParams.taskLayoutBounds.height() * layoutParams.scale);

            layoutParams.rowGap = (int) (RecentsUtils.dpToPx(mContext, 44.0f) - mTaskHeadSize * layoutParams.scale);
            layoutParams.colGap = RecentsUtils.dpToPx(mContext, 20.0f);
            layoutParams.rows = 1;

            //当前菜单栏布局
            final boolean navBarHidden = SysUINavigationMode.INSTANCE.get(mContext).getMode().hasGestures;
            layoutParams.edgeH = (navBarHidden ? 0 : NavBarManager.getInstance().getNavKeyHeight())
                    + RecentsUtils.dpToPx(mContext, 112.0f);
            // Unlike LandscapeHorizontal, edgeTop is a fixed 44dp less the head height at scale,
            // independent of taskLayoutBounds.
            layoutParams.edgeTop = (int) (RecentsUtils.dpToPx(mContext, 44.0f) - mTaskHeadSize * layoutParams.scale);
            layoutParams.edgeBottom = windowBounds.height() - (layoutParams.edgeTop + layoutParams.rowGap + (layoutParams.scaledTaskHeight * 2));

            layoutParams.rotationWindowWidth = windowBounds.width();
            layoutParams.rotationTaskLayoutBounds = layoutParams.taskLayoutBounds;

            // 统计窗口宽度内能完整显示的列数
            int cols = 0;
            // Same column count as the other calculators: card right edges start after edgeH and
            // advance by card width plus colGap until they reach the window width.
            float startValue = layoutParams.edgeH + layoutParams.scaledTaskWidth;
            int gap = layoutParams.scaledTaskWidth + layoutParams.colGap;
            while (true) {
                if (!(startValue < layoutParams.rotationWindowWidth)) {
                    layoutParams.fullVisualCols = cols;
                    break;
                }

                startValue += gap;

                cols += 1;
            }

            LogUtils.d(TAG, "LandscapeHorizontalMultiWindow.calculate - layoutState: " + layoutState + ", params: " + layoutParams);
            return layoutParams;
        }
    }
}
