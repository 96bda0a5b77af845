package shortcut;

import java.util.HashMap;

/**
 * Keeps the callback for shortcut changes and the shortcuts the launcher has cached; both are dropped when the launcher is destroyed.
 */
public class ShortcutManager {
    private static final ShortcutManager INSTANCE = new ShortcutManager();

    public static ShortcutManager getInstance() {
        return INSTANCE;
    }

    private Object callback;
    private final HashMap<String, Object> shortcuts = new HashMap<>();

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public Object getCallback() {
        return callback;
    }

    public synchronized void put(String key, Object shortcut) {
        // A repeated key replaces the earlier shortcut.
        shortcuts.put(key, shortcut);
    }

    public synchronized void clear() {
        // Only the cached shortcuts are dropped; the callback stays until setCallback(null).
        shortcuts.clear();
    }
}
