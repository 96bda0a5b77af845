/*
 * A LinearLayout that gives touch feedback: on press it animates its own scale, alpha, background
 * tint and an optional drawn border toward configured end values, and on lift, outside or cancel
 * it animates them back to rest. The constructor fills the configuration fields from styled
 * attributes, and dispatchTouchEvent hands each event to handleTouchEvent, which builds a fresh
 * AnimatorSet for every press and every release. The press set's update listeners record each
 * frame in currentScaleX, currentScaleY, currentAlpha, currentColor and currentStrokeWidth. The
 * release set starts from those values, so letting go mid-press reverses from where the view is.
 * The border is painted in onDraw using currentStrokeWidth.
 */
package com.torviria.widget.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VPixelUtils;

/**
 * Bits of animType choose the effects: 0x01 scale, 0x02 background tint, 0x04 alpha, 0x08 border
 * width. For example, 0x05 scales and fades but leaves tint and border alone.
 */
public class VAnimLinearLayout extends LinearLayout {

    public float scaleXEnd = 0.95f;
    public float scaleYEnd = 0.95f;
    public float alphaEnd = 0.3f;
    public boolean strokeEnable = false;
    public boolean strokeAnimEnable = false;
    public int strokeColor = 0xFF579CF8;
    /**
     * Rest width of the border in pixels; drawStroke also insets the border rectangle by half of
     * it.
     */
    public int strokeWidth = VPixelUtils.dp2Px(3.0f);
    /**
     * Width in pixels the border animates toward while pressed.
     */
    public int strokeEndWidth = VPixelUtils.dp2Px(2.0f);
    public int cornerRadius = 0;
    public boolean filletEnable = false;
    public int cornerFillet = 0;
    /**
     * Press and release durations in milliseconds; both default to 200 when the attribute is
     * absent.
     */
    public int durationDown;
    public int durationUp;
    public int animType = 0;
    public Interpolator interpolatorDown;
    public Interpolator interpolatorUp;
    public boolean animEnable;
    /**
     * End colour of the press tint, multiplied onto the background; the default grey B2 keeps
     * about 70% of each channel (178 of 255).
     */
    public int shadowColorEnd;
    /**
     * Last value a tint animator produced; the release tint starts from it.
     */
    public int currentColor;
    public static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#B2B2B2");
    public AnimatorSet downAnimatorSet;
    public AnimatorSet upAnimatorSet;
    /**
     * Written only by the press set's listeners; the release set starts its scale and alpha
     * animators from these values.
     */
    public float currentScaleX;
    public float currentScaleY;
    public float currentAlpha;
    public Paint strokePaint;//画笔
    /**
     * Width drawStroke actually paints; it starts at strokeWidth and is moved by the stroke
     * animators.
     */
    public float currentStrokeWidth;
    /**
     * Play time the press set had reached at release, reused as the release duration.
     */
    public long pressDuration;//按下动画的时长

