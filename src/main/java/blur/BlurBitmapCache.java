package blur;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Source bitmaps taken for blurring (wallpaper and screen snapshots), sized by bytes.
 */
public class BlurBitmapCache {
    /**
     * The limit is in bytes. A 1080x2400 ARGB_8888 snapshot takes 10,368,000 bytes, so only one
     * that size fits.
     */
    private static final int MAX_BYTES = 16 * 1024 * 1024;
    private static final BlurBitmapCache INSTANCE = new BlurBitmapCache();

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BlurBitmapCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        bitmaps.evictAll();
    }
}
