package blur;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Blurred backgrounds by owner name; cleared on destroy so the bitmaps are freed with the
 * activity.
 */
public class BlurCache {
    private static final BlurCache INSTANCE = new BlurCache();

    private final HashMap<String, Bitmap> blurs = new HashMap<>();

    public static BlurCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because the map is a plain HashMap. Clearing drops the references but does not
     * recycle the bitmaps.
     */
    public synchronized void clear() {
        blurs.clear();
    }
}
