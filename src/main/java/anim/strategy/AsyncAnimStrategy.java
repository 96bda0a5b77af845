/*
 * Runs animation work on the shared async animation executor instead of on the calling thread.
 * Spring and rect animations are put into async mode before their start is queued. Ending goes to
 * the same executor when the target is in async mode. View scaling goes through the async boost
 * helper, and surface binding does nothing here.
 */
package anim.strategy;

import android.os.Debug;
import android.view.SurfaceControl;
import android.view.View;
import android.view.VivoAsyncAnimBoost;

import com.android.launcher3.util.Executors;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.evmerel.launcher2.ui.DragLayer;

import launcher.transition.AnimParcel;
import log2.Logger;

import java.util.ArrayList;

/**
 * 异步动画效果
 */
public class AsyncAnimStrategy implements AnimStrategy {
    public AsyncAnimStrategy() {
    }

    @Override
    public void offsetAnim(RectFSpringAnim target, float offsetX, float offsetY) {
        target.offset(offsetX, offsetY);
    }

    @Override
    public void endAnim(RectFSpringAnim target) {
        // Ending an async-mode target is queued on the executor, so it runs after any start
        // already queued there; a target not in async mode is ended on the calling thread.
        if (target.getAsyncMode()) {
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> {
                target.end();
            });
        } else {
            target.end();
        }

    }

    @Override
    public void postDelayed3(Runnable runnable, long delay) {
        Executors.ANIM_ASYNC_EXECUTOR.getHandler().postDelayed(runnable, delay);
    }

    @Override
    public void applySurfaces(RectFSpringAnim target, ArrayList<SurfaceControl> surfaces) {
    }

    @Override
    public void animateSpringTo(VivoSpringAnimation vivoSpringAnimation, float to) {
        if (vivoSpringAnimation != null) {
            // The mode flag is set on the calling thread before the animate call is queued; a null
            // spring is ignored.
            vivoSpringAnimation.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> {
                animateToPosition(vivoSpringAnimation, to);
            });
        }
    }

    @Override
    public void setViewScaleY(View view, float sy) {
        VivoAsyncAnimBoost.setViewScaleY(view, sy);
    }

    @Override
    public float getAnimProgress(RectFSpringAnim target) {
        return target != null && target.isRunning() ? target.getProgress() : 0.0F;
    }

    @Override
    public void startAnimation(AnimParcel<RectFSpringAnim> value) {
        // value itself must be non-null; if only its target is null, the start is still queued
        // without setting async mode.
        if (value.target != null) {
            (value.target).setAsyncMode(true);
        }

        Executors.ANIM_ASYNC_EXECUTOR.execute(() -> {
            value.startAnimation();
        });
    }

    @Override
    public void startSpring(VivoSpringAnimation vivoSpringAnimation) {
        if (vivoSpringAnimation != null) {
            vivoSpringAnimation.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> {
                vivoSpringAnimation.start();
            });
        }
    }

    @Override
    public void setViewScaleX(View view, float sx) {
        Logger.dr("AsyncAnimStrategy", "AsyncAnimStrategy setViewScaleX x = " + sx + Debug.getCallers(8));
        // Every call is logged with eight caller frames; a DragLayer scaled outside 0.85..1.0, for
        // example to 0.8, is logged a second time at debug level.
        if (view instanceof DragLayer && (sx < 0.85F || sx > 1.0F)) {
            Logger.d("AsyncAnimStrategy", "AsyncAnimStrategy setViewScaleX x = " + sx + Debug.getCallers(8));
        }

        VivoAsyncAnimBoost.setViewScaleX(view, sx);
    }

    public static void animateToPosition(VivoSpringAnimation vivoSpringAnimation, float endPosition) {
        vivoSpringAnimation.animateToFinalPosition(endPosition);
    }
}
