/*
 * Singleton that switches the folder mode by posting to the data worker thread. There, if the
 * launcher and its handler exist, it posts a change to the WORKSPACE state onto the launcher's
 * handler and restarts the loader with the given switches.
 */
package app.folder2;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;

import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import log2.Logger;

/**
 * Manager of folder switching
 */
public class FolderSwitchManager {
    public static FolderSwitchManager instance;
    public LauncherModel model = null;

    public FolderSwitchManager() {
        // The model is taken once, when the singleton is built.
        model = LauncherModel.getInstance(LauncherApplication.getInstance());
    }

    public static FolderSwitchManager getInstance() {
        if (instance == null) {
            synchronized (FolderSwitchManager.class) {
                if (instance == null) {
                    instance = new FolderSwitchManager();
                }
            }
        }
        return instance;
    }

    public void changeFolderMode() {
        Launcher launcher = Launcher.getInstance();

        // Returns only when both model and launcher are null; if either exists the switch goes
        // ahead.
        if (model == null && launcher == null) {
            Logger.error("Launcher.FolderSwitchManager", "changeFolderMode launcher or mModel is null");
            return;
        }
        DataWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread, since the launcher may be gone by then;
                // without it nothing happens.
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    // 首要是切到WORKSPACE状态
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked once more, because this runs later on the launcher's
                            // handler.
                            if (Launcher.getInstance() != null) {
                                Launcher.getInstance().setState(Launcher.LauncherState.WORKSPACE, null, false,
                                        100, false);
                            }
                        }
                    });
                    // Called on the worker thread right after posting, so the loader restart can
                    // begin before the state change runs.
                    LauncherLoadManager.getInstance(LauncherApplication.getInstance())
                            .restartLoaderWithSwitches(false, true, false);
                }
            }
        });
    }
}
