package com.android.quickstep.recents.blur;

import android.view.View;
import android.view.ViewGroup;

/**
 * Common surface for the static and dynamic blur backgrounds so callers can switch kinds through
 * VivoBlurViewFactory.
 */
public interface IVivoBlurView {

    /**
     * 隐藏view
     *
     * @param animate   是否隐藏过程要动画
     * @param endAction 隐藏结束回调
     */
    void dismiss(boolean animate, Runnable endAction);

    /**
     * 获取实际用于显示的view
     */
    View getView();

    /**
     * Matches View.getVisibility, so an implementation that extends View satisfies it without
     * extra code.
     */
    int getVisibility();

    /**
     * view 是否被设置了隐藏或显示过程还未完成
     */
    default boolean isHidden() {
        return false;
    }

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    /**
     * 不可见时释放模糊背景
     *
     * @param releasable 是否不可见时释放模糊背景
     */
    default void setReleasableWhenInvisible(boolean releasable) {
    }

    /**
     * Matches View.setVisibility for the same reason as getVisibility.
     */
    void setVisibility(int visibility);

    /**
     * 显示view
     *
     * @param animate 是否显示时要动画
     */
    void show(boolean animate);

    /**
     * The dynamic (live) blur views' controls; a static blur has nothing to update, so the
     * defaults leave it as it is.
     */
    default void belowViewInvalidated() {
    }

    default void setDrawerSkipBelowViewInvalidate(boolean skip) {
    }

    default void setEnableOptimizedBlurAlgorithm(boolean enable) {
    }

    default void uiThreadModeEnable() {
    }

    default void updateWallpaperClientVisibility(boolean visible) {
    }

}
