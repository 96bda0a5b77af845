/*
 * A seek bar that snaps to a fixed set of tick positions and draws a cross-fading text label above
 * the thumb. After each size change, computeHotPositions splits the padded width into tickCount
 * evenly spaced zones, and each zone carries a progress value. Touch handling maps the finger to a
 * zone, animates progress to that zone's value and calls the listener when the animation ends. A
 * press on the thumb while progress sits on a tick shows a separate view fetched from the Launcher
 * over the real thumb and scales it down, then back up on release. onDraw paints the custom track
 * and ticks beneath the default drawing, then has Indicator fade the old and new labels one frame
 * step at a time.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited progress drawable is made fully transparent in onDraw, so only the custom track,
 * ticks, thumb and labels are visible.
 */
public class SignSeekBarVirtual extends AppCompatSeekBar {

    //缩放动画时长，单位：毫秒
    private static int            scaleDuration   = 200;
    //缩放值
    private static float          normalScale     = 1.0f;
    /**
     * Press target scale; animateRelease also divides by pressedScaleX to scale its duration.
     */
    private static float          pressedScaleX   = 0.92f;
    private static float          pressedScaleY   = 0.92f;
    //释放动画时长
    private static int            releaseDuration = 250;
    //释放动画插值器
    private static PathInterpolator releaseInterpolator = new PathInterpolator(
        0.25f, 0.45f, 0.3f, 1f);
    //按下动画插值器
    private static PathInterpolator pressInterpolator = new PathInterpolator(
        0.25f, 0.45f, 0.3f, 1f);
    //按下动画集合
    private        AnimatorSet    pressAnimatorSet;
    //释放动画集合
    private        AnimatorSet    releaseAnimatorSet;
    //滑块虚点部分
    private View                  virtualThumb;
    private Drawable               trackDrawable;
    private Drawable               tickDrawable;
    private int                    labelColor;
    private int                    tickCount;
    /**
     * Track height, width and inset come from dimension resources in the constructor, not from the
     * view's size.
     */
    private int                    trackHeight;
    private int                    trackLength;
    private int                    trackInset;
    private float                  labelY;
    private float                  tickY;
    private float                  labelTextSize;
    /**
     * Intrinsic width of the tick drawable, or 0 without one; ticks are shifted left by half of it
     * and labels right by one and a half of it.
     */
    private float                  tickOffset;
    /**
     * Refreshed on every drawTicks call and read by animateToProgress, so it holds the width from
     * the last frame.
     */
    private float                  usableWidth;
    /**
     * Last values written by the press animation, so the release animation starts from wherever
     * the press stopped.
     */
    private float                  currentScaleX;
    private float                  currentScaleY;
    private Paint                  primaryLabelPaint;
    private Paint                  secondaryLabelPaint;
    private Paint                  tertiaryLabelPaint;
    private Indicator              indicator;
    private ValueAnimator          progressAnimator;
    private List<HotPos>            hotPositions;
    private OnHotPosSelectedListener hotPosListener;
    //是否在滑块上按下
    private boolean                thumbActive     = false;
    /**
     * Any ACTION_MOVE sets this; the virtual thumb is relaid out during a progress animation only
     * when it is true.
     */
    private boolean                moved           = false;

    public SignSeekBarVirtual(Context context) {
        this(context, null);
    }

