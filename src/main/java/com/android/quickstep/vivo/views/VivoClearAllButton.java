/*
 * A clear-all image button that starts hidden, fades in or out on request, dims while pressed, and
 * keeps its bottom margin matched to orientation and navigation mode. The margin is recomputed on
 * attach, on configuration change and when the window regains focus, and is written into the
 * FrameLayout params. show and dismiss drive the view's shared property animator over 200 ms. The
 * setAlpha and setVisibility overrides log every direct change along with its callers.
 */
package com.android.quickstep.vivo.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.SysUINavigationMode;
import com.evmerel.launcher2.helper.ViewInitHelper;

public class VivoClearAllButton extends ImageView {
    private static final String TAG = "VivoClearAllButton";

    /**
     * 底部距离的高度比例
     */
    private static final float PORTRAIT_MARGIN_BOTTOM_HEIGHT_RATIO = 0.06f;
    /**
     * 底部距离的高度比例，导航条
     */
    private static final float PORTRAIT_MARGIN_BOTTOM_HEIGHT_RATIO_NAV_BAR = 0.03f;
    /**
     * 底部距离单位DP
     */
    private static final float LANDSCAPE_MARGIN_BOTTOM_DP = 24f;

    // 按下时为了区分 点击 和 滑动
    private float mDownX, mDownY;
    /**
     * Touch slop in pixels; a move larger than this on either axis ends the pressed dimming.
     */
    private float mTouchSlop;

    public VivoClearAllButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ViewInitHelper.init(this);

