/*
 * A FrameLayout button that dims itself to 0.6 alpha while a finger is down and drops clicks that
 * come too close together. onTouchEvent sets the pressed alpha on down and restores full alpha on
 * up or cancel, but only while the launcher singleton exists. performClick lets a click through
 * only if more than 500 ms have passed since the last accepted one. resetClickTime clears that
 * timestamp, so the next click is always accepted.
 */
package com.evmerel.fenvatec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evmerel.fenvatec.FenvaTecLauncher;

/**
 * 全部应用按钮布局容器
 *
 */
public class VSAllAppButtonFrame extends FrameLayout {
    /**
     * <p>点击时的图标透明度</p>
     */
    private float pressedAlpha = 0.6f;
    /**
     * <p>非点击时的图标透明度</p>
     */
    private float normalAlpha = 1.0f;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   AttributeSet
     */
    public VSAllAppButtonFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param attrs        AttributeSet
     * @param defStyleAttr 默认的样式
     */
    public VSAllAppButtonFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 处理Touch事件
     *
     * @param ev 事件
     * @return true：已处理，false：未处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Without a launcher instance the alpha is left as it is, and the result of the first
        // super call is returned.
        if (FenvaTecLauncher.getInstance() == null) {
            return result;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setIconPressed(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setIconPressed(false);
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Epoch milliseconds of the last click that was let through. The value 0 means any click
     * passes, because the current time minus 0 is far above 500.
     */
    private long lastClickTime = 0;

    /**
     * 重置时间
     */
    public void resetClickTime() {
        lastClickTime = 0;
    }

    /**
     * 执行点击事件
     *
     * @return true：已处理，false：未处理
     */
    @Override
    public boolean performClick() {
        long thisClickTime = System.currentTimeMillis();
        // Example: an accepted click at t=1000 followed by one at t=1400 gives 400, which is not
        // above 500, so the second click returns false without running the listener. A rejected
        // click does not update lastClickTime, so the window is always measured from the last
        // accepted click.
        if (thisClickTime - lastClickTime > 500) {
            lastClickTime = thisClickTime;
            return super.performClick();
        }
        return false;

    }

    /**
     * 切换点击时的透明度
     *
     * @param pressed true:点击时状态，false:正常状态
     */
    public void setIconPressed(boolean pressed) {
        setAlpha(pressed ? pressedAlpha : normalAlpha);
    }

}
