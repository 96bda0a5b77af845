package launch;

/**
 * Holder of the launcher's app-launch helpers; the launcher keeps a field of this type and clears it when released.
 */
public class LaunchHelper {
}
