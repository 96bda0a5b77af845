/*
 * A seek bar that snaps to a fixed number of evenly spaced hot positions, drawing its own track,
 * tick marks and numeric labels that cross-fade from the old value to the new. onSizeChanged
 * splits the content width into one touch zone per hot position. Each touch event first aligns an
 * external thumb view, fetched through Launcher, with the drawn thumb. On lift, the zone under the
 * finger is reported through onHotPosSelected and progress animates to it, with onHotPosReached
 * fired at the end. A press on the thumb shows and shrinks that external view, and the release
 * animation restores it.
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

public class SignSeekBar extends AppCompatSeekBar {
    private Paint startLabelPaint;
    private Paint endLabelPaint;
    private Paint trackPaint;

    /**
     * pressed is set only when a down lands on the thumb while progress sits on a hot position. It
     * decides whether lift plays the release animation and sends a synthetic cancel, and whether
     * thumbView follows the snap animation; moved marks any ACTION_MOVE since that down.
     */
    private boolean pressed = false;
    private boolean moved = false;

    private float signPaddingTop;
    private Drawable markDrawable;
    /**
     * Number of tick marks and of hot positions alike; initHotPositions divides by markLevel - 1,
     * so it must be at least 2.
     */
    private int markLevel;
    private float markPaddingTop;
    private float textSize;
    private int textColor;
    private int trackHeight;
    private int trackBarWidth;
    private int trackInset;
    /**
     * Rebuilt on each size change and empty before the first one; the touch helpers treat an empty
     * list as no hot position.
     */
    private List<HotPosition> hotPositions;
    private float markWidth;
    /**
     * Written by drawMarks on each draw and read by animateProgressTo, so it is 0 until the view
     * has drawn once.
     */
    private float contentWidth;
    private LabelAnimator labelAnimator;
    private ValueAnimator progressAnimator;

    private Drawable trackDrawable;
    /**
     * Reassigned on every touch event by updateThumbPosition; while pressed it is shown in place
     * of the drawn thumb.
     */
    private View thumbView;

    private AnimatorSet pressSet;
    private AnimatorSet restoreSet;

    /**
     * Last scale reached by the press animation, so animateRelease starts from there instead of
     * jumping.
     */
    private float scaleXValue;
    private float scaleYValue;

    private HotPosListener hotPosListener;

    /**
     * Press shrinks thumbView from 1 to 0.92 on both axes in 200 ms; release grows it back over a
     * base of 250 ms on the same curve.
     */
    private static int scaleDuration = 200;
    private static float baseScale = 1f;
    private static float pressScaleX = 0.92f;
    private static float pressScaleY = 0.92f;
    private static int restoreDuration = 250;
    private static PathInterpolator restoreInterpolator = new PathInterpolator(0.25f, 0.45f, .3f,
            1f);
    private static PathInterpolator pressInterpolator = new PathInterpolator(0.25f, 0.45f, .3f,
            1f);

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Missing attributes fall back to label size 30, colour 0, four marks and zero paddings.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SignSeekBar);
        signPaddingTop = ta.getDimension(R.styleable.SignSeekBar_signLabelPaddingTop, 0f);
        textSize = ta.getDimension(R.styleable.SignSeekBar_signLabelTextSize, 30f);
        textColor = ta.getColor(R.styleable.SignSeekBar_signLabelColor, 0);
        markDrawable = ta.getDrawable(R.styleable.SignSeekBar_signTickDrawable);
        markLevel = ta.getInteger(R.styleable.SignSeekBar_signTickCount, 4);
        markPaddingTop = ta.getDimension(R.styleable.SignSeekBar_signTickPaddingTop, 0f);
        trackDrawable = ta.getDrawable(R.styleable.SignSeekBar_signTrackDrawable);
        ta.recycle();

        trackHeight = getResources().getDimensionPixelOffset(R.dimen.deformer_seek_track_height);
        trackBarWidth = getResources().getDimensionPixelOffset(R.dimen.deformer_seek_track_width);
        trackInset = getResources().getDimensionPixelOffset(R.dimen.deformer_seek_track);
        hotPositions = new ArrayList<>();
        // The mark width is used later to centre the marks; without a mark drawable none are drawn.
        markWidth = markDrawable == null ? 0 : markDrawable.getIntrinsicWidth();
        initPaints();
        labelAnimator = new LabelAnimator();
    }

    public Drawable getMarkDrawable() {
        return markDrawable;
    }

    public int getMarkLevel() {
        return markLevel;
    }

    public float getMarkPaddingTop() {
        return markPaddingTop;
    }

    public float getSignPaddingTop() {
        return signPaddingTop;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //底色置为透明
        getProgressDrawable().setAlpha(0);
        // Order matters: track first, marks over it, then super draws the thumb above both, and
        // the labels last on top.
        drawTrack(canvas);
        drawMarks(canvas);
        super.onDraw(canvas);
        labelAnimator.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zone bounds depend on the content width, so they are recomputed whenever the size
        // changes.
        initHotPositions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before every event, so thumbView is set for the branches below.
        updateThumbPosition();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float touchX = event.getX();

                getThumb().setAlpha(255);
                thumbView.setVisibility(View.INVISIBLE);
                moved = false;
                pressed = false;
                // Custom handling applies only when progress equals a hot position exactly;
                // mid-way through a snap animation the base SeekBar takes the down.
                if (!isProgressAtHotPos()) {
                    return super.onTouchEvent(event);
                }

                // A down within the thumb's horizontal bounds swaps the drawn thumb for the
                // shrinking thumbView and still lets super start a drag.
                if (touchX > getThumb().getBounds().left &&
                        touchX < getThumb().getBounds().right) {
                    thumbView.setVisibility(View.VISIBLE);
                    animatePress(thumbView);
                    pressed = true;
                } else if (findHotPosIndex(event) != -1) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;

                // Dragging only retargets the labels; progress follows the base SeekBar until
                // lift.
                updateHotPosOnMove(event);
                break;
            case MotionEvent.ACTION_UP:// fall down to cancel
            case MotionEvent.ACTION_CANCEL:
                // The listener is called directly here, so setOnHotPosSelectedListener must be
                // called before any lift inside a zone.
                if (handleHotPosClick(event)) {
                    if (pressed) {
                        animateRelease(thumbView);
                        // After a thumb drag, super gets a copy turned into CANCEL instead of the
                        // UP, so the base class ends its drag without using the lift's x and
                        // leaves progress to the snap animation.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets progress and the label value directly, with no snap animation and no listener callback.
     */
    public void setInitialProgress(int progress) {
        super.setProgress(progress);
        labelAnimator.setCurrentValue(progress);
    }

    /**
     * Example: min 0, max 300, 4 marks, 600 px content, left padding 20 gives progress
     * 0/100/200/300, centres 20/220/420/620 and half-width 100, so the zones are (-10000,120],
     * (120,320], (320,520] and (520,10000].
     */
    private void initHotPositions() {
        hotPositions.clear();
        final int range = getMax() - getMin();
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < markLevel; i++) {
            HotPosition hotPos = new HotPosition();
            // Division happens before multiplying, so if range is not a multiple of markLevel - 1
            // the last position falls short of max; range 100 with 4 marks gives 0, 33, 66, 99.
            hotPos.progress = getMin() + range / (markLevel - 1) * i;

            // 以控件中间为轴心，每个提示点左右扩展同等距离作为触屏反馈的距离
            hotPos.center = width * i / (markLevel - 1) + getPaddingLeft();
            hotPos.rightBound = hotPos.center + width / ((markLevel - 1) * 2);
            hotPos.leftBound = hotPos.center - width / ((markLevel - 1) * 2);

            // 左右界限防抖
            if (i == 0) {
                // The outer zones stretch far past the view, so touches beyond either end still
                // map to the first or last position.
                hotPos.leftBound = -10000;
            }
            if (i == markLevel - 1) {
                hotPos.rightBound = 10000;
            }
            hotPositions.add(hotPos);
        }
    }

    /**
     * set mark drawable
     */
    public void setMarkDrawable(Drawable markDrawable) {
        this.markDrawable = markDrawable;
    }

    /**
     * set mark level
     */
    public void setMarkLevel(int markLevel) {
        this.markLevel = markLevel;
    }

    /**
     * set mark padding top
     */
    public void setMarkPaddingTop(float markPaddingTop) {
        this.markPaddingTop = markPaddingTop;
    }

    /**
     * 设置热点位置的监听器
     */
    public void setOnHotPosSelectedListener(HotPosListener l) {
        this.hotPosListener = l;
    }

    public void setSignPaddingTop(float signPaddingTop) {
        this.signPaddingTop = signPaddingTop;
    }


    public interface HotPosListener {
        void onHotPosSelected(int hotPosIndex);

        void onHotPosReached(int progress);

    }

    /**
     * Each mark's x is its hot position's share of min..max times the content width. For example,
     * min 4000, max 10000 and progress 7000 on 600 px give markX 300, and the translate by half
     * the mark width centres the drawable there.
     */
    private void drawMarks(Canvas canvas) {
        int range = getMax() - getMin();
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (markDrawable != null) {
            for (int i = 0; i < hotPositions.size(); i++) {
                HotPosition hotPos = hotPositions.get(i);
                int saveCount = canvas.save();

                float percent = range > 0 ? ((float) (hotPos.progress - getMin())) /
                        ((float) (range)) : 0.0F;
                float markX = contentWidth * percent;
                float markY = markPaddingTop;

                float markRight = markX + markDrawable.getIntrinsicWidth();
                float markBottom = markY + markDrawable.getIntrinsicHeight();

                canvas.translate(getPaddingLeft() - markWidth / 2, getPaddingTop());
                markDrawable.setBounds((int) markX, (int) markY, (int) markRight, (int) markBottom);
                markDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }


    /**
     * Horizontal bounds come from getLeft(), the view's offset in its parent, shifted by
     * trackInset and spanning trackBarWidth rather than the view width. Vertically the track is
     * centred, then raised by trackInset.
     */
    private void drawTrack(Canvas canvas) {
        if (trackDrawable == null) {
            return;
        }
        final int center = getHeight() / 2;
        final int trackTop = center - trackHeight / 2 - trackInset;
        canvas.save();
        canvas.translate(0.0F, getPaddingTop());
        trackDrawable.setBounds(getLeft() - trackInset, trackTop, getLeft()
                + trackBarWidth - trackInset, trackTop + trackHeight);
        trackDrawable.draw(canvas);
        canvas.restore();
    }

    private void initPaints() {
        startLabelPaint = new Paint(Paint.DITHER_FLAG);
        startLabelPaint.setAntiAlias(true);
        startLabelPaint.setTextSize(textSize);
        startLabelPaint.setColor(textColor);

        endLabelPaint = new Paint(Paint.DITHER_FLAG);
        endLabelPaint.setAntiAlias(true);
        endLabelPaint.setTextSize(textSize);
        endLabelPaint.setColor(textColor);

        trackPaint = new Paint(Paint.DITHER_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setTextSize(textSize);
        trackPaint.setColor(textColor);
    }

    private void animatePress(final View view) {
        // Cancelling a running press keeps two sets from driving the same scale properties.
        if (pressSet != null) {
            pressSet.cancel();
        }
        // Hiding the drawn thumb while thumbView is visible keeps only one thumb on screen.
        if (thumbView.getVisibility() == View.VISIBLE) {
            getThumb().setAlpha(0);
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", baseScale, pressScaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", baseScale, pressScaleY);

        pressSet = new AnimatorSet();
        pressSet.setDuration(scaleDuration);
        pressSet.setInterpolator(pressInterpolator);
        pressSet.playTogether(scaleX, scaleY);
        // These listeners record the live scale so a release can start from wherever the press
        // reached.
        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleXValue = (Float)animation.getAnimatedValue();
            }
        });
        scaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleYValue = (Float)animation.getAnimatedValue();
            }
        });

        pressSet.start();
    }

    private void animateRelease(final View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scaleXValue, baseScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleYValue, baseScale);
        restoreSet = new AnimatorSet();
        // The duration scales with the press depth: at full press, 0.92, it is 250 ms; at 0.96 it
        // is about 261 ms.
        restoreSet.setDuration((long)(restoreDuration * scaleXValue / pressScaleX));
        restoreSet.setInterpolator(restoreInterpolator);
        restoreSet.play(scaleX).with(scaleY);
        restoreSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // thumbView is hidden and the drawn thumb restored only once the release finishes,
                // so there is no gap with neither shown.
                view.setVisibility(View.INVISIBLE);
                getThumb().setAlpha(255);
            }
        });

        restoreSet.start();
    }

    /**
     * Returns true when the event's x lies in a zone; through findHotPosIndex this also starts the
     * snap animation.
     */
    private boolean handleHotPosClick(MotionEvent event) {
        int userSelectIndex = findHotPosIndex(event);
        if (userSelectIndex == -1) {
            return false;
        }

        this.hotPosListener.onHotPosSelected(userSelectIndex);
        return true;
    }

    /**
     * 寻找是否符合有效的点击热点位置
     * @param event event
     * @return 无法找到则返回-1
     */
    private int findHotPosIndex(MotionEvent event) {
        if (hotPositions == null || hotPositions.isEmpty()) {
            return -1;
        }

        // The first matching zone wins. Besides returning its index, this starts the snap
        // animation, so every caller also moves progress.
        for (int i = 0; i < hotPositions.size(); i++) {
            HotPosition hotPos = hotPositions.get(i);
            if (hotPos.contains(event.getX())) {
                animateProgressTo(hotPos.progress);
                return i;
            }
        }
        return -1;
    }

    /**
     * 拖动到热点位置后确定生效并有动画
     * @param targetProgress 当前拖动到的热点进度
     */
    private void animateProgressTo(final int targetProgress) {
        // Removing listeners before cancelling stops the superseded animation from reporting its
        // old target through onHotPosReached.
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        final int startProgress = getProgress();
        final float startLeft  = getThumb().getBounds().left;
        // reset moves the old label value to lastValue and restarts the frames, so the labels
        // cross-fade from old to target.
        labelAnimator.reset();
        labelAnimator.setCurrentValue(targetProgress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = animation.getAnimatedFraction();
                // Linear blend on the interpolated fraction: from 4000 to 8000 at fraction 0.5
                // gives 6000.
                setProgress((int)(startProgress + (targetProgress - startProgress) * fraction));

                if (pressed) {
                    final ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams)thumbView.getLayoutParams();
                    // end position of the thumb for a progress between 4000 and 10000
                    float delta = contentWidth * (targetProgress - 4000) / 6000.0F - startLeft;
                    // In RTL the right margin is measured from the parent's right side, mirroring
                    // updateThumbPosition.
                    if (Utilities.isRtl(getResources())) {
                        lp.rightMargin = getWidth() - getLeft()
                                        - getPaddingStart()
                                        - (int)(startLeft + delta * fraction)
                                        - trackInset / 2;
                    } else {
                        lp.leftMargin = getLeft() + getPaddingStart()
                                + (int)(startLeft + delta * fraction)
                                - getThumb().getIntrinsicWidth() / 2;
                    }
                    // Layout is requested only after a drag; a plain tap on the thumb leaves
                    // thumbView where it is.
                    if (moved) {
                        thumbView.requestLayout();
                    }
                }
            }
        });

        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hotPosListener.onHotPosReached(targetProgress);
            }
        });
        progressAnimator.setInterpolator(DeformInterpolators.progressInterpolator);
        progressAnimator.start();
        progressAnimator.setDuration(350);
    }

    //根据当前的touch事件实时更新手感板的位置
    private void updateThumbPosition() {
        // Fetched through the Launcher singleton each time, and its layout params must be
        // MarginLayoutParams for the cast.
        thumbView = Launcher.getInstance().getDeformerContainerView().getWallPaperDeformPanel()
                .getBehaviorThumb();

        final ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams)thumbView.getLayoutParams();
        if (Utilities.isRtl(getResources())) {
            lp.rightMargin = getWidth() - getLeft()
                    - getPaddingStart() - getThumb().getBounds().left
                    - trackInset / 2;
        } else {
            lp.leftMargin = getLeft() + getPaddingStart() + getThumb().getBounds().left
                    - getThumb().getIntrinsicWidth() / 2;
        }
        // Centres thumbView vertically on the bar: the bar's top plus half of the padding and
        // height left after the thumb's intrinsic height.
        lp.topMargin = getTop() + (getPaddingTop() + getHeight()
                - getThumb().getIntrinsicHeight()) / 2;
        thumbView.requestLayout();
    }

    /**
     * While dragging, only the label target changes, and the cross-fade restarts only when the
     * zone under the finger holds a different progress.
     */
    private void updateHotPosOnMove(MotionEvent event) {
        if (hotPositions == null || hotPositions.isEmpty()) {
            return;
        }

        for (int i = 0; i < hotPositions.size(); i++) {
            final HotPosition hotPos = hotPositions.get(i);
            if (hotPos.contains(event.getX())) {
                if (labelAnimator.getCurrentValue() != hotPos.progress) {
                    labelAnimator.reset();
                    labelAnimator.setCurrentValue(hotPos.progress);
                }
            }
        }
    }

    /**
     * Compares exactly, so any intermediate progress from a running snap counts as not at a hot
     * position.
     */
    private boolean isProgressAtHotPos() {
        if (hotPositions == null || hotPositions.isEmpty()) {
            return false;
        }

        for (int i = 0; i < hotPositions.size(); i++) {
            HotPosition hotPos = hotPositions.get(i);
            if (getProgress() == hotPos.progress) {
                return true;
            }
        }
        return false;
    }

    /**
     * One touch zone: progress to snap to, centre x, and an x range that is open on the left and
     * closed on the right.
     */
    private class HotPosition {
        float center;
        float leftBound;
        float rightBound;
        int progress;

        private boolean contains(float x) {
            // A touch exactly on a shared boundary belongs to the left zone.
            return x <= rightBound && x > leftBound;
        }
    }

    /**
     * A frame-stepped cross-fade that advances one curve sample per onDraw rather than by elapsed
     * time.
     */
    private class LabelAnimator {
        float[] curve;

        /**
         * Curve value
         */
        float curveValue;

        int currentValue;
        int lastValue;

        /**
         * Current frame
         */
        int frame;

        public LabelAnimator() {
            initCurve();
        }

        /**
         * factor is the new label's alpha; the previous label fades with 1 - factor at its own
         * progress position.
         */
        private void drawLabels(Canvas canvas, float factor) {

            int range = getWidth() - getPaddingLeft() - getPaddingRight();
            int thumbWidth = getThumbOffset();

            final int maxValue = getMax();
            final int minValue = getMin();
            final int current = currentValue;
            final int last = lastValue;

            int split = maxValue - minValue;
            float startRatio = 0.0f;
            float endRatio = 0.0f;
            if (split > 0) {
                startRatio = (float) (current - minValue) / (float) (split);
                endRatio = (float) (last - minValue) / (float) (split);
            }

            // Both labels sit at their value's share of the content width, shifted left by half
            // the thumb offset.
            float startPosX = startRatio * range - thumbWidth / 2 + getPaddingLeft();
            float endPosX = endRatio * range - thumbWidth / 2 + getPaddingLeft();

            int saveCount = canvas.save();
            int startAlpha = (int) (factor * 255.0f);
            startLabelPaint.setAlpha(startAlpha);

            // signPaddingTop is the text baseline measured from the top of the view.
            canvas.drawText(String.valueOf(current), startPosX, signPaddingTop, startLabelPaint);
            int endAlpha = (int) ((1.0f - factor) * 255.0f);
            endLabelPaint.setAlpha(endAlpha);
            canvas.drawText(String.valueOf(last), endPosX, signPaddingTop, endLabelPaint);
            canvas.restoreToCount(saveCount);
        }

        private void initCurve() {
            // 21 samples of the interpolator at x = i/21, covering 0 up to 20/21.
            float duration = 21f;
            int times = Math.round(duration);
            curve = new float[times];
            // Fill base on interpolator
            for (int i = 0; i < times; i++) {
                float x = (float) i / times;
                float y = Interpolators.BACK_BLUR.getInterpolation(x);
                curve[i] = y;
            }
        }

        public float getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(int currentValue) {
            this.currentValue = currentValue;
        }

        /**
         * Frames 0 to 20 read the curve. Frame 21 forces 1.0, after which frame becomes 22,
         * invalidation stops and lastValue catches up, so the labels show one value.
         */
        public void draw(Canvas canvas) {
            if (frame >= curve.length) {
                curveValue = 1.0f;
            } else if (frame < 0) {
                curveValue = 0.0f;
            } else {
                curveValue = curve[frame];
            }

            ++frame;
            drawLabels(canvas, curveValue);
            if (frame <= curve.length && frame >= 0) {
                invalidate();
            } else {
                lastValue = currentValue;
            }
        }

        /**
         * Restarts the fade with the current value as the outgoing label; callers then set the new
         * value.
         */
        public void reset() {
            curveValue = 0.0f;
            frame = 0;
            lastValue = currentValue;
            invalidate();
        }
    }
}
