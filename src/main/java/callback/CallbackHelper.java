package callback;

/**
 * Holder of the launcher's callback helpers; the launcher keeps a field of this type and clears it when released.
 */
public class CallbackHelper {
}
