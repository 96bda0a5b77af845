/*
 * Button that draws its own rounded outline and optional fill, and while pressed shrinks around
 * its center and thins the outline. One progress value, percent, runs from 0 (released) to 1
 * (pressed). pressAni raises it and releaseAni lowers it, and their shared listener stores it and
 * calls simpleLoopAni, which derives stroke width and scale from it and redraws. Each animator
 * resumes from the current percent, so a quick press and release reverses without a jump. The
 * style setters also call simpleLoopAni so changes show at once, and onLayout sets the corner
 * radius and pressed scale from the current size.
 */
package com.vivo.vivowidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;

public class AnimRoundRectButton extends Button {
    public static final PathInterpolator BUTTON_TOUCH_INTERPOLATOR = new PathInterpolator(0.25f, 0.45f, 0.3f, 1);

    //边框的最大、最小宽度
    public float mMaxLineWidth;
    public float mMinLineWidth;
    public float mDensity;
    /**
     * Starts true, but initialize replaces it using a ROM version threshold of 13.
     */
    public boolean mIs7above = true;

    //边框和背景是否显示
    public boolean mShowOutLine = true;
    public boolean mShowFill = false;

    public ValueAnimator pressAni = ValueAnimator.ofFloat(0.0f, 1.0f);
    public ValueAnimator releaseAni = ValueAnimator.ofFloat(1.0f, 0.0f);
    public int mBgLineColor = 0xFF579CF8;
    public int mBgColor = 0x0A000000;
    /**
     * One paint is shared by the fill and the outline, so onDraw resets its style and color before
     * drawing each shape.
     */
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public float realLineWidth;


    public float roundRadius;
    public boolean mAllowAnim = true;

    public final void initialize() {
        // 通过反射读取系统ROM版本，读取失败时按13.0处理
        float romVersion = 13.0f;
        try {
            romVersion = (Float) Class.forName("android.os.FtBuild").getMethod("getRomVersion").invoke(null);
        } catch (Exception e) {
        }
        // If the reflective lookup fails, the 13.0 default stays and mIs7above becomes true.
        mIs7above = romVersion >= 13.0f;

        //获得屏幕密度
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        mDensity = displayMetrics.density;
        // The outline is 3 dp wide when released and 2 dp when fully pressed; at density 2 that is
        // 6 px and 4 px.
        mMaxLineWidth = displayMetrics.density * 3;
        mMinLineWidth = displayMetrics.density * 2;

        realLineWidth = mMaxLineWidth;
        //默认边框颜色
        mPaint.setColor(mBgLineColor);

        pressAni.setDuration(200);
        pressAni.setInterpolator(BUTTON_TOUCH_INTERPOLATOR);
        pressAni.addUpdateListener(mConUpdate);

        releaseAni.setDuration(250);
        releaseAni.setInterpolator(BUTTON_TOUCH_INTERPOLATOR);
        releaseAni.addUpdateListener(mConUpdate);
        // With the background removed, only the shapes drawn in onDraw appear behind the text.
        this.setBackground(null);
    }

    public void setShowLineBg(boolean isShow) {
        mShowOutLine = isShow;
        simpleLoopAni();
    }

    public void setShowRoundRectBg(boolean isShow) {
        mShowFill = isShow;
        simpleLoopAni();
    }

    public int getBgLineColor() {
        return mBgLineColor;
    }

    public void setBgLineColor(int bgLineColor) {
        mBgLineColor = bgLineColor;
        simpleLoopAni();
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
        simpleLoopAni();
    }

    public float getLineMaxWidth() {
        return mMaxLineWidth;
    }

    public void setLineMaxWidth(float lineMaxWidth) {
        this.mMaxLineWidth = lineMaxWidth;
        simpleLoopAni();
    }

    public float getLineMinWidth() {
        return mMinLineWidth;
    }

