package cache;

import android.util.SparseArray;
import android.view.View;

/**
 * Inflated views kept by layout id for reuse; cleared when the launcher is destroyed so no view
 * keeps the old activity alive.
 */
public class ViewCache {
    private static final ViewCache INSTANCE = new ViewCache();

    /**
     * SparseArray is not thread-safe, which is why the methods here are synchronized.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public static ViewCache getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        views.clear();
    }
}
