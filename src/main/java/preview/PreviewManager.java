package preview;

import com.evmerel.launcher2.Launcher;

/**
 * Holds the launcher that workspace previews are made from; the launcher clears it when destroyed.
 */
public class PreviewManager {
    private static final PreviewManager INSTANCE = new PreviewManager();

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null before the launcher sets itself and after it is destroyed.
     */
    private Launcher launcher;

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public Launcher getLauncher() {
        return launcher;
    }
}
