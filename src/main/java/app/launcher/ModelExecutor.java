package app.launcher;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;

/**
 * The launcher's model thread ("launcher-loader"), where model and table work such as the widget
 * manager init after the user unlocks runs in order, off the main thread.
 */
public final class ModelExecutor {
    public static volatile ModelExecutor instance;

    public static ModelExecutor getInstance() {
        if (instance == null) {
            synchronized (ModelExecutor.class) {
                if (instance == null) {
                    instance = new ModelExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the task on the model thread; it runs at once when already called from that thread.
     */
    public void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public LooperExecutor getExecutor() {
        // Every instance hands out the same shared MODEL_EXECUTOR, so tasks from all callers share
        // one order.
        return Executors.MODEL_EXECUTOR;
    }
}
