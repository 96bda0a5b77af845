package component;

/**
 * Component of the launcher that the launcher keeps a field for.
 */
public class LauncherComponent {
}
