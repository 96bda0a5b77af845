package drawer;

import java.util.ArrayList;

/**
 * Keeps the drawer listeners of the launcher; released when the launcher is destroyed.
 */
public class DrawerManager {
    private static final DrawerManager INSTANCE = new DrawerManager();

    public static DrawerManager getInstance() {
        return INSTANCE;
    }

    private final ArrayList<Object> listeners = new ArrayList<>();

    public synchronized void addListener(Object listener) {
        // A listener added twice is kept twice.
        listeners.add(listener);
    }

    public synchronized void release() {
        // Drops the references, so no listener outlives the launcher here.
        listeners.clear();
    }
}
