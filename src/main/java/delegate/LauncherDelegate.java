package delegate;

/**
 * Delegate of the launcher activity, returned by Launcher.getLauncherDelegate().
 */
public class LauncherDelegate {
}
