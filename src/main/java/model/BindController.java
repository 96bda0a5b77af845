package model;

import java.util.ArrayList;

/**
 * Binding callback of the launcher and the bind tasks not yet run; both are dropped when the launcher is destroyed.
 */
public class BindController {
    private static final BindController INSTANCE = new BindController();

    public static BindController getInstance() {
        return INSTANCE;
    }

    private Object callback;
    private final ArrayList<Runnable> pendingBinds = new ArrayList<>();

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public Object getCallback() {
        return callback;
    }

    public synchronized void post(Runnable bind) {
        // Binds are only queued here; clear drops every queued one.
        pendingBinds.add(bind);
    }

    /**
     * The callback is not touched by clear; setCallback(null) drops it.
     */
    public synchronized void clear() {
        pendingBinds.clear();
    }
}
