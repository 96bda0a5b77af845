/*
 * A seek bar that snaps between evenly spaced stops. It draws a label at each end of the track and
 * mirrors its thumb with an external view that carries the press and release scale animations.
 * onSizeChanged rebuilds the stop list. onTouchEvent either refuses input, when deforming is
 * unsupported, or moves the mirror view onto the thumb and then handles the event. A down press on
 * the thumb scales the mirror down. A tap elsewhere, or a release, animates progress to the
 * touched stop and tells the listener which half of the track that stop is in.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.android.launcher3.Utilities;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 形变按钮
 * 游标类似seekbar
 */
public class DeformButton extends AppCompatSeekBar {
    private String leftText;
    private String rightText;

    private float leftTextX;
    private float textY;
    private float textSpacing;

    private int textColor;
    private float textSize;

    /**
     * Scale factors applied to the mirror view when the thumb is pressed and released.
     */
    private static float normalScale = 1.0f;
    private static float pressedScaleX = 0.85f;
    private static float pressedScaleY = 0.85f;

    private List<Segment> segments;
    private AnimatorSet hideAnimatorSet;

    /**
     * Animation durations in milliseconds.
     */
    private static int showDuration = 250;
    private static int pressDuration = 200;

    private static PathInterpolator showInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private static PathInterpolator pressInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    /**
     * 动画时seekBar实际对应进度值（0~1）
     */
    private ValueAnimator progressAnimator;
    public final static PathInterpolator defaultInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    private TextPaint textPaint;

    /**
     * Read from attributes with a default of 2. computeSegments divides by segmentCount - 1, so
     * the value must be at least 2.
     */
    private int segmentCount;

    /**
     * Latest scale of the mirror view during a press, so the release animation can start from
     * wherever the press stopped.
     */
    private float currentScaleX;
    private float currentScaleY;
    private AnimatorSet pressAnimatorSet;

    /**
     * Drawable track length in pixels (width minus horizontal padding), set in computeSegments and
     * used to turn a progress value into an x offset.
     */
    private float trackWidth;

    /**
     * Resolved on every touch in updateFakeViewPosition and positioned over the thumb.
     */
    private View fakeView;

    /**
     * Set when a down event lands inside the thumb's bounds; it makes progress animation move the
     * mirror view and makes a release animate it back.
     */
    private boolean thumbPressed = false;

    private OnChangeListener changeListener;

    /**
     * Touch interface.
     */
    public interface OnChangeListener {
        /**
         * which is 0 when the chosen stop lies left of the track's centre and 1 otherwise; id is
         * this view's id.
         */
        void onSegmentSelected(int which, int id);
    }

    public DeformButton(Context context) {
        super(context);
    }

