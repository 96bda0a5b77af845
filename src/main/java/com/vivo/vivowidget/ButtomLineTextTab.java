/*
 * Text tab that, when selected, shifts its text color toward a selected color and draws an
 * underline below the baseline, in one of two modes set by mLineType. One progress value,
 * mInitValue, goes from 0 to 1 through mSelectValueAnim and back through mDeselectValueAnim. Each
 * update runs updatePercent, which blends the color and, in mode 0, scales the text about its
 * start edge and widens the view between the widths measured by onTextChanged(). onDraw uses the
 * same progress to size and fade the underline. When either animator starts, it cancels the other
 * and seeks to the current progress, so reversing midway does not jump.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

public class ButtomLineTextTab extends TextView {

    public static final PathInterpolator TEXT_TOUCH_INTERPOLATOR = new PathInterpolator(0.36f, 0.3f, 0.1f, 1f);

    /**
     * Text sizes in pixels, set to 18 dp and 25 dp in initialize.
     */
    public float mFontSize;
    public float mFontSelectSize;


    public ValueAnimator mSelectValueAnim;
    public ValueAnimator mDeselectValueAnim;

    //动画时长
    public int mDuration = 300;

    public int mJiaobianColor = 0xFF579CF8;
    public Paint mPaint;
    //另一支画笔，未被使用
    public Paint mExtraPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int mNormalColor;
    public int mSelectColor;

    public float mDensity;

    public int mJiaobianOffsetY = 0;
    public int mJiaobianWidth = 0;

    /**
     * Text widths at the two sizes, measured by onTextChanged(); mode 1 sets both to the width at
     * the normal size.
     */
    public float mSelectWidth;
    public float mNormalWidth;

    //动画时候拿的宽度
    public float mShowedWidth;

    /**
     * In mode 0, the text scale, running from 1 at progress 0 to mFontSelectSize / mFontSize at
     * progress 1.
     */
    public float mRelativeDrawScale;

    public boolean mIsRTL;

    public int mLineType=0;//=0老的字体长度变动，1：固定长度，按宽度伸缩动画
    /**
     * Only stores the mode; widths and scaling follow it from the next onTextChanged() or
     * updatePercent() call.
     */
    public void setTypeAnim(int type){
        mLineType=type;
    }
    public final void initialize() {
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mFontSize = 18 * mDensity;
        mFontSelectSize = 25 * mDensity;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(7 * mDensity);

        mPaint.setColor(mJiaobianColor);

        // Normal and selected colors come from the text color state list for enabled and
        // enabled+selected, falling back to the current text color.
        mNormalColor = getTextColors().getColorForState(ENABLED_STATE_SET, getCurrentTextColor());

        mShowNormalColor = mNormalColor;

        mSelectColor = getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());

        //选中动画
        if (mSelectValueAnim == null) {
            mSelectValueAnim = ValueAnimator.ofFloat(0, 1);
            mSelectValueAnim.setDuration(mDuration);
            mSelectValueAnim.setInterpolator(TEXT_TOUCH_INTERPOLATOR);
            mSelectValueAnim.addUpdateListener(mSelectValueUpdateListener);
            mSelectValueAnim.addListener(mSelectAnimationListener);
        }

        //取消选中动画
        if (mDeselectValueAnim == null) {
            mDeselectValueAnim = ValueAnimator.ofFloat(1, 0);
            mDeselectValueAnim.setDuration(mDuration);
            mDeselectValueAnim.setInterpolator(TEXT_TOUCH_INTERPOLATOR);

            mDeselectValueAnim.addUpdateListener(mDeSelectValueUpdateListener);
            mDeselectValueAnim.addListener(mDeselectAnimationListener);
        }

        //字体大小确定后重新测量
        onTextChanged();
    }

    /**
     * Changes the duration of both animators, including one that is running.
     */
    public void setDuration(int au) {
        mDuration = au;
        if (mSelectValueAnim != null) {
            mSelectValueAnim.setDuration(mDuration);
        }

        if (mDeselectValueAnim != null) {
            mDeselectValueAnim.setDuration(mDuration);
        }
    }

    public Animator.AnimatorListener mSelectAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            //选中动画启动的时候，取消掉取消选中动画
            if (mDeselectValueAnim != null) {
                mDeselectValueAnim.cancel();
            }

            // Seeks to the current progress so selecting midway through a deselect continues from
            // there; mInitValue 0.3 starts the select at fraction 0.3.
            mSelectValueAnim.setCurrentFraction(mInitValue);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    public Animator.AnimatorListener mDeselectAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            //取消选中动画启动的时候，取消掉选中动画
            if (mSelectValueAnim != null) {
                mSelectValueAnim.cancel();
            }
            // The deselect values run from 1 to 0, so the matching fraction is 1 - mInitValue;
            // mInitValue 0.3 gives fraction 0.7.
            mDeselectValueAnim.setCurrentFraction(1 - mInitValue);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Shared progress of both animators, 0 meaning normal and 1 meaning selected; updatePercent
     * and onDraw read it.
     */
    public float mInitValue = 0;
    public ValueAnimator.AnimatorUpdateListener mSelectValueUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mInitValue = (float) animation.getAnimatedValue();
            updatePercent();
        }
    };

    public ValueAnimator.AnimatorUpdateListener mDeSelectValueUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mInitValue = (float) animation.getAnimatedValue();
            updatePercent();
        }
    };

    /**
     * Color currently shown, blended between mNormalColor and mSelectColor by updatePercent.
     */
    public int mShowNormalColor = 0;

    public void setColors(ColorStateList lis) {
        // Updates both end colors, then reapplies the blend at the current progress.
        mNormalColor = mShowNormalColor = lis.getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        mSelectColor = lis.getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());
        updatePercent();
    }

    @Override
    public void setSelected(boolean inValue) {
        // Both calls run before super.setSelected, so their guards see the previous state;
        // selecting a tab that is already selected starts no animation.
        if (inValue == true) {
            onTouchedDown();
        } else {
            onTouchedUp();
        }
        super.setSelected(inValue);
    }

    public final void updatePercent() {
        mShowNormalColor = _getCurrentColor(mInitValue, mNormalColor, mSelectColor);
        this.setTextColor(mShowNormalColor);
        //非类型1扩大
        if (mLineType==0){
            // With 18 dp and 25 dp, progress 1 gives 25/18 ≈ 1.389 and progress 0.5 gives ≈ 1.194.
            mRelativeDrawScale = mInitValue * ((mFontSelectSize - mFontSize) / mFontSize) + 1;
            //放大动画开始
            this.setPivotX(mIsRTL ? this.getWidth() : 0);
            this.setPivotY(this.getBaseline());
            this.setScaleX(mRelativeDrawScale);
            this.setScaleY(mRelativeDrawScale);

            //宽度调节
            mShowedWidth = mNormalWidth + mInitValue * (mSelectWidth - mNormalWidth);

            this.setWidth((int) mShowedWidth);

        }

        this.requestLayout();
    }

    /**
     * 根据值和两个颜色获取值
     */
    public final int _getCurrentColor(float value, int startColor, int endColor) {
        // Clamped to 0..1 so each channel stays between the two colors.
        if (value < 0) {
            value = 0;
        }

        if (value > 1) {
            value = 1;
        }

        int a1 = (startColor >> 24) & 0xFF;
        int r1 = (startColor >> 16) & 0xFF;
        int g1 = (startColor >> 8) & 0xFF;
        int b1 = (startColor) & 0xFF;

        int a2 = (endColor >> 24) & 0xFF;
        int r2 = (endColor >> 16) & 0xFF;
        int g2 = (endColor >> 8) & 0xFF;
        int b2 = (endColor) & 0xFF;

        float r = r1 + (r2 - r1) * value;
        float g = g1 + (g2 - g1) * value;
        float _b = b1 + (b2 - b1) * value;
        float a0 = a1 + (a2 - a1) * value;

        // Each channel is blended linearly and rounded; blending 0xFF000000 with 0xFFFFFFFF at 0.5
        // gives 127.5 per channel, which rounds to 128, so the result is 0xFF808080.
        return Math.round(a0) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(_b);
    }

    public int getLineColor() {
        return mJiaobianColor;
    }

    public float getNormalSize() {
        return mFontSize;
    }

    public float getSelectSize() {
        return mFontSelectSize;
    }

    public final void onTouchedDown() {
        // Starting only from the unselected state keeps a repeated select from restarting the
        // animation.
        if (isSelected() == true) {
            return;
        }

        mSelectValueAnim.start();
    }

    public final void onTouchedUp() {
        if (isSelected() == false) {
            return;
        }
        mDeselectValueAnim.start();
    }

    public void setLineColor(int colorRgb) {
        mJiaobianColor = colorRgb;

        mPaint.setColor(mJiaobianColor);
        this.invalidate();
    }

    public void setLineOffsetY(int distance) {
        mJiaobianOffsetY = distance;
        this.invalidate();
    }

    public int getLineOffsetY() {
        return mJiaobianOffsetY;
    }


    public void setLineStrokeWidth(float distance) {
        mPaint.setStrokeWidth(distance);
        this.invalidate();
    }

    public void setLineWidth(int width) {
        mJiaobianWidth = width;
        this.invalidate();
    }

    public void setNormalSize(float size) {
        // Re-measures so the widths used for scaling and layout match the new size.
        mFontSize = size;
        onTextChanged();
    }

    public void setSelectSize(float size) {
        mFontSelectSize = size;
        onTextChanged();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Text改变之后触发
     */
    @Override
    public void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        onTextChanged();
    }

    public final void onTextChanged() {
        //非类型1
        if (mLineType==0) {
            //选择后的宽度
            this.getPaint().setTextSize(mFontSelectSize);
            mSelectWidth = this.getPaint().measureText(this.getText().toString());

            //选择前的宽度
            this.getPaint().setTextSize(mFontSize);
            mNormalWidth = this.getPaint().measureText(this.getText().toString());

            //根据选中状态设置宽度
            int drawWidth = (int) (isSelected() ? mSelectWidth : mNormalWidth);
            this.setWidth(drawWidth);
        }else if (mLineType==1){
            this.getPaint().setTextSize(mFontSize);
            // Mode 1 measures at the normal size only, so the view width stays the same in both
            // states.
            mSelectWidth=mNormalWidth= this.getPaint().measureText(this.getText().toString());

            this.setWidth((int)mSelectWidth);

        }
        this.requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float height_base = this.getBaseline() + mJiaobianOffsetY + 0;
        if (mLineType==0) {
            //线长随动画进度变化
            float cutScale = (isSelected() ? (mInitValue) : (mRelativeDrawScale));
            float drawWidth = cutScale * mSelectWidth;

            mPaint.setAlpha(isSelected()==false ? (int) (mInitValue * 255) : 255);
            // The line starts at x = 0 in both layout directions.
            canvas.drawLine(0, height_base, drawWidth, height_base, mPaint);
        }else if (mLineType==1){
            if (mJiaobianWidth>0)
            {
                // A positive line width replaces mNormalWidth and keeps doing so until
                // onTextChanged() measures it again.
                mNormalWidth=mJiaobianWidth;
            }
            // The line is centered: a view 100 wide with a line of 40 starts at 30, and while
            // selected at progress 0.5 it ends at 30 + 20 = 50.
            float startX=(this.getWidth()-mNormalWidth)/2.0f;
            float endX=(isSelected()==true ? (mInitValue * mNormalWidth) : mNormalWidth);

            endX+=startX;
            mPaint.setAlpha(isSelected()==false ? (int) (mInitValue * 255) : 255);
            canvas.drawLine(startX, this.getBaseline() + mJiaobianOffsetY, endX, this.getBaseline() + mJiaobianOffsetY, mPaint);
        }

        super.onDraw(canvas);
    }
    @Override
    public void  onLayout (boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed,l,t,r,b);
        // Stored for the scale pivot in updatePercent.
        mIsRTL = (this.getLayoutDirection() == LAYOUT_DIRECTION_RTL);
    }
}
