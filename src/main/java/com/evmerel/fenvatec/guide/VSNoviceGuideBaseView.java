/*
 * Base class for the guide pages. It holds the animation view that subclasses find after inflation
 * and null on detach, and starts or stops it behind null checks. Each instance also starts its own
 * background HandlerThread in the constructor and ends it when the view is detached from the
 * window.
 */
package com.evmerel.fenvatec.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 新手引导基类
 */
public class VSNoviceGuideBaseView extends RelativeLayout {

    /**
     * Assigned by subclasses in onFinishInflate and nulled by them on detach; start and stop check
     * it for null first.
     */
    protected LottieAnimationView animationView;
    protected Activity activity;
    protected HandlerThread handlerThread;
    protected Handler handler;

    public VSNoviceGuideBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSNoviceGuideBaseView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSNoviceGuideBaseView(Context context, AttributeSet attrs, int defStyle,
                                      int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // The cast requires the view to be inflated with an Activity context; any other Context
        // throws ClassCastException here.
        activity = (Activity) context;
        // 新建handler线程用于加载json动画
        handlerThread = new HandlerThread("load_json_anim");
        handlerThread.start();
        // Work posted to this handler runs on the background thread's looper, not on the main
        // thread.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // 停止动画
        if (animationView != null && animationView.f()) {
            // Runs only while animationView.f() returns true. startAnimation uses the opposite
            // check, so each method acts only in its own case.
            animationView.h();
            animationView.b(false);
        }
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // 开始动画
        if (animationView != null && !animationView.f()) {
            // Runs only while f() returns false, mirroring the guard in stopAnimation.
            animationView.b(true);
            animationView.c();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Each page owns its thread, so it must be ended here or it outlives the view.
        if (handlerThread != null) {
            // quit drops messages that have not yet run, and the callbacks are removed as well.
            handlerThread.quit();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