    public SignSeekBarVirtual(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unset attributes fall back to a 30 label text size and three ticks.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignSeekBar);
        labelY = a.getDimension(R.styleable.SignSeekBar_signLabelPaddingTop, 0);
        labelTextSize = a.getDimension(R.styleable.SignSeekBar_signLabelTextSize, 30);
        labelColor = a.getColor(R.styleable.SignSeekBar_signLabelColor, 0);
        tickDrawable = a.getDrawable(R.styleable.SignSeekBar_signTickDrawable);
        tickCount = a.getInteger(R.styleable.SignSeekBar_signTickCount, 3);
        tickY = a.getDimension(R.styleable.SignSeekBar_signTickPaddingTop, 0);
        trackDrawable = a.getDrawable(R.styleable.SignSeekBar_signTrackDrawable);
        a.recycle();
        trackHeight = getResources().getDimensionPixelOffset(R.dimen.deformer_seek_track_height);
        trackLength = getResources().getDimensionPixelOffset(R.dimen.deformer_seek_track_width);
        trackInset = getResources().getDimensionPixelOffset(R.dimen.deformer_seek_track);
        hotPositions = new ArrayList<>();
        tickOffset = tickDrawable == null ? 0 : tickDrawable.getIntrinsicWidth();
        // Must run after labelTextSize and labelColor are read, since the paints copy them.
        initPaints();
        indicator = new Indicator();
    }

    /**
     * Example: min 0, max 100, three ticks, width 300 with no padding gives progress 0, 50, 100 at
     * x 0, 150, 300, with half-widths of 75, so the middle zone covers (75, 225]. The step is
     * integer-divided before multiplying, so range 100 with four ticks gives 0, 33, 66, 99.
     */
    private void computeHotPositions() {
        hotPositions.clear();
        final int range = getMax() - getMin();
        final int usableWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < tickCount; i++) {
            HotPos hotposition = new HotPos();
            hotposition.progress = getMin() + range / (tickCount - 1) * i;
            hotposition.centerX = getPaddingLeft() + (i * usableWidth) / (tickCount - 1);
            hotposition.rightEdge = hotposition.centerX + usableWidth / (2 * (tickCount - 1));
            hotposition.leftEdge = hotposition.centerX - usableWidth / (2 * (tickCount - 1));
            //首尾热点的触摸范围延伸到两端
            if (i == 0) {
                // The outer edges are pushed far beyond the view so touches past either end still
                // select the first or last tick.
                hotposition.leftEdge = -10000;
            }
            if (i == tickCount - 1) {
                hotposition.rightEdge = 10000;
            }
            hotPositions.add(hotposition);
        }
    }

    /**
     * All three paints start identical; drawLabels later changes the alpha of the primary and
     * secondary paints on each frame.
     */
    private void initPaints() {
        primaryLabelPaint = new Paint(Paint.DITHER_FLAG);
        primaryLabelPaint.setAntiAlias(true);
        primaryLabelPaint.setTextSize(labelTextSize);
        primaryLabelPaint.setColor(labelColor);

        secondaryLabelPaint = new Paint(Paint.DITHER_FLAG);
        secondaryLabelPaint.setAntiAlias(true);
        secondaryLabelPaint.setTextSize(labelTextSize);
        secondaryLabelPaint.setColor(labelColor);

        tertiaryLabelPaint = new Paint(Paint.DITHER_FLAG);
        tertiaryLabelPaint.setAntiAlias(true);
        tertiaryLabelPaint.setTextSize(labelTextSize);
        tertiaryLabelPaint.setColor(labelColor);
    }

    private void drawTrack(Canvas c) {
        if (trackDrawable == null) {
            return;
        }
        // Centers the track vertically, then raises it by trackInset; the canvas is also shifted
        // down by the top padding.
        int top = (getHeight() / 2) - (trackHeight / 2) - trackInset;
        c.save();
        c.translate(0, getPaddingTop());
        trackDrawable.setBounds(getLeft() - trackInset,
                top,
                getLeft() + trackLength - trackInset,
                top + trackHeight);
        trackDrawable.draw(c);
        c.restore();
    }

    /**
     * Each tick's x comes from its progress ratio times usableWidth, and the canvas is moved by
     * the left padding minus half a tick width so the tick is centered on that x. Saving and
     * restoring per tick keeps the translations from adding up.
     */
    private void drawTicks(Canvas canvas) {
        final int range = getMax() - getMin();
        usableWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
        if (tickDrawable == null)
            return;
        for (int i = 0; i < hotPositions.size(); i++) {
            HotPos hotPos = hotPositions.get(i);
            int sc = canvas.save();
            final float progressRatio = range > 0
                ? (hotPos.progress - getMin()) / (float) range : 0;
            final float x = progressRatio * usableWidth;
            final float y = tickY;
            final float tickWidth = tickDrawable.getIntrinsicWidth();
            final float tickHeight = tickDrawable.getIntrinsicHeight();
            canvas.translate(getPaddingLeft() - tickOffset / 2, getPaddingTop());
            tickDrawable.setBounds((int) x, (int) y, (int) (x + tickWidth), (int) (y + tickHeight));
            tickDrawable.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    /**
     * Cancels any running press set first so two animations never write scale at once. The real
     * thumb is hidden by alpha while the virtual one is visible, and the update listeners record
     * the reached scale for animateRelease.
     */
    private void animatePress(final View touched) {
        if (pressAnimatorSet != null) {
            pressAnimatorSet.cancel();
        }
        ObjectAnimator scaleXAnimation;
        ObjectAnimator scaleYAnimation;
        if (virtualThumb.getVisibility() == VISIBLE) {
            getThumb().setAlpha(0);
        }
        scaleXAnimation = ObjectAnimator
            .ofFloat(touched, "scaleX", normalScale, pressedScaleX);
        scaleYAnimation = ObjectAnimator
            .ofFloat(touched, "scaleY", normalScale, pressedScaleY);
        pressAnimatorSet = new AnimatorSet();
        pressAnimatorSet.setDuration(scaleDuration);
        pressAnimatorSet.setInterpolator(pressInterpolator);
        pressAnimatorSet.playTogether(scaleXAnimation, scaleYAnimation);
        scaleXAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        scaleYAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
        pressAnimatorSet.start();
    }

    /**
     * Order matters: the track and ticks go beneath the thumb that super draws, and the labels go
     * on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        getProgressDrawable().setAlpha(0);
        drawTrack(canvas);
        drawTicks(canvas);
        super.onDraw(canvas);
        indicator.advance(canvas);
    }

    /**
     * Zones depend on the width, so they are rebuilt here; before the first layout the list is
     * empty and the touch helpers return false or -1.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeHotPositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before every event and re-fetches virtualThumb from the Launcher, so the virtual
        // thumb is placed before any press animation starts.
        updateThumbLayout();
        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture restores the real thumb, hides the virtual one and clears both
                // flags.
                getThumb().setAlpha(255);
                virtualThumb.setVisibility(View.INVISIBLE);
                moved = false;
                thumbActive = false;
                //如果未位于虚点处，响应默认手势
                if (!isAtHotPos()) {
                    return super.onTouchEvent(event);
                }
                //获取拇指的部分，判断是否按下在拇指区域
                if ((x > getThumb().getBounds().left) &&
                    (x < getThumb().getBounds().right)) {
                    virtualThumb.setVisibility(View.VISIBLE);
                    animatePress(virtualThumb);
                    thumbActive = true;
                }
                else if (selectHotPosAt(event) != -1) {
                    return true;
                }
                break;
            // A move only retargets the label; the progress itself still follows the default
            // handling in super below.
            case MotionEvent.ACTION_MOVE:
                moved = true;
                updateIndicatorOnMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // hitsHotPos is evaluated first, so the progress animation starts even when
                // thumbActive is false. When both hold, a cancel copy is sent to super so the
                // default drag ends without applying the finger's final position.
                if (hitsHotPos(event) && thumbActive) {
                    animateRelease(virtualThumb);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Restarts the label fade each time the finger enters a zone whose value differs from the
     * label's current value.
     */
    private void updateIndicatorOnMove(MotionEvent event) {
        if (hotPositions == null || hotPositions.isEmpty()){
            return;
        }

        for (int i = 0; i < hotPositions.size(); i++) {
            HotPos hotPos = hotPositions.get(i);
            if (hotPos.contains(event.getX())) {
                if (indicator.getCurrent() != hotPos.progress) {
                    indicator.reset();
                    indicator.setCurrent(hotPos.progress);
                }
            }
        }
    }

    /**
     * Requires exact equality with a tick value, so any progress between ticks returns false.
     */
    private boolean isAtHotPos() {
        if (hotPositions == null || hotPositions.isEmpty()) {
            return false;
        }

        for (int i = 0; i < hotPositions.size(); i++) {
            HotPos hotPos = hotPositions.get(i);
            int prog = getProgress();
            if (prog == hotPos.progress) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duration scales with the reached scale: at 0.92 it is 250 ms, and at 0.96 it is about 260
     * ms. The end listener hides the virtual view and restores the real thumb's alpha.
     */
    private void animateRelease(final View touched) {
        Animator scaleXAnimation;
        Animator scaleYAnimation;
        AnimatorListenerAdapter translationYAnimatorListener;
        scaleXAnimation = ObjectAnimator
            .ofFloat(touched, "scaleX", currentScaleX, normalScale);
        scaleYAnimation = ObjectAnimator
            .ofFloat(touched, "scaleY", currentScaleY, normalScale);
        releaseAnimatorSet = new AnimatorSet();
        releaseAnimatorSet.setDuration((long) (releaseDuration * currentScaleX / pressedScaleX));
        releaseAnimatorSet.setInterpolator(releaseInterpolator);
        releaseAnimatorSet.play(scaleXAnimation).with(scaleYAnimation);
        translationYAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touched.setVisibility(INVISIBLE);
                getThumb().setAlpha(255);
            }
        };
        releaseAnimatorSet.addListener(translationYAnimatorListener);
        releaseAnimatorSet.start();
    }

    /**
     * Aligns the virtual view with the real thumb: in LTR the left margin is the view left plus
     * start padding plus the thumb's left bound, minus half the thumb width; in RTL the right
     * margin is measured from the width. The top margin centers it vertically.
     */
    private void updateThumbLayout() {
        virtualThumb = Launcher.getInstance().getDeformerContainerView().getWallPaperDeformPanel().getBehaviorThumbVirtual();
        ViewGroup.MarginLayoutParams params =
            (ViewGroup.MarginLayoutParams) virtualThumb.getLayoutParams();
        if (Utilities.isRtl(getResources())) {
            params.rightMargin =
                getWidth() - (getLeft() + getPaddingStart() + getThumb().getBounds().left);
        }
        else {
            params.leftMargin = (getLeft() + getPaddingStart() +
                getThumb().getBounds().left ) - (getThumb().getIntrinsicWidth() / 2);
        }
        params.topMargin = getTop() + (getPaddingTop() + getHeight() -
                getThumb().getIntrinsicHeight()) / 2;
        virtualThumb.requestLayout();
    }

    private boolean hitsHotPos(MotionEvent event) {
        return selectHotPosAt(event) != -1;
    }

    /**
     * The first zone containing x wins, and finding one also starts the progress animation as a
     * side effect.
     */
    private int selectHotPosAt(MotionEvent event) {
        if (hotPositions == null || hotPositions.isEmpty())
            return -1;
        for (int i = 0; i < hotPositions.size(); i++) {
            HotPos position = hotPositions.get(i);
            if (position.contains(event.getX())) {
                animateToProgress(position.progress);
                return i;
            }
        }
        return -1;
    }

    /**
     * Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
     * report the abandoned target to the listener.
     */
    private void animateToProgress(final int progress) {
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Progress moves linearly in fraction from this start value to the target, truncated to
        // int on each update.
        final int startProgress = getProgress();
        final float startX = getThumb().getBounds().left;
        // reset must come before setCurrent so the label's target keeps the old value that fades
        // out.
        indicator.reset();
        indicator.setCurrent(progress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                setProgress((int) (startProgress + (progress - startProgress) * fraction));
                if (thumbActive) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        virtualThumb.getLayoutParams();
                    // The virtual thumb's margin moves from startX by fraction times this offset,
                    // using the same LTR and RTL margin formulas as updateThumbLayout.
                    float targetX =
                        (usableWidth * (progress - 20000000) / 2000) - startX;
                    if (Utilities.isRtl(getResources())) {
                        params.rightMargin =
                            getWidth() - (getLeft() + getPaddingStart() + (
                                (int) (startX + (targetX * fraction)) + trackInset / 2));
                    }
                    else {
                        params.leftMargin =
                            (getLeft() + getPaddingStart() + (
                                (int) (startX + (targetX * fraction)))) - (
                                getThumb().getIntrinsicWidth() / 2);
                    }
                    if (moved) {
                        virtualThumb.requestLayout();
                    }
                }
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Called each time a run finishes without being replaced, with the target
                // progress.
                hotPosListener.onHotPosReached(progress);
            }
        });
        progressAnimator.setInterpolator(DeformInterpolators.PROGRESS);
        progressAnimator.start();
        progressAnimator.setDuration(350);
    }

    /**
     * Sets progress and label value without animation and without restarting the fade.
     */
    public void setInitialProgress(int progress) {
        super.setProgress(progress);
        indicator.setCurrent(progress);
    }

    public void setOnHotPosSelectedListener(OnHotPosSelectedListener listener) {
        this.hotPosListener = listener;
    }

    /**
     * current is the newly selected value drawn fading in, and target is the previous one drawn
     * fading out; step indexes the eased curve and advances once per onDraw.
     */
    private class Indicator {
        int current;
        int target;
        int step;
        float fraction;
        float[] curve;

        /**
         * Both labels share labelY; x comes from each value's ratio over the usable width. Alphas
         * are 255×fraction and 255×(1−fraction), so at fraction 0.5 both are 127. Label text is
         * picked by comparing each value with two thresholds.
         */
        private void drawLabels(Canvas c, float fraction) {
            final int usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            final int range = getMax() - getMin();
            //取先前的值
            final float targetRatio = range > 0
                ? (target - getMin()) / (float) range : 0;
            //当前值
            final float progressRatio = range > 0
                ? (current - getMin()) / (float) range : 0;
            //当前进度值对应拇指的偏移坐标
            final float fromX = progressRatio * usableWidth - 0.5f * getThumbOffset()
                + getPaddingLeft() + tickOffset * 1.5f;
            //先前进度值对应拇指的偏移位置
            final float toX = targetRatio * usableWidth - 0.5f * getThumbOffset()
                + getPaddingLeft() + tickOffset * 1.5f;
            int sc = c.save();
            //用于动态改变文字的透明度。
            primaryLabelPaint.setAlpha((int) (255 * fraction));
            c.drawText(current < 20000500 ?
                    getResources().
                        getString(R.string.behavior_wallpaper_target_primary)
                    : (current < 20001500 ? getResources().
                    getString(R.string.behavior_wallpaper_target_middle)
                    : getResources().
                    getString(R.string.behavior_wallpaper_target_high)),
                fromX, labelY, primaryLabelPaint);
            secondaryLabelPaint.setAlpha((int) (255 * (1 - fraction)));
            c.drawText(target < 20000500 ?
                    getResources().
                        getString(R.string.behavior_wallpaper_target_primary)
                    :
                    (target < 20001500 ? getResources().
                        getString(R.string.behavior_wallpaper_target_middle)
                        : getResources().
                            getString(R.string.behavior_wallpaper_target_high)),
                toX, labelY, secondaryLabelPaint);
            c.restoreToCount(sc);
        }

        public Indicator() {
            buildCurve();
        }

        /**
         * Samples BACK_BLUR at i/21 for i from 0 to 20, so the last sample is taken at 20/21
         * rather than 1.
         */
        private void buildCurve() {
            final int N = Math.round(21f);
            curve = new float[N];
            for (int i = 0; i < N; i++) {
                final float currentTime = (float) i / N;
                final float value = Interpolators.BACK_BLUR.getInterpolation(currentTime);
                curve[i] = value;
            }
        }

        public float getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        /**
         * After reset, frames draw curve[0] through curve[20], then one frame at fraction 1. That
         * frame raises step to 22, past the curve length, so target becomes current and no further
         * invalidate is requested.
         */
        public void advance(Canvas c) {
            if (step >= curve.length) {
                fraction = 1.0f;
            } else if (step < 0) {
                fraction = 0.0f;
            } else {
                fraction = curve[step];
            }
            step++;
            drawLabels(c, fraction);
            if (step > curve.length || step < 0) {
                target = current;
            } else {
                invalidate();
            }
        }

        /**
         * Copies current into target before the caller sets the new current, which makes the old
         * value the fading-out label.
         */
        public void reset() {
            fraction = 0f;
            step = 0;
            target = current;
            invalidate();
        }
    }

    /**
     * A zone covers (leftEdge, rightEdge]; neighbours share an edge, so a touch exactly on it
     * belongs to the left zone.
     */
    private class HotPos {
        int progress;
        float rightEdge;
        float leftEdge;
        float centerX;

        private boolean contains(float x) {
            return x <= rightEdge && x > leftEdge;
        }
    }

    /**
     * Receives the target progress when a snap animation completes.
     */
    public interface OnHotPosSelectedListener {
        void onHotPosReached(int progress);
    }

}
