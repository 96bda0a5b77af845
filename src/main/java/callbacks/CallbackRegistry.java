package callbacks;

/**
 * The launcher, state and drag callbacks that other parts reach the launcher activity through; the launcher clears them when destroyed.
 */
public class CallbackRegistry {
    /**
     * Created eagerly, one instance for the whole process.
     */
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Plain fields with no lock or volatile. Setting null clears a callback, and the getters
     * return null until one is set.
     */
    private Object launcherCallback;
    private Object stateCallback;
    private Object dragCallback;

    public void setLauncherCallback(Object callback) {
        launcherCallback = callback;
    }

    public Object getLauncherCallback() {
        return launcherCallback;
    }

    public void setStateCallback(Object callback) {
        stateCallback = callback;
    }

    public Object getStateCallback() {
        return stateCallback;
    }

    public void setDragCallback(Object callback) {
        dragCallback = callback;
    }

    public Object getDragCallback() {
        return dragCallback;
    }
}