    public void setLineMinWidth(float lineMinWidth) {
        this.mMinLineWidth = lineMinWidth;
        simpleLoopAni();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * 按下动画，缩小
     */
    public void onPress() {
        // Cancel the release first so the two animators never both write percent. The press then
        // starts at a fraction equal to the current percent instead of at 0.
        if (releaseAni != null && releaseAni.isRunning()) {
            releaseAni.cancel();
        }
        // 恢复播放，不要从头播放
        if (pressAni != null) {
            pressAni.setCurrentFraction(percent);
            pressAni.start();
        }
    }

    /**
     * 松开动画，恢复原尺寸
     */
    public void onRelease() {
        if (pressAni != null && pressAni.isRunning()) {
            pressAni.cancel();
        }
        if (releaseAni != null) {
            // 恢复播放，不要从头播放
            releaseAni.setCurrentFraction(1 - percent);
            releaseAni.start();
        }
    }

    // 按下和松开动画共用的监听器
    public ValueAnimator.AnimatorUpdateListener mConUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Both animators write the shared progress here, and simpleLoopAni turns it into width
            // and scale.
            percent = (float) animation.getAnimatedValue();
            simpleLoopAni();
        }


    };

    //当前按钮缩放尺寸
    public float currScale = 1;

    //按下之后是变小的值，所以用percent保存了中值达到回弹效果
    //最终缩小尺寸
    public float finalScale = 1f;
    public float percent = 0;

    //根据动画进度更新边框宽度和缩放
    public final void simpleLoopAni() {
        // With density 2 (max 6, min 4) and finalScale 0.95: percent 0 gives width 6 and scale 1,
        // percent 0.5 gives 5 and 0.975, and percent 1 gives 4 and 0.95.
        float deltaWidth = mMaxLineWidth - mMinLineWidth;
        realLineWidth = mMaxLineWidth - deltaWidth * percent;
        currScale = (1 - percent) * (1 - finalScale) + finalScale;

        // Pivoting on the center keeps the shrink centered; integer division drops any half pixel.
        setPivotX(this.getWidth() / 2);
        setPivotY(this.getHeight() / 2);
        this.setScaleX(currScale);
        this.setScaleY(currScale);
        this.invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Both shapes are inset by half the maximum stroke so the widest outline, centered on its
        // path, stays inside the view: a 6 px maximum gives a 3 px inset on each side.
        float lineWidth = mMaxLineWidth / 2.0f;

        if (mShowFill == true) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            int bgColor = mBgColor;
            if (isEnabled() == true) {
                bgColor = mBgColor;
            } else {
                // A disabled button keeps its color but with 30% of its alpha.
                bgColor = transColor(mBgColor, 0.3f);
            }

            mPaint.setColor(bgColor);

            float _right = this.getWidth() - lineWidth;
            float _bottom = this.getHeight() - lineWidth;

            float _recidus = roundRadius;
            canvas.drawRoundRect(lineWidth, lineWidth, _right, _bottom, _recidus, _recidus, mPaint);
        }

        //画边框
        if (mShowOutLine == true) {
            mPaint.setStyle(Paint.Style.STROKE);
            int lineColor = mBgLineColor;
            if (isEnabled() == true) {
                lineColor = mBgLineColor;
            } else {
                lineColor = transColor(mBgLineColor, 0.3f);
            }

            mPaint.setColor(lineColor);


            mPaint.setStrokeWidth(realLineWidth);

            float _right = this.getWidth() - lineWidth;
            float _bottom = this.getHeight() - lineWidth;

            float _recidus = roundRadius;
            canvas.drawRoundRect(lineWidth, lineWidth, _right, _bottom, _recidus, _recidus, mPaint);
        }

        // Drawn after the shapes so the text appears on top of them.
        super.onDraw(canvas);
    }
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the height, in integer division, gives fully rounded ends; a height of 97 gives a
        // radius of 48.
        roundRadius = this.getHeight() / 2;

        //窄按钮按下时缩小得更多
        if (getWidth() < getResources().getDisplayMetrics().widthPixels * 0.67f) {
            finalScale = 0.9f;
        } else {
            finalScale = 0.95f;
        }
    }

    /**
     * 按比例调整透明度
     *
     * @param orgColor ：原颜色值
     * @param value    ：透明度变为多少(占目前百分比）
     */
    public final int transColor(int orgColor, float value) {
        // Keeps RGB and scales alpha, truncating the result: 0x0A000000 at 0.3 gives alpha
        // (int)(10 * 0.3) = 3, so 0x03000000; alpha 255 gives 76, or 0x4C.
        int beginAlpha = Color.alpha(orgColor);
        int terminalAlpha = (int) ((beginAlpha * value)) << 24;

        int maxTrans = 0xFFFFFF;
        orgColor = maxTrans & orgColor;

        orgColor = orgColor | terminalAlpha;
        return orgColor;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Animation runs only when the button is enabled and either the ROM check or mAllowAnim
        // allows it; super still receives every event.
        int action = event.getAction();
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

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }
}
