/*
 * Draws a single-line task label itself. A private TextPaint at weight 750 measures and ellipsizes
 * the text, and an arrow drawable is placed just after the text (before it in RTL) and rotated by
 * an animated progress. The text gets the width left after the arrow and its padding, capped at
 * its own measured width, and the widths from the last draw are exposed through getters. Spanned
 * text is drawn by TextView, and only the arrow is drawn here. Size and configuration changes must
 * keep the private paint and its cached font height in step.
 */
package com.android.quickstep.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.R;

import java.lang.reflect.Method;

public class TaskLabelView extends TextView {

    private static final String TAG = "TaskLabelView";
    private TextPaint mTextPaint;
    private int mDrawablePadding;
    /**
     * Ascent is negative, so this sum is usually negative, e.g. -30 + 8 = -22.
     */
    private float mFontHeight;
    private boolean mIsRtl;

    private Drawable mArrowDrawable = getResources().getDrawable(R.drawable.icon_recents_arrow_down);

    /**
     * Width set by updateAvailWidth; 0 means onDraw uses the view's own width.
     */
    private float mScaleAvailWidth;

    private boolean mIsHideArrow;
    private Animator mArrowAnimator;
    /**
     * At 0 the arrow is drawn unrotated; at 1 it is turned 180 degrees.
     */
    private float mArrowRotationProgress;
    private float mDrawableWidth;
    private float mTextWidth;

    public TaskLabelView(Context context) {
        this(context, null);
    }

    public TaskLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawablePadding = RecentsUtils.dpToPx(context, 6.0f);
        mIsRtl = RecentsUtils.isRtl(context);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFontVariationSettings("'wght' 750");
        // The color is read only here, so later text color changes do not reach mTextPaint.
        mTextPaint.setColor(getCurrentTextColor());
        resizePaint(getTextSize());
    }

    private void resizePaint(float textSize) {
        mTextPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mFontHeight = fontMetrics.ascent + fontMetrics.descent;
    }

    /**
     * The animation starts from the current progress, so a reversal mid-animation continues from
     * the current angle; expanding takes 300 ms and collapsing 250 ms.
     */
    public void animArrow(boolean expand) {
        if (mArrowAnimator != null && mArrowAnimator.isRunning()) {
            // Cancel runs the old animator's end callback, which nulls mArrowAnimator; the new
            // animator is assigned afterwards so that reset cannot clear it.
            mArrowAnimator.cancel();
        }
        float end = expand ? 1 : 0;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mArrowRotationProgress, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mArrowRotationProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mArrowAnimator = null;
            }
        });
        valueAnimator.setDuration(expand ? 300 : 250);
        mArrowAnimator = valueAnimator;
        mArrowAnimator.start();
    }

    public int getDrawablePadding() {
        return mDrawablePadding;
    }

    /**
     * These values come from the most recent onDraw with non-empty text and are 0 before the first
     * such draw.
     */
    public float getDrawableWidth() {
        return mDrawableWidth;
    }

    public float getTextWidth() {
        return mTextWidth;
    }

    public void hideArrow(boolean hideArrow) {
        mIsHideArrow = hideArrow;
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Calls Paint's non-public updatePaint on mTextPaint through reflection and then
            // re-reads the metrics; on any failure the error is logged and the old mFontHeight
            // stays.
            Method updatePaintMethod = Paint.class.getDeclaredMethod("updatePaint");
            updatePaintMethod.setAccessible(true);
            updatePaintMethod.invoke(mTextPaint);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mFontHeight = fontMetrics.ascent + fontMetrics.descent;
        } catch (Exception e) {
            LogUtils.e(TAG, "updatePaint exception: " + e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = mTextPaint;
        CharSequence content = getText();
        if (!TextUtils.isEmpty(content)) {
            boolean isSpannableString = false;
            if (content instanceof SpannedString) {
                isSpannableString = true;
                // Spanned text switches the padding to 8dp, and nothing here sets it back, so
                // getDrawablePadding then reports 8dp.
                mDrawablePadding = RecentsUtils.dpToPx(getContext(), 8.0f);
            }
            float desiredWidth = textPaint.measureText(content.toString());
            float availWidth = mScaleAvailWidth == 0 ? getWidth() : mScaleAvailWidth;
            int availHeight = getHeight();
            int drawableWidth = this.mArrowDrawable.getIntrinsicWidth();
            int drawableHeight = this.mArrowDrawable.getIntrinsicHeight();
            if (mIsHideArrow) {
                drawableWidth = 0;
                drawableHeight = 0;
            }
            // With width 300, arrow 24 and padding 6, 270 remains: a 200px text keeps 200, and a
            // 350px one is cut to 270 and ellipsized at the end. When the arrow is hidden, only
            // the padding is subtracted.
            float actualWidth = Math.min(availWidth - drawableWidth - this.mDrawablePadding, desiredWidth);
            mTextWidth = actualWidth;
            mDrawableWidth = drawableWidth;
            content = TextUtils.ellipsize(content, textPaint, actualWidth, TextUtils.TruncateAt.END);
            float drawX = 0;
            if (mIsRtl) {
                // RTL right-aligns against the full view width, e.g. 300 - 200 = 100, even when
                // mScaleAvailWidth is set.
                drawX = getWidth() - actualWidth;
            }
            // This is the baseline: with height 60 and mFontHeight -22, drawY is 41, so the glyphs
            // span 11 to 49 and are centred.
            float drawY = (availHeight - mFontHeight) * 0.5f;
            if (!isSpannableString) {
                canvas.drawText(content, 0, content.length(), drawX, drawY, this.mTextPaint);
            } else {
                // TextView draws the spans itself, while the arrow still follows the width
                // measured with mTextPaint.
                super.onDraw(canvas);
            }
            this.mArrowDrawable.setBounds(0, 0, drawableWidth, drawableHeight);

            canvas.save();
            // In LTR the arrow sits at 200 + 6 = 206; in RTL at 300 - 200 - 24 - 6 = 70, left of
            // the text.
            float arrowX = actualWidth + this.mDrawablePadding;
            if (mIsRtl) {
                arrowX = getWidth() - actualWidth - drawableWidth - this.mDrawablePadding;
            }
            float arrowY = (availHeight - drawableHeight) * 0.5f;
            canvas.translate(arrowX, arrowY);
            // The bounds start at 0,0, so after the translate their centre is the arrow's centre;
            // a progress of 0.5 turns it 90 degrees.
            canvas.rotate(180 * this.mArrowRotationProgress, this.mArrowDrawable.getBounds().centerX(), this.mArrowDrawable.getBounds().centerY());
            if (!mIsHideArrow) {
                this.mArrowDrawable.draw(canvas);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        float textSize;
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is already in pixels; other units are
        // converted, e.g. 16 dp at density 2 gives 32 px.
        if (unit == 0) {
            textSize = size;
        } else {
            textSize = TypedValue.applyDimension(
                    unit,
                    size,
                    getResources().getDisplayMetrics());
        }
        // The private paint is resized as well, because onDraw measures and draws plain text with
        // it rather than TextView's paint.
        resizePaint(textSize);
        super.setTextSize(unit, size);
    }

    public void updateAvailWidth(float width) {
        this.mScaleAvailWidth = width;
        invalidate();
    }
}
