/*
 * A Lottie view for the all-apps guide whose bottom margin is taken from the indicator metrics
 * held by the shared ConfigManager. It also offers a restart hook and stores a first-load flag
 * given by the caller.
 */
package com.evmerel.fenvatec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.IndicatorMetrics;

/**
 * 全部应用引导动画视图
 *
 */
public class VSAllAppGuideLottieAnimationView extends LottieAnimationView {
    private boolean firstLoad;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public VSAllAppGuideLottieAnimationView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   AttributeSet用于解析的标签
     */
    public VSAllAppGuideLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更新底部边距
     */
    public void updateBottomMargin() {
        // The cast needs the parent to supply MarginLayoutParams. The new margin is written into
        // this existing params object in place.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        final IndicatorMetrics indicatorMetrics = ConfigManager.getInstance().getIndicatorMetrics();
        // With no indicator metrics available, the bottom margin keeps whatever value it had.
        if (indicatorMetrics == null) {
            return;
        }
        lp.bottomMargin = indicatorMetrics.getBottomMargin();
    }

    /**
     * 重启动画
     */
    public void restartAnimation() {
        e();
        g();
    }

    /**
     * 设置第一次加载
     *
     * @param firstLoad 是否第一次加载
     */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