        // 获取手指滑动最小距离
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Starts at alpha 0 and GONE, so show must be called before the button can be seen.
        dismiss(false, null);
    }

    /**
     * 1.竖屏
     *
     * <pre>
     * 有手势导航：底部6%屏幕高度
     * 无手势导航：底部3%屏幕高度 + 导航栏高度
     * </pre>
     *
     * 2.横屏 底部距离单位DP
     */
    private void adjustMarginBottom() {
        // Worked numbers for heightPixels 2400: portrait with gestures gives round(2400 * 0.06) =
        // 144 px. Portrait with a 126 px navigation bar gives round(2400 * 0.03) + 126 = 198 px.
        // Landscape at density 3 gives round(24 * 3) = 72 px.
        Configuration configuration = getResources().getConfiguration();
        float scale = getResources().getDisplayMetrics().density;
        int heightPixel = getResources().getDisplayMetrics().heightPixels;
        // The cast requires FrameLayout params, so the button must sit in a parent that supplies
        // them.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int bottomMargin;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (SysUINavigationMode.INSTANCE.get(getContext()).getMode().hasGestures) {
                // 有手势导航：底部6%屏幕高度
                bottomMargin = Math.round(heightPixel * PORTRAIT_MARGIN_BOTTOM_HEIGHT_RATIO);
            } else {
                // 无手势导航：底部3%屏幕高度 + 导航栏高度
                int navHeightResource =
                        getContext()
                                .getResources()
                                .getIdentifier("navigation_bar_height", "dimen", "android");
                // Stays 0 when the platform has no navigation_bar_height dimen, which leaves only
                // the 3% part.
                int navBarHeight = 0;
                if (navHeightResource > 0) {
                    navBarHeight =
                            getContext().getResources().getDimensionPixelSize(navHeightResource);
                }
                BaseDraggingActivity activity =
                        BaseDraggingActivity.fromContext(getContext());
                boolean isRecents = activity instanceof RecentsActivity;
                bottomMargin =
                        Math.round(heightPixel * PORTRAIT_MARGIN_BOTTOM_HEIGHT_RATIO_NAV_BAR)
                                + navBarHeight;
            }
        } else {
            // 横屏 底部距离单位DP
            bottomMargin = Math.round(LANDSCAPE_MARGIN_BOTTOM_DP * scale);
        }
        // Only the params object changes; the new margin appears at the next layout pass.
        lp.setMargins(0, 0, 0, bottomMargin);
    }

    /**
     * The animated path fades from the current alpha to 0 over 200 ms. GONE and endAction follow
     * only if the fade ends normally, because withEndAction skips cancelled animations. A
     * show(true) started mid-fade therefore keeps the button visible.
     */
    public void dismiss(boolean animate, final Runnable endAction) {
        LogUtils.i(TAG, "dismiss: animate=" + animate);
        if (animate) {
            ViewPropertyAnimator animator =
                    animate()
                            .setDuration(200)
                            .alpha(0)
                            .withEndAction(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            setVisibility(View.GONE);
                                            LogUtils.i(
                                                    TAG,
                                                    "dismiss endAction,"
                                                            + " alpha="
                                                            + getAlpha()
                                                            + ","
                                                            + " visible="
                                                            + getVisibility());
                                            if (endAction != null) {
                                                endAction.run();
                                            }
                                        }
                                    });
            // setListener replaces any listener left on this view's animator by an earlier show or
            // dismiss.
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils.i(TAG, "dismiss onAnimationStart,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i(TAG, "dismiss onAnimationEnd,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    LogUtils.i(TAG, "dismiss onAnimationCancel,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                    LogUtils.i(TAG, "dismiss onAnimationCancel,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }
            });
            animator.start();
            LogUtils.i(TAG, "dismiss animator start,"
                    + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
        } else {
            setAlpha(0);
            setVisibility(View.GONE);
            LogUtils.i(TAG, "dismiss 2,"
                    + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist once the view is attached, so the margin can be computed here.
        adjustMarginBottom();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The orientation may have flipped, which switches between the portrait ratios and the
        // landscape dp margin.
        adjustMarginBottom();
    }

    /**
     * 按下时降低透明度，抬起、取消或滑动超过
     * {@link ViewConfiguration#getScaledTouchSlop()} 时恢复透明度
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are compared, so movement of the button itself does not count as
        // finger travel.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.setAlpha(0.6f);
            mDownX = event.getRawX();
            mDownY = event.getRawY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.setAlpha(1f);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float moveX = Math.abs(event.getRawX() - mDownX);
            float moveY = Math.abs(event.getRawY() - mDownY);
            // Example: with a slop of 24 px, a finger moved 30 px sideways restores alpha 1 while
            // the press continues, and the button is not dimmed again until the next down.
            if (moveX > mTouchSlop || moveY > mTouchSlop) {
                this.setAlpha(1f);
            }
        }

        // Click and other handling stay with ImageView; only the alpha feedback is added here.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            // Recomputed only when focus is gained; losing focus leaves the margin as it is.
            adjustMarginBottom();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Every touch dim, every restore and every non-animated show or dismiss passes through
        // here, so this logs often.
        LogUtils.i(TAG, "setAlpha=" + alpha + ", \nVivoClearAllBtn," + Debug.getCallers(5));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        LogUtils.i(TAG, "setVisibility=" + visibility + ", \nVivoClearAllBtn," + Debug.getCallers(5));
    }

    public void show(boolean animate) {
        LogUtils.i(TAG, "show: animate=" + animate);
        // Made VISIBLE before the fade so that the rise from the current alpha, which is 0 after a
        // dismiss, can be seen.
        setVisibility(View.VISIBLE);
        if (animate) {
            // Animates from whatever alpha the view has, so a half-finished dismiss resumes from
            // its midpoint.
            ViewPropertyAnimator animator = animate().setDuration(200).alpha(1);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils.i(TAG, "show onAnimationStart,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i(TAG, "show onAnimationEnd,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LogUtils.i(TAG, "show onAnimationCancel,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    LogUtils.i(TAG, "show onAnimationCancel,"
                            + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
                }
            });
            animator.start();
            LogUtils.i(TAG, "show animator start," +
                    " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
        } else {
            setAlpha(1);
            LogUtils.i(TAG, "show 2,"
                    + " alpha=" + getAlpha() + "," + " visible=" + getVisibility());
        }
    }
}
