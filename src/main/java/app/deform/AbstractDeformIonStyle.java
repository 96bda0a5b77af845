/*
 * Abstract base for frame-by-frame icon and widget deform animations, with the shared timing data
 * held in static fields. initAnimProgress turns millisecond durations into frame counts and fills
 * four lookup tables of eased progress, one entry per frame. Subclasses read those tables, step
 * animState, and implement reset, isStopped, drawFrame and setNewDrawable. The progress arrays
 * stay null until initAnimProgress runs, so it must be called before any subclass reads them. The
 * widget and container view lists are static, so every instance shares one set of views to
 * animate.
 */
package app.deform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDeformIonStyle {
    //-----------------------Common-------------------------//
    public static final PathInterpolator interpolator = new PathInterpolator(0.35f, 0f, 0.1f, 1f);

    /**
     * Frame counter for this instance. The widget subclass treats a value equal to frameCountA as
     * the final frame.
     */
    public int animState = 0; //动画状态

    public boolean enabled = true;
    public IconStyleInfo itemInfo = null;

    //整个动画帧数
    public static int frameCountA = 43; //frame
    //显示新图标、隐藏旧图标持续帧数
    public static int frameCountB = 15; //frame
    //X方向性变化位移插值位
    public static float[] xProgress;
    //Y方向性变化位移插值
    public static float[] yProgress;
    //新图标左边向右增长动画
    public static float[] leftProgress;
    //新图标由右边向左增长动画
    public static float[] rightProgress;
    //单帧动画时间
    public static int singleFrameMs;

    public static List<LauncherAppWidgetHostView> widgetViews = new ArrayList<>(); //需要进行动画的窗口小部件数组
    public static List<LauncherActivityViewContainer> containerViews = new ArrayList<>(); //需要进行动画的activity数组

  /**
   * Each duration is divided by the frame time and rounded to get a count of frames. For example,
   * with singleFrameMs 16 and durationX 300: 300 / 16 = 18.75, which rounds to 19 entries, and
   * entry i holds the eased value of i / 19. leftDuration and rightDuration must each round to at
   * least one frame, because their last entries are written afterwards and an empty array throws
   * there.
   */
  public  static void initAnimProgress(int durationX, int durationY, int leftDuration, int rightDuration, int durationA, int durationB) {
        singleFrameMs = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
        frameCountA = Math.round(durationA * 1.0f / singleFrameMs);
        frameCountB = Math.round(durationB * 1.0f / singleFrameMs);

        int count = Math.round(durationX * 1.0f / singleFrameMs);
        xProgress = new float[count];
        for (int i = 0; i < xProgress.length; i++) {
            // i / length never reaches 1. The first entry is 0 and the last stays just below 1.
            float offset = (float) i / xProgress.length; //0->1
            offset = interpolator.getInterpolation(offset); //0->1
            xProgress[i] = offset;
        }

        count = Math.round(durationY * 1.0f / singleFrameMs);
        yProgress = new float[count];
        for (int i = 0; i < yProgress.length; i++) {
            float offset = (float) i / yProgress.length; //0->1
            offset = interpolator.getInterpolation(offset); //0->1
            yProgress[i] = offset;
        }

        count = Math.round(leftDuration * 1.0f / singleFrameMs);
        leftProgress = new float[count];
        for (int i = 0; i < leftProgress.length; i++) {
            float offset = (float) i / leftProgress.length; //0->1
            offset = interpolator.getInterpolation(offset); //0->1
            leftProgress[i] = offset;
        }

        count = Math.round(rightDuration * 1.0f / singleFrameMs);
        rightProgress = new float[count];
        for (int i = 0; i < rightProgress.length; i++) {
            float offset = (float) i / rightProgress.length; //0->1
            offset = interpolator.getInterpolation(offset); //0->1
            rightProgress[i] = offset;
        }
        // Only the left and right growth tables are pinned to exactly 1 so the growth finishes
        // fully. The x and y tables keep a last value just under 1.
        leftProgress[leftProgress.length - 1] = 1;
        rightProgress[rightProgress.length - 1] = 1;

        Logger.debug("Launcher.AbstractDeformIonStyle",
                "initAnimProgress " + frameCountA + "; " + frameCountB + "; " + xProgress.length + "; "
                        + yProgress.length + "; " + leftProgress.length + "; " + rightProgress.length);
    }


    /**
     * Clears and refills the existing list rather than replacing it, so code holding widgetViews
     * keeps seeing the same list object. Later changes to the caller's list do not affect the
     * copied contents.
     */
    public static void setWidgetViews(List<LauncherAppWidgetHostView> views) {
        widgetViews.clear();
        widgetViews.addAll(views);
    }

    /**
     * Same replace-in-place pattern as setWidgetViews, applied to the shared container list.
     */
    public static void setContainerViews(List<LauncherActivityViewContainer> views) {
        containerViews.clear();
        containerViews.addAll(views);
    }

    /**
     * Arms the animation from its first frame.
     */
    public abstract void reset();

    public abstract boolean isStopped();

    /**
     * Draws the current frame into the host's canvas.
     */
    public abstract void drawFrame(Canvas canvas);

    public abstract void setNewDrawable(Bitmap newBitmap, LauncherAppWidgetHostView widgetHostView);
}
