package executor;

import java.util.concurrent.Executor;

import app.uninstall2.AppExecutors;

/**
 * Executor the launcher activity hands start-up work to, so that work stays off the main thread
 * while the window is set up; it runs on the app's shared pool.
 */
public class LauncherExecutors implements Executor {
    /**
     * Created with the class and never replaced, so every caller gets this same instance.
     */
    private static final LauncherExecutors INSTANCE = new LauncherExecutors();

    public static LauncherExecutors getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        AppExecutors.execute(command);
    }
}