    public VAnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The two- and three-argument forms pass R.style.AnimLayout as the default style resource
        // for attributes that the XML and theme leave unset.
        this(context, attrs, defStyleAttr, R.style.AnimLayout);
    }

    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 从属性集合中获取自定义属性
        TypedArray comArray = context.obtainStyledAttributes(attrs, R.styleable.AnimLayout,defStyleAttr, defStyleRes);
        durationDown = comArray.getInteger(R.styleable.AnimLayout_durationDown, 200);
        durationUp = comArray.getInteger(R.styleable.AnimLayout_durationUp, 200);
        // Press and release curves are loaded from anim resources and can be set separately.
        interpolatorDown = AnimationUtils.loadInterpolator(context, comArray.getResourceId(R.styleable.AnimLayout_interpolatorDown, R.anim.torviria_anim_touch_down_interpolator_rom13_0));
        interpolatorUp = AnimationUtils.loadInterpolator(context, comArray.getResourceId(R.styleable.AnimLayout_interpolatorUp, R.anim.torviria_anim_touch_up_interpolator_rom13_0));
        scaleXEnd = comArray.getFloat(R.styleable.AnimLayout_scaleX, 0.95f);
        scaleYEnd = comArray.getFloat(R.styleable.AnimLayout_scaleY, 0.95f);
        animEnable = comArray.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        alphaEnd = comArray.getFloat(R.styleable.AnimLayout_alpahEnd, alphaEnd);
        shadowColorEnd = comArray.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        animType = comArray.getInt(R.styleable.AnimLayout_animType, animType);
        strokeWidth = comArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, strokeWidth);
        strokeEndWidth = comArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, strokeEndWidth);
        strokeEnable = comArray.getBoolean(R.styleable.AnimLayout_strokeEnable, strokeEnable);
        // ViewGroups skip onDraw by default; clearing willNotDraw only when a border is wanted
        // makes onDraw, and so drawStroke, run just in that case.
        setWillNotDraw(!strokeEnable);
        strokeAnimEnable = comArray.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, strokeAnimEnable);
        // Start at rest width so the first draw shows the full border before any press.
        currentStrokeWidth = strokeWidth;
        cornerRadius = comArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius, cornerRadius);
        filletEnable = comArray.getBoolean(R.styleable.AnimLayout_filletEnable, filletEnable);
        cornerFillet = comArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, cornerFillet);
        strokeColor = comArray.getColor(R.styleable.AnimLayout_strokeColor, strokeColor);
        comArray.recycle(); // 回收TypedArray，以便后续重用
        adaptVivoRom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feedback runs before normal dispatch, so it starts whether or not a child consumes the
        // event, and the returned value is still the one from super.
        handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a fresh press set on every touch-down. The scale, alpha and tint always start from
     * their rest values (1.0, 1.0 and white, the untinted look), not from the current frame. The
     * stroke animator joins only when bit 0x08 is set and both strokeEnable and strokeAnimEnable
     * are true.
     */
    public AnimatorSet buildDownAnimator() {
        ValueAnimator colorMutation = ValueAnimator.ofArgb(Color.WHITE, shadowColorEnd);
        ValueAnimator downAnimator = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);
        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, scaleXEnd);
        ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, scaleYEnd);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this,"alpha",1.0f,alphaEnd);
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether adds to the set on every call, so each enabled effect joins one group and
        // they all start at once.
        if((animType & 0x01) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }
        if((animType & 0x04) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }
        if((animType & 0x02) != 0) {
            animatorSet.playTogether(colorMutation);
        }
        if((animType & 0x08) != 0) {
            if(strokeEnable && strokeAnimEnable) {
                animatorSet.playTogether(downAnimator);
            }
        }
        // Duration and interpolator set on the AnimatorSet apply to every child animator added
        // above.
        animatorSet.setDuration(durationDown);
        animatorSet.setInterpolator(interpolatorDown);
        ((ValueAnimator)colorMutation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (int) animation.getAnimatedValue();
                setTintColor(currentColor);
            }
        });
        ((ValueAnimator)downAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float)animation.getAnimatedValue();
                // The border is not a View property but is painted in onDraw, so each frame has to
                // request a redraw.
                invalidate();
            }
        });
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Record the frame so that a release mid-press can start from it.
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = (float) animation.getAnimatedValue();
            }
        });
        return animatorSet;
    }

    public AnimatorSet buildUpAnimator() {
        // Each animator starts from the last recorded frame. For example, a release with scaleX at
        // 0.97 animates 0.97 to 1.0 rather than jumping.
        ValueAnimator mutation = ValueAnimator.ofArgb(currentColor, Color.WHITE);
        ValueAnimator upAnimator = ValueAnimator.ofFloat(currentStrokeWidth, strokeWidth);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", currentScaleX,1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", currentScaleY, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this,"alpha",currentAlpha,1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        if((animType & 0x01) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }
        if((animType & 0x04) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }
        if((animType & 0x02) != 0) {
            animatorSet.playTogether(mutation);
        }
        if((animType & 0x08) != 0) {
            if(strokeEnable && strokeAnimEnable) {
                animatorSet.playTogether(upAnimator);
            }
        }
        // 动画在未执行完成时，新的动画进入UP阶梳动画执行时间为从当前帧过渡到UP最终帧的时间
        if(pressDuration > 0) {
            // For example, with durationDown at 200 and a release after 80 ms of play, the return
            // takes 80 ms. A value of 0, or no press set at all, falls back to durationUp.
            animatorSet.setDuration(pressDuration);
        } else {
            animatorSet.setDuration(durationUp);
        }
        animatorSet.setInterpolator(interpolatorUp);
        ((ValueAnimator)mutation).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentColor = (int) animation.getAnimatedValue();
                setTintColor(currentColor);
            }
        });
        ((ValueAnimator)upAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float)animation.getAnimatedValue();
                invalidate();
            }
        });
        return animatorSet;
    }

    public final void handleTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return;
        }
        if(!animEnable) {
            return;
        }
        // The low four bits hold every effect. For example, animType 0x10 has none, so touches are
        // ignored.
        if((animType & 0x0F) == 0) {
            return;
        }
        // getAction is compared without masking, so only the plain codes below match; moves and
        // secondary-pointer actions fall through.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startDownAnimation();
                break;
            case MotionEvent.ACTION_UP:
            // Leaving the view and cancellation restore the rest look just like a lift.
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                startUpAnimation();
                break;
        }
    }

    public final void startDownAnimation() {
        // Stop a running release first so two sets don't drive the same properties; cancel leaves
        // each property at its current frame.
        cancelAnimations();
        downAnimatorSet = buildDownAnimator();
        if(downAnimatorSet != null) {
            downAnimatorSet.start();
        }

    }

    public final void startUpAnimation() {
        if(downAnimatorSet != null) {
            // Read before cancelAnimations, while the press set still holds its progress.
            pressDuration = downAnimatorSet.getCurrentPlayTime();
        } else {
            pressDuration = 0;
        }
        cancelAnimations();
        // Built after the cancel so it picks up the current values the press listeners last wrote.
        upAnimatorSet = buildUpAnimator();
        if(upAnimatorSet != null) {
            upAnimatorSet.start();
        }
    }

    public final void drawStroke(Canvas canvas) {
        if(strokeEnable) {
            // The Paint is created once and reused; style, colour and width are reapplied on every
            // draw because they can change between frames.
            if(strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            // A disabled view draws the border at 30% of its alpha.
            strokePaint.setColor(isEnabled() ? strokeColor : withAlpha(strokeColor, 0.3f));
            strokePaint.setStrokeWidth(currentStrokeWidth);
            // strokeWidth / 2 is integer division before widening; for example, 9 px gives an
            // inset of 4. The inset uses the rest width, so the rectangle stays put while
            // currentStrokeWidth grows or shrinks around its centre line.
            float strokeLeft = strokeWidth / 2;
            float strokeTop = strokeWidth / 2;
            float strokeRight = getWidth() - strokeWidth / 2;
            float strokeBottom = getHeight() - strokeWidth / 2;
            canvas.drawRoundRect(strokeLeft, strokeTop, strokeRight, strokeBottom, cornerRadius, cornerRadius, strokePaint);
        }
    }

    /**
     * Scales the alpha of a given color.
     * @param color The given color.
     * @param factor The alpha factor, as a float between 0.0f and 1.0f.
     * @return The color with modified alpha.
     */
    public final int withAlpha(int color, float factor) {
        // For example, 0xFF579CF8 with 0.3 gives 255 × 0.3 = 76.5, truncated to 76 (0x4C), so the
        // result is 0x4C579CF8.
        int alpha = (int) (Color.alpha(color) * factor);
        // Keep the RGB bits and shift the new alpha into the top byte.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    public final void adaptVivoRom() {
        if(VDeviceUtils.isVivoPhone()) {
            float romVersion = getRomVersion();
        }
    }

    private float getRomVersion() {
        return 0f;
    }

    public final void cancelAnimations() {
        // Only running sets are cancelled; a finished or unbuilt set needs nothing.
        if (downAnimatorSet != null && downAnimatorSet.isRunning()) {
            downAnimatorSet.cancel();
        }
        if (upAnimatorSet != null && upAnimatorSet.isRunning()) {
            upAnimatorSet.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // View drawing calls onDraw before children are dispatched, so children draw over the
        // border.
        drawStroke(canvas);
    }

    public void setTintColor(int tintColor) {
        // MULTIPLY with white leaves the background unchanged, and darker tints darken it channel
        // by channel.
        setBackgroundTintList(ColorStateList.valueOf(tintColor));
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }

    public void setAnimEnable(boolean enable) {
        animEnable = enable;
    }

    /**
     * This takes effect on the next touch, because the sets are rebuilt for each press and
     * release.
     */
    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setStrokeAnimEnable(boolean strokeAnimEnable) {
        this.strokeAnimEnable = strokeAnimEnable;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeEnable(boolean strokeEnable) {
        this.strokeEnable = strokeEnable;
        // Keep willNotDraw in step so that onDraw runs only while a border is on.
        setWillNotDraw(!strokeEnable);
    }
}
