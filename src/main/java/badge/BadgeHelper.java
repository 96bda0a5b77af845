package badge;

/**
 * Holder of the launcher's badge helpers; the launcher keeps a field of this type and clears it when released.
 */
public class BadgeHelper {
}
