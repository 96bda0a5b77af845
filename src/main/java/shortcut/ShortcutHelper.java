package shortcut;

import java.util.ArrayList;

/**
 * Shortcut requests that arrive before the launcher has finished loading wait here until onLoadingFinished().
 */
public class ShortcutHelper {
    private static final ShortcutHelper INSTANCE = new ShortcutHelper();

    public static ShortcutHelper getInstance() {
        return INSTANCE;
    }

    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean loaded;

    public synchronized void runWhenLoaded(Runnable task) {
        if (loaded) {
            // Runs at once on the caller's thread, under this lock.
            task.run();
        } else {
            pending.add(task);
        }
    }

    public void onLoadingFinished() {
        ArrayList<Runnable> tasks;
        synchronized (this) {
            loaded = true;
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        // Queued tasks run outside the lock, in arrival order. Requests arriving meanwhile run at
        // once, since loaded is already set.
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
