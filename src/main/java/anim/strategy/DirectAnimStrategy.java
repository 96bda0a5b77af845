/*
 * Runs every strategy operation synchronously on the calling thread with plain View and animation
 * calls, and posts delayed work to the main executor's handler. Surface binding does nothing.
 */
package anim.strategy;

import android.view.SurfaceControl;
import android.view.View;

import com.android.launcher3.util.Executors;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;

import launcher.transition.AnimParcel;

import java.util.ArrayList;

/**
 * 在主线程直接执行的动画效果
 */
public class DirectAnimStrategy implements AnimStrategy {
    public DirectAnimStrategy() {
    }

    @Override
    public void offsetAnim(RectFSpringAnim target, float offsetX, float offsetY) {
        target.offset(offsetX, offsetY);
    }

    @Override
    public void endAnim(RectFSpringAnim target) {
        target.end();
    }

    @Override
    public void postDelayed3(Runnable runnable, long delay) {
        // The runnable runs on the main thread after delay milliseconds.
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(runnable, delay);
    }

    @Override
    public void applySurfaces(RectFSpringAnim target, ArrayList<SurfaceControl> surfaces) {
    }

    @Override
    public void animateSpringTo(VivoSpringAnimation vivoSpringAnimation, float to) {
        // The spring must be non-null; unlike the async strategy, there is no guard here.
        vivoSpringAnimation.animateToFinalPosition(to);
    }

    @Override
    public void setViewScaleY(View view, float sy) {
        view.setScaleY(sy);
    }

    @Override
    public float getAnimProgress(RectFSpringAnim target) {
        return target != null && (target).isRunning() ? (target).getProgress() : 0.0F;
    }

    /**
     * Clears the surface mapping flag before starting locally, so the parcel's target must be
     * non-null here.
     */
    @Override
    public void startAnimation(AnimParcel<RectFSpringAnim> value) {
        (value.getTarget()).setSFAnimMapping(false);
        (value).startAnimation();
    }

    @Override
    public void startSpring(VivoSpringAnimation vivoSpringAnimation) {
        vivoSpringAnimation.start();
    }

    @Override
    public void setViewScaleX(View view, float sx) {
        view.setScaleX(sx);
    }
}
