/*
 * Exposes animation-helper entry points whose bodies do no work on the view. Each view setter
 * takes the class lock, releases it at once and returns false. The looper getters return null, and
 * invalidateView and registerRtFrameCallback are empty.
 */
package android.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.HardwareRenderer;
import android.os.Looper;

public class VivoAsyncAnimBoost {

    public interface AnimDrawDelegate {
        void onDraw(Canvas canvas);
    }

    @SuppressLint("SecDev_Quality_DR_43")
    public static synchronized VivoAsyncAnimBoost getInstance() {
        return new VivoAsyncAnimBoost();
    }

    public static synchronized void invalidateView(View view, AnimDrawDelegate animDrawDelegate) {
    }

    public static boolean setViewAlpha(View view, float f) {
        // The empty block only waits for any other holder of the class lock; the view is left
        // untouched and false is returned.
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    public static boolean setViewPivotX(View view, float f) {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    public static boolean setViewPivotY(View view, float f) {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    public static boolean setViewScaleX(View view, float f) {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    public static boolean setViewScaleY(View view, float f) {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    public static boolean setViewTranslationX(View view, float f) {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    public static boolean setViewTranslationY(View view, float f) {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return false;
    }

    /**
     * Returns null after briefly taking the class lock, so callers must cope with having no
     * looper.
     */
    public static Looper startAsyncAnimBoost() {
        synchronized (VivoAsyncAnimBoost.class) {
        }
        return null;
    }

    public Looper getAnimLooper() {
        return null;
    }

    public void registerRtFrameCallback(HardwareRenderer.FrameDrawingCallback frameDrawingCallback) {
    }
}
