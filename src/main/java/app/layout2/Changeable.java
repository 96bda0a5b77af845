package app.layout2;

/**
 * Changeable
 */
public interface Changeable {
    /**
     * has Changes
     * @return boolean isChanges
     */
    boolean hasChanges();
}
