package holder;

/**
 * Holder of the launcher state that the launcher keeps a field for.
 */
public class StateHolder {
    /** Whether the held state is on; a drop into a folder turns it off with the drag mode. */
    private volatile boolean enabled;

    /**
     * The field is volatile, so a value set on one thread is seen by readers on another.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
