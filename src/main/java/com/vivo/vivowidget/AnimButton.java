/*
 * Button that shrinks and darkens its background tint while pressed, then grows back and clears
 * the tint on release. Sizes, durations, interpolators and the end tint come from styled
 * attributes. Construction reads those attributes and a system ROM version, and the version
 * decides whether animations play. Each layout rebuilds the press animation, and onTouchEvent
 * calls onPress on down and onRelease on up or cancel. The press animation copies its current
 * scale and tint into mScalex, mScaley and mColor, and onRelease starts from those values, so the
 * release continues from wherever the press stopped.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.vivo.vivoblurview.R;

public class AnimButton extends Button {

    /**
     * X,Y scale param to control animation.
     */
    public static float X_SCALE = 1.0f;
    /**
     * These fields are static, so every AnimButton shares them, and each initialize call
     * overwrites them with the latest instance's attributes.
     */
    public static float scaleX;//X抖动比例
    public static float scaleY;//Y抖动比例
    public static PathInterpolator UP_INTERPOLATOR;
    public static PathInterpolator DOWN_INTERPOLATOR;
    public static int UP_DURATION;
    public static int DOWN_DURATION;
    /**
     * -1 is 0xFFFFFFFF, opaque white; under MULTIPLY tinting it leaves the background colors as
     * they are, so the release animation ends on the untinted look.
     */
    public static int SELECTED_COLOR = -1;
    /**
     * Target tint of the press animation; the default 0xffcacaca is a light grey that darkens the
     * background when multiplied in.
     */
    public static int END_COLOR;

    /**
     * Written only by the press animation's update listeners. mScalex starts at 0, so a release
     * that comes before any press update gets a duration of 0 in onRelease.
     */
    public float mScalex;
    public float mScaley;
    public int mColor;

    public AnimatorSet pressAnimation;
    public AnimatorSet releaseAnimation;

    /**
     * Set when the ROM version is at least 12; onTouchEvent plays animations when this or
     * mAllowAnim is true.
     */
    public boolean mIs7above = false;
    public int mWidth;
    public int mHeight;
    /**
     * Fraction of the screen width below which onLayout treats the button as narrow.
     */
    public float mWidthScale = 0.67f;
    public boolean mAllowAnim = false;

    public interface AnimButtonListener {
    }


    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public final void initialize(Context context, AttributeSet attrs) {
        // Attributes not set in XML fall back to the AnimButton style and then to the literal
        // defaults below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimButton, 0, R.style.AnimButton);
        scaleX = ta.getFloat(R.styleable.AnimButton_X_SCALE, 0.95f);
        scaleY = ta.getFloat(R.styleable.AnimButton_Y_SCALE, 0.95f);
        UP_INTERPOLATOR = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                ta.getResourceId(R.styleable.AnimButton_UP_INTERPOLATOR, R.anim.vigour_button_touch_up_interpolator));
        DOWN_INTERPOLATOR = (PathInterpolator) AnimationUtils.loadInterpolator(context,
                ta.getResourceId(R.styleable.AnimButton_DOWN_INTERPOLATOR, R.anim.vigour_button_touch_down_interpolator));
        UP_DURATION = ta.getInteger(R.styleable.AnimButton_UP_DURATION, 250);
        DOWN_DURATION = ta.getInteger(R.styleable.AnimButton_DOWN_DURATION, 300);
        END_COLOR = ta.getColor(R.styleable.AnimButton_END_TINT_COLOR, 0xffcacaca);
        ta.recycle();
        // 通过反射读取系统ROM版本，读取失败时按12.0处理
        float romVersion = 12.0f;
        try {
            // If the class or method cannot be found or invoked, the 12.0 default stays and
            // mIs7above becomes true.
            romVersion = (Float) Class.forName("android.os.FtBuild").getMethod("getRomVersion").invoke(null);
        } catch (Exception e) {
        }
        mIs7above = romVersion >= 12.0f;
        // Screen size in pixels, kept for the narrow-button test in onLayout.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
    }

    public void setListener(AnimButtonListener l) {
        // 不做处理
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The raw action is compared, so the press runs on ACTION_DOWN and the release on
        // ACTION_UP or ACTION_CANCEL; the event then goes to super whatever happens, so normal
        // click handling still takes place.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() == true && (mIs7above || mAllowAnim)) {
                    onPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() == true && (mIs7above || mAllowAnim)) {
                    onRelease();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 按下动画，变色并缩小
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPress() {
        // pressAnimation stays null until the first onLayout builds it; cancel then start restarts
        // it from full size and white tint on each touch.
        if (pressAnimation != null) {
            pressAnimation.cancel();
            pressAnimation.start();
        }
    }

    /**
     * 松开动画，变色并放大
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onRelease() {
        // Cancelling freezes mScalex, mScaley and mColor at their last animated values, which
        // become the start values of the release animators below.
        if (pressAnimation != null) {
            pressAnimation.cancel();
        }
        ObjectAnimator colorEnd = ObjectAnimator.ofArgb(this, "color",
                new int[]{mColor, SELECTED_COLOR});
        ObjectAnimator scaleStartX = ObjectAnimator.ofFloat(this, "scaleX",
                new float[]{mScalex, X_SCALE});
        ObjectAnimator scaleStartY = ObjectAnimator.ofFloat(this, "scaleY",
                new float[]{mScaley, X_SCALE});
        releaseAnimation = new AnimatorSet();
        // Duration is scaled by mScalex / scaleX: with UP_DURATION 250 and scaleX 0.95, a fully
        // pressed mScalex of 0.95 gives 250 ms, and an mScalex of 0.97 gives (int)(250 * 0.97 /
        // 0.95) = 255 ms.
        int duration = (int) (UP_DURATION * mScalex / scaleX);
        releaseAnimation.setDuration(duration);
        releaseAnimation.setInterpolator(UP_INTERPOLATOR);
        releaseAnimation.playTogether(colorEnd, scaleStartX, scaleStartY);
        // Only the color animator mirrors its value back into mColor; the release scale animators
        // have no listeners, so mScalex and mScaley keep their press-end values.
        colorEnd.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mColor = (Integer) animation.getAnimatedValue();
                setBackground(mColor);
            }
        });
        colorEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        releaseAnimation.start();
    }

    /**
     * Builds the press set without starting it: the tint goes from SELECTED_COLOR to END_COLOR and
     * the scale from X_SCALE down to scaleX and scaleY over DOWN_DURATION. The listeners copy the
     * animated values into mColor, mScalex and mScaley for onRelease.
     */
    public final void initPressAnimation() {
        ObjectAnimator colorStart = ObjectAnimator.ofArgb(this, "color",
                new int[]{SELECTED_COLOR, END_COLOR});
        ObjectAnimator scaleStartX = ObjectAnimator.ofFloat(this, "scaleX",
                new float[]{X_SCALE, scaleX});
        ObjectAnimator scaleStartY = ObjectAnimator.ofFloat(this, "scaleY",
                new float[]{X_SCALE, scaleY});
        pressAnimation = new AnimatorSet();
        pressAnimation.setDuration(DOWN_DURATION);
        pressAnimation.setInterpolator(DOWN_INTERPOLATOR);
        pressAnimation.playTogether(colorStart, scaleStartX, scaleStartY);
        colorStart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mColor = (Integer) animation.getAnimatedValue();
                setBackground(mColor);
            }
        });
        scaleStartX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScalex = (Float) animation.getAnimatedValue();
            }
        });
        scaleStartY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaley = (Float) animation.getAnimatedValue();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setBackground(int color) {
        Drawable background = getBackground();
        if (background != null) {
            background.setTint(color);
            background.setTintMode(PorterDuff.Mode.MULTIPLY);
            setBackground(background);
        }
    }
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a 1080-pixel-wide screen, a button narrower than 723.6 pixels sets the shared press
        // scales to 0.85, so it shrinks further when pressed.
        if (getWidth() < mWidth * mWidthScale) {
            scaleX = scaleY = 0.85f;
        }
        // Rebuilt on every layout so the press animation picks up any scale chosen just above.
        initPressAnimation();
    }

    /**
     * Lets animations play even when the ROM check left mIs7above false.
     */
    public void setAllowAnim(boolean anim) {
        mAllowAnim = anim;
    }
}
