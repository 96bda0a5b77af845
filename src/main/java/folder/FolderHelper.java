package folder;

/**
 * Folder helper that the launcher keeps a field for.
 */
public class FolderHelper {
}
