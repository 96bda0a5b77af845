/*
 * Abstracts how launcher animations are run: callers hand rect animations, spring animations and
 * view scaling to one implementation, which runs them on the main thread, on an async animation
 * thread, or through remote surface transitions.
 */
package anim.strategy;

import android.view.SurfaceControl;
import android.view.View;

import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;

import launcher.transition.AnimParcel;

import java.util.ArrayList;

/**
 * 动画效果处理
 */
public interface AnimStrategy {
    void offsetAnim(RectFSpringAnim target, float offsetX, float offsetY);

    void endAnim(RectFSpringAnim target);

    void postDelayed3(Runnable runnable, long delay);

    /**
     * 设置动画对应的SurfaceControl
     */
    void applySurfaces(RectFSpringAnim target, ArrayList<SurfaceControl> surfaces);

    void animateSpringTo(VivoSpringAnimation vivoSpringAnimation, float to);

    void setViewScaleY(View view, float sy);

    /**
     * All three implementations return 0 when the target is null or not running.
     */
    float getAnimProgress(RectFSpringAnim target);

    /**
     * 启动动画
     */
    void startAnimation(AnimParcel<RectFSpringAnim> parcel);//管理动画开始

    void startSpring(VivoSpringAnimation vivoSpringAnimation);

    void setViewScaleX(View view, float sx);
}
