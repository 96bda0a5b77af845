package appwidget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Widget preview bitmaps by provider key, sized by bytes; cleared when the launcher is destroyed.
 */
public class WidgetPreviewCache {
    /**
     * The limit counts bytes, because sizeOf returns each bitmap's byte count. For example,
     * 256x256 ARGB_8888 previews take 262,144 bytes each, so 32 of them fill it.
     */
    private static final int MAX_BYTES = 8 * 1024 * 1024;
    private static final WidgetPreviewCache INSTANCE = new WidgetPreviewCache();

    private final LruCache<String, Bitmap> previews = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static WidgetPreviewCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        previews.evictAll();
    }
}
