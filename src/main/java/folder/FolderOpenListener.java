package folder;

/**
 * Told when a folder view has been made visible on screen.
 */
public interface FolderOpenListener {

    /**
     * The folder view has just been shown.
     */
    void onFolderOpen();
}
