package folderbase;

/**
 * Told when a folder's open animation has finished; the folder keeps one such listener.
 */
public interface FolderAnimListener {

    /** The open animation ended and the folder is fully shown. */
    void onOpenAnimEnd();
}
