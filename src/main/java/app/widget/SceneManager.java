package app.widget;

import log2.Logger;

/**
 * Keeps the scene the launcher is showing, as the launcher reports it when its state changes:
 * 7 for the menu, 4 for all apps, and the default scene again on the workspace.
 */
public final class SceneManager {
    private static final String TAG = "SceneManager";
    /** The workspace scene, which reset puts back. */
    public static final int SCENE_DEFAULT = 0;

    /**
     * Volatile so that double-checked locking never hands out a partly built instance.
     */
    public static volatile SceneManager instance;
    /**
     * Volatile so that readers see the latest scene without locking.
     */
    public volatile int scene = SCENE_DEFAULT;

    public static SceneManager getInstance() {
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any int is accepted, and setting the same scene still logs.
     */
    public void setScene(int scene) {
        Logger.d(TAG, "setScene: " + this.scene + " -> " + scene);
        this.scene = scene;
    }

    public void reset() {
        setScene(SCENE_DEFAULT);
    }
}
