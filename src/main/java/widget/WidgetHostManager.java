package widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the widget host views the launcher has created, by widget id; released when the launcher is destroyed.
 */
public class WidgetHostManager {
    private static final WidgetHostManager INSTANCE = new WidgetHostManager();

    public static WidgetHostManager getInstance() {
        return INSTANCE;
    }

    private final SparseArray<View> hostViews = new SparseArray<>();

    public synchronized void put(int appWidgetId, View hostView) {
        hostViews.put(appWidgetId, hostView);
    }

    public synchronized View get(int appWidgetId) {
        return hostViews.get(appWidgetId);
    }

    public synchronized void release() {
        hostViews.clear();
    }
}
