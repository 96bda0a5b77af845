package data;

/**
 * Holder of the launcher's data helpers; the launcher keeps a field of this type and clears it when released.
 */
public class DataHelper {
}
