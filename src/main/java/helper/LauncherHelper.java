package helper;

/**
 * Launcher helper that the launcher keeps two fields for.
 */
public class LauncherHelper {
}