    public DeformButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute defaults: 2 stops, no labels, 30 px text, color 0, and zero offsets.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeformButton);
        segmentCount = typedArray.getInteger(R.styleable.DeformButton_deformSegmentCount, 2);
        leftText = typedArray.getString(R.styleable.DeformButton_deformLeftText);
        rightText = typedArray.getString(R.styleable.DeformButton_deformRightText);
        textY = typedArray.getDimension(R.styleable.DeformButton_deformTextY, 0.0f);
        leftTextX = typedArray.getDimension(R.styleable.DeformButton_deformLeftTextX, 0.0f);
        textSpacing = typedArray.getDimension(R.styleable.DeformButton_deformTextSpacing, 0.0f);
        textSize = typedArray.getDimension(R.styleable.DeformButton_deformTextSize, 30.0f);
        textColor = typedArray.getColor(R.styleable.DeformButton_deformTextColor, 0);
        typedArray.recycle();
        segments = new ArrayList<>();

        initPaint();

        // Caps the width of each label and sets the gap left of the right label at the view's
        // right edge.
        final Resources resources = context.getResources();
        if (resources != null) {
            rightTextMaxWidth = resources.getDimensionPixelOffset(R.dimen.deform_panel_icon_style_text_view_max_width);
            rightTextOffset = resources.getDimensionPixelOffset(R.dimen.deform_panel_icon_style_text_view_right_offset);
        }
    }

    private float rightTextMaxWidth;
    private float rightTextOffset;

    /**
     * Truncates the text with an end ellipsis to the smaller of its natural width and the cap. It
     * returns that text together with the width used, so a 180 px label with a 120 px cap is cut
     * to fit 120 px and reports 120. Null text gives an empty string and 0.
     */
    private Pair<String, Float> ellipsizeText(String text) {
        if (text != null) {
            float length = Math.min(textPaint.measureText(text), rightTextMaxWidth);
            CharSequence ellipsizeText = TextUtils.ellipsize(text, textPaint, length, TextUtils.TruncateAt.END);
            if (ellipsizeText != null) {
                return Pair.create(ellipsizeText.toString(), length);
            }
        }
        return Pair.create("", 0.f);
    }

    private void initPaint() {
        textPaint = new TextPaint(TextPaint.DITHER_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }


    /**
     * Moves progress from its current value toward end, in step with a 0→1 fraction. For example,
     * going from 0 to 100 at fraction 0.37 sets progress to 37 (truncated to int).
     */
    private void animateProgress(int end) {
        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        final int start = getProgress();
        final float startLeft = getThumb().getBounds().left;
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                setProgress((int) (start + (end - start) * fraction));
                if (thumbPressed) {
                    ViewGroup.MarginLayoutParams resetLp = (ViewGroup.MarginLayoutParams) fakeView.getLayoutParams();
                    // Treats end as a percentage of trackWidth and measures the move from the
                    // thumb's left edge captured at the start. The mirror view then follows the
                    // thumb, mirrored through rightMargin under RTL.
                    float distance = trackWidth * end / 100.0f - startLeft;
                    if (Utilities.isRtl(getResources())) {
                        resetLp.rightMargin = getWidth() - (getPaddingStart() + (int) (startLeft + distance * fraction) + getThumb().getIntrinsicWidth() / 2);
                    } else {
                        resetLp.leftMargin = getPaddingStart() + (int) (startLeft + distance * fraction) - getThumb().getIntrinsicWidth() / 2;
                    }
                    fakeView.requestLayout();
                }
            }
        });

        progressAnimator.setInterpolator(defaultInterpolator);
        progressAnimator.start();
        progressAnimator.setDuration(400);
    }

    /**
     * The left label is drawn at a fixed x. The right label is right-aligned by subtracting its
     * reported width and the offset from the view width, and both labels share one baseline y.
     */
    private void drawTexts(Canvas canvas) {
        int save = canvas.save();

        //draw left Text
        Pair<String, Float> ellipsizePair = ellipsizeText(leftText);
        canvas.drawText(ellipsizePair.first, leftTextX, textY, textPaint);

        //draw right text
        ellipsizePair = ellipsizeText(rightText);
        float right = getWidth() - ellipsizePair.second - rightTextOffset;
        canvas.drawText(ellipsizePair.first, right, textY, textPaint);

        canvas.restoreToCount(save);
    }


    /**
     * Cancels any press still running, so a fresh press always starts from normalScale.
     */
    private void animatePress(final View view) {
        if (pressAnimatorSet != null) {
            pressAnimatorSet.cancel();
        }
        if (fakeView.getVisibility() == VISIBLE) {
            // Hides the real thumb while the mirror view is showing, so only the scaled copy is
            // visible.
            getThumb().setAlpha(0);
        }

        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{normalScale, pressedScaleX});
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{normalScale, pressedScaleY});
        pressAnimatorSet = new AnimatorSet();
        pressAnimatorSet.setDuration(pressDuration);
        pressAnimatorSet.setInterpolator(pressInterpolator);
        pressAnimatorSet.playTogether(scaleAnimatorX, scaleAnimatorY);
        // Scales are recorded on each frame so that animateRelease can start from them even if the
        // press is released before it finishes.
        scaleAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                currentScaleX = (float) animator.getAnimatedValue();
            }
        });
        scaleAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                currentScaleY = (float) animator.getAnimatedValue();
            }
        });
        pressAnimatorSet.start();
    }

    /**
     * Picks the first stop whose open range contains the touch x, reports its half to the
     * listener, and animates progress to that stop. It expects setOnChangeListener to have been
     * called first.
     */
    private boolean handleSegmentTouch(MotionEvent event) {
        if (segments == null || segments.isEmpty()) {
            return false;
        }

        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (segment.contains(event.getX())) {
                // Integer halving of the track width, offset by the left padding, gives the
                // track's centre in view coordinates.
                float progressBarCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
                if (segment.centerX < progressBarCenter) {
                    changeListener.onSegmentSelected(0, getId());
                } else {
                    changeListener.onSegmentSelected(1, getId());
                }

                animateProgress(segment.progress);
                return true;
            }
        }

        return false;
    }

    /**
     * 计算出各停留点progress对应的x坐标及其触摸范围
     */
    private void computeSegments() {
        segments.clear();
        int progressStaySpace = getMax() - getMin();
        trackWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < segmentCount; i++) {
            Segment segment = new Segment();
            segment.progress = getMin() + (progressStaySpace / (segmentCount - 1)) * i;
            segment.centerX = trackWidth * i / (segmentCount - 1) + getPaddingLeft();
            segment.rightBound = segment.centerX + (trackWidth / ((segmentCount - 1) * 2));
            segment.leftBound = segment.centerX - (trackWidth / ((segmentCount - 1) * 2));
            //左边区域最大，直接捕获
            if (i == 0) {
                // The outer stops extend far past the view, so a touch beyond either end still
                // snaps to the nearest end stop.
                segment.leftBound = -10000;//auto process
            }
            //右边区域最大，直接捕获
            if (i == segmentCount - 1) {
                segment.rightBound = 10000;//auto process
            }
            segments.add(segment);
        }
    }

    /**
     * Scales the mirror view back to normal. The duration is scaled by how far the press got: at
     * 0.85 it takes the full 250 ms, and at 0.92 it takes about 270 ms. At the end the mirror is
     * hidden and the real thumb is shown again.
     */
    private void animateRelease(final View view) {
        /**
         * 松开停留在选中部分
         */
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{currentScaleX, normalScale});
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{currentScaleY, normalScale});

        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setDuration((long) (showDuration * currentScaleX / pressedScaleX));
        hideAnimatorSet.setInterpolator(showInterpolator);
        hideAnimatorSet.play(scaleAnimatorX).with(scaleAnimatorY);
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(INVISIBLE);
                getThumb().setAlpha(255);
            }
        });
        hideAnimatorSet.start();
    }

    /**
     * View.findViewById matches this view itself, so the id chooses which mirror view belongs to
     * this button. Any other id keeps the previous fakeView. The margins then centre the mirror
     * over the thumb's current bounds, horizontally and vertically.
     */
    private void updateFakeViewPosition() {
        if (this == findViewById(R.id.double_desktop_icon_style)) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getDeformerContainerView() != null &&
                    Launcher.getInstance().getDeformerContainerView().getIconStyleDeformPanel() != null) {
                fakeView = Launcher.getInstance().getDeformerContainerView().getIconStyleDeformPanel().getOrangeFakeView();
            }
        } else if (this == findViewById(R.id.double_desktop_icon_background)) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getDeformerContainerView() != null &&
                    Launcher.getInstance().getDeformerContainerView().getIconStyleDeformPanel() != null) {
                fakeView = Launcher.getInstance().getDeformerContainerView().getIconStyleDeformPanel().getBlueFakeView();
            }
        }
        ViewGroup.MarginLayoutParams resetLp = (ViewGroup.MarginLayoutParams) fakeView.getLayoutParams();

        if (Utilities.isRtl(getResources())) {
            resetLp.rightMargin = getWidth() - (getPaddingStart() + getThumb().getBounds().left + getThumb().getIntrinsicWidth() / 2);
        } else {
            resetLp.leftMargin = getPaddingStart() + getThumb().getBounds().left - getThumb().getIntrinsicWidth() / 2;
        }

        resetLp.topMargin = getTop() + (getPaddingTop() + getHeight() - getThumb().getIntrinsicHeight()) / 2;
        fakeView.requestLayout();
    }

    /**
     * 判断当前进度是否停留在某个停留点上
     */
    private boolean isProgressOnSegment() {
        if (segments != null && !segments.isEmpty()) {
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                if (getProgress() == segment.progress) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an unchanged pair, including nulls, skips the
     * redraw.
     */
    public void setTexts(String left, String right) {
        if (TextUtils.equals(this.leftText, left) && TextUtils.equals(this.rightText, right)) {
            return;
        }
        this.leftText = left;
        this.rightText = right;
        invalidate();
    }

    /**
     * Any progress above the minimum counts as the second style, including values between stops.
     */
    public int getIconStyleValue() {
        if (getProgress() == getMin()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawTexts(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Stop positions depend on width and padding, so they are rebuilt after every size change.
        computeSegments();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debugIf("Launcher.DeformButton", Logger.DEBUG, "onTouchEvent action= " + ev.getAction());
        final boolean supportMoreGames = LauncherEnvironmentManager.getInstance().isDeformSupported();
        // When deforming is unsupported, every event is consumed without moving the bar; only the
        // final up event opens the close dialog.
        if (!supportMoreGames) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (Launcher.getInstance() != null) {
                    Launcher launcher = Launcher.getInstance();
                    DeformerContainerView deformerContainerView = launcher.getDeformerContainerView();
                    if (deformerContainerView != null) {
                        deformerContainerView.showStyleCloseDialog("pref_deform_icon_style");
                    }
                }
            }
            return true;
        }
        updateFakeViewPosition();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isProgressOnSegment()) {
                    //not on a segment: default seek bar handling
                    return super.onTouchEvent(ev);
                }
                float x = ev.getX();
                // Each down event starts from the plain thumb, clearing any mirror state left by
                // an earlier press.
                getThumb().setAlpha(255);
                fakeView.setVisibility(INVISIBLE);
                //touch in the Circle
                if (x > getThumb().getBounds().left && x < getThumb().getBounds().right) {
                    thumbPressed = true;
                    fakeView.setVisibility(VISIBLE);
                    animatePress(fakeView);
                    break;
                } else {//outside touch just set the value
                    if (handleSegmentTouch(ev)) {
                        return true;
                    }
                }
                break;
            // Moves are not handled here and go straight to the default seek bar handling below.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The stop under the finger is applied and reported even when the thumb was not
                // pressed. Only a press that began on the thumb also animates the release and
                // skips the superclass.
                if (handleSegmentTouch(ev) && thumbPressed) {
                    //unHover the circle
                    animateRelease(fakeView);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * A stop on the track: its progress value, its x centre, and a touch range that excludes both
     * bounds.
     */
    private class Segment {
        float rightBound;
        float leftBound;
        int progress;
        float centerX;

        //check if an x position is in this segment
        private boolean contains(float x) {
            return x < rightBound && x > leftBound;
        }
    }
}
