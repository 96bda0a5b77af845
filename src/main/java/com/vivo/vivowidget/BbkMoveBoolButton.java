/*
 * A two-state switch drawn on an ImageView canvas, whose whole look follows one progress value
 * from 0 (off) to 1 (on). Taps, slides, performClick and setChecked change checked and start
 * ValueAnimators. Their update listeners write progress or a thumb radius and call updateThumbRing
 * or updateTrackAndThumb, which derive colors and sizes and invalidate. onDraw then paints through
 * drawModern or drawLegacy. The constructor must run initFromContext first, because listeners,
 * touch handling and drawing all read the dimensions, colors and animators it sets up; checked,
 * previousChecked, stateChanged, touchState, blocked and loading carry state between calls.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;

import com.vivo.vivoblurview.R;

import java.lang.reflect.Method;

public class BbkMoveBoolButton extends ImageView implements Checkable {

    public String tag = "VivoMoveBoolButton";
    // 背景图
    public int bgColor;
    /**
     * Full track width in pixels; both draw paths measure the track and the thumb travel from
     * paddingStart across this width.
     */
    public int bgOffWidth;
    /**
     * Side length of the gradient thumb bitmap, and the base size that scaleThumbBitmap scales by
     * the thumb's radius ratio.
     */
    public int ringSizeOuter;
    /**
     * Track height at progress 0; updateTrackAndThumb interpolates from here to bgOnHeight, and
     * drawModern uses bgOnHeight alone.
     */
    public int bgOffHeight;
    public int bgOnHeight;
    /**
     * Reflection handle filled lazily by getSystemProperty and shared by every instance, so the
     * lookup happens once per process unless it fails.
     */
    public static Method systemPropertyGetMethod = null;
    /**
     * When true, onDraw paints even while loading with a non-zero drawMode.
     */
    public boolean alwaysDraw = false;

    // thumb
    public Bitmap thumbBitmap;

    public int thumbColor;
    public int thumbAlpha;
    /**
     * Pixel size of the last scaled thumb bitmap, written by scaleThumbBitmap and used by
     * drawLegacy to center that bitmap on the thumb.
     */
    public float thumbScaleX;
    public float thumbScaleY;
    /**
     * Horizontal distance of the legacy thumb center from paddingStart, moving from radiusBeginX
     * to radiusEndX as progress goes 0 to 1.
     */
    public float thumbOffset;
    public float thumbRadius;

    // anim
    public ValueAnimator onAnimator;
    /**
     * Runs progress from 1 to 0 through progressListener; onAnimator runs it from 0 to 1.
     */
    public ValueAnimator offAnimator;
    /**
     * Press feedback while on: shrinks thumbTargetRadius from thumbMaxRadius to
     * thumbOnFeedbackRadius.
     */
    public ValueAnimator pressOnAnimator;
    /**
     * Press feedback while off: grows thumbCurrentRadius from thumbMinRadius to
     * thumbOffFeedbackRadius.
     */
    public ValueAnimator pressOffAnimator;
    /**
     * Release feedback that returns the radius changed by the matching press animator to its rest
     * size.
     */
    public ValueAnimator releaseOnAnimator;
    public ValueAnimator releaseOffAnimator;
    public float radiusBeginX;
    /**
     * Legacy thumb center offset at full on. During a slide it is also the drag distance that
     * counts as a full move.
     */
    public float radiusEndX;

    /**
     * 0 means off and 1 means on. Under the overshoot interpolator it can briefly pass either end,
     * which is why its consumers clamp it.
     */
    public float progress;
    public float thumbMinRadius;
    /**
     * Legacy thumb radius at the off end of the interpolation in updateTrackAndThumb;
     * thumbTargetRadius is the radius at the on end.
     */
    public float thumbCurrentRadius;
    public float thumbMaxRadius;
    public float thumbOffFeedbackRadius;
    public float thumbOnFeedbackRadius;
    public float thumbTargetRadius;

    // touch
    public int paddingStart;
    /**
     * Pixel paddings set in initFromContext (4dp horizontal, 6dp vertical). They are also applied
     * as the view padding and added to the fixed size in onMeasure.
     */
    public int paddingEnd;
    public int paddingTop;
    public int paddingBottom;

    /**
     * Last x seen. While sliding it is refreshed on every move event.
     */
    public float touchDownX;
    /**
     * x where the slide began past the touch slop; slide distance is measured from this point.
     */
    public float touchStartX;
    /**
     * How far the drag has pulled toward on, 0 to 1, used to decide whether the slide flips the
     * state.
     */
    public float moveProgress;
    /**
     * Drag distance in pixels that a press must exceed before it becomes a slide; set to 1.5 times
     * the system touch slop.
     */
    public int touchSlop;
    public int touchState;
    public float density;

    /**
     * No gesture in progress; DOWN means pressed but not yet moved past the slop; SLIDE means
     * dragging.
     */
    private static final int TOUCH_STATE_NULL = 0;
    private static final int TOUCH_STATE_DOWN = 1;
    private static final int TOUCH_STATE_SLIDE = 2;
    /**
     * Read from the layout direction in onMeasure; when true, onDraw mirrors the canvas
     * horizontally.
     */
    public boolean isRtl;
    /**
     * Color lists loaded by loadColorStates. updateColors resolves them into the int fields for
     * the current drawable state.
     */
    public ColorStateList bgBeginColors;
    public ColorStateList bgEndColors;

    public ColorStateList thumbBeginColors;
    public ColorStateList thumbEndColors;

    /**
     * Current logical state. The constructor starts it at true, and a slide flips it as soon as a
     * threshold is crossed, before the finger lifts.
     */
    public boolean checked;

    public ColorStateList ringBeginColors;
    public ColorStateList ringEndColors;

    /**
     * Stroke width of the off-track outline in drawModern; it also stays on the paint for the
     * thumb fill.
     */
    public float ringStrokeWidth;
    public float thumbStrokeWidth;
    /**
     * Height of the outlined off-track pill in drawModern.
     */
    public float ringHeight;

    /**
     * Ring color blended by progress, used for the thumb outline in drawModern.
     */
    public int ringCurrentColor;
    public int thumbRingFillColor;
    /**
     * Modern thumb radius, interpolated from thumbTravelStart to thumbTravelEnd by the clamped
     * progress.
     */
    public float thumbRingRadius;

    public int bgBeginColor;
    public int bgEndColor;
    public int thumbBeginColor;
    public int thumbEndColor;
    /**
     * In drawModern these two values are both the thumb's inset from each track end and its radius
     * at off and on. At density 2 that is 17 and 20 pixels.
     */
    public float thumbTravelStart;
    public float thumbTravelEnd;
    /**
     * True from the start of an on/off animation until it ends or is cancelled; setChecked does
     * nothing while it is set.
     */
    public boolean animating;
    /**
     * Set when the current gesture or click changed checked. When set, the end of an on/off
     * animation calls resetTouch.
     */
    public boolean stateChanged;
    public int ringBeginColor;
    public int ringEndColor;
    public int bgCurrentHeight;
    /**
     * Read once when the class loads. Only the value "1" turns on the haptic calls made through
     * vibrateIfEnabled.
     */
    public static boolean supportLra = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
    /**
     * The state last settled and reported. ACTION_UP compares checked against it to detect whether
     * a slide changed anything.
     */
    public boolean previousChecked;
    /** Told when a user's tap, slide or click changes the switch. */
    public OnCheckedChangeListener onCheckedChangeListener;
    public Vibrator vibrator; // 振动器
    /**
     * While true, touches are refused; unless alwaysDraw is set or drawMode is 0, onDraw also
     * skips painting.
     */
    public boolean loading = false;
    /**
     * Refuses touches and setChecked calls until resetTouch clears it.
     */
    public boolean blocked = false;
    public int drawMode = 0;
    public PathInterpolator pathInterpolator = new PathInterpolator(0.2f,0.4f,0.2f,1.0f);
    /**
     * Used only when a slide flips the state; the on/off listeners put pathInterpolator back when
     * the animation ends.
     */
    public OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.8f);
    /**
     * Duration in milliseconds given to all six animators when they are built.
     */
    public int animDuration = 250;
    /**
     * Progress clamped to 0..1, written by drawModern on each draw.
     */
    public float clampedProgress;

    public int[] gradientColors;
    /**
     * One paint is shared by both draw paths. Style, color and stroke width carry over between
     * shapes, so each step sets what it needs.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Attached to onAnimator and releaseOnAnimator. Start sets the on-end radius to full size; end
     * restores the default easing after a slide's overshoot and, if the state changed, ends the
     * gesture.
     */
    public Animator.AnimatorListener onListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animator) {
            BbkMoveBoolButton.this.animating = false;
        }

        public void onAnimationEnd(Animator animator) {
            BbkMoveBoolButton.this.animating = false;
            BbkMoveBoolButton.this.onAnimator.setInterpolator(BbkMoveBoolButton.this.pathInterpolator);
            if (BbkMoveBoolButton.this.stateChanged) {
                BbkMoveBoolButton.this.resetTouch();
            }
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            BbkMoveBoolButton.this.animating = true;
            BbkMoveBoolButton.this.thumbTargetRadius = BbkMoveBoolButton.this.thumbMaxRadius;
        }
    };
    /**
     * Attached to offAnimator and releaseOffAnimator; it mirrors onListener, but on start it
     * resets the off-end radius to its minimum.
     */
    public Animator.AnimatorListener offListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animator) {
            BbkMoveBoolButton.this.animating = false;
        }

        public void onAnimationEnd(Animator animator) {
            BbkMoveBoolButton.this.animating = false;
            BbkMoveBoolButton.this.offAnimator.setInterpolator(BbkMoveBoolButton.this.pathInterpolator);
            if (BbkMoveBoolButton.this.stateChanged) {
                BbkMoveBoolButton.this.resetTouch();
            }
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            BbkMoveBoolButton.this.animating = true;
            BbkMoveBoolButton.this.thumbCurrentRadius = BbkMoveBoolButton.this.thumbMinRadius;
        }
    };
    /**
     * Drives the off-side press and release animators by writing thumbCurrentRadius, then
     * refreshes the derived visuals for the active style.
     */
    public ValueAnimator.AnimatorUpdateListener thumbRadiusListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            BbkMoveBoolButton.this.thumbCurrentRadius = (Float) valueAnimator.getAnimatedValue();
            if (BbkMoveBoolButton.this.isNewStyle) {
                BbkMoveBoolButton.this.updateThumbRing();
            } else {
                BbkMoveBoolButton.this.updateTrackAndThumb();
            }
        }
    };
    /**
     * Drives the on-side press and release animators by writing thumbTargetRadius.
     */
    public ValueAnimator.AnimatorUpdateListener thumbFeedbackListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            BbkMoveBoolButton.this.thumbTargetRadius = (Float) valueAnimator.getAnimatedValue();
            if (BbkMoveBoolButton.this.isNewStyle) {
                BbkMoveBoolButton.this.updateThumbRing();
            } else {
                BbkMoveBoolButton.this.updateTrackAndThumb();
            }
        }
    };
    /**
     * Shared by onAnimator and offAnimator; the animated value becomes progress directly.
     */
    public ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            BbkMoveBoolButton.this.progress = (Float) valueAnimator.getAnimatedValue();
            if (BbkMoveBoolButton.this.isNewStyle) {
                BbkMoveBoolButton.this.updateThumbRing();
            } else {
                BbkMoveBoolButton.this.updateTrackAndThumb();
            }
        }
    };
    public boolean darkStyle = false;
    /**
     * isSdk12OrLater and isNewStyle are computed from this value once, when the instance is
     * created. With 13.0 both are true, so drawModern and updateThumbRing are the active path.
     */
    public float androidVersion = 13.0f;
    public boolean isSdk12OrLater = androidVersion >= 12.0f;
    public boolean isNewStyle = androidVersion >= 13.0f;


    /**
     * Callback that receives the switch and its new state after a user-driven change.
     */
    public interface OnCheckedChangeListener {
        /** The switch was turned to isChecked. */
        void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked);
    }



    /**
     * Renders the drawable into a new bitmap at its intrinsic size. It uses ARGB_8888 unless the
     * drawable reports opacity -1, which gets RGB_565. A drawable without a positive intrinsic
     * size makes Bitmap.createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
		int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * Calls the platform's hidden SystemProperties.get(key, default) by reflection, caching the
     * Method in a static field. Any exception, such as the class being absent, returns
     * defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String fallback = defaultValue;
        try {
            if (systemPropertyGetMethod == null) {
                systemPropertyGetMethod = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class, String.class});
            }
            return (String) systemPropertyGetMethod.invoke((Object) null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            return fallback;
        }
    }

    public BbkMoveBoolButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public BbkMoveBoolButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, R.style.MoveBoolButtonStyle);
    }
    /**
     * The default style resource applies when none is given. checked is set to true before
     * initFromContext so the initial image state and progress start on; previousChecked then
     * copies it as the baseline for change detection.
     */
    public BbkMoveBoolButton(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        checked = true;
        initFromContext(context);
        vibrator = (Vibrator) getContext().getSystemService(Vibrator.class);
        previousChecked = isChecked();
        try {
            // Any failure of the reflective call is swallowed, so construction continues either
            // way.
            applyNightMode(View.class, this, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Finds setNightMode(int) declared on cls and invokes it on obj even if it is not public. It
     * throws if the method does not exist.
     */
    public static void applyNightMode(Class<?> cls, Object obj, int mode) throws Exception{
        Method method = cls.getDeclaredMethod("setNightMode", Integer.TYPE);
        method.setAccessible(true);
        method.invoke(obj, mode);
    }

    /**
     * Colors must be reloaded before updateVisuals, because updateColors reads the newly chosen
     * color lists.
     */
    private void setDarkStyle(boolean isDark) {
        this.darkStyle = isDark;
        loadColorStates();
        updateVisuals();
    }

    /**
     * Starts or stops the image when it is an AnimationDrawable. On stop it sets an image state
     * whose entry is positive when checked and negated when not, so a state-list image can pick
     * the matching item.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            Drawable currentDrawable = getDrawable();
            if (currentDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) currentDrawable).start();
            }
        } else {
            Drawable currentDrawable = getDrawable();
            if (currentDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) currentDrawable).stop();
            }
            int[] imageState = new int[1];
            imageState[0] = (this.checked ? 1 : -1) * 16842912;
            setImageState(imageState, true);
        }
    }

    /**
     * Must run after the density-based fields are set and before any animation or drawing. The
     * press and release animators capture the radii read here as fixed ranges, so later changes to
     * those fields do not reach them.
     */
    public final void initDimensAndAnimators() {
        ringSizeOuter = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_ring_size_outer);
        bgOffWidth = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_off_width);
        radiusBeginX = (float) getResources().getDimensionPixelSize(R.dimen.moveboolbutton_radius_beginX);
        radiusEndX = (float) getResources().getDimensionPixelSize(R.dimen.moveboolbutton_radius_endX);
        bgOffHeight = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_off_height);
        bgOnHeight = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_on_height);
        thumbCurrentRadius = (float) getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_minR);
        thumbMinRadius = thumbCurrentRadius;
        thumbCurrentRadius = thumbMinRadius;
        thumbMaxRadius = (float) getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_maxR);
        // The on-end radius starts full size, so a settled on state draws the largest thumb.
        thumbTargetRadius = thumbMaxRadius;
        thumbOffFeedbackRadius = (float) getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_off_feedback_radius);
        thumbOnFeedbackRadius = (float) getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_on_feedback_radius);
        // Color lists are loaded before updateColors, which dereferences them.
        loadColorStates();
        updateColors();
        offAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        offAnimator.setInterpolator(pathInterpolator);
        offAnimator.setDuration((long) animDuration);
        offAnimator.addUpdateListener(progressListener);
        offAnimator.addListener(offListener);
        onAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        onAnimator.setInterpolator(pathInterpolator);
        onAnimator.setDuration((long) animDuration);
        onAnimator.addUpdateListener(progressListener);
        onAnimator.addListener(onListener);
        // Has onListener, so its end can also call resetTouch; pressOnAnimator has no lifecycle
        // listener and never touches animating.
        releaseOnAnimator = ValueAnimator.ofFloat(new float[]{thumbOnFeedbackRadius, thumbMaxRadius});
        releaseOnAnimator.setInterpolator(pathInterpolator);
        releaseOnAnimator.setDuration((long) animDuration);
        releaseOnAnimator.addUpdateListener(thumbFeedbackListener);
        releaseOnAnimator.addListener(onListener);
        pressOnAnimator = ValueAnimator.ofFloat(new float[]{thumbMaxRadius, thumbOnFeedbackRadius});
        pressOnAnimator.setInterpolator(pathInterpolator);
        pressOnAnimator.setDuration((long) animDuration);
        pressOnAnimator.addUpdateListener(thumbFeedbackListener);
        // Has offListener; pressOffAnimator, like pressOnAnimator, only updates the radius.
        releaseOffAnimator = ValueAnimator.ofFloat(new float[]{thumbOffFeedbackRadius, thumbMinRadius});
        releaseOffAnimator.setInterpolator(pathInterpolator);
        releaseOffAnimator.setDuration((long) animDuration);
        releaseOffAnimator.addUpdateListener(thumbRadiusListener);
        releaseOffAnimator.addListener(offListener);
        pressOffAnimator = ValueAnimator.ofFloat(new float[]{thumbMinRadius, thumbOffFeedbackRadius});
        pressOffAnimator.setInterpolator(pathInterpolator);
        pressOffAnimator.setDuration((long) animDuration);
        pressOffAnimator.addUpdateListener(thumbRadiusListener);
    }

    /**
     * Recomputes colors, then the derived sizes for the active style, then invalidates through
     * those methods.
     */
    public final void updateVisuals() {
        updateColors();
        if (isNewStyle) {
            updateThumbRing();
        } else {
            updateTrackAndThumb();
        }
    }

    /**
     * Each list is resolved against the current drawable state, and transparent (0) is used when
     * no item matches. Legacy style also rebuilds the gradient thumb bitmap from the new ring
     * colors.
     */
    public final void updateColors() {
        bgBeginColor = bgBeginColors.getColorForState(getDrawableState(), 0);
        bgEndColor = bgEndColors.getColorForState(getDrawableState(), 0);
        thumbBeginColor = thumbBeginColors.getColorForState(getDrawableState(), 0);
        thumbEndColor = thumbEndColors.getColorForState(getDrawableState(), 0);
        ringBeginColor = ringBeginColors.getColorForState(getDrawableState(), 0);
        ringEndColor = ringEndColors.getColorForState(getDrawableState(), 0);
        if (!isNewStyle) {
            thumbBitmap = createGradientBitmap(this.ringSizeOuter);
        }
    }


    /**
     * Does nothing without a vibrator or when the system haptic feedback setting is 0; a missing
     * setting counts as enabled. It looks up vibratorPro(int, long, int) on the vibrator's own
     * class, so a vibrator without that method only prints the exception.
     */
    public final void vibrateIfEnabled() {
        Vibrator currentVibrator = this.vibrator;
        if (currentVibrator != null) {
            if (Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", 1) != 0) {
                Class<?> cls = this.vibrator.getClass();
                try {
                    Method declaredMethod = cls.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
                    if (declaredMethod != null) {
                        declaredMethod.invoke(this.vibrator, new Object[]{113, -1, -1});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The thumb's drawn size is ringSizeOuter scaled by thumbRadius / thumbMaxRadius. For example
     * 60 * 15 / 20 = 45 pixels, and a 90-pixel source gets a scale of 0.5. The size is stored in
     * thumbScaleX/Y for drawLegacy.
     */
    public final Bitmap scaleThumbBitmap(Bitmap originalBitmap) {
        float outerSize = (float) ringSizeOuter;
        float radius = thumbRadius;
        float scaleFactor = (outerSize * radius) / thumbMaxRadius;
        thumbScaleX = scaleFactor;
        thumbScaleY = scaleFactor;
        int imageWidth = originalBitmap.getWidth();
        int imageHeight = originalBitmap.getHeight();
        float scaleWidth = thumbScaleX / ((float) imageWidth);
        float scaleHeight = thumbScaleY / ((float) imageHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(originalBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
    }

    public boolean isChecked() {
        return checked;
    }


    /**
     * Linear blend per ARGB channel with the fraction clamped to 0..1, so overshoot never goes
     * beyond the end colors. Example: 0.5 between 0xFF000000 and 0xFFFFFFFF gives 127.5 per color
     * channel, rounded to 128, so 0xFF808080.
     */
    public final int blendColors(float fraction, int startColor, int endColor) {
        float clampedFraction = fraction;

        if (clampedFraction < 0.0f) {
            clampedFraction = 0.0f;
        }
        if (clampedFraction > 1.0f) {
            clampedFraction = 1.0f;
        }

        int startAlpha = (startColor >> 24) & 0xFF;
        int startRed = (startColor >> 16) & 0xFF;
        int startGreen = (startColor >> 8) & 0xFF;
        int startBlue = startColor & 0xFF;

        int endAlpha = (endColor >> 24) & 0xFF;
        int endRed = (endColor >> 16) & 0xFF;
        int endGreen = (endColor >> 8) & 0xFF;
        int endBlue = endColor & 0xFF;

        float blendedRed = (float) startRed + (float) (endRed - startRed) * clampedFraction;
        float blendedGreen = (float) startGreen + (float) (endGreen - startGreen) * clampedFraction;
        float blendedBlue = (float) startBlue + (float) (endBlue - startBlue) * clampedFraction;
        float blendedAlpha = (float) startAlpha + (float) (endAlpha - startAlpha) * clampedFraction;


        int clampedAlpha = Math.round(blendedAlpha);
        int clampedRed = Math.round(blendedRed);
        int clampedGreen = Math.round(blendedGreen);
        int clampedBlue = Math.round(blendedBlue);

        int resultColor = (clampedAlpha << 24) | (clampedRed << 16) | (clampedGreen << 8) | clampedBlue;
        return resultColor;
    }


    /**
     * Skips the switch drawing only when loading, alwaysDraw is off and drawMode is not 0. In RTL,
     * translating by the width and then scaling x by -1 mirrors the left-to-right drawing code;
     * restore undoes the transform.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (this.alwaysDraw || !loading || drawMode == 0) {
            if (this.isRtl) {
                canvas.translate((float) getWidth(), 0.0f);
                canvas.scale(-1.0f, 1.0f);
            }
            if (isNewStyle) {
                drawModern(canvas);
            } else {
                drawLegacy(canvas);
            }
        }
        canvas.restore();
    }



    /**
     * Defers entirely to ImageView; no checked state is added to the event or node here.
     */
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
    }

    /**
     * The measure specs are ignored: the size is always 40x24 dp plus paddings, e.g. 8+80+8 by
     * 12+48+12 pixels at density 2. It also snaps progress to the checked state and reads RTL,
     * since layout direction is resolved by now.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.paddingStart + ((int) (40.0f * this.density)) + this.paddingEnd, this.paddingTop + ((int) (24.0f * this.density)) + this.paddingBottom);
        if (checked) {
            progress = 1.0f;
        } else {
            progress = 0.0f;
        }

        if (isNewStyle) {
            updateThumbRing();
        } else {
            updateTrackAndThumb();
        }

        isRtl = getLayoutDirection() == 1;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so events go to other views while disabled, blocked
        // or loading.
        if (!this.isEnabled() || this.blocked || this.loading) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按下逻辑
                stateChanged = false;
                playSoundEffect(0);
                // Press feedback: on the on side the target radius shrinks; on the off side the
                // current radius grows. Each starts from its rest size so a repeated press does
                // not begin mid-way.
                if (checked) {
                    thumbCurrentRadius = thumbMinRadius;
                    pressOnAnimator.start();
                } else {
                    thumbTargetRadius = thumbMaxRadius;
                    pressOffAnimator.start();
                }

                float x = event.getX();
                if (isEnabled()) {
                    touchState = TOUCH_STATE_DOWN;
                    touchDownX = x;
                }
                // Returning true on down is what keeps the later move, up and cancel events coming
                // to this view.
                return true;

            case MotionEvent.ACTION_MOVE:
                // 移动逻辑
                if (touchState == TOUCH_STATE_DOWN) {
                    float currentX = event.getX();
                    // Once the drag passes the slop, the parent is asked not to intercept, so a
                    // scrolling container cannot take over; the slide is then measured from this
                    // x.
                    if (Math.abs(currentX - touchDownX) > (float) touchSlop) {
                        touchState = TOUCH_STATE_SLIDE;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        touchDownX = currentX;
                        touchStartX = currentX;
                        return true;
                    }
                } else if (touchState == TOUCH_STATE_SLIDE) {
                    touchDownX = event.getX();
                    float androidVersion = this.androidVersion;
                    if (androidVersion >= 9.0f) {
                        // slideDistance is positive when dragging toward the on side: in LTR,
                        // start 100 and current 130 give -1 * (100 - 130) = 30. The RTL sign flips
                        // so the mirrored track behaves the same.
                        int direction = isRtl ? 1 : -1;
                        float slideDistance = direction * (touchStartX - touchDownX);

                        // Beyond radiusEndX either way pins moveProgress to 1 or 0. Inside the
                        // range, a forward drag from off gives d / radiusEndX and a backward drag
                        // from on gives 1 + d / radiusEndX. Example: radiusEndX 40 and d -20 while
                        // on gives 0.5.
                        if ((slideDistance < 0.0f || slideDistance > radiusEndX) &&
                                (slideDistance >= 0.0f || slideDistance < -radiusEndX)) {
                            if (slideDistance > radiusEndX) {
                                moveProgress = 1.0f;
                            } else {
                                moveProgress = 0.0f;
                            }
                        } else if (slideDistance >= 0.0f) {
                            moveProgress = checked ? 1.0f : slideDistance / radiusEndX;
                        } else {
                            moveProgress = checked ? (float) ((slideDistance / radiusEndX) + 1.0f) : 0.0f;
                        }

                        // Thresholds of 0.6 and 0.4 flip the state mid-drag. The opposite animator
                        // is cancelled and the new one starts at a fraction matching progress, so
                        // a thumb already part-way does not jump back to an end. The listener is
                        // told only on release.
                        if (checked && moveProgress < 0.6) {
                            onAnimator.cancel();
                            offAnimator.setInterpolator(overshootInterpolator);
                            offAnimator.setCurrentFraction(1.0f - progress);
                            offAnimator.start();
                            checked = false;
                        } else if (!checked && moveProgress > 0.4) {
                            offAnimator.cancel();
                            onAnimator.setInterpolator(overshootInterpolator);
                            onAnimator.setCurrentFraction(progress);
                            onAnimator.start();
                            checked = true;
                        }
                    }
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // 抬起逻辑
                if (touchState == TOUCH_STATE_SLIDE) {
                    pressOffAnimator.cancel();
                    pressOnAnimator.cancel();

                    // Release feedback runs only when no on/off animation is running; the fraction
                    // resumes the shrink from the size the press left. Example: off feedback 14,
                    // minimum 10, current 12 gives (14 - 12) / 4 = 0.5.
                    if (!offAnimator.isRunning() && !onAnimator.isRunning()) {
                        if (progress == 0.0f) {
                            releaseOffAnimator.setCurrentFraction(
                                    (thumbOffFeedbackRadius - thumbCurrentRadius) / (thumbOffFeedbackRadius - thumbMinRadius));
                            releaseOffAnimator.start();
                            checked = false;
                        } else if (progress == 1.0f) {
                            // This fraction is where thumbTargetRadius lies between the on
                            // feedback radius and the maximum radius, so the growth resumes from
                            // the size the press left.
                            releaseOnAnimator.setCurrentFraction(
                                    (thumbTargetRadius - thumbOnFeedbackRadius) / (thumbMaxRadius - thumbOnFeedbackRadius));
                            releaseOnAnimator.start();
                            checked = true;
                        }
                    }

                    // A slide that flipped the state marks stateChanged, buzzes if haptics are
                    // supported, moves the baseline, hands touch handling back to the parent and
                    // notifies the listener.
                    if (checked != previousChecked) {
                        stateChanged = true;
                    }

                    if (previousChecked != checked && supportLra) {
                        vibrateIfEnabled();
                    }

                    previousChecked = checked;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (stateChanged) {
                        notifyCheckedChanged();
                    }
                    return true;
                }

                // A tap (no slide) always toggles. Running animations are cancelled and the
                // opposite animator starts from the current progress, so a tap during an animation
                // reverses it smoothly.
                if (checked) {
                    onAnimator.cancel();
                    pressOffAnimator.cancel();
                    pressOnAnimator.cancel();
                    offAnimator.setCurrentFraction(1.0f - progress);
                    offAnimator.start();
                    checked = false;
                    previousChecked = false;
                    if (supportLra) {
                        vibrateIfEnabled();
                    }
                } else {
                    offAnimator.cancel();
                    pressOffAnimator.cancel();
                    pressOnAnimator.cancel();
                    onAnimator.setCurrentFraction(progress);
                    onAnimator.start();
                    checked = true;
                    previousChecked = true;
                    if (supportLra) {
                        vibrateIfEnabled();
                    }
                }

                // stateChanged makes the end of the started animation call resetTouch, which is
                // what returns touchState to null after a tap.
                stateChanged = true;
                if (supportLra) {
                    vibrateIfEnabled();
                }
                previousChecked = checked;
                notifyCheckedChanged();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled slide keeps whatever state the slide already reached and reports it
                // if it differs from the baseline.
                if (touchState == TOUCH_STATE_SLIDE) {
                    if (checked != previousChecked) {
                        stateChanged = true;
                        previousChecked = checked;
                        notifyCheckedChanged();
                    }
                    return true;
                }
                pressOffAnimator.cancel();
                pressOnAnimator.cancel();

                // A cancelled press settles the feedback radius like a release, then clears the
                // touch state. No listener is notified here.
                if (!offAnimator.isRunning() && !onAnimator.isRunning()) {
                    if (progress == 0.0f) {
                        releaseOffAnimator.setCurrentFraction(
                                (thumbOffFeedbackRadius - thumbCurrentRadius) / (thumbOffFeedbackRadius - thumbMinRadius));
                        releaseOffAnimator.start();
                        checked = false;
                    } else if (progress == 1.0f) {
                        releaseOnAnimator.setCurrentFraction(
                                (thumbTargetRadius - thumbOnFeedbackRadius) / (thumbMaxRadius - thumbOnFeedbackRadius));
                        releaseOnAnimator.start();
                        checked = true;
                    }
                }

                if (checked != previousChecked) {
                    stateChanged = true;
                }

                touchState = TOUCH_STATE_NULL;
                break;
        }
        return true;
    }

    /**
     * Legacy visuals from progress. Example: begin 10, end 40 and progress 0.5 put the thumb
     * center 25 pixels from paddingStart. Track height uses unclamped progress, while thumb alpha
     * and radius clamp it, so only the track stretches during overshoot.
     */
    public final void updateTrackAndThumb() {
        thumbOffset = radiusBeginX + (radiusEndX - radiusBeginX) * progress;
        bgColor = blendColors(progress, bgBeginColor, bgEndColor);
        thumbColor = blendColors(progress, thumbBeginColor, thumbEndColor);
        float current = progress;
        float clamped = 0.0f;
        if (current >= 0.0f) {
            if (current > 1.0f) {
                clamped = 1.0f;
            } else {
                clamped = current;
            }
        }
        thumbAlpha = (int) (clamped * 255.0f);
        bgCurrentHeight = (int) (bgOffHeight + (bgOnHeight - bgOffHeight) * progress);
        float fraction = (progress);
        float targetRadius = thumbTargetRadius;
        float currentRadius = thumbCurrentRadius;
        // Radius runs from thumbCurrentRadius at off to thumbTargetRadius at on; the press
        // animators change one end each.
        float radius = currentRadius + ((targetRadius - currentRadius) * ((fraction < 0.0f) ? 0.0f : (fraction > 1.0f ? 1.0f : fraction)));
        thumbRadius = radius;
        invalidate();
    }

    /**
     * When enabled, super.performClick is not called, so a listener set with setOnClickListener
     * does not run here. The toggle animation starts from its beginning and the change listener is
     * told at once.
     */
    public boolean performClick() {
        if (!isEnabled()) {
            return super.performClick();
        }
        if (checked) {
            offAnimator.start();
            checked = false;
            previousChecked = false;
        } else {
            onAnimator.start();
            checked = true;
            previousChecked = true;
        }
        stateChanged = true;
        notifyCheckedChanged();
        return true;
    }

    /**
     * Modern visuals from progress. With density 2 the thumb radius goes from 17 to 20 pixels, so
     * progress 0.5 gives 18.5; the ring and fill colors blend the same way.
     */
    public final void updateThumbRing() {
        ringCurrentColor = blendColors(progress, ringBeginColor, ringEndColor);
        float currentThumbTravelStart = thumbTravelStart;
        float currentThumbTravelEnd = thumbTravelEnd;
        float current = progress;
        float clamped = 0.0f;
        if (current >= 0.0f) {
            if (current > 1.0f) {
                clamped = 1.0f;
            } else {
                clamped = current;
            }
        }
        thumbRingRadius = currentThumbTravelStart + ((currentThumbTravelEnd - currentThumbTravelStart) * clamped);
        thumbRingFillColor = blendColors(progress, thumbBeginColor, thumbEndColor);
        invalidate();
    }

    /**
     * Fills a size-by-size circle with a diagonal gradient from the top-right corner (begin ring
     * color) to the bottom-left (end ring color). The gradient points use ringSizeOuter, so they
     * fit the circle only when size equals it, as in updateColors.
     */
    public final Bitmap createGradientBitmap(int size) {
        gradientColors = new int[]{ringBeginColor, ringEndColor};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        LinearGradient gradient = new LinearGradient((float) this.ringSizeOuter, 0.0f, 0.0f, (float) this.ringSizeOuter, this.gradientColors, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawCircle((float) (size / 2), (float) (size / 2), (float) (size / 2), paint);
        return bitmap;
    }


    /**
     * Requires thumbBitmap to be set, which updateColors does only in legacy style. The track pill
     * is centered vertically at its current height. The gradient bitmap, faded in by thumbAlpha,
     * is drawn under a solid circle in thumbColor.
     */
    @SuppressLint("ResourceAsColor")
    public final void drawLegacy(Canvas canvas) {
        paint.setColor(bgColor);
        float left = (float) paddingStart;
        float top = (float) ((getHeight() - bgCurrentHeight) / 2);
        float right = left + ((float) bgOffWidth);
        float bottom = (float) ((getHeight() + bgCurrentHeight) / 2);
        int radius = bgCurrentHeight / 2;
        canvas.drawRoundRect(left, top, right, bottom, (float) radius, (float) radius, paint);
        paint.setColor(-1);
        paint.setAlpha(thumbAlpha);
        canvas.drawBitmap(scaleThumbBitmap(thumbBitmap), ((float) paddingStart) + thumbOffset - (thumbScaleX / 2.0f), ((float) (getHeight() - thumbScaleY)) / 2.0f, paint);

        paint.setColor(thumbColor);
        canvas.drawCircle(((float) paddingStart) + thumbOffset, (float) (getHeight() / 2), thumbRadius, paint);
    }

    /**
     * Snaps to the new state without animation and without notifying the listener. It does nothing
     * while blocked, while an on/off animation runs, or when the state is unchanged. Both thumb
     * radii return to their rest sizes.
     */
    public void setChecked(boolean newState) {
        if (blocked) {
            return;
        }

        // 如果不在动画中且状态不同则更新
        if (!animating && checked != newState) {
            progress = newState ? 1.0f : 0.0f;

            thumbCurrentRadius = thumbMinRadius;
            thumbTargetRadius = thumbMaxRadius;

            if (isNewStyle) {
                updateThumbRing();
            } else {
                updateTrackAndThumb();
            }

            checked = newState;
            previousChecked = newState;
            return;
        }
    }
    /**
     * Enabled state changes which color-list items apply, so colors are re-resolved here.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateVisuals();
    }

    /**
     * Only stores the flag; onDraw sees it on the next redraw and onTouchEvent on the next event.
     */
    public void setLoadingStatu(boolean state) {
        loading = state;
    }

    /**
     * The listener is told of changes made by the user's tap, slide or click, not of setChecked.
     */
    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /** Tells the listener the state a user's tap, slide or click gave the switch. */
    public void notifyCheckedChanged() {
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * A null drawable is ignored. In legacy style the next updateColors call replaces this bitmap
     * with the gradient one.
     */
    public void setThumbDrawale(Drawable drawable) {
        if (drawable != null) {
            thumbBitmap = drawableToBitmap(drawable);
            invalidate();
        }
    }



    /**
     * Modern drawing: a filled pill and a fading outline share the track, then the thumb is drawn
     * as a filled circle with an outline.
     */
    public final void drawModern(Canvas canvas) {
        float p = progress;

        // 1. 进度限制在0-1之间
        if (p < 0.0f) {
            p = 0.0f;
        } else if (p > 1.0f) {
            p = 1.0f;
        }
        clampedProgress = p;

        // Integer division, so an odd height centers half a pixel high.
        float centerY = getHeight() / 2;
        float ringHalfHeight = ringHeight / 2.0f;
        float bgHalfHeight = bgOnHeight / 2;
        paint.setStyle(Paint.Style.FILL);

        // 2. 计算背景颜色
        int bgColorToDraw = bgEndColor;
        if (clampedProgress < 0.5f) {
            // Below half progress the fill fades in: progress 0.25 gives 0.5 of the end color's
            // alpha.
            bgColorToDraw = withAlpha(bgEndColor, clampedProgress * 2.0f);
        }
        paint.setColor(bgColorToDraw);


        // 3. 绘制背景填充部分
        canvas.drawRoundRect(
                (float) paddingStart,
                centerY - bgHalfHeight,
                paddingStart + bgOffWidth * (clampedProgress < 0.5f ? 0.5f : clampedProgress),
                centerY + bgHalfHeight,
                bgHalfHeight, bgHalfHeight, paint
        );

        // 4. 绘制剩余部分的背景
        paint.setColor(withAlpha(bgBeginColor, 1.0f - clampedProgress));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringStrokeWidth);


        // The outline starts at bgOffWidth * min(progress, 0.5) and fades with 1 - progress.
        // Together with the fill, which spans bgOffWidth * max(progress, 0.5), the two pills
        // overlap in the middle during a change.
        canvas.drawRoundRect(
                (float) paddingStart + bgOffWidth * (clampedProgress > 0.5f ? 0.5f : clampedProgress),
                centerY - ringHalfHeight,
                paddingStart + bgOffWidth,
                centerY + ringHalfHeight,
                ringHalfHeight, ringHalfHeight, paint
        );

        // 5. 计算拇指位置
        float maxThumbDistance = bgOffWidth - thumbTravelStart - thumbTravelEnd;
        // Uses unclamped progress, so overshoot carries the thumb past the ends. Example: width
        // 80, insets 17 and 20 give a span of 43; at progress 1 the center is 60 from
        // paddingStart, and a radius of 20 reaches the track end.
        float thumbProgressRadius = paddingStart + thumbTravelStart + maxThumbDistance * progress;

        // 6. 绘制拇指填充圆
        paint.setColor(thumbRingFillColor);
        // The stroke width is still ringStrokeWidth from the outline step, so FILL_AND_STROKE
        // widens the fill by half of it beyond thumbRingRadius.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(thumbProgressRadius, centerY, thumbRingRadius, paint);

        // 7. 绘制拇指描边
        paint.setStrokeWidth(thumbStrokeWidth);
        paint.setColor(ringCurrentColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(thumbProgressRadius, centerY, thumbRingRadius, paint);
    }

    /**
     * Goes through setChecked, so it does not animate, does not notify the listener, and is
     * ignored while animating or blocked.
     */
    public void toggle(){
        setChecked(!checked);
    }
    /**
     * Called from the on/off listeners' end when a change happened; it clears blocked and ends the
     * gesture state.
     */
    public final void resetTouch() {
        blocked = false;
        touchState = TOUCH_STATE_NULL;
    }
    /**
     * Scales the alpha and keeps RGB: alpha 200 with 0.5 gives 100. The factor is not clamped, so
     * callers pass values in 0..1.
     */
    public final int withAlpha(int color, float alpha) {
        return (((int)((float)Color.alpha(color) * alpha)) << 24) | (16777215 & color);
    }

    /**
     * Sets the density-based sizes before initDimensAndAnimators, which builds on them. At density
     * 2 the paddings are 8 pixels horizontally and 12 vertically, and the slop is 1.5 times the
     * system value.
     */
    public final void initFromContext(Context context) {
        touchSlop = (int)(ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
        density = getContext().getResources().getDisplayMetrics().density;
        paddingEnd = (int)(4.0f * density);
        paddingStart = paddingEnd;
        paddingBottom = (int)(6.0f * density);
        paddingTop = paddingBottom;
        setPadding(paddingEnd, paddingBottom, paddingEnd, paddingBottom);
        ringStrokeWidth = 2.5f * density;
        thumbStrokeWidth = 3.0f * density;
        ringHeight = 17.5f * density;
        thumbTravelStart = 8.5f * density;
        thumbTravelEnd = 10.0f * density;
        if (androidVersion >= 9.0f) {
            setImageState(new int[]{android.R.attr.state_checked}, true);
        }
        initDimensAndAnimators();
    }

    /**
     * Picks the dark or light set of six color lists. It must run before updateColors, which reads
     * them.
     */
    public final void loadColorStates() {
        if (darkStyle) {
            bgBeginColors = getResources().getColorStateList(R.color.vigour_switch_bg_begin_color_dark);
            bgEndColors = getResources().getColorStateList(R.color.vigour_switch_bg_end_color_dark);
            thumbBeginColors = getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color_dark);
            thumbEndColors = getResources().getColorStateList(R.color.vigour_switch_thumb_end_color_dark);
            ringBeginColors = getResources().getColorStateList(R.color.vigour_switch_ring_begin_color_dark);
            ringEndColors = getResources().getColorStateList(R.color.vigour_switch_ring_end_color_dark);
        } else {
            bgBeginColors = getResources().getColorStateList(R.color.vigour_switch_bg_begin_color);
            bgEndColors = getResources().getColorStateList(R.color.vigour_switch_bg_end_color);
            thumbBeginColors = getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color);
            thumbEndColors = getResources().getColorStateList(R.color.vigour_switch_thumb_end_color);
            ringBeginColors = getResources().getColorStateList(R.color.vigour_switch_ring_begin_color);
            ringEndColors = getResources().getColorStateList(R.color.vigour_switch_ring_end_color);
        }
    }
}
