package cleanup;

import anim.AnimationHelper;
import animation.AnimationCache;
import animation.AnimationPool;
import blur.BlurBitmapCache;
import blur.BlurCache;
import cache.ViewCache;
import appwidget.WidgetPreviewCache;

import log2.Logger;

/**
 * Frees the launcher's caches of bitmaps, views and animators in one call.
 */
public class ResourceCleaner {
    private static final String TAG = "ResourceCleaner";

    /**
     * The caches are cleared in this order; an exception from one leaves the ones after it
     * uncleared.
     */
    public static void clean() {
        AnimationCache.getInstance().clear();
        AnimationPool.release();
        AnimationHelper.release();
        BlurCache.getInstance().clear();
        BlurBitmapCache.getInstance().clear();
        ViewCache.getInstance().clear();
        WidgetPreviewCache.getInstance().clear();
        Logger.debug(TAG, "clean");
    }
}
