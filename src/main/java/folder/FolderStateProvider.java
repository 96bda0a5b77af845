package folder;

/**
 * The open state and the drop-item animation flag of a folder. OriginFolder forwards these to its
 * presenter.
 */
public interface FolderStateProvider {

    /**
     * True once the folder has opened, and false from the moment it starts to close.
     */
    boolean isOpen();

    boolean getRunDropItemAnimation();

    void setRunDropItemAnimation(boolean runDropItemAnimation);
}
