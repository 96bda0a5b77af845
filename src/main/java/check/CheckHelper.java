package check;

/**
 * Helper object kept by the runtime data check; it holds no state of its own, the checks run in
 * CheckControlManager and DataCheckManager.
 */
public class CheckHelper {
}
