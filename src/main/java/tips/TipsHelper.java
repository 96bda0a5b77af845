package tips;

/**
 * Holder of the launcher's tips helpers; the launcher keeps a field of this type and clears it when released.
 */
public class TipsHelper {
}
