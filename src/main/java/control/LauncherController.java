package control;

/**
 * Controller of the launcher that the launcher keeps a field for.
 */
public class LauncherController {
}
