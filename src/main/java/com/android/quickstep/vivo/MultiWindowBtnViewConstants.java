/*
 * Shared tuning values for the multi-window button animations: scale factors, alpha levels on a 0
 * to 255 scale, durations, edge codes, and PathInterpolator curves grouped by the state change
 * they serve. Each PathInterpolator is a cubic Bezier from (0,0) to (1,1) whose two control points
 * are the constructor arguments. Several entries are static but not final, so any code can replace
 * them at runtime and every later reader sees the new value.
 */
package com.android.quickstep.vivo;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public class MultiWindowBtnViewConstants {
    public static final float CIRCLE_BTN_BEGIN_SCALE = 0.60f;// 默认圆形按钮态按钮scale
    public static final float CIRCLE_BTN_UNCHECKED_SCALE = 0.31f;// 分屏或者小窗态下圆形按钮态按钮scale
    public static final int CIRCLE_BTN_ALPHA = 66; // //默认圆形背景态的alpha值和分屏、小窗态下圆形按钮背景态的alpha
    /**
     * Against OPAQUE_ALPHA of 255, 115 is about 45% opacity, while the unchecked value of 66 is
     * about 26%.
     */
    public static final int CHECKED_STATUS_BACKGROUND = 115;
    public static final int UNCHECKED_STATUS_BACKGROUND = 66;//圆形背景态的alpha值，和CIRCLE_BTN_ALPHA相等
    public static final float ICON_MIN_SCALE = 0.5f;//图标最小百分读
    public static final int TIME_HOME = 300;

    public static final int FINISH_DURATION = 200;//消失的动画时间

    public static final int TRANSPARENT_ALPHA = 0;//完全透明值
    public static final int OPAQUE_ALPHA = 255;//完全不透明值

    /**
     * Evaluates to 467, which is 117 longer than SHOW_ICON_DURATION, so the background fade
     * outlasts the icon.
     */
    public static final int SHOW_BACKGROUND_ALPHA_DURATION = 350 + 117;
    /**
     * Evaluates to 433, which is 83 longer than the icon.
     */
    public static final int SHOW_BACKGROUND_SCALE_DURATION = 350 + 83;
    public static final float SHOW_BACKGROUND_VIEW_SCALE = 0.60f;//背景宽高的百分比
    public static final float SHOW_ICON_VIEW_SCALE = 0.50f;//icon宽高的百分比
    public static final int SHOW_ICON_DURATION = 350;

    public static Interpolator INTERPOLATOR_SHOW_BACKGROUND_ALPHA = new LinearInterpolator();
    /**
     * Uses the same control points as INTERPOLATOR_BACKGROUND_SCALE but is a separate,
     * reassignable instance.
     */
    public static Interpolator INTERPOLATOR_SHOW_BACKGROUND_SCALE = new PathInterpolator(0.26f, 0.04f, 0.83f, 0.88f);

    public static final Interpolator INTERPOLATOR_BACKGROUND_SCALE = new PathInterpolator(0.26f, 0.04f, 0.83f, 0.88f);
    public static final Interpolator INTERPOLATOR_BACKGROUND_ALPHA = new LinearInterpolator();

    public static final Interpolator INTERPOLATOR_ICON_SCALE = new PathInterpolator(0.25f, 0.07f, 0.25f, 1);
    public static final Interpolator INTERPOLATOR_ICON_ALPHA = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

    /**
     * Not final, unlike TIME_HOME and FINISH_DURATION, so its value can be changed at runtime.
     */
    public static int TIME_BACKGROUND_CHECKED = 300;
    public static Interpolator INTERPOLATOR_BACKGROUND_SELECTED_ALPHA = new PathInterpolator(0.34f, 0f, 0.68f, 1);
    public static Interpolator INTERPOLATOR_BACKGROUND_SELECTED_RADIUS = new PathInterpolator(0.25f, 0.09f, 0.25f, 1);
    public static Interpolator INTERPOLATOR_SELECTED_SPLIT_SCREEN_CHECKED_SCALE = new PathInterpolator(0.25f, 0.05f, 0.25f, 1);
    /**
     * The negative y of the first control point makes the output dip slightly below 0 early on
     * before rising to 1; INTERPOLATOR_HOME_SCALE uses the same curve.
     */
    public static Interpolator INTERPOLATOR_SELECTED_SPLIT_SCREEN_UNCHECKED_SCALE = new PathInterpolator(0.25f, -0.05f, 0.25f, 1);
    public static Interpolator INTERPOLATOR_SELECTED_SMALL_WINDOW_SCALE = new PathInterpolator(0.25f, 0.04f, 0.25f, 1.00f);
    public static Interpolator INTERPOLATOR_SELECTED_SMALL_WINDOW_TRANSLATE = new PathInterpolator(0.25f, 0.09f, 0.25f, 1.00f);
    public static Interpolator INTERPOLATOR_NOT_SELECTED_EXIT_SCALE = new PathInterpolator(0.25f, 0.07f, 0.25f, 1);
    public static Interpolator INTERPOLATOR_NOT_SELECTED_ENTER_SCALE = new PathInterpolator(0.25f, 0.10f, 0.25f, 1);
    public static Interpolator INTERPOLATOR_SELECTED_HIDE_ALPHA = new PathInterpolator(0.33f, 0.f, 0.67f, 1);

    public static final Interpolator INTERPOLATOR_HOME_ALPHA = new PathInterpolator(0.34f, 0f, 0.68f, 1);
    public static final Interpolator INTERPOLATOR_HOME_SCALE = new PathInterpolator(0.25f, -0.05f, 0.25f, 1);;
    public static final Interpolator INTERPOLATOR_HOME_RADIUS = new PathInterpolator(0.25f, 0.09f, 0.25f, 1);

    public static final Interpolator INTERPOLATOR_ICON_HIDE_ALPHA = new PathInterpolator(0.25f, 0.10f, 0.25f, 1);

    public static final int EDGE_DEFAULT = 0;//默认方式，从底部弹出
    public static final int EDGE_LEFT = 1;//从左边栏弹出
    public static final int EDGE_RIGHT = 2;//从右边栏弹出
}
